package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of a level's collision layer, drawn in depth order with the other sprites. posY and
 * width hold its map x and y, as for every Drawable2.
 */
public final class MapEvent extends Drawable2 {
	public short kind;
	public short payload;

	public final void draw(Graphics g, int offsetX, int offsetY) {
		Camera.instance.scene.drawSprite(g, this.kind, this.payload, offsetX + this.posY, offsetY + this.width);
	}
}
