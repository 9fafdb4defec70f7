/*
 * Keeps a registry of map sprites keyed by slot id and turns incoming server packets into changes
 * to that registry, to the local Player and to sprite animation state. The constructor subscribes
 * the single instance to a fixed set of ids on MessageBus, and handlePacket sends each opcode to
 * inline code or to a helper that reads the rest of the payload in order. Each frame, paint walks
 * the same table: it culls off-screen sprites, scores candidates for automatic targeting, sorts
 * the rest into drawQueue, draws them, and then commits the chosen target according to
 * Player.questState. All state is static, so the packet handlers and paint share sprites,
 * drawQueue, excludedIds and the nearest-target fields. Every reader must consume fields in the
 * exact order the server writes them, because one missed or extra read shifts every field after
 * it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * handlePacket receives the registered packet opcodes, and onEvent receives the negative ids -77,
 * -76 and -75 that the constructor also registers.
 */
public final class SpriteManager implements TaskHandler {
	
	/**
	 * Set as the last step of the constructor, so a later construction replaces it.
	 */
	public static SpriteManager instance;
	
	/**
	 * When false, paint skips direction-2 entries completely, so they are neither drawn nor
	 * considered as targets.
	 */
	private static boolean autoTarget = true;
	/**
	 * Maps an Integer slot to its sprite; addSprite with an existing slot replaces the old entry.
	 */
	public static Hashtable sprites = new Hashtable();
	/**
	 * Filled and emptied within a single paint call, so it holds entries only while a frame is
	 * being drawn.
	 */
	public static Vector drawQueue = new Vector();
	public static byte stateByte;
	public static byte modeByte;
	/**
	 * Scratch state for one paint pass: paint resets both fields, and considerTarget keeps the
	 * entry with the lowest score seen so far.
	 */
	private static Drawable2 nearestTarget;
	private static int nearestScore;
	/**
	 * Slots that paint ignores while questState is 1; the list is cleared when such a pass finds
	 * no target.
	 */
	public static Vector excludedIds = new Vector();
	public static Vector reserveList = new Vector();
	
	/**
	 * Registers this object for every opcode that handlePacket switches on and for the three local
	 * event ids that onEvent handles.
	 */
	public SpriteManager() {
		MessageBus.registerHandler((short) 1166, this);
		MessageBus.registerHandler((short) 100, this);
		MessageBus.registerHandler((short) 102, this);
		MessageBus.registerHandler((short) 1, this);
		MessageBus.registerHandler((short) 9, this);
		MessageBus.registerHandler((short) 15, this);
		MessageBus.registerHandler((short) 2, this);
		MessageBus.registerHandler((short) 30, this);
		MessageBus.registerHandler((short) 137, this);
		MessageBus.registerHandler((short) 101, this);
		MessageBus.registerHandler((short) 50, this);
		MessageBus.registerHandler((short) 61, this);
		MessageBus.registerHandler((short) 80, this);
		MessageBus.registerHandler((short) 79, this);
		MessageBus.registerHandler((short) 650, this);
		MessageBus.registerHandler((short) 651, this);
		MessageBus.registerHandler((short) 45, this);
		MessageBus.registerHandler((short) 850, this);
		MessageBus.registerHandler((short) 1010, this);
		MessageBus.registerHandler((short) -77, this);
		MessageBus.registerHandler((short) -76, this);
		MessageBus.registerHandler((short) -75, this);
		MessageBus.registerHandler((short) 65, this);
		MessageBus.registerHandler((short) 62, this);
		MessageBus.registerHandler((short) 37, this);
		MessageBus.registerHandler((short) 57, this);
		MessageBus.registerHandler((short) 1200, this);
		MessageBus.registerHandler((short) 1202, this);
		MessageBus.registerHandler((short) 58, this);
		MessageBus.registerHandler((short) 138, this);
		MessageBus.registerHandler((short) 1180, this);
		MessageBus.registerHandler((short) 1181, this);
		MessageBus.registerHandler((short) 1210, this);
		MessageBus.registerHandler((short) 1310, this);
		MessageBus.registerHandler((short) 1330, this);
		instance = this;
	}
	
	/**
	 * Calls reset on every registered entry, in the Hashtable's unspecified order.
	 */
	public static void updateAll() {
		
		Enumeration e = sprites.elements();
		
		while (e.hasMoreElements()) {
			Drawable2 entry = (Drawable2) e.nextElement();
			entry.reset();
		}
	}
	
	/**
	 * Treats direction as a kind code, and each cast relies on it matching the object's class:
	 * kind 1 is targetable unless dead, kind 2 only while layer is above zero, and kind 3 only
	 * while highlighted. Kinds 4, 8, 10 and 14 are not targetable, and every other kind is.
	 */
	private static boolean isTargetable(Drawable2 entry) {
		switch(entry.direction) {
			case 1:
				Character character;
				if (!(character = (Character)entry).dead) {
					return true;
				}
				break;
			case 2:
				TaskNode state;
				if ((state = (TaskNode)entry).layer > 0) {
					return true;
				}
				break;
			case 3:
				ActorSprite actor = (ActorSprite) entry;
				if (actor.highlighted) {
					return true;
				}
				break;
			default:
				if (entry.direction != 10 && entry.direction != 4 && entry.direction != 8 && entry.direction != 14) {
					return true;
				}
				break;
		}
		return false;
	}
	
