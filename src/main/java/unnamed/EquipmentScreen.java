/*
 * Shows another character's equipment, avatar and profile text, fetched from the server. update
 * registers for reply 1163, resets the static state, sends request 1162 with sessionId and
 * disables local input; tick undoes the registration and the input lock. handlePacket turns the
 * reply into a Character, an avatar and an info panel. In state 1, release moves a selection over
 * a 12-slot grid and opens the item popup or an action menu, whose ids arrive in setMode. paint
 * draws the grid, avatar, tooltip and popup from that same selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends UiScreen implements TaskHandler
{
    /**
     * This field is static, so every instance shares it. It is 0 while waiting for the reply, 1
     * once the reply is parsed and 2 after a -1 reply. Navigation in release and the grid in paint
     * happen only in state 1.
     */
    private static byte state;
    /**
     * update sends whatever value this holds, so it must hold the wanted id before update runs.
     */
    public static int sessionId;
    /**
     * Stays null until a 1163 reply is parsed; setMode and useSelectedItem do nothing while it is
     * null.
     */
    private Character player;
    private FrameWindow viewMenu;
    /**
     * paint cycles its state through 0, 1, 2, 1, 0. It is created on the first reply and reused
     * afterwards.
     */
    private AnimatedNode avatar;
    /**
     * Sprite frame for each grid position. Entry 5 is replaced from the character's job when the
     * reply arrives.
     */
    private byte[] slotOrder;
    /**
     * Tooltip text shown for an empty slot, indexed by grid position like slotOrder.
     */
    private String[] slotNames;
    /**
     * Maps a grid position to an index in equipment, so grid order differs from storage order.
     */
    private byte[] slotIndexes;
    /**
     * These are recomputed during every paint for the selected slot and drawn after the grid. The
     * right-hand flip subtracts from tooltipX, and this does not build up across frames because
     * the grid loop sets tooltipX again each frame.
     */
    private String tooltipText;
    private int tooltipX;
    private int tooltipY;
    /**
     * Holds a grid position from 0 to 11; release wraps it at both ends.
     */
    private byte selectedSlot;
    private TextPager infoPanel;
    private ItemInfoPanel itemPopup;
    private boolean popupVisible;
    /**
     * Counts the frames left before the avatar's next state change. paint counts it down and
     * resets it to 20, so a change happens once every 21 paint calls.
     */
    private int cooldown;
    /**
     * Passed to avatar.draw, and used by paint to tell whether state 1 was reached from state 2.
     * That decides whether state 1 moves on to 0 or to 2.
     */
    private boolean avatarFlag;
    
    public EquipmentScreen() {
        super();
        this.cooldown = 20;
    }
    
    @Override
    public final void update() {
        // Registration comes before the request is sent, so reply 1163 is routed to handlePacket.
        MessageBus.registerHandler((short)1163, this);
        this.viewMenu = new FrameWindow((byte)37, "Xem chơi");
        EquipmentScreen.state = 0;
        UIManager.showMainScene();
        final Packet writer = Packet.obtain((short)1162);
        writer.writeInt(EquipmentScreen.sessionId);
        NetworkClient.send(writer);
        // These arrays are rebuilt on every update, so entry 5 of slotOrder goes back to -1 until
        // a new reply sets it from the job.
        this.slotOrder = new byte[] { 3, 7, 4, 8, 11, -1, 9, 5, 0, 2, 6, 10 };
        this.slotNames = new String[] { "Vai", "Cổ tay", "Vòng", "Mũ", "Giáp", "Arms", "Vòng cổ", "Quần", "Khiên", "Ma thuật vũ khí", "Cloak", "Giày dép" };
        this.slotIndexes = new byte[] { 0, 5, 11, 1, 3, 7, 4, 9, 8, 2, 6, 10 };
        Player.instance.disableInput();
    }
    
    @Override
    public final void release() {
        // Only state 1 reacts to navigation and action keys. Key 10 closes the screen in any
        // state, even while still waiting for the reply.
        if (EquipmentScreen.state == 1) {
            // The popup is cleared each frame and hidden as soon as any key is held.
            if (this.popupVisible && this.itemPopup != null) {
                this.itemPopup.clear();
                if (KeyState.hasKeys()) {
                    this.popupVisible = false;
                }
            }
            if (KeyState.consumeKey(9, true)) {
                final int[] actionIds = { 1880, 1890, 1900, 1910, 1920 };
                final String[] actionLabels = { "Xem thiết bị", "Thêm vào làm bạn", "Bảo vệ người chơi", "Nhóm mời", "Cụm từ mật khẩu trò chuyện" };
                final byte[] disabledFlags = { 0, 0, 0, 0, 0 };
                // If Player.isAcceptableTarget rejects the character's category, every action
                // except the first (id 1880) is disabled.
                if (this.player != null && !Player.isAcceptableTarget(this.player.categoryIndex)) {
                    disabledFlags[1] = 1;
                    disabledFlags[2] = 1;
                    disabledFlags[3] = 1;
                    disabledFlags[4] = 1;
                }
                UIManager.pushScreen(new Menu(actionIds, actionLabels, disabledFlags, this));
            }
            if (KeyState.consumeKey(4, true)) {
                this.useSelectedItem();
            }
            if (this.infoPanel != null) {
                this.infoPanel.advance();
            }
            if (this.avatar != null) {
                this.avatar.update();
            }
            // Keys 2 and 3 move by three positions, which is one column in the grid that paint
            // draws; keys 0 and 1 move one row. Example: from 1, a move of -3 gives -2, which
            // wraps to 11. From 10, a move of +3 gives 13, which wraps to 0.
            if (KeyState.consumeKey(2, true)) {
                this.selectedSlot -= 3;
            }
            else if (KeyState.consumeKey(3, true)) {
                this.selectedSlot += 3;
            }
            else if (KeyState.consumeKey(0, true)) {
                --this.selectedSlot;
            }
            else if (KeyState.consumeKey(1, true)) {
                ++this.selectedSlot;
            }
            if (this.selectedSlot < 0) {
                this.selectedSlot = (byte)(this.slotIndexes.length - 1);
            }
            else if (this.selectedSlot >= this.slotIndexes.length) {
                this.selectedSlot = 0;
            }
        }
        if (KeyState.consumeKey(10, true)) {
            UIManager.closeLoading();
            this.closeScreen();
        }
        // Drops any keys left unconsumed, so they do not carry into the next frame.
        KeyState.clearKeys();
    }
    
    /**
     * Looks the item up through slotIndexes, so grid position 1 reads equipment[5]. A charm goes
     * to GameItemManager.selectItem, any other item opens the popup in mode 4, and an empty slot
     * does nothing. The popup is created even before a player has loaded.
     */
    private void useSelectedItem() {
        if (this.itemPopup == null) {
            this.itemPopup = new ItemInfoPanel();
        }
        if (this.player == null) {
            return;
        }
        final GoodsInfo gameItem;
        if ((gameItem = this.player.equipment[this.slotIndexes[this.selectedSlot]]) != null) {
            if (gameItem.isCharm()) {
                GameItemManager.selectItem(gameItem);
            }
            else {
                this.itemPopup.setItem(gameItem, (byte)4);
                this.popupVisible = true;
            }
        }
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // The avatar changes state only once the cooldown has run out.
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        else if (this.avatar != null) {
            switch (this.avatar.state) {
                case 0: {
                    this.avatar.state = 1;
                    this.avatarFlag = false;
                    break;
                }
                case 1: {
                    if (this.avatarFlag) {
                        this.avatar.state = 0;
                        this.avatarFlag = false;
                        break;
                    }
                    this.avatar.state = 2;
                    break;
                }
                case 2: {
                    this.avatar.state = 1;
                    this.avatarFlag = true;
                    break;
                }
            }
            this.avatar.applyState();
            this.cooldown = 20;
        }
        this.viewMenu.paint(graphics);
        switch (EquipmentScreen.state) {
            case 1: {
                final Graphics g = graphics;
                final EquipmentScreen equipmentScreen = this;
                if (equipmentScreen.avatar != null) {
                    equipmentScreen.avatar.draw(g, 120, 105, equipmentScreen.avatarFlag);
                }
                int i = 25;
                int n = 50;
                GoodsInfo slotItem = null;
                // Slots fill columns of three from the top. Column x values are 25, 47, 175 and
                // 197, and row y values are 50, 72 and 94. The avatar is drawn at 120,105, between
                // the second and third columns.
                for (int j = 0; j < 12; ++j) {
                    GraphicUtil.drawMarkIcon(g, i - 1, n - 1);
                    final byte b = this.slotIndexes[j];
                    // an out-of-range slot keeps the previous slot's item
                    if (this.player != null && this.player.equipment != null && b < this.player.equipment.length) {
                        slotItem = this.player.equipment[b];
                    }
                    if (slotItem == null) {
                        // An empty slot 5 draws from sprite set 3 with the job-based frame; other
                        // empty slots use set 4.
                        if (j == 5) {
                            SpriteDrawer.drawSprite((byte)3, g, i, n, -1, 20, this.slotOrder[j], false);
                        }
                        else {
                            SpriteDrawer.drawSprite((byte)4, g, i, n, -1, 20, this.slotOrder[j], false);
                        }
                    }
                    else {
                        // A filled slot first draws a frame chosen from the item's quality through
                        // GoodsInfo.mapPetSlot. It then draws the item icon from its category code
                        // and sortKey.
                        SpriteDrawer.drawFramedSprite((byte)3, g, i, n, -1, 0, GoodsInfo.mapPetSlot(slotItem.quality), true, (byte)0);
                        SpriteDrawer.drawSprite(slotItem.getCategoryCode(), g, i, n, -1, 20, slotItem.sortKey, true);
                    }
                    if (j == this.selectedSlot) {
                        if (slotItem == null) {
                            this.tooltipText = this.slotNames[j];
                            this.tooltipX = i + 18;
                            this.tooltipY = n + 18;
                        }
                        else {
                            this.tooltipText = slotItem.itemName;
                            this.tooltipX = i + 18;
                            this.tooltipY = n + 18;
                        }
                        final Sprite highlight;
                        (highlight = GameResources.getFrame(8)).drawFrame(g, i - 1, n - 1, 20, false);
                        highlight.advance();
                    }
                    // slots are laid out in columns of three; the wide gap leaves room for the avatar
                    n += 22;
                    if (j == 2) {
                        i += 22;
                        n = 50;
                    }
                    else if (j == 5) {
                        i += 128;
                        n = 50;
                    }
                    else if (j == 8) {
                        i += 22;
                        n = 50;
                    }
                }
                final Graphics panelGraphics = graphics;
                final EquipmentScreen equipmentScreen2 = this;
                if (equipmentScreen2.infoPanel != null) {
                    equipmentScreen2.infoPanel.paint(panelGraphics);
                }
                final Graphics tipGraphics = graphics;
                final EquipmentScreen tipScreen = this;
                tipGraphics.setColor(16777215);
                // The box is the text width plus 10 pixels wide and one font line tall. The text
                // is drawn 5 pixels inside the box's left edge.
                final int boxWidth = GraphicUtil.font.stringWidth(tipScreen.tooltipText) + 10;
                final int lineHeight = GraphicUtil.lineHeight;
                boolean flipped = false;
                // For slots 6 to 11, the box moves left by its own width and is drawn flipped. For
                // slots 0 to 5, it opens to the right.
                if (tipScreen.selectedSlot > 5) {
                    flipped = true;
                    tipScreen.tooltipX -= boxWidth;
                }
                GraphicUtil.drawItemMessageBox(tipGraphics, GameResources.tipSheet, tipScreen.tooltipX - 10, tipScreen.tooltipY + 10, boxWidth, lineHeight, flipped);
                tipGraphics.setColor(0);
                tipGraphics.drawString(tipScreen.tooltipText, tipScreen.tooltipX - 5, tipScreen.tooltipY + 10, 20);
                if (this.popupVisible && this.itemPopup != null) {
                    this.itemPopup.paint(graphics);
                }
                break;
            }
            case 2: {
                graphics.setColor(16776960);
                graphics.drawString("Off", GameScreen.centerX, 40, 17);
                break;
            }
            default: {
            }
        }
    }
    
    @Override
    public final void tick() {
        // Reverses both steps of update: the 1163 registration and the input lock.
        MessageBus.unregisterHandler((short)1163, this);
        Player.instance.enableInput();
    }
    
    @Override
    public final void setMode(final int n) {
        // Receives the menu ids opened from release. All of them are ignored until the character
        // has loaded.
        if (this.player == null) {
            return;
        }
        switch (n) {
            case 1880: {
                this.useSelectedItem();
                return;
            }
            case 1890: {
                // Both friend calls send the character's name, with 'F' or 'B' choosing the kind
                // of request.
                FriendManager.sendFriendRequest(this.player.tooltip, 'F');
                return;
            }
            case 1900: {
                FriendManager.sendFriendRequest(this.player.tooltip, 'B');
                return;
            }
            case 1910: {
                // Invites by the slot value, which is the second slot value read from the reply.
                TeamManager.inviteMember(this.player.slot, "");
                return;
            }
            case 1920: {
                MainHud.getInstance();
                MainHud.showProfile(this.player);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public final void onEvent(int eventId, Object eventData) {}

    @Override
    public final void handlePacket(final PacketReader packetReader) {
        switch (packetReader.opcode) {
            case 1163: {
                final PacketReader reader = packetReader;
                final EquipmentScreen screen = this;
                final int characterId;
                // An id of -1 means no data: state becomes 2, a dialog is shown and the screen
                // closes without building a player.
                if ((characterId = reader.readInt()) == -1) {
                    EquipmentScreen.state = 2;
                    UIManager.createDialogWithoutId("Off");
                    UIManager.closeLoading();
                    screen.closeScreen();
                    return;
                }
                (screen.player = new Character()).targetId = characterId;
                screen.player.slot = reader.readInt();
                screen.player.tooltip = reader.readString();
                screen.player.extraX = reader.readByte();
                screen.player.categoryIndex = reader.readByte();
                screen.player.subIndex = reader.readByte();
                screen.player.guildName = reader.readString();
                screen.player.facing = reader.readByte();
                // Each extra profile line is followed by a newline, and the lines are appended at
                // the end of the info text.
                final byte lineCount = reader.readByte();
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < lineCount; ++i) {
                    sb.append(reader.readString());
                    sb.append('\n');
                }
                // slot is read a second time here, replacing the value read above.
                screen.player.slot = reader.readInt();
                SpriteManager.readAnimFrames(screen.player, reader);
                EquipmentScreen.state = 1;
                final byte[] slotOrder = screen.slotOrder;
                final EquipmentScreen raceScreen = screen;
                final int n;
                if (screen.player == null) {
                    n = 0;
                }
                else {
                    // The job chooses the frame for the empty slot-5 icon: 0 gives 0, 1 gives 4, 2
                    // gives 6, 3 gives 2, and anything else gives 0.
                    switch (raceScreen.player.subIndex) {
                        case 0: {
                            n = 0;
                            break;
                        }
                        case 1: {
                            n = 4;
                            break;
                        }
                        case 2: {
                            n = 6;
                            break;
                        }
                        case 3: {
                            n = 2;
                            break;
                        }
                        default: {
                            n = 0;
                            break;
                        }
                    }
                }
                slotOrder[5] = (byte)n;
                // The avatar is created once and reused. Its sprite set comes from the facing byte
                // and its layer from the player's panel.
                if (screen.avatar == null) {
                    screen.avatar = new AnimatedNode();
                }
                screen.avatar.setSpriteSet(GameResources.getArtistModel(screen.player.facing));
                screen.avatar.layer = screen.player.panel.layer;
                screen.avatar.setState(0);
                // The info text holds, one per line, the name, the level from extraX, getName, the
                // guild, and then the extra lines.
                final StringBuffer sb2;
                (sb2 = new StringBuffer()).append("t\u00ean:");
                sb2.append(screen.player.tooltip);
                sb2.append("\n");
                sb2.append("Level:");
                sb2.append(screen.player.extraX);
                sb2.append("\n");
                sb2.append("Phái:");
                sb2.append(screen.player.getName());
                sb2.append("\n");
                sb2.append("Bang:");
                sb2.append(screen.player.guildName);
                sb2.append("\n");
                sb2.append(sb.toString());
                // The panel is placed at margin,140 and sized 200 by 140. It gets its text only
                // when first created, so a later reply on the same screen keeps the old text.
                if (screen.infoPanel == null) {
                    (screen.infoPanel = new TextPager()).x = GraphicUtil.margin;
                    screen.infoPanel.y = 140;
                    screen.infoPanel.width = 200;
                    screen.infoPanel.height = 140;
                    screen.infoPanel.setText(sb2.toString());
                }
                UIManager.closeLoading();
                break;
            }
            default: {}
        }
    }
}
