/*
 * Shows a server-filled list with a configurable action menu. update sends a request under
 * screenId and registers this screen for opcode 940 replies. handlePacket parses a reply into
 * headers, entries, an action type and optional custom menu items, rebuilds the list rows and
 * switches from the loading state to the display state. release turns key presses into either
 * closing the screen or runAction, which pushes a Menu of action codes for the selected entry.
 * setMode turns those codes into network requests or screen changes. tick unregisters the 940
 * handler and re-enables player input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 列表界面：请求服务器数据（opcode 940），显示多列列表及操作菜单
 */
public final class WayfindingScreen extends UiScreen implements TaskHandler {
    /**
     * Opcode of the request that update sends; the reply is always parsed under opcode 940.
     */
    private short screenId; // 请求数据包的opcode
    /**
     * One per received row. index is the id that actions send back, text is the label, and length
     * is filled only when there are more than two headers.
     */
    private StringUtil[] entries; // 列表项
    /**
     * Column headers from the 940 packet. Their count picks the layout in layoutItems and
     * buildItemData, and null counts as three.
     */
    private String[] itemTexts; // 列表头文本
    private FrameWindow titleBar; // 标题栏
    private PagedMenu list; // 分页列表
    private String statusText = "";
    /**
     * Set from the packet. runAction shows no menu for 0, has fixed menus for 4, 5, 7 and 10,
     * builds one from the server for 15, and uses the view-player action otherwise.
     */
    private byte actionType; // 操作类型，决定弹出菜单的选项
    private byte state = STATE_LOADING; // 10=加载中,20=显示列表
    /**
     * Number of server-defined menu entries for type 15, clamped to zero when negative. labels and
     * labelIds are parallel arrays of this length.
     */
    private byte menuCount; // 自定义菜单项数量
    private String[] labels = null;
    private short[] labelIds = null;
    private int originX;
    private int originY;
    private int itemY;

    private static final byte STATE_LOADING = 10; // 加载中
    private static final byte STATE_DISPLAY = 20; // 显示列表
    private int[] itemXs;

    public WayfindingScreen(short screenId) {
        this.screenId = screenId;
    }

    /**
     * Detaches from opcode 940 so later replies no longer reach handlePacket.
     */
    public final void tick() {
        MessageBus.unregisterHandler((short) 940, this);
        Player.instance.enableInput();
    }

    /**
     * Runs an action code against the selected entry. 407 enters the map named by the entry index
     * and closes the screen. 1280 and 1388 pass the index to BangManager. 1650 sends a bare 910
     * packet. 1980 stores the index and opens the player view. 11000 and 29000 reopen the action
     * menu. Codes 3001 to 3010 send the matching labelIds opcode with the index, so 3002 uses
     * labelIds[1].
     */
    public final void setMode(int action) {
        StringUtil entry = this.getSelectedEntry();
        switch(action) {
            case 407: {
                if(entry == null) {
                    return;
                }

                StringUtil target = entry;
                // target is the same object as entry, so this only rejects a negative index and
                // shows a dialog instead of moving.
                if(entry == null || target.index < 0) {
                    UIManager.createDialogWithoutId("Không tìm thấy thông tin wayfinding");
                    break;
                }

                MoveController.sendEnterMap(target.index);
                this.closeScreen();
                break;
            }
            case 1280: {
                if(entry == null) {
                    return;
                }

                BangManager.requestBang(entry.index);
                break;
            }
            case 1388: {
                if(entry == null) {
                    return;
                }

                BangManager.setNotice(entry.index, "");
                break;
            }
            case 1650: {
                Packet packet = Packet.obtain((short) 910);
                NetworkClient.send(packet);
                break;
            }
            case 1980: {
                EquipmentScreen.sessionId = entry.index;
                UIManager.openUI("UIViewPlayer");
                break;
            }
            case 11000: {
                this.runAction();
                break;
            }
            case 29000: {
                this.runAction();
            }
        }

        // 自定义菜单项（3001起）对应服务器下发的opcode
        if(action >= 3001 && action <= 3010 && entry != null && this.labelIds != null && action - 3001 < this.labelIds.length) {
            // The offset from 3001 indexes labelIds, and the bounds check above keeps it under the
            // received menu count.
            Packet labelPacket = Packet.obtain(this.labelIds[action - 3001]);
            labelPacket.writeInt(entry.index);
            NetworkClient.send(labelPacket);
        }

        // Toggled after every code, including unknown ones; runAction also toggles it when it
        // pushes the menu.
        this.titleBar.toggle();
    }

