/*
 * Holds an offset and a MapLayer, and draws that layer at a screen position shifted by the offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PositionedDraw
{
	public short offsetX;
	public short offsetY;
	public MapLayer mapLayer;

	int duration;

	public PositionedDraw()
	{
		duration = 1;
	}

	public final void draw(Graphics graphics, int screenX, int screenY, int flipX, boolean flipY)
	{
		// When flipY is true, the x offset is negated to mirror placement: offsetX 5 at screenX
		// 100 draws at 95, not 105.
		mapLayer.draw(graphics, screenX + (flipY ? -this.offsetX : this.offsetX), screenY + this.offsetY, flipX, flipY);
	}
}
