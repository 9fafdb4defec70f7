/*
 * Drives the character selection screen. On update it either logs straight in with a stored
 * account id (opcode 308) or asks the server for the character list (opcode 301). Opcode 300
 * refills the shared character list, capped at four, and moves the screen into its selection
 * state. Opcode 299 then attaches item data to those characters, and opcode 307 removes a deleted
 * one. release() reads keys to move between four slots, log in, delete, create or leave. Menu and
 * dialog callbacks arrive through setMode and onEvent, and tick undoes the handler registrations
 * made in the constructor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterSelectScreen extends UiScreen implements Callback, TaskHandler {

    /**
     * Static, so the list outlives this screen. Index i is slot i, and only the first
     * characterCount entries are reachable through getCharacter.
     */
    private static Vector characters = new Vector();

    private int selectedIndex;

    /**
     * Stays -1 until the first opcode 300 arrives; handlePacket uses a negative previous count to
     * tell the first list from a later refresh.
     */
    private int characterCount = -1;

    /**
     * Indexed by the character's tier modulo 2, so both tier parities map to a name.
     */
    private String[] raceNames = {"Wu gia đình", "Yaozu"};

    /**
     * 0 shows the fetching text, 1 is selecting, 2 makes release close the screen, 3 is logging in
     * and only accepts the main-menu key.
     */
    private byte state = 0;

    private FrameWindow header;

    /**
     * Set to 60,190 in update; the info rows in paint sit at this point plus steps of 20 down and
     * 100 across.
     */
    private int textX;
    private int textY;

    /**
     * While true, update tries a direct login with the stored account id, and release reacts only
     * to state 2.
     */
    public static boolean awaitingReply = false;

    private SlotPanel selector;

    public CharacterSelectScreen() {
        this.header = new FrameWindow((byte) 64, "Danh sách các nhân vật");
        // Four slot positions for the selector, centred one pixel right of mid-screen at y 99.
        this.selector = new SlotPanel(
                new int[][]{{120, 145}, {180, 115}, {120, 85}, {60, 115}},
                GameScreen.screenWidth / 2 + 1, 99);
        this.selector.selected = 1;
        this.selector.layout = 1;

        // Opcodes 300, 307, 2 and 299 arrive in handlePacket, and -940 arrives in onEvent; each
        // registration must be undone in tick or the bus keeps calling this screen.
        MessageBus.registerHandler((short) 300, this);
        MessageBus.registerHandler((short) 307, this);
        MessageBus.registerHandler((short) 2, this);
        MessageBus.registerHandler((short) -940, this);
        MessageBus.registerHandler((short) 299, this);
    }

    public final void tick() {
        MessageBus.unregisterHandler((short) 300, this);
        MessageBus.unregisterHandler((short) 307, this);
        MessageBus.unregisterHandler((short) 2, this);
        MessageBus.unregisterHandler((short) -940, this);
        MessageBus.unregisterHandler((short) 299, this);
        SlotPanel panel;
        (panel = this.selector).menu.release();
        GameResources.modelCache.remove("login1.blz");
        GameResources.modelCache.remove("login2.blz");
        GameResources.modelCache.remove("login3.blz");
    }

    /**
     * Receives menu action ids: 540 and 570 come from the popup built in release, 530 opens
     * character creation, and 0 restores the header toggled when the popup opened.
     */
    public final void setMode(int mode) {
        switch (mode) {
            case 0:
                this.header.toggle();
                break;
            case 530:
                showCreateCharacter();
                break;
            case 540:
                loginSelected();
                break;
            case 570:
                // The delete action is only offered when the selected slot holds a character, so
                // the lookup is not null on this path.
                Faction faction = getCharacter(this.selectedIndex);
                // The dialog's callback is this screen, so the yes/no answer arrives at
                // onEvent(boolean, int, Object).
                UIManager.showDialogDefault(new StringBuffer().append("是否删除角色/Y0x00ff00")
                        .append(faction.sectName).append("y/？").toString(),
                        (short) 1, null, this, true);
                break;
        }
    }

    private static void showCreateCharacter() {
        Object ignored = null;
        CharacterCreateScreen createScreen;
        UIManager.addScreen(createScreen = new CharacterCreateScreen(false));
    }

    private void loginSelected() {
        Faction character;
        // An empty slot has nothing to log into.
        if ((character = getCharacter(this.selectedIndex)) == null) {
            return;
        }

        Packet packet;
        (packet = Packet.obtain((short) 308)).writeInt(character.level);
        NetworkClient.send(packet);
        // Resets and shows the loading UI, and state 3 stops further selection input until the
        // server answers.
        SplashScreen.progress = 0;
        SplashScreen.loadingText = "Được đăng nhập vào nhân vật";
        UIManager.openUI("UILoading");
        this.state = 3;
    }

    public final void paint(Graphics g) {
        Faction character;
        this.header.paint(g);
        // States 1 and 3 draw the same selection view; any other state beyond 0 draws only the
        // header.
        switch (this.state) {
            case 0:
                g.setColor(16776960);
                g.drawString("Lấy danh sách các nhân vật ...", 120, 200, 17);
                return;
            case 3:
            case 1:
                this.selector.paint(g);
                g.setColor(16711680);
                // left edge of the row of slot indicator dots
                int dotsX = (GameScreen.screenWidth >> 1) - 16;
                // Outline around the selected dot; dots are 8 px apart, so with screenWidth 240,
                // dotsX is 104 and index 2 puts the outline at x 119.
                drawRect(g, dotsX - 1 + (this.selectedIndex << 3), 163, 7, 7);

                // Occupied slots get a black dot, empty ones grey; the selected dot is 6x6 at y
                // 164, the others 4x4 at y 165 so they stay centred.
                for (int slot = 0; slot < 4; ++slot) {
                    if ((character = this.getCharacter(slot)) != null) {
                        g.setColor(0);
                    } else {
                        g.setColor(8947848);
                    }

                    if (this.selectedIndex == slot) {
                        fillRect(g, dotsX + (slot << 3), 164, 6, 6);
                    } else {
                        fillRect(g, dotsX + (slot << 3), 165, 4, 4);
                    }
                }

                // An empty selected slot shows the create prompt instead of character details.
                if ((character = this.getCharacter(this.selectedIndex)) == null) {
                    g.setColor(16771584);
                    GraphicUtil.drawPlainText(g, "Tạo một nhân vật?", 25, 190, 20);
                } else {
                    g.setColor(0);
                    g.setColor(16777215);
                    GraphicUtil.drawShadowText(g, character.sectName, GameScreen.screenWidth >> 1, 145, 16554754, 0, 17);
                    // Each label is drawn right-anchored (24) and its value left-anchored (20) at
                    // the same point, so the label ends where the value starts.
                    GraphicUtil.drawShadowText(g, "Tên:", this.textX, this.textY, 16554754, 0, 24);
                    GraphicUtil.drawShadowText(g, character.sectName, this.textX, this.textY, 16114344, 0, 20);
                    // Slot byte 0 is shown as male, any other value as female.
                    String gender = character.slot == 0 ? "Nam" : "Nữ";
                    GraphicUtil.drawShadowText(g, "Giới Tính:", this.textX + 100, this.textY + 20, 16554754, 0, 24);
                    GraphicUtil.drawShadowText(g, String.valueOf(gender), this.textX + 100, this.textY + 20, 16114344, 0, 20);
                    GraphicUtil.drawShadowText(g, "Level:", this.textX, this.textY + 20, 16554754, 0, 24);
                    GraphicUtil.drawShadowText(g, String.valueOf(character.exp), this.textX, this.textY + 20, 16114344, 0, 20);
                    GraphicUtil.drawShadowText(g, "Nghề Nghiệp:", this.textX + 100, this.textY + 40, 16554754, 0, 24);
                    GraphicUtil.drawShadowText(g, character.getSectName(), this.textX + 100, this.textY + 40, 16114344, 0, 20);
                    GraphicUtil.drawShadowText(g, "Race:", this.textX, this.textY + 40, 16554754, 0, 24);
                    GraphicUtil.drawShadowText(g, String.valueOf(this.raceNames[character.tier % 2]), this.textX, this.textY + 40, 16114344, 0, 20);
                    GraphicUtil.drawShadowText(g, "Cảnh:", this.textX, this.textY + 60, 16554754, 0, 24);
                    GraphicUtil.drawShadowText(g, String.valueOf(character.getGuildName()), this.textX, this.textY + 60, 16114344, 0, 20);
                }
                break;
            default:
        }
    }

    /**
     * Retrieves the Faction at the given slot index, or null when no character exists there or the index is out of range.
     *
     * @param index the slot index to query
     * @return the Faction at `index`, or `null` if not present or out of range
     */
    private Faction getCharacter(int index) {
        // Bounds the lookup by characterCount rather than the vector size, so indices past the
        // reported count return null.
        if (index >= 0 && index < this.characterCount) {
            return (Faction) characters.elementAt(index);
        } else {
            return null;
        }
    }

    public final void update() {
        this.textX = 60;
        this.textY = 190;
        if (awaitingReply) {
            int accountId;
            // A non-negative stored id logs in directly; a negative one falls back to fetching the
            // list.
            if ((accountId = ResourceLoader.loadAccountId()) >= 0) {
                Packet packet;
                (packet = Packet.obtain((short) 308)).writeInt(accountId);
                NetworkClient.send(packet);
                awaitingReply = false;
            } else {
                awaitingReply = false;
                sendListRequest();
            }
        } else {
            sendListRequest();
        }

    }

    public final void release() {
        if (awaitingReply) {
            // While awaiting a reply, input is ignored and only the opcode 2 state closes the
            // screen.
            if (this.state == 2) {
                this.closeScreen();
            }

        } else {
            // Once a player exists the login has finished and this screen closes.
            if (Player.instance != null) {
                this.closeScreen();
            }

            switch (this.state) {
                case 1:
                    // Key 10 opens the main menu and sets state 2, so the next call closes this
                    // screen.
                    if (KeyState.consumeKey(10, true)) {
                        this.state = 2;
                        MainMenuScreen menu;
                        UIManager.addScreen(menu = new MainMenuScreen(false));
                    } else {
                        Faction character;
                        // Key 9 opens the login/delete popup on an occupied slot and toggles the
                        // header; setMode case 0 or the dialog callback toggles it back.
                        if (KeyState.consumeKey(9, true)) {
                            if ((character = this.getCharacter(this.selectedIndex)) == null) {
                                showCreateCharacter();
                            } else {
                                int[] actions = new int[]{540, 570};
                                String[] labels = new String[]{"Đăng nhập", "Xóa"};
                                Menu popup;
                                UIManager.pushScreen(popup = new Menu(actions, labels, this, (byte) 0));
                                this.header.toggle();
                            }
                        } else if (KeyState.consumeKey(4, true)) {
                            if (this.selectedIndex >= this.characterCount) {
                                showCreateCharacter();
                            } else {
                                this.loginSelected();
                            }
                        }
                    }

                    // The header frame is chosen from the index before the move.
                    if (KeyState.consumeKey(2, true)) {
                        if (this.selectedIndex >= this.characterCount) {
                            this.header.setAltFrame();
                        } else {
                            this.header.setBaseFrame();
                        }

                        // Moving left is allowed from index 0 only when all four slots are filled;
                        // then 0 goes to -1 and wraps to 3.
                        if (this.selectedIndex > 0 || this.characterCount == 4) {
                            this.selector.shiftForward();
                            --this.selectedIndex;
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 3;
                            }
                        }
                    } else if (KeyState.consumeKey(3, true) && this.selectedIndex < this.characterCount) {
                        ++this.selectedIndex;
                        this.selector.shiftBack();
                        if (this.selectedIndex == 4) {
                            this.selectedIndex = 0;
                        }

                        if (this.selectedIndex >= this.characterCount) {
                            this.header.setAltFrame();
                        } else {
                            this.header.setBaseFrame();
                        }
                    }
                    break;
                case 2:
                    this.closeScreen();
                    break;
                case 3:
                    if (KeyState.consumeKey(10, true)) {
                        this.state = 2;
                        MainMenuScreen mainMenu;
                        UIManager.addScreen(mainMenu = new MainMenuScreen(false));
                    }
            }

            // Clears keys not consumed above so they do not carry into the next call.
            KeyState.clearKeys();

        }
    }

    /**
     * Rebuilds the active slot layout to reflect the current character list and adjusts the slot offset based on the selected index.
     *
     * Updates the UI selector so `selectedIndex` remains positioned correctly after characters are added or removed.
     */
    private void reloadCharacters() {
        // The selector is rebuilt at its starting rotation, then shifted back once per index, the
        // same shift a right move makes, so it lines up with selectedIndex.
        this.selector.setSlots(characters);

        for (int i = 0; i < this.selectedIndex; ++i) {
            this.selector.shiftBack();
        }

    }

    public final void onEvent(int id, Object data) {
        // The server reports a missing character: shows a message for 3000 ms, drops the pending
        // login and fetches the list again.
        if (id == -940) {
            UIManager.createDialog("nhân vật này không tồn tại", 3000);
            awaitingReply = false;
            sendListRequest();
        }

    }

    public final void handlePacket(PacketReader reader) {
        switch (reader.opcode) {
            // Sets state 2, so the next release closes the screen.
            case 2:
                this.state = 2;
                return;
            case 299:
                // Each listed character carries an item count, then its items; a type of -1 clears
                // the slot and has no further bytes, and only type 1 carries an enhance byte.
                byte listedCount;
                if ((listedCount = reader.readByte()) > 0) {
                    for (int i = 0; i < listedCount; ++i) {
                        // Entries past the local list are still read to keep the reader aligned,
                        // but are discarded.
                        Faction character = i < characters.size() ? (Faction) characters.elementAt(i) : null;
                        byte itemCount = reader.readByte();

                        for (int j = 0; j < itemCount; ++j) {
                            GoodsInfo item;
                            (item = new GoodsInfo()).itemType = reader.readByte();
                            item.equipSlot = reader.readByte();
                            if (item.itemType != -1) {
                                item.reqLevel = reader.readByte();
                                if (item.itemType == 1) {
                                    item.enhanceLevel = reader.readByte();
                                }
                            }

                            // Items whose slot is outside the character's skills array are read
                            // but not stored.
                            if (character != null && item.equipSlot >= 0 && item.equipSlot < character.skills.length) {
                                if (item.itemType != -1) {
                                    character.skills[item.equipSlot] = item;
                                } else {
                                    character.skills[item.equipSlot] = null;
                                }
                            }
                        }

                        if (i < characters.size()) {
                            characters.setElementAt(character, i);
                        }
                    }
                }

                // Rebuilds the selector so the new item data shows.
                this.reloadCharacters();
                return;
            case 300:
                int previousCount = this.characterCount;
                this.characterCount = reader.readByte();
                characters.removeAllElements();
                // An account with no characters goes straight to creation.
                if (this.characterCount == 0) {
                    this.state = 1;
                    showCreateCharacter();
                    awaitingReply = false;
                } else {
                    // Only four slots exist, so the count is capped at four.
                    if (this.characterCount > 4) {
                        this.characterCount = 4;
                    }

                    int accountId = ResourceLoader.loadAccountId();

                    for (int i = 0; i < this.characterCount; ++i) {
                        Faction character;
                        (character = new Faction()).level = reader.readInt();
                        character.sectName = reader.readString();
                        character.slot = reader.readByte();
                        character.exp = reader.readInt();
                        character.tier = reader.readByte();
                        character.sectIndex = reader.readByte();
                        character.guild = reader.readString();
                        // Preselects the character whose id matches the stored account id.
                        if (character.level == accountId) {
                            this.selectedIndex = i;
                        }

                        characters.addElement(character);
                    }

                    this.state = 1;
                }

                // The first list just populates the screen.
                if (previousCount < 0) {
                    return;
                }

                // a character was just created: log straight into it
                if (this.characterCount > previousCount) {
                    // For example, going from 2 to 3 characters selects index 2 and logs into it.
                    this.selectedIndex = this.characterCount - 1;
                    this.loginSelected();
                }

                return;
            case 307:
                // Result byte 1 means deletion succeeded and is followed by the character id;
                // other values change nothing.
                switch (reader.readByte()) {
                    case 0:
                        return;
                    case 1:
                        int characterId = reader.readInt();

                        for (int i = 0; i < this.characterCount; ++i) {
                            Faction removed;
                            if ((removed = this.getCharacter(i)) != null && removed.level == characterId) {
                                // Removes from the vector and rebuilds the selector before the
                                // count is lowered, so later lookups stay within the shrunken
                                // list.
                                characters.removeElementAt(i);
                                this.reloadCharacters();
                                --this.characterCount;
                                return;
                            }
                        }
                    // Reached when no character matched the id; nothing changes.
                    default:
                        return;
                }
            default:
        }
    }

    private static void sendListRequest() {
        Packet packet;
        // Opcode 301 requests the list; the answer arrives as opcode 300.
        NetworkClient.send(packet = Packet.obtain((short) 301));
    }

    public final void onEvent(boolean confirmed, int id, Object data) {
        Faction character;
        // Only a confirmed answer on an occupied slot sends deletion 309 with that character's id;
        // the 307 reply then removes it locally.
        if (confirmed && (character = this.getCharacter(this.selectedIndex)) != null) {
            int characterId = character.level;
            Packet packet;
            (packet = Packet.obtain((short) 309)).writeInt(characterId);
            NetworkClient.send(packet);
        }

        // Restores the header toggled when the popup opened, whether or not deletion was
        // confirmed.
        this.header.toggle();
    }
}
