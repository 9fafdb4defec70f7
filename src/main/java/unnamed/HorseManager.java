/*
 * Keeps the client's list of owned horses in the static horses array, builds and patches that list
 * from server packets, and sends horse requests back. The constructor registers this object with
 * MessageBus. handlePacket parses the horse data packets. onEvent switches on the negative codes
 * and only shows notices about the horse at the stable screen's selected index. readHorseInfo
 * reads one full horse record and ends with readSlotLinks and readSkillSlots, which later packets
 * reuse for partial updates. The static senders find a horse by array index or by the id in its
 * count field, and write that id into each outgoing packet.
 */
package unnamed;

import java.util.Vector;

public final class HorseManager implements TaskHandler {

	/**
	 * Owned horses in server order. The array is null until a 1026 list or a 1030 addition
	 * arrives, and again after reset. Each entry is found by the id stored in its count field.
	 */
	public static Bag[] horses;
	/**
	 * Read from the 1026 packet right after the horse count; reset restores the value 2.
	 */
	public static byte horseSlotIndex = 2;
	
	/**
	 * The positive codes match the cases of handlePacket and the negative codes match the cases of
	 * onEvent.
	 */
	public HorseManager () {
		MessageBus.registerHandler((short)1028, this);
		MessageBus.registerHandler((short)1026, this);
		MessageBus.registerHandler((short)1030, this);
		MessageBus.registerHandler((short)1036, this);
		MessageBus.registerHandler((short)1085, this);
		MessageBus.registerHandler((short)1044, this);
		MessageBus.registerHandler((short)1048, this);
		MessageBus.registerHandler((short)-480, this);
		MessageBus.registerHandler((short)-500, this);
		MessageBus.registerHandler((short)-440, this);
		MessageBus.registerHandler((short)-510, this);
		MessageBus.registerHandler((short)-520, this);
		MessageBus.registerHandler((short)-550, this);
		MessageBus.registerHandler((short)-560, this);
		MessageBus.registerHandler((short)-460, this);
		MessageBus.registerHandler((short)1005, this);
		MessageBus.registerHandler((short)1003, this);
		MessageBus.registerHandler((short)1004, this);
	}
	
