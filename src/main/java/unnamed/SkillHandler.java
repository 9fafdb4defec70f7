package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class SkillHandler implements Handler {
	private static short BASE_STAMINA = 25;
	public static short skillEnergyScale = 0;
	public static Vector allSkills = new Vector();
	public static Vector activeSkills = new Vector();

	public SkillHandler() {
		EventBus.registerHandler((short) 10, this);
		EventBus.registerHandler((short) 20, this);
		EventBus.registerHandler((short) 24, this);
		EventBus.registerHandler((short) 19, this);
		EventBus.registerHandler((short) 1150, this);
		EventBus.registerHandler((short) 1151, this);
		EventBus.registerHandler((short) -60, this);
		EventBus.registerHandler((short) -86, this);
		EventBus.registerHandler((short) -10, this);
		EventBus.registerHandler((short) -11, this);
		EventBus.registerHandler((short) -12, this);
		EventBus.registerHandler((short) -791, this);
	}

	/**
	 * The outcome byte decides the rest of the packet. Codes 1, 4, 5, 10, 11, 21 and 25 show a
	 * message and return, and unknown codes return without reading more. Codes 0 and 6 go on to
	 * read a hit record, with 6 choosing damage style 1 instead of 0.
	 */
	public final void handleMessage(PacketReader r) {
		switch (r.opcode) {
		case 10: {
			try {
				byte b = r.readByte();
				int i = 0;
				switch (b) {
				case 0:
					break;
				case 1: {
					FloatingText effect;
					applyTextPriority(
							effect = ((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Bỏ lỡ"),
							GameContext.instance);
					effect.offsetY -= 10;
					return;
				}
				case 4:
					((GameContext) GameContext.instance).animNode
							.spawnDefaultEffect("Về bản chất, không thể được phát hành.");
					ActionHelper.resetTimer((byte) 0, r.readInt());
					return;
				case 5:
					((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Kỹ năng chưa sẵn sàng");
					return;
				case 6:
					i = 1;
					break;
				case 10:
					((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Kỹ năng chưa sẵn sàng");
					return;
				case 11: {
					String text = "Khả năng miễn dịch";
					if (GameContext.target != null) {
						((SpriteObject) GameContext.target).panel.spawnDefaultEffect(text);
					}
					return;
				}
				case 21:
					showTextAtActor(r, "Dodge");
					return;
				case 25:
					showTextAtActor(r, "Sức đề kháng");
					return;
				default:
					return;
				}

				// Hit result: source, target and damage, followed by optional hurt effects
				int srcId = r.readInt();
				int dstId = r.readInt();
				int dealtDamage = r.readInt();
				// A positive damage value always switches the number to style 2, even after
				// outcome 6.
				if (dealtDamage > 0)
					i = 2;
				MapMarker target;
				// The effect bytes after the damage are read only when the target exists and is on
				// screen. Each effect index is followed by an animation byte only when the index
				// is not negative.
				if (((target = (MapMarker) GameWorld.getSprite(dstId)) != null) && (GraphicUtil
						.isOnScreen(target.posX + Camera.cameraX, target.posY + Camera.cameraY))) {
					if (target.type == 2) {
						NpcDialogState npcDialogState = (NpcDialogState) target;
						npcDialogState.state = -1;
						npcDialogState.phase = -1;
						// Keeps the facing bit of the current state and moves to the 10/11 pair.
						// For example, state 3 becomes 11, with pending state 1.
						int newState = (target.animNode.state % 2) + 10;
						target.animNode.pendingState = target.animNode.state % 2;
						target.animNode.setState(newState);
					}
					byte ownerEffect = r.readByte();
					SpriteObject skillOwner;
					if ((skillOwner = GameWorld.getSprite(srcId)) != null) {
						if ((ownerEffect >= 0) && (skillOwner != null)) {
							addHurtEffect(skillOwner, ownerEffect, r.readByte());
						}

						byte targetEffect = r.readByte();
						if (targetEffect >= 0) {
							addHurtEffect(target, targetEffect, r.readByte());
						}

						if (skillOwner.type == 2) {
							NpcDialogState ownerState = (NpcDialogState) skillOwner;
							ownerState.state = -1;
							ownerState.phase = -1;
						}

						if ((skillOwner == GameContext.instance) || (skillOwner.type == 1)) {
							moveAndAnimate(target, (Character) skillOwner, true);
						}

						if ((dealtDamage != 0)
								&& ((skillOwner == GameContext.instance) || TeamManager.isTeamMember(srcId))) {
							target.animNode.spawnEffect(String.valueOf(dealtDamage), (byte) i);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		case 1151: {
			SpriteObject sprite = GameWorld.getSprite(r.readInt());
			if ((sprite != null) && (sprite.type == 1)) {
				byte effectModel = r.readByte();
				byte effectAnim = r.readByte();
				setHurtEffect((MapMarker) sprite, effectModel, effectAnim);
			}
			return;
		}
		case 1150:
			ActionHelper.resetTimer((byte) 0, r.readInt());
			return;
		case 24: {
			// High 16 bits: skill id, low 16 bits: energy spent
			int value = r.readInt();
			int skillId = value >> 16;
			GameContext.instance.addEnergy(-(value & 0xffff));
			if (skillId >= 0) {
				SkillInfo skill = findActiveSkill(skillId);
				if (skill != null) {
					readSkillData(r, skill);
				} else {
					// A skill not yet active becomes active once its data is read. Cast type 1
					// also gets a slot in the action bar.
					skill = findLearnedSkill(skillId);
					if (skill != null) {
						readSkillData(r, skill);
						activeSkills.addElement(skill);
						if (skill.castType == 1) {
							ActionHelper.addSlot((byte) 0, skill);
						}
					}
				}
				Dialogs.dispatchKey(19000);
			}
			ActionHelper.removeType((byte) 0);
			return;
		}
		case 19: {
			// A zero marker byte ends the list early, even when fewer entries than the count were
			// read.
			int count = r.readByte();
			if (count <= 0) {
				return;
			}
			for (int i = 0; i < count; ++i) {
				byte b = r.readByte();
				if (b == 0) {
					break;
				}
				int skillId = r.readInt();
				short stamina = r.readShort();
				short mana = r.readShort();
				SkillInfo skill = findLearnedSkill(skillId);
				if (skill != null) {
					skill.staminaCost = stamina;
					skill.manaCost = mana;
					skill.displayName = skill.getDescription();
				}
			}
			return;
		}
		case 20: {
			int count = r.readByte();
			// Both lists are cleared only when the count is positive. A zero or negative count
			// keeps the previous skills.
			if (count > 0) {
				if (allSkills.size() > 0) {
					allSkills.removeAllElements();
				}
				if (activeSkills.size() > 0) {
					activeSkills.removeAllElements();
				}
				ActionHelper.clearCoins((byte) 0);
				for (int i = 0; i < count; ++i) {
					// id (16 bits), rank (8 bits), level (8 bits)
					int packed = r.readInt();
					SkillInfo skill = new SkillInfo();
					skill.skillId = packed >> 16;
					skill.rank = (packed >> 8) & 0xff;
					skill.level = packed & 0xff;
					short packed2 = r.readShort();
					// High byte is the required role level and low byte the required skill points.
					skill.requiredRoleLevel = (byte) (packed2 >> 8);
					skill.requiredSkillPoints = (byte) packed2;
					// Sign extension of the byte does not matter, because bits 7 and 6 are masked
					// out.
					short flags = r.readByte();
					skill.castType = (byte) ((flags >> 7) & 1);
					skill.isActive = ((flags >> 6) & 1) == 1;
					skill.targetType = r.readByte();
					skill.category = r.readByte();
					// The order of these reads must match the record sent for each skill. The
					// unnamed byte before the flags is skipped.
					skill.skillName = r.readString();
					skill.description = r.readString();
					skill.effectText = r.readString();
					skill.castDurationMs = r.readInt();
					skill.staminaCost = r.readShort();
					skill.cooldownMs = r.readInt();
					skill.castTimeMs = r.readInt();
					skill.manaCost = r.readShort();
					skill.recastCooldownMs = r.readInt();
					skill.tier = r.readByte();
					skill.slot = r.readByte();
					skill.energyCap = r.readShort();
					r.readByte();
					skill.flags = r.readByte();
					allSkills.addElement(skill);
					// Only skills with a level above zero count as active.
					if (skill.level > 0) {
						activeSkills.addElement(skill);
					}
				}
				Dialogs.dispatchKey(19000);
			}
			return;
		}
		default:
			return;
		}

	}

	private void showTextAtActor(PacketReader r, String text) {
		MapMarker s = (MapMarker) GameWorld.getSprite(r.readInt());
		if (s != null) {
			FloatingText effect = s.animNode.spawnDefaultEffect(text);
			applyTextPriority(effect, s);
		}
	}

	/**
	 * Sets priority 2 for the player's own text when selected, or for an actor left of the player.
	 */
	private static void applyTextPriority(FloatingText effect, MapMarker s) {
		if (s == GameContext.instance) {
			if (GameContext.instance.selected) {
				effect.reserved = 2;
			}
		} else if (s.posX < GameContext.instance.posX) {
			effect.reserved = 2;
		}
	}

	public final void handleEvent(int eventType, Object obj) {
		switch (eventType) {
		case -791:
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Quá xa");
			return;
		case -86:
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Kỹ năng bị gián đoạn");
			clearTarget();
			return;
		case -60:
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Mặt hàng chưa sẵn sàng");
			return;
		case -12:
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Các mục tiêu có thể không được thân thiện");
			clearTarget();
			return;
		case -11:
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Mục tiêu là không thân thiện");
			clearTarget();
			return;
		case -10:
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Mục tiêu đã bị giết chết");
			clearTarget();
			return;
		default:
			return;
		}

	}

	private static void clearTarget() {
		((GameContext) GameContext.instance).animNode.setStateForTarget(GameContext.instance);
		GameContext.cancelPending();
	}

	public static void requestSkillRefresh() {
		Packet p = Packet.obtain((short) 25);
		PacketSender.send(p);
	}

	/**
	 * Direction 2 means the target is mostly above, 0 mostly below, and 1 sideways, which includes
	 * ties. Flip is set only when facing sideways to the left. If the sprite is the owner itself,
	 * its current flip and direction are kept.
	 */
	public static void moveAndAnimate(SpriteObject sprite, MapMarker skillOwner, boolean animated) {
		if (sprite == null) {
			return;
		}
		int dx = sprite.posX - skillOwner.posX;
		int dy = sprite.posY - skillOwner.posY;
		int absDx = Math.abs(dx);
		int absDy = Math.abs(dy);

		byte dir;
		if (dy < 0) {
			dir = absDy > absDx ? (byte) 2 : (byte) 1;
		} else if (absDy > absDx) {
			dir = 0;
		} else {
			dir = 1;
		}

		boolean flip = (dx < 0 && dir == 1) ? true : false;
		if (sprite == skillOwner) {
			flip = skillOwner.selected;
			dir = skillOwner.animNode.getDirection();
		}

		skillOwner.selected = flip;

		if ((skillOwner.type == 8) || (skillOwner.type == 1)) {
			Character ch = (Character) skillOwner;
			if (animated) {
				ch.setFacing(flip, dir);

				int pending = ch.animNode.pendingState;
				ch.animNode.pendingState = ch.animNode.state;

				// States 0-2, 3-5, 15-17 and 18-20 all map to cast states 6-8. For example, state
				// 1 gives 7, with pending state raised by 15. States 9-14, including a pending
				// cast forced to 9, only queue a transition and return without setting the life
				// timer.
				int newState;
				int state = ch.animNode.state;
				if (ch.castPending) {
					ch.castPending = false;
					state = 9;
				}
				if (state < 3) {
					newState = state + 6;
					pending += 15;
				} else if (state < 6) {
					newState = state + 3;
					pending = state + 12;
				} else if ((state < 15) || (state > 17)) {
					if ((state >= 18) && (state <= 20)) {
						newState = state - 12;
						pending = state - 3;
					} else if ((state < 9) || (state > 14)) {
						newState = state;
						ch.animNode.pendingState = pending;
					} else {
						ch.animNode.pendingState = pending;
						ch.animNode.queueTransition();
						return;
					}
				} else {
					pending = state;
					newState = state - 9;
				}

				if (newState != -1) {
					AnimatedNode effectNode = new AnimatedNode();
					int modelIndex = 0;
					// Direction 0 uses model 0 and direction 2 uses model 1. Any other direction
					// adds no sprite set. The models are loaded on first use.
					if (ch.direction != 0) {
						if (ch.direction == 2) {
							modelIndex = 1;
						} else {
							modelIndex = -1;
						}
					}

					if (modelIndex >= 0) {
						if (App.skillModels == null) {
							App.loadSkillModels();
						}

						effectNode.setSpriteSet(App.skillModels[modelIndex]);
					}

					// Shifts into the second block of 18 states when equipment has a type, or on
					// even frames.
					if ((ch.equipment != null && ch.equipment.type != null) || Config2.frameCount % 2 == 0) {
						newState += 18;
					}

					effectNode.setState(newState);
					effectNode.pendingState = -10;
					ch.animNode.pendingState = pending;
					ch.animNode.setState(newState);
					ch.activeEffect = effectNode;
					ch.animNode.children.addElement(effectNode);
				}

				ch.lifeTimer = 8000;
			} else {
				ch.animNode.setState(dir);
			}
		} else {
			skillOwner.animNode.setState(dir);
		}

	}

	/**
	 * Adds the effect as a child of the panel. An out-of-range model or animation index is logged
	 * and nothing is shown.
	 */
	private static void addHurtEffect(SpriteObject source, byte type, byte anim) {
		if (source == null)
			return;
		if (type < 0 || type >= App.hurtModels.length) {
			System.out.println(new StringBuffer().append("SkillManager.addHurtEffectAni() 技能光效模型越界。").append(type).append("/").append(App.hurtModels.length).toString());
			return;
		}

		SpriteSet spriteSet = App.hurtModels[type];
		if (anim < 0 || anim >= spriteSet.actions.length) {
			System.out.println("SkillManager.addHurtEffectAni() 技能光效动画越界.");
			return;
		}

		if (source.panel == null)
			return;
		AnimatedNode newEffect = new AnimatedNode();
		newEffect.setSpriteSet(spriteSet);
		newEffect.setState(anim);
		newEffect.pendingState = -10;
		source.panel.children.addElement(newEffect);
	}

	/**
	 * Unlike the method above, this makes the effect the parent of the marker's node.
	 */
	private static void setHurtEffect(MapMarker marker, byte type, byte anim) {
		if (marker == null)
			return;
		if (type < 0 || type >= App.hurtModels.length) {
			System.out.println(new StringBuffer().append("SkillManager.addHurtEffectAni() 技能光效模型越界。").append(type).append("/").append(App.hurtModels.length).toString());
			return;
		}

		SpriteSet spriteSet = App.hurtModels[type];
		if (anim < 0 || anim >= spriteSet.actions.length) {
			System.out.println("SkillManager.addHurtEffectAni() 技能光效动画越界.");
			return;
		}

		if (marker.animNode == null)
			return;
		AnimatedNode newEffect = new AnimatedNode();
		newEffect.setSpriteSet(spriteSet);
		newEffect.setState(anim);
		newEffect.pendingState = -10;
		marker.animNode.parent = newEffect;
	}

	/**
	 * Raises the level by one before reading. The reads must follow the packet order.
	 */
	private static void readSkillData(PacketReader in, SkillInfo skill) {
		skill.level++;
		skill.requiredRoleLevel = in.readByte();
		skill.requiredSkillPoints = in.readByte();
		skill.description = in.readString();
		skill.effectText = in.readString();
		skill.castDurationMs = in.readInt();
		skill.staminaCost = in.readShort();
		skill.cooldownMs = in.readInt();
		skill.castTimeMs = in.readInt();
		skill.manaCost = in.readShort();
		skill.recastCooldownMs = in.readInt();
		skill.displayName = skill.getDescription();
		skill.energyCap = in.readShort();
	}

	public static SkillInfo findActiveSkill(int skillId) {
		if (activeSkills.size() > 0) {
			Enumeration e = activeSkills.elements();
			while (e.hasMoreElements()) {
				SkillInfo s = (SkillInfo) e.nextElement();
				if (s.skillId == skillId) {
					return s;
				}
			}
		}
		return null;
	}

	private static SkillInfo findLearnedSkill(int skillId) {
		if (allSkills.size() > 0) {
			Enumeration e = allSkills.elements();
			while (e.hasMoreElements()) {
				SkillInfo s = (SkillInfo) e.nextElement();
				if (s.skillId == skillId) {
					return s;
				}
			}
		}
		return null;
	}

	public static void sendSkillTarget(int skillId) {
		int targetIndex = -1;
		if (GameContext.target != null)
			targetIndex = GameContext.target.slot;
		GameContext.instance.lockedId = targetIndex;
		Packet pkt = Packet.obtain((short) 21);
		pkt.writeInt(targetIndex);
		pkt.writeShort(skillId);
		PacketSender.send(pkt);
	}

	public static void useDefaultSkill() {
		if (GameContext.instance.lockMode == 1) {
			return;
		}
		GameContext.questState = 2;
		// The same value serves as both the slot id and the skill id.
		short defaultSkillSlot = GameContext.instance.lastSyncId;
		BuffEntry entry = ActionHelper.findSlot((byte) 0, defaultSkillSlot);
		if (canUseSkill(entry, defaultSkillSlot, (byte) 4)) {
			sendSkillTarget(defaultSkillSlot);
		}
	}

	/**
	 * Checks run in order: mana, a known active skill, the silence flag (for active skills only),
	 * status bits 8 and 4, then stamina cost against the player's level. Each failure shows its
	 * own message.
	 */
	public static boolean canUseSkill(BuffEntry entry, int skillId, byte targetMode) {
		if (GameContext.instance.mana <= 0)
			return false;
		SkillInfo skill = findActiveSkill(skillId);
		if (skill == null)
			return false;
		if (skill.isActive && GameContext.instance.hasStatusFlag()) {
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Im lặng, không thể đúc kỹ năng");
			return false;
		}
		if ((GameContext.instance.statusFlags & 8) != 0) {
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Chóng mặt, không thể bỏ kỹ năng");
			return false;
		}
		if ((GameContext.instance.statusFlags & 4) != 0) {
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Frenzy, không thể đúc kỹ năng");
			return false;
		}
		if (skill.staminaCost > GameContext.instance.getLevel()) {
			((GameContext) GameContext.instance).animNode.spawnDefaultEffect("Bản chất, không thể bỏ kỹ năng");
			return false;
		}
		if (skill.targetType == 4) {
			// With teams present, this opens a picker and reports false instead of casting now.
			if (TeamManager.teams != null) {
				PickScreen pickScreen = new PickScreen(entry);
				Dialogs.showScreen(pickScreen);
				return false;
			}
			return startSkill(skill, entry, getCurrentTargetId());
		}
		// Turns the player toward the target without animating. With no target this does nothing.
		moveAndAnimate(GameContext.target, GameContext.instance, false);
		if (skill.slot == 1) {
			if (GameContext.target == null) {
				((GameContext) GameContext.instance).animNode.spawnDefaultEffect("NO mục tiêu.");
				return false;
			}
			if (skill.category == 0 && GameContext.isAcceptableTarget(GameContext.target.team)) {
				return false;
			}
			if (GameContext.target.type == 3) {
				return false;
			}
			// Out of range: walk towards the target instead of casting
			boolean inRange;
			if (GameContext.target == null) {
				inRange = false;
			} else {
				int distance = GraphicUtil.distance(GameContext.instance.posX, GameContext.instance.posY,
						GameContext.target.posX, GameContext.target.posY);
				// Raises the skill's stored range to at least 15 for good.
				if (skill.energyCap < 15) {
					skill.energyCap = 15;
				}
				// Out of range starts a walk toward the target and reports false.
				if (distance > skill.energyCap) {
					MoveController.approach(skill.energyCap, targetMode, GameContext.target.posX,
							GameContext.target.posY);
					inRange = false;
				} else {
					inRange = true;
				}
			}
			if (!inRange) {
				return false;
			}
		}
		return startSkill(skill, entry, getCurrentTargetId());
	}

	private static int getCurrentTargetId() {
		if (GameContext.target != null) {

			return GameContext.target.slot;
		} else
			return -1;
	}

	/**
	 * Resets the scale to BASE_STAMINA only for a synced entry that is not the default skill.
	 */
	public static void endSkill(BuffEntry entry, boolean sync) {
		if (entry != null) {
			entry.syncValue();
			ActionHelper.refreshSlots(entry);
			if (sync && entry.id != GameContext.instance.lastSyncId) {
				skillEnergyScale = BASE_STAMINA;
			}
		}
	}

	public static void endSkillUse(BuffEntry entry) {
		endSkill(entry, true);
	}

	public static int getScaledSpeed() {
		// Integer division by 25. The scale starts at 0, so the speed is 0 until the first reset.
		// For example, base 100 at scale 25 gives 100.
		return ((BuffEntry.baseSpeed * skillEnergyScale) / BASE_STAMINA);
	}

	public static boolean startSkill(SkillInfo skill, BuffEntry entry, int targetId) {
		// Any running cast bar is cancelled with packet 41 before a new skill starts.
		MoveController.reset();
		((GameContext) GameContext.instance).animNode.setStateForTarget(GameContext.instance);
		GameContext.instance.castPending = false;
		if ((ProgressBar.duration > 0)) {
			PacketSender.send(Packet.obtain((short) 41));
			ProgressBar.elapsed = 0;
			ProgressBar.duration = -1;
		}
		boolean finished = true;
		// Timed skills send packet 42, run the cast bar with the entry as callback, and return
		// false. Instant skills return true.
		if (skill.castDurationMs > 0) {
			Packet pkt = Packet.obtain((short) 42);
			pkt.writeShort(skill.skillId);
			pkt.writeInt(targetId);
			PacketSender.send(pkt);
			ActionHelper.setAutoFlag((byte) 0, false);
			GameContext.questState = 2;
			ProgressBar.callback = entry;
			ProgressBar.duration = skill.castDurationMs;
			ProgressBar.elapsed = 0;
			((GameContext) GameContext.instance).animNode.holdState();
			GameContext.instance.castPending = true;
			setHurtEffect(GameContext.instance, (byte) 3, skill.flags);
			finished = false;
		}
		endSkill(entry, true);
		return finished;
	}

	public static Vector getSkillsByCastType(byte castType) {
		Vector skills = new Vector();
		// Type 2 always yields five blank entries.
		if (castType == 2) {
			// Empty placeholder entries
			for (int i = 0; i < 5; i++) {
				skills.addElement(new SkillInfo());
			}
			return skills;
		}
		if (allSkills.size() == 0) {
			return skills;
		}
		Enumeration e = allSkills.elements();
		while (e.hasMoreElements()) {
			SkillInfo skill = (SkillInfo) e.nextElement();
			// Updates learnability and display name on every skill, not only on those returned.
			// Learnability is false when there is no player.
			skill.learnable = GameContext.instance != null
					&& GameContext.instance.roleLevel >= skill.requiredRoleLevel
					&& GameContext.instance.skillPoints >= skill.requiredSkillPoints
					&& skill.level < skill.tier;
			skill.displayName = skill.getDescription();
			if (skill.castType == castType) {
				skills.addElement(skill);
			}
		}
		return skills;
	}

	public static IconListItem[] buildSkillIcons() {
		IconListItem[] items = new IconListItem[activeSkills.size()];
		int count = 0;
		int index = 0;
		Enumeration e = activeSkills.elements();
		while (e.hasMoreElements()) {
			SkillInfo skill = (SkillInfo) e.nextElement();
			if (skill.castType == 1 && skill.level > 0) {
				IconListItem item = new IconListItem();
				item.icon.kind = 1;
				item.icon.id = skill.rank;
				item.icon.count = (byte) skill.level;
				item.label = skill.skillName;
				// The index is the position in the active list and counts skipped skills too.
				item.index = index;
				item.data = new Byte((byte) 0);
				items[count] = item;
				count++;
			}
			index++;
		}
		if (count == 0) {
			return new IconListItem[0];
		}
		// Trims the array to the matching items.
		IconListItem[] result = new IconListItem[count];
		System.arraycopy(items, 0, result, 0, result.length);
		return result;
	}
}
