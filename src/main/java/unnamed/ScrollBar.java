/*
 * Draws a vertical scroll bar whose thumb shows which of taskMax entries is selected. The caller
 * must set taskMax first. drawScrollBar then sizes the thumb from the bar height and tiles a track
 * image. It adds edge lines, the thumb and end caps, taking images from sprite sheet 9.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar {
    /**
     * Thumb height from the latest draw; recomputed on every call.
     */
    private int unitHeight = 0;
    /**
     * Entry count; until set to a positive value, drawScrollBar prints a message and draws
     * nothing.
     */
    public int taskMax = -1;

    public final void drawScrollBar(Graphics g, int select, int x, int y, int height) {
        if (taskMax <= 0) {
            System.out.println("DrawTool.drawScrollBar() taskMax  没有赋值");
            return;
        }
        // Twelve pixels are kept for the caps; height 115 with taskMax 5 gives 103 / 5 = 20.
        unitHeight = (height - 12) / taskMax;
        int thumbOffset;
        // With unit 20, select 2 gives offset 40; select 0 gives 0, which is bumped to 1.
        if ((thumbOffset = select * unitHeight) == 0) {
            thumbOffset = 1;
        }
        // The last entry is pinned to the bottom so the division remainder leaves no gap: height
        // 115 gives 83 instead of 80.
        if (select == taskMax - 1) {
            thumbOffset = height - unitHeight - 12;
        }

        // track
        UiScreen.setClip(g, x, y, 30, height);
        Image trackImage;
        int tileHeight = (trackImage = GameResources.sheets[9].getFrame(2)).getHeight();
        int tileY = y;
        // Tiles are clipped to a 20-pixel strip ending 8 pixels above the bottom, so the last tile
        // cannot overrun the end cap.
        g.setClip(x - 2, y, 20, height - 8);
        for (; tileY < y + height - 10; tileY += tileHeight) {
            UiScreen.drawImage(g, trackImage, x, tileY, 20);
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0);
        g.drawLine(x - 1, y, x - 1, y + height - 8);
        g.drawLine(x - 3, y, x - 3, y + height - 8);
        g.setColor(5592405);
        g.drawLine(x + 16, y, x + 16, y + height - 8);
        g.drawLine(x + 18, y, x + 18, y + height - 8);
        g.setColor(940218);
        g.drawLine(x - 2, y, x - 2, y + height - 8);
        g.setColor(40176);
        g.drawLine(x + 17, y, x + 17, y + height - 8);

        // thumb
        int thumbHeight = unitHeight;
        int thumbY = y + thumbOffset;
        int thumbX = x + 1;
        g.setColor(24985);
        g.fillRect(thumbX, thumbY, 8, thumbHeight);
        g.setColor(40176);
        g.fillRect(thumbX + 7, thumbY, 7, thumbHeight);
        g.setColor(45055);
        g.drawLine(thumbX, thumbY, thumbX, thumbY + thumbHeight - 1);
        g.setColor(52223);
        g.drawLine(thumbX + 14, thumbY, thumbX + 14, thumbY + thumbHeight - 1);
        Image thumbCap = GameResources.sheets[9].getFrame(0);
        // The cap is drawn at the thumb's top and again at its bottom edge with transform argument
        // 1 and anchor 36.
        UiScreen.drawImage(g, thumbCap, thumbX, thumbY, 20);
        UiScreen.drawImageRegion(g, thumbCap, 0, 0, thumbCap.getWidth(), thumbCap.getHeight(), 1, thumbX,
                thumbY + thumbHeight, 36);

        // end caps
        UiScreen.setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Image endCap = GameResources.sheets[9].getFrame(1);
        UiScreen.drawImage(g, endCap, x - 4, y - 5, 20);
        UiScreen.drawImageRegion(g, endCap, 0, 0, endCap.getWidth(), endCap.getHeight(), 1, x - 4,
                y + height - 5, 36);
    }
}
