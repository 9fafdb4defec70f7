/*
 * A paged, selectable list of StringSlots items that draws itself in one of three layouts and
 * moves its cursor from key input. The constructor derives rows per page from the height, and
 * setItems derives the page count and resets the selection. handleInput either clamps plain
 * next/previous moves (directNav) or delegates to moveCursor, which uses nextPage and previousPage
 * to keep the selected index on the current page. paint draws one page, paintSelected draws every
 * title with a ticker on the selected one, and paintAll draws wrapped titles and shifts baseTop
 * between frames. The popups vector is shared: paint fills it with labels for over-wide selected
 * cells, and setItems and cursor moves empty it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PagedMenu
{
  private boolean autoScroll;
  /**
   * paint draws only while this is 0, and nothing here assigns it, so it keeps its default of 0.
   */
  private byte mode;
  /**
   * Rows start this far below top, and paint steps each row by itemHeight plus four margins.
   */
  private int margin;
  private int textPadding;
  /**
   * Rows per page; the paging code and setItems divide by it, so it must stay at least 1.
   */
  public byte perPage;
  /**
   * page is 1-based and pageCount is kept at least 1, even for an empty or null list.
   */
  public int page, pageCount;
  /**
   * Receives the setMode codes 10000, 11000 and 11500 from handleInput and moveCursor.
   */
  public Widget2 listener;
  /**
   * When true, moveCursor also treats key 21 as a next-page key.
   */
  private boolean wrapAround;
  public boolean showMarker;
  private boolean enabled;
  /**
   * X position of the paintSelected ticker; it moves 3 pixels left per call and is reset to 0
   * whenever the cursor moves.
   */
  private int scrollOffset;
  /**
   * Number of wide characters that fit in itemWidth; longer titles get the ticker path in
   * paintSelected, and popups are drawn only while this is above 0.
   */
  private byte scrollLimit;
  private boolean hasColumns;
  /**
   * When true, handleInput only steps the selection with keys 0 and 1 and clamps it, with no
   * paging.
   */
  public boolean directNav;
  /**
   * Where paintAll starts its first row; paintAll moves it to keep the selected row on screen.
   */
  private int baseTop;
  /**
   * Multiplied into the per-page item count; the constructor sets it to 1.
   */
  private int columns;
  private int spare;
  /**
   * Per-slot column geometry, indexed by slot number; colType 0 cells may become scrolling popups,
   * colType 1 cells are always clipped to their column.
   */
  private int[] colX;
  private int[] colHeight;
  private int[] colWidth;
  private byte[] colType;
  private int left;
  public int top, height, selected;
  private int itemWidth, itemHeight;
  public StringSlots[] items;
  // Scrolling labels for cells of the selected row that are wider than their column
  private Vector popups;

  /**
   * Switches paint to the column layout; every array must be at least as long as the slots of any
   * item it will draw.
   */
  public final void setColumnData(int[] colX, int[] colHeight, int[] colWidth, byte[] colType)
  {
    this.colX = colX;
    this.colHeight = colHeight;
    this.colWidth = colWidth;
    this.colType = colType;
    this.hasColumns = true;
  }

  /**
   * Delegates to the other constructor, which computes perPage from height and itemHeight, then
   * attaches the listener.
   */
  public PagedMenu(int left, int top, int width, int height, int perPage, int itemHeight, StringSlots[] items, Widget2 widget)
  {
    this(left, top, width, height, itemHeight, items);
    this.listener = widget;
  }

  public PagedMenu(int left, int top, int width, int height, int itemHeight, StringSlots[] items)
  {
    this.autoScroll = false;
    this.margin = 2;
    this.textPadding = 2;
    this.perPage = 5;
    this.page = 1;
    this.pageCount = 1;
    this.wrapAround = true;
    this.showMarker = false;
    this.enabled = true;
    this.hasColumns = false;
    this.directNav = false;
    this.columns = 1;
    this.spare = 0;
    this.popups = new Vector();
    this.left = left;
    this.top = top;
    this.baseTop = top;
    this.itemWidth = width;
    this.height = height;
    this.itemHeight = itemHeight;
    this.scrollOffset = left + 5;
    this.scrollLimit = (byte)(this.itemWidth / GraphicUtil.wideCharWidth);

    // A zero itemHeight keeps the default of 5 rows; otherwise the rows that fit, at least 1, so
    // that setItems never divides by zero (height 100 and itemHeight 30 give 3).
    if (this.itemHeight != 0)
    {
      this.perPage = (byte)(height / this.itemHeight);
      if (this.perPage == 0) this.perPage = 1;
    }

    this.setItems(items);
    if (Player.instance != null) Player.instance.updateState();
  }

  /**
   * Replaces the list; the previous array is emptied in place first, so the array passed must not
   * be the one already held.
   */
  public final void setItems(StringSlots[] items)
  {
    StringSlots[] pageList = this.items;

    if (pageList != null)
    {
      int count = pageList.length;

      for (int index = 0; index < count; ++index)
      {
        StringSlots page;
        if ((page = pageList[index]) != null)
        {
          page.slots = null;
          page.title = null;
          pageList[index] = null;
        }
      }
    }

    if (items != null)
    {
      this.items = items;
      int readIndex = this.items.length;
      int dataPerPage = this.perPage * this.columns;
      // Ceiling division: 7 items at 5 per page give (7 + 5 - 1) / 5 = 2 pages; an empty array
      // gives 0, which the check below raises to 1.
      this.pageCount = ((readIndex + dataPerPage) - 1) / dataPerPage;
      this.selected = 0;
      this.page = 1;

      // Only an empty array makes this true, leaving selected at -1, for which getSelectedItem
      // returns null.
      if (this.selected == items.length)
      {
        --this.selected;
      }
    }
    else
    {
      this.items = null;
      this.pageCount = 1;
    }

    if (this.pageCount == 0) this.pageCount = 1;
    if (this.page > this.pageCount) this.page = this.pageCount;
    // Queued labels hold the old texts, so they are dropped with the old list.
    this.popups.removeAllElements();
  }

  public final void paint(Graphics g)
  {
    switch (this.mode)
    {
      case 0:
      {
        int popupCount;

        if (this.hasColumns)
        {
          if (this.items != null)
          {
            int rowY = this.margin + this.top;
            popupCount = 0;
            // first and last bound the current page's items, last being exclusive.
            int first = this.perPage * (this.page - 1) * this.columns;

            int last = this.perPage * this.page * this.columns;

            for (int index = first; index < this.items.length && index != last; ++index)
            {
              int column = 0;

              if (index >= this.perPage + first && this.perPage != 0 && this.columns > 1)
              {
                if (index == this.perPage + first)
                {
                  rowY = this.margin + this.top;
                }

                column = index / (this.perPage * this.page);
              }

              int offsetX = column * this.itemWidth;

              if (index >= 0 && this.items[index] != null)
              {
                // Cells narrow the clip, so each row starts from the full screen.
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

                if (this.showMarker)
                {
                  GraphicUtil.drawSideBorders(g, this.left, rowY - 1, this.itemHeight);
                }

                if (index == this.selected)
                {
                  GraphicUtil.drawBorderBox(g, this.left - 1 + offsetX, rowY - 2, this.itemWidth, this.itemHeight + 1);
                }

                StringSlots item;
                byte slotCount = (item = this.items[index]).slots == null ? (byte)0 : (byte)item.slots.length;

                for (int slot = 0; slot < slotCount; ++slot)
                {
                  String text = this.items[index].getSlot(slot);

                  // An over-wide cell in the selected row is queued as a ScrollLabel instead of
                  // being drawn; popupCount counts this frame's over-wide cells, so a label is
                  // only added when there are more of them than stored labels, and labels are
                  // reused across frames until popups is cleared.
                  if (this.colType[slot] == 0)
                  {
                    if (index == this.selected && TextRenderer.measureWidth(text) > this.colWidth[slot])
                    {
                      ++popupCount;

                      if (popupCount > this.popups.size())
                      {
                        this.popups.addElement(new ScrollLabel(text, this.colX[slot] + offsetX, rowY, this.colWidth[slot], this.colHeight[slot]));
                      }
                    }
                    else
                    {
                      g.setClip(this.colX[slot] + offsetX, rowY, this.colWidth[slot], GraphicUtil.lineHeight);
                      TextRenderer.drawText(g, text, this.colX[slot] + offsetX, rowY, this.colWidth[slot], this.colHeight[slot]);
                    }
                  }
                  else if (this.colType[slot] == 1)
                  {
                    g.setClip(this.colX[slot] + offsetX, rowY, this.colWidth[slot], GraphicUtil.lineHeight);

                    if (text == null)
                    {
                      // A missing text is drawn as the literal "null".
                      text = "null";
                    }

                    TextRenderer.drawText(g, text, this.colX[slot] + offsetX, rowY, this.colWidth[slot], this.colHeight[slot]);
                  }
                }

                // With itemHeight 20 and margin 2, rows are 28 pixels apart.
                rowY += this.itemHeight + 4 * this.margin;
              }
            }
          }
        }
        else if (this.items != null)
        {
          // Plain layout: each row shows the item's title and then its sprite, both inset by
          // textPadding.
          int x = this.left;
          int rowY = this.margin + this.top;
          int color = g.getColor();

          int end = this.perPage * this.page * this.columns;

          if (this.items.length < end)
          {
            end = this.items.length;
          }

          for (int index = this.perPage * (this.page - 1); index < end; ++index)
          {
            if (index == this.perPage * this.page)
            {
              x = this.itemWidth;
              rowY = this.margin + this.top;
            }

            if (index >= 0 && this.items[index] != null)
            {
              g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

              if (this.showMarker)
              {
                GraphicUtil.drawSideBorders(g, x, rowY, this.itemHeight);
              }

              if (index == this.selected)
              {
                GraphicUtil.drawBorderBox(g, x - 8, rowY, this.itemWidth, this.itemHeight);
              }

              g.setColor(color);
              TextRenderer.drawText(g, this.items[index].title, x, rowY + this.textPadding, this.itemWidth);
              SpriteDrawer.drawSprite(this.items[index].buffer.row, g, x + 4 * this.textPadding, rowY + 2 * this.textPadding, -1, 0, this.items[index].buffer.index, true);
              rowY += this.itemHeight + 4 * this.margin;
            }
          }
        }

        // Labels are painted after the rows so they lie over the cells they replace.
        if (this.popups != null)
        {
          popupCount = this.popups.size();

          if (this.scrollLimit > 0)
          {
            for (int index = 0; index < popupCount; ++index)
            {
              ScrollLabel label;

              if ((label = (ScrollLabel)this.popups.elementAt(index)) != null)
              {
                label.paint(g);
              }
            }
          }
        }

        return;
      }
    }
  }

  /**
   * Draws every item unpaged, one itemHeight apart, with a border box spanning the design width
   * less twice left; every item and its title must be non-null.
   */
  public final void paintSelected(Graphics g)
  {
    int color = g.getColor();

    if (this.items == null)
    {
      return;
    }
    else
    {
      int rowY = this.top;
      int boxWidth = GameScreen.designWidth - (this.left << 1);

      for (int index = 0; index < this.items.length; ++index)
      {
        // Non-selected rows are clipped to the list area, inset 8 pixels from left.
        g.setClip(this.left + 8, this.top, this.itemWidth - 8, this.height);

        if (index == this.selected)
        {
          g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
          g.setColor(color);

          if (this.items[index].title.length() > this.scrollLimit)
          {
            String text = this.items[index].title;
            int textX = this.left + 8;

            if (!StringUtil.isBlank(text))
            {
              g.setClip(textX, rowY, this.itemWidth - 8, this.height);
              int textWidth;

              // Long titles scroll as a ticker
              if ((textWidth = text.length() * GraphicUtil.wideCharWidth) > GameScreen.screenWidth - 150)
              {
                this.scrollOffset -= 3;

                if (this.scrollOffset < -textWidth + 40)
                {
                  this.scrollOffset = GameScreen.designWidth - 20;
                }

                TextRenderer.drawText(g, text, this.scrollOffset, rowY, 1000);
              }
              else
              {
                GraphicUtil.drawPlainText(g, text, textX, rowY, 20);
              }

              g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
          }
          else
          {
            GraphicUtil.drawPlainText(g, this.items[index].title, this.left + 8, rowY, 20);
          }

          GraphicUtil.drawBorderBox(g, this.left, rowY, boxWidth, this.itemHeight);
        }
        else
        {
          g.setColor(color);
          GraphicUtil.drawPlainText(g, this.items[index].title, this.left + 8, rowY, 20);
        }

        rowY += this.itemHeight;
      }

      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
  }

  /**
   * Draws wrapped titles whose heights come from drawText; layout restarts from baseTop on each
   * call, so changes to baseTop show on the next frame.
   */
  public final void paintAll(Graphics g)
  {
    this.top = this.baseTop;

    int color;
    int textY;
    int rowHeight;
    if (this.items == null)
    {
      return;
    }
    else
    {
      color = g.getColor();

      for (int index = 0; index < this.items.length; ++index)
      {
        g.setClip(GraphicUtil.margin - 8, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 16, GraphicUtil.contentHeight - GraphicUtil.bottomInset);
        g.setColor(color);
        textY = this.top + 2;
        rowHeight = TextRenderer.drawText(g, this.items[index].title, this.left, textY, this.itemWidth);
        rowHeight += 4;

        if (index == this.selected)
        {
          GraphicUtil.drawBorderBox(g, this.left - 8, this.top, this.itemWidth + 16, rowHeight);

          // Scroll the list so the selected row stays visible
          if (this.top + rowHeight > GraphicUtil.contentHeight)
          {
            // A selected row crossing the bottom moves the list up by that row's height, and one
            // above bottomInset moves it down by the same amount.
            this.baseTop -= rowHeight;
          }

          if (this.top < GraphicUtil.bottomInset)
          {
            this.baseTop += rowHeight;
          }
        }

        this.top += rowHeight;
      }

      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

      // Marks are drawn when rows run past contentHeight (argument 1) or when the list starts
      // above bottomInset (argument 0).
      if (this.top > GraphicUtil.contentHeight)
      {
        GraphicUtil.drawSelectMark(g, (byte)1, 0, 0, GameScreen.designWidth >> 1, GraphicUtil.contentHeight);
      }

      if (this.baseTop < GraphicUtil.bottomInset)
      {
        GraphicUtil.drawSelectMark(g, (byte)0, GameScreen.designWidth >> 1, GraphicUtil.bottomInset - 15, 0, 0);
      }
    }
  }

  public final void handleInput()
  {
    if (!this.enabled)
    {
      return;
    }
    else if (this.directNav)
    {
      if (this.items != null)
      {
        if (KeyState.consumeKey(0, true))
        {
          --this.selected;
          this.popups.removeAllElements();
        }
        else if (KeyState.consumeKey(1, true))
        {
          ++this.selected;
          this.popups.removeAllElements();
        }

        // Clamping an empty list leaves selected at -1.
        if (this.selected > this.items.length - 1)
        {
          this.selected = this.items.length - 1;
        }
        else if (this.selected < 0)
        {
          this.selected = 0;
        }
      }
    }
    else
    {
      // Keys 4 and 9 are checked after moveCursor, so a move and a listener code can both happen
      // in one call.
      this.moveCursor();

      if (this.listener != null)
      {
        if (KeyState.consumeKey(4, true))
        {
          this.listener.setMode(10000);
        }

        if (KeyState.consumeKey(9, true))
        {
          this.listener.setMode(11000);
        }
      }
    }
  }

  /**
   * Applies at most one move key per call, then realigns the page: with 5 per page and selected 4
   * on page 1, key 1 gives 5, so nextPage selects 5 on page 2; with 7 items, moving past 6 wraps
   * to page 1 and selects 0.
   */
  public void moveCursor()
  {
    if (this.items == null)
    {
      return;
    }
    else
    {
      boolean moved = false;

      if (KeyState.consumeKey(0, true))
      {
        --this.selected;
        moved = true;
      }
      else if (KeyState.consumeKey(1, true))
      {
        ++this.selected;
        moved = true;
      }
      else if (KeyState.consumeKey(2, true))
      {
        this.previousPage();
        moved = true;
      }
      else if (KeyState.consumeKey(3, true))
      {
        this.nextPage();
        moved = true;
      }
      else if (this.wrapAround)
      {
        if (KeyState.consumeKey(21, true))
        {
          this.nextPage();
          moved = true;
        }
      }

      // Stepping above the page's first row goes to the previous page, where previousPage selects
      // that page's last row.
      if (this.selected < (this.page - 1) * this.perPage)
      {
        this.previousPage();
      }

      if (this.selected >= this.page * this.perPage || this.selected >= this.items.length)
      {
        this.nextPage();
      }

      if (moved)
      {
        if (this.listener != null)
        {
          this.listener.setMode(11500);
        }

        // A new selection starts its ticker at x 0.
        this.scrollOffset = 0;
        this.popups.removeAllElements();
      }
    }
  }

  /**
   * Wraps from the last page to page 1 and selects the first row of the new page.
   */
  private void nextPage()
  {
    ++this.page;
    if (this.page > this.pageCount) this.page = 1;
    this.selected = this.perPage * (this.page - 1);
    this.popups.removeAllElements();
  }

  private void previousPage()
  {
    --this.page;
    if (this.page == 0) this.page = this.pageCount;
    // Selects the previous page's last row, clamped to the list end: with 7 items at 5 per page,
    // wrapping to page 2 gives 9, clamped to 6; needs a non-null items array.
    this.selected = this.perPage * this.page - 1;

    if (this.selected >= this.items.length)
    {
      this.selected = this.items.length - 1;
    }

    this.popups.removeAllElements();
  }

  /**
   * Stores the index unclamped and derives its page: index 7 at 5 per page gives ceil(8 / 5) = 2;
   * a negative index shows page 1.
   */
  public final void setSelected(int index)
  {
    this.selected = index;

    if (index < 0)
    {
      this.page = 1;
    }
    else
    {
      this.page = (int)Math.ceil((double)(index + 1) / (double)(this.perPage * this.columns));
    }
  }

  /**
   * Returns null for a missing list, an out-of-range selection such as -1, or an empty entry.
   */
  public final StringSlots getSelectedItem()
  {
    if (this.items != null && this.selected >= 0 && this.items.length > this.selected)
    {
      if (this.items[this.selected] != null)
      {
        return this.items[this.selected];
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
}
