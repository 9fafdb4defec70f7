/*
 * Static drawing and layout helpers for a MIDP lcdui screen, sized from GameScreen's design and
 * screen dimensions. The static initializer fixes one small system font and derives line height
 * and the content area from it and the design size. Text routines draw offset copies to make
 * outlines and wrap text through drawWrappedText, which also measures when given no Graphics.
 * Boxes and bars are built from line draws plus one corner tile drawn four ways with drawRegion
 * mirror and rotate transforms. loadFrameImages must run before drawYellowFrame or drawSideBorders
 * can draw their tiles, and several routines reset the clip to the full screen, so callers cannot
 * rely on a clip surviving them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制 / 布局工具集。
 */
public final class GraphicUtil {

    /**
     * Shared small plain system font; drawWrappedText and measureText take character widths from
     * it.
     */
    public static Font font;
    /**
     * Pixel height of font, the vertical step between wrapped lines.
     */
    public static int lineHeight;
    /**
     * Width of one wide CJK glyph in font.
     */
    public static int wideCharWidth;
    /**
     * Corner tile for drawYellowFrame; null until loadFrameImages finds sheet 9.
     */
    private static Image frameImage;
    /**
     * Tile that drawSideBorders places at its corners, also taken from sheet 9.
     */
    private static Image sideBorderImage;

    /**
     * Horizontal margin of 25 px per side; contentWidth subtracts it twice.
     */
    public static short margin;
    public static short bottomInset;
    /**
     * designWidth minus both margins, e.g. a 240-px design gives 240 - 50 = 190.
     */
    public static final int contentWidth;
    /**
     * designHeight minus a literal 50, the same amount bottomInset starts at.
     */
    public static final int contentHeight;
    /**
     * Footer end and middle pieces, loaded lazily on the first drawFooterBar call.
     */
    private static Image barEndImage;
    private static Image barMidImage;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        wideCharWidth = font.charWidth('微');
        margin = 25;
        bottomInset = 50;
        contentWidth = GameScreen.designWidth - (margin << 1);
        contentHeight = GameScreen.designHeight - 50;
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges (rx + rw,
     * ry + rh) as outside.
     */
    public static boolean isInRect(int px, int py, int rx, int ry, int rw, int rh) {
        return (px >= rx) && (py >= ry) && (px < (rx + rw)) && (py < (ry + rh));
    }

    /**
     * Compares radius with approxDistance, so the boundary is a rough circle, not an exact one.
     */
    public static boolean isNear(int ax, int ay, int bx, int by, int radius) {
        return approxDistance(ax, ay, bx, by) <= radius;
    }

    // 用移位运算近似欧氏距离
    public static int approxDistance(int x1, int y1, int x2, int y2) {
        int ax = Math.abs(x1 - x2);
        int ay = Math.abs(y1 - y2);
        int max = ax;
        int min = ay;
        // Orders the two axis distances so max holds the larger one, since the two weights below
        // differ.
        if (ax < ay) {
            max = ay;
            min = ax;
        }
        // The shifts compute 240*max + 118*min, and >> 8 divides by 256, about 0.94*max +
        // 0.46*min; offsets 3 and 4 give (960 + 354) >> 8 = 5.
        int v = (max << 8) - (max << 4) + (min << 7) - (min << 3) - (min << 1);
        return v >> 8;
    }

