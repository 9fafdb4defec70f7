/*
 * Draws and measures marked-up text in one pass. drawText walks the string, switching colour for
 * colour spans and handing icon, item, quest-number and digit marks to drawMark, which draws a
 * mark and returns its width. A null Graphics turns every step into measuring only, and
 * measureWidth and measureHeight rely on this. lastX carries the end x back to them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 带标记的文本绘制与折行。/Y0xRRGGBB…y/ 颜色，/Zssffz/ 图标，/Xssffccqx/ 物品格，/Qnq/ 任务图标，
 * /Lnl/ 数字图片，/E…e/ 链接数据（不显示）。
 */
public final class TextRenderer {
    public static SpriteSheet questNumberSheet;
    public static SpriteSheet levelSheet;
    // x just past the last drawn glyph or icon.
    public static int lastX;
    // Lines outside clipTop..clipBottom are skipped; clipBottom 0 turns this off.
    public static int clipTop;
    public static int clipBottom;

    public static int drawText(Graphics g, String text, int x, int y, int width, int color) {
        g.setColor(color);
        return drawText(g, text, x, y, width);
    }

    /**
     * Draws in the current colour, wrapping at width, and returns lines * lineHeight. With g null
     * it only measures; a null text is an empty one.
     */
    public static int drawText(Graphics g, String text, int x, int y, int width) {
        int lh = GraphicUtil.lineHeight;
        int base = (g == null) ? 0 : g.getColor();
        // Index of the 'y/' that closes the open colour span, or -1 when no span is open.
        int colorEnd = -1;
        int cx = x;
        int cy = y;
        int len = (text == null) ? 0 : text.length();
        int i = 0;
        while (i < len) {
            // Reaching the closer restores the starting colour and skips the two closing
            // characters.
            if (i == colorEnd) {
                if (g != null) {
                    g.setColor(base);
                }
                i += 2;
                continue;
            }
            char c = text.charAt(i);
            char tag = (c == '/' && i + 1 < len) ? text.charAt(i + 1) : 0;
            // A mark is '/' plus one of YZXQLE, closed by the same letter in lowercase followed by
            // '/'. Without a closer, the slash is drawn as a plain character.
            int end = ("YZXQLE".indexOf(tag) < 0) ? -1 : text.indexOf((char) (tag + 32) + "/", i + 2);
            if (end >= 0 && tag == 'Y') {
                if (g != null) {
                    // The six hex digits follow '/Y0x'. For '/Y0xff0000abcy/' the colour becomes
                    // ff0000, drawing resumes at 'a', and the span ends at index 13.
                    g.setColor(Integer.parseInt(text.substring(i + 4, i + 10), 16));
                }
                colorEnd = end;
                i += 10;
                continue;
            }
            String body = (end < 0) ? null : text.substring(i + 2, end);
            // Marks are measured with a null Graphics before drawing so that wrapping accounts for
            // their width; an E mark measures 0.
            int w = (body == null) ? GraphicUtil.font.charWidth(c) : drawMark(null, tag, body, 0, 0);
            // Wraps on a plain newline, or when the item would pass the right edge. It never wraps
            // at line start, so an item wider than width is still drawn on its own line.
            if (c == '\n' && body == null || cx + w > x + width && cx > x) {
                cx = x;
                cy += lh;
            }
            // With clipping on, only lines overlapping clipTop..clipBottom are drawn, though every
            // line is still measured.
            if (g != null && c != '\n' && (clipBottom == 0 || cy + lh > clipTop && cy < clipBottom)) {
                if (body == null) {
                    g.drawChar(c, cx, cy, 20);
                } else {
                    drawMark(g, tag, body, cx, cy);
                }
            }
            if (c != '\n' || body != null) {
                cx += w;
            }
            i = (body == null) ? i + 1 : end + 2;
        }
        if (g != null) {
            g.setColor(base);
        }
        lastX = cx;
        // The result is at least one line: an empty text returns lh, and two wrapped lines return
        // 2 * lh.
        return cy - y + lh;
    }

    public static int measureWidth(String text) {
        // Nothing wraps here, so for text with newlines the result is the width of the last line
        // only.
        drawText(null, text, 0, 0, Integer.MAX_VALUE);
        return lastX;
    }

    public static int measureHeight(String text, int width) {
        return drawText(null, text, 0, 0, width);
    }

    // Draws one markup item at x, y (g null only measures) and returns its width.
    private static int drawMark(Graphics g, char tag, String body, int x, int y) {
        switch (tag) {
            case 'Z':
                // Each two-digit field is stored plus 10, so body '1215' draws sprite set 2, frame
                // 5.
                return SpriteDrawer.drawSprite((byte) (Integer.parseInt(body.substring(0, 2)) - 10), g, x, y, -1, 20,
                        Integer.parseInt(body.substring(2)) - 10, true);
            case 'X':
                if (g != null) {
                    SpriteDrawer.drawFramedSprite((byte) (Integer.parseInt(body.substring(0, 2)) - 10), g, x, y, -1, 20,
                            Integer.parseInt(body.substring(2, 4)) - 10, true, (byte) (Integer.parseInt(body.substring(4, 6)) - 10));
                }
                // The width is the fixed cell width, so measuring needs no drawing.
                return SpriteDrawer.cellWidth;
            case 'Q':
                return drawImage(g, questNumberSheet.getFrame(Integer.parseInt(body)), x, y);
            case 'L':
                int w = 0;
                for (int i = 0; i < body.length(); i++) {
                    // Each digit picks its own frame, and the frames are laid left to right.
                    w += drawImage(g, levelSheet.getFrame(body.charAt(i) - '0'), x + w, y);
                }
                return w;
        }
        return 0;
    }

    private static int drawImage(Graphics g, Image img, int x, int y) {
        if (img == null) {
            // A missing frame takes no space.
            return 0;
        }
        if (g != null) {
            g.drawImage(img, x, y, 20);
        }
        return img.getWidth();
    }
}
