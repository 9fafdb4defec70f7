/*
 * Shows a centred list of route targets with one highlighted entry and reports the player's keys
 * to a listener. The constructor fixes the layout from the number of labels, and paint draws the
 * panel, the rows, the title and the bar. handleKeys sends mode 24000 or 24001 to the listener and
 * moves the selection, wrapping at both ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 寻路目标选择菜单 */
public final class RouteMenu {
	public int[] codes;
	private String[] labels;
	private Widget2 listener;
	public byte selected;
	private int left;
	private int top;
	private int width;
	private int height;
	public boolean active;
	private ScrollLabel marquee;
	private Image leftIcon;
	private Image centerIcon;
	private Image rightIcon;

	public RouteMenu(int[] codes, String[] labels, Widget2 listener) {
		this.labels = labels;
		this.listener = listener;
		this.codes = codes;
		left = GraphicUtil.margin - 5;
		width = GameScreen.designWidth - (left << 1);
		leftIcon = GameResources.backModel.textures[0].getFrame(22);
		centerIcon = GameResources.backModel.textures[0].getFrame(55);
		rightIcon = GameResources.backModel.textures[0].getFrame(49);
		// Each row takes lineHeight + 4 pixels, plus 55 for the title and bar; for example, 3
		// labels with lineHeight 16 give 3 * 20 + 55 = 115.
		height = labels.length * (GraphicUtil.lineHeight + 4) + 55;
		// This centres the rows vertically on the design height and then shifts them 15 pixels
		// down.
		top = (GameScreen.designHeight >> 1) - (labels.length * GraphicUtil.lineHeight >> 1) + 15;
		String first = "";
		if (labels != null && labels.length > 0) first = labels[0];
		marquee = new ScrollLabel(first, left + 10, top, width - 10, 16777215);
	}

	public final void paint(Graphics graphics) {
		if (labels == null) return;
		GraphicUtil.drawShadowPanel(graphics, left - 5, top - 30, width + 10, height);
		int offsetY = 0;
		for (int i = 0; i < labels.length; i++) {
			GraphicUtil.drawSideBorders(graphics, left, top + offsetY, GraphicUtil.lineHeight + 2);
			if (i == selected) {
				GraphicUtil.drawBorderBox(graphics, left - 2, top + offsetY, width - 5, GraphicUtil.lineHeight + 2);
				graphics.setColor(16777215);
				// Only a selected label wider than the row scrolls, reusing the one marquee after
				// moving it to this row.
				if (GraphicUtil.measureText(labels[i]) > width - 10) {
					marquee.y = top + offsetY;
					marquee.setText(labels[i]);
					marquee.paint(graphics);
				} else {
					graphics.drawString(labels[i], left + 8, top + offsetY, 20);
				}
			} else {
				graphics.setColor(16554754);
				graphics.drawString(labels[i], left + 8, top + offsetY, 20);
			}
			offsetY += GraphicUtil.lineHeight + 4;
		}
		GraphicUtil.applyColor(graphics, 16777215);
		GraphicUtil.drawPlainText(graphics, "选择寻路目标", GameScreen.designWidth >> 1, top - 25, 17);
		GraphicUtil.drawTitleBar(graphics, leftIcon, centerIcon, rightIcon, left, top + height - 50, width);
		GraphicUtil.drawBlinkFrame(graphics, left - 10, top - 35, width + 20, height + 10);
	}

	public final void handleKeys() {
		RouteMenu menu = this;
		// Keys 4 or 9 send 24000 and leave the menu open. Key 10 sends 24001 and clears active, so
		// the owner can drop the menu.
		if (!KeyState.consumeKey(4, true) && !KeyState.consumeKey(9, true)) {
			if (KeyState.consumeKey(10, true)) {
				// 通知 24001 并关闭菜单
				if (menu.listener != null) menu.listener.setMode(24001);
				menu.active = false;
			}
		} else if (menu.listener != null) {
			menu.listener.setMode(24000);
		}
		if (KeyState.consumeKey(0, true)) {
			menu.selected--;
		} else if (KeyState.consumeKey(1, true)) {
			menu.selected++;
		}
		// The selection wraps: moving up from 0 goes to the last row, and moving past the last row
		// returns to 0; with 3 labels, 2 + 1 becomes 0.
		if (menu.selected > menu.labels.length - 1) {
			menu.selected = 0;
		} else if (menu.selected < 0) {
			menu.selected = (byte) (menu.labels.length - 1);
		}
	}
}
