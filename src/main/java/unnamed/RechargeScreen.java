/*
 * Runs a top-up screen: a category menu leads either to deeper categories, to help text, to a card
 * serial and password form, or to a direct submit, and a confirm menu then sends the card data
 * through ShopFeed. update builds the menu tree in the shared static ShopFeed.shopList and
 * registers three message-bus handlers, and tick clears that list and unregisters them, so the two
 * must be paired. release reads keys each frame and switches on viewMode, and paint draws whatever
 * that mode shows. The form and confirm menu call back into commandAction and setMode, and server
 * replies arrive through onEvent, which also changes viewMode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

public final class RechargeScreen extends UiScreen implements TaskHandler, CommandListener {

    /**
     * View modes stored in viewMode; release and paint switch on them, and the unnamed value 1
     * makes the next release call close the screen.
     */
    private static final byte HELP_VIEW = 2;
    private static final byte CONFIRM_VIEW = 4;
    private static final byte MESSAGE_VIEW = 8;
    private static final byte LOADING_VIEW = 16;

    /**
     * Starts on the category menu; every key, form and server path works by changing this value.
     */
    private byte viewMode = HELP_VIEW;
    /**
     * Position in ShopFeed.shopList of the category on show; it is also the argument passed to
     * buildItems and ShopFeed.getShop, so menu and lookup stay in step.
     */
    private byte categoryCursor;
    private FrameWindow noticeView;
    private PagedMenu categoryMenu;
    private CustomForm cardForm;
    /**
     * Drawn in red at the screen centre for as long as viewMode is LOADING_VIEW.
     */
    private String chinaMobileCardTip = "game.example ...";
    private String chietGiangCardTip;
    private String unicomCardTip;
    private String chinaTelecomCardTip;
    /**
     * Index chosen inside the code-64 category, or -1 outside it; selectedText returns null while
     * it is negative.
     */
    private int pendingFormField = -1;
    /**
     * Holds whichever help text, query record or confirmation summary was set last; it is painted
     * in CONFIRM_VIEW and MESSAGE_VIEW.
     */
    private TextPager helpTextView;

    /**
     * Sets up the screen: loads the guide texts, builds the seven-entry category list, registers
     * the handlers and creates the views; tick undoes the list and handler parts.
     */
    public final void update() {
        chietGiangCardTip = ", [Hỗ trợ thẻ: thẻ số 17, 18 mật khẩu. Thẻ địa phương: Chiết Giang: 10 thẻ, mật khẩu của 8; Phúc Kiến: Card 16, mật khẩu 17; Quảng Đông: Card 17, mật khẩu 18; Liêu Ninh: Card 16, mật khẩu 21. [Hỗ trợ tên gọi] Quốc Thẻ: 10,20,30,50,100,300,500. Nơi thẻ: thẻ Chiết Giang nơi: 10,20,30,50,100,200,300,500 nhân dân tệ, Phúc Kiến thẻ: $ 50.100 thẻ địa phương Quảng Đông: 10,30,50,100,300,500 nhân dân tệ; Liêu Ninh thẻ: $ 50.100. Thứ ba, số lượng thẻ trả trước sẽ được khấu trừ đầy đủ một thời gian, hãy chắc chắn để chọn cùng một số lượng tiêu thụ với mệnh giá thẻ trả trước. Nếu bạn chọn số lượng tiêu thụ là ít hơn so với mệnh giá thực tế của thẻ, chúng tôi sẽ không cung cấp cho bạn một khoản hoàn lại của sự khác biệt. Xin hãy nhập số serial và mật khẩu của thẻ của bạn được tổ chức đầu vào Ruoyin lỗi gây ra sự thất bại thẻ nạp tiền, chúng tôi sẽ không thể cung cấp cho bạn với các dịch vụ khắc phục hậu quả. Không hỗ trợ nhạc chuông thẻ trả trước và tin nhắn SMS thẻ trả trước, chọn thẻ mệnh giá bất kỳ nhạc chuông, và sẽ không được hoàn lại bất kỳ số tiền. Nạp tiền tùy thuộc vào điều kiện mạng, trong vòng 1-30 phút để đến, hãy kiên nhẫn. Nếu hơn 30 phút vẫn chưa đến, xin vui lòng gọi điện thoại dịch vụ khách hàng. (010) 55501234";
        unicomCardTip = "[Hỗ trợ thẻ Unicom, nước thẻ: Số thẻ 15, 19 mật khẩu. Thứ hai, hỗ trợ mệnh giá [] Unicom, thẻ quốc gia: 20 nhân dân tệ, 30 nhân dân tệ, 50 nhân dân tệ, 100 nhân dân tệ, 300 nhân dân tệ, 500 nhân dân tệ. Thứ ba, số lượng thẻ trả trước sẽ được khấu trừ đầy đủ một thời gian, hãy chắc chắn để chọn cùng một số lượng tiêu thụ với mệnh giá thẻ trả trước. Nếu bạn chọn số lượng tiêu thụ là ít hơn so với mệnh giá thực tế của thẻ, chúng tôi sẽ không cung cấp cho bạn một khoản hoàn lại của sự khác biệt. Xin hãy nhập số serial và mật khẩu của thẻ của bạn được tổ chức đầu vào Ruoyin lỗi gây ra sự thất bại thẻ nạp tiền, chúng tôi sẽ không thể cung cấp cho bạn với các dịch vụ khắc phục hậu quả. Không hỗ trợ nhạc chuông thẻ trả trước và tin nhắn SMS thẻ trả trước, chọn thẻ mệnh giá bất kỳ nhạc chuông, và sẽ không được hoàn lại bất kỳ số tiền. Nạp tiền tùy thuộc vào điều kiện mạng, trong vòng 1-30 phút để đến, hãy kiên nhẫn. Nếu hơn 30 phút vẫn chưa đến, xin vui lòng gọi điện thoại dịch vụ khách hàng. (010) 55501234";
        chinaTelecomCardTip = "一、【支持卡种】 中国电信充值付费卡：卡号19位、密码18位（即：可拨打11888充值话费的卡）。 目前只支持电信全国卡和广东卡，充值卡序列号第四位为“1”的卡为全国卡，为“2”的则为广东卡。\n二、【支持面额】 中国电信充值付费卡：50元，100元。\n三、充值卡内的金额将一次性全额扣除，请务必选择与此充值卡面额相同的消费金额。如果您选择的消费金额小于充值卡的实际面额，我们将无法给您退还差额部分。\n四、请仔细输入您所持卡的序列号和密码，若因输入错误导致充值卡失效，我们将无法为您提供补救服务。\n五、不支持彩铃充值卡和短信充值卡，选择任何面额彩铃充值卡，将不予退还任何金额。\n六、充值视网络状况，将在1-30分钟内到账，请耐心等待。若超过30分钟仍未到账，请拨打客服电话。(010)55501234";

        // Replaces the shared list, so categories from an earlier visit do not stay; entries land
        // at positions 0 to 6 in the order they are added here.
        ShopFeed.shopList = new Vector<>();
        ItemDef cm;
        // Root category, code 2, at position 0; each of its entries holds in values the code of
        // the category it opens and in flags how a pick is handled.
        cm = new ItemDef();
        cm.code = 2;
        String[] pnames = new String[5];
        byte[] pvalues = new byte[5];
        byte[] pflags = new byte[5];
        int idx = 0;
        // Flag 10 means go to a child category: release searches the list for the entry whose code
        // equals values[idx], here 8.
        pnames[idx] = "Thẻ nạp tiền di động trả trước";
        pvalues[idx] = 8;
        pflags[idx] = 10;
        idx++;
        pnames[idx] = "Unicom nạp tiền thẻ nạp tiền";
        pvalues[idx] = 16;
        pflags[idx] = 10;
        idx++;
        pnames[idx] = "Viễn thông nạp tiền thẻ nạp tiền";
        pvalues[idx] = 32;
        pflags[idx] = 10;
        idx++;
        pnames[idx] = "Cách khác để nạp tiền";
        pvalues[idx] = 64;
        pflags[idx] = 10;
        idx++;
        pnames[idx] = "Sạc truy vấn chi tiết";
        // A value of -1 never matches a category code; flag 20 makes release show text or send a
        // query instead of descending.
        pvalues[idx] = -1;
        pflags[idx] = 20;
        cm.names = pnames;
        cm.values = pvalues;
        cm.flags = pflags;
        ShopFeed.shopList.addElement(cm);
        ItemDef cu;
        cu = new ItemDef();
        // Code 4 at position 1 repeats the root's first three choices; no shown entry has 4 in its
        // values, so release never opens it.
        cu.code = 4;
        String[] unames = new String[3];
        byte[] uvalues = new byte[3];
        byte[] uflags = new byte[3];
        unames[0] = "Thẻ nạp tiền di động trả trước";
        uvalues[0] = 8;
        uflags[0] = 10;
        unames[1] = "Unicom nạp tiền thẻ nạp tiền";
        uvalues[1] = 16;
        uflags[1] = 10;
        unames[2] = "Viễn thông nạp tiền thẻ nạp tiền";
        uvalues[2] = 32;
        uflags[2] = 10;
        cu.names = unames;
        cu.values = uvalues;
        cu.flags = uflags;
        ShopFeed.shopList.addElement(cu);
        ItemDef cmnet;
        cmnet = new ItemDef();
        // Code 8 at position 2, reached from root value 8; each flag-30 entry opens the card form
        // and its ids entry is the face value later submitted.
        cmnet.code = 8;
        String[] mnames = new String[8];
        byte[] mvalues = new byte[8];
        byte[] mflags = new byte[8];
        int[] mids = new int[8];
        mnames[0] = ShopFeed.getLabel(10);
        mvalues[0] = -1;
        mflags[0] = 30;
        // ids always equals the number passed to getLabel for the same slot, so the label on
        // screen and the amount sent agree.
        mids[0] = 10;
        mnames[1] = ShopFeed.getLabel(20);
        mvalues[1] = -1;
        mflags[1] = 30;
        mids[1] = 20;
        mnames[2] = ShopFeed.getLabel(30);
        mvalues[2] = -1;
        mflags[2] = 30;
        mids[2] = 30;
        mnames[3] = ShopFeed.getLabel(50);
        mvalues[3] = -1;
        mflags[3] = 30;
        mids[3] = 50;
        mnames[4] = ShopFeed.getLabel(100);
        mvalues[4] = -1;
        mflags[4] = 30;
        mids[4] = 100;
        mnames[5] = ShopFeed.getLabel(300);
        mvalues[5] = -1;
        mflags[5] = 30;
        mids[5] = 300;
        mnames[6] = ShopFeed.getLabel(500);
        mvalues[6] = -1;
        mflags[6] = 30;
        mids[6] = 500;
        // The last entry, with flag 20, shows the guide text for this category instead of a face
        // value.
        mnames[7] = "Nạp tiền hướng dẫn ";
        mvalues[7] = -1;
        mflags[7] = 20;
        cmnet.names = mnames;
        cmnet.values = mvalues;
        cmnet.flags = mflags;
        cmnet.ids = mids;
        ShopFeed.shopList.addElement(cmnet);
        ItemDef cunicom;
        cunicom = new ItemDef();
        cunicom.code = 16;
        String[] unicomnames = new String[7];
        byte[] unicomvalues = new byte[7];
        byte[] unicomflags = new byte[7];
        int[] unicomids = new int[7];
        unicomnames[0] = ShopFeed.getLabel(20);
        unicomvalues[0] = -1;
        unicomflags[0] = 30;
        unicomids[0] = 20;
        unicomnames[1] = ShopFeed.getLabel(30);
        unicomvalues[1] = -1;
        unicomflags[1] = 30;
        unicomids[1] = 30;
        unicomnames[2] = ShopFeed.getLabel(50);
        unicomvalues[2] = -1;
        unicomflags[2] = 30;
        unicomids[2] = 50;
        unicomnames[3] = ShopFeed.getLabel(100);
        unicomvalues[3] = -1;
        unicomflags[3] = 30;
        unicomids[3] = 100;
        unicomnames[4] = ShopFeed.getLabel(300);
        unicomvalues[4] = -1;
        unicomflags[4] = 30;
        unicomids[4] = 300;
        unicomnames[5] = ShopFeed.getLabel(500);
        unicomvalues[5] = -1;
        unicomflags[5] = 30;
        unicomids[5] = 500;
        unicomnames[6] = "Nạp tiền hướng dẫn ";
        unicomvalues[6] = -1;
        unicomflags[6] = 20;
        cunicom.names = unicomnames;
        cunicom.values = unicomvalues;
        cunicom.flags = unicomflags;
        cunicom.ids = unicomids;
        ShopFeed.shopList.addElement(cunicom);
        ItemDef ctelecom;
        ctelecom = new ItemDef();
        ctelecom.code = 32;
        String[] telenames = new String[3];
        byte[] televalues = new byte[3];
        byte[] teleflags = new byte[3];
        int[] teleids = new int[3];
        telenames[0] = ShopFeed.getLabel(50);
        televalues[0] = -1;
        teleflags[0] = 30;
        teleids[0] = 50;
        telenames[1] = ShopFeed.getLabel(100);
        televalues[1] = -1;
        teleflags[1] = 30;
        teleids[1] = 100;
        telenames[2] = "Nạp tiền hướng dẫn ";
        televalues[2] = -1;
        teleflags[2] = 20;
        ctelecom.names = telenames;
        ctelecom.values = televalues;
        ctelecom.flags = teleflags;
        ctelecom.ids = teleids;
        ShopFeed.shopList.addElement(ctelecom);
        ItemDef cm2;
        cm2 = new ItemDef();
        // Code 1 at position 5 uses flag 40, which submits ids[which] at once with empty card
        // fields and no form; no shown entry has 1 in its values.
        cm2.code = 1;
        String[] chnames = new String[8];
        byte[] chvalues = new byte[8];
        byte[] chflags = new byte[8];
        int[] chids = new int[8];
        chnames[0] = ShopFeed.getLabel(10);
        chvalues[0] = -1;
        chflags[0] = 40;
        chids[0] = 10;
        chnames[1] = ShopFeed.getLabel(20);
        chvalues[1] = -1;
        chflags[1] = 40;
        chids[1] = 20;
        chnames[2] = ShopFeed.getLabel(30);
        chvalues[2] = -1;
        chflags[2] = 40;
        chids[2] = 30;
        chnames[3] = ShopFeed.getLabel(50);
        chvalues[3] = -1;
        chflags[3] = 40;
        chids[3] = 50;
        chnames[4] = ShopFeed.getLabel(100);
        chvalues[4] = -1;
        chflags[4] = 40;
        chids[4] = 100;
        chnames[5] = ShopFeed.getLabel(300);
        chvalues[5] = -1;
        chflags[5] = 40;
        chids[5] = 300;
        chnames[6] = ShopFeed.getLabel(500);
        chvalues[6] = -1;
        chflags[6] = 40;
        chids[6] = 500;
        chnames[7] = ShopFeed.getLabel(1000);
        chvalues[7] = -1;
        chflags[7] = 40;
        chids[7] = 1000;
        cm2.names = chnames;
        cm2.values = chvalues;
        cm2.flags = chflags;
        cm2.ids = chids;
        ShopFeed.shopList.addElement(cm2);
        ItemDef cl1;
        cl1 = new ItemDef();
        // Code 64 at position 6 has no names, so buildItems returns null for it and release asks
        // the server for its contents.
        cl1.code = 64;
        ShopFeed.shopList.addElement(cl1);

        // Handlers for the three ids that onEvent switches on; tick removes them.
        MessageBus.registerHandler((short) 0x7d00, this);
        MessageBus.registerHandler((short) 0x7d64, this);
        MessageBus.registerHandler((short) 0x7dc8, this);
        noticeView = new FrameWindow((byte) 38, "Phôi nạp tiền");
        // Starts on the root, since position 0 holds the code-2 category.
        categoryMenu = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset,
                                       GraphicUtil.contentWidth, 250, GraphicUtil.lineHeight,

                                       buildItems(0));
        // Player input stays off while this screen is open and is turned back on in tick.
        Player.instance.disableInput();
        helpTextView = new TextPager();
        helpTextView.x = GraphicUtil.margin;
        helpTextView.y = GraphicUtil.bottomInset;
        helpTextView.width = (short) GraphicUtil.contentWidth;
        // 30 pixels shorter than the content area, which leaves room beneath the text.
        helpTextView.height = (short) (GraphicUtil.contentHeight - 30);
    }

    /**
     * Turns the names of one category into menu rows, one StringSlots per name with only the title
     * set.
     */
    private static StringSlots[] buildItems(int shopCode) {
        ItemDef def = ShopFeed.getShop(shopCode);
        // Returns null for a missing category or one with no names, as for code 64 before the
        // server fills it; release checks menu.items for null to start the fetch.
        if (def == null || def.names == null) {
            return null;
        }
        int n = def.names.length;
        StringSlots[] items = new StringSlots[n];
        for (int i = 0; i < n; i++) {
            items[i] = new StringSlots();
            items[i].title = def.names[i];
        }
        return items;
    }

    /**
     * Handles keys once per call, then clears all keys so nothing unconsumed carries into the next
     * frame.
     */
    public final void release() {
        ItemDef temp = null;
        ItemDef def = null;
        String[] list = null;
        int idx = 0;
        switch (viewMode) {
            // Mode 1 is set after a submit or by Back on the root, so the screen closes one frame
            // after the mode change.
            case 1:

                closeScreen();
                break;
            case 2:
                keyHandling: {
                    // Keys 9 and 4 both select the highlighted row of the current category.
                    if (KeyState.consumeKey(9, true)
                            || KeyState.consumeKey(4, true)) {

                        def = ShopFeed.getShop(categoryCursor);
                        if (def == null
                                || categoryMenu.selected >= def.names.length) {
                            UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng mở lại");
                            closeScreen();
                        }
                        int which = 0;

                        which = categoryMenu.selected;
                        // Only the flag-10 branch uses idx, searching the list for the target
                        // code; every other flag leaves at the first pass through the labelled
                        // break.
                        for (idx = 0; idx < ShopFeed.shopList.size(); idx++) {
                            temp = (ItemDef) ShopFeed.shopList.elementAt(idx);
                            // The flag of the chosen row decides the action; for example, root row
                            // 0 has flag 10 and value 8, so the search stops at position 2.
                            switch (def.flags[which]) {
                                case 20:

                                    viewMode = MESSAGE_VIEW;
                                    switch (def.code) {
                                        case 2:

                                            // Row 4 of the root is the only flag-20 row there; it
                                            // sends a query packet and waits in LOADING_VIEW, so
                                            // MESSAGE_VIEW is left only by onEvent or Back.
                                            if (categoryMenu.selected == 4) {
                                                NetworkClient.send(Packet
                                                        .obtain((short) 17460));
                                                viewMode = LOADING_VIEW;
                                            }
                                            break;
                                        case 8:

                                            helpTextView.setText(chietGiangCardTip);
                                            break;
                                        case 16:

                                            helpTextView.setText(unicomCardTip);
                                            break;
                                        case 32:

                                            helpTextView.setText(chinaTelecomCardTip);
                                            break;
                                        default:
                                            break;
                                    }
                                    break keyHandling;
                                case 30:
                                    // Flag 30 rows need a card number and password, so the form
                                    // opens, and its confirm leads to commandAction.
                                    showSerialForm();
                                    break keyHandling;
                                case 40:
                                    // Flag 40 rows submit the face value with empty card fields
                                    // and the pay name for code 1, with no form and no confirm
                                    // step.
                                    ShopFeed
                                            .submitForm(def.ids[which], "", "",
                                                    "", ShopFeed.getPayName((byte) 1));
                                    break keyHandling;
                                default:
                                    switch (def.code) {
                                        case 64:
                                            // Stores the row picked inside the code-64 category so
                                            // selectedText can later read the matching label or
                                            // name.
                                            pendingFormField = which;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Records the parent code in the child's kind so Back can find
                                    // its way up, then shows the child's rows.
                                    if (def.values[which] == temp.code) {

                                        temp.kind = def.code;
                                        categoryCursor = (byte) idx;
                                        categoryMenu
                                                .setItems(buildItems(categoryCursor));

                                        // The code-64 child has no rows until the server sends
                                        // them; the request is sent only while the menu is still
                                        // empty.
                                        if (temp.code == 64) {
                                            if (categoryMenu.items == null) {
                                                NetworkClient.send(Packet
                                                        .obtain((short) 17420));
                                                viewMode = LOADING_VIEW;
                                            }
                                        }
                                        break keyHandling;
                                    }
                            }
                        }
                    }
                    // back: return to the category that opened this one, or leave when there is none
                    if (KeyState.consumeKey(10, true)) {

                        // Walks the list for the entry whose code equals the current category's
                        // kind, which the forward step stored.
                        def = ShopFeed.getShop(categoryCursor);
                        for (idx = 0; idx < ShopFeed.shopList.size(); idx++) {

                            temp = (ItemDef) ShopFeed.shopList.elementAt(idx);

                            if (temp == null || temp.code != def.kind) {
                                continue;
                            }

                            categoryCursor = (byte) idx;
                            categoryMenu.setItems(buildItems(categoryCursor));

                            if (def.code == 64) {
                                pendingFormField = -1;
                            }
                            break keyHandling;
                        }

                        // No entry matched the kind, as happens at the root, so the screen is set
                        // to close on the next call.
                        viewMode = 1;
                    }
                }
                // The menu handles its own scrolling after the select and back checks, and also
                // after a labelled break.
                categoryMenu.handleInput();
                break;

            case 4:

                // In the confirm view, key 9 opens a three-row menu whose ids 1950, 1960 and 1970
                // come back through setMode.
                if (KeyState.consumeKey(9, true)) {
                    list = new String[3];
                    idx = 0;
                    list[idx] = "Xác định";
                    idx++;
                    list[idx] = "Nhập lại";
                    idx++;
                    list[idx] = "Lưng";

                    // The ids array and the label list line up one to one, so the first row maps
                    // to 1950 (submit), the second to 1960 (re-enter) and the third to 1970 (back
                    // to menu).
                    Menu optionsMenu = new Menu(new int[] { 1950, 1960, 1970 },

                            list, this, (byte) 0);

                    UIManager.pushScreen(optionsMenu);
                }

                // Back from the confirm view closes the whole screen instead of returning to the
                // menu.
                if (KeyState.consumeKey(10, true)) {
                    closeScreen();
                }
                break;
            // Either key leaves the text and returns to the category menu as it was.
            case MESSAGE_VIEW:
                if (KeyState.consumeKey(10, true)) {
                    viewMode = HELP_VIEW;
                } else if (KeyState.consumeKey(9,
                        true)) {
                    viewMode = HELP_VIEW;
                }
                // Runs every frame so the pager can move on through long text.
                helpTextView.advance();
                break;
            // Back gives up waiting and resets to the root category.
            case LOADING_VIEW:
                if (KeyState.consumeKey(10, true)) {
                    viewMode = HELP_VIEW;
                    categoryCursor = 0;
                    categoryMenu.setItems(buildItems(0));
                }
                break;
        }
        KeyState.clearKeys();
    }

    /**
     * Draws the frame each time, then the part for the current mode; mode 1 draws only the frame.
     */
    public final void paint(Graphics g) {

        noticeView.paint(g);
        switch (viewMode) {
            case 2:

                // The highlight colour is set before paintSelected so the selected row uses it.
                g.setColor(0xFC9B02);
                categoryMenu.paintSelected(g);
                break;
            case 4:
            case MESSAGE_VIEW:
                helpTextView.paint(g);
                break;
            case LOADING_VIEW:
                g.setColor(0xFF0000);
                // Anchor 17 is HCENTER plus TOP in MIDP Graphics, so the text is centred across
                // the screen at half its height.
                g.drawString(chinaMobileCardTip, GameScreen.designWidth >> 1,
                         GameScreen.designHeight >> 1, 17);
                break;
        }
    }

    /**
     * Undoes update: input comes back on, the shared list is emptied, and the three handlers are
     * removed, so none of them keep pointing at this screen.
     */
    public final void tick() {
        Player.instance.enableInput();
        ShopFeed.shopList.removeAllElements();
        MessageBus.unregisterHandler((short) 0x7d00, this);
        MessageBus.unregisterHandler((short) 0x7d64, this);
        MessageBus.unregisterHandler((short) 0x7dc8, this);
    }

    /**
     * Receives the id of the row picked in the confirm menu built in release.
     */
    public final void setMode(int mode) {
        ItemDef def = null;
        switch (mode) {
            case 1950:
                def = ShopFeed.getShop(categoryCursor);
                // The card form must exist and both fields must return text before anything is
                // submitted.
                if (def == null || cardForm == null
                        || cardForm.getFieldText(0) == null || cardForm == null
                        || cardForm.getFieldText(1) == null) {
                    UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng nhập lại.");
                    return;
                }
                if (categoryMenu == null) {
                    UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng nhập lại.");
                }

                int which = categoryMenu.selected;

                // Kind 0 reads the labels array of the last list entry; when that gives null, a
                // fixed default pay type is sent.
                String payType = selectedText((byte) 0);
                if (payType == null) {
                    payType = "yeepay";
                }

                // The channel name depends on the category code, so 8, 16 and 32 each submit under
                // their own name.
                String channel = ShopFeed.getPayName(def.code);

                // Face value of the row still selected in the menu, for example 50 for row 2 of
                // code 16.
                int ye = def.ids[which];

                String cardNo = cardForm.getFieldText(0);

                String passWd = cardForm.getFieldText(1);

                // The do-while(false) block allows an early break on the first empty field, so
                // only one dialog is shown.
                boolean valid = true;
                do {
                    if (cardNo == null || cardNo.equals("")) {
                        valid = false;
                        UIManager.createDialogWithoutId("Số thẻ không thể để trống");
                        break;
                    }
                    if (passWd == null || passWd.equals("")) {
                        valid = false;
                        UIManager.createDialogWithoutId("Các mật khẩu không thể để trống");
                        break;
                    }
                } while (false);

                if (!valid) {
                    return;
                }

                ShopFeed.submitForm(ye, cardNo, passWd,

                        channel, payType);

                // After a submit the screen closes on the next release.
                viewMode = 1;
                break;
            case 1960:
                // Shows the same form again; because it is kept in cardForm, the earlier entries
                // are still there to edit.
                showSerialForm();
                break;
            case 1970:
                // Goes back to the menu, leaving the category and selection as they were.
                viewMode = HELP_VIEW;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the form only once per screen and reuses it after that; the listener is set again on
     * every show.
     */
    private void showSerialForm() {
        if (cardForm == null) {

            cardForm = new CustomForm("");
            cardForm.addConfirmCommand();
            cardForm.addBackCommand();
            cardForm.appendTextField("Serial Number:", "", 50, 0);
            // 65536 is the value of the MIDP TextField PASSWORD constraint flag; both fields allow
            // at most 50 characters.
            cardForm.appendTextField("Mật khẩu:", "", 50, 65536);

            cardForm.appendStringItem("",
                    "Để tránh các cầu thủ thường xuyên làm cho các nhà khai thác để khóa các loại thẻ trong các mã, cùng một số thẻ, bạn không liên tục nhập hơn ba lần trong vòng 1 giờ, không quá năm lần trong vòng 24 giờ.");
        }
        // Makes commandAction receive this form's commands each time it is shown.
        cardForm.setCommandListener(this);
        showDisplayable(cardForm);
    }

    /**
     * Confirm turns the form data into a summary in helpTextView and switches to CONFIRM_VIEW;
     * both confirm and back then return to the game's main display.
     */
    public final void commandAction(Command c, Displayable d) {
        // Only the confirm command builds the summary; back skips straight to restoring the
        // display.
        if (!cardForm.isBackCommand(c) && cardForm.isConfirmCommand(c)) {
            ItemDef _def = ShopFeed.getShop(categoryCursor);
            if (_def == null) {
                UIManager.createDialogWithoutId("Hệ thống báo lỗi, xin vui lòng nhập lại.");
            } else {
                StringBuffer desc = new StringBuffer();

                desc.append("Yêu cầu bạn xác nhận lựa chọn của bạn là: ");
                // Kind 1 reads names rather than labels from the last list entry, giving a
                // readable prefix ahead of the card details.
                String payType = selectedText((byte) 1);
                if (payType != null) {
                    desc.append(new StringBuffer().append(payType).append(
                            "---").toString());
                }
                switch (_def.code) {
                    case 8:
                        desc.append("Nạp tiền thẻ di động ");
                        break;
                    case 16:
                        desc.append("Unicom thẻ trả trước ");
                        break;
                    case 32:
                        desc.append("Telecom thẻ trả trước ");
                        break;
                    default:
                        break;
                }
                desc.append("Mệnh giá:");
                // The face value comes from ids at the menu's current selection, the same index
                // setMode later submits.
                desc.append(String
                        .valueOf(_def.ids[categoryMenu.selected]));

                desc.append("Nhân dân tệ ");

                desc.append("Serial Number:");
                desc.append(new StringBuffer().append(
                        cardForm.getFieldText(0)).append("\n").toString());

                desc.append("Mật khẩu:");
                desc.append(new StringBuffer().append(

                        cardForm.getFieldText(1)).append("\n").toString());

                helpTextView.setText(desc.toString());
                viewMode = CONFIRM_VIEW;
            }
        }
        // Always runs, so the form is hidden whether the summary was built or an error dialog was
        // shown.
        UiScreen.showDisplayable(JuiceMIDlet.coreThread);
    }

    /**
     * Reads from the last entry of ShopFeed.shopList at index pendingFormField: labels for kind 0,
     * names for any other kind; returns null when no index is set or the labels array is too
     * short.
     */
    private String selectedText(byte kind) {
        if (ShopFeed.shopList != null && pendingFormField >= 0) {
            ItemDef def;

            // The last list entry is the one onEvent shows after 0x7d00 arrives, so it holds the
            // rows pendingFormField was picked from.
            def = (ItemDef) ShopFeed.shopList.elementAt(ShopFeed.shopList.size() - 1);
            if (def == null) {
                return null;
            }
            // A names lookup also needs labels to be long enough, so both kinds give null when
            // labels is short.
            if (def.labels == null || def.labels.length <= pendingFormField) {
                return null;
            }
            if (kind == 0) {
                return def.labels[pendingFormField];
            }
            return def.names[pendingFormField];
        }
        return null;
    }

    /**
     * Handles server replies through the message bus, each of which moves the screen to a new
     * mode.
     */
    public final void onEvent(int msgId, Object msg) {
        switch (msgId) {
            case 0x7d00:
                // Shows the last list entry, for example position 6 when the list still holds the
                // seven entries built in update.
                categoryCursor = (byte) (ShopFeed.shopList.size() - 1);
                categoryMenu.setItems(buildItems(ShopFeed.shopList.size() - 1));
                viewMode = HELP_VIEW;
                break;
            case 0x7d64:
                // Switches to the confirm view without changing helpTextView, so whatever text it
                // held before stays on screen.
                viewMode = CONFIRM_VIEW;
                break;
            case 0x7dc8:
                viewMode = MESSAGE_VIEW;
                // Shows the record text that ShopFeed holds, which the user leaves with either
                // key.
                helpTextView.setText(ShopFeed.recordText);
                break;
        }
    }

    public final void handlePacket(PacketReader pd) {
    }
}