	/**
	 * Reads must stay in exact wire order, because each read advances the reader. When a horse id
	 * is unknown, the rest of that payload is left unread and the case returns.
	 */
	public final void handlePacket(PacketReader packet) {
		switch (packet.opcode) {
			case 1003: {
				Bag horse3;
				if ((horse3 = findHorseById(packet.readInt())) != null) {
					horse3.flagA = packet.readByte();
					// The int, byte and string are read before flagA is tested, so all three are
					// consumed whichever message is shown.
					int expireTime = packet.readInt();
					byte itemType = packet.readByte();
					String itemNeeded = packet.readString();
					// A flagA of 0 shows the success dialog. Any other value opens the shop
					// prompt, which receives 0 and the int read above.
					if (horse3.flagA == 0) {
						UIManager.createDialogWithoutId("激活坐骑/Y0x00ff00" + horse3.title + 
								"y/成功！消耗/Y0x00ff00" + itemNeeded + " X " + 
								itemType + "y/");
					} else {
						TeamManager.promptShopPurchase("激活坐骑/Y0x00ff00" + horse3.title + 
								"y/" + " /Y0xff0000（已过期）y/需要/Y0x00ff00" + 
								itemNeeded + " X " + itemType + "y/", 
									new int[] { 0, expireTime });
					}
				}
				return;
			}
			case 1004: {
				Bag horse4;
				if ((horse4 = findHorseById(packet.readInt())) != null) {
					// The flag is held in a local first because the string follows it on the wire;
					// both are stored afterwards.
					byte flag = packet.readByte();
					horse4.note = packet.readString();
					horse4.flagA = flag;
				}
				return;
			}
			case 1005: {
				Bag horse5;
				if ((horse5 = findHorseById(packet.readInt())) != null) {
					// Same order as the tail of readHorseInfo: link list first, then skill slots.
					readSlotLinks(packet, horse5);
					readSkillSlots(packet, horse5);
				}
				return;
			}
			case 1026: {
				byte numHorses = packet.readByte();
				horseSlotIndex = packet.readByte();
				// The whole array is replaced, so any horse left out of this list is dropped. A
				// count of 0 gives an empty array rather than null.
				horses = new Bag[numHorses];
				System.out
						.println("UIHorseList.readHorseList() 拥有坐骑个数:"
								+ numHorses);
				for (int i = 0; i < numHorses; ++i) {
					Bag info = new Bag();
					readHorseInfo(packet, info);
					horses[i] = info;
					System.out.println("Gắn kết" + info.title);
				}
				return;
			}
			case 1028: {
				UIManager.createDialog("S\u01b0\u0323 tho\u0309a ma\u0309n ng\u1ef1a l\u00e0 qu\u00e1 th\u1ea5p, cho \u0103n v\u00e0 sau \u0111\u00f3 \u0111i.", 3000);
				// The rider is dismounted after the notice.
				dismount();
				return;
			}
			case 1030: {
				// Grows the array by one on each addition. With 3 horses, a new 4-element array
				// gets the old three at indices 0 to 2 and the new horse at 3.
				Bag added = new Bag();
				readHorseInfo(packet, added);
				if (horses == null) {
					horses = new Bag[] { added };
					return;
				}
				int length = horses.length;
				Bag[] grown = new Bag[length + 1];
				System.arraycopy(horses, 0, grown, 0, length);
				grown[length] = added;
				horses = grown;
				return;
			}
			case 1036: {
				Bag horse2;
				int horseId3 = packet.readInt();
				if ((horse2 = findHorseById(horseId3)) != null) {
					int itemId2 = packet.readInt();
					byte slotIndex2 = packet.readByte();
					// An index outside slotIds, or a null slotIds, is skipped without throwing.
					// The attribute map is still read, so the reader stays aligned.
					if (horse2.slotIds != null && slotIndex2 >= 0 && slotIndex2 < horse2.slotIds.length) {
						horse2.slotIds[slotIndex2] = itemId2;
					}
					horse2.attributes = GameItemManager.readAttributeMap(packet);
				}
				return;
			}
			case 1044: {
				Bag horse2;
				int horseId3x = packet.readInt();
				if ((horse2 = findHorseById(horseId3x)) != null) {
					// Overwrites the horse's skill slots with the new records; the dialog appears
					// only when the horse was found.
					readSkillSlots(packet, horse2);
					UIManager.createDialog("R\u1eeda k\u1ef9 n\u0103ng \u0111\u1ec3 th\u00e0nh c\u00f4ng", 3000);
				}
				return;
			}
			case 1048: {
				Bag horse2 = findHorseById(packet.readInt());
				if (horse2 != null) {
					byte idata0 = packet.readByte();
					byte idata2 = packet.readByte();
					// Only indices 0 to 4 are updated, matching the five-entry slotItems array.
					// The skill name is announced only when that slot already holds a skill.
					if ((idata0 >= 0) && (idata0 < 5)) {
						horse2.slotCounts[idata0] = idata2;
						SkillInfo skillView2;
						if ((skillView2 = horse2.slotItems[idata0]) != null) {
							// A value of 1 picks the first message text; any other value picks the
							// second.
							UIManager.createDialog("技能/Y0x00ff00" + skillView2.skillName + "y/" + (idata2 == 1 ? "\u0110\u00e3 b\u1ecb kho\u00e1" : "M\u1edf kh\u00f3a"), 3000);
						}
					}
				}
				return;
			}
			case 1085: {
				Bag horse2 = findHorseById(packet.readInt());
				if (horse2 != null) {
					byte status = packet.readByte();
					horse2.state = status;
					// Every status is stored, but only status 0 also shows the notice.
					if (status == 0) {
						UIManager.createDialog(horse2.title + 
								"Foster \u0111\u00e3 \u0111\u01b0\u1ee3c ch\u1ea5m d\u1ee9t", 3000);
					}
				}
				return;
			}
			default:
				break;
		}
	}
	
