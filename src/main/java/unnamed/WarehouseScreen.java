/*
 * Shows a two-grid screen for moving items between the player's bag and a warehouse whose contents
 * come from the server. update sends opcode 142, registers for replies and builds both grids.
 * handlePacket fills or patches the warehouse array from opcodes 143, 146 and 148 and posts event
 * -1100, whose onEvent rebuilds the grids' slot arrays. release reads keys each frame and moves
 * focus between the grids through mode; the action menu it opens returns command codes to setMode,
 * which sends the matching packets. pendingIndex holds the first slot of a two-step move until
 * confirmSelection gets a second one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WarehouseScreen extends UiScreen implements Callback, TaskHandler {
    /**
     * Frame drawn under everything in paint; setMode toggles it after most commands, and
     * showActionMenu toggles it after pushing a menu.
     */
    private FrameWindow warehouseMenu;
    /**
     * Warehouse contents indexed by slot number; null until opcode 143 is handled, with null
     * entries for empty slots.
     */
    private GoodsInfo[] items;
    /**
     * 10 while waiting for the warehouse list (paint shows one text line and release only allows
     * closing), 20 once opcode 143 has been handled.
     */
    private byte state;
    /**
     * Which grid has the cursor: 0 for the bag, 1 for the warehouse; starts at 1 to match update
     * giving warehouseView the focus.
     */
    private byte mode = 1;
    /**
     * Source slot of a move in the grid given by mode, or -1 when no move is pending.
     */
    private int pendingIndex;
    private ItemGridPanel bagView;
    private ItemGridPanel warehouseView;
    /**
     * Value sent by the server for expansion; -1 until known. Positive values are drawn and
     * offered in the expand dialog, and 0 shows the at-limit text.
     */
    private short expansionSlots = -1;
    /**
     * Layout positions in design pixels, all assigned in update and read only by paint.
     */
    private int rowY;
    private int warehouseY;
    private int bagIconX;
    private int warehouseIconX;
    private int expandLabelX;
    private int bagLabelX;
    private int warehouseLabelX;
    private int listY;

    /**
     * Undoes the five registrations made in update, so the two calls must be paired.
     */
    public final void tick() {
        MessageBus.unregisterHandler((short) 143, this);
        MessageBus.unregisterHandler((short) -1100, this);
        MessageBus.unregisterHandler((short) 146, this);
        MessageBus.unregisterHandler((short) 148, this);
        MessageBus.unregisterHandler((short) 600, this);
    }

    /**
     * Dispatches a command code from the action menu. 29000 and 13000 open the action menu, but
     * only in state 20. 14000 and 12000 do nothing, and 0 only toggles the frame. Other codes run
     * their case and then toggle warehouseMenu, except the 2000 error path and 30000, which both
     * return first.
     */
    public final void setMode(int command) {
        if (command != 29000 && command != 13000) {
            if (command != 14000 && command != 12000) {
                if (command != 0) {
                    switch (command) {
                        case 450:
                            ItemGridPanel bag = this.bagView;
                            byte bagIndex;
                            GoodsInfo item;
                            // The selected bag index is narrowed to a byte and checked against
                            // ownedItems before use; a negative, out-of-range or empty slot makes
                            // the case do nothing.
                            if ((bagIndex = (byte) bag.selectedIndex) >= 0 && bagIndex < GameItemManager.ownedItems.length && (item = GameItemManager.ownedItems[bagIndex]) != null) {
                                // Wearable items with a bonus entry that has at least one
                                // description, and items with quality above 0, get a confirmation
                                // with dialog id 31 instead of an immediate discard; onEvent
                                // discards on confirm.
                                if (item.isWearable()) {
                                    StarInfo starInfo;
                                    if ((starInfo = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(item.extraValue))) != null && starInfo.descriptions.size() > 0) {
                                        UIManager.showDialogDefault(new StringBuffer().append("[").append(item.itemName).append("Trên có thể được đá quý, bạn chắc chắn rằng bạn muốn loại bỏ nó?").toString(), (short) 31, (byte[]) null, this, true);
                                        break;
                                    }
                                }

                                if (item.quality > 0) {
                                    UIManager.showDialogDefault(new StringBuffer().append("[").append(item.itemName).append("Là rất vật phẩm quý hiếm, bạn chắc chắn rằng bạn muốn loại bỏ nó, bạn?").toString(), (short) 31, (byte[]) null, this, true);
                                    break;
                                }

                                // Items that pass neither check are discarded without asking.
                                this.discardItem();
                            }
                            break;
                        case 490:
                            NetworkClient.send(Packet.obtain((short) 106));
                            break;
                        // Starts a move inside the bag: the selected slot is remembered only if it
                        // holds an item with count above 0; otherwise any pending move and its
                        // highlight are cleared.
                        case 493:
                            if (this.bagView.getSelectedItem() == null) {
                                this.pendingIndex = -1;
                                this.bagView.highlightIndex = -1;
                            } else {
                                int selected = this.bagView.selectedIndex;
                                if ((item = GameItemManager.ownedItems[selected]) != null && item.count > 0) {
                                    this.pendingIndex = this.bagView.selectedIndex;
                                } else {
                                    this.pendingIndex = -1;
                                    this.bagView.highlightIndex = -1;
                                }
                            }
                            break;
                        case 1990:
                            // Stores the selected bag slot with opcode 144 and the index as one
                            // byte; a null grid or a negative selection shows an error dialog
                            // instead.
                            if (this.bagView == null) {
                                UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng mở lại giao diện.");
                            } else {
                                byte index;
                                if ((index = (byte) this.bagView.selectedIndex) < 0) {
                                    UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng mở lại giao diện.");
                                    break;
                                }

                                Packet request = Packet.obtain((short) 144);
                                request.writeByte(index);
                                NetworkClient.send(request);
                                break;
                            }
                            break;
                        case 2000:
                            GoodsInfo shown = null;
                            // Takes the item from whichever grid has focus and asks
                            // GameItemManager for its details; if no item is found, an error
                            // dialog is shown and the return skips the frame toggle.
                            if (this.mode == 0) {
                                if (GameItemManager.ownedItems != null && GameItemManager.ownedItems.length >= this.bagView.selectedIndex) {
                                    shown = GameItemManager.ownedItems[this.bagView.selectedIndex];
                                }
                            } else if (this.mode == 1) {
                                if (this.items != null && this.items.length >= this.warehouseView.selectedIndex) {
                                    shown = this.items[this.warehouseView.selectedIndex];
                                }
                            }

                            if (shown == null) {
                                UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng mở lại giao diện.");
                                return;
                            }

                            GameItemManager.requestItemDetail(shown.itemType, shown.itemId, -1);
                            break;
                        case 2010:
                            // Same as the bag move case, but it starts the move from the warehouse
                            // grid and reads the item from items.
                            if (this.warehouseView.getSelectedItem() == null) {
                                this.pendingIndex = -1;
                                this.warehouseView.highlightIndex = -1;
                            } else {
                                int selected = this.warehouseView.selectedIndex;
                                if ((item = this.items[selected]) != null && item.count > 0) {
                                    this.pendingIndex = this.warehouseView.selectedIndex;
                                } else {
                                    this.pendingIndex = -1;
                                    this.warehouseView.highlightIndex = -1;
                                }
                            }
                            break;
                        case 2030:
                            NetworkClient.send(Packet.obtain((short) 211));
                            break;
                        case 2040:
                            // Only a positive expansionSlots offers the confirmation with dialog
                            // id 33, which sends opcode 147 from onEvent; both 0 and the initial
                            // -1 show the limit message.
                            if (this.expansionSlots > 0) {
                                UIManager.showDialogDefault(new StringBuffer().append("Mở rộng kho cần đến phôi").append(this.expansionSlots).append("Có mở rộng?").toString(), (short) 33, (byte[]) null, this, true);
                            } else {
                                UIManager.createDialogWithoutId("Kho mở rộng đã đạt đến trần nhà.");
                            }
                            break;
                        case 2050:
                            // Takes the selected warehouse slot out with opcode 145 and its index
                            // as one byte, with the same error dialog for a null grid or a
                            // negative selection.
                            if (this.warehouseView == null) {
                                UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng mở lại giao diện.");
                            } else {
                                byte index;
                                if ((index = (byte) this.warehouseView.selectedIndex) < 0) {
                                    UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng mở lại giao diện.");
                                    break;
                                }

                                Packet request = Packet.obtain((short) 145);
                                request.writeByte(index);
                                NetworkClient.send(request);
                                break;
                            }
                            break;
                        case 30000:
                            // Completes a pending move, using the current selection as the
                            // destination; the return skips the frame toggle.
                            if (this.pendingIndex >= 0) {
                                this.confirmSelection();
                            }
                            return;
                    }

                }
                // Reached by code 0, by unmatched codes and by every case that ends with break.
                this.warehouseMenu.toggle();
            }
        } else if (this.state == 20) {
            // The menu keys are ignored until the warehouse list has arrived.
            this.showActionMenu();
        }
    }

    /**
     * Sends opcode 97 with the selected bag index. The packet is obtained before the null check,
     * so a null bagView leaves it unsent.
     */
    private void discardItem() {
        Packet request = Packet.obtain((short) 97);
        if (this.bagView == null) {
            return;
        }

        request.writeByte(this.bagView.selectedIndex);
        NetworkClient.send(request);
    }

    /**
     * Finishes a two-step move in the focused grid, sending the source and then the destination
     * index: opcode 210 for the warehouse, 108 for the bag. For example, pendingIndex 2 and
     * selectedIndex 5 in mode 1 send 210 with bytes 2 and 5. Picking the same slot twice cancels
     * without sending.
     */
    private void confirmSelection() {
        Packet request;
        if (this.mode == 1) {
            if (this.warehouseView.selectedIndex == this.pendingIndex) {
                this.pendingIndex = -1;
                this.warehouseView.highlightIndex = -1;
                return;
            }

            request = Packet.obtain((short) 210);
            request.writeByte(this.pendingIndex);
            request.writeByte(this.warehouseView.selectedIndex);
            NetworkClient.send(request);
            this.warehouseView.highlightIndex = -1;
        } else if (this.mode == 0) {
            if (this.bagView.selectedIndex == this.pendingIndex) {
                this.pendingIndex = -1;
                this.bagView.highlightIndex = -1;
                return;
            }

            request = Packet.obtain((short) 108);
            request.writeByte(this.pendingIndex);
            request.writeByte(this.bagView.selectedIndex);
            NetworkClient.send(request);
            this.bagView.highlightIndex = -1;
        }

        // Both the sent path and the cancelled path end with no pending move.
        this.pendingIndex = -1;
    }

    /**
     * Draws the frame, then either the waiting text (state 10) or, in state 20, the rank and
     * tickCount values, the expansion line and both grids.
     */
    public final void paint(Graphics g) {
        this.warehouseMenu.paint(g);
        switch (this.state) {
            case 10:
                g.setColor(0xff0000);
                drawString(g, "portal.example ...", this.warehouseLabelX, this.listY, 17);
                return;
            case 20:
                SpriteDrawer.drawSprite((byte) 10, g, this.bagIconX, this.rowY, -1, 24, 0, true);
                UiScreen.drawText(g, String.valueOf(Player.instance.rank), this.bagIconX, this.rowY, 0xffffff, 0, 20);
                SpriteDrawer.drawSprite((byte) 10, g, this.warehouseIconX, this.rowY, -1, 24, 1, true);
                UiScreen.drawText(g, String.valueOf(Player.tickCount), this.warehouseIconX, this.rowY, 16404561, 0, 20);
                // An expansionSlots of -1 draws neither expansion line.
                if (this.expansionSlots > 0) {
                    g.setColor(16773120);
                    drawString(g, "Ngăn thấp hơn của việc mở rộng kho:", this.expandLabelX, this.warehouseY, 24);
                    SpriteDrawer.drawSprite((byte) 10, g, this.expandLabelX, this.warehouseY, -1, 20, 1, true);
                    drawString(g, String.valueOf(this.expansionSlots), this.expandLabelX + 30, this.warehouseY, 20);
                } else if (this.expansionSlots == 0) {
                    g.setColor(16773120);
                    drawString(g, "Kho mở rộng đã đạt đến trần nhà.", this.bagLabelX, this.warehouseY, 17);
                }

                if (this.warehouseView != null) {
                    this.warehouseView.paint(g);
                    // The pending highlight is set after the grid paints, so it shows from the
                    // next frame; clearSelection can reset it in between.
                    if (this.pendingIndex >= 0 && this.mode == 1) {
                        this.warehouseView.highlightIndex = this.pendingIndex;
                    }
                }

                if (this.bagView != null) {
                    this.bagView.paint(g);
                    if (this.pendingIndex >= 0 && this.mode == 0) {
                        this.bagView.highlightIndex = this.pendingIndex;
                    }
                }
            default:
        }
    }

    /**
     * Requests the warehouse list with opcode 142, enters the waiting state, registers the
     * handlers and builds both grids. If items is still null here, the warehouse grid starts from
     * a null slot array and is filled when opcode 143 leads to event -1100.
     */
    public final void update() {
        NetworkClient.send(Packet.obtain((short) 142));
        this.state = 10;
        MessageBus.registerHandler((short) 143, this);
        MessageBus.registerHandler((short) -1100, this);
        MessageBus.registerHandler((short) 146, this);
        MessageBus.registerHandler((short) 148, this);
        MessageBus.registerHandler((short) 600, this);
        this.pendingIndex = -1;
        this.warehouseMenu = new FrameWindow((byte) 64, "Quản lý kho hàng");
        this.warehouseMenu.text = "Nhấn phím # để chuyển đổi vị trí con trỏ trong kho và ba lô.";
        Slot[] bagSlots = GameItemManager.getItemViews((byte) 0);
        // Bag grid has 4 columns and no selection; warehouse grid has 6 columns and gets focus,
        // matching the starting mode of 1.
        this.bagView = new ItemGridPanel(25, 185, 200, 90, SpriteDrawer.cellWidth, SpriteDrawer.cellHeight, 8, bagSlots, this);
        this.bagView.columns = 4;
        this.bagView.scrollable = true;
        this.bagView.clearSelection();
        this.warehouseView = new ItemGridPanel(25, 35, 200, 130, SpriteDrawer.cellWidth, SpriteDrawer.cellHeight, 8, this.buildItemArray(), this);
        this.warehouseView.columns = 6;
        this.warehouseView.scrollable = true;
        this.warehouseView.focus();
        this.warehouseY = 158;
        this.rowY = 270;
        this.bagIconX = 50;
        this.warehouseIconX = 160;
        this.expandLabelX = 140;
        // Half the design width, e.g. 120 for a width of 240, used as the x position of centred
        // text.
        this.bagLabelX = GameScreen.designWidth >> 1;
        this.warehouseLabelX = GameScreen.designWidth >> 1;
        this.listY = 100;
    }

    /**
     * Maps each warehouse entry to a Slot at the same index and leaves null where a slot is empty,
     * so grid indices equal the slot indices sent in opcodes 145 and 210. A count is shown only
     * when the item stacks and more than one is held: count 5 with stackSize 20 sets column to 5,
     * while count 1 leaves it unset.
     */
    private Slot[] buildItemArray() {
        if (this.items == null) {
            return null;
        }

        int length;
        Slot[] slots = new Slot[length = this.items.length];

        for (int i = 0; i < length; ++i) {
            GoodsInfo item;
            if ((item = this.items[i]) != null) {
                slots[i] = new Slot();
                slots[i].name = item.itemName;
                slots[i].first.index = item.sortKey;
                slots[i].first.row = item.getCategoryCode();
                if (item.count > 1 && item.stackSize > 1) {
                    slots[i].first.column = (byte) item.count;
                }

                slots[i].index = item.itemId;
                slots[i].second.row = 3;
                slots[i].second.index = GoodsInfo.mapPetSlot(item.quality);
            }
        }

        return slots;
    }

    /**
     * Handles one frame of keys and always ends by clearing them, so no press carries into the
     * next frame. Key 10 closes the screen in both states. In state 20, key 9 opens the action
     * menu and key 21 swaps the focused grid, dropping any pending move first.
     */
    public final void release() {
        switch (this.state) {
            case 10:
                if (KeyState.consumeKey(10, true)) {
                    this.closeScreen();
                }
                break;
            case 20:
                if (KeyState.consumeKey(9, true)) {
                    this.showActionMenu();
                } else if (KeyState.consumeKey(10, true)) {
                    this.closeScreen();
                }

                if (KeyState.consumeKey(21, true)) {
                    this.clearSelection();
                    if (this.mode == 1) {
                        this.bagView.focus();
                        this.warehouseView.clearSelection();
                        this.mode = 0;
                    } else if (this.mode == 0) {
                        this.bagView.clearSelection();
                        this.warehouseView.focus();
                        this.mode = 1;
                    }
                }

                if (this.mode == 1) {
                    this.warehouseView.handleInput();
                } else if (this.mode == 0) {
                    this.bagView.handleInput();
                }

                // Moving past the edge of one grid hands the cursor to the other grid.
                int selected;
                // From the bag, direction 0 or 2 on the last slot moves focus to warehouse slot 0.
                // From the warehouse, direction 1 or 3 on slot 0 moves focus to bag slot 0. Both
                // jumps drop any pending move and reset the grid left behind to its first row.
                if (this.mode == 0) {
                    selected = this.bagView.selectedIndex;
                    int lastIndex = this.bagView.items.length - 1;
                    if (selected == lastIndex && this.bagView.lastDirection == 0 || selected == lastIndex && this.bagView.lastDirection == 2) {
                        this.mode = 1;
                        this.bagView.clearSelection();
                        this.warehouseView.focus();
                        this.warehouseView.selectedIndex = 0;
                        this.bagView.lastDirection = -1;
                        this.bagView.selectedIndex = 0;
                        this.bagView.scrollRow = 0;
                        this.clearSelection();
                    }
                } else if (this.mode == 1 && ((selected = this.warehouseView.selectedIndex) == 0 && this.warehouseView.lastDirection == 1 || selected == 0 && this.warehouseView.lastDirection == 3)) {
                    this.mode = 0;
                    this.warehouseView.clearSelection();
                    this.bagView.focus();
                    this.bagView.selectedIndex = 0;
                    this.warehouseView.lastDirection = -1;
                    this.warehouseView.scrollRow = 0;
                    this.clearSelection();
                }
                break;
        }

        KeyState.clearKeys();
    }

    /**
     * With no pending move, builds the command list for the focused grid. Item commands appear
     * only when the selected slot holds an item (slot.index at least 0); otherwise only the two
     * general commands appear. Each code must have a matching case in setMode. With a pending
     * move, the same key confirms the move instead.
     */
    private void showActionMenu() {
        if (this.pendingIndex < 0) {
            Slot selectedSlot = null;
            Menu menu;
            byte currentMode;
            int[] commands = (int[]) null;
            String[] labels = null;
            if ((currentMode = this.mode) == 0) {
                if (this.bagView != null) {
                    selectedSlot = this.bagView.getSelectedItem();
                }
            } else if (currentMode == 1 && this.warehouseView != null) {
                selectedSlot = this.warehouseView.getSelectedItem();
            }

            Slot slot = selectedSlot;
            switch (this.mode) {
                case 0:
                    if (slot != null && slot.index >= 0) {
                        commands = new int[]{1990, 2000, 493, 450, 490, 2040};
                        labels = new String[]{"Để lưu trữ", "Xem mục", "Di chuyển các mục", "Loại bỏ các mục", "Ba lô kết thúc", "Kho mở rộng"};
                    } else {
                        commands = new int[]{490, 2040};
                        labels = new String[]{"Ba lô kết thúc", "Kho mở rộng"};
                    }
                    break;
                case 1:
                    if (slot != null && slot.index >= 0) {
                        commands = new int[]{2050, 2000, 2010, 2030, 2040};
                        labels = new String[]{"Trích xuất các mục", "Xem mục", "Di chuyển các mục", "Các bài viết hoàn thiện", "Kho mở rộng"};
                    } else {
                        commands = new int[]{2030, 2040};
                        labels = new String[]{"Các bài viết hoàn thiện", "Kho mở rộng"};
                    }
            }

            UIManager.pushScreen(menu = new Menu(commands, labels, this, (byte) 0));
            this.warehouseMenu.toggle();
        } else {
            this.confirmSelection();
        }

    }

    /**
     * Drops any pending move and both highlights; needs both grids to exist.
     */
    private void clearSelection() {
        this.pendingIndex = -1;
        this.bagView.highlightIndex = -1;
        this.warehouseView.highlightIndex = -1;
    }

    /**
     * Applies server replies to the warehouse state. Each opcode that changes items posts event
     * -1100 so that the grids are rebuilt outside this method.
     */
    public final void handlePacket(PacketReader reader) {
        int itemCount;
        GoodsInfo item;
        switch (reader.opcode) {
            case 143:
                // The leading string is read and discarded so the following fields are read from
                // the right position.
                reader.readString();
                this.expansionSlots = reader.readShort();
                byte capacity = reader.readByte();
                itemCount = reader.readByte();
                // The array size comes from capacity, not itemCount, and a negative capacity gives
                // an empty array. Each item carries its own slot number in equipSlot; an item
                // whose slot falls outside the array is still read, so the reader stays aligned,
                // but it is not stored.
                this.items = new GoodsInfo[capacity > 0 ? capacity : 0];

                for (int i = 0; i < itemCount; ++i) {
                    (item = new GoodsInfo()).count = reader.readInt();
                    item.equipSlot = reader.readByte();
                    GameItemManager.readItem(reader, item);
                    if (item.isWearable()) {
                        GameItemManager.readItemDetails(reader, item);
                    }

                    if (item.equipSlot >= 0 && item.equipSlot < this.items.length) {
                        this.items[item.equipSlot] = item;
                    }
                }

                // Leaving the waiting state here enables the menu keys, and the posted -1100 makes
                // onEvent rebuild both grids from the new array.
                this.state = 20;
                MessageBus.enqueue((short) -1100, this);
                break;
            case 146:
                byte slotIndex = reader.readByte();
                byte action = reader.readByte();
                GoodsInfo[] slots;
                // Patches one slot: action 0 empties it, and action 1 creates or overwrites it
                // with the new count and item data. A missing array or an out-of-range slot stops
                // before the rest of the packet is read.
                if (this.items == null || slotIndex < 0 || slotIndex >= this.items.length) {
                    break;
                }

                if (action == 0) {
                    (slots = this.items)[slotIndex] = null;
                } else if (action == 1) {
                    // This byte is read only to skip it.
                    reader.readByte();
                    byte count = reader.readByte();
                    if ((item = (slots = this.items)[slotIndex]) == null) {
                        slots[slotIndex] = item = new GoodsInfo();
                        item.equipSlot = slotIndex;
                    }

                    item.count = count;
                    GameItemManager.readItem(reader, item);
                    if (item.isWearable()) {
                        GameItemManager.readItemDetails(reader, item);
                    }
                }

                MessageBus.enqueue((short) -1100, null);
                break;
            case 148:
                // Updates expansionSlots and grows items by addedSlots, keeping existing entries
                // at their indices. Growth is refused if the length would pass 128, so every index
                // still fits in the one-byte slot fields used by packets; e.g. a length of 120
                // allows at most 8 more slots.
                this.expansionSlots = (short) reader.readInt();
                reader.readInt();
                int addedSlots = reader.readInt();
                if (this.items == null) {
                    break;
                }

                itemCount = this.items.length;
                if (addedSlots < 0 || addedSlots > Byte.MAX_VALUE + 1 - itemCount) {
                    break;
                }

                GoodsInfo[] grown = new GoodsInfo[itemCount + addedSlots];

                for (int i = 0; i < itemCount; ++i) {
                    grown[i] = this.items[i];
                }

                this.items = null;
                this.items = grown;
                MessageBus.enqueue((short) -1100, null);
                break;
            case 600:
                // Refreshes only the bag grid from GameItemManager; the warehouse grid is left as
                // it is.
                Slot[] bagSlots = GameItemManager.getItemViews((byte) 0);
                GameItemManager.fillItemViews((byte) 0, bagSlots);
                this.bagView.setItems(bagSlots);
        }

    }

    /**
     * Event -1100 rebuilds both grids: the warehouse from items and the bag from GameItemManager.
     */
    public final void onEvent(int event, Object data) {
        switch (event) {
            case -1100:
                this.warehouseView.setItems(this.buildItemArray());
                Slot[] bagSlots = GameItemManager.getItemViews((byte) 0);
                this.bagView.setItems(bagSlots);
        }

    }

    /**
     * Dialog id 31 discards the selected bag item and id 33 sends the expansion request as opcode
     * 147; declined dialogs do nothing.
     */
    public final void onEvent(boolean confirmed, int dialogId, Object data) {
        if (confirmed) {
            switch (dialogId) {
                case 31:
                    this.discardItem();
                    break;
                case 33:
                    Packet request = Packet.obtain((short) 147);
                    NetworkClient.send(request);
                default:
            }
        }

    }
}
