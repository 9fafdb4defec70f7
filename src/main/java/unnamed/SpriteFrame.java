package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame {
    public short offsetX;
    public short offsetY;
    byte flipX;
    byte flipY;
    byte frame;
    public Image image;

    // Transform used in place of each transform when drawing mirrored
    private static byte[] flipMap = {2, 3, 0, 1, 5, 4, 7, 6};

    /**
     * Draws this SpriteFrame onto the given graphics context at the specified screen position.
     *
     * When no image is present the method draws a fallback "*" glyph at the adjusted position.
     * When an image exists, the method applies horizontal mirroring if requested and draws
     * the image, using the frame value as transform when it is non-zero.
     *
     * @param g          the graphics context to draw into
     * @param x          base x coordinate where the sprite will be drawn
     * @param y          base y coordinate where the sprite will be drawn
     * @param textAnchor anchor used only when drawing the fallback text glyph
     * @param mirrored   if true, apply horizontal mirroring using the frame flip map
     */
    public void drawSprite(Graphics g, int x, int y, int textAnchor, boolean mirrored) {
        if (this.image == null) {
            g.drawString("*", x + this.offsetX, y + this.offsetY, textAnchor);
            return;
        }
        if (this.image != SpriteSheet.placeholderImage) {
            int translatedX;
            int f = this.frame;
            int anchor = 20;
            int translatedY = y + this.offsetY;
            if (mirrored) {
                f = flipMap[f];
                anchor = 24;
                translatedX = x - this.offsetX;
            } else {
                translatedX = x + this.offsetX;
            }
            if (f == 0) {
                g.drawImage(this.image, translatedX, translatedY, anchor);
            } else {
                g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), f, translatedX, translatedY, anchor);
            }
        }
    }
}