	/**
	 * Reads one horse record in wire order; values read without being stored are fields that must
	 * still be consumed. horse.slotIds must already exist, because its length sets how many slot
	 * entries are read.
	 */
	private void readHorseInfo(PacketReader packet, Bag horse) {
		packet.readInt();
		horse.count = packet.readInt();
		horse.note = packet.readString();
		horse.flagA = packet.readByte();
		horse.flagB = packet.readByte();
		horse.title = packet.readString();
		packet.readByte();   
		packet.readInt();             
		horse.price = packet.readInt();
		horse.total = packet.readInt();
		horse.kind = packet.readByte();
		horse.quality = packet.readByte();
		horse.rarity = packet.readByte();
		horse.timer = packet.readShort();
		horse.text = packet.readString();
		horse.state = packet.readByte();
		horse.hint = packet.readString();
		horse.label = packet.readString();
		packet.readByte();    
		horse.attributes = GameItemManager.readAttributeMap(packet);
		// Slot IDs equipped on the horse, each followed by its item data
		for (int i = 0; i < horse.slotIds.length; ++i) {
			int value;
			// A value of zero or less marks an empty slot: no item data follows and slotIds[i]
			// keeps its old value.
			if ((value = packet.readInt()) > 0) {
				horse.slotIds[i] = value;
				GoodsInfo item;
				(item = new GoodsInfo()).extraValue = value;
				item.itemType = packet.readByte();
				// A type of -1 means the slot's data ends right after the type byte.
				if (item.itemType != -1) {
					item.itemId = packet.readInt();
					item.itemName = packet.readString();
					item.count = 1;
					item.sortKey = packet.readByte();
					item.bound = packet.readByte() == 1;
					item.durability = packet.readShort();
					item.stackable = packet.readByte() == 1;
					item.quality = packet.readByte();
					item.grade = packet.readByte();
					item.level = packet.readByte();
					item.rarity = packet.readByte();
					item.description = packet.readString();
					item.reqLevel = packet.readByte();
					// Only wearable items carry the extra detail block and are cached in itemsById
					// under the slot value. Pet items are cached as a copy, other items as the
					// same object.
					if (item.isWearable()) {
						GameItemManager.readItemDetails(packet, item);
						if (item.isPetItem())
							GameItemManager.itemsById.put(new Integer(item.extraValue), item.copy());
						else
							GameItemManager.itemsById.put(new Integer(item.extraValue), item);
					}
				}
			}
		}
		// Read additional slot data
		readSlotLinks(packet, horse);

		// Collect skill slot definitions from remaining packet bytes
		readSkillSlots(packet, horse);
	}
		
	/**
	 * Reads a count byte, then one presence byte per slot; a skill record follows only when that
	 * byte is 1. slotItems is created with five entries on first use. Entries past index 4 are
	 * still read to keep the reader aligned, but they are dropped. Slots whose presence byte is
	 * not 1 keep their earlier contents.
	 */
	private static void readSkillSlots(PacketReader packet, Bag horse) {
		int numSlots;
		if ((numSlots = packet.readByte()) > 0) {
			if (horse.slotItems == null)
				horse.slotItems = new SkillInfo[5];
			for (int i = 0; i < numSlots; ++i) {
				byte isGrid;
				if ((isGrid = packet.readByte()) == 1) {
					SkillInfo skill = new SkillInfo();
					// id packed as skill id (high bits), rank and level bytes
					int compactId = packet.readInt();
					// Example: 0x00070302 gives skillId 7, rank 3 and level 2. The shift is
					// signed, so a negative int yields a negative skillId.
					skill.skillId = compactId >> 16;
					skill.rank = (compactId >> 8) & 0xFF;
					skill.level = compactId & 0xFF;
					skill.skillName = packet.readString();
					skill.description = packet.readString();
					// Stored in slotCounts at the same index; unlockSkill later sends this value
					// back.
					byte unlockLevel = packet.readByte();
					if (i < horse.slotItems.length) {
						horse.slotItems[i] = skill;
						horse.slotCounts[i] = unlockLevel;
					}
				}
			}
		}
	}

	
	/**
	 * Uses the same packed-id layout as readSkillSlots but has no presence byte, so each counted
	 * entry carries a full record. Only the first five are stored. A count of zero or less leaves
	 * the existing links untouched.
	 */
	private static void readSlotLinks(PacketReader packet, Bag horse) {
		int numLinks;
		if ((numLinks = packet.readByte()) > 0) {
			if (horse.slotLinks == null)
				horse.slotLinks = new SkillInfo[5];
			for (int i = 0; i < numLinks; ++i) {
				SkillInfo link = new SkillInfo();
				int compactId = packet.readInt();
				link.skillId = compactId >> 16;
				link.rank = (compactId >> 8) & 0xFF;
				link.level = compactId & 0xFF;
				link.skillName = packet.readString();
				link.description = packet.readString();
				if (i < horse.slotLinks.length)
					horse.slotLinks[i] = link;
			}
		}
	}


	
	/**
	 * Sends opcode 1022 with an empty body.
	 */
	public static void dismount() {
		Packet out;
		NetworkClient.send(out = Packet.obtain((short) 1022));
	}

