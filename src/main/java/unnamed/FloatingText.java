/*
 * Draws floating text at a point. Style 6 draws a framed tooltip with a tail image, and style 5
 * draws red shadowed text. Styles 0 to 4 draw a sign and digits as frames from sprite set 14.
 * Callers set the public fields before drawLabel, and charWidth is set during drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText {
    public String text;
    public byte style;
    public byte spacing;
    public byte offsetX;
    public byte offsetY;
    public byte reserved;
    public byte align = 0;
    public byte maxChars = 12;

    private byte charWidth;

    public FloatingText() {
    }

    public final void drawLabel(Graphics g, int x, int y, boolean offsetRight) {
        if (this.style == 6) {
            String str = this.text;
            // The tooltip is eight wide characters wide. Text longer than 8 characters gets two
            // lines; shorter text is sized to fit, so 5 characters give 5 × wideCharWidth.
            int width = GraphicUtil.wideCharWidth << 3;
            int height = GraphicUtil.lineHeight;
            if (str.length() > 8) {
                height <<= 1;
            } else {
                width = GraphicUtil.wideCharWidth * str.length();
            }

            // The box is centred on x, with its bottom 6 pixels above y, and the tail image hangs
            // below it.
            int bx = x - width / 2;
            int by = y - height - 6;
            GraphicUtil.fillColorBandFramed(g, bx + 1, by + 2, width - 1, height - 3, -1073741824, 0);
            GraphicUtil.drawBorderLines(g, GameResources.tipSheet, bx, by, width, height);
            g.setColor(16777215);
            TextRenderer.drawText(g, str, bx, by, width);
            Image imgTemp = GameResources.tipImage;
            g.drawRegion(imgTemp, 0, 0, imgTemp.getWidth(), imgTemp.getHeight(), 1, x, by + height - 2, 20);
        } else {
            if (offsetRight) {
                x += this.offsetX;
            } else {
                x -= this.offsetX;
            }

            y += this.offsetY;
            int textStyle = -1;
            int signStyle = -1;
            // Each style picks a base frame for digits, a sign frame 10 above it, and a
            // per-character advance. An unlisted style leaves both frames at -1.
            switch (this.style) {
                case 0:
                    textStyle = 0;
                    signStyle = 10;
                    this.charWidth = 11;
                    break;
                case 1:
                    textStyle = 34;
                    signStyle = 44;
                    this.charWidth = 16;
                    break;
                case 2:
                    textStyle = 11;
                    signStyle = 21;
                    this.charWidth = 10;
                    break;
                case 3:
                    textStyle = 45;
                    signStyle = 55;
                    this.charWidth = 16;
                    break;
                case 4:
                    textStyle = 22;
                    signStyle = 32;
                    this.charWidth = 10;
                    break;
                case 5:
                    GraphicUtil.drawShadowText(g, this.text, x, y, 16711680, 0, 17);
                    return;
            }
            int width = 0;
            // Text without a leading sign gets '+' written back into text, so later calls keep the
            // sign. Empty text would fail at charAt(0).
            if (this.text.charAt(0) != '-' && this.text.charAt(0) != '+') {
                this.text = new StringBuffer().append('+').append(this.text).toString();
            }
            char sourceCharArr[] = this.text.toCharArray();
            if (signStyle == 32) {
                y += 20;
            }
            if (!offsetRight) {
                // When drawn to the left, the run is shifted left by 8 pixels per character.
                x -= sourceCharArr.length << 3;
            }
            for (int i = 0; i < sourceCharArr.length; i++) {
                // The digit frame is the character minus '0', so '7' selects frame base + 7.
                int number = sourceCharArr[i] - 48;
                if (i == 0) {
                    int extra = 0;
                    // The sign is always frame signStyle + 0. Sign styles 10 and 44 are lowered by
                    // 5 pixels.
                    if (signStyle == 10 || signStyle == 33 || signStyle == 44) {
                        extra = 5;
                    }
                    drawIcon(g, signStyle, 0, x + width, y + extra);
                } else if (this.align << 2 > i + 1) {
                    int drift;
                    if ((drift = i - this.align) < -3) {
                        drift = 1;
                    }
                    drawIcon(g, textStyle, number, x + width, y + drift * i);
                }
                // The pen advances for every character, whether it was drawn or not.
                width += this.charWidth;
            }
        }
    }

    /**
     * Anchor 17 is HCENTER | TOP, so each frame is centred on x.
     */
    private static void drawIcon(Graphics g, int base, int offset, int x, int y) {
        SpriteDrawer.drawSprite((byte) 14, g, x, y, -1, 17, base + offset, true);
    }
}