	/**
	 * cx and cy are the camera offsets that are added to each sprite's posY and width for the
	 * on-screen test.
	 */
	public static void paint(Graphics g, int cx, int cy) {
		ResourceLoader.saveNpcCache();
		Enumeration e = sprites.elements();
		nearestTarget = null;
		// Starts at Integer.MAX_VALUE so that any real score compares lower, although
		// considerTarget also takes the first candidate without comparing.
		nearestScore = 2147483647;
		
		while (e.hasMoreElements()) {
			
			Drawable2 entry = (Drawable2) e.nextElement();
			if (!autoTarget && entry.direction == 2) {
				continue;
			}
			
			if (!GraphicUtil.isOnScreen(cx + entry.posY, cy + entry.width)) {
				continue;
			}
			
			// In state 0 every targetable on-screen entry competes. In state 1 only entries within
			// 160 of the player whose slot is not in excludedIds compete. In any other state no
			// scoring happens, but entries are still drawn.
			switch (Player.questState) {
				case 0:
					if (isTargetable(entry)) {
						considerTarget(entry);
					}
					break;
				case 1:
					if (!isTargetable(entry)) {
						break;
					}
					Drawable2 pos = entry;
					if (GraphicUtil.isNear(Player.instance.posY, Player.instance.width, pos.posY, pos.width, 160)) {
						SpriteObject obj = (SpriteObject)entry;
						if (excludedIds.indexOf(new Integer(obj.slot)) < 0) {
							considerTarget(entry);
						}
					}
					break;
			}
			
			// Item.insertSorted places each visible entry into drawQueue at its sorted position,
			// and drawing then follows that order.
			Item.insertSorted(drawQueue, entry);
			// A character seen on screen with no equipment array gets an empty 12-slot array and
			// triggers a request with opcode 4 carrying its slot. Because the array is then
			// non-null, the request goes out only on the first pass that finds it null.
			if (entry.direction == 1) {
				Character character;
				if ((character = (Character)entry).equipment == null) {
					character.panel.layer.resetSlot(character.categoryIndex, character.facing);
					character.equipment = new GoodsInfo[12];
					Packet request;
					(request = Packet.obtain((short)4)).writeInt(((Character)entry).slot);
					NetworkClient.send(request);
				}
			}
		}
		
		Enumeration drawEnum = drawQueue.elements();
		while (drawEnum.hasMoreElements()) {
			Drawable2 entry2 = (Drawable2) drawEnum.nextElement();
			entry2.draw(g, cx, cy);
		}
		
		// Emptying the queue here stops it from growing across frames.
		drawQueue.removeAllElements();
		if (Player.instance == null) {
			return;
		}
		
		// State 0 always commits the best candidate, which may be null, and moves to 3. State 1
		// moves to 4 only when a candidate was found; otherwise it clears excludedIds so those
		// slots can compete again on the next pass.
		switch (Player.questState) {
			case 0:
			Player.instance.setTarget((SpriteObject)nearestTarget);
			Player.questState = 3;
			break;
			case 1:
			Player.instance.setTarget((SpriteObject)nearestTarget);
			if (nearestTarget != null) {
				Player.questState = 4;
			} else {
				excludedIds.removeAllElements();
			}
		}
	}
	
	private static void considerTarget(Drawable2 entry) {
		short playerX = Player.instance.posY;
		short playerY = Player.instance.width;
		short entryX = entry.posY;
		short entryY = entry.width;
		
		int dx = Math.abs(playerX - entryX);
		int dy = Math.abs(playerY - entryY);
		// maxDist and minDist are the larger and smaller axis gaps, and the score works out to
		// (240*max + 118*min) >> 8. For example, gaps of 30 and 40 give (9600 + 3540) >> 8 = 51,
		// where the true distance is 50.
		int maxDist = dx;
		int minDist = dy;
		
		if (dx < dy) {
			maxDist = dy;
			minDist = dx;
		}
		
		// approximate distance without a square root
		int score = ((maxDist << 8) - (maxDist << 4) + (minDist << 7) - (minDist << 3) - (minDist << 1)) >> 8;
		
		// Lower scores win, so a character in a different categoryIndex from the player gets a
		// 10-point bonus and one in the same category gets a 30-point penalty.
		switch (entry.direction) {
			case 1:
				Character charEntry;
				if ((charEntry = (Character)entry).categoryIndex != Player.instance.categoryIndex) {
					score -= 10;
				} else {
					score += 30;
				}
		}
		
		if (nearestTarget == null) {
			nearestTarget = entry;
			nearestScore = score;
			return;
		}
		
		// The comparison is strictly less-than, so a tie keeps the entry that the Hashtable
		// enumerated first.
		if (score < nearestScore) {
			nearestScore = score;
			nearestTarget = entry;
		}
	}
	
	/**
	 * Returns the removed entry, or null when the slot was absent. lockedId is cleared whenever it
	 * matches the slot, even if nothing was removed.
	 */
	public static Object removeSprite(int slot) {
		Object removed = sprites.remove(new Integer(slot));
		// Player.instance must be set. Removing the current target sets questState back to 0,
		// so the next paint picks a new one.
		if (Player.instance.lockedId == slot) {
			Player.instance.lockedId = -1;
		}
		if (Player.target == removed) {
			Player.target = null;
			Player.questState = 0;
		}
		return removed;
	}
	
	public static void addSprite(SpriteObject sprite) {
		sprites.put(new Integer(sprite.slot), sprite);
	}
	
	public static SpriteObject getSprite(int slot) {
		return (SpriteObject) sprites.get(new Integer(slot));
	}
	
	/**
	 * Scans linearly for a SpriteObject with a matching targetId and returns the first match in
	 * enumeration order, or null.
	 */
	public static SpriteObject findSpriteByCode(int targetId) {
		Enumeration e = sprites.elements();
		
		while (e.hasMoreElements()) {
			Object element = e.nextElement();
			if (element instanceof SpriteObject) {
				SpriteObject sprite = (SpriteObject) element;
				if (sprite.targetId == targetId) {
					return sprite;
				}
			}
		}
		
		return null;
	}
	
