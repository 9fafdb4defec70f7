package unnamed;

import java.util.Vector;

/**
 * The local player (sprite type 8), created by packet 2. The arrow keys walk it on the walk grid of
 * the scene.
 */
public final class Player extends Character {

	public static Player instance;
	public static SpriteObject target;
	/**
	 * 0 picks the nearest target on the next paint, 1 the nearest within 160 not in excludedIds,
	 * 2 is busy, 3 idle with a target, 4 found by mode 1.
	 */
	public static int questState;
	// visible player count and the shared-model option, sent back by SettingsScreen
	public static byte tabIndex;
	public static byte channel;
	public static int tickCount;
	// spouse name and flowers received
	public static String lastMessage;
	public static int nextId;
	// auto battle
	public static boolean dying;
	// walking by the keys
	public static boolean moving;

	public int mapId;
	// map being entered, -1 for none
	public int selectedSlot;
	// names of the current map and of the map being entered
	public String title;
	public String nickname;
	// position in the map being entered
	public short petId;
	public short mountId;
	public short lastSentX;
	public short lastSentY;
	public int coins;
	public int armor;
	public int rank;
	public short weaponId;
	public int stamina;
	public int skillPoints;
	public int experience;
	public int health;
	public int shots;
	public int attributePoints;
	public int energy;
	public int critChance;
	public int bonus;
	public int minDamage;
	public int maxDamage;
	public int speedBonus;
	public int boundLeft;
	public int boundDepth;
	public int boundTop;
	public int boundRight;
	public int boundBottom;
	public byte faction;
	public Vector buffs = new Vector();
	public short lastSyncId;
	// set by packet 62; 1 is auto attack, which locks the default skill
	public byte lockMode;
	public int rideHorseId = -1;
	public boolean canAct = true;
	public int lockedId = -1;
	public int guildId;
	// the team list's state icon for the local player
	public byte state;
	private boolean inputEnabled = true;

	public Player() {
		direction = 8;
		instance = this;
	}

	public static boolean isAcceptableTarget(int team) {
		return team == instance.team;
	}

	/**
	 * Stops a running cast or gather bar.
	 */
	public static void cancelPending() {
		if (ProgressBar.duration > 0) {
			NetworkClient.send(Packet.obtain((short) 41));
			ProgressBar.elapsed = 0;
			ProgressBar.duration = -1;
		}
	}

	/**
	 * Talks to the friendly NPC target, walking up to it first.
	 */
	public static void checkTarget() {
		if (target == null) {
			return;
		}
		if (GraphicUtil.approxDistance(instance.posY, instance.width, target.posY, target.width) > 35) {
			MoveController.moveTo(35, (byte) 4, target.posY, target.width);
		} else {
			UIManager.openUI("UINpcQuest");
		}
	}

	public final void enableInput() {
		inputEnabled = true;
	}

	public final void disableInput() {
		inputEnabled = false;
	}

	public final void setTarget(SpriteObject sprite) {
		SpriteObject old = target;
		target = sprite;
		if (old != null) {
			old.updateState();
		}
		if (sprite != null) {
			sprite.updateState();
		}
	}

	/**
	 * Sends the position with opcode 1 when it changed since the last send.
	 */
	public final void sendPosition() {
		if (posY == lastSentX && width == lastSentY) {
			return;
		}
		lastSentX = posY;
		lastSentY = width;
		Packet packet = Packet.obtain((short) 1);
		packet.writeShort(posY);
		packet.writeShort(width);
		packet.writeByte(panel.state);
		NetworkClient.send(packet);
	}

	public final void sendSkill() {
		sendTooltip();
	}

	public final short getSkillId() {
		return subIndex;
	}

	public final void addEnergy(int delta) {
		energy += delta;
	}

	/**
	 * One step of spacing pixels per tick while an arrow key is held.
	 */
	public final void reset() {
		super.reset();
		boolean wasMoving = moving;
		moving = false;
		int dx = 0;
		int dy = 0;
		byte dir = 1;
		// '*' picks the next target: the nearest within 160 not picked since the search last ran out
		if (layer > 0 && KeyState.consumeKey(22, true)) {
			if (target != null) {
				SpriteManager.excludedIds.addElement(new Integer(target.slot));
			}
			questState = 1;
		}
		if (inputEnabled && canAct && layer > 0 && GameController.inputEnabled) {
			if (KeyState.consumeKey(0, false)) {
				dy = -spacing;
				dir = 2;
			} else if (KeyState.consumeKey(1, false)) {
				dy = spacing;
				dir = 0;
			} else if (KeyState.consumeKey(2, false)) {
				dx = -spacing;
			} else if (KeyState.consumeKey(3, false)) {
				dx = spacing;
			}
		}
		if (dx == 0 && dy == 0) {
			if (wasMoving) {
				panel.setStateForTarget(this);
			}
			return;
		}
		MoveController.reset();
		cancelPending();
		if (dx != 0) {
			selected = dx < 0;
		}
		if (Camera.instance.scene.isWalkable(posY + dx, width + dy)) {
			// 3-5 walk and 18-20 walk with a weapon, as SkillHandler.moveAndAnimate reads them
			panel.setState(dir + (GameItemManager.canEquipSlot(this) ? 18 : 3));
			posY += dx;
			width += dy;
			moving = true;
			Camera.updateCamera();
			if (questState == 3) {
				questState = 0;
			}
			sendPosition();
		}
	}
}
