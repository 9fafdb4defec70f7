package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gem synthesis, menu 302 ("JewelSyn"). Nothing in the client tells what it does, so the screen
 * only says the feature is not open and closes on the right soft key.
 */
public final class JewelSynthesisScreen extends UiScreen {
	private FrameWindow titleBar;

	public final void update() {
		titleBar = new FrameWindow((byte) 38, "Đá quý tổng hợp");
		Player.instance.disableInput();
	}

	public final void release() {
		if (KeyState.consumeKey(10, true)) {
			closeScreen();
		}
		KeyState.clearKeys();
	}

	public final void tick() {
		Player.instance.enableInput();
	}

	public final void setMode(int mode) {
	}

	public final void paint(Graphics g) {
		titleBar.paint(g);
		g.setColor(16771584);
		drawString(g, "Tính năng này chưa mở", GameScreen.centerX, GraphicUtil.bottomInset + 20, 17);
	}
}