    /**
     * Draws the text eight times in shadowColor at every offset around (x+1, y+1), then once in
     * textColor there, giving a 1-pixel outline; the visible text sits one pixel right of and
     * below (x, y).
     */
    public static void drawShadowText(Graphics g, String text, int x, int y,
            int textColor, int shadowColor, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, x + 2, y, anchor);
        g.drawString(text, x, y + 2, anchor);
        g.drawString(text, x, y, anchor);
        g.drawString(text, x + 2, y + 2, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y + 2, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 2, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x + 1, y + 1, anchor);
    }

    /**
     * Same eight-around-one outline as drawShadowText but through drawWrappedText at 200 px wide,
     * with a black outline and red text, anchored TOP | HCENTER.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y,
            int p5, int p6, int p7, int p8) {
        g.setColor(0);
        drawWrappedText(g, text, x + 2, y, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x, y + 2, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x, y, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x + 2, y + 2, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x + 1, y, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x + 1, y + 2, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x, y + 1, Graphics.TOP | Graphics.HCENTER, 200);
        drawWrappedText(g, text, x + 2, y + 1, Graphics.TOP | Graphics.HCENTER, 200);
        g.setColor(0x00FF0000);
        drawWrappedText(g, text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER, 200);
    }

    public static void drawPlainText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public static void applyColor(Graphics g, int colorRgb) {
        g.setColor(colorRgb);
    }

    /**
     * Draws text wrapped to maxWidth, one substring per line, each line lineHeight lower, and
     * returns the height used; with g null it only measures. A line ends at the end of the text,
     * before a '\n', or before the character whose width would push the run past maxWidth; a run
     * reaching exactly maxWidth keeps that character. Each line takes at least one character, so a
     * glyph wider than maxWidth still advances.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int anchor, int maxWidth) {
        int totalLen = text.length();
        int startY = y;
        int runW = 0;
        int startIdx = 0;
        int charCnt = 1;
        boolean anyLine = false;
        while (startIdx < totalLen) {
            char c = text.charAt(startIdx);
            runW += font.charWidth(c);
            while (runW < maxWidth) {
                if (startIdx + charCnt == totalLen) {
                    break;
                }
                char next = text.charAt(startIdx + charCnt);
                c = next;
                // The newline is not consumed here, so it becomes the first character of the next
                // line's substring.
                if (next == '\n') {
                    break;
                }
                runW += font.charWidth(c);
                if (runW > maxWidth) {
                    // The character that would overrun maxWidth starts the next line.
                    break;
                }
                charCnt++;
            }
            if (g != null) {
                g.drawSubstring(text, startIdx, charCnt, x, y, anchor);
            }
            runW = 0;
            startIdx += charCnt;
            charCnt = 1;
            anyLine = true;
            y += lineHeight;
        }
        // Adds one more lineHeight after the last line. Example: at 12 px per character and
        // maxWidth 200 a line holds 16 characters (192 px), since a 17th makes 204; 20 such
        // characters take two lines and return 3 * lineHeight, while empty text returns 0.
        if (anyLine) {
            y += lineHeight;
        }
        return y - startY;
    }

    /**
     * Single-line width in font, with no wrapping.
     */
    public static int measureText(String text) {
        return font.stringWidth(text);
    }

    /**
     * Fills the rectangle with stacked rows of an 18x18 solid tile: count full rows, then the
     * leftover height under a clip so the last row is cut, e.g. h = 40 gives two 18-px rows and a
     * 4-px row. Ends by resetting the clip to the full screen.
     */
    public static void fillColorBand(Graphics g, int x, int y, int w, int h, int color) {
        int bw = w;
        int rh = h;
        int stripH = 18;
        int count = rh / stripH;
        Image tile = createSolidTile(color, stripH, stripH);
        int yy = y;
        int i = 0;
        while (i < count) {
            tileImageHorizontal(g, tile, x, yy, bw, 0);
            yy += stripH;
            i++;
        }
        int tail = rh % stripH;
        if (tail > 0) {
            g.setClip(x, yy, bw, tail);
            tileImageHorizontal(g, tile, x, yy, bw, 0);
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Fills, then outlines one pixel outside the filled area in the border color.
     */
    public static void fillColorBandFramed(Graphics g, int x, int y, int w, int h, int fill, int border) {
        fillColorBand(g, x, y, w, h, fill);
        g.setColor(border);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    /**
     * Returns an 18x18 tile of color with its alpha byte honoured, cached in
     * GameResources.textureCache keyed only by color; the pixel array is fixed at 18 * 18 = 324,
     * so w and h do not change the size.
     */
    public static Image createSolidTile(int color, int w, int h) {
        Integer key = new Integer(color);
        Image cached = (Image) GameResources.textureCache.get(key);
        if (cached == null) {
            int[] px = new int[324];
            for (int i = 0; i < px.length; i++) {
                px[i] = color;
            }
            cached = Image.createRGBImage(px, 18, 18, true);
            GameResources.textureCache.put(key, cached);
        }
        return cached;
    }

    /**
     * Draws value, clamped to 99, as digit images from sheet 11, frame index equal to the digit,
     * bottom-anchored at y. A single digit is centred on x; with two, the units are left-anchored
     * and the tens right-anchored at x, so for 42 the '4' ends and the '2' starts at x.
     */
    public static void drawNumberIcons(Graphics g, int x, int y, int value) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (value > 99) {
            value = 99;
        }
        int tens = value / 10;
        int units = value % 10;
        int anchor = (tens <= 0) ? 33 : 36;
        g.drawImage(GameResources.sheets[11].getFrame(units), x, y, anchor);
        if (tens > 0) {
            g.drawImage(GameResources.sheets[11].getFrame(tens), x, y, 40);
        }
    }

    /**
     * Draws value, clamped to 99, left to right from the top-left (x, y) with sheet's digit frames
     * and returns the x just past the last digit. If the units frame is missing nothing is drawn
     * and x comes back unchanged.
     */
    public static int drawNumberImages(Graphics g, SpriteSheet sheet, int x, int y, int value) {
        int anchor = 20;
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (value > 99) {
            value = 99;
        }
        int tens = value / 10;
        Image units = sheet.getFrame(value % 10);
        if (units == null) {
            return x;
        }
        if (tens > 0) {
            // Tens digit first; its width shifts x for the units digit.
            Image hundreds = sheet.getFrame(tens);
            g.drawImage(hundreds, x, y, anchor);
            x += hundreds.getWidth();
        }
        g.drawImage(units, x, y, anchor);
        return x + units.getWidth();
    }

    /**
     * Repeats tile downward totalH / imgH times, then draws the top rem rows of the tile for the
     * leftover height; trans 0 takes the plain drawImage path, other values go through drawRegion
     * with that transform.
     */
    public static void tileImageVertical(Graphics g, Image tile, int x, int y, int totalH, int trans) {
        int imgW = tile.getWidth();
        int imgH = tile.getHeight();
        int anch = 20;
        int full = totalH / imgH;
        int i = 0;
        while (i < full) {
            if (trans == 0) {
                g.drawImage(tile, x, y, anch);
            } else {
                g.drawRegion(tile, 0, 0, imgW, imgH, trans, x, y, anch);
            }
            y += imgH;
            i++;
        }
        int rem = totalH % imgH;
        g.drawRegion(tile, 0, 0, imgW, rem, trans, x, y, anch);
    }

    /**
     * Full tiles to the right, then the left rem columns of the tile when totalW is not a multiple
     * of its width, e.g. totalW 50 with an 18-px tile draws two tiles and a 14-px slice.
     */
    public static void tileImageHorizontal(Graphics g, Image tile, int x, int y, int totalW, int trans) {
        int imgW = tile.getWidth();
        int imgH = tile.getHeight();
        int anch = 20;
        int full = totalW / imgW;
        int i = 0;
        while (i < full) {
            if (trans == 0) {
                g.drawImage(tile, x, y, anch);
            } else {
                g.drawRegion(tile, 0, 0, imgW, imgH, trans, x, y, anch);
            }
            x += imgW;
            i++;
        }
        int rem = totalW % imgW;
        if (rem != 0) {
            g.drawRegion(tile, 0, 0, rem, imgH, trans, x, y, anch);
        }
    }

    /**
     * Builds four corners from one tile: top-left as is, bottom-left with transform 1 (a vertical
     * flip) anchored bottom-left at y + h, top-right mirrored and anchored top-right at x + w, and
     * bottom-right rotated 180 degrees anchored at (x + w, y + h).
     */
    public static void drawCornerFrame(Graphics g, Image tile, int x, int y, int w, int h) {
        int tileW = tile.getWidth();
        int tileH = tile.getHeight();
        int anch = 20;
        g.drawImage(tile, x, y, anch);
        g.drawRegion(tile, 0, 0, tileW, tileH, 1, x, y + h, 32 | 4);
        g.drawRegion(tile, 0, 0, tileW, tileH, 2, x + w, y, 16 | 8);
        g.drawRegion(tile, 0, 0, tileW, tileH, 3, x + w, y + h, 32 | 8);
    }

    /**
     * Top-only pair: the tile at x and its mirror right-anchored at x + w.
     */
    public static void drawSideCorners(Graphics g, Image tile, int x, int y, int w) {
        int tileW = tile.getWidth();
        int tileH = tile.getHeight();
        g.drawImage(tile, x, y, 20);
        g.drawRegion(tile, 0, 0, tileW, tileH, 2, x + w, y, 16 | 8);
    }

    /**
     * Takes frames 3 and 4 of sheet 9; if the sheet is unavailable the previous images stay, which
     * are null before the first successful load.
     */
    public static void loadFrameImages() {
        SpriteSheet model = GameResources.getSheet(9);
        if (model == null) {
            return;
        }
        frameImage = model.getFrame(3);
        sideBorderImage = model.getFrame(4);
    }

    /**
     * Does nothing until loadFrameImages has set sideBorderImage. Otherwise fills a dark column 2
     * * tileW + 3 wide and h tall, then places one corner pair at its top and another at y + h -
     * 1.
     */
    public static void drawSideBorders(Graphics g, int x, int y, int h) {
        if (sideBorderImage == null) {
            return;
        }
        int tileW = sideBorderImage.getWidth();
        tileW <<= 1;
        g.setColor(0x154155);
        g.fillRect(x, y, tileW + 3, h);
        drawSideCorners(g, sideBorderImage, x + 3, y, tileW);
        drawSideCorners(g, sideBorderImage, x + 3, y + h - 1, tileW);
    }

    public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
        drawYellowFrame(g, x, y, w, h);
    }

    /**
     * Yellow rectangle whose side lines start 7 px below the top and stop 7 px above the bottom,
     * leaving room for the frameImage corner tiles; it needs loadFrameImages first and leaves a
     * full-screen clip.
     */
    public static void drawYellowFrame(Graphics g, int x, int y, int w, int h) {
        int corner = 7;
        g.setColor(0xFFF000);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y + h, x + w - 1, y + h);
        g.drawLine(x + 1, y + corner, x + 1, y + h - corner - 1);
        g.drawLine(x + w - 2, y + corner, x + w - 2, y + h - corner - 1);
        drawCornerFrame(g, frameImage, x, y, w, h);
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public static void drawItemMessageBox(Graphics g, SpriteSheet model, int x, int y, int w, int h, boolean right) {
        drawItemMessageBoxAt(g, model, x, y, w, h, right, 0);
    }

    /**
     * White box with drawBorderLines edges and a tail image, frame 0 of model. The right flag
     * first moves the tail to the right edge and mirrors it; style then decides: 0 keeps that
     * choice 9 px above the box, 1 puts it below the left part flipped vertically whatever right
     * is, and 2 forces the mirrored top-right tail.
     */
    public static void drawItemMessageBoxAt(Graphics g, SpriteSheet model, int x, int y, int w, int h, boolean right, int style) {
        // A null model only logs and returns, so nothing is drawn.
        if (model == null) {
            System.out.println("GraphicUtil.drawItemMesBox() null");
            return;
        }
        g.setClip(x - 1, y - 1, x + w, y + h);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 1, y + 2, w - 1, h - 3);
        drawBorderLines(g, model, x, y, w, h);
        Image tail = model.getFrame(0);
        int anch = 20;
        int tailX = x + 10;
        int tailY = 0;
        int trans = 0;
        if (right) {
            trans = 2;
            tailX = x + w - SpriteDrawer.cellWidth;
            tailY = y - 9;
        }
        switch (style) {
            case 0:
                tailY = y - 9;
                break;
            case 1:
                tailX = x + 10;
                tailY = y + h - 2;
                trans = 1;
                break;
            case 2:
                tailX = x + w - SpriteDrawer.cellWidth;
                tailY = y - 9;
                trans = 2;
                break;
        }
        g.drawRegion(tail, 0, 0, tail.getWidth(), tail.getHeight(), trans, tailX, tailY, anch);
    }

    /**
     * Draws a three-tone outline (black on the edge, light blue one pixel outside, dark blue one
     * pixel inside), then corner frame 1 of model around the box grown by one pixel at the left
     * and top and two at the right and bottom. The clip is first reset to the full screen, so a
     * caller's clip does not limit these lines.
     */
    public static void drawBorderLines(Graphics g, SpriteSheet model, int x, int y, int w, int h) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0x000000);
        g.drawLine(x + 3, y, x + w - 3, y);
        g.drawLine(x + 3, y + h, x + w - 3, y + h);
        g.drawLine(x, y + 3, x, y + h - 3);
        g.drawLine(x + w, y + 2, x + w, y + h - 3);
        g.setColor(0x00AEFF);
        g.drawLine(x + 3, y - 1, x + w - 3, y - 1);
        g.drawLine(x - 1, y + 3, x - 1, y + h - 3);
        g.drawLine(x + w + 1, y + 3, x + w + 1, y + h - 3);
        g.drawLine(x + 3, y + h + 1, x + w - 3, y + h + 1);
        g.setColor(0x064880);
        g.drawLine(x + 2, y + 1, x + w - 1, y + 1);
        g.drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
        g.drawLine(x + 1, y + 3, x + 1, y + h - 3);
        g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 3);
        drawCornerFrame(g, model.getFrame(1), x - 1, y - 1, w + 3, h + 3);
    }

    /**
     * Frame 35 of sheet 10, top-left anchored.
     */
    public static void drawMarkIcon(Graphics g, int x, int y) {
        g.drawImage(GameResources.sheets[10].getFrame(35), x, y, 20);
    }

    /**
     * Logs and returns on a null portrait. Otherwise draws a 30-px-wide cap: dark fill, the
     * portrait at x and its mirror right-anchored at x + 30, a light line above and a bright blue
     * line below.
     */
    public static void drawPointBox(Graphics g, Image portrait, int x, int y, int boxW) {
        if (portrait == null) {
            System.out.println("GraphicUtil.paintPointBox() img null");
            return;
        }
        int cap = 30;
        int headW = cap - 2;
        g.setColor(0x154155);
        int imgH = portrait.getHeight();
        g.fillRect(x + 1, y, headW, imgH + 1);
        g.drawImage(portrait, x, y, 20);
        int imgW = portrait.getWidth();
        g.drawRegion(portrait, 0, 0, imgW, imgH, 2, x + cap, y, 16 | 8);
        g.setColor(0xC0EBFB);
        g.drawLine(x + 1, y - 1, x + headW, y - 1);
        g.setColor(0x24B6EB);
        g.drawLine(x + 1, y + imgH + 1, x + headW, y + imgH + 1);
    }

    /**
     * Semi-transparent black fill, alpha 0xB0 through createSolidTile's alpha tile, with a black
     * edge, then drawPanelFrame around it.
     */
    public static void drawShadowPanel(Graphics g, int x, int y, int w, int h) {
        fillColorBandFramed(g, x, y, w, h, 0xB0000000, 0);
        drawPanelFrame(g, x, y, w, h);
    }

    /**
     * Three nested rectangles 2, 3 and 4 px outside the area, then GameResources.backImage as four
     * corners flipped with the same transforms as drawCornerFrame, placed 4 px out horizontally
     * and 7 px out vertically.
     */
    public static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x09A7C9);
        g.drawRect(x - 2, y - 2, w + 3, h + 3);
        g.setColor(0x0C6ACD);
        g.drawRect(x - 3, y - 3, w + 5, h + 5);
        g.setColor(0x000000);
        g.drawRect(x - 4, y - 4, w + 7, h + 7);
        Image back = GameResources.backImage;
        int bw = back.getWidth();
        int bh = back.getHeight();
        g.drawImage(back, x - 4, y - 7, 20);
        g.drawRegion(back, 0, 0, bw, bh, 1, x - 4, y + h + 7, 32 | 4);
        g.drawRegion(back, 0, 0, bw, bh, 2, x + w + 4, y - 7, 16 | 8);
        g.drawRegion(back, 0, 0, bw, bh, 3, x + w + 4, y + h + 7, 32 | 8);
    }

    /**
     * Uses frame 32 of the back model's first sheet: part 0 draws it flipped vertically at (lx,
     * ly), part 1 draws it upright at (rx, ry), and part 2 draws both; other values draw nothing.
     */
    public static void drawSelectMark(Graphics g, byte part, int lx, int ly, int rx, int ry) {
        Image mark = GameResources.backModel.textures[0].getFrame(32);
        int trans = 1;
        int parts = 2;
        int anch = 17;
        if (part == 0 || part == parts) {
            g.drawRegion(mark, 0, 0, mark.getWidth(), mark.getHeight(), trans, lx, ly, anch);
        }
        if (part == 1 || part == parts) {
            g.drawImage(mark, rx, ry, anch);
        }
    }

    /**
     * Draws the same mark flipped vertically at (x, y) and, when offset is positive, an upright
     * copy offset pixels lower, after resetting the clip to the full screen.
     */
    public static void drawArrowMark(Graphics g, byte flag, int x, int y, int offset) {
        Image mark = GameResources.backModel.textures[0].getFrame(32);
        int anch = 17;
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.drawRegion(mark, 0, 0, mark.getWidth(), mark.getHeight(), 1, x, y, anch);
        if (offset > 0) {
            g.drawImage(mark, x, y + offset, anch);
        }
    }

    /**
     * Draws the frame-32 mark with the caller's transform, anchored TOP | HCENTER at (x, y).
     */
    public static void drawIconAt(Graphics g, int x, int y, int trans) {
        Image mark = GameResources.backModel.textures[0].getFrame(32);
        int anch = 17;
        // Clip is set to the designWidth x designHeight area, not screenWidth x screenHeight as elsewhere.
        g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
        g.drawRegion(mark, 0, 0, mark.getWidth(), mark.getHeight(), trans, x, y, anch);
    }

    /**
     * When left is given it supplies two corner frames of 2w by 2h, one at startX and one ending
     * at startX + width; right is drawn top-left 4 px in from the left end and center top-right 4
     * px in from the right end, both 2 px down.
     */
    public static void drawTitleBar(Graphics g, Image left, Image right, Image center,
            int startX, int startY, int width) {
        if (left != null) {
            int w = left.getWidth();
            int h = left.getHeight();
            drawCornerFrame(g, left, startX, startY, w << 1, h << 1);
            drawCornerFrame(g, left, startX + width - (w << 1), startY, w << 1, h << 1);
        }
        if (right != null) {
            g.drawImage(right, startX + 4, startY + 2, 20);
        }
        if (center != null) {
            g.drawImage(center, startX + width - 4, startY + 2, 16 | 8);
        }
    }

    /**
     * Loads frames 11 and 12 of the back model once, then draws two groups bottom-anchored on y:
     * end, middle, middle and mirrored end from x rightwards, and the same sequence right-anchored
     * so it finishes at x + width. The optional caps sit 2 px above y near each outer end.
     */
    public static void drawFooterBar(Graphics g, Image capLeft, Image capRight,
            int x, int y, int width) {
        if (barEndImage == null || barMidImage == null) {
            SpriteSheet model = GameResources.backModel.textures[0];
            barEndImage = model.getFrame(11);
            barMidImage = model.getFrame(12);
        }
        int endW = barEndImage.getWidth();
        int midW = barMidImage.getWidth();
        int endH = barEndImage.getHeight();
        int midH = barMidImage.getHeight();
        int anch = 32 | 4;
        g.drawRegion(barEndImage, 0, 0, endW, endH, 0, x, y, anch);
        g.drawRegion(barMidImage, 0, 0, midW, midH, 0, x + endW, y, anch);
        g.drawRegion(barMidImage, 0, 0, midW, midH, 0, x + endW + midW, y, anch);
        g.drawRegion(barEndImage, 0, 0, endW, endH, 2, x + endW + midW + midW, y, anch);
        int mirrorX = width + x;
        g.drawRegion(barEndImage, 0, 0, endW, endH, 0, mirrorX - (endW + midW) - midW, y, 32 | 8);
        g.drawRegion(barMidImage, 0, 0, midW, midH, 0, mirrorX - endW - midW, y, 32 | 8);
        g.drawRegion(barMidImage, 0, 0, midW, midH, 0, mirrorX - endW, y, 32 | 8);
        g.drawRegion(barEndImage, 0, 0, endW, endH, 2, mirrorX, y, 32 | 8);
        if (capLeft != null) {
            g.drawImage(capLeft, x + 2, y - 2, 32 | 4);
        }
        if (capRight != null) {
            g.drawImage(capRight, mirrorX - 3, y - 2, 32 | 8);
        }
    }

    /**
     * Fetches sprite 8 from GameResources, draws it top-left anchored without flipping, and
     * returns that instance to the caller.
     */
    public static Sprite drawSprite8(Graphics g, int x, int y, int mirror) {
        Sprite spr = GameResources.getFrame(8);
        spr.drawFrame(g, x, y, 20, false);
        return spr;
    }

    /**
     * Same as drawSprite8 for sprite 13.
     */
    public static Sprite drawSprite13(Graphics g, int x, int y, int mirror) {
        Sprite spr = GameResources.getFrame(13);
        spr.drawFrame(g, x, y, 20, false);
        return spr;
    }

    /**
     * Like drawPointBox but boxW is overwritten, so the box is always 30 px wide, with two-tone
     * lines along its top and bottom edges.
     */
    public static void drawPointBoxFrame(Graphics g, Image portrait, int x, int y, int boxW) {
        int w = portrait.getWidth();
        int imgH = portrait.getHeight();
        boxW = 30;
        g.setColor(0x154155);
        g.fillRect(x + 1, y + 1, boxW - 2, imgH - 2);
        g.setColor(0x3553);
        g.drawLine(x + 1, y - 1, x + boxW - 2, y - 1);
        g.drawLine(x + 1, y + imgH, x + boxW - 2, y + imgH);
        g.setColor(0x90D);
        g.drawLine(x + 1, y, x + boxW - 2, y);
        g.drawLine(x + 1, y + imgH - 1, x + boxW - 2, y + imgH - 1);
        g.drawImage(portrait, x, y, 20);
        int anch = 16 | 8;
        g.drawRegion(portrait, 0, 0, w, imgH, 2, x + boxW, y, anch);
    }

    /**
     * Returns false when frameIndex is past the frames array. Otherwise the current frame's box
     * starts at (x, y) plus its offset plus the layer's minX and minY and spans maxX by maxY; the
     * result is true if that box overlaps the screen, with touching edges excluded.
     */
    public static boolean isSpriteVisible(Sprite spr, int x, int y) {
        if (spr.frameIndex >= spr.frames.length) {
            return false;
        }
        PositionedDraw e = spr.frames[spr.frameIndex];
        MapLayer part = e.mapLayer;
        x += e.offsetX + part.minX;
        y += e.offsetY + part.minY;
        int r = GameScreen.screenWidth;
        int b = GameScreen.screenHeight;
        int fw = part.maxX;
        int fh = part.maxY;
        return (x < r) && (y < b) && (x + fw > 0) && (y + fh > 0);
    }

    /**
     * Screen rectangle widened by 10 px on every side, so x from -10 up to screenWidth + 9 counts.
     */
    public static boolean isOnScreen(int x, int y) {
        return isInRect(x, y, -10, -10, GameScreen.screenWidth + 20, GameScreen.screenHeight + 20);
    }

    /**
     * Blinks a 3-px yellow border just outside the rectangle, driven by the shared frameCount: f =
     * frameCount % 10 with 9 folded to 0 draws on 0 to 4 and 9 and skips 5 to 8, so six of every
     * ten frames show it.
     */
    public static void drawBlinkFrame(Graphics g, int x, int y, int w, int h) {
        int f = GameScreen.frameCount % 10;
        if (f > 8) {
            f = 0;
        }
        if (f > 4) {
            return;
        }
        g.setColor(0xF6FF00);
        g.fillRect(x - 3, y - 3, 3, h + 6);
        g.fillRect(x + w, y - 3, 3, h + 6);
        g.fillRect(x, y - 3, w, 3);
        g.fillRect(x, y + h, w, 3);
    }
}
