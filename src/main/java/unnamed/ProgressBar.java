package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The cast and gather bar. duration is in ms: above 0 the bar runs, -1 means none. A full bar ends
 * the use of callback.
 */
public final class ProgressBar {
	public static int duration = -1;
	public static int elapsed;
	public static BuffEntry callback;

	public static boolean isActive() {
		return duration > 0;
	}

	// Called once per 80 ms frame.
	public static void tick() {
		if (duration > 0 && (elapsed += 80) >= duration) {
			duration = -1;
			elapsed = 0;
			SkillHandler.endSkillUse(callback);
			callback = null;
		}
	}

	public static void draw(Graphics g) {
		Image frame = GameResources.progressBarImage;
		if (duration <= 0 || frame == null) {
			return;
		}
		int x = (GameScreen.screenWidth - frame.getWidth()) / 2;
		int y = GameScreen.screenHeight * 2 / 3;
		g.drawImage(frame, x, y, 20);
		// The fill image is cut to the elapsed share of the bar.
		g.setClip(x, y, frame.getWidth() * elapsed / duration, frame.getHeight());
		g.drawImage(GameResources.progressBarFillImage, x, y, 20);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
}
