package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The "waiting for the server" layer: showMainScene pushes the one instance after a request and
 * closeLoading removes it, by name, when the reply comes. UIManager paints it above the overlay
 * and the dialog.
 */
public final class LoadingScreen extends UiScreen {
	private static LoadingScreen instance;

	public static LoadingScreen getInstance() {
		if (instance == null) {
			instance = new LoadingScreen();
		}
		return instance;
	}

	private LoadingScreen() {
		name = "loading";
	}

	public final void update() {
	}

	// Runs before uiStack, so the screens below take no keys while waiting.
	public final void release() {
		KeyState.clearKeys();
	}

	public final void tick() {
	}

	public final void setMode(int mode) {
	}

	public final void paint(Graphics g) {
		Sprite anim = GameResources.loadingBModel.actions[0];
		anim.drawFrame(g, GameScreen.centerX, GameScreen.screenHeight >> 1, 0, false);
		anim.advance();
	}
}