	public final void handlePacket(PacketReader reader) {
		Object obj;
		SpriteObject sprite2;
		Character character;
		int manxID;
		
		switch(reader.opcode) {
			// Creates or refreshes a full Character record. An existing object for the slot is
			// reused, so other references to it stay valid.
			case 100: {
			manxID = reader.readInt();
			int slot = reader.readInt();
			Drawable2 existing;
			if ((existing = (Drawable2)sprites.get(new Integer(slot))) == null) {
				character = new Character();
			} else {
				character = (Character)existing;
			}
			
			character.targetId = manxID;
			character.slot = slot;
			character.tooltip = reader.readString();
			byte dir = reader.readByte();
			// dir packs facing in bits 6-7, subIndex in bits 3-5 and categoryIndex in bits 0-2; for
			// example 0x5B gives 1, 3 and 3. Because dir is a signed byte, a set top bit makes
			// facing -2 or -1.
			character.facing = (byte)(dir >> 6);
			character.refreshPosition();
			character.subIndex = (byte)(dir >> 3 & 7);
			character.categoryIndex = (byte)(dir & 7);
			// team is a copy of the categoryIndex just decoded.
			character.team = character.categoryIndex;
			character.posY = reader.readShort();
			character.width = reader.readShort();
			character.setLayer(reader.readInt());
			character.setLevel(reader.readInt());
			character.scaleX = reader.readInt();
			character.scaleY = reader.readInt();
			character.flagByte = reader.readByte();
			character.guildName = reader.readString();
			character.extraX = reader.readByte();
			character.tag = reader.readString();
			addSprite(character);
			break;
			}
			
			// Moves an existing sprite and sets its layer. For an unknown id, the whole payload
			// has already been read before the early return.
			case 101:
			try {
				int pid = reader.readInt();
				short x = reader.readShort();
				short y = reader.readShort();
				short hp = reader.readShort();
				if ((sprite2 = getSprite(pid)) == null) {
					return;
				}
				sprite2.posY = x;
				sprite2.width = y;
				sprite2.setLayer(hp);
			} catch (Exception e) {
			    System.out.println("SpriteManager.rebornPC()");
				e.printStackTrace();
			}
			break;
			
			case 102:
			manxID = reader.readInt();
			removeSprite(manxID);
			break;
			
			// The leading byte is read and discarded, and only the text reaches the HUD.
			case 30: {
			reader.readByte();
			String text = reader.readString();
			MainHud.addMessage(text);
			break;
			}
			
			case 50:
			try {
				manxID = reader.readInt();
				reader.readByte();
				getSprite(manxID);
			} catch (Exception e) {
			    System.out.println("SpriteManager.updateStatus()");
				e.printStackTrace();
			}
			break;
			
			// Opcode 9 places the sprite directly; opcode 1, further down, calls the same routine
			// in its walking mode.
			case 9:
			updateSprite(reader, true);
			break;
			
			case 15:
			applyCombatResult(reader);
			break;
			
			case 61:
			try {
				manxID = reader.readInt();
				String name = reader.readString();
				if ((sprite2 = getSprite(manxID)) == null) {
					return;
				}
				sprite2.tooltip = name;
			} catch (Exception e) {
				return;
			}
			break;
			
			// For a zero or negative id no further int is read. For a positive id the int is read
			// only when the sprite is a direction-2 TaskNode.
			case 79:
			manxID = reader.readInt();
			if (manxID > 0) {
				if ((sprite2 = getSprite(manxID)) != null && sprite2.direction == 2) {
					((TaskNode)sprite2).level3 = reader.readInt();
				}
			}
			break;
			
			// Opcodes 57 and 58 set and clear bit 0 of flags, while 1200 and 1202 do the same for
			// bit 1. An unknown id changes nothing.
			case 57:
			manxID = reader.readInt();
			if ((sprite2 = (SpriteObject)sprites.get(new Integer(manxID))) != null) {
				sprite2.flags |= 1;
			}
			break;
			case 58:
			manxID = reader.readInt();
			if ((sprite2 = (SpriteObject)sprites.get(new Integer(manxID))) != null) {
				sprite2.flags &= ~1;
			}
			break;
			
			case 37:
			MapObject.surfaceType = reader.readByte();
			break;
			
			// updateFlags says which optional fields follow, and they are read in the order the
			// bits are tested: bit 0 gives the layer (followed by a removal check), bit 1 the
			// level, 0x8000000 a tag for characters, and bit 2 a target position.
			case 137: {
			manxID = reader.readInt();
			if ((sprite2 = getSprite(manxID)) == null) {
				return;
			}
			int updateFlags;
			if (((updateFlags = reader.readInt()) & 1) != 0) {
				sprite2.setLayer(reader.readInt());
				removeIfDead(sprite2);
			}

			if ((updateFlags & 2) != 0) {
				sprite2.setLevel(reader.readInt());
			}

			if (sprite2.direction == 1) {
				character = (Character)sprite2;
				if ((updateFlags & 0x8000000) != 0) {
					character.tag = reader.readString();
					character.updateState();
				}

			}

			// A targetX of zero or less is sent without a y, and y then stays -1.
			if ((updateFlags & 4) != 0) {
				short targetX = reader.readShort();
				short targetY = -1;
				MapMarker marker = (MapMarker)sprite2;
				if (targetX > 0) {
					targetY = reader.readShort();
				}

				setEnemyPosition(marker, targetX, targetY);
			}
			break;
			}
			
			case 138:
			applyStatUpdate(reader);
			break;
			
			case 62:
			Player.instance.lockMode = reader.readByte();
			break;
			
			// A count prefix is followed by that many sprite records, each parsed by readSprite.
			case 80: {
			short count = reader.readShort();

			for (int i = 0; i < count; ++i) {
				readSprite(reader);
			}
			break;
			}
			
			case 1:
			updateSprite(reader, false);
			break;
			
			// Characters are marked dead, parked at (-1, -1) and put back under the same slot, so
			// they stay in the registry. An on-screen TaskNode is zeroed and re-added only when
			// removeIfDead reports that its dying animation is playing; otherwise it stays
			// removed.
			case 45: {
			manxID = reader.readInt();
			SpriteObject sprite;
			if ((sprite = (SpriteObject)removeSprite(manxID)) != null) {
				if (sprite.direction == 1) {
					character = (Character)sprite;
					character.dead = true;
					character.setPosition2((short) -1, (short) -1);
					addSprite(sprite);
				} else {
					TaskNode target;
					boolean cleanup;
					if (sprite.direction == 2) {
						target = (TaskNode)sprite;
						if (GraphicUtil.isOnScreen(Camera.cameraX + target.posY, Camera.cameraY + target.width)) {
							target.layer = 0;
							if (cleanup = removeIfDead(target)) {
								addSprite(sprite);
							}
						}
					}

				}
			}
			break;
			}
			// Loads the local player's record. Type 0 is the full entry record, carrying map id,
			// names, facing, category and status lines; other types skip straight to the shared
			// stats.
			case 2: {
				Player ctx;
				if (Player.instance == null)
				{
					ctx = new Player();
				}
				else
				{
					ctx = Player.instance;
				}
				byte type = reader.readByte();
				ctx.targetId = reader.readInt();
				ctx.slot = reader.readInt();
				ctx.tooltip = reader.readString();
				if (type == 0)
				{
					ctx.mapId = reader.readInt();
					ctx.selectedSlot = ctx.mapId;
					ctx.title = reader.readString();
					ctx.nickname = ctx.title;
					ctx.facing = reader.readByte();
					ctx.refreshPosition();
					ctx.categoryIndex = reader.readByte();
					ctx.team = ctx.categoryIndex;
					ctx.subIndex = reader.readByte();
					GameScreen.elapsedTime = reader.readInt(); 
					ctx.lastSyncId = ctx.getSkillId(); 
					MapLoadScreen.statusLine = reader.readString();
					MapLoadScreen.statusDetail = reader.readString();
				}
				ctx.coins = reader.readInt();
				ctx.armor = reader.readInt();
				ctx.rank = reader.readInt();
				ctx.weaponId = reader.readShort();
				ctx.stamina = reader.readInt();
				ctx.extraX = reader.readInt();
				ctx.setLayer(reader.readInt());
				ctx.setLevel(reader.readInt());
				ctx.scaleX = reader.readInt();
				ctx.scaleY = reader.readInt();
				ctx.skillPoints = reader.readInt();
				ctx.experience = reader.readInt();
				ctx.health = reader.readInt();
				ctx.shots = reader.readInt();
				ctx.posY = reader.readShort();
				ctx.width = reader.readShort();
				ctx.mountId = ctx.width;
				ctx.petId = ctx.posY;
				ctx.attributePoints = reader.readInt();
				ctx.energy = reader.readInt();
				ctx.critChance = reader.readShort();
				ctx.bonus = reader.readShort();
				ctx.minDamage = reader.readShort();
				ctx.maxDamage = reader.readShort();
				ctx.speedBonus = reader.readShort();
				Player.tabIndex = reader.readByte();
				Player.channel = reader.readByte();
				ctx.tag = reader.readString();
				Player player = Player.instance;
				player.panel.clearLabels();
				player.updateState();
				// Only the full entry record registers the player in the table, enters the game
				// and stores targetId as decimal text in record 5 of the "Account" store.
				if (type == 0)
				{
					sprites.put(new Integer(player.slot), player);
					GameController.enterGame();
					GameController.setState((byte)7);
					RecordStore store = OptionSelector.openStore("Account");
					OptionSelector.writeRecord(store, (player.targetId + "").getBytes(), 5);
					OptionSelector.closeStore(store);
				} 
			break;
			}
			// A full equipment listing, applied only to sprites of kind 1 or 8.
			case 650:
			manxID = reader.readInt();
			if ((sprite2 = getSprite(manxID)) != null && (sprite2.direction == 1 || sprite2.direction == 8)) {
				readAnimFrames((Character)sprite2, reader);
			}
			break;
			case 651:
			readDropTable(reader);
			break;
			case 850:
		        updateStatusFlags(reader);
		        break;
			// The instanceof check means a non-TaskNode or unknown id leaves both coordinate
			// shorts unread.
			case 65:
			if ((obj = sprites.get(new Integer(reader.readInt()))) instanceof TaskNode) {
		            ((TaskNode)obj).setPosition2(reader.readShort(), reader.readShort());
		    }
		    break;
			case 1010:
			updateSpriteImage(reader);
			break;
			// The leading int is discarded, and the text opens a dialog whose enabled flag is set
			// to false.
			case 1166: {
			reader.readInt();
			String text = reader.readString();
			UIManager.createDialogWithoutId(text).enabled = false;
			break;
			}
			case 1200:
			manxID = reader.readInt();
			if ((sprite2 = (SpriteObject)sprites.get(new Integer(manxID))) != null) {
				sprite2.flags |= 2;
			}
			break;
			case 1202:
			manxID = reader.readInt();
			if ((sprite2 = (SpriteObject)sprites.get(new Integer(manxID))) != null) {
				sprite2.flags &= ~2;
			}
			break;
			case 1310:
			Player.instance.faction = reader.readByte();
			break;
		    case 1330:
		    Player.lastMessage = reader.readString();
		    break;
			case 1180:
			addEffect(reader);
			break;
			case 1181:
			removeEffect(reader);
		    break;
		    // Replies straight away with an empty packet using opcode 1220.
		    case 1210:
		    Packet pack = Packet.obtain((short) 1220);
		    NetworkClient.send(pack);
		    break;
		}
	}

