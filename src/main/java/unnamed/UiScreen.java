/*
 * Gives every screen its shared state and thin static helpers. The drawing helpers forward to
 * Graphics or GraphicUtil; other helpers load resources and switch the display, and the key tests
 * consume the arrow and action keys. Subclasses call closeScreen to leave the UIManager stack.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

/**
 * Base of every screen UIManager holds. visible screens are painted every frame as a HUD layer;
 * name is what hasScreen and closeLoading look for.
 */
public abstract class UiScreen implements Widget2 {
	public boolean visible = false;
	/**
	 * Empty by default; a screen that must be found by name sets it in its constructor, as
	 * LoadingScreen does.
	 */
	public String name = "";
	public ChatChannel view;
	public boolean persistent;

	public void closeScreen() {
		// Code after this call in the same handler still runs; BagPicker's release goes on to
		// advance its text and handle list input after closing.
		UIManager.removeScreen(this);
	}

	/** Shows a wait dialog; the reply handler removes view. */
	public void openScreen(String text) {
		this.view = UIManager.createDialogWithoutId(text);
	}

	public static void drawString(Graphics g, String text, int x, int y, int anchor) {
		GraphicUtil.drawPlainText(g, text, x, y, anchor);
	}

	public static void drawText(Graphics g, String text, int x, int y, int color, int shadow, int anchor) {
		GraphicUtil.drawShadowText(g, text, x, y, color, shadow, anchor);
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
		GraphicUtil.drawBorderBox(g, x, y, w, h);
	}

	/** Loads "/name.blz"; ModelFile.loadTexture caches it under "name.blz". */
	public static SpriteSheet loadBlz(String name) {
		String file = name + ".blz";
		try {
			return ModelFile.loadTexture(file, ResourceLoader.getResourceStream("/" + file));
		} catch (IOException e) {
			// A missing or unreadable file gives null, so callers must check the result before
			// use.
			return null;
		}
	}

	/** Also used with JuiceMIDlet.coreThread to return to the game canvas. */
	public static void showDisplayable(Displayable d) {
		JuiceMIDlet.dsp.setCurrent(d);
	}

	public static void showAlert(String text) {
		// Shown with an empty title, no image and the info alert type.
		JuiceMIDlet.showAlert(new Alert("", text, null, AlertType.INFO));
	}

	/**
	 * Each key helper consumes its key with flag true, as BagPicker does for its soft keys. Key 0
	 * is up, 1 is down, 2 is left and 3 is right, matching Player's walking, and 4 is action.
	 */
	public static boolean isUpPressed() {
		return KeyState.consumeKey(0, true);
	}

	public static boolean isDownPressed() {
		return KeyState.consumeKey(1, true);
	}

	public static boolean isLeftPressed() {
		return KeyState.consumeKey(2, true);
	}

	public static boolean isRightPressed() {
		return KeyState.consumeKey(3, true);
	}

	public static boolean isActionPressed() {
		return KeyState.consumeKey(4, true);
	}
}