	/**
	 * When the entry at the selected index is null, a single generic notice replaces every case's
	 * message. Codes -540 and -500 show the same text.
	 */
	public final void onEvent(int cmd, Object data22) {
		byte giType1 = HorseStableScreen.selectedIndex;
		if (horses[giType1] != null) {
			switch (cmd) {
			case -560:
				UIManager.createDialogWithoutId("G\u1eafn k\u1ebft trong ch\u0103m s\u00f3c nu\u00f4i d\u01b0\u1ee1ng kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c ph\u00e1t h\u00e0nh");
				return;
			case -550:
				UIManager.createDialogWithoutId("C\u01b0\u1ee1i ng\u1ef1a trong kh\u00f4ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c ph\u00e1t h\u00e0nh");
				return;
			case -540:
				UIManager.createDialogWithoutId("B\u1ea1n qu\u00ean ["+horses[giType1].title + 
					"\u00a0Ngo\u00e0i ra \u1edf n\u01a1i kh\u00e1c nu\u00f4i d\u01b0\u1ee1ng n\u00f3, v\u00e0 b\u00e2y gi\u1edd kh\u00f4ng c\u00f3 th\u1ec3 \u0111i xe!");
				return;
			case -520:
				// Both shop prompts pass 0 and a number: -520 passes 1670, and -480 passes 1670 +
				// 28, that is 1698.
				TeamManager.promptShopPurchase("Nh\u00e2n v\u1eadt nu\u00f4i c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7 nu\u00f4i d\u01b0\u1ee1ng c\u1ee7a b\u1ea1n"+
					horses[giType1].title + " ] ", new int[] {
						0, 1670
					});
				return;
			case -510:
				UIManager.createDialogWithoutId("Kh\u00f4ng t\u00ecm th\u1ea5y con ng\u1ef1a t\u01b0\u01a1ng \u1ee9ng");
				return;
			case -500:
				UIManager.createDialogWithoutId("B\u1ea1n qu\u00ean ["+horses[giType1].title + 
					"\u00a0Ngo\u00e0i ra \u1edf n\u01a1i kh\u00e1c nu\u00f4i d\u01b0\u1ee1ng n\u00f3, v\u00e0 b\u00e2y gi\u1edd kh\u00f4ng c\u00f3 th\u1ec3 \u0111i xe!");
				return;
			case -480:
				TeamManager.promptShopPurchase("Thu\u1ed1c v\u1eadn m\u1ec7nh c\u1ee7a b\u1ea1n, c\u00f3 th\u1ec3 kh\u00f4ng" + 
					horses[giType1].title + 
					"\u00a0C\u00e1c k\u1ef9 n\u0103ng nh\u1eadn th\u1ee9c thi\u1ebft l\u1eadp l\u1ea1i!", new int[] {
						0, 1670 + 28
					});
				return;
				
			case -460:
				UIManager.createDialogWithoutId("Thanh ng\u1ef1a c\u1ee7a b\u1ea1n l\u00e0 \u0111\u1ea7y \u0111\u1ee7 v\u00e0 kh\u00f4ng c\u00f2n c\u00f3 th\u1ec3 th\u00f4ng qua con ng\u1ef1a. Nh\u00e0 \u0111i\u1ec1u h\u00e0nh m\u1edf r\u1ed9ng c\u00f3 th\u1ec3 l\u00e0m t\u0103ng s\u1ed1 l\u01b0\u1ee3ng c\u00e1c c\u1ed9t g\u1eafn k\u1ebft.");
				break;
			case -440:
				UIManager.createDialogWithoutId("Pro, b\u1ea1n kh\u00f4ng c\u00f3 kh\u1ea9u ph\u1ea7n ng\u1ef1a ah. Kh\u00f4ng cho \u0103n v\u1edbi pro mua m\u1ed9t s\u1ed1 kh\u1ea9u ph\u1ea7n.");
				return;
			default:
				break;
			}
		} else
			UIManager.createDialogWithoutId("B\u1ea1n th\u1ea5y con ng\u1ef1a c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o");
	}
	