	/**
	 * Shows text over any MapMarker using style 6, with maxChars set to 25.
	 */
	public static void dispatchKeyEvent(PacketReader reader) {
		int playerId = reader.readInt();
		String text = reader.readString();
		Object entity = sprites.get(new Integer(playerId));
		if (entity instanceof MapMarker) {
			MapMarker marker = (MapMarker) entity;
			FloatingText effect = marker.panel.spawnDefaultEffect(text);
			effect.style = 6;
			effect.maxChars = 25;
		}
	}

	/**
	 * The raw id is divided by 1000 using integer division, so -5000 becomes -5 and sets online,
	 * while -999 becomes 0 and does not. Existing buff records with the same level are dropped
	 * before the new one is added.
	 */
	private static void addEffect(PacketReader reader) {
		PlayerRecord rec = new PlayerRecord();
		rec.level = reader.readInt();
		rec.rank = reader.readByte();
		rec.guildName = reader.readString();
		rec.id = reader.readInt()/1000;
		if (rec.id < 0) {
			rec.online = true;
		}
		rec.job = reader.readByte();
		for (int i = 0; i < Player.instance.buffs.size(); i++) {
			PlayerRecord playerRecord = (PlayerRecord) Player.instance.buffs.elementAt(i);
			if (playerRecord.level == rec.level) {
				Player.instance.buffs.removeElementAt(i);
			}
		}
		
		if (Player.instance != null) Player.instance.buffs.addElement(rec);
	}

