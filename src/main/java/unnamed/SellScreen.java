/*
 * Shop screen with two grids: sellList shows the current shop's goods for buying on tab 0, and
 * storeList shows the player's owned items for selling on tab 1. update subscribes to three bus
 * codes, requests the shop list, disables player input and builds storeList and the toolbar; tick
 * drops the same subscriptions and re-enables input. release moves mode from 0 (waiting for all
 * shops) to 5 (waiting for the chosen shop's goods) to 8 (browsing), routes input to the focused
 * grid and cycles shops on '#'. setMode turns action codes into menus, tab switches, purchases,
 * sales, quantity prompts and detail requests, while onResult, both onEvent methods and
 * handlePacket act on the replies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

public final class SellScreen extends UiScreen implements ActionHandler, Callback, TaskHandler {
    /**
     * Screen state read by paint and release: 0 waits until ShopManager has loaded every shop, 5
     * waits for the chosen shop's goods, and 8 is browsing with one grid focused.
     */
    private byte mode;
    /**
     * Grid of the current shop's goods; it is built on the first pass through mode 5 and only
     * refilled on later passes.
     */
    private ItemGridPanel sellList;
    /**
     * Quantity entry box created by promptQuantity; onResult reads its text, so it has to exist
     * before a confirmed result arrives.
     */
    private ConfirmBox inputBox;
    /**
     * Screen size captured in update and used to lay out both grids and the status row in paint.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * 0 when sellList has focus and actions buy from the shop, 1 when storeList has focus and
     * actions sell owned items; the tab-based methods do nothing for any other value.
     */
    private byte tab;
    /**
     * Grid of owned items from GameItemManager.getItemList with type 4; its slot indices index
     * GameItemManager.ownedItems.
     */
    private ItemGridPanel storeList;
    /**
     * Header frame; update makes a plain one, and mode 0 swaps in a tabbed one with frames 30, 32
     * and 34 when more than one shop id exists.
     */
    private FrameWindow toolbar;
    /**
     * Index into ShopManager.requiredIds that picks the current shop. It cycles 0..2, below the
     * number of shop ids.
     */
    private byte itemIndex;
    
    public SellScreen() {
        super();
        // A null sellList is what makes mode 5 create the grid on its first run.
        this.sellList = null;
        this.tab = 0;
    }
    
    /**
     * Undoes the registrations made in update and hands input back to the player.
     */
    public final void tick() {
        MessageBus.unregisterHandler((short)716, this);
        MessageBus.unregisterHandler((short)(-1100), this);
        MessageBus.unregisterHandler((short)(-321), this);
        Player.instance.enableInput();
    }
    
    public final void setMode(final int itemId) {
        // Opens the option menu only while browsing in mode 8; in any other mode the code is
        // ignored and the toolbar is left alone.
        if (itemId == 13000) {
            switch (this.mode) {
                case 8: {
                    final SellScreen self = this;
                    int[] ids = null;
                    String[] labels = null;
                    // Tab 0 offers buying (630) and details (640); tab 1 offers selling (660),
                    // selling the whole stack (662) and details (640).
                    if (self.tab == 0) {
                        ids = new int[]{630, 640};
                        labels = new String[]{"Mua", "Xem"};
                    }
                    else if (self.tab == 1) {
                        ids = new int[]{660, 662, 640};
                        labels = new String[]{"B\u00e1n", "L\u01b0\u1edbi n\u00e0y \u0111\u01b0\u1ee3c b\u00e1n", "Xem"};
                    }
                    UIManager.addScreen(new Menu(ids, labels, self, (byte)0));
                    self.toolbar.toggle();
                    return;
                }
            }
            return;
        }
        if (itemId == 14000) {
            final SellScreen self = this;
            // Both indices and lengths are read before any change, so the checks below see the
            // position that triggered the move.
            final int previousIndex = self.storeList.selectedIndex;
            final int previousIndex2 = self.sellList.selectedIndex;
            final int listCount = self.storeList.items.length;
            final int listCount2 = self.sellList.items.length;
            // When either grid last moved down, the tabs switch only if the focused grid's index is
            // 0 or past its end. The index is read from storeList on tab 1 and from sellList on
            // tab 0.
            if (self.sellList.lastDirection == 1 || self.storeList.lastDirection == 1) {
                if (self.tab == 1 && (previousIndex >= listCount || previousIndex == 0)) {
                    self.tab = 0;
                    self.storeList.clearSelection();
                    self.sellList.focus();
                    self.storeList.scrollRow = 0;
                    // Resetting lastDirection to -1 stops the grid being left from matching the
                    // direction tests on the next 14000 call.
                    self.storeList.lastDirection = -1;
                    return;
                }
                if (self.tab == 0 && (previousIndex2 >= listCount2 || previousIndex2 == 0)) {
                    self.tab = 1;
                    // Unlike the up-direction branch, the selected index of the grid being left is
                    // kept here; only its scroll row is reset.
                    self.sellList.clearSelection();
                    self.storeList.focus();
                    self.sellList.scrollRow = 0;
                    self.sellList.lastDirection = -1;
                    return;
                }
                // When no boundary is reached, the focused grid keeps its selection and the tab
                // stays as it is.
                return;
            }
            else {
                // When either grid last moved up, the tabs switch once the index reaches the last
                // item, and that grid's index is reset to 0. Example: 5 items on tab 1 with index
                // 4 >= 4 moves focus to sellList.
                if (self.sellList.lastDirection == 0 || self.storeList.lastDirection == 0) {
                    if (self.tab == 1 && previousIndex >= listCount - 1) {
                        self.tab = 0;
                        self.storeList.clearSelection();
                        self.sellList.focus();
                        self.storeList.selectedIndex = 0;
                        self.storeList.scrollRow = 0;
                        self.storeList.lastDirection = -1;
                        return;
                    }
                    if (self.tab == 0 && previousIndex2 >= listCount2 - 1) {
                        self.tab = 1;
                        self.sellList.clearSelection();
                        self.storeList.focus();
                        self.sellList.selectedIndex = 0;
                        self.sellList.scrollRow = 0;
                        self.sellList.lastDirection = -1;
                        return;
                    }
                }
                return;
            }
        }
        else {
            if (itemId == 12000) {
                this.openDetail();
                return;
            }
            switch (itemId) {
                // Buy the selected shop good: reward type 0 asks for a quantity first, types 1 and
                // 2 buy exactly one, and other types, a missing shop or an out-of-range index do
                // nothing.
                case 630: {
                    final SellScreen self = this;
                    final MapData currentMap = self.currentShop();
                    if (currentMap != null) {
                        final int index = self.sellList.selectedIndex;
                        final Reward reward = getReward(currentMap, index);
                        if (reward != null) {
                            switch (reward.type) {
                                case 0: {
                                    self.promptQuantity();
                                    break;
                                }
                                case 1:
                                case 2: {
                                    ShopManager.tryPurchase(currentMap, index, reward, 1);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case 660: {
                    final SellScreen self = this;
                    // Sell the selected owned item. A wearable item with bonus descriptions, or
                    // any item with quality above 0, gets a confirmation dialog carrying its
                    // GoodsInfo, which the three-argument onEvent completes; otherwise a stack
                    // asks for a quantity and a single item is sent at once.
                    final Slot obj = self.storeList.getSelectedItem();
                    if (obj != null) {
                        final int index = obj.index;
                        if (index >= 0) {
                            final GoodsInfo item2 = GameItemManager.ownedItems[index];
                            if (item2 != null && item2.count != 0) {
                                if (item2.isWearable()) {
                                    final StarInfo bonusInfo = (StarInfo)GameItemManager.bonusByItemId.get(new Integer(item2.extraValue));
                                    // The StarInfo lookup key is the item's extraValue; a wearable
                                    // with no entry or an empty description list falls through to
                                    // the quality check.
                                    if (bonusInfo != null && bonusInfo.descriptions.size() > 0) {
                                        final String log = new StringBuffer().append("[").append(item2.itemName).append("Tr\u00ean c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c \u0111\u00e1 qu\u00fd, b\u1ea1n ch\u1eafc ch\u1eafn r\u1eb1ng b\u1ea1n mu\u1ed1n b\u00e1n c\u00e1c thi\u1ebft b\u1ecb?").toString();
                                        UIManager.showDialogDefault(log, (short)(-1), item2, self, true);
                                        break;
                                    }
                                }
                                // Quality above 0 picks one of two dialog texts depending on
                                // whether the item is wearable; both end in the same callback.
                                if (item2.quality > 0) {
                                    if (item2.isWearable()) {
                                        final String text2 = new StringBuffer().append("[").append(item2.itemName).append("L\u00e0 r\u1ea5t v\u1eadt ph\u1ea9m qu\u00fd hi\u1ebfm, b\u1ea1n ch\u1eafc ch\u1eafn r\u1eb1ng b\u1ea1n mu\u1ed1n b\u00e1n c\u00e1c thi\u1ebft b\u1ecb cho b\u1ea1n?").toString();
                                        UIManager.showDialogDefault(text2, (short)(-1), item2, self, true);
                                        break;
                                    }
                                    final String text3 = new StringBuffer().append("[").append(item2.itemName).append("L\u00e0 r\u1ea5t v\u1eadt ph\u1ea9m qu\u00fd hi\u1ebfm, b\u1ea1n ch\u1eafc ch\u1eafn r\u1eb1ng b\u1ea1n mu\u1ed1n b\u00e1n m\u00f3n h\u00e0ng cho b\u1ea1n?").toString();
                                    UIManager.showDialogDefault(text3, (short)(-1), item2, self, true);
                                    break;
                                }
                                else {
                                    if (item2.count > 1) {
                                        self.promptQuantity();
                                        break;
                                    }
                                    ShopManager.sendEquip(index, (byte)1);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case 662: {
                    // Sell the whole stack: applyQuantity receives the item's count, so its tab
                    // checks and the tab 1 limit of 99 apply, and a stack of 120, for example, is
                    // refused with a dialog.
                    final Slot selectedItem = this.storeList.getSelectedItem();
                    if (selectedItem == null) {
                        UIManager.createDialogWithoutId("Kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y c\u00e1c m\u1ee5c b\u1ea1n mu\u1ed1n b\u00e1n");
                        return;
                    }
                    final int slotIndex = selectedItem.index;
                    final GoodsInfo item3 = GameItemManager.ownedItems[slotIndex];
                    if (item3 == null) {
                        UIManager.createDialogWithoutId("Kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y c\u00e1c m\u1ee5c b\u1ea1n mu\u1ed1n b\u00e1n");
                        return;
                    }
                    applyQuantity(item3.count);
                    break;
                }
                case 640: {
                    this.openDetail();
                    break;
                }
            }
            // Reached after every code that gets past the checks above, including codes matched by
            // no case.
            this.toolbar.toggle();
            return;
        }
    }
    
    /**
     * Tab 1 uses the selected owned item and gives up on no selection, a negative index, an empty
     * slot or a zero count; tab 0 builds a new GoodsInfo from the shop tile at the grid index,
     * taking the type from the tile's type and the id from its amount.
     */
    private void openDetail() {
        GoodsInfo selected = null;
        if (this.tab == 1) {
            final Slot obj = this.storeList.getSelectedItem();
            if (obj == null) {
                return;
            }
            final int index = obj.index;
            if (index < 0) {
                return;
            }
            selected = GameItemManager.ownedItems[index];
            if (selected == null) {
                return;
            }
            if (selected.count == 0) {
                return;
            }
        }
        else if (this.tab == 0) {
            final int index2 = this.sellList.selectedIndex;
            if (index2 < 0) {
                return;
            }
            selected = new GoodsInfo();
            final MapData currentMap = this.currentShop();
            if (currentMap == null) {
                return;
            }
            selected.itemType = currentMap.tiles[index2].type;
            selected.itemId = currentMap.tiles[index2].amount;
        }
        if (selected == null) {
            return;
        }
        // The chosen item is stored in GameItemManager.selectedItem before the request is sent; on
        // tab 0 extraValue is whatever a new GoodsInfo holds.
        GameItemManager.selectedItem = selected;
        GameItemManager.requestItemDetail(selected.itemType, selected.itemId, selected.extraValue);
    }
    
    /**
     * The toolbar is painted first, then the status row and owned-item grid in every mode except
     * 0, then the mode's own text or the shop grid.
     */
    public final void paint(final Graphics g) {
        this.toolbar.paint(g);
        final SellScreen self = this;
        if (self.mode != 0) {
            g.setColor(16770560);
            // Status row: a sprite with the player's rank at the left and another with
            // Player.tickCount at the horizontal centre, each 50 pixels above the bottom.
            SpriteDrawer.drawSprite((byte)10, g, 12, self.panelHeight - 50, -1, 20, 0, true);
            g.drawString(String.valueOf(Player.instance.rank), 30, self.panelHeight - 50, 20);
            SpriteDrawer.drawSprite((byte)10, g, GameScreen.designWidth >> 1, GameScreen.designHeight - 50, -1, 20, 1, true);
            GraphicUtil.drawPlainText(g, String.valueOf(Player.tickCount), (GameScreen.designWidth >> 1) + 25, GameScreen.designHeight - 50, 20);
            // A storeList that is null or empty is replaced by a fixed text.
            if (self.storeList != null && self.storeList.items != null && self.storeList.items.length != 0) {
                self.storeList.paint(g);
            }
            else {
                g.setColor(16777215);
                drawString(g, "Kh\u00f4ng c\u00f3 b\u00e1n m\u1eb7t h\u00e0ng", 20, 200, 20);
            }
            g.setColor(16750848);
        }
        // Modes 0 and 5 show a waiting text; mode 8 shows the shop grid, or a fixed text when the
        // shop has no goods.
        switch (this.mode) {
            case 0: {
                g.setColor(16777215);
                drawString(g, "L\u1ea5y danh s\u00e1ch c\u1eeda h\u00e0ng", 20, 50, 20);
                break;
            }
            case 5: {
                g.setColor(16777215);
                drawString(g, "\u0110\u01b0\u1ee3c y\u00eau c\u1ea7u c\u00e1c m\u1ee5c th\u00f4ng tin", 20, 50, 20);
                break;
            }
            case 8: {
                if (self.sellList != null && self.sellList.items != null && self.sellList.items.length != 0) {
                    drawString(g, "B\u00e1n h\u00e0ng:", 20, 50, 20);
                    self.sellList.paint(g);
                }
                else {
                    g.setColor(16777215);
                    drawString(g, "Ph\u1ea7n n\u00e0y kh\u00f4ng c\u00f3 h\u00e0ng ho\u00e1", 20, 50, 20);
                }
                g.setColor(16711680);
                break;
            }
        }
    }
    
    /**
     * This has to run before paint, release or setMode: it creates toolbar and storeList, which
     * those methods use directly. Setting mode 0 and calling ShopManager.requestItems starts the
     * load that release then polls.
     */
    public final void update() {
        MessageBus.registerHandler((short)716, this);
        MessageBus.registerHandler((short)(-1100), this);
        MessageBus.registerHandler((short)(-321), this);
        this.mode = 0;
        ShopManager.requestItems();
        Player.instance.disableInput();
        this.panelWidth = GameScreen.screenWidth;
        this.panelHeight = GameScreen.screenHeight;
        (this.storeList = new ItemGridPanel(13, 195, this.panelWidth - 35, 70, 19, 19, 9, GameItemManager.getItemList((byte)4), this)).padding = 3;
        this.storeList.scrollable = true;
        this.storeList.clearSelection();
        // A plain toolbar; release may swap it for a tabbed one once the shop ids are known.
        this.toolbar = new FrameWindow((byte)78, "L\u01b0u tr\u1eef danh s\u00e1ch");
    }
    
    /**
     * Steps the mode machine, then handles the '#' shop switch and key 10, and clears the key
     * state last.
     */
    public final void release() {
        switch (this.mode) {
            case 0: {
                final SellScreen self = this;
                // Mode stays 0 until every shop has loaded; the tabbed toolbar appears only for
                // two or more shop ids, and refreshSelection then reports the current shop.
                if (ShopManager.isAllLoaded()) {
                    if (ShopManager.requiredIds != null && ShopManager.requiredIds.length > 1) {
                        final byte[] buttonIds = { 30, 32, 34 };
                        self.toolbar = new FrameWindow(buttonIds, (byte)0, "L\u01b0u tr\u1eef danh s\u00e1ch");
                        self.toolbar.text = "Nh\u1ea5n ph\u00edm # \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i c\u00e1c tab";
                    }
                    self.mode = 5;
                    self.refreshSelection();
                    break;
                }
                break;
            }
            case 5: {
                final SellScreen self = this;
                final MapData currentMap = self.currentShop();
                // sellList is created only once; later passes just refill it from the current
                // shop.
                if (self.sellList == null) {
                    self.sellList = new ItemGridPanel(GraphicUtil.margin - 13, 70, self.panelWidth - 2, self.panelHeight / 3, 19, 19, 10, null, self);
                    self.sellList.padding = 4;
                }
                self.sellList.setItems(ShopManager.toListItems(currentMap));
                // With no shop for itemIndex the screen goes straight to mode 8, with sellList
                // unselected and storeList focused.
                if (currentMap == null) {
                    self.mode = 8;
                    self.sellList.clearSelection();
                    self.storeList.focus();
                    break;
                }
                // Until the shop reports loaded, mode stays 5 and the refill repeats on each call;
                // once it is loaded, tab 0 and sellList take focus.
                if (currentMap.loaded) {
                    self.sellList.showScrollBar = false;
                    self.tab = 0;
                    self.sellList.focus();
                    self.storeList.clearSelection();
                    self.mode = 8;
                    break;
                }
                break;
            }
            case 8: {
                // Only the grid of the current tab receives input.
                if (this.tab == 0 && this.sellList != null) {
                    this.sellList.handleInput();
                    break;
                }
                if (this.tab == 1 && this.storeList != null) {
                    this.storeList.handleInput();
                }
                break;
            }
        }
        // '#' switches between the shop tabs
        if (KeyState.consumeKey(21, true) && ShopManager.requiredIds != null && ShopManager.requiredIds.length >= 2) {
            // Cycles through at most three indices, one per tab frame, and only through existing
            // shop ids.
            ++this.itemIndex;
            // With three shop ids, itemIndex runs 0, 1, 2, 0; with two it runs 0, 1, 0, because
            // the second test resets at the array length.
            if (this.itemIndex > 2 || this.itemIndex >= ShopManager.requiredIds.length) {
                this.itemIndex = 0;
            }
            else if (this.itemIndex < 0) {
                this.itemIndex = 2;
            }
            this.mode = 5;
            // Frame ids 30, 32 and 34 match itemIndex 0, 1 and 2, so index 2 gives (2 << 1) + 30 =
            // 34. Mode 5 makes the next release rebuild sellList for the new shop.
            this.toolbar.setFrame((byte)((this.itemIndex << 1) + 30));
            this.refreshSelection();
        }
        // Key 10 closes the screen only while browsing in mode 8.
        if (KeyState.consumeKey(10, true)) {
            switch (this.mode) {
                case 8: {
                    this.closeScreen();
                    break;
                }
            }
        }
        KeyState.clearKeys();
    }
    
    /**
     * Passes the current shop's slotIndex to ShopManager.sendUse; nothing is sent when itemIndex
     * has no shop.
     */
    private void refreshSelection() {
        final MapData currentMap = this.currentShop();
        if (currentMap == null) {
            return;
        }
        ShopManager.sendUse(currentMap.slotIndex);
    }
    
    /**
     * Maps itemIndex to a shop through ShopManager.requiredIds; it returns null when the ids are
     * missing or itemIndex is past their end.
     */
    private MapData currentShop() {
        if (ShopManager.requiredIds == null || ShopManager.requiredIds.length <= this.itemIndex) {
            return null;
        }
        final int shopId = ShopManager.requiredIds[this.itemIndex];
        return ShopManager.getItem(shopId);
    }
    
    /**
     * Switches back to JuiceMIDlet.coreThread first, on every outcome. Blank text is ignored, text
     * that is not an integer shows an error dialog, and any integer, including 0 or negatives,
     * goes to applyQuantity for range checks.
     */
    public final void onResult(final boolean confirmed) {
        UiScreen.showDisplayable(JuiceMIDlet.coreThread);
        if (!confirmed) {
            return;
        }
        final String quantityStr = this.inputBox.getString();
        if (StringUtil.isBlank(quantityStr)) {
            return;
        }
        final int quantity;
        try {
            quantity = Integer.parseInt(quantityStr);
        }
        catch (NumberFormatException e) {
            UIManager.showDialogDefault("Xin vui l\u00f2ng nh\u1eadp m\u1ed9t s\u1ed1 nguy\u00ean d\u01b0\u01a1ng l\u1edbn h\u01a1n 0", (short)(-1), null, null, false);
            return;
        }
        this.applyQuantity(quantity);
    }
    
    /**
     * Rejects quantities of 0 or less. On tab 1 it sells from the selected owned slot, up to 99;
     * on tab 0 it buys the selected shop good with no upper limit.
     */
    private void applyQuantity(final int quantity) {
        try {
            if (quantity <= 0) {
                UIManager.createDialog("Xin vui l\u00f2ng nh\u1eadp m\u1ed9t s\u1ed1 nguy\u00ean d\u01b0\u01a1ng l\u1edbn h\u01a1n 0", 3000);
                return;
            }
        }
        catch (NumberFormatException e) {
            UIManager.showDialogDefault("Xin vui l\u00f2ng nh\u1eadp m\u1ed9t s\u1ed1 nguy\u00ean d\u01b0\u01a1ng l\u1edbn h\u01a1n 0", (short)(-1), null, null, false);
            e.printStackTrace();
            return;
        }
        if (this.tab == 1) {
            final Slot obj = this.storeList.getSelectedItem();
            if (obj == null) {
                UIManager.createDialog("Xin vui l\u00f2ng ch\u1ecdn c\u00e1c m\u1ee5c \u0111\u1ec3 b\u00e1n", 3000);
                return;
            }
            // The limit keeps the byte cast below exact: 99 stays 99, whereas 200 would wrap to
            // -56.
            if (quantity > 99) {
                UIManager.createDialog("S\u1ed1 l\u01b0\u1ee3ng c\u00e1c m\u1ee5c \u0111\u1ec3 b\u00e1n c\u00f3 th\u1ec3 kh\u00f4ng \u0111\u01b0\u1ee3c l\u1edbn h\u01a1n 99", 3000);
                return;
            }
            final int index = obj.index;
            final byte b = (byte)quantity;
            ShopManager.sendEquip(index, b);
        }
        else if (this.tab == 0) {
            final MapData currentMap = this.currentShop();
            if (currentMap == null) {
                return;
            }
            final int selectedIndex = this.sellList.selectedIndex;
            final Reward reward = getReward(currentMap, selectedIndex);
            if (reward == null) {
                return;
            }
            ShopManager.tryPurchase(currentMap, selectedIndex, reward, quantity);
        }
    }
    
    /**
     * Bounds-checked tile lookup: with 3 tiles, index 2 returns the third tile, while index 3 or
     * -1 returns null.
     */
    private static Reward getReward(final MapData mapData, final int index) {
        if (index < 0) {
            return null;
        }
        if (mapData == null || mapData.tiles == null) {
            return null;
        }
        if (mapData.tiles.length <= index) {
            return null;
        }
        final Reward r = mapData.tiles[index];
        return r;
    }
    
    /**
     * Only tabs 0 and 1 open a box, each with its own prompt text; the box is kept in inputBox so
     * onResult can read the entry.
     */
    private void promptQuantity() {
        if (this.tab == 0) {
            this.inputBox = new ConfirmBox("Xin vui l\u00f2ng nh\u1eadp 1 S\u1ed1 l\u01b0\u1ee3ng", "", 4, 2, this);
            showDisplayable(this.inputBox);
        }
        else if (this.tab == 1) {
            this.inputBox = new ConfirmBox("Xin vui l\u00f2ng nh\u1eadp b\u00e1n s\u1ed1 l\u01b0\u1ee3ng", "", 4, 2, this);
            showDisplayable(this.inputBox);
        }
    }
    
    /**
     * Only opcode 716 is handled: response 1 shows a success dialog, response 0 reads a second
     * byte and shows one of two dialogs for 1 or 0, and any other value shows nothing.
     */
    public final void handlePacket(final PacketReader msg) {
        switch (msg.opcode) {
            case 716: {
                final byte responseCode = msg.readByte();
                if (responseCode == 1) {
                    UIManager.createDialog("T\u00ecm cho s\u1ef1 th\u00e0nh c\u00f4ng b\u00e1n h\u00e0ng!", 3000);
                    return;
                }
                byte errType = 0;
                if (responseCode == 0) {
                    errType = msg.readByte();
                    switch (errType) {
                        case 1: {
                            UIManager.createDialog("M\u1eb7t h\u00e0ng kh\u00f4ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c b\u00e1n", 3000);
                            return;
                        }
                        case 0: {
                            UIManager.createDialog("Kh\u00f4ng \u0111\u1ee7 s\u1ed1 l\u01b0\u1ee3ng c\u00e1c m\u1eb7t h\u00e0ng", 3000);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * -321 shows a fixed dialog; -1100 reloads storeList's items from the same list that update
     * used.
     */
    public final void onEvent(final int eventCode, final Object param) {
        switch (eventCode) {
            case -321: {
                UIManager.createDialogWithoutId("Thi\u1ebft b\u1ecb ch\u1ec9 c\u00f3 th\u1ec3 mua m\u1ed9t");
                break;
            }
            case -1100: {
                this.storeList.setItems(GameItemManager.getItemList((byte)4));
                break;
            }
        }
    }
    
    /**
     * param is the GoodsInfo attached to a sell warning in option 660. A stack asks for a quantity.
     * A single item is sold using its equipSlot, whereas the direct path in 660 uses the slot
     * index.
     */
    public final void onEvent(final boolean confirmed, final int context, final Object param) {
        if (!confirmed) {
            return;
        }
        final GoodsInfo obj = (GoodsInfo)param;
        if (obj.count > 1) {
            this.promptQuantity();
            return;
        }
        ShopManager.sendEquip(obj.equipSlot, (byte)1);
    }
}
