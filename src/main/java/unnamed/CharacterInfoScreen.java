/*
 * Shows the player's character details as a page of label/value rows with a button on top and a
 * page indicator below. update() caches the race, gender and profession strings and builds the
 * button and the row frame. paint() reads live player and gang state on every call. release()
 * handles keys to close the screen or turn the page. update() must run before paint() or
 * release(), since both use the objects it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterInfoScreen extends UiScreen {
    private String race;
    private String gender;
    private String profession;
    private FrameWindow expandButton;
    private TextRow infoFrame;

    public final void tick() {
    }

    public final void setMode(int mode) {
    }

    public final void paint(Graphics g) {
        this.expandButton.paint(g);
        this.infoFrame.reset();
        // The default gang name is kept unless a current gang exists, in which case its title
        // replaces it.
        String gangName = " 无";
        if (BangManager.currentBang != null) {
            gangName = BangManager.currentBang.title;
        }

        String title = Player.instance.tag;
        // A null or empty tag falls back to a placeholder, so the row never shows a blank value.
        if (title == null || title.equals("")) {
            title = "Không";
        }

        this.infoFrame.drawPair(g, "Tên:", Player.instance.tooltip);
        this.infoFrame.drawPair(g, "Race:", this.race);
        this.infoFrame.drawPair(g, "Giới Tính:", this.gender);
        this.infoFrame.drawPair(g, "Nghề Nghiệp:", this.profession);
        this.infoFrame.drawPair(g, "Level:", String.valueOf(Player.instance.extraX));
        this.infoFrame.drawPair(g, "Gang tên:", gangName);
        this.infoFrame.drawPair(g, "Vai trò của tiêu đề:", title);
        this.infoFrame.drawPair(g, "Người phối ngẫu tên:", Player.lastMessage);
        this.infoFrame.drawPair(g, "Giả mạo Cấp:", new StringBuffer().append(Player.instance.speedBonus).append("/300").toString());
        this.infoFrame.drawPair(g, "Faction:", "Không mở cửa");
        this.infoFrame.drawPair(g, "Nhận hoa:", String.valueOf(Player.nextId));
        this.infoFrame.drawPair(g, "Ling Yu Gross:", String.valueOf(Player.instance.stamina));
        this.infoFrame.drawPair(g, "Bánh mì hàng ngày của chúng tôi danh tiếng giới hạn:",
                new StringBuffer().append(String.valueOf(Player.instance.boundLeft)).append("/3000").toString());
        this.infoFrame.drawPair(g, "Xian Yuan:", String.valueOf(Player.instance.boundDepth));
        this.infoFrame.drawPair(g, "Điểm số Armor sao:", String.valueOf(Player.instance.boundTop));
        this.infoFrame.drawPair(g, "Điểm số Armor trình độ chuyên môn:",
                String.valueOf(Player.instance.boundRight));
        this.infoFrame.drawPair(g, "Armor đá quý:", String.valueOf(Player.instance.boundBottom));
        // The page indicator sits 55 left of the horizontal centre and 50 above the bottom; with a
        // design width of 240 its x is 120 − 55 = 65.
        TextRow.drawFrame(g, (GameScreen.designWidth >> 1) - 55, GameScreen.designHeight - 50, this.infoFrame.page,
                this.infoFrame.pageCount);
    }

    public final void update() {
        // Category index 0 picks the first race string and any other value picks the second;
        // gender follows the same rule on facing.
        this.race = Player.instance.categoryIndex == 0 ? "Wu gia đình" : "Yaozu";
        this.gender = Player.instance.facing == 0 ? "Nam" : "Nữ";
        this.profession = Player.instance.getName();
        // A new button and row frame are built on each call, so any page position from an earlier
        // call is dropped.
        this.expandButton = new FrameWindow((byte) 40, "Mở rộng thông tin");
        int[] columnWidths = new int[] { 30 };
        this.infoFrame = new TextRow(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentHeight - 20,
                GraphicUtil.contentWidth, columnWidths);
        this.infoFrame.normalColor = 16554754;
        this.infoFrame.highlightColor = 16114344;
    }

    public final void release() {
        // Keys 9, 4 and 10 all close the screen.
        if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
            this.closeScreen();
        } else if (KeyState.consumeKey(10, true)) {
            this.closeScreen();
        }

        if (KeyState.consumeKey(21, true)) {
            this.infoFrame.advance();
        }

        // Keys are cleared on every call, so any unhandled key press does not carry into the next
        // frame.
        KeyState.clearKeys();
    }
}