	/**
	 * Removes buff records whose level equals the id that was read.
	 */
	private static void removeEffect(PacketReader reader) {
		int effectId = reader.readInt();
		for (int i = 0; i < Player.instance.buffs.size(); i++) {
			PlayerRecord playerRecord = (PlayerRecord) Player.instance.buffs.elementAt(i);
			if (playerRecord != null && playerRecord.level == effectId) {
				if (Player.instance != null) Player.instance.buffs.removeElementAt(i);
			}
		}
	}

	/**
	 * Each set bit means one more field follows, read in ascending bit order from 0x100; for
	 * example, flags 0x600 reads experience and then health.
	 */
	private static void applyStatUpdate(PacketReader reader) {
		int flags;
		if (((flags = reader.readInt()) & 0x100) != 0) {
			Player.instance.skillPoints = reader.readInt();
		}
		if ((flags & 0x200) != 0) {
			Player.instance.experience = reader.readInt();
		}
		if ((flags & 0x400) != 0) {
			Player.instance.health = reader.readInt();
		}
		if ((flags & 0x800) != 0) {
			Player.instance.shots = reader.readInt();
		}
		if ((flags & 0x1000) != 0) {
			Player.instance.critChance = reader.readInt();
		}
		if ((flags & 0x2000) != 0) {
			Player.instance.bonus = reader.readInt();
		}
		if ((flags & 0x4000) != 0) {
			Player.instance.minDamage = reader.readInt();
		}
		if ((flags & 0x8000) != 0) {
			Player.instance.maxDamage = reader.readInt();
		}
		// Reads extraX as a byte and then armor, posts a chat line that includes extraX, enqueues
		// -700 and attaches a one-shot magic animation to the player's panel.
		if ((flags & 0x10000) != 0) {
			Player.instance.extraX = reader.readByte();
			Player.instance.armor = reader.readInt();
			MainHud.addMessage("恭喜您升级到了/Y0x00ff00" + Player.instance.extraX + "y/级");
			MessageBus.enqueue((short) -700, null);
			AnimatedNode node = new AnimatedNode();
			node.setSpriteSet(GameResources.magicModels[2]);
			node.setState(0);
			node.pendingState = -10;
			Player.instance.panel.children.addElement(node);
		}
		// This field and the next are read as shorts, and a message appears only when the new
		// value is higher than the old.
		if ((flags & 0x20000) != 0) {
			int prev = Player.instance.attributePoints;
			Player.instance.attributePoints = reader.readShort();
			MessageBus.enqueue((short)-600, null);
			int diff = Player.instance.attributePoints - prev;
			if (diff > 0) {
				MainHud.addMessage("恭喜您获得/Y0x00ff00" + diff + "y/个属性点");
			}
		}
		if ((flags & 0x40000) != 0) {
			int prev = Player.instance.energy;
			Player.instance.energy = reader.readShort();
			MessageBus.enqueue((short) -700, null);
			int diff = Player.instance.energy - prev;
			if (diff > 0) {
				MainHud.addMessage("恭喜您获得/Y0x00ff00" + diff + "y/个技能点");
			}
		}
		// A floating effect shows the rank gain only when the gain is positive; a drop updates the
		// value silently.
		if ((flags & 0x80000) != 0) {
			int prev = Player.instance.rank;
			int rank = reader.readInt();
			Player.instance.rank = rank;
			int delta;
			if ((delta = rank - prev) > 0) {
				MainHud.addEffect("/Z2010z//L" + delta + "l/", (byte)3);
			}
		}
		if ((flags & 0x100000) != 0) {
			byte slot = reader.readByte();
			GameItemManager.resizeOwned(slot);
			MessageBus.enqueue((short) -900, null);
		}
		if ((flags & 0x200000) != 0) {
			int prev = Player.instance.coins;
			Player.instance.coins = reader.readInt();
			int delta;
			if ((delta = Player.instance.coins - prev) > 0) {
				MainHud.addEffect("/Z2014z//L" + delta + "l/", (byte)2);
			}
		}
		if ((flags & 0x400000) != 0) {
			Player.tickCount = reader.readInt();
		}
		if ((flags & 0x800000) != 0) {
			Player.instance.speedBonus = reader.readShort();
		}
		if ((flags & 0x1000000) != 0) {
			int prev = Player.instance.stamina;
			Player.instance.stamina = reader.readInt();
			Player.instance.boundLeft = reader.readInt();
			int delta;
			if ((delta = Player.instance.stamina - prev) > 0) {
				MainHud.addEffect("/Z2064z//L" + delta + "l/", (byte)3);
			}
		}
		if ((flags & 0x2000000) != 0) Player.instance.boundDepth = reader.readInt();
		// The upper 16 bits, shifted with sign, give boundTop, bits 8 to 15 give boundRight and
		// the low byte gives boundBottom, so 0x00030A05 yields 3, 10 and 5.
		if ((flags & 0x4000000) != 0) {
			int packed = reader.readInt();
			Player.instance.boundTop = packed >> 16;
			Player.instance.boundRight = (packed >> 8) & 0xFF;
			Player.instance.boundBottom = packed & 0xFF;
		}
		
		if ((flags & 0x8000000) != 0) {
			Player.instance.tag = reader.readString();
			Player.instance.updateState();
		}
	}

