/*
 * Draws one line of text clipped to a fixed width, drawing it fixed when it fits and sliding it
 * leftward by 2 pixels per paint when it does not. Text width is measured lazily in paint and
 * cached until setText marks it stale.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollLabel {

    public int x;
    public int y;
    public String text;
    private int scrollX;
    public int width;
    private int color;
    public int textWidth;

    public ScrollLabel(String text, int x, int y, int width, int color) {
        this.scrollX = this.x = x;
        this.y = y;
        this.width = width;
        this.color = color;
        this.setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        // Empty or null text keeps the previous cached width instead of marking it stale.
        if (text == null || text.length() == 0) {
            return;
        }

        this.textWidth = -1;
    }

    public final void paint(Graphics canvas) {
        // A width of 0 or less is recomputed, so -1 from setText forces one new measurement.
        if (this.textWidth <= 0) {
            this.textWidth = TextRenderer
                    .measureWidth(this.text);
        }

        canvas.setClip(this.x, this.y, this.width, GraphicUtil.lineHeight);
        if (this.textWidth < this.width) {
            TextRenderer.drawText(canvas, this.text, this.x, this.y, 1000,
                    this.color);
            canvas.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
        } else {
            this.scrollX -= 2;
            // With x 10, width 100 and a 150-pixel text, scrollX falls from 10 until it reaches
            // -142, then restarts at 100, the width value.
            if (this.scrollX + this.textWidth < this.x) {
                this.scrollX = this.width;
            }

            TextRenderer.drawText(canvas, this.text, this.scrollX, this.y,
                    1000, this.color);
            // Resets the clip to the whole screen so later drawing is not limited to this label.
            canvas.setClip(0, 0, GameScreen.screenWidth,
                    GameScreen.screenHeight);
        }

    }
}
