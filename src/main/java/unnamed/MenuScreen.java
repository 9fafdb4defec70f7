/*
 * Shows a centred grid of twelve shortcut cells, three per row, moves a selection with key presses
 * and runs the chosen cell. update must run before paint, because it sets the origin, cell sizes
 * and starting selection that paint reads; update also disables player input, and tick calls
 * enableInput. release turns keys into a selection and calls executeSelected, which toggles a
 * flag, posts a status or opens a UI by name, then closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏菜单界面 / In-game menu UI
 * 功能：显示游戏中的各种功能选项菜单 / Features: Display game function options menu
 * 支持键盘操作 / Supports keyboard input
 */
public final class MenuScreen extends UiScreen {

	public MenuScreen(boolean paramBoolean) {
		Player.dying = false;
		visible = true;
	}

	/**
	 * 帧更新 / Per-frame update
	 */
	@Override
	public final void tick() {
		Player.instance.enableInput();
	}

	/**
	 * 设置模式 (空实现) / Set mode (empty implementation)
	 */
	@Override
	public final void setMode(int paramInt) {}

	private int originX;
	private int originY;
	private int menuWidth;
	private int menuHeight;
	private int columns;
	/**
	 * labels and commands are parallel arrays: cell i shows labels[i], and a cell that reaches the
	 * default case opens the UI named commands[i], so cell 7 opens UIMail.
	 */
	private String[] labels = new String[] { "1 map", "2 t.thái", "3 auto", "4 nvụ", "5 goto", "6 nhóm", "7 balô", "8 email", "9 ncầu", "*", "0 quà",
			"# Khóa" };
	private String[] commands = new String[] { "1", "buff", "3", "4", "NPCScene", "UITeam", "UIKnapsack", "UIMail", "UIRoll",
			"*", "0", "#" };
	private int cellHeight;
	private int cellWidth;
	private int cellGap;
	private int cursorX;
	private int cursorY;
	private int selectedIndex;
	private int[] cellPositions;

	@Override
	public final void paint(Graphics g) {
		// Each third cell ends a row and resets the column. The selected cell uses frame style 0
		// and white text, and the other cells use style 1.
		this.cursorX = (this.cursorY = this.cellGap);
		GraphicUtil.drawShadowPanel(g, this.originX, this.originY, this.menuWidth, this.menuHeight);
		for (int i = 0; i < labels.length; i++) {
			if (this.selectedIndex == i) {
				Menu.drawItemFrame(g, this.originX + this.cursorX, this.originY + this.cursorY, this.cellWidth - 9, this.cellHeight, (byte) 0);
				GraphicUtil.drawShadowText(g, labels[i], this.originX + this.cursorX + this.cellWidth / 2, this.originY + this.cursorY,
						16777215, 0, 17);
			} else {
				Menu.drawItemFrame(g, this.originX + this.cursorX, this.originY + this.cursorY, this.cellWidth - 9, this.cellHeight, (byte) 1);
				GraphicUtil.drawShadowText(g, labels[i], this.originX + this.cursorX + this.cellWidth / 2, this.originY + this.cursorY,
						16554754, 0, 17);
			}
			this.cursorX += this.cellGap + this.cellWidth;
			if ((i + 1) % this.columns == 0) {
				this.cursorX = this.cellGap;
				this.cursorY += this.cellGap + this.cellHeight;
			}
		}
	}

