/*
 * Shows a paged shop list: one group of items at a time, with group tabs, paging arrows, a bag
 * count and a currency readout. update registers for message -570 and requests the shop data, and
 * tick unregisters it and re-enables player input. The list is shown once that message arrives.
 * Keys from release and menu codes in setMode lead to inspecting, previewing or buying the
 * selected item. A purchase passes through a quantity box (onResult), a confirm dialog
 * (confirmPurchase) and onEvent with dialog codes 100 and 200 before ShopManager.tryPurchase is
 * called. groupIndex and menu.selected together always identify the item that each step acts on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

public final class ShopScreen extends UiScreen
        implements ActionHandler, Callback, TaskHandler {
    private FrameWindow banner;
    private PagedMenu menu;
    /**
     * Index into ShopData.entries of the group being shown. release wraps it at both ends and
     * onEvent may move it to the initial item.
     */
    private int groupIndex;
    private byte state;// 0=loading 1=ready
    /**
     * A negative value means there is no item to jump to when the data arrives. The constructor
     * taking a type and an id sets a target that onEvent looks for.
     */
    private byte initialType = -1;// initial item type
    private int initialId;// initial item id
    private String[] groupNames = null;
    /**
     * Holds the quantity box only while a type-0 purchase is in progress. onResult and onEvent
     * read its text, and every exit from onEvent sets it back to null.
     */
    private ConfirmBox amountInput;

    public ShopScreen(byte type, int id) {
        this.initialType = type;
        this.initialId = id;
    }

    public ShopScreen() {
    }

    public final void tick() {
        MessageBus.unregisterHandler((short) -570, this);
        Player.instance.enableInput();
    }

    /**
     * Codes 1930, 1940 and 1943 match the options added in release, and code 0 only toggles the
     * banner.
     */
    public final void setMode(int code) {
        ItemGroup group = ShopData.getEntry(this.groupIndex);
        switch (code) {
            case 0:
                this.banner.toggle();
                break;

            default:
                break;

            case 1930:
                this.inspectSelected();
                break;

            case 1943: {
                Reward item = ShopData.getEntryItem(this.groupIndex, this.menu.selected);
                if (item == null) break;
                // preview
                UIManager.addScreen(new DownloadScreen(item.amount));
                break;
            }

            case 1940: {
                if (group == null || group.items == null || this.menu == null)
                    break;
                int sel = this.menu.selected;
                if (sel >= group.items.length) break;
                Reward item = group.items[sel];
                if (item == null) break;

                // The item type decides whether the player is asked for a quantity first.
                switch (item.type) {
                    // Type 0 asks for a quantity. The purchase continues in onResult.
                    case 0: {
                        // ask for the quantity
                        this.amountInput = new ConfirmBox(
                                "Xin vui lòng nhập số", "1",
                                8, 2, this, (byte) -1);
                        showDisplayable(this.amountInput);
                        break;
                    }

                    case 1:
                    case 2:
                        // buy one
                        this.confirmPurchase(1);
                        break;
                }
                break;
            }
        }
    }

    private void inspectSelected() {
        // Inspect item (show detail dialog)
        ItemGroup group = ShopData.getEntry(this.groupIndex);
        int sel = this.menu.selected;
        if (group == null || group.items == null
                || group.items.length <= sel) return;

        Reward item = group.items[sel];
        if (item == null) return;

        // Passes -1 as the third argument to the detail request.
        GameItemManager.requestItemDetail(item.type, item.amount, -1);
    }

    public final void paint(Graphics g) {
        this.banner.paint(g);

        switch (this.state) {
            case 0:
                g.setColor(0xff0000);
                g.drawString("portal.example ...", GameScreen.screenWidth >> 1,
                        GameScreen.screenHeight >> 1, 17);
                break;

            case 1: {
                // Group names
                for (int i = 0; i < 3; i++) {
                    // Tab i shows the group at offset i-1 from the current one, wrapping at both
                    // ends. For example, with 4 groups and groupIndex 0 the indices are -1→3, 0
                    // and 1, drawn at x 70, 119 and 168. The bounds check also covers an empty
                    // name array, where ni stays -1.
                    int ni = this.groupIndex + i - 1;
                    if (ni >= this.groupNames.length) ni = 0;
                    if (ni < 0) ni = this.groupNames.length - 1;
                    if (ni >= 0 && ni < this.groupNames.length) {
                        drawText(g, this.groupNames[ni],
                                70 + i * 49, 25, 0xfc9b02, 0, 17);
                    }
                }

                // List
                this.menu.paint(g);

                // Bottom info bar
                this.setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                g.setColor(0xfff000);
                this.drawString(g, "Ba lô", 15, 270, 20);
                this.drawString(g, "["
                        + GameItemManager.ownedCount + "/"
                        + GameItemManager.ownedItems.length + "]",
                        45, 270, 20);
                // Anchor 20 is LEFT|TOP and 17 is HCENTER|TOP in MIDP Graphics.
                SpriteDrawer.drawSprite((byte) 10, g, 150, 270, -1,
                        20, 1, true);
                this.drawString(g,
                        String.valueOf(Player.tickCount),
                        180, 270, 20);

                // Page indicators
                TextRow.drawFrame(g, 50, 255,
                        (byte) this.menu.page,
                        (byte) this.menu.pageCount);

                // Navigation arrows
                Image arrow = GameResources.backModel.textures[0].getFrame(32);
                if (arrow != null) {
                    // Pages are compared as 1-based: the lower arrow appears while later pages
                    // exist, and the upper one appears from page 2 onward.
                    if (this.menu.page < this.menu.pageCount)
                        this.drawImage(g, arrow,
                                GameScreen.screenWidth >> 1, 275, 17);
                    if (this.menu.page > 1)
                        g.drawRegion(arrow, 0, 0,
                                arrow.getWidth(),
                                arrow.getHeight(),
                                1, GameScreen.screenWidth >> 1, 40, 17);
                }
                break;
            }
        }
    }

    public final void update() {
        MessageBus.registerHandler((short) -570, this);
        ShopData.requestQuestList();
        // The loading state stays in effect until onEvent receives -570 and sets it to 1, so paint
        // skips the list and tab names until then.
        this.state = 0;
        this.banner = new FrameWindow((byte) 80, "Phôi Mall");
        // Each of these five arrays has one entry per column, matching the five slots that
        // buildItemList fills for every row.
        int[] gap = {20, 21, 21, 50, 170};
        byte[] align = {1, 1, 1, 0, 0};
        int[] colW = {30, 30, 30, 120, 50};
        int[] color = {0, 0, 0, 16711680, 16711680};
        this.menu = new PagedMenu(GraphicUtil.margin - 10,
                GraphicUtil.bottomInset, GraphicUtil.contentWidth + 20,
                150, GraphicUtil.lineHeight + 5, this.buildItemList());
        this.menu.setColumnData(gap, color, colW, align);

        this.groupNames = new String[ShopData.entries.size()];
        for (int i = 0; i < this.groupNames.length; i++) {
            ItemGroup g = (ItemGroup) ShopData.entries.elementAt(i);
            if (g != null) this.groupNames[i] = g.label;
        }
    }

    /**
     * Returns null when the data has not arrived or groupIndex is out of range. Otherwise it
     * returns one row per item, leaving null where the reward itself is null.
     */
    private StringSlots[] buildItemList() {
        if (ShopData.entries == null) return null;
        if (ShopData.entries.size() <= this.groupIndex) return null;

        ItemGroup group = (ItemGroup) ShopData.entries.elementAt(this.groupIndex);
        if (group == null || group.items == null) return null;

        StringSlots[] items = new StringSlots[group.items.length];
        for (int i = 0; i < group.items.length; i++) {
            Reward r = group.items[i];
            if (r == null) continue;
            items[i] = new StringSlots();
            items[i].allocSlots(5);
            items[i].setSlot(0, "/Z2045z/");

            byte star = GoodsInfo.mapPetSlot(r.rarity);
            // A star value of 2, for example, gives "/Z1312z/". With no stars the slot is empty,
            // so the column stays blank.
            if (star > 0)
                items[i].setSlot(1, "/Z13" + (star + 10) + "z/");
            else
                items[i].setSlot(1, "");

            // Adding 10 to each value gives two digits for 0 to 89. For example, slotA 3 and slotB
            // 5 give "/Z1315z/".
            items[i].setSlot(2, "/Z" + (r.slotA + 10)
                    + (r.slotB + 10) + "z/");
            items[i].setSlot(3, "/Y"
                    + GoodsInfo.getQualityHex(r.rarity)
                    + r.name + "y/");
            items[i].setSlot(4, "/Y0xfff000"
                    + String.valueOf(r.prestige) + "y/");
        }
        return items;
    }

    public final void release() {
        if (KeyState.consumeKey(4, true)) {
            // inspect
            this.inspectSelected();
        } else if (KeyState.consumeKey(9, true))
            // options menu
        {
            ShopScreen self = this;
            int optCount = 2;
            // The third option, preview, is offered only when ShopData flags the selected entry.
            if (ShopData.isBondQuest(self.groupIndex, self.menu.selected))
                optCount++;

            Menu opts = new Menu(optCount, self);
            opts.addItem("Xem", 1930, false);
            opts.addItem("Mua", 1940, false);
            if (optCount == 3)
                opts.addItem("Xem trước", 1943, false);
            opts.computeLayout();
            UIManager.addScreen(opts);
            self.banner.toggle();
        } else if (KeyState.consumeKey(10, true)) {
            this.closeScreen();
        } else if (KeyState.consumeKey(3, true)) {
            // next group
            this.groupIndex++;
            // Moves to the next group and wraps to 0, then rebuilds the rows for it.
            if (this.groupIndex >= ShopData.entries.size())
                this.groupIndex = 0;
            this.menu.setItems(this.buildItemList());
        } else if (KeyState.consumeKey(2, true)) {
            // previous group
            this.groupIndex--;
            if (this.groupIndex < 0)
                this.groupIndex = ShopData.entries.size() - 1;
            this.menu.setItems(this.buildItemList());
        }

        // The menu handles its own keys after this screen's keys, and clearKeys then drops
        // anything left so no key acts twice.
        this.menu.handleInput();
        KeyState.clearKeys();
    }

    /**
     * Called when the quantity box closes. If the text is not a number, the purchase is dropped
     * and the main displayable is restored without a confirm dialog.
     */
    public final void onResult(boolean accepted) {
        if (accepted) {
            int amount = 0;
            if (this.amountInput != null) {
                try {
                    amount = Integer.parseInt(this.amountInput.getString());
                } catch (NumberFormatException e) {
                    this.amountInput = null;
                    UiScreen.showDisplayable(JuiceMIDlet.coreThread);
                    return;
                }
            }
            this.confirmPurchase(amount);
        }
        UiScreen.showDisplayable(JuiceMIDlet.coreThread);
    }

    /**
     * Works out the total as unit price times quantity, for example 30 × 4 = 120. It then opens
     * the dialog with id 100, and its answer comes back to onEvent.
     */
    private void confirmPurchase(int quantity) {
        // show confirm dialog before buying
        ItemGroup shop = ShopData.getEntry(this.groupIndex);
        int sel = this.menu.selected;
        if (shop == null || shop.items == null
                || shop.items.length <= sel) return;
        Reward item = shop.items[sel];
        if (item == null) return;

        String name = item.name;
        int totalCost = item.prestige * quantity;
        String msg = "Mua" + name + " X " + quantity
                + "Tổng chi phí" + totalCost + "Phôi.";

        UIManager.showDialogDefault(msg, (short) 100,
                null, this, true);
    }

    public final void onEvent(boolean callback, int code, Object data) {
        if (callback) {
            switch (code) {
                // Before buying, checks whether the item suits the player. If not, it asks again
                // with dialog 200 and stops here, so the purchase goes ahead only on that second
                // answer.
                case 100: { // first confirmation
                    Reward item = ShopData.getEntryItem(this.groupIndex, this.menu.selected);
                    if (item != null && !ShopData.isSuitable(item.name)) {
                        // warn that the mount does not suit the player's class
                        UIManager.showDialogDefault("\u60a8\u6240\u8981\u8d2d\u4e70\u7684\u5750\u9a91\u5e76/Y0xFF0000\u4e0d\u9002\u5408\u672c\u804c\u4e1ay/\uff0c\u60a8\u662f\u5426\u786e\u8ba4\u8d2d\u4e70\uff1f",
                                (short) 200, null, this, true);
                        this.amountInput = null;
                        return;
                    }
                    break;
                }

                case 200: // confirmed despite the warning
                    break;

                // Any other dialog code ends the flow without buying.
                default:
                    this.amountInput = null;
                    return;
            }

            // The group is looked up again because groupIndex or the selection may have changed
            // while the dialog was open.
            ItemGroup shop = ShopData.getEntry(this.groupIndex);
            if (shop == null || this.menu == null
                    || shop.items == null
                    || this.menu.selected >= shop.items.length) {
                UIManager.createDialogWithoutId("Mua không, hãy thử lại");
                this.amountInput = null;
                return;
            }

            int sel = this.menu.selected;
            Reward item = shop.items[sel];
            int qty = 1;
            // The quantity is read again from the box text, since onResult passed it only to the
            // dialog text.
            if (this.amountInput != null)
                qty = Integer.parseInt(this.amountInput.getString());

            MapData order = new MapData();
            // The order carries the group's code in slotIndex, and the item's position in the
            // group is passed as sel.
            order.slotIndex = shop.code;
            ShopManager.tryPurchase(order, sel, item, qty);
        }
        this.amountInput = null;
    }

    public final void handlePacket(PacketReader r) {
    }

    public final void onEvent(int code, Object data) {
        switch (code) {
            case -570: {
                // shop data loaded
                this.menu.setItems(this.buildItemList());

                // rebuild tab names
                this.groupNames = new String[ShopData.entries.size()];
                // The tab names are rebuilt because the group count may differ from what update
                // saw before the data arrived.
                for (int i = 0; i < this.groupNames.length; i++) {
                    ItemGroup g =
                            (ItemGroup) ShopData.entries.elementAt(i);
                    if (g != null) this.groupNames[i] = g.label;
                }

                // navigate to initial item if set
                if (this.initialType >= 0) {
                    int gCount = ShopData.entries.size();
                    // Finds the first item whose type and amount match the initial target,
                    // searching the groups in order. It selects that item's group and row, and the
                    // labelled break stops both loops.
                    outer:
                    for (int i = 0; i < gCount; i++) {
                        ItemGroup g =
                                (ItemGroup) ShopData.entries.elementAt(i);
                        if (g == null) continue;
                        for (int j = 0; j < g.items.length; j++) {
                            Reward r = g.items[j];
                            if (r == null) continue;
                            if (r.type != this.initialType) continue;
                            if (r.amount != this.initialId) continue;
                            this.groupIndex = i;
                            this.menu.setItems(this.buildItemList());
                            this.menu.setSelected(j);
                            break outer;
                        }
                    }
                }

                // Setting this last means paint shows the list only after rows, tab names and any
                // initial selection are in place.
                this.state = 1;
                break;
            }
        }
    }
}
