/*
 * Runs the equipment screen: a grid of bag items from GameItemManager.getItemList, twelve
 * equipment slots filled from GameItemManager.slotItems around the player's avatar, and a paged
 * table comparing attribute bonuses. update builds every widget, disables player input and
 * registers ten message ids; tick re-enables input and unregisters the same ten, so update must
 * run before paint or release. release reads keys each frame and moves focus between the list
 * (focusMode 0) and the slots (focusMode 1), while paint draws from the same fields. Menu choices
 * come back through setMode and confirmations through onEvent(boolean, int, Object); server
 * changes arrive through onEvent(int, Object) and handlePacket, which rerun refreshStats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipScreen extends UiScreen implements Callback, TaskHandler {
    private int width;
    private int height;
    private ItemGridPanel listWidget;
    private Slot[] bagSlots;
    private Slot[] equippedViews;
    /**
     * 0 while the bag list has focus, 1 while the equipment slots have it; release, returnToList
     * and onEvent switch it, and paint hides the stat table while it is 1.
     */
    private byte focusMode = 0;
    private FrameWindow frameWindow;
    private String[] slotNames;
    private byte[] slotIndices;
    /**
     * Written by drawEquipSlots for the focused slot and read later in the same paint, so the
     * tooltip always follows the current cursor position.
     */
    private String tipText;
    private int tipX;
    private int tipY;
    /**
     * Screen position of the slot cursor, 0 to 11, counted down each column of three; it indexes
     * slotNames and slotIndices directly but must go through slotOrder before indexing slotItems.
     */
    private int selectedSlot;
    private boolean showItemMessageBox;
    private ItemInfoPanel itemInfoWidget;
    private AnimatedNode animatednode;
    private byte[] slotOrder;
    /**
     * statNames, statValues and statDiffs are parallel arrays of equal length, rebuilt together by
     * refreshStats and read together by paint.
     */
    private String[] statNames;
    private int[] statValues;
    private int[] statDiffs;
    private int statNameX;
    private int statValueX;
    private int statDiffX;
    private int statY;
    /**
     * Current page of the stat table, three rows per page; release cycles it and refreshStats
     * resets it to 0.
     */
    private byte attributeIndex;
    private byte pageCount;

    /**
     * Undoes update: re-enables the input that update disabled and removes this screen from each
     * of the ten message ids it registered. A new id added in update must also be removed here.
     */
    public final void tick() {
        Player.instance.enableInput();
        MessageBus.unregisterHandler((short) 650, this);
        MessageBus.unregisterHandler((short) -900, this);
        MessageBus.unregisterHandler((short) -800, this);
        MessageBus.unregisterHandler((short) -1100, this);
        MessageBus.unregisterHandler((short) 600, this);
        MessageBus.unregisterHandler((short) -420, this);
        MessageBus.unregisterHandler((short) -430, this);
        MessageBus.unregisterHandler((short) -432, this);
        MessageBus.unregisterHandler((short) -434, this);
        MessageBus.unregisterHandler((short) -421, this);
    }

    /**
     * The commands 20000, 21000 and 23000 close this screen and open another UI by name. 22000
     * does nothing. 12000, 13000 and 14000 call helpers and return. Any other value, including 0,
     * falls through to frameWindow.toggle() at the end.
     */
    public final void setMode(int command) {
        if (command == 20000) {
            closeScreen();
            UIManager.openUI("UIRoleAttr");
            return;
        }
        if (command == 21000) {
            closeScreen();
            UIManager.openUI("UIKnapsack");
            return;
        }
        if (command == 22000) {
            return;
        }
        if (command == 23000) {
            closeScreen();
            UIManager.openUI("UISkill");
            return;
        }
        if (command != 0) {
            if (command == 13000) {
                this.openItemMenu();
                return;
            }
            if (command == 12000) {
                this.showItemInfo();
                return;
            }
            if (command == 14000) {
                this.refreshStats();
                return;
            }
            switch (command) {
                case 430:
                    this.showItemInfo();
                    break;
                case 450: {
                    // The byte cast keeps the index small for the range check against bagSlots
                    // that follows.
                    byte index = (byte) this.listWidget.selectedIndex;
                    GoodsInfo item;
                    if (index >= 0 && index < this.bagSlots.length && this.listWidget.getSelectedItem() != null
                            && (item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(this.listWidget.getSelectedItem().index))) != null) {
                        StarInfo starInfo;
                        // Equipment with a non-empty bonus entry, or any item above quality 0,
                        // asks for confirmation first. Dialog 60 comes back through onEvent
                        // and sends the same action.
                        if (item.isWearable() && (starInfo = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(item.extraValue))) != null && starInfo.descriptions.size() > 0) {
                            UIManager.showDialogDefault("/Y" + GoodsInfo.getQualityHex(item.quality) + item.itemName + "y/\u4e0a\u9762\u53ef\u8fd8\u6709\u73cd\u8d35\u7684\u5b9d\u77f3\u5462\uff0c\u60a8\u786e\u5b9a\u8981\u4e22\u5f03\u5b83\u4e48\uff1f", (short) 60, item, this, true);
                            break;
                        }
                        if (item.quality > 0) {
                            UIManager.showDialogDefault("/Y" + GoodsInfo.getQualityHex(item.quality) + item.itemName + "y/\u662f\u5f88\u7a00\u6709\u7684\u7269\u54c1\uff0c\u60a8\u786e\u5b9a\u8981\u4e22\u5f03\u5b83\u4e48\uff1f", (short) 60, item, this, true);
                            break;
                        }
                        // Plain items with quality 0 and no bonus descriptions skip the dialog and
                        // send opcode 97 right away.
                        sendItemAction(item);
                    }
                    break;
                }
                case 460: {
                    Slot slot;
                    GoodsInfo item;
                    if ((slot = this.listWidget.getSelectedItem()) != null && (item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(slot.index))) != null) {
                        // A non-stackable item whose slotIndex is 2 asks for confirmation with
                        // dialog 70; once confirmed, onEvent(boolean, int, Object) calls equipItem
                        // with the same item.
                        if (!item.stackable && item.slotIndex == 2) {
                            UIManager.showDialogWithFlag("Thi\u1ebft b\u1ecb r\u00e0ng bu\u1ed9c l\u1eafp r\u00e1p, b\u1ea1n ch\u1eafc ch\u1eafn r\u1eb1ng l\u1eafp r\u00e1p?", (short) 70, item, this, true, -1);
                            break;
                        }
                        this.equipItem(item);
                    }
                    break;
                }
                case 470: {
                    if (GameItemManager.slotItems != null) {
                        // The focused screen position is converted through slotOrder, and opcode
                        // 99 carries the slotItems index, sent only when that slot holds an
                        // item.
                        byte equipIndex = this.slotOrder[this.selectedSlot];
                        if (GameItemManager.slotItems[equipIndex] != null) {
                            Packet packet;
                            (packet = Packet.obtain((short) 99)).writeByte((int) equipIndex);
                            NetworkClient.send(packet);
                        }
                    }
                    break;
                }
                case 500: {
                    if (this.bagSlots != null && this.bagSlots.length >= this.listWidget.selectedIndex && this.listWidget.getSelectedItem() != null) {
                        GoodsInfo item;
                        if ((item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(this.listWidget.getSelectedItem().index))) != null && item.isWearable()) {
                            JewelEnhanceScreen enhanceScreen;
                            (enhanceScreen = new JewelEnhanceScreen()).curEquip = item;
                            UIManager.addScreen(enhanceScreen);
                            break;
                        }
                        UIManager.createDialog("Ch\u1ec9 c\u00f3 thi\u1ebft b\u1ecb \u0111\u1ec3 t\u1ea1o ra", 2000);
                        break;
                    }
                    UIManager.createDialog("M\u1eb7t h\u00e0ng kh\u00f4ng c\u00f3 th\u1ec3 x\u00e2y d\u1ef1ng", 2000);
                    break;
                }
                case 1635:
                    // Sends the bag item selected in the list; this command comes only from the
                    // list menu built in openItemMenu.
                    GameItemManager.sendInspect(this.getSelectedItem());
                    break;
                default:
                    break;
            }
        }

        // Reached by command 0 and by every switch case, including unknown commands. It is the
        // same toggle that openItemMenu calls after pushing its menu.
        this.frameWindow.toggle();
    }

    /**
     * Mode 0 shows the selected bag item in the info panel with type 2. Mode 1 shows the focused
     * worn item with type 1. The panel is drawn only after showItemMessageBox is set, and the next
     * key press in release clears it.
     */
    private void showItemInfo() {
        if (this.focusMode == 0) {
            if (this.bagSlots != null && this.bagSlots.length >= this.listWidget.selectedIndex && this.listWidget.getSelectedItem() != null) {
                GoodsInfo item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(this.listWidget.getSelectedItem().index));
                this.itemInfoWidget.setItem(item, (byte) 2);
                // setItem is called even when the lookup returns null, but the box opens only for
                // a real item.
                if (item != null) {
                    this.showItemMessageBox = true;
                }
            }
        } else {
            GoodsInfo item;
            if (this.focusMode == 1 && GameItemManager.slotItems != null && GameItemManager.slotItems.length >= this.selectedSlot && (item = GameItemManager.slotItems[this.slotOrder[this.selectedSlot]]) != null) {
                // Charm items skip the info panel and go to GameItemManager.selectItem.
                if (item.isCharm()) {
                    GameItemManager.selectItem(item);
                    return;
                }
                this.itemInfoWidget.setItem(item, (byte) 1);
                this.showItemMessageBox = true;
            }
        }
    }

    // Compares the selected bag item with the item currently worn in the same slot
    private void refreshStats() {
        // With slot focus, or when the selected list entry has a negative index, the method
        // returns and the previous table stays on screen. If bagSlots is null or the index is out
        // of range, item stays null and the arrays are left unchanged too.
        if (this.focusMode == 1) {
            return;
        }
        GoodsInfo item = null;
        if (this.bagSlots != null && this.bagSlots.length > this.listWidget.selectedIndex) {
            int itemId;
            if ((itemId = this.bagSlots[this.listWidget.selectedIndex].index) < 0) {
                return;
            }
            item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(itemId));
        }

        if (item != null && item.count > 0 && !item.isPetItem()) {
            // The comparison baseline is whatever is worn at the item's own equip position; that
            // slot may be null, and getBonus is then passed null.
            byte equipPos = item.getEquipPos();
            GoodsInfo equipped = GameItemManager.slotItems[equipPos];

            int length;
            String[] names = new String[length = GameItemManager.attributeIds.length];
            int[] values = new int[length];
            int[] diffs = new int[length];

            int changedCount = 0;
            for (int i = 0; i < length; ++i) {
                short attributeId = GameItemManager.attributeIds[i];
                values[i] = GameItemManager.getBonus(equipped, attributeId);
                // A positive diff means the bag item gives more of that attribute than the worn
                // one. For example, a worn bonus of 10 and a candidate bonus of 14 give value 10
                // and diff +4.
                diffs[i] = GameItemManager.getBonus(item, attributeId) - values[i];
                // Attributes with no change keep a null name and are filtered out by the second
                // loop.
                if (diffs[i] != 0) {
                    names[i] = AttrNames.nameOf(attributeId);
                    ++changedCount;
                }
            }

            this.statNames = new String[changedCount];
            this.statValues = new int[changedCount];
            this.statDiffs = new int[changedCount];
            int count = 0;
            for (int i = 0; i < names.length; ++i) {
                if (names[i] != null && !names[i].equals("")) {
                    this.statNames[count] = names[i];
                    this.statValues[count] = values[i];
                    this.statDiffs[count] = diffs[i];
                    ++count;
                }
            }

            // Ceiling division into pages of three: 7 changed attributes give 7 / 3 + 1 = 3 pages,
            // 6 give 2, and 0 give 0.
            if (count % 3 == 0) {
                this.pageCount = (byte) (count / 3);
            } else {
                this.pageCount = (byte) (count / 3 + 1);
            }

            this.attributeIndex = 0;
        }
    }

    /**
     * Ignores null, which can arrive from dialog 60. Otherwise it sends opcode 97 carrying the
     * item's equipSlot as one byte.
     */
    private static void sendItemAction(GoodsInfo item) {
        if (item == null) {
            return;
        }

        Packet packet;
        (packet = Packet.obtain((short) 97)).writeByte((int) item.equipSlot);
        NetworkClient.send(packet);
    }

    /**
     * Sends the request through GameItemManager and recomputes the table at once from the current
     * local data. The handlers for 600, 650, -1100 and -800 recompute it again when the server
     * replies.
     */
    private void equipItem(GoodsInfo item) {
        GameItemManager.sendItemAction(item.equipSlot);
        this.refreshStats();
    }

    /**
     * Layers are drawn back to front: frame, stat table, avatar, slots, bag list, tooltip, info
     * panel. The info panel comes last so it covers everything else.
     */
    public final void paint(Graphics g) {
        this.frameWindow.paint(g);
        if (this.focusMode != 1 && (this.statNames != null && this.statValues != null && this.statDiffs != null)) {
            // Draws only the current page: for page 1, i runs from 3 to 5 and each row moves down
            // by one lineHeight.
            for (int i = this.attributeIndex * 3; i < this.statNames.length && i < (this.attributeIndex + 1) * 3; ++i) {
                int offsetY = (i - this.attributeIndex * 3) * GraphicUtil.lineHeight;
                g.setColor(16773120);
                if (this.statNames[i] != null) {
                    g.drawString(this.statNames[i], this.statNameX, this.statY + offsetY, 20);
                }

                g.drawString(String.valueOf(this.statValues[i]), this.statValueX, this.statY + offsetY, 20);
                // Gains are drawn in green with a leading plus sign and losses in red.
                // String.valueOf already includes the minus sign for losses.
                if (this.statDiffs[i] > 0) {
                    g.setColor(5570304);
                    g.drawString(new StringBuffer().append("+").append(String.valueOf(this.statDiffs[i])).toString(), this.statDiffX, this.statY + offsetY, 20);
                } else {
                    g.setColor(16711680);
                    g.drawString(String.valueOf(this.statDiffs[i]), this.statDiffX, this.statY + offsetY, 20);
                }
            }

            // The page indicator appears only when there is more than one page of three rows.
            if (this.pageCount > 1) {
                TextRow.drawFrame(g, 50, 215, this.attributeIndex + 1, this.pageCount);
            }
        }

        this.animatednode.draw(g, 120, 115, false);
        // Must run before the tooltip block, because it sets tipText, tipX and tipY for the
        // focused slot.
        this.drawEquipSlots(g);

        g.setColor(16777215);
        if (this.listWidget != null && this.listWidget.items != null
                && this.listWidget.items.length > 0) {
            this.listWidget.paint(g);
        } else {
            g.setColor(16711680);
            g.drawString("Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb trong ba l\u00f4 c\u1ee7a b\u1ea1n", 15, this.height - 80, 20);
        }

        if (this.focusMode == 1 && this.tipText != null) {
            g.setColor(16777215);
            int tipWidth = GraphicUtil.font.stringWidth(this.tipText) + 10;
            int lineHeight = GraphicUtil.lineHeight;
            g.setClip(this.tipX, this.tipY, tipWidth, 20);
            boolean flipLeft = false;
            // Positions 6 to 11 form the right-hand group, so the tooltip is moved left by its own
            // width to stay on screen. The change to tipX does not add up over frames, because
            // drawEquipSlots sets tipX again on every paint.
            if (this.selectedSlot > 5) {
                flipLeft = true;
                this.tipX -= tipWidth;
            }

            GraphicUtil.drawItemMessageBox(g, GameResources.tipSheet, this.tipX - 10, this.tipY + 10, tipWidth, lineHeight, flipLeft);
            g.setColor(0);
            g.drawString(this.tipText, this.tipX - 5, this.tipY + 10, 20);
            // Restores the full-screen clip so the info panel is not cut to the tooltip area.
            setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }

        if (this.showItemMessageBox) {
            this.itemInfoWidget.paint(g);
        }

        setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Each of the twelve positions maps through slotOrder to a slotItems index. An empty slot
     * shows its placeholder from slotIndices; a filled slot shows a frame picked by item quality,
     * and then the item's own sprite.
     */
    private void drawEquipSlots(Graphics g) {
        int x = 25;
        int y = 60;

        for (int i = 0; i < 12; ++i) {
            GraphicUtil.drawMarkIcon(g, x - 1, y - 1);
            byte equipIndex = this.slotOrder[i];
            if (GameItemManager.slotItems[equipIndex] == null) {
                // Position 5 uses sprite set 3, because its icon is the one update picks by
                // profession; every other placeholder comes from set 4.
                if (i == 5) {
                    SpriteDrawer.drawSprite((byte) 3, g, x, y, -1, 20, this.slotIndices[i], false);
                } else {
                    SpriteDrawer.drawSprite((byte) 4, g, x, y, -1, 20, this.slotIndices[i], false);
                }
            } else {
                SpriteDrawer.drawFramedSprite((byte) 3, g, x, y, -1, 0, GoodsInfo.mapPetSlot(GameItemManager.slotItems[equipIndex].quality), true, (byte) 0);
            }

            // equippedViews is null until release fetches it, so slot icons appear only from then
            // on.
            if (this.equippedViews != null && equipIndex < this.equippedViews.length) {
                Slot view;
                SpriteDrawer.drawSprite((view = this.equippedViews[equipIndex]).first.row, g, x, y, -1, 20, view.first.index, true);
            }

            if (i == this.selectedSlot && this.focusMode == 1) {
                if (GameItemManager.slotItems[equipIndex] == null) {
                    this.tipText = this.slotNames[i];
                    this.tipX = x + 18;
                    this.tipY = y + 18;
                } else {
                    this.tipText = GameItemManager.slotItems[equipIndex].itemName;
                    this.tipX = x + 18;
                    this.tipY = y + 18;
                }

                Sprite cursor;
                (cursor = GameResources.getFrame(8)).drawFrame(g, x - 1, y - 1, 20, false);
                // Advancing the cursor frame on each paint makes it animate for as long as a slot
                // has focus.
                cursor.advance();
            }

            // Slots are laid out in columns of three, with a gap between the left and right groups
            y += 22;
            // With y reset to 60 at each column change, positions 0 to 2 sit at x 25, 3 to 5 at x
            // 47, 6 to 8 at x 175 and 9 to 11 at x 197, at y 60, 82 and 104. The 128 step leaves
            // room for the avatar drawn at x 120.
            if (i == 2) {
                x += 22;
                y = 60;
            } else if (i == 5) {
                x += 128;
                y = 60;
            } else if (i == 8) {
                x += 22;
                y = 60;
            }
        }
    }

    /**
     * Builds the whole screen state, and must run before paint, release or any handler. It also
     * disables player input and registers the handlers that tick removes.
     */
    public final void update() {
        this.width = GameScreen.designWidth - 2;
        this.height = GameScreen.designHeight - 2;
        this.bagSlots = GameItemManager.getItemList((byte) 2);
        this.listWidget = new ItemGridPanel(9, this.height - 80, this.width - 20, 43, 16, 16, 9, this.bagSlots, this);
        this.listWidget.visibleRows = 2;
        this.listWidget.scrollable = true;
        this.listWidget.setPadding(5);
        this.listWidget.itemInset = 1;
        this.listWidget.focus();
        this.animatednode = new AnimatedNode();
        this.animatednode.setSpriteSet(GameResources.getArtistModel(Player.instance.facing));
        this.animatednode.layer = Player.instance.panel.layer;
        this.animatednode.setState(0);
        // Index 5 holds -1 only until it is replaced by the profession's weapon icon below.
        this.slotIndices = new byte[]{3, 7, 4, 8, 11, -1, 9, 5, 0, 2, 6, 10};
        byte[] icons = this.slotIndices;
        // The weapon slot icon depends on the player's profession
        int weaponIcon;
        switch (Player.instance.subIndex) {
            case 0:
                weaponIcon = 0;
                break;
            case 1:
                weaponIcon = 4;
                break;
            case 2:
                weaponIcon = 6;
                break;
            case 3:
                weaponIcon = 2;
                break;
            default:
                weaponIcon = 0;
                break;
        }

        // icons refers to the same array as slotIndices, so this write changes the placeholder
        // drawn for position 5.
        icons[5] = (byte) weaponIcon;
        this.slotNames = new String[]{"Vai", "C\u1ed5 tay", "V\u00f2ng", "M\u0169 b\u1ea3o hi\u1ec3m",
                "T\u00e2\u0341m gia\u0341p che ng\u01b0\u0323c", "Arms", "V\u00f2ng c\u1ed5", "Qu\u1ea7n",
                "L\u00e1 ch\u1eafn", "Ma thu\u1eadt v\u0169 kh\u00ed", "Cloak", "Gi\u00e0y d\u00e9p"};
        // slotOrder maps an on-screen slot position (0 to 11) to an index in
        // GameItemManager.slotItems. Every lookup of a worn item from selectedSlot or the draw
        // loop goes through it.
        this.slotOrder = new byte[]{0, 5, 11, 1, 3, 7, 4, 9, 8, 2, 6, 10};
        GameItemManager.ensureLoaded();
        Player.instance.disableInput();
        byte[] tabs = new byte[]{0, 2, 4, 6};
        this.frameWindow = new FrameWindow(tabs, (byte) 2, "Thi\u1ebft b\u1ecb", this);
        this.frameWindow.autoMode = true;
        this.frameWindow.text = "B\u1ea5m * \u0111\u1ec3 chuy\u1ec3n sang thi\u1ebft b\u1ecb 1,3,7,9 \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i c\u00e1c tab, ph\u00edm Enter \u0111\u1ec3 xem c\u00e1c m\u1ee5c.";
        this.itemInfoWidget = new ItemInfoPanel();
        this.statNameX = 30;
        this.statValueX = 120;
        this.statDiffX = 170;
        this.statY = 140;
        // Fills the stat table for the first list entry before the first paint.
        this.refreshStats();

        MessageBus.registerHandler((short) 650, this);
        MessageBus.registerHandler((short) -900, this);
        MessageBus.registerHandler((short) -800, this);
        MessageBus.registerHandler((short) -1100, this);
        MessageBus.registerHandler((short) 600, this);
        MessageBus.registerHandler((short) -420, this);
        MessageBus.registerHandler((short) -430, this);
        MessageBus.registerHandler((short) -432, this);
        MessageBus.registerHandler((short) -434, this);
        MessageBus.registerHandler((short) -421, this);
    }

    /**
     * Handles one frame of input. Every branch uses consumeKey, and the clearKeys call at the end
     * drops any key that was not consumed, so no key press carries over to the next frame.
     */
    public final void release() {
        if (!this.showItemMessageBox && KeyState.consumeKey(21, true)) {
            // Wraps to the first page after the last. When pageCount is 0, the index goes to 1,
            // fails the check, and is set back to 0.
            ++this.attributeIndex;
            if (this.attributeIndex >= this.pageCount) {
                this.attributeIndex = 0;
            }
        }

        this.animatednode.update();
        this.frameWindow.update();
        if (this.showItemMessageBox) {
            // While the info box is open, any key press closes it; clear runs on every frame in
            // which the box is shown.
            this.itemInfoWidget.clear();
            if (KeyState.hasKeys()) {
                this.showItemMessageBox = false;
            }
        }

        // Worn item views are fetched once slotItems becomes available.
        if (this.equippedViews == null && GameItemManager.slotItems != null) {
            this.equippedViews = GameItemManager.getItemViews((byte) 1);
        }

        if (this.focusMode == 0 && this.listWidget != null) {
            // From the first list entry, keys 0 and 2 move focus to the slots. selectedSlot is
            // preset to 11, so focus lands on the last position.
            if (this.listWidget.selectedIndex == 0) {
                this.selectedSlot = 11;
                if (KeyState.consumeKey(0, true)) {
                    this.focusMode = 1;
                    this.listWidget.state = 2;
                    this.listWidget.clearSelection();
                }

                if (KeyState.consumeKey(2, true)) {
                    this.focusMode = 1;
                    this.listWidget.state = 2;
                    this.listWidget.clearSelection();
                }
            }

            this.listWidget.handleInput();
        } else if (this.focusMode == 1) {
            if (KeyState.consumeKey(9, true)) {
                this.openItemMenu();
            }

            if (KeyState.consumeKey(4, true)) {
                this.showItemInfo();
            } else if (KeyState.consumeKey(16, true)) {
                this.showItemInfo();
            }

            // Keys 2 and 3 step by three, which moves the cursor to the same row of the previous
            // or next column; moving past either end hands focus back to the list.
            if (KeyState.consumeKey(2, true)) {
                this.selectedSlot -= 3;
                if (this.selectedSlot < 0) {
                    this.focusMode = 0;
                    this.listWidget.selectedIndex = 0;
                    this.returnToList();
                }
            } else if (KeyState.consumeKey(3, true)) {
                this.selectedSlot += 3;
                if (this.selectedSlot >= this.slotOrder.length) {
                    this.returnToList();
                }
            }

            // Keys 0 and 1 step one row within the column order. Key 1 returns to the list when it
            // passes the last position or reaches the top of a new column.
            if (KeyState.consumeKey(0, true)) {
                --this.selectedSlot;
                if (this.selectedSlot < 0) {
                    this.returnToList();
                }
            } else if (KeyState.consumeKey(1, true)) {
                ++this.selectedSlot;
                if (this.selectedSlot >= this.slotOrder.length) {
                    this.returnToList();
                } else if (this.selectedSlot % 3 == 0) {
                    this.returnToList();
                }
            }

            // After returnToList, a negative cursor is clamped to 0 so later lookups through
            // slotOrder stay in range.
            if (this.selectedSlot < 0) {
                this.selectedSlot = 0;
            }
        } else if (this.focusMode == 2) {
            this.frameWindow.update();
        }

        if (KeyState.consumeKey(22, true)) {
            // Key 22 switches focus. Entering slot mode starts at position 0 and clears the list
            // selection; going back to the list selects its first entry and recomputes the stats,
            // because refreshStats does nothing while slots have focus.
            if (this.focusMode == 0) {
                this.listWidget.state = 2;
                this.focusMode = 1;
                this.selectedSlot = 0;
                this.listWidget.clearSelection();
                this.frameWindow.text = "B\u1ea5m * \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i ba l\u00f4 1,3,7,9 \u0111\u1ec3 chuy\u1ec3n tab, n\u00fat OK \u0111\u1ec3 xem c\u00e1c m\u1ee5c.";
            } else {
                this.listWidget.state = 0;
                this.focusMode = 0;
                this.listWidget.selectedIndex = 0;
                this.listWidget.focus();
                this.frameWindow.text = "B\u1ea5m * \u0111\u1ec3 chuy\u1ec3n sang thi\u1ebft b\u1ecb 1,3,7,9 \u0111\u1ec3 chuy\u1ec3n tab, n\u00fat OK \u0111\u1ec3 xem c\u00e1c m\u1ee5c.";
                this.refreshStats();
            }
        }

        if (KeyState.consumeKey(10, true)) {
            this.closeScreen();
        }

        KeyState.clearKeys();
    }

    /**
     * Focuses the list's first entry and recomputes the stats. If the list exists but has no
     * entries, focus goes back to slot 0 instead, so the cursor never rests on an empty grid.
     * refreshStats then returns early.
     */
    private void returnToList() {
        this.focusMode = 0;
        this.listWidget.selectedIndex = 0;
        this.listWidget.state = 0;
        this.listWidget.focus();
        if (this.listWidget.items != null && this.listWidget.items.length == 0) {
            this.focusMode = 1;
            this.listWidget.clearSelection();
            this.selectedSlot = 0;
        }

        this.refreshStats();
    }

    private void openItemMenu() {
        if (this.focusMode == 0 && this.listWidget.getSelectedItem() != null) {
            GoodsInfo item;
            if ((item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(this.listWidget.getSelectedItem().index))) != null && item.count != 0 && item.isWearable()) {
                // Parallel arrays for the list menu: entry i sends commands[i] back to setMode.
                // Only the last entry, inspect with 1635, starts with flag 1.
                byte[] flags = new byte[]{0, 0, 0, 0, 1};
                int[] commands = new int[]{430, 460, 450, 500, 1635};
                String[] labels = new String[]{"Xem thi\u1ebft b\u1ecb", "L\u1eafp r\u00e1p thi\u1ebft b\u1ecb",
                        "Ph\u1ebf thi\u1ebft b\u1ecb", "Thi\u1ebft b\u1ecb \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng",
                        "Thi\u1ebft b\u1ecb, k\u00ed t\u1ef1"};
                if (GameItemManager.isUnsealed(this.getSelectedItem())) {
                    // An unsealed item clears the last entry's flag to 0, like the other entries.
                    flags[flags.length - 1] = 0;
                }

                UIManager.pushScreen(new Menu(commands, labels, flags, this));
                this.frameWindow.toggle();
            }
            return;
        }

        GoodsInfo equipped;
        // The worn-slot menu offers 430 and 470; a charm offers only 430, matching showItemInfo,
        // which sends charms to selectItem.
        if (this.focusMode == 1 && (equipped = GameItemManager.slotItems[this.slotOrder[this.selectedSlot]]) != null) {
            int[] commands = new int[]{430, 470};
            String[] labels = new String[]{"Xem", "H\u1ee7y b\u1ecf c\u00e1c"};
            if (equipped.isCharm()) {
                commands = new int[]{430};
                labels = new String[]{"Xem"};
            }

            UIManager.pushScreen(new Menu(commands, labels, this, (byte) 0));
            this.frameWindow.toggle();
        }
    }

    /**
     * Returns null when nothing is selected or when the item id is not in itemsById.
     */
    private GoodsInfo getSelectedItem() {
        Slot slot;
        if ((slot = this.listWidget.getSelectedItem()) == null) {
            return null;
        }
        return (GoodsInfo) GameItemManager.itemsById.get(new Integer(slot.index));
    }

    public final void onEvent(int eventId, Object data) {
        switch (eventId) {
            case -1100:
                // The bag list is rebuilt; if it shrank below the old selection, the selection
                // goes back to the first entry so the list is never left pointing past its end.
                this.bagSlots = GameItemManager.getItemList((byte) 2);
                this.listWidget.setItems(this.bagSlots);
                if (this.listWidget.selectedIndex >= this.bagSlots.length) {
                    this.listWidget.selectedIndex = 0;
                }

                this.refreshStats();
                return;
            case -800:
                this.refreshStats();
                return;
            case -434:
                UIManager.createDialogWithoutId("Thi\u1ebft b\u1ecb \u0111\u00e3 b\u1ecb h\u01b0 h\u1ecfng, v\u1ed9i v\u00e0ng \u0111\u1ec3 s\u1eeda ch\u1eefa n\u00f3.");
                return;
            case -432:
                UIManager.createDialogWithoutId("Thi\u1ebft b\u1ecb n\u00e0y \u0111\u00e3 h\u1ebft h\u1ea1n, b\u1ea1n kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c l\u1eafp r\u00e1p.");
                return;
            case -430:
                UIManager.createDialogWithoutId("Thi\u1ebft b\u1ecb n\u00e0y kh\u00f4ng thu\u1ed9c v\u1ec1 ngh\u1ec1 nghi\u1ec7p c\u1ee7a b\u1ea1n, kh\u00f4ng l\u1eafp r\u00e1p!");
                return;
            case -421:
                UIManager.createDialogWithoutId("Th\u1ef1c h\u00e0nh con ng\u1ef1a c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p m\u1eb7c c\u00e1c m\u1ee5c.");
                break;
            case -420:
                UIManager.createDialogWithoutId("Tr\u00ecnh \u0111\u1ed9 c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 n\u00e2ng cao kinh nghi\u1ec7m c\u1ee7a b\u1ea1n v\u00e0 sau \u0111\u00f3 l\u1eafp r\u00e1p c\u1ee7a b\u00e0i vi\u1ebft.");
                return;
            default:
                break;
        }
    }

    /**
     * Opcode 600 reloads the bag list; listWidget is checked because it exists only after update.
     * Opcode 650 fills the equipped views and then fetches them again, but only if release has
     * already fetched them once.
     */
    public final void handlePacket(PacketReader reader) {
        switch (reader.opcode) {
            case 600:
                this.bagSlots = GameItemManager.getItemList((byte) 2);
                if (this.listWidget != null) {
                    this.listWidget.setItems(this.bagSlots);
                }

                this.refreshStats();
                break;
            case 650:
                GameItemManager.fillItemViews((byte) 1, this.equippedViews);
                if (this.equippedViews != null) {
                    this.equippedViews = GameItemManager.getItemViews((byte) 1);
                }

                this.refreshStats();
                return;
            default:
                break;
        }
    }

    /**
     * A declined dialog does nothing. Ids 60 and 70 match the discard and equip prompts raised in
     * setMode.
     */
    public final void onEvent(boolean confirmed, int dialogId, Object data) {
        // Both dialog ids go to the same code as the unconfirmed path in setMode: 60 sends the
        // item action directly and 70 equips the item and refreshes the stats.
        if (confirmed) {
            switch (dialogId) {
                case 60:
                    sendItemAction((GoodsInfo) data);
                    return;
                case 70:
                    this.equipItem((GoodsInfo) data);
                    break;
                default:
                    break;
            }
        }
    }
}
