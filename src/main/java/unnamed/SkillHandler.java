/*
 * Handles skill network messages and local skill casting for the player. The constructor
 * subscribes one instance to a set of codes on MessageBus. handlePacket decodes full skill lists,
 * single-skill upgrades, cost updates and hit results, and onEvent turns negative codes into
 * on-screen notices. The two static vectors are shared state: allSkills holds the last full list
 * and activeSkills holds the learned subset, and the lookups, cast checks and slot builders all
 * read them. A cast runs from useDefaultSkill or another caller through canUseSkill into
 * startSkill, which may arm ProgressBar, and then endSkill refreshes the slot.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class SkillHandler implements TaskHandler {
	/**
	 * Divisor in getScaledSpeed and the value endSkill copies into skillEnergyScale, so it must
	 * stay nonzero.
	 */
	private static short BASE_STAMINA = 25;
	/**
	 * Stays 0 until endSkill runs for a synced entry whose id differs from the player's
	 * lastSyncId.
	 */
	public static short skillEnergyScale = 0;
	/**
	 * Replaced as a whole by opcode 20. It holds the same SkillInfo objects as activeSkills, so an
	 * upgrade applied through one list is visible through the other.
	 */
	public static Vector allSkills = new Vector();
	/**
	 * Filled with skills whose level is above 0 on a full load, and with skills appended by opcode
	 * 24 on their first upgrade. canUseSkill searches only here.
	 */
	public static Vector activeSkills = new Vector();

	/**
	 * The positive codes match cases in handlePacket and the negative codes match cases in
	 * onEvent.
	 */
	public SkillHandler() {
		MessageBus.registerHandler((short) 10, this);
		MessageBus.registerHandler((short) 20, this);
		MessageBus.registerHandler((short) 24, this);
		MessageBus.registerHandler((short) 19, this);
		MessageBus.registerHandler((short) 1150, this);
		MessageBus.registerHandler((short) 1151, this);
		MessageBus.registerHandler((short) -60, this);
		MessageBus.registerHandler((short) -86, this);
		MessageBus.registerHandler((short) -10, this);
		MessageBus.registerHandler((short) -11, this);
		MessageBus.registerHandler((short) -12, this);
		MessageBus.registerHandler((short) -791, this);
	}

	/**
	 * The reader is sequential, so each case must read fields in exact wire order; returning early
	 * simply leaves the remaining bytes unread.
	 */
	public final void handlePacket(PacketReader r) {
		switch (r.opcode) {
		case 10: {
			try {
				// Result code. Codes 0 and 6 fall through to hit decoding with i as the damage
				// text style (0 or 1); every other code returns after its notice.
				byte b = r.readByte();
				int i = 0;
				switch (b) {
				case 0:
					break;
				case 1: {
					FloatingText effect;
					applyTextPriority(
							effect = ((Player) Player.instance).panel.spawnDefaultEffect("Bỏ lỡ"),
							Player.instance);
					// Applied after the priority is set, so the miss text appears 10 units higher
					// than default text.
					effect.offsetY -= 10;
					return;
				}
				case 4:
					((Player) Player.instance).panel
							.spawnDefaultEffect("Về bản chất, không thể được phát hành.");
					// The int that follows is the timer value for slot group 0.
					SlotManager.resetTimer((byte) 0, r.readInt());
					return;
				case 5:
					((Player) Player.instance).panel.spawnDefaultEffect("Kỹ năng chưa sẵn sàng");
					return;
				case 6:
					i = 1;
					break;
				case 10:
					((Player) Player.instance).panel.spawnDefaultEffect("Kỹ năng chưa sẵn sàng");
					return;
				case 11: {
					String text = "Khả năng miễn dịch";
					if (Player.target != null) {
						((SpriteObject) Player.target).panel.spawnDefaultEffect(text);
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
				// Worked example: code 6 with damage 30 ends with style 2; code 6 with damage 0
				// keeps style 1, but then no number is shown at all.
				if (dealtDamage > 0)
					i = 2;
				MapMarker target;
				// The effect bytes that follow are read only when the target exists and is on
				// screen; otherwise processing stops here.
				if (((target = (MapMarker) SpriteManager.getSprite(dstId)) != null) && (GraphicUtil
						.isOnScreen(target.posY + Camera.cameraX, target.width + Camera.cameraY))) {
					// Sprites with direction 2 are TaskNodes. For example, panel state 5 becomes
					// state 11 with pendingState 1 to return to.
					if (target.direction == 2) {
						TaskNode taskNode = (TaskNode) target;
						taskNode.x = -1;
						taskNode.y = -1;
						int newState = (target.panel.state % 2) + 10;
						target.panel.pendingState = target.panel.state % 2;
						target.panel.setState(newState);
					}
					// A negative effect byte means no animation byte follows it; otherwise the
					// next byte is the animation index for that model.
					byte ownerEffect = r.readByte();
					SpriteObject skillOwner;
					if ((skillOwner = SpriteManager.getSprite(srcId)) != null) {
						if ((ownerEffect >= 0) && (skillOwner != null)) {
							addHurtEffect(skillOwner, ownerEffect, r.readByte());
						}

						byte targetEffect = r.readByte();
						if (targetEffect >= 0) {
							addHurtEffect(target, targetEffect, r.readByte());
						}

						if (skillOwner.direction == 2) {
							TaskNode ownerState = (TaskNode) skillOwner;
							ownerState.x = -1;
							ownerState.y = -1;
						}

						// Turns the attacker toward the target only when it is the player or a
						// direction-1 sprite, since only those are cast to Character.
						if ((skillOwner == Player.instance) || (skillOwner.direction == 1)) {
							moveAndAnimate(target, (Character) skillOwner, true);
						}

						// Damage numbers appear only for hits made by the player or by a team
						// member.
						if ((dealtDamage != 0)
								&& ((skillOwner == Player.instance) || TeamManager.isTeamMember(srcId))) {
							target.panel.spawnEffect(String.valueOf(dealtDamage), (byte) i);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		case 1151: {
			SpriteObject sprite = SpriteManager.getSprite(r.readInt());
			// Effect bytes are read only for an existing direction-1 sprite.
			if ((sprite != null) && (sprite.direction == 1)) {
				byte effectModel = r.readByte();
				byte effectAnim = r.readByte();
				setHurtEffect((MapMarker) sprite, effectModel, effectAnim);
			}
			return;
		}
		case 1150:
			SlotManager.resetTimer((byte) 0, r.readInt());
			return;
		case 24: {
			// High 16 bits: skill id, low 16 bits: energy spent
			int value = r.readInt();
			// The shift is arithmetic. For example, 0x00070005 gives skill 7 and deducts 5 energy;
			// a value with the top bit set gives a negative id, so no skill changes but the energy
			// is still deducted.
			int skillId = value >> 16;
			Player.instance.addEnergy(-(value & 0xffff));
			if (skillId >= 0) {
				// A skill that is already active is upgraded in place. A skill known only from
				// allSkills is upgraded, appended to activeSkills and, for cast type 1, given a
				// slot.
				SkillInfo skill = findActiveSkill(skillId);
				if (skill != null) {
					readSkillData(r, skill);
				} else {
					skill = findLearnedSkill(skillId);
					if (skill != null) {
						readSkillData(r, skill);
						activeSkills.addElement(skill);
						if (skill.castType == 1) {
							SlotManager.addSlot((byte) 0, skill);
						}
					}
				}
				UIManager.dispatchKey(19000);
			}
			// Runs even when the id is negative.
			SlotManager.removeType((byte) 0);
			return;
		}
		case 19: {
			// The count is a signed byte, so values of 0 or below are ignored. A zero marker byte
			// stops the loop early and leaves any later entries unread.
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
				// Fields are consumed even for unknown ids, which keeps the reader aligned with
				// the next entry.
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
			// An empty list keeps both vectors unchanged.
			if (count > 0) {
				if (allSkills.size() > 0) {
					allSkills.removeAllElements();
				}
				if (activeSkills.size() > 0) {
					activeSkills.removeAllElements();
				}
				SlotManager.clearCoins((byte) 0);
				for (int i = 0; i < count; ++i) {
					// id (16 bits), rank (8 bits), level (8 bits)
					int packed = r.readInt();
					SkillInfo skill = new SkillInfo();
					skill.skillId = packed >> 16;
					skill.rank = (packed >> 8) & 0xff;
					skill.level = packed & 0xff;
					// The high byte is the required role level and the low byte the required skill
					// points; the byte casts drop all other bits.
					short packed2 = r.readShort();
					skill.requiredRoleLevel = (byte) (packed2 >> 8);
					skill.requiredSkillPoints = (byte) packed2;
					// Only bits 7 and 6 are used. For example, flags 0xC0 gives castType 1 and
					// isActive true; sign extension of the byte does not affect the masked bits.
					short flags = r.readByte();
					skill.castType = (byte) ((flags >> 7) & 1);
					skill.isActive = ((flags >> 6) & 1) == 1;
					skill.targetType = r.readByte();
					skill.category = r.readByte();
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
					// One byte in this record is read and discarded.
					r.readByte();
					skill.flags = r.readByte();
					allSkills.addElement(skill);
					if (skill.level > 0) {
						activeSkills.addElement(skill);
					}
				}
				UIManager.dispatchKey(19000);
			}
			return;
		}
		default:
			return;
		}

	}

	/**
	 * Reads the actor id; if no sprite has that id, nothing is shown.
	 */
	private void showTextAtActor(PacketReader r, String text) {
		MapMarker s = (MapMarker) SpriteManager.getSprite(r.readInt());
		if (s != null) {
			FloatingText effect = s.panel.spawnDefaultEffect(text);
			applyTextPriority(effect, s);
		}
	}

	/**
	 * Gives the text reserved value 2 when it belongs to the selected player, or to any other
	 * marker whose posY is smaller than the player's.
	 */
	private static void applyTextPriority(FloatingText effect, MapMarker s) {
		if (s == Player.instance) {
			if (Player.instance.selected) {
				effect.reserved = 2;
			}
		} else if (s.posY < Player.instance.posY) {
			effect.reserved = 2;
		}
	}

	/**
	 * Each handled code shows a notice on the player's panel; codes -86, -12, -11 and -10 also
	 * drop the current target.
	 */
	public final void onEvent(int eventType, Object obj) {
		switch (eventType) {
		case -791:
			((Player) Player.instance).panel.spawnDefaultEffect("Quá xa");
			return;
		case -86:
			((Player) Player.instance).panel.spawnDefaultEffect("Kỹ năng bị gián đoạn");
			clearTarget();
			return;
		case -60:
			((Player) Player.instance).panel.spawnDefaultEffect("Mặt hàng chưa sẵn sàng");
			return;
		case -12:
			((Player) Player.instance).panel.spawnDefaultEffect("Các mục tiêu có thể không được thân thiện");
			clearTarget();
			return;
		case -11:
			((Player) Player.instance).panel.spawnDefaultEffect("Mục tiêu là không thân thiện");
			clearTarget();
			return;
		case -10:
			((Player) Player.instance).panel.spawnDefaultEffect("Mục tiêu đã bị giết chết");
			clearTarget();
			return;
		default:
			return;
		}

	}

	/**
	 * Resets the player's panel through setStateForTarget with the player itself, then cancels any
	 * pending player action.
	 */
	private static void clearTarget() {
		((Player) Player.instance).panel.setStateForTarget(Player.instance);
		Player.cancelPending();
	}

	/**
	 * Sends opcode 25 with no payload.
	 */
	public static void requestSkillRefresh() {
		Packet p = Packet.obtain((short) 25);
		NetworkClient.send(p);
	}

	/**
	 * posY and width serve as the two coordinates. Worked example: dx = -10 and dy = 3 give dir 1,
	 * since the horizontal offset dominates, and flip true, since dx is negative.
	 */
	public static void moveAndAnimate(SpriteObject sprite, MapMarker skillOwner, boolean animated) {
		if (sprite == null) {
			return;
		}
		int dx = sprite.posY - skillOwner.posY;
		int dy = sprite.width - skillOwner.width;
		int absDx = Math.abs(dx);
		int absDy = Math.abs(dy);

		byte dir;
		if (dy < 0) {
			// When the offset is negative and the vertical axis dominates, dir is 2; a tie on
			// either side gives 1.
			dir = absDy > absDx ? (byte) 2 : (byte) 1;
		} else if (absDy > absDx) {
			dir = 0;
		} else {
			dir = 1;
		}

		boolean flip = (dx < 0 && dir == 1) ? true : false;
		// When a sprite faces itself, its current flip and panel direction are kept.
		if (sprite == skillOwner) {
			flip = skillOwner.selected;
			dir = skillOwner.panel.getDirection();
		}

		skillOwner.selected = flip;

		// Markers with direction 8 or 1 are cast to Character; all others just take dir as their
		// panel state.
		if ((skillOwner.direction == 8) || (skillOwner.direction == 1)) {
			Character ch = (Character) skillOwner;
			if (animated) {
				ch.setFacing(flip, dir);

				int pending = ch.panel.pendingState;
				ch.panel.pendingState = ch.panel.state;

				int newState;
				int state = ch.panel.state;
				// castPending is consumed here and forces state 9, which goes down the
				// queueTransition path below.
				if (ch.castPending) {
					ch.castPending = false;
					state = 9;
				}
				// Mapping: 0–2 become state+6 with pending state+15; 3–5 become +3 and +12; 15–17
				// become −9 and keep themselves as pending; 18–20 become −12 and −3; 9–14 queue a
				// transition and return without an effect or lifeTimer; any other state is kept.
				// For example, state 1 gives 7 and pending 16.
				if (state < 3) {
					newState = state + 6;
					pending = state + 15;
				} else if (state < 6) {
					newState = state + 3;
					pending = state + 12;
				} else if ((state < 15) || (state > 17)) {
					if ((state >= 18) && (state <= 20)) {
						newState = state - 12;
						pending = state - 3;
					} else if ((state < 9) || (state > 14)) {
						newState = state;
						ch.panel.pendingState = pending;
					} else {
						ch.panel.pendingState = pending;
						ch.panel.queueTransition();
						return;
					}
				} else {
					pending = state;
					newState = state - 9;
				}

				if (newState != -1) {
					AnimatedNode effectNode = new AnimatedNode();
					int modelIndex = 0;
					// dir 0 uses model 0, dir 2 uses model 1, and dir 1 gives −1, so the node gets
					// no sprite set.
					if (dir != 0) {
						if (dir == 2) {
							modelIndex = 1;
						} else {
							modelIndex = -1;
						}
					}

					if (modelIndex >= 0) {
						// The slash models are loaded lazily on first use.
						if (GameResources.slashModels == null) {
							GameResources.loadSlashModels();
						}

						effectNode.setSpriteSet(GameResources.slashModels[modelIndex]);
					}

					// Shifts into the second block of 18 states when a weapon is in slot 7, or on
					// even frames.
					if ((ch.equipment != null && ch.equipment[7] != null) || GameScreen.frameCount % 2 == 0) {
						newState += 18;
					}

					effectNode.setState(newState);
					effectNode.pendingState = -10;
					ch.panel.pendingState = pending;
					ch.panel.setState(newState);
					// The node is kept as activeEffect and also appended to the panel's children.
					ch.activeEffect = effectNode;
					ch.panel.children.addElement(effectNode);
				}

				ch.lifeTimer = 8000;
			} else {
				ch.panel.setState(dir);
			}
		} else {
			skillOwner.panel.setState(dir);
		}

	}

	/**
	 * Checks the model index against magicModels and the animation index against that model's
	 * actions, logging and returning if either is out of range. The new node is appended to the
	 * panel's children, so several effects can stack.
	 */
	private static void addHurtEffect(SpriteObject source, byte type, byte anim) {
		if (source == null)
			return;
		if (type < 0 || type >= GameResources.magicModels.length) {
			System.out.println(new StringBuffer().append("SkillManager.addHurtEffectAni() 技能光效模型越界。").append(type).append("/").append(GameResources.magicModels.length).toString());
			return;
		}

		ModelFile spriteSet = GameResources.magicModels[type];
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
	 * Uses the same checks as addHurtEffect, but stores the node as the panel's parent, replacing
	 * any earlier one instead of stacking.
	 */
	private static void setHurtEffect(MapMarker marker, byte type, byte anim) {
		if (marker == null)
			return;
		if (type < 0 || type >= GameResources.magicModels.length) {
			System.out.println(new StringBuffer().append("SkillManager.addHurtEffectAni() 技能光效模型越界。").append(type).append("/").append(GameResources.magicModels.length).toString());
			return;
		}

		ModelFile spriteSet = GameResources.magicModels[type];
		if (anim < 0 || anim >= spriteSet.actions.length) {
			System.out.println("SkillManager.addHurtEffectAni() 技能光效动画越界.");
			return;
		}

		if (marker.panel == null)
			return;
		AnimatedNode newEffect = new AnimatedNode();
		newEffect.setSpriteSet(spriteSet);
		newEffect.setState(anim);
		newEffect.pendingState = -10;
		marker.panel.parent = newEffect;
	}

	/**
	 * Raises the level by one, then reads the upgrade record. This record is shorter than the full
	 * record in opcode 20, with no id, name, tier, slot or flags, and displayName is rebuilt
	 * before energyCap is read.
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

	/**
	 * Linear search that returns the first match, or null when nothing matches or the list is
	 * empty.
	 */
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

	/**
	 * The payload is the target's slot, or −1, as an int, then the skill id as a short, so ids
	 * outside the short range are truncated. The same target value is stored in lockedId.
	 */
	public static void sendSkillTarget(int skillId) {
		int targetIndex = -1;
		if (Player.target != null)
			targetIndex = Player.target.slot;
		Player.instance.lockedId = targetIndex;
		Packet pkt = Packet.obtain((short) 21);
		pkt.writeInt(targetIndex);
		pkt.writeShort(skillId);
		NetworkClient.send(pkt);
	}

	/**
	 * questState is set to 2 before the check, even if the cast is rejected. lastSyncId serves
	 * both as the slot id for the lookup and as the skill id.
	 */
	public static void useDefaultSkill() {
		if (Player.instance.lockMode == 1) {
			return;
		}
		Player.questState = 2;
		short defaultSkillSlot = Player.instance.lastSyncId;
		BuffEntry entry = SlotManager.findSlot((byte) 0, defaultSkillSlot);
		if (canUseSkill(entry, defaultSkillSlot, (byte) 4)) {
			sendSkillTarget(defaultSkillSlot);
		}
	}

	/**
	 * Checks run in order: hit points, a known active skill, the silence flag (for active skills
	 * only), status bits 8 and 4, then stamina cost against the player's mana. Each failure shows
	 * its own message.
	 */
	public static boolean canUseSkill(BuffEntry entry, int skillId, byte targetMode) {
		// A player layer of 0 or below fails with no notice.
		if (Player.instance.layer <= 0)
			return false;
		SkillInfo skill = findActiveSkill(skillId);
		if (skill == null)
			return false;
		if (skill.isActive && (Player.instance.flags2 & 2) != 0) {
			((Player) Player.instance).panel.spawnDefaultEffect("Im lặng, không thể đúc kỹ năng");
			return false;
		}
		if ((Player.instance.flags2 & 8) != 0) {
			((Player) Player.instance).panel.spawnDefaultEffect("Chóng mặt, không thể bỏ kỹ năng");
			return false;
		}
		if ((Player.instance.flags2 & 4) != 0) {
			((Player) Player.instance).panel.spawnDefaultEffect("Frenzy, không thể đúc kỹ năng");
			return false;
		}
		if (skill.staminaCost > Player.instance.getLevel()) {
			((Player) Player.instance).panel.spawnDefaultEffect("Bản chất, không thể bỏ kỹ năng");
			return false;
		}
		// With teams present, target type 4 opens a pick screen and returns false; otherwise it
		// starts at the current target without any range check.
		if (skill.targetType == 4) {
			if (TeamManager.teams != null) {
				PickScreen pickScreen = new PickScreen(entry);
				UIManager.addScreen(pickScreen);
				return false;
			}
			return startSkill(skill, entry, getCurrentTargetId());
		}
		moveAndAnimate(Player.target, Player.instance, false);
		// Slot-1 skills need a target. Category 0 against an acceptable team, or a direction-3
		// target, is rejected with no notice.
		if (skill.slot == 1) {
			if (Player.target == null) {
				((Player) Player.instance).panel.spawnDefaultEffect("NO mục tiêu.");
				return false;
			}
			if (skill.category == 0 && Player.isAcceptableTarget(Player.target.team)) {
				return false;
			}
			if (Player.target.direction == 3) {
				return false;
			}
			// Out of range: walk towards the target instead of casting
			boolean inRange;
			if (Player.target == null) {
				inRange = false;
			} else {
				int distance = GraphicUtil.approxDistance(Player.instance.posY, Player.instance.width,
						Player.target.posY, Player.target.width);
				// The clamp changes the skill itself. For example, a cap of 10 becomes 15, and at
				// distance 20 the player walks toward the target and the method returns false.
				if (skill.energyCap < 15) {
					skill.energyCap = 15;
				}
				if (distance > skill.energyCap) {
					MoveController.moveTo(skill.energyCap, targetMode, Player.target.posY,
							Player.target.width);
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
		if (Player.target != null) {

			return Player.target.slot;
		} else
			return -1;
	}

	/**
	 * A null entry does nothing. Otherwise the entry syncs its value and its slots are refreshed
	 * before the scale check.
	 */
	public static void endSkill(BuffEntry entry, boolean sync) {
		if (entry != null) {
			entry.syncValue();
			SlotManager.refreshSlots(entry);
			if (sync && entry.id != Player.instance.lastSyncId) {
				skillEnergyScale = BASE_STAMINA;
			}
		}
	}

	public static void endSkillUse(BuffEntry entry) {
		endSkill(entry, true);
	}

	public static int getScaledSpeed() {
		// Integer division by 25. The scale starts at 0, so the speed is 0 until the first reset.
		// For example, scale 25 gives the full MAX_LEVEL (18).
		return ((BuffEntry.MAX_LEVEL * skillEnergyScale) / BASE_STAMINA);
	}

	/**
	 * Stops movement, and if a progress bar is running, sends opcode 41 and clears it. A timed
	 * skill sends opcode 42 with a short id and int target, arms ProgressBar with the entry as
	 * callback, sets castPending for moveAndAnimate and returns false. useDefaultSkill therefore
	 * sends opcode 21 only for instant skills.
	 */
	public static boolean startSkill(SkillInfo skill, BuffEntry entry, int targetId) {
		MoveController.reset();
		((Player) Player.instance).panel.setStateForTarget(Player.instance);
		Player.instance.castPending = false;
		if ((ProgressBar.duration > 0)) {
			NetworkClient.send(Packet.obtain((short) 41));
			ProgressBar.elapsed = 0;
			ProgressBar.duration = -1;
		}
		boolean finished = true;
		if (skill.castDurationMs > 0) {
			Packet pkt = Packet.obtain((short) 42);
			pkt.writeShort(skill.skillId);
			pkt.writeInt(targetId);
			NetworkClient.send(pkt);
			SlotManager.setAutoFlag((byte) 0, false);
			Player.questState = 2;
			ProgressBar.callback = entry;
			ProgressBar.duration = skill.castDurationMs;
			ProgressBar.elapsed = 0;
			((Player) Player.instance).panel.holdState();
			Player.instance.castPending = true;
			// Plays magic model 3 with the skill's flags byte as the animation index.
			setHurtEffect(Player.instance, (byte) 3, skill.flags);
			finished = false;
		}
		endSkill(entry, true);
		return finished;
	}

	/**
	 * Cast type 2 returns five blank entries. Any other type first recomputes canLearn and
	 * displayName for every skill in allSkills, then keeps only the matching ones.
	 */
	public static Vector getSkillsByCastType(byte castType) {
		Vector skills = new Vector();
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
			// A skill can be learned when extraX reaches the required role level, energy covers
			// the required points, and the level is still below the tier.
			skill.canLearn = Player.instance != null
					&& Player.instance.extraX >= skill.requiredRoleLevel
					&& Player.instance.energy >= skill.requiredSkillPoints
					&& skill.level < skill.tier;
			skill.displayName = skill.getDescription();
			if (skill.castType == castType) {
				skills.addElement(skill);
			}
		}
		return skills;
	}

	/**
	 * index counts every position in activeSkills, including skipped ones, so each item points
	 * back into that list. For example, [passive, castType-1 skill] gives one item with index 1.
	 */
	public static Slot[] buildSkillItems() {
		Slot[] items = new Slot[activeSkills.size()];
		int count = 0;
		int index = 0;
		Enumeration e = activeSkills.elements();
		while (e.hasMoreElements()) {
			SkillInfo skill = (SkillInfo) e.nextElement();
			if (skill.castType == 1 && skill.level > 0) {
				Slot item = new Slot();
				item.first.row = 1;
				item.first.index = skill.rank;
				item.first.column = (byte) skill.level;
				item.name = skill.skillName;
				item.index = index;
				item.value = new Byte((byte) 0);
				items[count] = item;
				count++;
			}
			index++;
		}
		if (count == 0) {
			return new Slot[0];
		}
		// Copies into an array trimmed to the number of slot items.
		Slot[] result = new Slot[count];
		System.arraycopy(items, 0, result, 0, result.length);
		return result;
	}
}
