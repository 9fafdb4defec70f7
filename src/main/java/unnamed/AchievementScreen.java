/*
 * Shows the achievement screen, which works from the groups held in TeamManager. update registers
 * for event 11500, sends request 1500 and builds a group menu and a detail menu. onEvent rebuilds
 * the group rows and the summary whenever event 11500 arrives. release reads keys and moves
 * between three modes, setMode acts on the ids of the menus this screen pushes, and paint draws
 * whichever mode is current. tick undoes the registration and clears the shared group data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AchievementScreen
  extends UiScreen
  implements TaskHandler
{
  private FrameWindow frame;
  private PagedMenu groupMenu;
  private PagedMenu detailMenu;
  /**
   * Mode 0 shows the group list and summary. Mode 1 shows the achievements of the selected group.
   * Mode 2 is the same list with focus on the reward icons. Both release and paint switch on this
   * value.
   */
  private byte mode;
  /**
   * Built by updateSummary and drawn only in mode 0.
   */
  private String summaryText;
  private ScrollLabel descriptionLabel;
  private int summaryY;
  private int pagerY;
  private int pointsY;
  /**
   * Index into the selected achievement's subItems. release keeps it between 0 and length - 1 and
   * sets it back to 0 whenever it handles mode 1.
   */
  private int selectedReward;
  
  /**
   * Undoes update: drops the 11500 handler, gives input back to the player, empties the shared
   * group list and zeroes battleId and rankY. rankX is left as it is.
   */
  public final void tick()
  {
    MessageBus.unregisterHandler((short)11500, this);
    Player.instance.enableInput();
    
    TeamManager.groups.removeAllElements();
    TeamManager.battleId = (TeamManager.rankY = 0);
  }
  
  /**
   * Each code is the id of a menu entry this screen pushes: 100 from the group-list menu, 200 and
   * 300 from showActionMenu, and 222222 from the menu for achievements without rewards. Code 11000
   * opens the detail list only when the group list is showing.
   */
  public final void setMode(int paramInt)
  {
    switch (paramInt)
    {
    case 11000: 
      if (mode == 0)
      {
        mode = 1;
        refreshDetailItems();
      }
      break;
    
    case 100: 
      mode = 1;
      refreshDetailItems();
      break;
    case 200: 
      // Sends packet 1490 with the selected achievement's price field. Nothing is sent when no
      // achievement is selected.
      Achievement claimAchievement;
      if ((claimAchievement = selectedAchievement()) != null)
      {
        Packet localPacketWriter;
        (localPacketWriter = Packet.obtain((short)1490)).writeInt(claimAchievement.price);
        NetworkClient.send(localPacketWriter);
      }
      break;
    
    case 300: 
      Achievement viewAchievement;
      // showActionMenu offers code 300 only for achievements that have rewards, so subItems is not
      // empty here. The mode still becomes 2 when nothing is selected.
      if ((viewAchievement = selectedAchievement()) != null) {
        GameItemManager.requestItemDetail((byte)0, viewAchievement.subItems[selectedReward].itemId, -1);
      }
      mode = 2;
      break;
    case 222222: 
      mode = 0;
    }
  }
  
  private void refreshDetailItems()
  {
    detailMenu.setItems(buildDetailItems());
  }
  
  /**
   * Builds one two-slot row for each node of the group chosen in groupMenu. The second slot holds
   * a marker only for enabled nodes. Returns null when no group is selected or the group has no
   * nodes. The variable i first holds the selected index and is then reused for the node count.
   */
  private StringSlots[] buildDetailItems()
  {
    PagedMenu localPagedMenu = groupMenu;
    int i;
    if ((i = localPagedMenu.selected) < 0) {
      return null;
    }
    ServerGroup group;
    if (((group = (ServerGroup)TeamManager.groups.elementAt(i)) == null) || (group.nodes == null)) {
      return null;
    }
    StringSlots[] arrayOfStringSlots = new StringSlots[i = group.nodes.length];
    for (int j = 0; j < i; j++)
    {
      arrayOfStringSlots[j] = new StringSlots();
      arrayOfStringSlots[j].allocSlots(2);
      arrayOfStringSlots[j].setSlot(0, group.nodes[j].description);
      if (group.nodes[j].enabled)
      {
        arrayOfStringSlots[j].setSlot(1, "/Z2063z/"); continue;
      }
      arrayOfStringSlots[j].setSlot(1, "");
    }
    return arrayOfStringSlots;
  }
  
  private ServerGroup selectedGroup()
  {
    // A negative menu index means no group is selected.
    if (groupMenu.selected < 0) {
      return null;
    }
    return (ServerGroup)TeamManager.groups.elementAt(groupMenu.selected);
  }
  
  /**
   * Returns null unless both menus have a valid selection. Checking detailMenu.selected against
   * nodes.length stops an index left over from a larger group from reading past the end of a
   * smaller one.
   */
  private Achievement selectedAchievement()
  {
    ServerGroup group = selectedGroup();
    if ((group == null) || (group.nodes == null) || (detailMenu.selected < 0) || (detailMenu.selected >= group.nodes.length)) {
      return null;
    }
    return group.nodes[detailMenu.selected];
  }
  
  /**
   * Modes 1 and 2 draw the same list; mode 2 only adds the highlight and the tip box. From top to
   * bottom come the pager at designHeight - 100, the points line and reward row at designHeight -
   * 70, and the description at designHeight - 50. In mode 0 the summary sits at summaryY + 30,
   * with 25 px margins on both sides.
   */
  public final void paint(Graphics paramGraphics)
  {
    frame.paint(paramGraphics);
    switch (mode)
    {
    case 0: 
      groupMenu.paint(paramGraphics);
      // Resets the clip to the whole design area before drawing text outside the menu.
      setClip(paramGraphics, 0, 0, GameScreen.designWidth, GameScreen.designHeight);
      TextRenderer.drawText(paramGraphics, summaryText, 25, summaryY + 30, GameScreen.designWidth - 50, 0);
      return;
    case 1: 
    case 2: 
      if (detailMenu == null) {
        return;
      }
      detailMenu.paint(paramGraphics);
      setClip(paramGraphics, 0, 0, GameScreen.designWidth, GameScreen.designHeight);
      TextRow.drawFrame(paramGraphics, (GameScreen.designWidth >> 1) - 55, pagerY, detailMenu.page, detailMenu.pageCount);
      Achievement achievement;
      if ((achievement = selectedAchievement()) == null) {
        return;
      }
      // The label text is taken from the selected achievement on every paint, so it follows the
      // detail selection without extra bookkeeping.
      descriptionLabel.setText(achievement.unit);
      descriptionLabel.paint(paramGraphics);
      paramGraphics.setColor(16773120);
      paramGraphics.drawString(new StringBuffer().append("Thành tựu điểm:").append(achievement.category).toString(), GameScreen.centerX, pointsY, 20);
      
      GoodsInfo[] rewards;
      int i;
      // Reward icons start at x = 25, and each one is placed cellWidth + 4 to the right of the one
      // before. Every icon is made of two layered sprites, with the count drawn at an offset of
      // one cellWidth on each axis.
      if ((i = (rewards = achievement.subItems).length) != 0)
      {
        int k = 25;
        int m = pointsY;
        for (int n = 0; n < i; n++)
        {
          GoodsInfo reward = rewards[n];
          SpriteDrawer.drawSprite((byte)10, paramGraphics, k, m, -1, 20, 35, true);
          SpriteDrawer.drawSprite((byte)2, paramGraphics, k, m, -1, 20, reward.sortKey, true);
          SpriteDrawer.drawLabelAt(paramGraphics, k + SpriteDrawer.cellWidth, m + SpriteDrawer.cellWidth, reward.count);
          if ((selectedReward == n) && (mode == 2))
          {
            // highlight the selected reward and show its name in a tip box
            GraphicUtil.drawSprite8(paramGraphics, k, m, 20);
            
            Sprite localSprite = GameResources.getFrame(8);
            localSprite.advance();
            
            // With tipX = k + 10, the box's left edge is at k - 1 and the text starts at k + 5.
            // The box is the text width plus 12, which leaves 6 px on each side. The box top is at
            // tipY + 6 and the text at tipY + 8.
            int tipX = k + 10;
            int tipY = m + SpriteDrawer.cellHeight;
            String str = reward.itemName;
            
            int tipWidth = GraphicUtil.font.stringWidth(str) + 12;
            
            GraphicUtil.drawItemMessageBox(paramGraphics, GameResources.tipSheet, tipX - 7 - 4, tipY + 6, tipWidth, GraphicUtil.lineHeight, false);
            paramGraphics.setColor(0);
            TextRenderer.drawText(paramGraphics, str, tipX - 5, tipY + 8, tipWidth);
          }
          k += SpriteDrawer.cellWidth + 4;
        }
      }
      break;
    }
  }
  
  /**
   * Registers for event 11500 before sending request 1500. onEvent answers that event by refilling
   * the group menu and the summary. The group menu is first built from whatever TeamManager.groups
   * holds at this point.
   */
  public final void update()
  {
    MessageBus.registerHandler((short)11500, this);
    Packet localPacketWriter;
    NetworkClient.send(localPacketWriter = Packet.obtain((short)1500));
    frame = new FrameWindow((byte)84, "Trồng trọt ghi nhận");
    
    descriptionLabel = new ScrollLabel("", 25, GameScreen.designHeight - 50, 185, 16773120);
    
    groupMenu = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth, GraphicUtil.contentHeight - 150, 20, GraphicUtil.lineHeight, buildMainItems(), this);
    
    // Column arrays hold one entry per slot that buildMainItems fills, four in all. The detail
    // menu below gets two entries, which matches the two slots from buildDetailItems.
    int[] arrayOfInt1 = new int[] { 30, 150, 170, 190 };
    byte[] arrayOfByte = new byte[] { 0, 0, 1, 0 };
    int[] arrayOfInt2 = new int[] { 100, 40, 10, 40 };
    int[] arrayOfInt3 = new int[] { 16114344, 16114344, 16554754, 0 };
    
    groupMenu.setColumnData(arrayOfInt1, arrayOfInt3, arrayOfInt2, arrayOfByte);
    summaryY = (GameScreen.designHeight - 100);
    pagerY = (GameScreen.designHeight - 100);
    // buildDetailItems returns null while no group is selected, so the detail menu may start out
    // empty.
    detailMenu = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth, GraphicUtil.contentHeight - 150, GraphicUtil.lineHeight, buildDetailItems());
    
    pointsY = (GameScreen.designHeight - 70);
    
    arrayOfInt1 = new int[] { 30, 150 };
    arrayOfByte = new byte[] { 0, 1 };
    arrayOfInt2 = new int[] { 100, 70 };
    arrayOfInt3 = new int[] { 16773120, 0 };
    detailMenu.setColumnData(arrayOfInt1, arrayOfInt3, arrayOfInt2, arrayOfByte);
    
    updateSummary();
  }
  
  /**
   * Builds a two-line markup string: rankX and rankY on the first line, battleId on the second. It
   * has to run again after those counters change, as onEvent does.
   */
  private void updateSummary()
  {
    StringBuffer localStringBuffer;
    (localStringBuffer = new StringBuffer()).append("/Y0xfff000");
    localStringBuffer.append("总　进　度y/");
    localStringBuffer.append("          ");
    localStringBuffer.append(new StringBuffer().append("/Y0x00fff6").append(TeamManager.rankX).append("y/").toString());
    localStringBuffer.append("/Z2615z/");
    localStringBuffer.append(new StringBuffer().append("/Y0x00b4ff").append(TeamManager.rankY).append("y/").toString());
    localStringBuffer.append("\n");
    localStringBuffer.append("/Y0xfff000总成就点数y/");
    localStringBuffer.append("          ");
    localStringBuffer.append(new StringBuffer().append("/Y0x00b4ff").append(TeamManager.battleId).append("y/").toString());
    summaryText = localStringBuffer.toString();
  }
  
  /**
   * Builds one four-slot row per group: name, completed count, separator marker and total. A null
   * group leaves a null row, and an empty list gives an empty array.
   */
  private static StringSlots[] buildMainItems()
  {
    StringSlots[] arrayOfStringSlots = new StringSlots[TeamManager.groups.size()];
    for (int i = 0; i < arrayOfStringSlots.length; i++)
    {
      ServerGroup group;
      if ((group = (ServerGroup)TeamManager.groups.elementAt(i)) != null)
      {
        arrayOfStringSlots[i] = new StringSlots();
        arrayOfStringSlots[i].allocSlots(4);
        arrayOfStringSlots[i].setSlot(0, new StringBuffer().append("/Y0xfff000").append(group.name).append("y/").toString());
        arrayOfStringSlots[i].setSlot(1, new StringBuffer().append("/Y0x00fff6").append(String.valueOf(group.completed)).append("y/").toString());
        arrayOfStringSlots[i].setSlot(2, "/Z2615z/");
        arrayOfStringSlots[i].setSlot(3, new StringBuffer().append("/Y0x00b4ff").append(String.valueOf(group.total)).append("y/").toString());
      }
    }
    return arrayOfStringSlots;
  }
  
  /**
   * Handles input for the current mode, then calls clearKeys at the end so the same presses are
   * not read again.
   */
  public final void release() {
    switch (mode)
    {
    case 1: 
      // Reset on every mode-1 call, so entering mode 2 starts at the first reward.
      selectedReward = 0;
      if (KeyState.consumeKey(10, true)) {
        mode = 0;
      }
      // Left or right moves focus from the list to the reward strip.
      if (isLeftPressed() || isRightPressed()) {
        mode = 2;
      }
      if (isActionPressed() || KeyState.consumeKey(9, true)) {
        showActionMenu();
      }
      detailMenu.handleInput();
      break;
    
    case 2: 
      Achievement achievement;
      if ((achievement = selectedAchievement()) == null) {
        break;
      }
      if (isLeftPressed()) {
        // Clamped movement: with three rewards, selectedReward stays between 0 and 2. With none,
        // right never moves it because 0 < -1 is false.
        if (selectedReward > 0) {
          selectedReward -= 1;
        }
      }
      if (isRightPressed()) {
        if (selectedReward < achievement.subItems.length - 1) {
          selectedReward += 1;
        }
      }
      if (KeyState.consumeKey(10, true)) {
        mode = 0;
      }
      // The bounds check keeps an achievement with no rewards from being indexed.
      if (isActionPressed() && (selectedReward < achievement.subItems.length)) {
        GameItemManager.requestItemDetail((byte)0, achievement.subItems[selectedReward].itemId, -1);
      }
      if (KeyState.consumeKey(9, true)) {
        showActionMenu();
      }
      // Up or down returns to the list, and the next mode-1 call sets selectedReward back to 0.
      if (isUpPressed() || isDownPressed()) {
        mode = 1;
      }
      break;
    
    case 0: 
      if (isActionPressed()) {
        mode = 1;
        refreshDetailItems();
      }
      if (KeyState.consumeKey(9, true)) {
        // setMode handles id 100 by opening the detail list.
        int[] arrayOfInt = { 100 };
        String[] arrayOfString = { "Thông tin chi tiết" };
        
        Menu localMenu;
        UIManager.pushScreen(localMenu = new Menu(arrayOfInt, arrayOfString, this, (byte)0));
      }
      if (KeyState.consumeKey(10, true)) {
        closeScreen();
      }
      groupMenu.handleInput();
    }
    KeyState.clearKeys();
  }
  
  /**
   * An achievement without rewards gets a single entry, 222222, which returns to the group list.
   * Otherwise the menu offers claim (200) and view (300).
   */
  private void showActionMenu() {
    Achievement achievement;
    if ((achievement = selectedAchievement()) == null) {
      return;
    }
    Menu localMenu;
    if (achievement.subItems.length == 0)
    {
      int[] arrayOfInt2 = { 222222 };
      String[] arrayOfString2 = { "Lương" };
      byte[] arrayOfByte = { 0 };
      UIManager.pushScreen(localMenu = new Menu(arrayOfInt2, arrayOfString2, arrayOfByte, this));
      return;
    }
    int[] arrayOfInt1 = { 200, 300 };
    String[] arrayOfString1 = { "Để nhận được giải thưởng", "Xem giải thưởng" };
    UIManager.pushScreen(localMenu = new Menu(arrayOfInt1, arrayOfString1, this, (byte)0));
  }
  
  /**
   * Left empty; this screen's data arrives through onEvent.
   */
  public final void handlePacket(PacketReader paramPacketReader) {}
  
  /**
   * On event 11500, the group rows and summary are rebuilt from the current TeamManager data.
   */
  public final void onEvent(int opcode, Object data)
  {
    switch (opcode)
    {
    case 11500: 
      groupMenu.setItems(buildMainItems());
      updateSummary();
    }
  }
}
