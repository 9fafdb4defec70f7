/*
 * Shows a full-screen information page. update builds a banner and a text pager filled with
 * contact and version lines, paint clears the screen to white and draws both, and release handles
 * keys. update must run before paint or release, because both use the pager it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen
        extends UiScreen {

    private FrameWindow banner;

    private TextPager panel;

    private boolean visible2;

    public final void tick() {
    }

    public final void setMode(int mode) {
    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        fillRect(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        this.banner.paint(g);
        g.setColor(16773120);
        this.panel.paint(g);
        // Key 12 toggles this line, which shows GameFlags.mode centred near the bottom edge.
        if (this.visible2) {
            g.drawString(String.valueOf(GameFlags.mode), GameScreen.centerX, GameScreen.screenHeight - 10, 33);
        }
    }

    public final void update() {
        this.panel = new TextPager();
        this.banner = new FrameWindow((byte) 38, " Vh by localizer");
        this.panel.x = 30;
        this.panel.y = 40;
        this.panel.width = 175;
        this.panel.height = 250;
        StringBuffer sb = new StringBuffer();
        sb.append("Dịch vụ khách hàng Điện thoại: 010 -55500000 ");
        sb.append(" email: contact@mail.example");
        sb.append(" web: gameportal.example");
        sb.append(" WAP: gameportal.example");
        sb.append(" Diễn đàn game thủ Việt Nam");
        sb.append(" Version: 1.1.2" + "\n");
        sb.append("16 tháng năm 2012" + "\n");
        this.panel.setText(sb.toString());
    }

    public final void release() {
        // Key 9, 4 or 10 closes the screen. Key 12 is still checked in the same frame.
        if (KeyState.consumeKey(9, true)) {
            closeScreen();
        } else if (KeyState.consumeKey(4, true)) {
            closeScreen();
        } else if (KeyState.consumeKey(10, true)) {
            closeScreen();
        }
        if (KeyState.consumeKey(12, true)) {
            this.visible2 = !this.visible2;
        }
        // Each call advances the pager and then clears the keys, so unhandled keys do not carry
        // over to the next frame.
        this.panel.advance();
        KeyState.clearKeys();
    }
}