    /**
     * The loading state draws centred red text only. The display state draws placeholder text when
     * the entry array exists but is empty; otherwise it draws the headers at itemXs and then the
     * list. Both cases end with the page indicator.
     */
    public final void paint(Graphics g) {
        this.titleBar.paint(g);
        switch(this.state) {
            case STATE_LOADING: {
                g.setColor(16711680);
                drawString(g, "game.example ...", GameScreen.designWidth >> 1, GameScreen.designHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            case STATE_DISPLAY: {
                if(this.entries != null && this.entries.length == 0) {
                    drawString(g, "Không", GameScreen.centerX, 80, Graphics.TOP | Graphics.HCENTER);
                } else {
                    if(this.itemTexts != null) {
                        for(int i = 0; i < this.itemTexts.length && i < this.itemXs.length; ++i) {
                            drawString(g, this.itemTexts[i], this.itemXs[i], this.itemY, 20);
                        }
                    }

                    this.list.paint(g);
                }

                // Resets the clip to the whole design area so the page frame at originY - 20 is
                // drawn in full.
                g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
                TextRow.drawFrame(g, this.originX, this.originY - 20, (byte) this.list.page, (byte) this.list.pageCount);
                break;
            }
        }
    }

    /**
     * Sends the request before it registers the 940 handler. buildItemData yields null here unless
     * entries already exist, and layoutItems then applies the default three-column layout.
     */
    public final void update() {
        Packet packet = Packet.obtain(this.screenId);
        NetworkClient.send(packet);
        MessageBus.registerHandler((short) 940, this);
        this.originX = 55;
        this.originY = GameScreen.designHeight - 30;
        this.itemY = 35;
        this.titleBar = new FrameWindow((byte) 37, "");
        this.list = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset + 15, GraphicUtil.contentWidth, 150, GraphicUtil.lineHeight, this.buildItemData());
        this.layoutItems();
    }

    /**
     * Positions and widths depend only on the header count. Two headers give x 30, 70 and widths
     * 30, 120. Three headers, or null headers, give x 30, 70, 160 and widths 30, 80, 40. Any other
     * count gives a single column at x 35, width 170. Flags and offsets are zero for each column.
     */
    private void layoutItems() {
        int count = 3;
        int[] xs = null;
        if(this.itemTexts != null) {
            count = this.itemTexts.length;
        }

        switch(count) {
            case 2: {
                xs = new int[]{30, 70};
                break;
            }
            case 3: {
                xs = new int[]{30, 70, 160};
                break;
            }
            default: {
                xs = new int[]{35};
            }
        }

        this.itemXs = xs;
        int[] columnXs = this.itemXs;
        int[] widths = null;
        switch(count) {
            case 2: {
                widths = new int[]{30, 120};
                break;
            }
            case 3: {
                widths = new int[]{30, 80, 40};
                break;
            }
            default: {
                widths = new int[]{170};
            }
        }

        int[] columnWidths = widths;
        byte[] flags = new byte[count];
        int[] offsets = new int[count];

        int i;
        for(i = 0; i < count; ++i) {
            flags[i] = (byte)0;
            offsets[i] = 0;
        }

        // Skipped when called before update has created the list.
        if(this.list != null) {
            this.list.setColumnData(columnXs, offsets, columnWidths, flags);
        }
    }

    /**
     * Builds one row per non-null entry, and each cell gets the same prefix and suffix. With two
     * headers a row holds a 1-based number and the text. With three it also holds length. Any
     * other count gives the text alone, and more than three still allocates a single slot. Numbers
     * come from the entry position, so with a null at position 0 the first row is numbered 2, and
     * the array keeps trailing null slots.
     */
    private StringSlots[] buildItemData() {
        if(this.entries == null) {
            return null;
        }

        int entryCount = this.entries.length;
        if(entryCount == 0) {
            return null;
        }

        StringSlots[] rows = new StringSlots[entryCount];
        int row = 0;
        int columns = 3;
        if(this.itemTexts != null) {
            columns = this.itemTexts.length;
        }

        for(int i = 0; i < entryCount; ++i) {
            StringUtil entry = this.entries[i];
            if(entry != null) {
                rows[row] = new StringSlots();
                rows[row].allocSlots(columns > 3 ? 1 : columns);
                switch(columns) {
                    case 2: {
                        rows[row].setSlot(0, String.valueOf(new StringBuffer().append("/Y0xfff000").append(i + 1).append("y/").toString()));
                        rows[row].setSlot(1, new StringBuffer().append("/Y0xfff000").append(entry.text).append("y/").toString());
                        ++row;
                        break;
                    }
                    case 3: {
                        rows[row].setSlot(0, String.valueOf(new StringBuffer().append("/Y0xfff000").append(i + 1).append("y/").toString()));
                        rows[row].setSlot(1, new StringBuffer().append("/Y0xfff000").append(entry.text).append("y/").toString());
                        // The third column shows the int that handlePacket reads only when there are
                        // more than two columns.
                        rows[row].setSlot(2, String.valueOf(new StringBuffer().append("/Y0xfff000").append(entry.length).append("y/").toString()));
                        ++row;
                        break;
                    }
                    default: {
                        rows[row].setSlot(0, new StringBuffer().append("/Y0xfff000").append(entry.text).append("y/").toString());
                        ++row;
                    }
                }
            }
        }

        return rows;
    }

    /**
     * Maps the list's selected index into entries. An index at or past the end gives null.
     */
    private StringUtil getSelectedEntry() {
        if(this.list == null) {
            return null;
        }

        if(this.list.selected >= this.entries.length) {
            return null;
        }

        return this.entries[this.list.selected];
    }

    /**
     * Key 9 or 4 opens the action menu and key 10 closes the screen. The list then handles its own
     * input, and the keys are cleared so a press acts only once.
     */
    public final void release() {
        if(!KeyState.consumeKey(9, true)) {
            if(!KeyState.consumeKey(4, true)) {
                if(KeyState.consumeKey(10, true)) {
                    this.closeScreen();
                }
            } else {
                this.runAction();
            }
        } else {
            this.runAction();
        }

        this.list.handleInput();
        KeyState.clearKeys();
    }

    /**
     * Builds parallel action and text arrays for actionType and pushes them as a Menu, passing
     * this screen. Nothing opens when actionType is 0 or no entry is selected. For type 15 the
     * actions count up from 3001, so a menuCount of 3 gives 3001, 3002 and 3003, which setMode
     * maps back to labelIds 0 to 2.
     */
    private void runAction() {
        if(this.actionType == 0) {
            return;
        }

        if(this.getSelectedEntry() == null) {
            return;
        }

        String[] texts = null;
        int[] actions = null;
        switch(this.actionType) {
            case 4: {
                actions = new int[]{407};
                texts = new String[]{"Tự động tìm đường"};
                break;
            }
            case 5: {
                actions = new int[]{1280};
                texts = new String[]{"Xem Tuyên Ngôn Quốc Tế"};
                break;
            }
            case 7: {
                actions = new int[]{1388, 1280};
                texts = new String[]{"Vào các ứng dụng trợ giúp", "Xem Tuyên Ngôn Quốc Tế"};
                break;
            }
            case 10: {
                actions = new int[]{1980, 1650};
                texts = new String[]{"Xem chơi", "Cuộc bầu cử"};
                break;
            }
            case 15: {
                actions = new int[this.menuCount];
                int i = 0;
                while(i < this.menuCount) {
                    actions[i] = i + 3001;
                    ++i;
                }

                if(this.labels != null) {
                    texts = this.labels;
                }
                break;
            }
            default: {
                actions = new int[]{1980};
                texts = new String[]{"Xem chơi"};
            }
        }

        UIManager.pushScreen(new Menu(actions, texts, this, (byte)0));
        this.titleBar.toggle();
    }

    public final void onEvent(int eventId, Object eventData) {}

    /**
     * Reads the 940 payload in a fixed order. It takes the title, the header count and headers, an
     * update note, then the entry count and entries (index, text, plus an int when there are more
     * than two headers). Then comes actionType, and for type 15 a count followed by label and
     * opcode pairs.
     */
    public final void handlePacket(PacketReader reader) {
        switch(reader.opcode) {
            case 940: {
                this.statusText = "";
                String title = reader.readString();
                byte columnCount = reader.readByte();
                // Negative counts are clamped so the arrays below can be created.
                if(columnCount < 0) {
                    columnCount = 0;
                }

                this.itemTexts = new String[columnCount];
                int i = 0;
                while(i < columnCount) {
                    this.itemTexts[i] = reader.readString();
                    ++i;
                }

                String update = reader.readString();
                // A non-empty update note becomes the status text shown in the title bar.
                if(!update.equals("")) {
                    this.statusText = new StringBuffer().append(this.statusText).append("Cập nhật:").append(update).toString();
                }

                short entryCount = reader.readShort();
                if(entryCount < 0) {
                    entryCount = 0;
                }

                this.entries = new StringUtil[entryCount];
                i = 0;
                while(i < entryCount) {
                    StringUtil entry = new StringUtil(this);
                    entry.index = reader.readInt();
                    entry.text = reader.readString();
                    if(columnCount > 2) {
                        entry.length = reader.readInt();
                    }

                    this.entries[i] = entry;
                    ++i;
                }

                this.actionType = reader.readByte();
                // Type 0 toggles the title bar at once, and type 2 with no entries clears the
                // status text.
                switch(this.actionType) {
                    case 0: {
                        this.titleBar.toggle();
                        break;
                    }
                    case 2: {
                        if(entryCount == 0) {
                            this.statusText = "";
                        }
                        break;
                    }
                    case 15: {
                        this.menuCount = reader.readByte();
                        if(this.menuCount < 0) {
                            this.menuCount = 0;
                        }

                        // With a count of zero the old labels and labelIds stay, and the loop
                        // below does not run.
                        if(this.menuCount > 0) {
                            this.labels = new String[this.menuCount];
                            this.labelIds = new short[this.menuCount];
                        }

                        int j = 0;
                        while(j < this.menuCount) {
                            this.labels[j] = reader.readString();
                            this.labelIds[j] = reader.readShort();
                            ++j;
                        }

                        break;
                    }
                }

                // The screen switches to display only after every field and row is set.
                // layoutItems runs again because the header count may differ from the default
                // three.
                this.titleBar.title = title;
                this.titleBar.text = this.statusText;
                this.list.setItems(this.buildItemData());
                this.state = STATE_DISPLAY;
                this.layoutItems();
            }
        }
    }
}