	/**
	 * Applies only to sprites of kind 1 or 8. A negative look clears the mount. For the local
	 * player, speed becomes horse.timer / 30 (a timer of 150 gives 5), or 5 when no horse matches,
	 * in which case the method returns without reading the name.
	 */
	private void updateSpriteImage(PacketReader reader) {
		int pid;
		SpriteObject sprite;
		if ((sprite = (SpriteObject) sprites.get(new Integer(pid = reader.readInt()))) == null) {
			return;
		}
		if (sprite.direction == 1 || sprite.direction == 8) {
			Character character = (Character) sprite;
			int look;
			if ((look = reader.readInt()) < 0) {
				clearMount(character);
			}
			if (sprite == Player.instance) {
				Player.instance.rideHorseId = look;
				Bag horse = HorseManager.findHorseById(look);
				if (horse == null) {
					character.setSpeed(5);
					return;
				}
				character.setSpeed(horse.timer / 30);
			} else if (look < 0) {
				return;
			}
			String name = reader.readString();
			reader.readByte();
			createName(name, character);
		}
	}

	/**
	 * Creates nameNode and its HighlightCell only once. The "/name.hmb" model is taken from the
	 * cache or requested asynchronously, and the character's panel switches to the model chosen by
	 * facing.
	 */
	private void createName(String name, Character character) {
		if (character.nameNode == null) {
			character.nameNode = new AnimatedNode();
			character.nameNode.layer = new HighlightCell(character);
			character.nameNode.layer.init();
		}
		String path;
		ModelFile result = GameResources.getCachedModel(path = "/" + name + ".hmb");
		if (result == null) {
			ResourceLoader.requestResource(character.nameNode.layer, path, character.nameNode);
		} else {
			character.nameNode.setSpriteSet(result);
			character.nameNode.setState(0);
		}
		character.panel.setSpriteSet(GameResources.getQiModel(character.facing));
		character.panel.applyState();
	}

	/**
	 * Does nothing when no nameNode exists; otherwise it drops the mount sprite set and returns
	 * the panel to the artist model for the current facing.
	 */
	public static void clearMount(Character character) {
		if (character.nameNode == null) return;
		character.nameNode.spriteSet = null;
		character.panel.setSpriteSet(GameResources.getArtistModel(character.facing));
		character.panel.applyState();
	}
	
	/**
	 * Compares the new byte with the previous flags2, so only bits that changed take effect.
	 * flags2 is overwritten last for that reason. A change in bit 0 lowers spacing by 3 when the
	 * bit is set and raises it by 3 when cleared.
	 */
	private void updateStatusFlags(PacketReader reader) {
	        int manxID = reader.readInt();
	        byte statusFlags = reader.readByte();
	        MapMarker marker;
	        if ((marker = (MapMarker)getSprite(manxID)) == null) {
	            return;
	        }
	        if (!flagMatches(marker.flags2, statusFlags, (byte) 1)) {
	            if (hasFlag(statusFlags, (byte) 1)) {
	                marker.spacing -= 3;
	            } else {
	                marker.spacing += 3;
	            }
	        }
	        applyStatusFlag(marker, statusFlags, (byte) 2);
	        applyStatusFlag(marker, statusFlags, (byte) 8);
	        marker.flags2 = statusFlags;
	}
	
	/**
	 * When the local player's bit changes, setting it turns canAct off and clearing it turns
	 * canAct back on. Other markers and unchanged bits are left alone.
	 */
	private void applyStatusFlag(MapMarker marker, byte statusFlags, byte currentAction) {
	        if (!flagMatches(marker.flags2, statusFlags, currentAction)) {
	            if (hasFlag(statusFlags, currentAction)) {
	                if (marker == Player.instance) {
	                    Player.instance.canAct = false;
	                }
	            } else if (marker == Player.instance) {
	                Player.instance.canAct = true;
	            }
	        }
	}
	
	/**
	 * True when both bytes agree on every bit in mask.
	 */
	private static boolean flagMatches(byte actual, byte expected, byte mask) {
	        if ((actual & mask) == (expected & mask)) {
	            return true;
	        } else {
	            return false;
	        }
	}
	private static boolean hasFlag(byte flags, byte mask) {
	        if ((flags & mask) != 0) {
	            return true;
	        } else {
	            return false;
	        }
	}

	/**
	 * Reads attacker id, target id and a result byte. It returns early unless both sprites exist
	 * and the target is of kind 1 or 2.
	 */
	private static void applyCombatResult(PacketReader reader) {
		int attackerId = reader.readInt();
		int targetId = reader.readInt();
		int result = reader.readByte();
		SpriteObject attacker = getSprite(attackerId);
		SpriteObject target = getSprite(targetId);
		if (target == null || attacker == null) {
			return;
		}
		if (target.direction != 1 && target.direction != 2) {
			return;
		}
		MapMarker state = (MapMarker)target;
		int anim = AnimatedNode.dirLeft;
		// A smaller width on the attacker selects the upward hurt state. A smaller posY turns on
		// selected.
		if (attacker.width < state.width) {
		    anim = AnimatedNode.dirRight;
		}
		if (attacker.posY < state.posY) {
		    state.selected = true;
		} else {
		    state.selected = false;
		}
		state.panel.pendingState = anim % 2;
		state.panel.setState(anim);
			
		// Result codes 21 and 25 spawn a text effect, but only over the attacker's own panel and
		// only when the attacker is the local player.
		if (attacker == Player.instance) { 
			switch (result) {
			case 21:
				attacker.panel.spawnDefaultEffect("Dodge");
				break;
			case 25:
				attacker.panel.spawnDefaultEffect("Sức đề kháng");
				break;		
			}
		}
	}

	/**
	 * For each slot it reads type and slot bytes, then reqLevel when the type is not -1, then
	 * enhanceLevel for type 1. Non-characters return before the count is read.
	 */
	private static void readDropTable(PacketReader reader) {
		int manxID;
		SpriteObject sprite;
		if ((sprite = getSprite(manxID = reader.readInt())) == null) {
	    	return;
	    }
	    if (sprite.direction != 1) {
	    	return;
	    }
	    Character character = (Character)sprite;
	    byte slot = reader.readByte();
	    for (int i = 0; i < slot; ++i) {
	    	GoodsInfo info;
	    	(info = new GoodsInfo()).itemType = reader.readByte();
	    	info.equipSlot = reader.readByte();
	    	if (info.itemType != -1) {
	    		info.reqLevel = reader.readByte();
	    		if (info.itemType == 1) {
	    			info.enhanceLevel = reader.readByte();
	    		}
	    	}
	    	GameItemManager.setSlotItem(character, info);
	    }
	}
	   
