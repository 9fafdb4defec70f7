/*
 * Callbacks a UI widget implements for updating, ticking, painting and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget2 {
	void update();
	public void tick();
	public void setMode(int i);
	public void paint(Graphics g);
	void release();
}
