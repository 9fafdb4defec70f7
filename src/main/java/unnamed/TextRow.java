/*
 * Lays out key/value text pairs in a grid of linesPerRow columns and pages it vertically. In each
 * pass the caller calls drawPair for every pair in order. drawPair skips pairs of earlier pages,
 * stops drawing once the row position passes limitY, and records how many pairs fit. advance then
 * moves to the next page or back to the first, and reset computes pageCount and rewinds the
 * layout. advance must come before reset, since it reads the y left by the pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRow {
    /**
     * x for the next pair; steps by columnWidth across a row and returns to resetX.
     */
    private int startX;
    private int y;
    private int limitY;
    public int baseY;
    public int resetX;
    private int linesPerRow = 1;

    /**
     * Pairs placed in the current row so far.
     */
    private byte lineCounter;
    private int columnWidth = 110;
    private byte rowHeight = (byte) GraphicUtil.lineHeight;
    /**
     * 1-based index of the first pair drawn on the current page; earlier pairs are skipped.
     */
    private int waitTicks = 1;
    /**
     * Pairs per page, measured on the pass that overflowed.
     */
    private int scrollStep;
    /**
     * Pairs seen in this pass, compared with waitTicks.
     */
    private int tickCounter;
    public byte page = 1;
    public byte pageCount = 1;
    /**
     * Pairs passed to drawPair since the last reset; reset turns this into pageCount.
     */
    private int frameCounter;
    private int[] values;
    public int normalColor = 0xFFEA00;
    public int highlightColor = 0xAEFF;

    /**
     * Column count comes from start.length, and the array is kept in values.
     */
    public TextRow(int x, int y, int startY, int columnWidth, int[] start) {
        this(x, y, startY, columnWidth, (byte) start.length);
        this.columnWidth = columnWidth;
        this.values = start;
        new ScrollLabel("", 25, y, GraphicUtil.wideCharWidth * 5, 0xF5E2A8);
    }

    public TextRow(int x, int y, int startY, int rowHeight, byte linesPerRow) {
        this.startX = x;
        this.resetX = x;
        this.tickCounter = y;
        this.y = y;
        this.limitY = startY;
        this.baseY = y;
        this.linesPerRow = linesPerRow;
    }

    public final void drawPair(Graphics g, String key, String value) {
        TextRow text = this;
        String s = key;
        String s2 = value;
        ++text.tickCounter;
        ++text.frameCounter;
        if (text.tickCounter < text.waitTicks) {
            return;
        }
        if (text.y > text.limitY) {
            // With baseY 10, rowHeight 15 and two per row, overflow at y 85 gives 75 / 15 * 2 = 10
            // pairs per page.
            text.scrollStep = (text.y - text.baseY) / text.rowHeight * text.linesPerRow;
            return;
        }
        int tagW = text.startX;
        int y = text.y;
        g.setColor(text.normalColor);
        if (s != null) {
            // Anchor 20 is TOP|LEFT; the value starts right after the key's width.
            g.drawString(s, tagW, y, 20);
            tagW += GraphicUtil.font.stringWidth(s);
        }
        g.setColor(text.highlightColor);
        if (s2 != null) {
            g.drawString(s2, tagW, y, 20);
        }
        ++text.lineCounter;
        // Columns fill left to right, then the row wraps to resetX one rowHeight lower.
        if (text.lineCounter < text.linesPerRow) {
            text.startX += text.columnWidth;
        } else {
            text.startX = text.resetX;
            text.lineCounter = 0;
            text.y += text.rowHeight;
        }
    }

    /**
     * A pass that overflowed leaves y above limitY, so the next page starts scrollStep pairs
     * later; otherwise the last page was shown and paging wraps to page 1.
     */
    public final void advance() {
        waitTicks += scrollStep;
        page++;
        if (y <= limitY) {
            page = 1;
            waitTicks = 1;
        }
        lineCounter = 0;
    }

    public final void reset() {
        byte rows = (byte) ((limitY - baseY) / rowHeight + 1);
        // baseY 10, limitY 70, rowHeight 15 and two per row give 5 rows; 23 pairs give 22 / 2 / 5
        // + 1 = 3 pages, and zero pairs still give 1.
        pageCount = (byte) ((frameCounter - 1) / linesPerRow / rows + 1);
        frameCounter = 0;
        y = baseY;
        startX = this.resetX;
        tickCounter = 0;
        lineCounter = 0;
    }

    /**
     * Draws a fixed strip from sprite sheet 16, showing the width and height values as digit
     * images from sheet 13 at hard-coded pixel offsets.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        int h = height;
        int w = width;
        int cy = y;
        int cx = x;
        Graphics graphics = g;
        SpriteSheet sheet = GameResources.sheets[16];
        graphics.setColor(0xFFFFFF);
        UiScreen.drawImage(g, sheet.getFrame(0), cx, cy, 20);
        cx += 21;
        UiScreen.drawImage(g, sheet.getFrame(2), cx, cy + 2, 20);
        cx += 9;
        UiScreen.drawImage(g, sheet.getFrame(1), cx, cy, 20);
        cx += 57;
        cy += 2;
        UiScreen.drawImage(g, sheet.getFrame(3), cx, cy, 20);
        cx += 4;
        // drawNumberImages returns the x after the digits, so the next image follows the number.
        cx = GraphicUtil.drawNumberImages(g, GameResources.sheets[13], cx + 2, cy, w);
        cx += 4;
        UiScreen.drawImage(g, sheet.getFrame(4), cx, cy - 2, 20);
        cx += 9;
        cx = GraphicUtil.drawNumberImages(g, GameResources.sheets[13], cx + 2, cy, h);
        // Frame 3 is drawn again after the second number with transform argument 2.
        UiScreen.drawImageRegion(g, sheet.getFrame(3), 0, 0, sheet.getFrame(3).getWidth(),
                sheet.getFrame(3).getHeight(), 2, cx, cy, 20);
    }
}
