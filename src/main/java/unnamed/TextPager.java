/*
 * Shows text one page at a time inside a fixed box. setText resets paging, and the first paint
 * after it measures the full text height to work out the page height and page count. Each paint
 * then clips to one page and shifts the text up by scrollOffset. advance moves to the next page
 * when key 21 is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
  private String text = "";
  public short x;
  public short y;
  public short width;
  public short height;
  
  private int arrowX;
  private int arrowY;
  /**
   * Stays -1 until the first paint measures the text.
   */
  private int pageHeight = -1;
  private int scrollOffset = 0;
  private byte currentPage = 1;
  /**
   * -2 means not measured yet and -1 means measuring.
   */
  private byte pageCount = -2;
  
  /**
   * Compares by reference: the same string keeps the current page, while any other string restarts
   * at page 1 and is measured again.
   */
  public final void setText(String paramString) {
    if (paramString == text) {
      return;
    }
    this.text = paramString;
    pageCount = -2;
    currentPage = 1;
    scrollOffset = 0;
  }
  
  public final void paint(Graphics paramGraphics) {
    if (text == null) {
      return;
    }
    if (pageCount == -2) {
      // measure the text once with an empty clip to work out the paging
      pageCount = -1;
      paramGraphics.setClip(0, 0, 0, 0);
      TextRenderer.clipBottom = Integer.MAX_VALUE;
      TextRenderer.clipTop = 0;
      int totalH = TextRenderer.drawText(paramGraphics, text, x, 0, width);
      // Worked example: with lineHeight 16 and height 64, a page has 4 lines (64 px). A 150 px
      // text gives (150 + 63) / 64 = 3 pages. Since that is more than one, the page drops to 48
      // px, which gives (150 + 47) / 48 = 4 pages.
      int lineCount = height / GraphicUtil.lineHeight;
      // A box shorter than one line falls back to 2 lines.
      if (lineCount == 0) {
        lineCount = 2;
      }
      pageHeight = GraphicUtil.lineHeight * lineCount;
      if (pageHeight != 0) {
        pageCount = (byte) ((totalH + pageHeight - 1) / pageHeight);
      }
      if (pageCount > 1) {
        // leave one line free for the page indicator
        pageHeight = GraphicUtil.lineHeight * (lineCount - 1);
        if (pageHeight != 0) {
          pageCount = (byte) ((totalH + pageHeight - 1) / pageHeight);
        }
      }
      paramGraphics.setClip(0, 0, 9000, 9000);
    }
    TextRenderer.clipTop = 0;
    // Page n starts at scrollOffset (n - 1) * pageHeight, and the clip keeps the rest of the text
    // hidden.
    TextRenderer.clipBottom = y + pageHeight;
    paramGraphics.setClip(x, y, width, pageHeight);
    TextRenderer.drawText(paramGraphics, text, x, y - scrollOffset, width);
    paramGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    TextRenderer.clipBottom = 0;
    TextRenderer.clipTop = 0;
    if (pageCount > 1) {
      arrowX = (x + (width >> 1) - 65);
      // The indicator sits 15 px above the box bottom, in the line kept free for it.
      arrowY = (y + height - 15);
      TextRow.drawFrame(paramGraphics, arrowX, arrowY, currentPage, pageCount);
    }
  }
  
  /**
   * Key 21 moves to the next page and wraps to page 1 after the last. Text with a single page
   * stays at page 1 with no offset.
   */
  public final void advance() {
    if (KeyState.consumeKey(21, true)) {
      if (currentPage < pageCount) {
        currentPage = ((byte) (currentPage + 1));
        scrollOffset += pageHeight;
      } else {
        currentPage = 1;
        scrollOffset = 0;
      }
    }
  }
}
