/*
 * Shows a paged three-column list of roll entries from GameItemManager inside a framed panel with
 * a title bar and a scrolling hint. update lays the panel over the central four fifths by three
 * fifths of the screen, builds the list and disables player input, which tick restores. Every
 * release reloads the entries and puts back the saved cursor, so selectedIndex is the state that
 * carries the cursor between frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DemandScreen extends UiScreen {

	private byte mode;
	private int x;
	private int y;
	private int width;
	private int height;

	private PagedMenu list;

	private ScrollLabel hint = null;

	private Image icon = null;

	private Image icon2 = null;

	private Image icon3 = null;

	private int[] positions;
	private int[] colors;
	private int[] sizes;
	private byte[] flags;

	private int selectedIndex;

	public final void tick() {
		Player.instance.enableInput();
	}

	public final void setMode(int mode) {
		switch (mode) {
			case 10000 :

				// Command 10000 passes the selected entry's id to requestRoll; with no entries or
				// no selection it only shows a dialog.
				if (list.items != null) {
					StringSlots entry;

					if (null == (entry = list.getSelectedItem())) {
						UIManager.createDialogWithoutId("Không có các mục đã chọn!");
						return;
					}

					GameItemManager.requestRoll(entry.selected);

				} else {
					UIManager.createDialogWithoutId("Không có mục nào");
				}

				return;

			case 11000 :
				removeDemand((byte) 1);
				return;

			case 11500 :
				selectedIndex = list.selected;
				break;

			case 11600 :
				// Saves the first row of the current page, counting pages from 1: page 3 with 5
				// rows per page saves index 10.
				selectedIndex = (list.page - 1) * list.perPage;
				break;
		}

		return;
	}

	/**
	 * Drops the selected entry from the shown list before rollItem runs, then saves the cursor so
	 * the reload in the next release keeps its place; kind is 1 from command 11000 and 0 from key
	 * 10.
	 */
	private void removeDemand(byte kind) {
		if (list.items == null) {
			UIManager.createDialogWithoutId("Không có nhu cầu đối với hàng hoá!");
			return;
		}

		StringSlots entry;

		if (null == (entry = list.getSelectedItem())) {
			UIManager.createDialogWithoutId("Không lựa chọn các mặt hàng nhu cầu!");
			return;
		}

		PagedMenu menu = list;
		int index = list.selected;

		// drop the selected entry from the shown list
		if (index >= 0 && menu.selected < menu.items.length) {
			// An array one shorter takes the rows before and after index: removing index 1 of 4
			// keeps rows 0, 2 and 3.
			StringSlots[] remaining = new StringSlots[menu.items.length - 1];
			System.arraycopy(menu.items, 0, remaining, 0, index);

			if (index < menu.items.length - 1)
				System.arraycopy(menu.items, index + 1, remaining, index,
						menu.items.length - 1 - index);

			menu.items = remaining;
			menu.moveCursor();
		}

		GameItemManager.rollItem(entry.selected, kind);
		selectedIndex = list.selected;
		return;
	}

	public final void paint(Graphics g) {
		g.setColor(0x2C3C);
		fillRect(g, x - 1, y - 1, width + 2, height + 2);
		GraphicUtil.drawPanelFrame(g, x, y, width, height);
		g.setColor(0);

		if (list != null)
			list.paint(g);

		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		int iconHeight = icon.getHeight();
		GraphicUtil.drawTitleBar(g, icon, icon2, icon3, x, y + height
				- (iconHeight << 1), width);
		hint.paint(g);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	public final void update() {
		name = "UIRoll";
		mode = 0;
		x = GameScreen.screenWidth / 10;
		y = GameScreen.screenHeight / 5;
		// Shift, then divide: a 240-wide screen gives a 192-pixel panel starting at x 24.
		width = (GameScreen.screenWidth << 2) / 5;
		height = GameScreen.screenHeight * 3 / 5;
		list = new PagedMenu(x + 3, y + 4, width - 4, height - 60, width - 4,
				20, GameItemManager.getRollEntries(), this);
		// The value column is two wide characters plus 10 pixels and ends at the panel's right
		// edge; the middle column gets what is left after 30 pixels.
		int valueWidth = (GraphicUtil.wideCharWidth << 1) + 10;

		positions = new int[]{
				x + 6, x + 30, x + width - valueWidth
		};

		colors = new int[]{
				0, 0, 0xFFFF00
		};

		sizes = new int[]{
				24, width - valueWidth - 30, valueWidth
		};

		flags = new byte[]{
				1, 0, 0
		};

		icon = GameResources.backModel.textures[0].getFrame(22);
		icon2 = GameResources.backModel.textures[0].getFrame(50);
		icon3 = GameResources.backModel.textures[0].getFrame(51);
		int iconWidth = icon.getWidth();
		hint = new ScrollLabel("Nhu cầu # có thể ẩn bom phiên bản",
				x + (iconWidth << 1), y + height - GraphicUtil.lineHeight - 3,
				width - (iconWidth << 2), 0xFF0000);

		list.setColumnData(positions, colors, sizes, flags);
		Player.instance.disableInput();
	}

	public final void release() {
		list.setItems(GameItemManager.getRollEntries());
		list.setSelected(selectedIndex);

		if (mode == 0)
			mode = 1;

		if (KeyState.consumeKey(21, true)) {
			if (null != list.items)
				MainHud.addEffect("Nhấn phím # để mở danh sách các mặt hàng nhu cầu",
						(byte) 0);

			closeScreen();
		}

		list.handleInput();

		if (list.items == null)
			closeScreen();

		if (KeyState.consumeKey(10, true)) {
			if (null != list.items && list.items.length > 0)
				removeDemand((byte) 0);
			else
				closeScreen();
		}
	}
}