	/**
	 * Builds one Slot per horse at the same index, so a null horse leaves a null entry; returns
	 * null when no list is loaded. Each slot holds the horse id, the horse's rarity as the first
	 * cursor's index, and a Byte of 2 as its value.
	 */
	public static Slot[] buildHorseViews() {
		Bag[] info = horses;
		Slot[] resultList = null;
		if (info != null) {
			resultList = new Slot[info.length];
			for (int i = 0; i < info.length; ++i) {
				Bag horse;
				if ((horse = info[i]) != null) {
					Slot item = new Slot();
					item.index = horse.count;
					item.first.row = GoodsInfo.mapSocketIndex((byte)0);
					item.first.index = horse.rarity;
					item.value = new Byte((byte) 2);
					resultList[i] = item;
				}
			}
		}
		return resultList;
	}
	
	public static void mountHorse(Bag horse) {
		// A quality of 11 or more sends the mount request. Below that, only a dialog is shown and
		// nothing is sent.
		if (horse.quality >= 11) {
			Packet out;
			(out = Packet.obtain((short) 1000)).writeInt(horse.count);
			NetworkClient.send(out);
		} else {
			UIManager.createDialog("C\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c cho \u0103n \u0111\u1ec3 \u0111i xe", 3000);
		}
	}
	
	public static void activateHorse(Bag horse) {
		// Only horses with a nonzero flagA are sent for activation; this is the same flag the 1003
		// and 1004 packets update.
		if (horse.flagA != 0) {
			Packet out;
			(out = Packet.obtain((short)1002)).writeInt(horse.count);
			NetworkClient.send(out);
		} else
			UIManager.createDialogWithoutId("K\u00edch ho\u1ea1t l\u00e0 kh\u00f4ng c\u1ea7n thi\u1ebft.");
	}
	
	/**
	 * Linear search on the id held in count. Returns the first match, or null when nothing matches
	 * or no list is loaded.
	 */
	public static Bag findHorseById(int id) {
		Bag[] info = horses;
		if (info == null) {
			return null;
		}

		for (int i = 0; i < info.length; ++i) {
			if (info[i].count == id) {
				return info[i];
			}
		}

		return null;
	}
	
	/**
	 * Makes the same comparison resetSkills makes between rideHorseId and a horse's count.
	 */
	public static boolean isRidingHorse(int charId) {
		return Player.instance.rideHorseId == charId;
	}
	
	/**
	 * Collects owned pet items with a positive count, then turns each into a Slot keyed by
	 * extraValue, the same key used by itemsById and equipItem. Returns null, not an empty array,
	 * when no item qualifies.
	 */
	public static Slot[] buildEquipmentViews() {
		GoodsInfo[] info = GameItemManager.ownedItems;
		Vector items = new Vector();
		for (int i = 0; i < info.length; ++i) {
			if ((info[i] != null) && (info[i].count > 0) && (info[i].isPetItem())) {
				items.addElement(info[i]);
			}
		}
		Slot[] equipments = null;
		if (items != null && items.size() != 0) {
			int num;
			equipments = new Slot[num = items.size()];
			for (int i = 0; i < num; ++i) {
				GoodsInfo itemInfo;
				if ((itemInfo = (GoodsInfo) items.elementAt(i)) != null) {
					Slot item = new Slot();
					item.index = itemInfo.extraValue;
					item.second.row = 3;
					Cursor cursor = item.second;
					GoodsInfo itemCopy = itemInfo;
					cursor.index = GoodsInfo.mapPetSlot(itemInfo.quality);
					item.first.row = itemInfo.getCategoryCode();
					item.first.index = itemInfo.sortKey;
					item.name = "";
					item.value = ItemInfoPanel.describeItemDetail(itemInfo);
					equipments[i] = item;
				}
			}
		}
		return equipments;
	}
	
