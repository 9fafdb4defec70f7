/*
 * Lets the player move free attribute points among four attributes, keeping the moves as pending
 * counts until they are saved to the server. update() must run first: it builds the avatar, frame
 * window and text row, loads the images, sends requests 302 and 5, and registers the handlers that
 * release(), paint() and the network callbacks depend on. Each frame, release() turns one key
 * press into a change of selection or a one-point move between availablePoints and allocated, and
 * paint() draws from that state. The menu ids reach setMode(), which saves with packet 330 or asks
 * before a reset. tick() unregisters every handler and re-enables player input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Attribute Points Screen
public final class AttributePointsScreen extends UiScreen implements Callback, TaskHandler {
   /**
    * Index of the highlighted attribute, 0 to 3, shared by allocated, descriptions and the slot
    * highlight in drawSlots.
    */
   private byte selectedAttr;
   /**
    * Action for this frame only: 0 none, 1 take a point back, 2 spend a point. release() sets it
    * back to 0 at the start of each call, so a slot arrow in drawSlots stays highlighted for one
    * frame.
    */
   private byte actionAttr;
   /**
    * Points added to each attribute since the last save, reset or opcode 331. They are sent as
    * four ints in packet 330 and are zeroed by 331 or by a confirmed reset.
    */
   private int[] allocated;
   /**
    * Free points left to spend, kept as the player's attributePoints minus the sum of allocated.
    * For example, 5 points with allocated {2,0,1,0} leaves 2.
    */
   private int availablePoints;
   private Image attrIcon;
   /**
    * Static, so all instances share it: 17 rows of label and value filled by opcode 6.
    * paintAttrList treats a null [0][0] as data that has not arrived yet.
    */
   private static String[][] propertyDescriptions = new String[17][2];
   private String[] descriptions;
   /**
    * Used by paint() as a moving drawing origin and reassigned several times within one paint
    * call.
    */
   private int originX;
   private int originY;
   private AnimatedNode avatar;
   /**
    * Frames from the "roleAttributes" sheet. Indices 0 to 4 draw the slots and arrows, 5 and 6 the
    * clipped bar fills, and 7 the bar backgrounds.
    */
   private Image[] slotFrames;
   private FrameWindow frameWindow;
   private TextRow textRow;

   public AttributePointsScreen(boolean unused) {
      this.descriptions = new String[]{"Có thể ảnh hưởng đến vai trò của các cuộc tấn công vật lý và một số lượng nhỏ các giá trị khí tốt, bấm phím số 1,3,7,9 để chuyển đổi các tab, phím mũi tên trái và bên phải thuộc tính điểm.", "Ảnh hưởng đến vai trò của tỷ lệ hit, tránh tỷ lệ, tỷ lệ hit bão, bấm các phím số 1,3,7,9 để chuyển đổi các tab, bên trái và phím mũi tên bên phải điểm thuộc tính.", "Có thể ảnh hưởng đến vai trò của tỷ lệ máu khí miễn phí giá trị của bạo lực, phòng thủ vật lý, bấm các phím số 1,3,7,9 để chuyển đổi các tab, phím mũi tên trái và bên phải thuộc tính điểm.", "Giá trị của khí tinh chế có thể ảnh hưởng đến vai trò, phép thuật tấn công, phép thuật, quốc phòng, nhấn các phím số 1,3,7,9 để chuyển đổi các tab, phím mũi tên trái và bên phải thuộc tính điểm."};
      this.allocated = new int[]{0, 0, 0, 0};
      this.persistent = false;
      // Only 331 is registered here; the other ids are registered in update().
      MessageBus.registerHandler((short)331, this);
   }

   /**
    * Runs once per frame. The key checks are an else-if chain, so only the first matching key
    * among close, menu, left, right, take and spend is acted on.
    */
   public final void release() {
      this.avatar.update();
      this.frameWindow.update();
      // Key 21 pages the property list. It is checked on its own, so it can act in the same frame
      // as one of the keys below.
      if (KeyState.consumeKey(21, true)) {
         this.textRow.advance();
      }

      this.actionAttr = 0;
      if (KeyState.consumeKey(10, true)) {
         this.closeScreen();
      } else if (KeyState.consumeKey(9, true)) {
         this.showMenu();
      } else if (KeyState.consumeKey(0, true)) {
         // Wraps around, so stepping left from 0 selects 3 (descriptions.length - 1), and stepping
         // right from 3 selects 0.
         --this.selectedAttr;
         if (this.selectedAttr < 0) {
            this.selectedAttr = (byte)(this.descriptions.length - 1);
         }

         this.frameWindow.text = this.descriptions[this.selectedAttr];
         // Resets the scroll so the new description starts at the default position and does not
         // continue the old one's offset.
         this.frameWindow.scrollX = FrameWindow.defaultScroll;
      } else if (KeyState.consumeKey(1, true)) {
         ++this.selectedAttr;
         if (this.selectedAttr >= this.descriptions.length) {
            this.selectedAttr = 0;
         }

         this.frameWindow.text = this.descriptions[this.selectedAttr];
         this.frameWindow.scrollX = FrameWindow.defaultScroll;
      } else if (KeyState.consumeKey(2, true)) {
         this.actionAttr = 1;
      } else if (KeyState.consumeKey(3, true)) {
         this.actionAttr = 2;
      }

      // Keeps the index inside the four entries of allocated before it is used to index that
      // array.
      if (this.selectedAttr < 0) {
         this.selectedAttr = 3;
      } else if (this.selectedAttr > 3) {
         this.selectedAttr = 0;
      }

      // 1 takes a point back from the selected attribute, 2 spends a free point on it
      boolean canApply;
      // A take-back needs a pending point on that attribute, and a spend needs a free point. For
      // example, taking back with allocated[1] == 0 does nothing and shows nothing, while spending
      // with availablePoints == 0 shows the 3000 ms dialog.
      if (this.actionAttr == 1) {
         canApply = this.allocated[this.selectedAttr] > 0;
      } else {
         canApply = this.actionAttr == 2 && this.availablePoints > 0;
      }

      if (!canApply) {
         if (this.actionAttr == 2) {
            UIManager.createDialog("Bạn không có điểm thuộc tính có thể được chỉ định.", 3000);
         }
      } else if (this.actionAttr == 1) {
         // Points move one at a time between the free count and one slot, so availablePoints plus
         // the sum of allocated does not change.
         ++this.availablePoints;
         switch(this.selectedAttr) {
         case 0:
            --this.allocated[0];
            break;
         case 1:
            --this.allocated[1];
            break;
         case 2:
            --this.allocated[2];
            break;
         case 3:
            --this.allocated[3];
         }
      } else if (this.actionAttr == 2) {
         --this.availablePoints;
         switch(this.selectedAttr) {
         case 0:
            ++this.allocated[0];
            break;
         case 1:
            ++this.allocated[1];
            break;
         case 2:
            ++this.allocated[2];
            break;
         case 3:
            ++this.allocated[3];
         }
      }

      KeyState.clearKeys();
   }

   /**
    * Hides the frame window while the menu is up. Its two ids, 1830 (save) and 1840 (reset), come
    * back through setMode().
    */
   private void showMenu() {
      this.frameWindow.toggle();
      int[] buttons = new int[]{1830, 1840};
      String[] labels = new String[]{"Lưu", "Tẩy điểm"};
      Menu menu = new Menu(buttons, labels, this, (byte)0);
      UIManager.addScreen(menu);
   }

   /**
    * Draws the name and the current value with anchor 20 (TOP|LEFT), then the pending value
    * centred at valueX with anchor 17 (TOP|HCENTER). The pending value uses another colour when it
    * is nonzero.
    */
   private void paintAttrRow(Graphics g, String name, int current, int add, int x, int y, int valueX) {
      g.setColor(16771584);
      drawString(g, name, x, y, 20);
      g.setColor(44799);
      drawString(g, new StringBuffer().append(" ").append(current).toString(), x + 35, y, 20);
      g.setColor(add == 0 ? 16777215 : 7929600);
      drawString(g, new StringBuffer().append(add).append(" ").toString(), valueX, y, 17);
   }

   /**
    * Draws four slot rows 18 px apart, starting at y 127. The arrow at x 197 uses the highlighted
    * frame 4 when mode is 2 (spend), and the one at x 130 when mode is 1 (take back). The selected
    * row also gets a rectangle.
    */
   private void drawSlots(Graphics g, int selected, int mode) {
      int textX = 127;

      for(int i = 0; i <= 3; ++i) {
         GraphicUtil.drawPointBoxFrame(g, this.slotFrames[0], 159, textX, 30);
         setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         if (i == selected && mode == 2) {
            drawImage(g, this.slotFrames[4], 197, textX, 20);
         } else {
            drawImage(g, this.slotFrames[3], 197, textX, 20);
         }

         if (i == selected && mode == 1) {
            drawImageRegion(g, this.slotFrames[4], 0, 0, this.slotFrames[4].getWidth(), this.slotFrames[4].getHeight(), 2, 130, textX, 20);
         } else {
            drawImageRegion(g, this.slotFrames[3], 0, 0, this.slotFrames[3].getWidth(), this.slotFrames[3].getHeight(), 2, 130, textX, 20);
         }

         drawImage(g, this.slotFrames[2], 137, textX + 6, 20);
         drawImage(g, this.slotFrames[1], 203, textX + 4, 20);
         if (i == selected) {
            g.setColor(16773120);
            drawRect(g, 158, textX - 2, 31, 18);
         }

         textX += 18;
      }

   }

   /**
    * Draws the frame window, the avatar, the two bars, the player figures, the slots, the four
    * attribute rows, the free count and the property list, in that order.
    */
   public final void paint(Graphics g) {
      this.originX = 50;
      this.originY = 100;
      this.frameWindow.paint(g);
      int x = this.originX;
      int y = this.originY;
      this.avatar.render(g, x - 15, y, false, false);
      int barY = y - 30;
      int barX = x + 5;
      // Gets a divisor that maps each maximum onto the bar image width, at least 1 to avoid
      // division by zero. For example, a maximum of 300 with a 60 px image gives 5, so a current
      // value of 150 clips the fill to 30 px.
      int mpScale = Math.max(1, Player.instance.scaleY / this.slotFrames[7].getWidth());
      int hpScale = Math.max(1, Player.instance.scaleX / this.slotFrames[7].getWidth());
      setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      drawImage(g, this.slotFrames[7], barX, barY, 20);
      drawImage(g, this.slotFrames[7], barX, barY + 15, 20);
      // The clip width grows with the current value, so only that fraction of the fill image
      // shows.
      setClip(g, barX, barY, Player.instance.layer / hpScale, barY + 30);
      drawImage(g, this.slotFrames[5], barX + 2, barY + 2, 20);
      setClip(g, barX, barY, Player.instance.getLevel() / mpScale, barY + 30);
      drawImage(g, this.slotFrames[6], barX + 2, barY + 17, 20);
      g.setColor(16777215);
      setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GraphicUtil.drawShadowText(g, new StringBuffer().append(" ").append(Player.instance.extraX).toString(), x + 24, y - 50, 7929600, 0, 24);
      GraphicUtil.drawShadowText(g, " 级", x + 24, y - 50, 16114344, 0, 20);
      g.setColor(1308415);
      drawString(g, new StringBuffer().append(" ").append(Player.instance.layer).append(" /").toString(), x + 130, y - 32, 24);
      g.setColor(44799);
      drawString(g, new StringBuffer().append(" ").append(Player.instance.scaleX).toString(), x + 130, y - 32, 20);
      g.setColor(1308415);
      drawString(g, new StringBuffer().append(" ").append(Player.instance.getLevel()).append(" /").toString(), x + 130, y - 15, 24);
      g.setColor(44799);
      drawString(g, new StringBuffer().append(" ").append(Player.instance.scaleY).toString(), x + 130, y - 15, 20);
      g.setColor(7929600);
      drawString(g, "Kinh nghiệm:", x + 50, y, 24);
      g.setColor(1308415);
      drawString(g, new StringBuffer().append(" ").append(Player.instance.coins).append("/").toString(), x + 112, y, 24);
      g.setColor(44799);
      drawString(g, new StringBuffer().append(" ").append(Player.instance.armor).toString(), x + 112, y, 20);
      setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      this.drawSlots(g, this.selectedAttr, this.actionAttr);
      // Computed before originX is changed to 24: 50 + 36 + 60 + 30 = 176.
      int valueX = this.originX + 36 + 60 + 30;
      this.originX = 24;
      setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      this.paintAttrRow(g, "Lực", Player.instance.skillPoints, this.allocated[0], this.originX, this.originY + 26, valueX);
      this.paintAttrRow(g, "Trí", Player.instance.experience, this.allocated[1], this.originX, this.originY + 44, valueX);
      this.paintAttrRow(g, "Nhanh", Player.instance.health, this.allocated[2], this.originX, this.originY + 62, valueX);
      this.paintAttrRow(g, "Thể", Player.instance.shots, this.allocated[3], this.originX, this.originY + 80, valueX);
      g.setColor(16771584);
      drawString(g, "điểm", this.originX + 5, this.originY + 98, 20);
      this.originX = 84;
      GraphicUtil.drawPointBox(g, this.attrIcon, valueX - 17, this.originY + 98 + 2, 30);
      // Shows the free count in a different colour when it is zero.
      GraphicUtil.drawShadowText(g, new StringBuffer().append(" ").append(this.availablePoints).toString(), valueX - 4, this.originY + 98, this.availablePoints == 0 ? 16711680 : 7929600, 0, 17);
      this.paintAttrList(g);
   }

   /**
    * Resets the text row paging on every paint, then draws all 17 pairs and the page frame. Until
    * opcode 6 has filled the table, it shows a waiting message.
    */
   private void paintAttrList(Graphics g) {
      this.textRow.reset();
      g.setColor(16711680);
      if (propertyDescriptions != null && propertyDescriptions[0] != null && propertyDescriptions[0][0] != null) {
         for(int i = 0; i < propertyDescriptions.length; ++i) {
            this.textRow.drawPair(g, propertyDescriptions[i][0], propertyDescriptions[i][1]);
         }

         TextRow.drawFrame(g, GameScreen.designWidth >> 2, GameScreen.designHeight - 44, this.textRow.page, this.textRow.pageCount);
      } else {
         drawString(g, "Yêu cầu dữ liệu ...", GameScreen.designWidth >> 1, 240, 17);
      }
   }

   /**
    * Dialog 29 is the reset confirmation opened by setMode(1840). On confirm, it drops the pending
    * counts, restores the free count from the player and sends 332. The frame window is toggled
    * back whether or not the dialog was confirmed.
    */
   public final void onEvent(boolean confirmed, int dialogId, Object data) {
      if (confirmed && dialogId == 29) {
         this.allocated = new int[4];
         this.availablePoints = Player.instance.attributePoints;
         NetworkClient.send(Packet.obtain((short)332));
      }

      this.frameWindow.toggle();
   }

   public final void onEvent(int eventId, Object data) {
      switch(eventId) {
      case -720:
         UIManager.createDialog("Điểm thuộc tính của bạn đã được thành công thiết lập lại!", 3000);
         break;
      case -715:
         UIManager.createDialog("Bạn cũng có thể gán các điểm thuộc tính, không thiết lập lại.", 3000);
         break;
      case -710:
         String message = "您身上可没有/Y0x00ff00无极乾坤散y/，不能重置人物属性点数呀";
         int[] buttons = new int[]{0, 1702};
         TeamManager.promptShopPurchase(message, buttons);
         this.frameWindow.setAltFrame();
         break;
      case -600:
         // Resyncs the free count, less the pending counts, which are left as they are.
         this.availablePoints = Player.instance.attributePoints - this.allocated[0] - this.allocated[1] - this.allocated[2] - this.allocated[3];
      }

   }

   /**
    * Opcode 6 reads fifteen shorts in a fixed order: rows 2 to 5 as plain numbers, and rows 6 to
    * 16 as percentages. The read order must match the packet layout. Row 0 comes from Player
    * fields and depends on subIndex, and row 1 is left blank.
    */
   public final void handlePacket(PacketReader packet) {
      switch(packet.opcode) {
      case 6:
         if (Player.instance.subIndex != 0 && Player.instance.subIndex != 2) {
            propertyDescriptions[0][1] = new StringBuffer().append(" ").append(Player.instance.minDamage).append("~").append(Player.instance.maxDamage).toString();
            propertyDescriptions[0][0] = "công";
         } else {
            propertyDescriptions[0][0] = "Của cuộc tấn công";
            propertyDescriptions[0][1] = new StringBuffer().append(" ").append(Player.instance.critChance).append("~").append(Player.instance.bonus).toString();
         }

         propertyDescriptions[1][1] = "";
         propertyDescriptions[1][0] = "";
         propertyDescriptions[2][1] = new StringBuffer().append(" ").append(packet.readShort()).toString();
         propertyDescriptions[2][0] = "Hộ giáp";
         propertyDescriptions[3][1] = new StringBuffer().append(" ").append(packet.readShort()).toString();
         propertyDescriptions[3][0] = "Giảm đồ vật";
         propertyDescriptions[4][1] = new StringBuffer().append(" ").append(packet.readShort()).toString();
         propertyDescriptions[4][0] = "Cxác";
         propertyDescriptions[5][1] = new StringBuffer().append(" ").append(packet.readShort()).toString();
         propertyDescriptions[5][0] = "Né";
         propertyDescriptions[6][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[6][0] = "Vật chất";
         propertyDescriptions[7][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[7][0] = "Fatal";
         propertyDescriptions[8][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[8][0] = "Lượt";
         propertyDescriptions[9][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[9][0] = "Dodge";
         propertyDescriptions[10][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[10][0] = "Crit";
         propertyDescriptions[11][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[11][0] = "Free bão";
         propertyDescriptions[12][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[12][0] = "Làm chậm";
         propertyDescriptions[13][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[13][0] = "Cố định cơ thể";
         propertyDescriptions[14][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[14][0] = "Chóng mặt";
         propertyDescriptions[15][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[15][0] = "Hoang dã";
         propertyDescriptions[16][1] = new StringBuffer().append(" ").append(formatPercent(packet.readShort(), 1)).toString();
         propertyDescriptions[16][0] = "Con dấu lời nguyền";
         break;
      case 331:
         // The leading byte is read only to move past it to the point count.
         packet.readByte();
         short points = packet.readShort();
         Player.instance.attributePoints = points;
         // Opcode 331 sets the player's total and clears the pending counts, but leaves
         // availablePoints as it is.
         this.allocated[3] = 0;
         this.allocated[2] = 0;
         this.allocated[1] = 0;
         this.allocated[0] = 0;
      }

   }

   /**
    * Undoes the registrations from the constructor (331) and from update() (the other five), so
    * the bus no longer calls this screen.
    */
   public final void tick() {
      MessageBus.unregisterHandler((short)331, this);
      MessageBus.unregisterHandler((short)6, this);
      MessageBus.unregisterHandler((short)-600, this);
      MessageBus.unregisterHandler((short)-710, this);
      MessageBus.unregisterHandler((short)-720, this);
      MessageBus.unregisterHandler((short)-715, this);
      // Pairs with disableInput() in update.
      Player.instance.enableInput();
   }

   // value is given in tenths of a percent
   private static String formatPercent(short value, int unused) {
      // For example, 125 becomes 12 and 5, which gives "12.5%".
      int whole = value / 10;
      int tenths = value % 10;
      return new StringBuffer().append(whole).append(".").append(tenths).append("%").toString();
   }

   /**
    * The 21000, 22000 and 23000 ids close this screen and open another UI. 1830 saves, 1840 asks
    * before a reset, and 0 only restores the frame window.
    */
   public final void setMode(int mode) {
      if (mode == 21000) {
         this.closeScreen();
         UIManager.openUI("UIKnapsack");
      } else if (mode == 22000) {
         this.closeScreen();
         UIManager.openUI("Equip");
      } else if (mode == 23000) {
         this.closeScreen();
         UIManager.openUI("UISkill");
      } else if (mode == 1830) {
         // The player's total becomes the remaining free count at once. The four pending counts
         // are sent in array order, and they stay in place until opcode 331 clears them.
         Player.instance.attributePoints = this.availablePoints;
         Packet packet = Packet.obtain((short)330);

         for(int i = 0; i < this.allocated.length; ++i) {
            packet.writeInt(this.allocated[i]);
         }

         NetworkClient.send(packet);
         this.frameWindow.toggle();
      } else if (mode == 1840) {
         UIManager.showDialogDefault("洗点需要消耗/Y0x00ff00无极乾坤散  X 1y/,确定洗点？", (short)29, (Object)null, this, true);
      } else if (mode == 0) {
         this.frameWindow.toggle();
      }

   }

   /**
    * Sets up the screen and must run before release() or paint(), because both dereference the
    * objects created here.
    */
   public final void update() {
      this.avatar = new AnimatedNode();
      this.avatar.setSpriteSet(GameResources.getArtistModel(Player.instance.facing));
      this.avatar.layer = Player.instance.panel.layer;
      this.avatar.setState(0);
      this.originX = 0;
      this.originY = 0;
      Packet request;
      (request = Packet.obtain((short)302)).writeInt(Player.instance.slot);
      NetworkClient.send(request);
      Player.instance.disableInput();
      this.availablePoints = Player.instance.attributePoints;
      // Tab ids handed to the FrameWindow, which is created with this screen as its callback.
      byte[] tabs = new byte[]{0, 2, 5, 6};
      this.frameWindow = new FrameWindow(tabs, (byte)0, "Nhân vật thuộc tính", this);
      this.frameWindow.autoMode = true;
      MessageBus.registerHandler((short)6, this);
      MessageBus.registerHandler((short)-600, this);
      MessageBus.registerHandler((short)-710, this);
      MessageBus.registerHandler((short)-720, this);
      MessageBus.registerHandler((short)-715, this);
      // Request 5 is sent only after the opcode 6 and event handlers are registered.
      request = Packet.obtain((short)5);
      this.frameWindow.text = this.descriptions[this.selectedAttr];
      NetworkClient.send(request);
      this.textRow = new TextRow(20, 220, 260, 0, (byte)2);
      SpriteSheet sheet = UiScreen.loadBlz("roleAttributes");
      this.slotFrames = new Image[sheet.frameCount];

      // Copies every frame out before releaseAll() is called on the sheet.
      for(int i = 0; i < this.slotFrames.length; ++i) {
         this.slotFrames[i] = sheet.getFrame(i);
      }

      sheet.releaseAll();
      SpriteSheet publicSheet = UiScreen.loadBlz("publicImg");
      this.attrIcon = publicSheet.getFrame(0);
      publicSheet.releaseAll();
   }
}
