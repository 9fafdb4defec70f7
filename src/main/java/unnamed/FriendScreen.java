/*
 * A four-tab social screen for friends (tab 0), the partner tab (1), the block list (2) and recent
 * contacts (3). The constructor requests the friend list and shows a loading dialog. update builds
 * the tabs and lists and registers for message 519, which rebuilds the current list and removes
 * that dialog. release routes keys: one key opens a context menu of mode codes, another closes the
 * screen, and the rest go to the current tab's list. setMode acts on the chosen code and the
 * selected entry. getSelectedEntry maps the tab and selection back to FriendManager's vectors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

public final class FriendScreen extends UiScreen implements ActionHandler, TaskHandler
{
    private FrameWindow menu;
    private PagedMenu friendList;
    private PagedMenu strangerList;
    private PagedMenu enemyList;
    private ConfirmBox inputDialog;
    /**
     * Created on first use and then kept for later chat actions.
     */
    private ChatPhraseView groupPanel;
    private MailScreen messagePanel;
    private String emptyMessage;
    /**
     * List code passed with a typed name once the input dialog is accepted: 'F' to add a friend,
     * 'B' to block.
     */
    private char pendingTarget;
    private String inputTitle;
    
    public FriendScreen() {
        super();
        FriendManager.sendFriendListRequest();
        this.view = UIManager.createDialogWithoutId("T\u1ea3i m\u1ed9t th\u00f4ng tin b\u1ea1n");
    }
    
    /**
     * Undoes what update set up: player input is re-enabled and the 519 handler removed.
     */
    public final void tick() {
        Player.instance.enableInput();
        MessageBus.unregisterHandler((short)519, this);
    }
    
    /**
     * Mode codes are the ones release puts into the pop-up menu, plus 28000 for a refresh. A code
     * from 611 to 615 with no selected entry closes the menu without doing anything.
     */
    public final void setMode(final int mode) {
        final SlotArrays entry = this.getSelectedEntry();
        if (entry == null && mode >= 611 && mode <= 615) {
            this.menu.toggle();
            return;
        }
        switch (mode) {
            case 610: {
                // Outside tab 3 the player types a name; on tab 3 the selected recent contact is
                // added directly.
                final byte tabIndex = this.menu.getFrameIndex();
                if (tabIndex != 3) {
                    this.pendingTarget = 'F';
                    this.inputTitle = "Nhập tên người chơi";
                    this.showNameInput();
                    break;
                }
                FriendManager.sendFriendRequest((String)entry.objectSlots[0], 'F');
                break;
            }
            case 611: {
                if (this.groupPanel == null) {
                    this.groupPanel = new ChatPhraseView();
                    this.groupPanel.needsCleanup = 1;
                }
                UIManager.addScreen(this.groupPanel);
                this.groupPanel.openInput(false, (String)entry.objectSlots[0], entry.intSlots[0]);
                break;
            }
            case 612: {
                if (this.messagePanel == null) {
                    this.messagePanel = new MailScreen();
                    this.messagePanel.autoSave = 1;
                }
                UIManager.addScreen(this.messagePanel);
                this.messagePanel.showCompose((String)entry.objectSlots[0]);
                break;
            }
            case 613: {
                EquipmentScreen.sessionId = entry.intSlots[0];
                UIManager.openUI("UIViewPlayer");
                break;
            }
            case 614: {
                TeamManager.inviteMember(-1, (String)entry.objectSlots[0]);
                break;
            }
            case 615: {
                BangManager.invite(-1, (String)entry.objectSlots[0]);
                break;
            }
            case 616: {
                final byte tabIndex = this.menu.getFrameIndex();
                // Tab 3 blocks the selected contact directly. Tab 0 with a valid friend selection
                // blocks that friend. Tab 2 always asks for a name, because the list there already
                // holds blocked players.
                if (tabIndex != 3) {
                    if (this.friendList != null && this.friendList.items != null && this.friendList.selected >= 0 && tabIndex != 2) {
                        FriendManager.sendFriendRequest((String)entry.objectSlots[0], 'B');
                        break;
                    }
                    this.pendingTarget = 'B';
                    this.inputTitle = "Nhập tên người chơi";
                    this.showNameInput();
                    break;
                }
                else {
                    FriendManager.sendFriendRequest((String)entry.objectSlots[0], 'B');
                }
                break;
            }
            case 617: {
                FriendManager.sendFriendRequest((String)entry.objectSlots[0], 'F');
                break;
            }
            case 620: {
                // Removal only applies on the friends tab (70); every other tab uses the pending
                // vector. The request is sent only when the loop index equals the selection and
                // the entry's intSlots[1] matches the list code, so it goes out at most once.
                final byte tabIndex = this.getListType();
                Vector list;
                if (tabIndex == 70) {
                    list = FriendManager.friends;
                }
                else {
                    list = FriendManager.pending;
                }
                for (int index = 0; index < list.size(); ++index) {
                    final SlotArrays slot;
                    if ((slot = this.getSelectedEntry()) != null && slot.intSlots[1] == tabIndex && index == this.friendList.selected) {
                        this.view = UIManager.createDialogWithoutId("Xóa");
                        FriendManager.sendRemoveById(slot.intSlots[0]);
                    }
                }
                break;
            }
            case 622: {
                if (entry == null) {
                    return;
                }
                // intSlots[6] equal to 1 is also the case in which release builds an enable array
                // for the menu. Here it turns the action into a notice and stops before anything
                // is sent.
                if (entry.intSlots[6] == 1) {
                    UIManager.createDialogWithoutId("Người phối ngẫu của bạn không phải xếp hàng, chờ đợi ta trực tuyến cố gắng để gửi.");
                    return;
                }
                FriendManager.sendRefreshRequest();
                break;
            }
            case 752: {
                if (entry == null) {
                    return;
                }
                if (entry.intSlots[6] == 1) {
                    UIManager.createDialogWithoutId("ta不在线哦！还是等ta上线后，您再表达您的倾慕之情吧！");
                    return;
                }
                MainHud.instance.showFlowerDialog(entry.intSlots[0]);
                break;
            }
            case 28000: {
                this.handlePendingAction();
                break;
            }
        }
        // Codes above 9999, such as the 28000 refresh, leave the menu as it is.
        if (mode <= 9999) {
            this.menu.toggle();
        }
    }
    
    private void handlePendingAction() {
        // Cleared first so that only the rebuild below can set a new empty-list hint. Tabs 0 and 2
        // both refill friendList, and getRelationList picks its contents from the current tab.
        this.emptyMessage = "";
        switch (this.menu.getFrameIndex()) {
            case 0: {
                this.friendList.setItems(this.getRelationList());
                break;
            }
            case 1: {
                this.enemyList.setItems(this.getRelationList());
                break;
            }
            case 3: {
                this.strangerList.setItems(this.getSearchList());
                break;
            }
            case 2: {
                this.friendList.setItems(this.getRelationList());
                break;
            }
        }
    }
    
    public final void paint(final Graphics g) {
        this.menu.paint(g);
        // Tabs 0 and 2 share friendList. When the shown list has no items, the hint from the last
        // rebuild is drawn in its place.
        switch (this.menu.getFrameIndex()) {
            case 0:
            case 2: {
                if (this.friendList != null) {
                    this.friendList.paint(g);
                    final PagedMenu list = this.friendList;
                    if (list.items == null || list.items.length <= 0) {
                        this.paintName(g);
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (this.enemyList != null) {
                    this.enemyList.paint(g);
                    final PagedMenu list = this.enemyList;
                    if (list.items == null || list.items.length <= 0) {
                        this.paintName(g);
                        break;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (this.strangerList != null) {
                    this.strangerList.paint(g);
                    final PagedMenu list = this.strangerList;
                    if (list.items.length <= 0) {
                        this.paintName(g);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }
    
    private void paintName(final Graphics g) {
        if (this.emptyMessage == null) {
            return;
        }
        // Wrapped to the content width and placed a quarter of the way down the design height.
        GraphicUtil.drawWrappedText(g, this.emptyMessage, GraphicUtil.margin, GameScreen.designHeight >> 2, 20, GraphicUtil.contentWidth);
    }
    
    // Builds the tab bar and the three lists with their column layouts.
    public final void update() {
        // Tab order sets the frame indexes that the rest of the class uses: 0 friends, 1 partner,
        // 2 blocked, 3 recent.
        final byte[] frameIds = { 22, 24, 26, 28 };
        this.menu = new FrameWindow(frameIds, (byte)0, "Bạn bè quản lý", this);
        final int[] searchColumnX = { 20, 185 };
        final byte[] searchColumnAligns = { 0, 0 };
        final int[] searchColumnWidths = { 120, 40 };
        final int[] searchColumnColors = { 16114344, 0 };
        this.strangerList = new PagedMenu(GraphicUtil.margin - 10, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 20, GraphicUtil.contentHeight, 20, this.getSearchList());
        // Registered here, and tick is the place where it is removed, so the two calls must stay
        // paired.
        MessageBus.registerHandler((short)519, this);
        this.strangerList.setColumnData(searchColumnX, searchColumnColors, searchColumnWidths, searchColumnAligns);
        // The friend and partner lists share this five-column layout; the recent list uses the
        // two-column layout above.
        final int[] columnX = { 20, 90, 110, 150, 185 };
        final byte[] columnAligns = { 0, 1, 0, 0, 0 };
        final int[] columnWidths = { 55, 20, 40, 40, 40 };
        final int[] columnColors = { 16114344, 0, 16114344, 16554754, 0 };
        this.friendList = new PagedMenu(GraphicUtil.margin - 10, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 20, 170, GraphicUtil.lineHeight, this.getRelationList());
        this.friendList.setColumnData(columnX, columnColors, columnWidths, columnAligns);
        this.enemyList = new PagedMenu(GraphicUtil.margin - 10, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 20, 170, GraphicUtil.lineHeight, this.getRelationList());
        this.enemyList.setColumnData(columnX, columnColors, columnWidths, columnAligns);
    }
    
    public final void release() {
        this.menu.update();
        // Key 9 builds a context menu for the current tab. Tab 3 with an empty list gets no menu.
        // On tab 0 an empty list offers only "add friend", and on tab 2 only "block".
        if (KeyState.consumeKey(9, true)) {
            final byte tabIndex = this.menu.getFrameIndex();
            int[] modes = null;
            String[] labels = null;
            byte[] enable = null;
            switch (tabIndex) {
                case 0: {
                    if (this.isListEmpty(tabIndex)) {
                        modes = new int[] { 610 };
                        labels = new String[] { "Thêm bạn bè" };
                    }
                    else {
                        final SlotArrays selectedEntry;
                        if ((selectedEntry = this.getSelectedEntry()) != null && selectedEntry.intSlots[6] == 1) {
                            enable = new byte[] { 1, 0, 1, 1, 1, 0, 0, 0, 0 };
                        }
                        modes = new int[] { 611, 612, 613, 614, 615, 610, 620, 616, 752 };
                        labels = new String[] { "Cục từ mật khẩu trò chuyện", "Gửi Mail", "Xem chơi", "Nhóm mời", "Bang mới", "Thêm bạn bè", "Hủy bỏ bạn bè", "Bảo vệ người chơi", "Gửi hoa" };
                    }
                    break;
                }
                case 1: {
                    final SlotArrays selectedEntry;
                    if ((selectedEntry = this.getSelectedEntry()) != null && selectedEntry.intSlots[6] == 1) {
                        enable = new byte[] { 1, 0, 1, 1, 1, 0, 1 };
                    }
                    modes = new int[] { 611, 612, 613, 614, 615, 752, 622 };
                    labels = new String[] { "Cục từ mật khẩu trò chuyện", "Gửi Mail", "Xem chơi", "Nhóm mời", "Bang mới", "Gửi hoa", "Các cặp vợ chồng truyền" };
                    break;
                }
                case 2: {
                    if (this.isListEmpty(tabIndex)) {
                        modes = new int[] { 616 };
                        labels = new String[] { "Bảo vệ người chơi" };
                        break;
                    }
                    modes = new int[] { 616, 620, 617 };
                    labels = new String[] { "Bảo vệ người chơi", "Vạch trần bộ", "Thêm vào làm bạn" };
                    break;
                }
                case 3: {
                    if (!this.isListEmpty(tabIndex)) {
                        modes = new int[] { 611, 612, 613, 614, 615, 610, 616 };
                        labels = new String[] { "Cục từ mật khẩu trò chuyện", "Gửi Mail", "Xem chơi", "Nhóm mời", "Bang mới", "Thêm bạn bè", "Bảo vệ người chơi" };
                        break;
                    }
                    break;
                }
            }
            // The Menu receives this screen as its handler, so a chosen code comes back through
            // setMode.
            if (modes != null && labels != null) {
                UIManager.pushScreen(new Menu(modes, labels, enable, this));
                this.menu.toggle();
            }
        }
        else if (KeyState.consumeKey(10, true)) {
            this.closeScreen();
        }
        // Input is forwarded to the current tab's list even after a menu was pushed, and then
        // every key is cleared for the frame.
        switch (this.menu.getFrameIndex()) {
            case 0:
            case 2: {
                if (this.friendList != null) {
                    this.friendList.handleInput();
                    break;
                }
                break;
            }
            case 1: {
                if (this.enemyList != null) {
                    this.enemyList.handleInput();
                    break;
                }
                break;
            }
            case 3: {
                if (this.strangerList != null) {
                    this.strangerList.handleInput();
                    break;
                }
                break;
            }
        }
        KeyState.clearKeys();
    }
    
    /**
     * Tab 1 is never treated as empty, so its full menu is always offered.
     */
    private boolean isListEmpty(final int tabIndex) {
        switch (tabIndex) {
            case 0:
            case 2: {
                final PagedMenu list = this.friendList;
                return list.items == null || list.items.length <= 0;
            }
            case 3: {
                final PagedMenu list = this.strangerList;
                return list.items == null || list.items.length <= 0;
            }
            case 1: {
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    private void showNameInput() {
        this.inputDialog = new ConfirmBox(this.inputTitle, null, 100, 0, this);
        showDisplayable(this.inputDialog);
    }
    
    /**
     * Either way the display returns to the core thread's displayable. Only an accepted dialog
     * sends the typed name with pendingTarget.
     */
    public final void onResult(final boolean accepted) {
        if (accepted) {
            final String text = this.inputDialog.getString();
            FriendManager.sendFriendRequest(text, this.pendingTarget);
        }
        showDisplayable(JuiceMIDlet.coreThread);
    }
    
    /**
     * Returns the FriendManager element under the current selection, or null when the selection is
     * outside the backing vector. For example, selection 2 with 2 elements gives null.
     */
    private SlotArrays getSelectedEntry() {
        final byte tabIndex = this.menu.getFrameIndex();
        if (tabIndex != 3) {
            final byte listType = this.getListType();
            Vector collection = new Vector();
            int selected = -1;
            switch (listType) {
                case 66: {
                    selected = this.friendList.selected;
                    collection = FriendManager.pending;
                    break;
                }
                case 67: {
                    // The partner tab wraps FriendManager.currentPlayer in a fresh one-element
                    // vector, so only enemyList selection 0 can return it.
                    if (FriendManager.currentPlayer != null) {
                        collection.addElement(FriendManager.currentPlayer);
                    }
                    selected = this.enemyList.selected;
                    break;
                }
                case 70: {
                    collection = FriendManager.friends;
                    selected = this.friendList.selected;
                    break;
                }
            }
            final int size = collection.size();
            if (size > 0 && selected < size && selected >= 0) {
                final SlotArrays entry = (SlotArrays)collection.elementAt(selected);
                return entry;
            }
        }
        else {
            final int selected2 = this.strangerList.selected;
            final int size2 = FriendManager.recentRequests.size();
            if (selected2 >= 0 && selected2 < size2) {
                final SlotArrays entry2 = (SlotArrays)FriendManager.recentRequests.elementAt(selected2);
                return entry2;
            }
        }
        return null;
    }
    
    public final void handlePacket(final PacketReader r) {
    }
    
    public final void onEvent(final int message, final Object data) {
        switch (message) {
            // Message 519 is registered in update. It rebuilds the visible list and closes the
            // loading dialog opened in the constructor.
            case 519: {
                this.handlePendingAction();
                UIManager.removeScreen(this.view);
                break;
            }
        }
    }
    
    private StringSlots[] getRelationList() {
        final byte listType = this.getListType();
        // Entries come from FriendManager for the current tab's list code, so the tab must be set
        // before the rebuild.
        final StringSlots[] relations = FriendManager.getFriendItems(listType);
        final byte tabIndex = this.menu.getFrameIndex();
        if (relations == null || relations.length == 0) {
            switch (tabIndex) {
                case 0: {
                    this.emptyMessage = "Bạn đã không có bạn bè, được biết đối tác muốn cho bạn một số nhân Trồng trọt trên đường.";
                    break;
                }
                case 2: {
                    this.emptyMessage = "Bạn không chặn bất kỳ cầu thủ, bạn có thể ghét rắc rối trong danh sách này.";
                    break;
                }
                case 1: {
                    // The partner-tab hint points to a different location depending on whether the
                    // player's categoryIndex is 1.
                    if (Player.instance.categoryIndex == 1) {
                        this.emptyMessage = "Bạn không thể tìm thấy các cạnh của các đối tác của cuộc sống, đề nghị đến thăm Lower East Imperial (70,57) để chi tiêu của người mai mối.";
                        break;
                    }
                    this.emptyMessage = "Bạn không thể tìm thấy các cạnh của các đối tác của cuộc sống, khuyến khích để thăm Haotian Thành phố (59,57) Liu mai mối.";
                    break;
                }
            }
        }
        return relations;
    }
    
    private StringSlots[] getSearchList() {
        final StringSlots[] data = FriendManager.getRecentItems();
        // The hint is set only while tab 3 is shown, so building this list from update on another
        // tab leaves the message alone.
        if (data.length <= 0 && this.menu.getFrameIndex() == 3) {
            this.emptyMessage = "Và bạn xảy ra để tương tác với người chơi sẽ được tạm thời bổ sung vào điều này, bạn có thể có tương tác nhiều hơn.";
        }
        return data;
    }
    
    // List type codes: 'F' (70), 'C' (67), 'B' (66).
    private byte getListType() {
        switch (this.menu.getFrameIndex()) {
            case 0: {
                return 70;
            }
            case 1: {
                return 67;
            }
            case 2: {
                return 66;
            }
            default: {
                return 0;
            }
        }
    }
}
