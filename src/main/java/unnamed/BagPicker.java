/*
 * Shows one category of backpack items, chosen by the constructor's mode byte, in a four-column
 * scrolling grid above a text pane that shows the selected row's value string. update builds the
 * widgets and loads the rows, so it must run before paint, release or setMode, which all read
 * them. Keys report back by calling host.setMode with 25000, 26000 or 27000 and then closing the
 * screen; refresh reloads the rows into the existing grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BagPicker extends UiScreen {
	private static String emptyMessage = "Không có mục nào trong ba lô của bạn";

	public String prompt = "Chèn các mục";

	private FrameWindow titleBar;
	private byte mode;
	public ItemGridPanel list;
	private Slot[] rows;
	private TextPager textView;
	private Widget2 host;

	/**
	 * emptyMessage is static, so modes 1, 2 and 4 overwrite it for every instance. Modes 0 and 3
	 * restore the default text.
	 */
	public BagPicker(Widget2 host, byte _mode) {
		mode = _mode;
		this.host = host;

		switch (_mode) {
			case 0 :
			case 3 :
				emptyMessage = "Không có mục nào trong ba lô của bạn";
				break;

			case 1 :
				emptyMessage = "Có thiết bị không có trong ba lô của bạn";
				break;

			case 2 :
				emptyMessage = "Không có đá quý trong ba lô của bạn";
				break;

			case 4 :
				emptyMessage = "Không có thiết bị gắn kết trong ba lô của bạn";
				break;
		}
	}

	public final void tick() {
	}

	public final void setMode(int mode) {
		switch (mode) {
			case 13000 :
			case 29000 :

				if (null != host) {
					host.setMode(25000);
					closeScreen();
				}

				break;

			case 14000 :
			case 30000 :

				// Commands 14000 and 30000 copy the selected row's value into the text pane; a
				// null row array, row or value leaves the pane unchanged.
				if (rows != null && rows[list.selectedIndex] != null
						&& rows[list.selectedIndex].value != null) {
					textView.setText((String) rows[list.selectedIndex].value);
				}

				break;

			default :
				break;
		}
	}

	public final void paint(Graphics g) {
		titleBar.paint(g);

		// With no rows, whether null or empty, only the static message for the category is drawn,
		// centered horizontally at y 80.
		if (null != rows && rows.length > 0) {
			textView.paint(g);
			list.paint(g);

		} else {
			g.setColor(0xF5E2A8);
			drawString(g, emptyMessage, GameScreen.designWidth >> 1, 80, 17);
		}
	}

	public final void update() {
		textView = new TextPager();
		rows = loadRows();
		titleBar = new FrameWindow((byte) 57, prompt);
		list = new ItemGridPanel(23, 38, 200, 100, 20, 20, 8, rows, this);
		list.setPadding(1);
		textView.x = 22;
		textView.y = 150;
		textView.width = (short) (GameScreen.screenWidth - 50);
		textView.height = 150;

		if (null != rows && rows.length > 0 && rows[0] != null)
			textView.setText((String) rows[0].value);

		list.scrollable = true;
		list.showScrollBar = true;
		list.columns = 4;
		list.focus();
	}

	public final void release() {
		// Only the first of keys 10, 9 and 4 found pressed is handled, mapping to host modes
		// 26000, 25000 and 27000.
		if (KeyState.consumeKey(10, true)) {
			if (null != host) {
				host.setMode(26000);
				closeScreen();
			}

		} else if (KeyState.consumeKey(9, true)) {
			if (null != host) {
				host.setMode(25000);
				closeScreen();
			}

		} else if (KeyState.consumeKey(4, true)) {
			if (null != host) {
				host.setMode(27000);
				closeScreen();
			}
		}

		if (textView != null) {
			textView.advance();
		}

		list.handleInput();
		KeyState.clearKeys();
	}

	private Slot[] loadRows() {
		Slot[] result = null;

		// Modes 0 to 3 map to item list types 0, 2, 3 and 4, skipping 1; mode 4 takes its rows
		// from HorseManager; any other mode gives null.
		switch (mode) {
			case 0 :
				result = GameItemManager.getItemList((byte) 0);
				break;

			case 1 :
				result = GameItemManager.getItemList((byte) 2);
				break;

			case 2 :
				result = GameItemManager.getItemList((byte) 3);
				break;

			case 3 :
				result = GameItemManager.getItemList((byte) 4);
				break;

			case 4 :
				result = HorseManager.buildEquipmentViews();
				break;
		}

		return result;
	}

	public final void refresh() {
		rows = loadRows();

		if (null != list)
			list.items = rows;
	}

	public final int selectedIndex() {
		Slot selected = list.getSelectedItem();

		// Returns the selected slot's own index field rather than its grid position, or -1 when
		// nothing is selected.
		if (list != null && null != selected)
			return selected.index;

		return -1;
	}
}