	/**
	 * Reads full item records. Each filled item is also stored as a copy in itemsById under its
	 * extraValue, and an empty slot (type -1) still goes to setSlotItem with only its type and
	 * slot set.
	 */
	public static void readAnimFrames(Character character, PacketReader reader) {
	    byte slot = reader.readByte();
	    for (int i = 0; i < slot; ++i) {
	        GoodsInfo info = new GoodsInfo();
	        info.itemType = reader.readByte();
	        info.equipSlot = reader.readByte();
	        if (info.itemType != -1) {
	        	info.itemId = reader.readInt();
	        	info.extraValue = reader.readInt();
	        	info.itemName = reader.readString();
	        	info.count = 1;
	        	info.sortKey = reader.readByte();
	        	info.bound = (reader.readByte() == 1);
	        	info.weight = reader.readShort();
	        	info.stackable = (reader.readByte() == 1);
	        	info.quality = reader.readByte();
	        	info.slotIndex = reader.readByte();
	        	info.grade = reader.readByte();
	        	info.rarity = reader.readByte();
	        	info.description = reader.readString();
	        	info.reqLevel = reader.readByte();
	        	GameItemManager.readItemDetails(reader, info);
	        	GameItemManager.itemsById.put(new Integer(info.extraValue), info.copy());
	        }
	        GameItemManager.setSlotItem(character, info);
	    }
	}

	/**
	 * Does nothing until a local player exists, because the level check below needs
	 * Player.instance.mapId.
	 */
	private void readSprite(PacketReader reader) {
		if (Player.instance == null) {
			return;
		}
		byte flags = reader.readByte();
		// The low 5 bits give the type and bit 7 sets selected2. Type 13 falls through to type 2
		// with special set, so it builds an TaskNode. Any other type not listed is ignored.
		byte type = (byte) (flags & 31);
		boolean special = false;
		boolean selected2 = (flags & 0x80) != 0;
		
		SpriteObject sprite;
		switch (type) {
		    case 13:
			special = true;
			type = 2;
		    case 2:
			sprite = new TaskNode();
			break;
		    case 3:
			sprite = new ActorSprite();
			break;
		    case 4:
			sprite = new DoorSprite();
			break;
		    case 5:
			sprite = new TaskNode();
			break;
		    default:
			    return;
		}
		int targetId;
		// the upper half of the id has to match the current level
		if (((targetId = reader.readInt()) >> 16 & 0xffff) != Player.instance.mapId) {
			return;
		}
		sprite.targetId = targetId;
		sprite.slot = reader.readInt();
		sprite.tooltip = reader.readString();
		sprite.posY = reader.readShort();
		sprite.width = reader.readShort();
		sprite.posX = reader.readShort();
		sprite.modelId = reader.readShort();
		if (type == 5) {
			sprite.team = 2;
			TaskNode npcEntry = (TaskNode)sprite;
			npcEntry.setLayer(reader.readInt());
			npcEntry.scaleX = reader.readInt();
			npcEntry.setLevel(reader.readInt());
			npcEntry.scaleY = reader.readInt();
			npcEntry.extraX = (reader.readByte() & 255);
			addSprite(sprite);
			// Paint sets questState 3 after an automatic pick, so a new TaskNode of type 5 resets
			// it to 0 and the next frame scores targets again.
			if (Player.questState == 3) {
				Player.questState = 0;
			}
			return;
		}
		if (type == 4) {
			DoorSprite gate = (DoorSprite)sprite;
			gate.rotation = reader.readByte();
			gate.minLevel = reader.readByte();
			gate.maxLevel = reader.readByte();
			gate.faction = reader.readByte();
			addSprite(sprite);
			return;
		}
		// For type 3 this count sizes the offsets array; for types 2 and 13 it sizes prereqIds,
		// and the next three arrays each carry their own count byte.
		byte count = reader.readByte();
		if (type == 3) {
			ActorSprite actorSprite = (ActorSprite) sprite;
			actorSprite.team = 3;
			actorSprite.offsets = readIntArray(count, reader);
			// The byte is scaled by 1000, so 3 becomes 3000.
			actorSprite.level2 = (reader.readByte() * 1000);
			TaskManager.refreshGroup(actorSprite);
			addSprite(sprite);
			return;
		}
		TaskNode targetEntry;
		(targetEntry = (TaskNode)sprite).visible = special;
		targetEntry.selected2 = selected2;
		targetEntry.prereqIds = readIntArray(count, reader);
		targetEntry.unlockIds = readIntArray(reader.readByte(), reader);
		targetEntry.rewardIds = readIntArray(reader.readByte(), reader);
		targetEntry.targetIds = readIntArray(reader.readByte(), reader);
		targetEntry.setLayer(reader.readInt());
		targetEntry.scaleX = reader.readInt();
		targetEntry.setLevel(reader.readInt());
		targetEntry.scaleY = reader.readInt();
		byte specialFlags = reader.readByte();
		// The low 7 bits give the team and bit 7 gives selected; title and hint are present only
		// when Player.isAcceptableTarget accepts that team.
		targetEntry.team = specialFlags & 127;
		targetEntry.selected = ((specialFlags & 128) != 0);
		if (Player.isAcceptableTarget(targetEntry.team)) {
			targetEntry.title = reader.readString();
			targetEntry.hint = reader.readString();
		}
		// Masking with 255 reads the byte as unsigned, so 0xC8 becomes 200 instead of -56.
		targetEntry.extraX = (reader.readByte() & 255);
		TaskManager.refreshNode(targetEntry);
		targetEntry.updateState();
		addSprite(targetEntry);
	}

	/**
	 * Returns null, not an empty array, when len is zero or negative, so the fields filled from it
	 * can be null.
	 */
	private static int[] readIntArray(int len, PacketReader reader) {
		int[] buffer = null;
		if (len > 0) {
			buffer = new int[len];
			for (len = 0; len < buffer.length; ++len) {
				buffer[len] = reader.readInt();
			}
		}
		return buffer;
	}

