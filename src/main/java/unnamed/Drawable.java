/*
 * Declares show, hide and draw callbacks for Graphics-rendered content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {

	void onShow();

	void onHide();

	void draw(Graphics graphics);
}
