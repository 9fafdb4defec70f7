/*
 * Keeps one shared static Vector of Drawable modules and fans each lifecycle call out to all of
 * them. startAll first appends a TutorialOverlay, then calls onShow on every entry. Any module
 * whose onShow throws is removed from the list. updateAll calls onHide and renderAll calls draw on
 * each module in list order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameModules {

	/**
	 * Filled by startAll; any module that stays here is reached by every later updateAll and
	 * renderAll call.
	 */
	private static Vector modules;

	static {
		modules = new Vector();
	}

	public GameModules() {
		super();
	}

	public static void startAll() {
		GameModules.modules.addElement(new TutorialOverlay());
		int size = GameModules.modules.size();
		int i = 0;
		while(i < size) {
			// Visiting from the last index down means removing a failed module only shifts entries
			// that have already been visited.
			int index = size - i - 1;
			Drawable module = (Drawable)GameModules.modules.elementAt(index);
			try {
				module.onShow();
			}
			catch(Exception e) {
				GameModules.modules.removeElementAt(index);
				e.printStackTrace();
			}

			++i;
		}
	}

	public static void updateAll() {
		int size = GameModules.modules.size();
		int i = 0;
		while(i < size) {
			((Drawable)GameModules.modules.elementAt(i)).onHide();
			++i;
		}
	}

	public static void renderAll(Graphics g, int x, int y) {
		int size = GameModules.modules.size();
		int i = 0;
		while(i < size) {
			((Drawable)GameModules.modules.elementAt(i)).draw(g);
			++i;
		}
	}
}
