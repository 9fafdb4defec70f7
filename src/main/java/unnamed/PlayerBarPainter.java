package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PlayerBarPainter extends Widget
{

	/**
	 * Draws only for state 0 and index 0, and only while both a player and a target exist.
	 */
	public final void draw(Graphics g, byte state, int index, int x, int y, boolean flag)
	{
        if (Player.instance == null)
        {
            return;
        }
		SpriteObject target = Player.target;
		if (target == null)
		{
			return;
		}
		if (state == 0 && index == 0)
		{
			Image imageA = GameResources.headImageA;
			Image imageB = GameResources.headImageB;
			int widthA = imageA.getWidth();
			int widthB = imageB.getWidth();
			int maxHp;
			// The larger of scaleX and layer (or 1 when both are zero) is the divisor, so the filled
			// fraction never exceeds 1.
			// For example, widths of 40 and layer 30 of 60 clip from x+24.
			if (target.scaleX > target.layer)
				maxHp = target.scaleX;
			else
				maxHp = target.layer;
			if (maxHp == 0)
				maxHp = 1;
			g.setClip(x + (widthA - widthB * target.layer / maxHp) + 4, y, widthB, y + 4);
			g.drawImage(imageA, x + 4, y + 5, Graphics.LEFT | Graphics.TOP);
			int maxValue;
			// The divisor is at least 1 and at least getLevel(), which avoids division by zero and
			// keeps the bar in range.
			if (target.scaleY > 0)
				maxValue = target.scaleY;
			else
				maxValue = 1;
			if (maxValue < target.getLevel())
				maxValue = target.getLevel();
			g.setClip(x + (widthB - widthB * target.getLevel() / maxValue) + 4, y + 10, widthB, y + 4);
			g.drawImage(imageB, x + 4, y + 10, Graphics.LEFT | Graphics.TOP);
			// The full-screen clip is restored so later drawing is not cut to the bar.
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (target.extraX > 0)
				GraphicUtil.drawNumberIcons(g, x + 42, y + 12, target.extraX);
			target.drawModel(g, x + 32, y - 5);
		}
	}
}
