/*
 * Shows a battlefield score list and a per-row detail view, with the current view held in the
 * static phase field. update builds the title bar, the paged roster and the detail pager, and must
 * run first. release reads keys for the current phase. From the list it can send packet 1253 and
 * close, or open the detail view; from the detail view it goes back to the list. paint draws the
 * title bar and then either the roster with its page indicator or the detail text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattlefieldScreen extends UiScreen {

    /**
     * Values of phase: 0 closes the screen on the next release call, 2 shows the roster list and 4
     * shows the detail text of the selected row.
     */
    private static final byte STATE_CLOSING = 0;
    private static final byte STATE_LIST = 2;
    private static final byte STATE_DETAIL = 4;
    private FrameWindow titleBar;
    private PagedMenu roster;
    /**
     * Top y of the page indicator drawn under the roster; update fixes it at 275.
     */
    private int rosterY;
    private TextPager infoPanel;
    /**
     * Static, so the current view is shared by all instances and kept after the screen closes; it
     * starts at the list view.
     */
    public static byte phase = STATE_LIST;

    /**
     * Re-enables player input and drops the loaded entries, so a later buildRoster returns null
     * and showRoleDetails shows its error dialog unless entries are set again.
     */
    public final void tick() {
        Player.instance.enableInput();
        BattlefieldLoader.entries = null;
    }

    /**
     * Only id 11000 is handled: it fills the detail text from the selected row, toggles the title
     * bar and switches to the detail view; other ids do nothing.
     */
    public final void setMode(int pid) {
        switch (pid) {
            case 11000:
                showRoleDetails();
                this.titleBar.toggle();
                phase = STATE_DETAIL;
                break;
        }
    }

    public final void paint(Graphics g) {
        this.titleBar.paint(g);
        switch (phase) {
            case STATE_LIST:
                this.roster.paint(g);
                // The page indicator only appears when there is more than one page, with the clip
                // widened to the whole design area first; its x is the centre minus 60, e.g. 60
                // for a design width of 240.
                if (this.roster.pageCount > 1) {
                    g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
                    TextRow.drawFrame(g, (GameScreen.designWidth >> 1) - 60,
                            this.rosterY, this.roster.page, this.roster.pageCount);
                    return;
                }
                return;

            case STATE_DETAIL:

                g.setColor(0xFFF000);
                this.infoPanel.paint(g);
                break;
        }
    }

    /**
     * Builds every widget of the screen; paint and release use titleBar, roster and infoPanel
     * without null checks, so this must run first. The detail pager covers the content area, and
     * the roster starts at the same origin but is 100 px shorter, which leaves room for the page
     * indicator.
     */
    public final void update() {
        byte[] colTypes = {0, 0};
        int[] colColors = {0x6FFF, 0xFFF000};
        this.infoPanel = new TextPager();
        this.infoPanel.x = GraphicUtil.margin;
        this.infoPanel.y = GraphicUtil.bottomInset;
        this.infoPanel.width = (short) GraphicUtil.contentWidth;
        this.infoPanel.height = (short) GraphicUtil.contentHeight;
        this.rosterY = 275;
        this.roster = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset,
                GraphicUtil.contentWidth, GraphicUtil.contentHeight - 100,
                GraphicUtil.lineHeight, buildRoster());
        this.titleBar = new FrameWindow((byte) 82, "Battlefield");
        // Two columns: the name, indented 28 and 120 wide, and the number, indented 155 and 70
        // wide.
        int[] colIndents = {28, 155};
        int[] colWidths = {120, 70};
        this.roster.setColumnData(colIndents, colColors, colWidths, colTypes);
    }

    /**
     * Turns each non-null loaded entry into a two-slot row of name and posY. Null entries are
     * skipped and the rows are packed, so trailing array slots stay null when entries has gaps;
     * returns null when nothing is loaded.
     */
    private static StringSlots[] buildRoster() {
        if (BattlefieldLoader.entries == null) {
            return null;
        }
        int n = BattlefieldLoader.entries.length;
        StringSlots[] items = new StringSlots[n];
        int next_slot = 0;
        for (int i = 0; i < n; i++) {
            BattlefieldEntry abs;
            if ((abs = BattlefieldLoader.entries[i]) == null) {
                continue;
            }
            items[next_slot] = new StringSlots();
            items[next_slot].allocSlots(2);
            // Category 0 names are wrapped in /Y0xff4200 ... y/ markup for the text renderer;
            // other names are used as they are.
            if (abs.category == 0) {
                items[next_slot].setSlot(0,"/Y0xff4200"+ BattlefieldLoader.entries[i].name+"y/" );
            } else {
                items[next_slot].setSlot(0, BattlefieldLoader.entries[i].name);
            }
            items[next_slot].setSlot(1, String.valueOf(BattlefieldLoader.entries[i].posY));
            next_slot++;
        }

        return items;
    }

    public final void release() {
        // Handles the keys for the current phase, then clears every key at the end so a press is
        // never seen again on the next call.
        switch (phase) {
            case STATE_CLOSING:
                closeScreen();
                break;

            case STATE_LIST:
                // Key 10 sends packet 1253 and closes the screen.
                if (KeyState.consumeKey(10, true)) {
                    Packet pkt = Packet.obtain((short) 1253);
                    NetworkClient.send(pkt);
                    closeScreen();
                }
                // Key 9 or key 4 opens the details of the selected row, as setMode does for id
                // 11000.
                if (KeyState.consumeKey(9, true)
                        || KeyState.consumeKey(4, true)) {
                    showRoleDetails();
                    this.titleBar.toggle();
                    phase = STATE_DETAIL;
                }
                // Roster navigation runs on every list call, after the key checks above.
                this.roster.handleInput();
                break;

            case STATE_DETAIL:
                // Key 10 returns to the list; otherwise the pager keeps advancing its text.
                if (KeyState.consumeKey(10, true)) {
                    this.titleBar.toggle();
                    phase = STATE_LIST;
                }
                this.infoPanel.advance();
                break;
        }

        KeyState.clearKeys();
    }

    /**
     * Uses the roster's selected index directly as an index into BattlefieldLoader.entries. When
     * there are no entries, no roster, the index is past the end or the slot is null, it opens the
     * same error dialog instead of changing the text.
     */
    private void showRoleDetails() {
        if (BattlefieldLoader.entries == null) {
            UIManager.createDialogWithoutId("Vai trò mà bạn đang xem không tồn tại");
            return;
        }
        if (this.roster == null) {
            UIManager.createDialogWithoutId("Vai trò mà bạn đang xem không tồn tại");
            return;
        }
        PagedMenu sel;
        int index = (sel = this.roster).selected;
        if (BattlefieldLoader.entries.length > index
                && BattlefieldLoader.entries[index] != null) {
            BattlefieldEntry ref = BattlefieldLoader.entries[index];
            // One line per value, each ending with a newline. Under these labels the fields are
            // count, minValue, maxValue, width, height, posX and posY, in that order.
            StringBuffer sb = new StringBuffer();
            sb.append(ref.name);
            sb.append("\n");
            sb.append("Kill:");
            sb.append(ref.count);
            sb.append("\n");
            sb.append("Trợ giúp:");
            sb.append(ref.minValue);
            sb.append("\n");
            sb.append("Death:");
            sb.append(ref.maxValue);
            sb.append("\n");
            sb.append("Raid:");
            sb.append(ref.width);
            sb.append("\n");
            sb.append("Tổng thiệt hại:");
            sb.append(ref.height);
            sb.append("\n");
            sb.append("Tổng điều trị:");
            sb.append(ref.posX);
            sb.append("\n");
            sb.append("Tổng số Ling Yu:");
            sb.append(ref.posY);
            sb.append("\n");
            this.infoPanel.setText(sb.toString());
        } else {
            UIManager.createDialogWithoutId("Vai trò mà bạn đang xem không tồn tại");
        }
    }

}
