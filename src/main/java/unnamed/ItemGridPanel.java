/*
 * Lays out an array of slots as a scrolling grid of cells. It draws each slot's sprites or name, a
 * highlight outline, a selection marker, scroll arrows, a scroll bar and a tooltip with the
 * selected slot's name, and it moves the selection in response to direction keys. handleInput
 * changes selectedIndex and scrollRow, and paint reads them on the next frame. paint draws no
 * cells while visibleRows is zero, so handleInput (or the caller) must set it first. Selection
 * changes, the confirm keys and key 9 are reported to the optional listener through setMode codes
 * 14000, 12000 and 13000.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridPanel {

	public int x;
	public int y;
	/**
	 * Full grid width, columns * (cellWidth + padding); for example, 5 columns of width 24 with
	 * padding 2 give 130. It is used to centre the title and to place the arrows and the scroll
	 * bar.
	 */
	private int totalWidth;
	private int height;
	/**
	 * Drawing cursor inside the panel; paint resets it to padding and advances it cell by cell.
	 */
	public int cellOffsetX;
	private int rowOffsetY;
	public int cellWidth;
	public int cellHeight;
	public int columns;
	public int padding = 2;
	public int itemInset = 1;
	private String title = "";
	private int borderColor = 536870912;
	private int highlightColor = 16711680;
	private int titleColor = 14540253;
	public int selectedIndex;
	/**
	 * Tooltip anchor; paint moves it below and to the right of the selected cell each frame.
	 */
	private int tooltipX;
	private int tooltipY;
	public Slot[] items;
	private boolean focused = false;
	private Widget2 gridListener;
	private int itemCount;
	/**
	 * Direction of the last key press: 0 is back one row, 1 is forward one row, 2 is back one cell
	 * and 3 is forward one cell.
	 */
	public byte lastDirection = -1;
	public boolean scrollable = false;
	private ScrollBar scrollIndicator;
	/**
	 * When 2, paint skips the selection marker; only 0 also advances the marker animation.
	 */
	public byte state = 0;
	public boolean showScrollBar = true;
	/**
	 * Stays zero until handleInput derives it from height, and paint draws no cells until then.
	 */
	public byte visibleRows;
	public byte scrollRow;
	/**
	 * Index drawn with an outline rectangle; -1 matches no cell.
	 */
	public int highlightIndex = -1;

	/**
	 * The reserved argument is ignored; this delegates to the main constructor and then attaches
	 * the listener.
	 */
	public ItemGridPanel(int x, int y, int reserved, int height, int cellWidth, int cellHeight, int columns,
			Slot[] slots, Widget2 listener) {
		this(x, y, height, cellWidth, cellHeight, columns, slots);
		this.gridListener = listener;
	}

	public ItemGridPanel(int x, int y, int height, int cellWidth, int cellHeight, int columns, Slot[] slots) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.columns = columns;
		this.totalWidth = columns * (cellWidth + this.padding);
		// Default tooltip anchor, 20 pixels inside the padding, used until paint first moves it.
		this.tooltipX = x + this.padding + 20;
		this.tooltipY = y + this.padding + 20;
		this.scrollIndicator = new ScrollBar();
		this.setItems(slots);
	}

	/**
	 * Recomputes everything derived from padding, so the new spacing takes effect on the next
	 * paint.
	 */
	public final void setPadding(int padding) {
		this.padding = padding;
		this.totalWidth = this.columns * (this.cellWidth + padding);
		this.tooltipX = this.x + padding + 20;
		this.tooltipY = this.y + padding + 20;
	}

	/**
	 * Copies only the array, so later changes to the caller's array don't affect the grid, but the
	 * Slot objects are shared. selectedIndex is kept, so it may now be out of range;
	 * getSelectedItem then returns null.
	 */
	public final void setItems(Slot[] slots) {
		if (slots != null) {
			this.items = new Slot[slots.length];
			System.arraycopy(slots, 0, this.items, 0, slots.length);
			this.scrollRow = 0;
			this.itemCount = this.items.length;

			// Rows rounded up, for example 10 items in 4 columns give 3. With a null argument only
			// items is cleared, and this maximum and itemCount keep their old values.
			this.scrollIndicator.taskMax = (int) Math.ceil((double) this.itemCount / (double) this.columns);
		} else {
			this.items = null;
		}
	}

	public final void paint(Graphics graphics) {
		Graphics g = graphics;
		ItemGridPanel panel = this;

		// The cursor restarts at the padding on every paint, because paint accumulates it across
		// cells.
		panel.cellOffsetX = panel.rowOffsetY = panel.padding;

		// A title takes the first cell row as a colour band, and the grid below is shifted down by
		// cellHeight + padding.
		if (!StringUtil.isBlank(panel.title)) {
			GraphicUtil.fillColorBand(g, panel.x, panel.y, panel.totalWidth, panel.cellHeight, panel.borderColor);

			GraphicUtil.drawShadowText(g, panel.title, panel.totalWidth >> 1, panel.y + panel.rowOffsetY,
					panel.highlightColor, panel.titleColor, 17);

			panel.rowOffsetY = panel.cellHeight + panel.padding;
		}

		if (panel.items != null) {
			g.setColor(0);
			if (panel.visibleRows > 0) {
				// Starts at the first cell of scrollRow and stops after visibleRows rows or at
				// itemCount; with 4 columns, 3 visible rows and scrollRow 2, indices 8 through 19
				// are drawn.
				int index = panel.scrollRow * panel.columns;

				while (index < panel.columns * (panel.visibleRows + panel.scrollRow) && index != panel.itemCount) {
					GraphicUtil.drawMarkIcon(g, panel.x + panel.cellOffsetX, panel.y + panel.rowOffsetY);

					Slot slot;

					// A slot is drawn only when first.column is nonzero. A negative first.row
					// draws the slot's name as text instead of sprites; otherwise second's sprite
					// is drawn under first's.
					if (index < panel.items.length && panel.items[index] != null
							&& panel.items[index].first.column != 0) {
						if (panel.items[index].first.row >= 0) {
							SpriteDrawer.drawFramedSprite(panel.items[index].second.row, g,
									panel.x + panel.cellOffsetX + panel.itemInset,
									panel.y + panel.rowOffsetY + panel.itemInset, -1, 0,
									panel.items[index].second.index, true, (byte) 0);

							SpriteDrawer.drawFramedSprite(panel.items[index].first.row, g,
									panel.x + panel.cellOffsetX + panel.itemInset,
									panel.y + panel.rowOffsetY + panel.itemInset, -1, 0,
									panel.items[index].first.index, true, panel.items[index].first.column);
						} else {
							slot = panel.items[index];
							GraphicUtil.drawShadowText(g, slot.name, panel.x + panel.cellOffsetX + panel.itemInset,
									panel.y + panel.rowOffsetY + panel.itemInset, 0, 16777215, 20);
						}
					}

					// The outline uses SpriteDrawer's cell size, not cellWidth and cellHeight.
					if (panel.highlightIndex == index) {
						g.setColor(16711680);
						g.drawRect(panel.x + panel.cellOffsetX, panel.y + panel.rowOffsetY, SpriteDrawer.cellWidth,
								SpriteDrawer.cellHeight);
					}

					// The tooltip is anchored just past the selected cell's bottom-right corner,
					// so it follows the selection.
					if (panel.focused && panel.selectedIndex == index && panel.state != 2) {
						panel.tooltipX = panel.x + panel.cellOffsetX + SpriteDrawer.cellWidth + 1;
						panel.tooltipY = panel.y + panel.rowOffsetY + SpriteDrawer.cellHeight + 2;

						GraphicUtil.drawSprite8(g, panel.x + panel.cellOffsetX, panel.y + panel.rowOffsetY, 20);
						if (panel.state == 0) {
							Sprite frame;

							(frame = GameResources.getFrame(8)).advance();
						}
					}

					panel.cellOffsetX += panel.cellWidth + panel.padding;
					// After the last column the cursor wraps back to the left and drops one row.
					if ((index + 1) % panel.columns == 0) {
						panel.cellOffsetX = panel.padding;
						panel.rowOffsetY += panel.cellHeight + panel.padding;
					}

					++index;
				}
			}
		}

		if (this.scrollable) {
			Graphics g2 = graphics;
			ItemGridPanel panel2 = this;
			// Arrows appear only when the items fill at least the visible cells. The up arrow
			// shows when scrolled down at all.
			if (this.items != null
					&& panel2.items.length >= panel2.columns * panel2.visibleRows) {
				int arrowX = panel2.x + panel2.totalWidth / 2 + 2;
				byte arrowOffset = 7;
				arrowX += arrowOffset;
				if (panel2.scrollRow > 0) {
					GraphicUtil.drawIconAt(g2, arrowX, panel2.y - 8, 3);
				}

				// Down arrow while more items lie below the view; with 20 items, 4 columns and 3
				// visible rows it shows for scrollRow 0 and 1.
				if (panel2.scrollRow * panel2.columns < panel2.items.length - panel2.columns * panel2.visibleRows) {
					GraphicUtil.drawIconAt(g2, arrowX, panel2.y + panel2.height - 8, 0);
				}
			}
		}

		if (showScrollBar && scrollIndicator.taskMax >= 0) {
			// The bar position is the selected row, selectedIndex / columns, not scrollRow.
			scrollIndicator.drawScrollBar(graphics, selectedIndex / columns, x + totalWidth + 8, y + 8, height - 12);
		}

		if (focused) {
			Graphics g2 = graphics;
			ItemGridPanel panel2 = this;
			Slot selected;
			if (this.items != null
					&& (selected = panel2.getSelectedItem()) != null && selected.name != null
					&& !selected.name.equals("")) {
				Vector lines = StringUtil.split(selected.name, "\n");

				int boxHeight = 0;
				// The box width starts at the whole name's width plus 15 and widens to the widest
				// line. The height grows by lineHeight + 3 for each line.
				int boxWidth = TextRenderer.measureWidth(selected.name) + 15;

				Enumeration lineIter = lines.elements();

				int lineWidth;

				while (lineIter.hasMoreElements()) {
					boxHeight += GraphicUtil.lineHeight + 3;
					if ((lineWidth = TextRenderer.measureWidth(lineIter.nextElement().toString()) + 15) > boxWidth) {
						boxWidth = lineWidth;
					}
				}

				boolean flipped = false;

				// show the tooltip to the left when it would run off the right edge
				if (panel2.tooltipX + boxWidth > GameScreen.designWidth
						&& panel2.tooltipX > GameScreen.designWidth - panel2.tooltipX) {
					panel2.tooltipX -= boxWidth;
					flipped = true;
				}

				// The box is drawn 11 pixels left of and 6 below the anchor, and the text is drawn
				// 5 left and 8 below so it sits inside the box.
				GraphicUtil.drawItemMessageBox(g2, GameResources.tipSheet, panel2.tooltipX - 11, panel2.tooltipY + 6,
						boxWidth, boxHeight, flipped);

				g2.setColor(0);

				TextRenderer.drawText(g2, selected.name, panel2.tooltipX - 5, panel2.tooltipY + 8, boxWidth);
			}
		}
	}

	/**
	 * visibleRows is derived lazily: a height of 100 with cellHeight 24 and padding 2 gives 3
	 * rows. At most one direction key is handled per call, checked in the order 0, 1, 2, 3.
	 */
	public final void handleInput() {
		if (visibleRows <= 0) {
			visibleRows = (byte) (height / (cellHeight + padding));
		}

		ItemGridPanel panel = this;

		if (panel.items != null) {
			byte direction = 0;

			if (KeyState.consumeKey(0, true)) {
				direction = 0;
				ItemGridPanel this2 = panel;
				panel.selectedIndex -= panel.columns;
				this2.lastDirection = (byte) direction;
				this2.notifyChange();
			} else if (KeyState.consumeKey(1, true)) {
				direction = 1;
				ItemGridPanel this2 = panel;
				panel.selectedIndex += panel.columns;
				this2.lastDirection = (byte) direction;
				this2.notifyChange();
			} else if (KeyState.consumeKey(2, true)) {
				direction = 2;
				ItemGridPanel this2 = panel;
				--panel.selectedIndex;
				this2.lastDirection = (byte) direction;
				this2.notifyChange();
			} else if (KeyState.consumeKey(3, true)) {
				direction = 3;
				ItemGridPanel this2 = panel;
				++panel.selectedIndex;
				this2.lastDirection = (byte) direction;
				this2.notifyChange();
			}

			// scrollRow moves by at most one row per call, so after a wrap from the end to index 0
			// it takes several calls to scroll back to the top.
			if (panel.visibleRows > 0) {
				if (panel.selectedIndex >= panel.columns * (panel.visibleRows + panel.scrollRow)) {
					++panel.scrollRow;
				} else if (panel.selectedIndex < panel.columns * panel.scrollRow && panel.selectedIndex >= 0) {
					--panel.scrollRow;
				}
			}
		}

		panel = this;
		int keyCode = 4;
		// This runs even when items is null. If key 4 is consumed, key 16 is not checked, and key
		// 9 is checked only when neither was pressed.
		if (KeyState.consumeKey(4, true) || KeyState.consumeKey(16, true)) {
			if (panel.gridListener != null) {
				panel.gridListener.setMode(12000);
			}
		} else if (KeyState.consumeKey(9, true) && panel.gridListener != null) {
			panel.gridListener.setMode(13000);
		}

	}

	// wraps the selection around and tells the listener
	private void notifyChange() {
		// Wrapping goes to the opposite end of the whole list, not the row. With 10 items and 4
		// columns, moving forward a row from index 8 gives 12, which becomes 0. items must be
		// non-null here, and handleInput calls this only in that case.
		if (selectedIndex < 0) {
			selectedIndex = items.length - 1;
		}
		if (selectedIndex >= items.length) {
			selectedIndex = 0;
		}

		if (gridListener != null) {
			gridListener.setMode(14000);
		}

	}

	/**
	 * A selection of -1 makes the next focus() start at cell 0.
	 */
	public final void clearSelection() {
		selectedIndex = -1;
		focused = false;
	}

	/**
	 * An earlier non-negative selection is kept on refocus; only an unfocused panel with no
	 * selection starts at 0.
	 */
	public final void focus() {
		if (!this.focused && selectedIndex < 0) {
			this.selectedIndex = 0;
		}

		this.focused = true;
	}

	/**
	 * Returns null for an empty list or an out-of-range index; an in-range index can still yield a
	 * null slot.
	 */
	public final Slot getSelectedItem() {
		return items == null || items.length == 0 || selectedIndex >= items.length || selectedIndex < 0 ? null
				: items[selectedIndex];
	}
}
