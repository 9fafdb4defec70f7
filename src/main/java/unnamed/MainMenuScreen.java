/*
 * Title menu. update loads the background model, the six-entry action list and the agreement
 * label. Each release reads keys to move the highlight, toggle the agreement tick and pass the
 * highlighted action code to setMode. paint draws the background, the agreement box with its tick
 * and the rows revealed so far. All three login paths go through checkAgreement, then set
 * menuState to 14 so the next release closes this screen after UIServers opens; tick frees the
 * background model and drops both cached model files.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

public final class MainMenuScreen extends UiScreen implements Callback {
	/**
	 * 1 shows and drives the menu list; 14 is set by openServerList and closes the screen on the
	 * next release.
	 */
	private short menuState = 1;

	private ModelFile background;

	private int[] menuActions;

	private String[] menuLabels;

	private int selectedIndex;

	/**
	 * Rows revealed so far; paint draws the first min(scrollOffset, 6) rows, so after three
	 * release calls three rows show.
	 */
	private int scrollOffset = 0;

	private int tickCount = 0;

	/**
	 * Agreement tick: it starts true and is flipped by key 18. Any confirmed dialog reaching
	 * onEvent's default branch sets it true, and login or register stay blocked while it is false.
	 */
	private boolean blinkOn = true;

	private ScrollLabel agreementBox;

	public MainMenuScreen(boolean reset) {
		CharacterSelectScreen.awaitingReply = false;
		visible = false;
	}

	public final void tick() {
		background.release();
		GameResources.modelCache.remove("fm.blz");
		GameResources.modelCache.remove("fm2.blz");
	}

	public final void setMode(int mode) {
		switch (mode) {
		case 0:
			return;

		case 380: // OnMenuQiut
		{
			// Code 50 in onEvent opens the portal only if confirmed, and shuts down either way.
			UIManager
					.showDialogDefault(
							"Cho dù để nhập vào trang web chính thức của trò chơi bởi Sơn Hải Quan?",
							(short) 50, null, this, true);
			return;
		}

		case 385: // OnMenuReset
			// 清空资源缓存
			ResourceLoader.flushCaches();
			UIManager.createDialogWithoutId("Được sửa chữa. Xin vui lòng đăng nhập.");
			// Moves the highlight to index 1 of menuActions, the 510 login entry.
			selectedIndex = 1;
			break;

		case 510: // OnMenuLandNormal

			if (checkAgreement()) {
				return;
			}
			LoginScreen.registerStep = 0;
			openServerList();
			return;

		case 520: // OnMenuRegisterNormal
			if (checkAgreement()) {
				return;
			}
			LoginScreen.registerStep = 1;
			openServerList();
			return;

		case 550: // OnMenuInfo
		{
			InfoScreen info;
			UIManager.addScreen(info = new InfoScreen());
			return;
		}

		case 560: // OnMenuLandQuick
			if (checkAgreement()) {
				return;
			}
			// Only the quick path sets this; the constructor clears it.
			CharacterSelectScreen.awaitingReply = true;
			openServerList();
			return;
		}
	}

	/*
	 * 检查是否同意协议 - 这个按钮就是要不要同意协议
	 */
	private boolean checkAgreement() {
		if (!blinkOn) {
			// 没有勾选“同意”直接弹出弹窗提示
			UIManager
					.showDialogWithType(
							"您是否同意与任何畅游山海其他玩家进行自由对战，若您选择拒绝，将无法/Y0xff0000注册y/或者/Y0xff0000登录y/本游戏。  ",
							(short) -1, null, this, (byte) 2, -1);
			return true;
		}
		return false;
	}

	private void openServerList() {
		menuState = 14;
		UIManager.openUI("UIServers");
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (background != null) {
			background.actions[0].drawFrame(graphics, 120, 160, 0, false);
			background.actions[0].advance();
		}
		graphics.setColor(0);
		// 左上角版本号
		graphics.drawString(JuiceMIDlet.getVersion(), 10, 10, 20);
		int color = 11184810;
		graphics.setColor(color);

		/*
		 * 用户协议说明及勾选框
		 */
		agreementBox.paint(graphics);
		int checkX = agreementBox.x + agreementBox.width + 2;
		int checkY = agreementBox.y + 2;
		int charWidth = GraphicUtil.font.charWidth('X');
		if (blinkOn) {
			// 勾选上
			drawString(graphics, "X", checkX + 2, checkY, 20);
		}
		drawRect(graphics, checkX, checkY + 2, charWidth + 3,
				GraphicUtil.lineHeight - 6);

		switch (menuState) {
		case 1: {
			int length = menuActions.length;
			int rowY = 132;
			Image image = null;
			if (background != null) {
				image = background.textures[1].getFrame(6);
			}
			// Capping the drawn rows at scrollOffset gives the one-row-per-call reveal.
			if (scrollOffset < length) {
				length = scrollOffset;
			}
			for (int i = 0; i < length; i++) {
				int color2 = 16776960;
				if (i == selectedIndex && image != null) {
					graphics.drawImage(image, 68, rowY, 17);
					color2 = 16777215;
				}
				GraphicUtil.drawShadowText(graphics, menuLabels[i], 68,
						rowY + 6, color2, 0, 17);
				rowY += GraphicUtil.lineHeight;
			}
			break;
		}
		}
	}

	public final void update() {
		menuState = 1;
		if (menuActions == null) {
			// Built only once; menuActions[i] is the code setMode receives for menuLabels[i].
			menuActions = new int[] { 560, 510, 520, 550, 385, 380 };
			menuLabels = new String[] { "Đn Nhanh", "Đăng nhập", "Đăng ký",
					"Thông tin", "Cài đặt", "Thoát" };
		}
		background = GameResources.loadModel("/fm.mdl");
		agreementBox = new ScrollLabel(
				"Bạn có đồng ý rằng chơi miễn phí với người chơi khác của bất kỳ tour du lịch Sơn Hải Quan. (Bấm 7 để hủy bỏ việc kiểm tra, sẽ được coi là không đồng ý, bạn sẽ không thể đăng ký hoặc đăng nhập vào trò chơi này)", 0,
				GameScreen.designHeight - GraphicUtil.lineHeight, 30, 16777215);
	}

	public final void release() {
		// 键值选择
		switch (menuState) {

		case 1:
			tickCount++;
			if (tickCount > 0 && scrollOffset < 10) {
				tickCount = 0;
				scrollOffset++;
			}
			boolean consumePrev = true;
			int keyPrev = 0;
			if (KeyState.consumeKey(0, consumePrev)) {
				// Adding the length keeps the dividend non-negative, since Java's % keeps the
				// sign: index 0 with six entries gives (0 - 1 + 6) % 6 = 5.
				selectedIndex = (selectedIndex - 1 + menuActions.length)
						% menuActions.length;
			}
			boolean consumeNext = true;
			int keyNext = 1;
			if (KeyState.consumeKey(1, consumeNext)) {
				selectedIndex = (selectedIndex + 1 + menuActions.length)
						% menuActions.length;
			}
			boolean consumeOk = true;
			int keyOk = 4;
			// Keys 4 and 9 both activate the highlighted entry, at most once per call.
			if (KeyState.consumeKey(4, consumeOk)) {
				setMode(menuActions[selectedIndex]);
			} else {
				boolean consumeAlt = true;
				int keyAlt = 9;
				if (KeyState.consumeKey(9, consumeAlt)) {
					setMode(menuActions[selectedIndex]);
				}
			}
			// 切换是否同意“自由对战协议”
			boolean consumeBlink = true;
			int keyBlink = 18;
			if (KeyState.consumeKey(18, consumeBlink)) {
				blinkOn = !blinkOn;
			}
			return;

		case 14:
			closeScreen();
			break;
		}
	}

	public final void onEvent(boolean flag, int code, Object data) {
		switch (code) {
		case 50: // OnQuitGameEnter
			if (flag) {
				JuiceMIDlet.openURL("http://portal.example/wap");
			}
			GameScreen.shutdown();
			return;

		default:
			// The agreement prompt from checkAgreement uses code -1 and lands here, so confirming
			// it ticks the box.
			if (flag) {
				blinkOn = true;
			}
			return;
		}
	}
}