	/**
	 * Living sprites (layer above zero) and kinds 1 and 8 are left alone. Otherwise a sprite with
	 * no panel is removed outright, and one off screen is removed after its death state is set.
	 * The method returns true only when a panel exists and is on screen, after attaching a
	 * one-shot magic effect.
	 */
	public static boolean removeIfDead(SpriteObject sprite) {
		if (sprite.layer > 0 || sprite.direction == 1 || sprite.direction == 8) {
			return false;
		}
		if (sprite.panel == null) {
			removeSprite(sprite.slot);
		} else {
			// Adding state % 2 to 8 keeps the same facing variant for the death state.
			int state = sprite.panel.state % 2 + 8;
			sprite.panel.pendingState = -10;
			sprite.panel.setState(state);
		}
		if (Player.target == sprite) {
			Player.target = null;
		}
		if (sprite.panel == null) {
			return false;
		}
		if (!GraphicUtil.isOnScreen(sprite.posY + Camera.cameraX, sprite.width + Camera.cameraY)) {
			removeSprite(sprite.slot);
			return false;
		}
		AnimatedNode node = new AnimatedNode();
		node.setSpriteSet(GameResources.magicModels[2]);
		node.setState(7);
		node.pendingState = -10;
		sprite.panel.children.addElement(node);
		return true;
	}

	/**
	 * An unknown id creates a dead placeholder Character with targetId -1 and sends opcode 3 with
	 * the id to ask for the full record; the position and animation just read are discarded.
	 */
	private void updateSprite(PacketReader reader, boolean updatePosition) {
		int manxID = reader.readInt();
		short x = reader.readShort();
		short y = reader.readShort();
		byte anim = reader.readByte();
		SpriteObject sprite = getSprite(manxID);
		if (sprite == null) {
			Character character = new Character();
			character.dead = true;
			character.targetId = -1;
			character.slot = manxID;
			addSprite(character);
			Packet req = Packet.obtain((short) 3);
			req.writeInt(manxID);
			NetworkClient.send(req);
			return;
		}
		Character character = (Character) sprite;
		// The direct mode moves the sprite without changing its animation. The walking mode also
		// applies the animation byte to the panel.
		if (updatePosition) {
			character.posY = x;
			character.width = y;
		} else {
			// off-screen on both ends: jump there instead of walking
			if (!GraphicUtil.isOnScreen(Camera.cameraX + sprite.posY, Camera.cameraY + sprite.width)
					&& !GraphicUtil.isOnScreen(Camera.cameraX + x, Camera.cameraY + y)) {
				sprite.posY = x;
				sprite.width = y;
				character.setPosition2((short) -1, (short) -1);
			} else {
				sprite.setPosition(x, y);
			}
			character.panel.setState(anim);
		}
		// Any update clears dead, and an update to the local player recenters the camera.
		character.dead = false;
		if (sprite == Player.instance) {
			Camera.updateCamera();
		}
	}

	/**
	 * An unknown id returns before the two coordinate shorts are read.
	 */
	public final void setTargetPosition(PacketReader reader) {
		int targetId = reader.readInt();
		SpriteObject sprite = getSprite(targetId);
		if (sprite == null) {
			return;
		}
		setEnemyPosition((TaskNode) sprite, reader.readShort(), reader.readShort());
	}
	
	/**
	 * A negative x selects spacing 2 and dirUp, otherwise spacing 4 and dirDown. A y above the
	 * current width adds 1 to the state, and selected is updated only when x changes, becoming
	 * true when moving toward a smaller posY.
	 */
	private static void setEnemyPosition(MapMarker sprite, short x, short y) {
		int state = AnimatedNode.dirUp;
		if (x < 0) {
		    sprite.spacing = 2;
		} else {
		    sprite.spacing = 4;
		    state = AnimatedNode.dirDown;
		}
		if (y < sprite.width) {
		    ++state;
		}
		if (x != sprite.posY) {
		    sprite.selected = (x < sprite.posY);
		}
		sprite.panel.setState(state);
		sprite.setPosition2(x, y);
	}
	
	/**
	 * Each of the three local event ids shows a fixed message over the local player.
	 */
	public final void onEvent(int eventId, Object payload) {
		switch (eventId) {
		case -77:
			showMessage("Mục tiêu đã được thu thập");
			break;
		case -76:
			showMessage("Bộ sưu tập bị gián đoạn");
			break;
		case -75:
			showMessage("Mua lại thất bại");
			break;
		}
	}

	/**
	 * Does nothing without a local player; otherwise it shows the text and then cancels the
	 * player's pending action.
	 */
	private static void showMessage(String text) {
		if (Player.instance == null) {
			return;
		}
		Player.instance.panel.spawnDefaultEffect(text);
		Player.cancelPending();
	}
		 
	/**
	 * The local player is matched by slot before the table is checked. The four bytes are passed
	 * to the panel layer's placeEffect in the order they were read.
	 */
	public static void addParticleEffect(PacketReader reader) {
		int playerId = reader.readInt();
		Object entity;
		if (Player.instance != null && Player.instance.slot == playerId) {
			 entity = Player.instance;
		} else {
			 entity = sprites.get(new Integer(playerId));
		}
		if (entity == null) {
			 return;
		}
		Character character = (Character)entity;
		 byte size = reader.readByte();
		 byte type  = reader.readByte();
		 byte slot  = reader.readByte();
		 byte color = reader.readByte();
		 Widget widget = character.panel.layer;
		 widget.placeEffect(character, size, type, slot, color);
		System.err.println("SpriteManager.addPE()");
	}

	/**
	 * Clears the given slot index in both effectSlots and effectTags of the character's panel
	 * layer.
	 */
	public static void removeParticleEffect(PacketReader reader) {
		int playerId = reader.readInt();
		Object entity = sprites.get(new Integer(playerId));
		if (entity == null) {
        	return;
        }
        Character character = (Character)entity;
        byte slot = reader.readByte();
        Widget widget = character.panel.layer;
        widget.effectSlots[slot] = null;
        widget.effectTags[slot] = null;
	}
}
