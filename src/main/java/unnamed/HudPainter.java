/*
 * Draws HUD parts: status bars for a SlotArrays record, the player's header with two gauges and a
 * level number, and a floating label near the top right. Each gauge clips a full bar image to a
 * width proportional to current over maximum, drawn with transform 2 (Sprite.TRANS_MIRROR) and
 * anchor 20 (top-left). Head parts are drawn with MapLayer.tileSet set to a shared
 * PlayerBarPainter, then reset to null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPainter 
{
	private static Widget backgroundFont = new PlayerBarPainter();
	private static int originY;
	private static int originX;
	/**
	 * selectedIndex serves as the base y; intSlots 1 and 4 are current and max for the first bar,
	 * 2 and 5 for the second, 3 is the printed number and 6 the slot code for the icon.
	 */
	public static void drawStatusBars(Graphics g, int which, int selectedIndex, SlotArrays barData) {
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		MapLayer.tileSet = backgroundFont;
		GameResources.headParts[1].draw(g, 17, selectedIndex, 20, false);
		MapLayer.tileSet = null;
		//血
		if( barData.intSlots[4] == 0)return;
		// Example: a 60-pixel image with 30 of 120 gives a 15-pixel clip.
		int num = GameResources.headImageA.getWidth() * barData.intSlots[1] / barData.intSlots[4];
		g.setClip(38 - 15, selectedIndex - 6 , num , 5);
		g.drawRegion(GameResources.headImageA, 0, 0, GameResources.headImageA.getWidth(), GameResources.headImageA.getHeight(), 2, 38 - 15, selectedIndex - 6, 20);
		//血上数字
		GraphicUtil.drawNumberIcons(g, 11, selectedIndex + 2, barData.intSlots[3]);
		//魔
		if(barData.intSlots[5] != 0) {
		num = GameResources.headImageB.getWidth() * barData.intSlots[2] / barData.intSlots[5];
		g.setClip(38 - 15, selectedIndex - 1, num , 5);
		g.drawRegion(GameResources.headImageB, 0, 0, GameResources.headImageB.getWidth(), GameResources.headImageB.getHeight(), 2, 23, selectedIndex - 1, 20);
		}
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		SpriteDrawer.drawSprite((byte) 3, g, 11, selectedIndex - 24, -1, 20, Faction.mapSlotCode( (byte)barData.intSlots[6] ),true);
	}
	public static void drawHeader(Graphics g) 
	{
		originX = 0;
		originY = 0;
		SpriteSheet fontImage = GameResources.getSheet(7);
		Image head = fontImage.getFrame(0);
		setFullClip(g);
		Player.instance.drawModel(g, originX + 10, 8);
		g.drawImage(head, originX + 0, 0, 20);
		Image hp = fontImage.getFrame(1);
		int hpW = 0;
		// Zero guards skip the division and leave that bar empty.
		if(Player.instance.scaleX != 0) 
		{
			hpW = Player.instance.layer * hp.getWidth() / Player.instance.scaleX;
		}
		g.setClip(originX + 27 + 10, 14, hpW, 5);
		g.drawRegion(hp, 0, 0, hp.getWidth(), hp.getHeight(), 2, originX + 27 + 10, 14, 20);
		Image mp = fontImage.getFrame(2);
		int mpW = 0;
		if(Player.instance.scaleY != 0) {
			mpW = Player.instance.getLevel() * mp.getWidth() / Player.instance.scaleY;
		}
		g.setClip(originX + 27 + 10, 18, mpW, 7);
		g.drawRegion(mp, 0, 0, mp.getWidth(), mp.getHeight(), 2, originX + 27 + 10, 19, 20);
		//角色等级
		setFullClip(g);
		GraphicUtil.drawNumberIcons(g, originX + 28 , 40, Player.instance.extraX);
	}
	public static void drawFloatingLabel(Graphics g) 
	{
		if(GameResources.ready) 
		{
			// The label sits 70 pixels further left once resources are ready.
			originX = GameScreen.designWidth - 100;
		}
		else 
		{
			originX = GameScreen.designWidth - 30;
		}
		MapLayer.tileSet = backgroundFont;
		GameResources.headParts[0].draw(g, originX, 30, 20, false);
		MapLayer.tileSet = null;
	}
	private static void setFullClip(Graphics g) {
		g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
	}
}