	/**
	 * The item is looked up in itemsById rather than in the owned list. The packet carries the
	 * horse id and the item's equipSlot, not the item id.
	 */
	public static void equipItem(int horseIndex, int equipmentId) {
		GoodsInfo item;
		if ((item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(equipmentId))) != null && item.count > 0) {
			Bag horse = horses[horseIndex];
			Packet out;
			(out = Packet.obtain((short) 1032)).writeInt(horse.count);
			out.writeByte((int) item.equipSlot);
			NetworkClient.send(out);
		} else {
			UIManager.createDialog("Kh\u00f4ng t\u00ecm th\u1ea5y thi\u1ebft b\u1ecb ng\u1ef1a", 3000);
		}
	}
	
	/**
	 * horseIndex is an index into horses; the packet carries the horse id taken from count.
	 */
	public static void trainHorse(byte horseIndex, byte panelIdx) {
		Bag horse = horses[horseIndex];
		Packet out;
		(out = Packet.obtain((short) 1038)).writeInt(horse.count);
		out.writeByte((int) panelIdx);
		NetworkClient.send(out);
	}
	
	/**
	 * As in trainHorse, the index picks the horse and the packet carries its count.
	 */
	public static void endFoster(byte horseIndex) {
		Bag horse = horses[horseIndex];
		Packet out;
		(out = Packet.obtain((short) 1083)).writeInt(horse.count);
		NetworkClient.send(out);
	}
	
	/**
	 * horseId is used as an array index here. A horse that is currently ridden gets a dialog, and
	 * nothing is sent.
	 */
	public static void resetSkills(byte horseId) {
		if (horses != null && horseId < horses.length) {
			Bag horse;
			if ((horse = horses[horseId]) == null) {
				return;
			}
			if (horse.count == Player.instance.rideHorseId) {
				UIManager.createDialog("\u9a6e\u7740\u60a8\uff0c/Y0x00ff00" + horse.title + 
						"y/\u53ef\u4e0d\u80fd\u91cd\u7f6e\u611f\u609f\u6280\u80fd\u54e6\uff01\u4f60\u5f97\u5148\u4e0b\u6765\uff0c\u4ed6\u624d\u597d\u91cd\u7f6e\u611f\u609f\u6280\u80fd\u3002", 3000);
			} else {
				Packet out;
				(out = Packet.obtain((short) 1042)).writeInt(horse.count);
				NetworkClient.send(out);
			}
		}
	}
	
	/**
	 * Sends the slot together with its current slotCounts value, the value stored by
	 * readSkillSlots and by the 1048 packet.
	 */
	public static void unlockSkill(byte horseIndex, byte skillSlot) {
		if (horses != null && horseIndex < horses.length) {
			Bag horse;
			if ((horse = horses[horseIndex]) == null) {
				return;
			} else {
				Packet out;
				(out = Packet.obtain((short) 1046)).writeInt(horse.count);
				out.writeByte((int) skillSlot);
				out.writeByte((int) horse.slotCounts[skillSlot]);
				NetworkClient.send(out);
			}
		}
	}
	
	/**
	 * Any slot with a positive id blocks the release with a dialog. A null slotIds array counts as
	 * nothing equipped.
	 */
	public static void releaseHorse(Bag horse) {
		if (horse.slotIds != null) {
			for (int i = 0; i < horse.slotIds.length; ++i) {
				if (horse.slotIds[i] > 0) {
					UIManager.createDialog("请先卸下/Y0x00ff00" + horse.title + "y/身上的装备，才能将它放生哦！", 3000);
					return;
				}
			}
		}
		Packet out;
		(out = Packet.obtain((short) 1090)).writeInt(horse.count);
		NetworkClient.send(out);
	}

	
	/**
	 * Restores the initial static state; findHorseById and buildHorseViews then report no horses
	 * until a new list arrives.
	 */
	public static void reset() {
		horses = null;
		horseSlotIndex = 2;
	}
}
