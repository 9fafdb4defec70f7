/*
 * Lists the players near the local player and offers actions on one of them. update registers for
 * opcode 1161, sends request 1160 and disables player input; tick unregisters and re-enables
 * input, so the two must come in pairs. handlePacket fills players and builds or refreshes the
 * PagedMenu, then sets state to 1, which lets paint and release use the list. Picking a row opens
 * a Menu whose chosen id is handled by setMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NearbyPlayersScreen extends UiScreen implements TaskHandler {
    private PagedMenu playerList;
    private FrameWindow titleLabel;
    private CharacterInfo[] players;
    private CharacterInfo selectedPlayer;
    private String emptyMessage;
    /**
     * Static, so it is shared by every instance: 0 while waiting for the reply, 1 once a 1161
     * packet has arrived.
     */
    private static byte state;

    public final void update() {
        MessageBus.registerHandler((short) 1161, this);
        state = 0;
        UIManager.showMainScene();
        Packet packet;
        NetworkClient.send(packet = Packet.obtain((short) 1160));
        titleLabel = new FrameWindow((byte) 37, "Xung quanh các cầu thủ");
        Player.instance.disableInput();
    }

    public final void release() {
        // Row keys are ignored until the reply has arrived and a list exists, so an empty reply
        // leaves only the close key active.
        if (state == 1 && playerList != null) {
            if (KeyState.consumeKey(9, true)) {
                CharacterInfo selected = null;
                // Guards against a list index beyond players, so a stale selection opens no menu.
                if (players != null && players.length != 0 && playerList.selected < players.length) {
                    selected = players[playerList.selected];
                }
                this.selectedPlayer = selected;
                if (selected != null) {
                    // These ids must match the cases in setMode, which the Menu calls back
                    // with the chosen id.
                    int[] actions = new int[]{690, 1890, 1900, 1910, 1920};
                    String[] labels = new String[]{"Xem nhân vật", "Thêm vào làm bạn", "Bảo vệ người chơi", "Nhóm mời", "Cụm từ mật khẩu trò chuyện"};
                    byte[] flags = new byte[]{0, 0, 0, 0, 0};
                    // For a target that fails isAcceptableTarget, the four social entries get flag
                    // 1 and only the view entry keeps 0.
                    if (!Player.isAcceptableTarget(this.selectedPlayer.categoryIndex)) {
                        flags[1] = 1;
                        flags[2] = 1;
                        flags[3] = 1;
                        flags[4] = 1;
                    }
                    Menu actionMenu = new Menu(actions, labels, flags, this);
                    UIManager.pushScreen(actionMenu);
                }
            }
            this.playerList.handleInput();
        }
        // Key 10 closes the screen in either state, which also dismisses a loading indicator still
        // open while the request is pending.
        if (KeyState.consumeKey(10, true)) {
            UIManager.closeLoading();
            closeScreen();
        }
        // Clears the remaining key presses each frame so none carry over to the next one.
        KeyState.clearKeys();
    }

    public final void paint(Graphics g) {
        block4: {
            this.titleLabel.paint(g);
            block5: {
                // Paints nothing beyond the title until the reply arrives, then paints the list,
                // or the empty message if no list was ever built.
                if (NearbyPlayersScreen.state != 1) break block4;
                if (this.playerList == null) break block5;
                this.playerList.paint(g);
                break block4;
            }
            if (this.emptyMessage == null) break block4;
            g.setColor(16776960);
            NearbyPlayersScreen.drawString(g, this.emptyMessage, GraphicUtil.margin + 5, GraphicUtil.bottomInset, 20);
        }
    }

    public final void tick() {
        // Undoes update: without this the handler would stay registered and player input would
        // stay disabled after the screen is gone.
        MessageBus.unregisterHandler((short) 1161, this);
        Player.instance.enableInput();
    }

    /**
     * Receives the id picked in the Menu. It does nothing if no row was selected.
     */
    public final void setMode(int actionId) {
        if (this.selectedPlayer == null) {
            return;
        }
        switch (actionId) {
            case 690: {
                // The target id is passed through a static field that the opened view reads.
                EquipmentScreen.sessionId = this.selectedPlayer.targetId;
                UIManager.openUI("UIViewPlayer");
                break;
            }
            case 1890: {
                // Both requests identify the player by tooltip, the name shown in the list, and
                // differ only in the type letter.
                FriendManager.sendFriendRequest(this.selectedPlayer.tooltip, 'F');
                break;
            }
            case 1900: {
                FriendManager.sendFriendRequest(this.selectedPlayer.tooltip, 'B');
                break;
            }
            case 1910: {
                // Team invites use the slot id rather than targetId.
                TeamManager.inviteMember(this.selectedPlayer.slot, "");
                break;
            }
            case 1920: {
                MainHud.getInstance();
                MainHud.showProfile(this.selectedPlayer);
                break;
            }
        }
    }

    public final void onEvent(int eventId, Object eventData) {}

    public final void handlePacket(PacketReader reader) {
        switch (reader.opcode) {
            case 1161: {
                int i;
                byte count;
                PacketReader r = reader;
                NearbyPlayersScreen self = this;
                // A count of zero or less keeps any earlier players array and only sets the empty
                // message.
                if ((count = r.readByte()) > 0) {
                    self.players = new CharacterInfo[count];
                    for (i = 0; i < count; ++i) {
                        CharacterInfo player;
                        (player = new CharacterInfo()).targetId = r.readInt();
                        player.slot = r.readInt();
                        player.tooltip = r.readString();
                        player.extraX = r.readByte();
                        player.distance = r.readByte();
                        player.categoryIndex = r.readByte();
                        player.online = r.readByte();
                        self.players[i] = player;
                    }
                    // The list is built once with four column positions, alignments, widths and
                    // colors that match the four slots filled by buildPlayerItems; later replies
                    // only swap its items.
                    if (self.playerList == null) {
                        int[] xPos = new int[]{25, 115, 135, 175};
                        byte[] alignment = new byte[]{0, 1, 0, 0};
                        int[] colW = new int[]{90, 20, 40, 40};
                        int[] textColors = new int[]{16114344, 0, 16114344, 16554754};
                        self.playerList = new PagedMenu(GraphicUtil.margin - 5, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 10, 170, GraphicUtil.lineHeight, self.buildPlayerItems());
                        self.playerList.setColumnData(xPos, textColors, colW, alignment);
                    } else {
                        self.playerList.setItems(self.buildPlayerItems());
                    }
                    self.emptyMessage = null;
                } else {
                    self.emptyMessage = "Xung quanh bạn thì không.";
                }
                UIManager.closeLoading();
                // Set after the data is stored, so paint and release never see state 1 with the
                // list still missing.
                NearbyPlayersScreen.state = 1;
                break;
            }
        }
    }

    private StringSlots[] buildPlayerItems() {
        // An empty or missing players array gives null, which is passed to the PagedMenu
        // unchanged.
        if (this.players == null || this.players.length == 0) {
            return null;
        }
        int count = this.players.length;
        StringSlots[] items = new StringSlots[count];
        for (int i = 0; i < count; ++i) {
            CharacterInfo player;
            // Null entries are skipped and leave a null item at that index.
            if ((player = this.players[i]) == null) continue;
            StringSlots item = new StringSlots();
            item.allocSlots(4);
            item.setSlot(0, player.tooltip);
            // Slot 1 wraps 42 minus distance in a markup sequence; a distance of 2 gives
            // "/Z2040z/".
            item.setSlot(1, new StringBuffer().append("/Z20").append(42 - player.distance).append("z/").toString());
            // The value in extraX is followed by a fixed level label, so 15 shows as "15Cấp".
            item.setSlot(2, new StringBuffer().append(player.extraX).append("Cấp").toString());
            item.setSlot(3, player.getStatusLabel());
            items[i] = item;
        }
        return items;
    }
}