	@Override
	public final void update() {
		columns = 3;
		cellGap = 2;
		// For example, wideCharWidth 12 and lineHeight 14 give 48 by 16 cells and a menu 152 wide
		// and 4*16+5*2 = 74 tall. Four rows hold the 12 cells.
		cellWidth = GraphicUtil.wideCharWidth << 2;
		cellHeight = GraphicUtil.lineHeight + 2;
		menuWidth = cellWidth * 3 + 8;
		menuHeight = (cellHeight << 2) + cellGap * 5;
		originX = (GameScreen.screenWidth - menuWidth) / 2;
		originY = (GameScreen.screenHeight - menuHeight) / 2;
		selectedIndex = 5;
		Player.instance.disableInput();
		this.cursorX = (this.cursorY = this.cellGap);
		this.cellPositions = new int[this.labels.length << 2];
		for (int i = 0; i < this.cellPositions.length; i += 4) {
			this.cellPositions[i] = (this.originX + this.cursorX);
			this.cellPositions[(i + 1)] = (this.originY + this.cursorY);
			this.cellPositions[(i + 2)] = this.cellWidth;
			this.cellPositions[(i + 3)] = this.cellHeight;
			this.cursorX += this.cellGap + this.cellWidth;
			if ((i + 1) % this.columns == 0) {
				this.cursorX = this.cellGap;
				this.cursorY += this.cellGap + this.cellHeight;
			}
		}
	}

	@Override
	public final void release() {
		// Keys 2 and 3 move by one cell and keys 0 and 1 move by one row, and the result wraps.
		// From cell 1, moving by -3 gives -2, which becomes 11; anything past 11 becomes 0.
		if (KeyState.consumeKey(2, true)) {
			this.selectedIndex -= 1;
		} else if (KeyState.consumeKey(3, true)) {
			this.selectedIndex += 1;
		} else if (KeyState.consumeKey(0, true)) {
			this.selectedIndex -= this.columns;
		} else if (KeyState.consumeKey(1, true)) {
			this.selectedIndex += this.columns;
		}
		if (this.selectedIndex < 0) {
			this.selectedIndex = (this.labels.length - 1);
		} else if (this.selectedIndex >= this.labels.length) {
			this.selectedIndex = 0;
		}
		if (KeyState.consumeKey(9, true)) {
			executeSelected();
		} else if (KeyState.consumeKey(4, true)) {
			executeSelected();
		}
		// Key codes 13 to 20 select and run cells 1 to 8 directly. Codes 12, 11, 22 and 21 below
		// run cells 0, 10, 9 and 11.
		for (int i = 1; i < 9; i++) {
			if (KeyState.consumeKey(i + 12, true)) {
				this.selectedIndex = i;
				executeSelected();
			}
		}
		if (KeyState.consumeKey(12, true)) {
			this.selectedIndex = 0;
			executeSelected();
		} else if (KeyState.consumeKey(11, true)) {
			this.selectedIndex = 10;
			executeSelected();
		} else if (KeyState.consumeKey(22, true)) {
			this.selectedIndex = 9;
			executeSelected();
		} else if (KeyState.consumeKey(21, true)) {
			this.selectedIndex = 11;
			executeSelected();
		}
		if (KeyState.consumeKey(10, true)) {
			closeScreen();
		} else if (KeyState.consumeKey(21, true)) {
			closeScreen();
		}
		KeyState.clearKeys();
	}

	private void executeSelected() {
		// Cells 0, 2, 3, 8, 10 and 11 have their own actions, and every other cell opens
		// commands[selectedIndex]. Cell 8 opens its UI only when GameItemManager.rolls is
		// non-empty; otherwise it shows a dialog.
		switch (this.selectedIndex) {
			case 0:
				GameResources.ready = !GameResources.ready;
				break;
			case 2:
				Player.dying = !Player.dying;
				break;
			case 3:
				MessageBus.postStatus((short) 1143);
				break;
			case 8:
				if (GameItemManager.rolls.size() == 0) {
					UIManager.createDialogWithoutId("Không có nhu cầu chờ cho một cái gì đó");
					closeScreen();
				} else {
					UIManager.openUI(this.commands[this.selectedIndex]);
				}
				break;
			case 10:
				MainHud.instance.claimReward();
				break;
			case 11:
				// Any value other than 2 becomes 2, and 2 becomes 0.
				if (Player.questState == 2) {
					Player.questState = 0;
				} else {
					Player.questState = 2;
				}
				break;
			default:
				UIManager.openUI(this.commands[this.selectedIndex]);
				break;
		}
		closeScreen();
	}
}
