package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Another player on the map (sprite type 1), filled by packet 100. facing is the gender,
 * categoryIndex the camp and subIndex the job.
 */
public class Character extends MapMarker {

	public byte facing;
	public byte flagByte;
	public String guildName;
	public String tag;
	public boolean dead;
	// null until requested with opcode 4
	public GoodsInfo[] equipment;
	// the mount, drawn instead of panel while it has a model
	public AnimatedNode nameNode;
	public String chatText;
	public byte chatType;
	public boolean castPending;
	public AnimatedNode activeEffect;
	// ms left in the fighting stance after a skill (GameItemManager.canEquipSlot)
	public int lifeTimer;

	public Character() {
		direction = 1;
		// the equipment look, which SpriteManager and the effect packets use
		panel.ensureLayer();
	}

	/**
	 * Other players walk to the point instead of jumping there.
	 */
	public void setPosition(short x, short y) {
		if (direction == 1) {
			setPosition2(x, y);
		} else {
			super.setPosition(x, y);
		}
	}

	public void reset() {
		super.reset();
		if (lifeTimer > 0) {
			lifeTimer -= 80;
		}
		// The local player is walked by MoveController and the keys.
		if (direction == 1) {
			MoveController.advancePath(this);
		}
	}

	public void draw(Graphics g, int cx, int cy) {
		drawSelector(g, cx, cy);
		if (nameNode != null && nameNode.spriteSet != null) {
			nameNode.draw(g, cx + posY, cy + width, selected);
		} else {
			panel.draw(g, cx + posY, cy + width, selected);
		}
		super.draw(g, cx, cy);
	}

	/**
	 * Picks the body model for the gender.
	 */
	public final void refreshPosition() {
		panel.setSpriteSet(GameResources.getArtistModel(facing));
	}

	public final void setSpeed(int speed) {
		spacing = (byte) speed;
	}

	/**
	 * Turns to dir (0 down, 1 side, 2 up) in the current block of three states; flip faces left.
	 */
	public final void setFacing(boolean flip, byte dir) {
		selected = flip;
		if (panel.state < 9 || panel.state > 14) {
			panel.setState(panel.state - panel.state % 3 + dir);
		}
	}
}
