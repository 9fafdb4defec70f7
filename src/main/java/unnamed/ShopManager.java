/*
 * Keeps a static cache of shop goods keyed by id and handles the shop's server messages. Opcode
 * 705 adds bare MapData entries, 709 fills one entry's rewards through readEntries, and 714 and
 * 717 turn result codes into timed dialogs. requestItems sends opcode 700 for requiredIds unless
 * isAllLoaded finds every id cached. tryPurchase checks the player's resources before sending 711,
 * and toListItems turns a loaded entry's rewards into Slot rows. The four opcodes reach
 * handlePacket only after the constructor has registered them.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 商城物品
 */
public final class ShopManager implements TaskHandler {
	public ShopManager() {
		MessageBus.registerHandler((short) 705, this);
		MessageBus.registerHandler((short) 709, this);
		MessageBus.registerHandler((short) 714, this);
		MessageBus.registerHandler((short) 717, this);
	}

	/**
	 * Shared by all instances. Nothing here removes entries.
	 */
	private static Hashtable<Integer, MapData> itemCache = new Hashtable<Integer, MapData>();
	/**
	 * 需要加载的商品ID
	 */
	public static int[] requiredIds;

	public final void handlePacket(PacketReader reader) {
		switch (reader.opcode) {
		case (short) 705:
			// The count is a signed byte, so a value of 128 or more reads as negative and no
			// entries are added.
			byte count = reader.readByte();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					final MapData data = new MapData();
					// Only the id is kept. The string after it is still read so the stream stays
					// aligned with the next entry.
					data.slotIndex = reader.readInt();//id
					reader.readString();
					// A repeated id replaces the earlier MapData, dropping any rewards it had
					// loaded.
					itemCache.put(new Integer(data.slotIndex), data);
				}
			}
			break;
		case (short) 709:
			try {
				if (false) {
					throw new IOException();
				}
				final int id = reader.readInt();
				// Ids the cache does not know are ignored, so 705 must have listed the id first.
				final MapData data = getItem(id);
				if (data == null) {
					return;
				}
				// When rewards are already present, the rest of the packet is not parsed, and only
				// loaded is set.
				if (data.tiles != null) {
					data.loaded = true;
					return;
				}
				data.tiles = readEntries(reader);
				data.loaded = true;
			} catch (IOException e) {			}
			break;
		case (short) 714:
			// Codes other than 0 and 1 show no dialog.
			final byte p = reader.readByte();
			switch (p) {
			case 0:
				UIManager.createDialog("Mua m\u1ed9t m\u00f3n h\u00e0ng kh\u00f4ng", 3000);
				break;
			case 1:
				UIManager.createDialog("Mua m\u1ed9t m\u00f3n h\u00e0ng th\u00e0nh c\u00f4ng", 3000);
				break;
			}
			break;
		case (short) 717:
			final byte r = reader.readByte();
			switch (r) {
			case -1:
				UIManager.createDialog("Mua \u0111\u1ea1o c\u1ee5 tr\u1ea3 ti\u1ec1n kh\u00f4ng", 3000);
				break;
			case 0:
				UIManager.createDialog("Ti\u00eau th\u1ee5 \u0111i\u1ec3m l\u1ed7i", 3000);
				break;
			case 1:
				UIManager.createDialog("Mua \u0111\u1ea1o c\u1ee5 thanh to\u00e1n th\u00e0nh c\u00f4ng", 3000);
				break;
			case 2:
				UIManager.createDialog("Tr\u00e1i ph\u00e9p ng\u01b0\u1eddi s\u1eed d\u1ee5ng", 3000);
				break;
			case 3:
				UIManager.createDialog("Pay-\u0111i\u1ec3m \u00edt h\u01a1n", 3000);
				break;
			// Codes outside -1..3 show the same dialog as -1.
			default:
				UIManager.createDialog("Mua \u0111\u1ea1o c\u1ee5 tr\u1ea3 ti\u1ec1n kh\u00f4ng", 3000);
				break;
			}
			break;

		}

	}

	public final void onEvent(int tag, Object content) {
		
	}

	public static Reward[] readEntries(PacketReader reader) {
		// The leading byte 0 means no reward list follows. Otherwise a count byte and that many
		// reward records come next.
		final byte slotIndex = reader.readByte();
		if (slotIndex == 0) {
			return null;
		} else {
			final byte count = reader.readByte();
			// A count of zero or a negative count also yields null.
			if (count > 0) {
				final Reward[] rewards = new Reward[count];
				for (int i = 0; i < count; i++) {
					final Reward r = new Reward();
					r.type = reader.readByte();
					r.amount = reader.readInt();
					r.name = reader.readString();
					r.slotA = reader.readByte();
					r.slotB = reader.readByte();
					r.rarity = reader.readByte();
					try {
						if (false) {
							throw new IOException();
						}
						// 按位标记可选的价格字段
						final byte maskBit = reader.readByte();
						if ((maskBit & 1) > 0) {
			 				r.money = reader.readInt();
						}
						if ((maskBit & 2) > 0) {
			 				r.prestige = reader.readShort();
						}
						if ((maskBit & 4) > 0) {
			 				r.fame = reader.readShort();
						}
						if ((maskBit & 8) > 0) {
			 				r.lingYu = reader.readShort();
						}

						if ((maskBit & 16) > 0) {
			 				// Bit 16 adds an item name followed by a count byte.
			 				r.itemName = reader.readString();
							r.itemCount = reader.readByte();
						}
					} catch (IOException e) {
			 			e.printStackTrace();
					}
					rewards[i] = r;
				}
				return rewards;
			} else {
				return null;
			}
		}
	}

	/**
	 * 请求尚未加载的商品列表
	 */
	public static void requestItems() {
		// Nothing is sent when requiredIds is null or fully cached. Otherwise the whole list goes
		// out, cached ids included.
		if (isAllLoaded()) {
			return;
		}
		final Packet w = Packet.obtain((short) 700);
		try {
			// The id count is written as a single byte.
			w.writeByte(requiredIds.length);
			final int len = requiredIds.length;
			for (int i = 0; i < len; i++) {
				w.writeInt(requiredIds[i]);
			}
			NetworkClient.send(w);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 是否全部加载 */
	public static boolean isAllLoaded() {
		// A null requiredIds counts as fully loaded.
		if (requiredIds == null) {
			return true;
		}
		if (itemCache == null) {
			return false;
		}
		for (int i = 0; i < requiredIds.length; i++) {
			if (itemCache.get(new Integer(requiredIds[i])) == null) {
				return false;
			}
		}
		return true;
	}

	public static MapData getItem(int id) {
		// Returns null for ids the cache does not hold.
		return itemCache.get(new Integer(id));
	}

	public static void sendUse(int itemId) {
		Packet w = Packet.obtain((short) 707);
		w.writeInt(itemId);
		NetworkClient.send(w);
	}

	/**
	 * 购买，条件不足时提示
	 * @param data 商品
	 * @param ind 物品索引
	 * @param reward 所要的物品
	 * @param count 数量
	 */
	public static void tryPurchase(MapData data, int ind, Reward reward, int count) {
		if (data == null || reward == null) {
			return;
		}
		boolean b = true;
		// Each cost is multiplied by count and checked in order, and only the first shortfall
		// shows an untimed dialog. For example, money 50 and count 3 need rank of at least 150.
		if (Player.instance.rank < reward.money * count) {
			b = false;
			UIManager.createDialog("Xin l\u1ed7i, \u0111\u1ed3ng ti\u1ec1n c\u1ee7a b\u1ea1n",-1);
		} else if (Player.tickCount < (reward.prestige * count)) {
			UIManager.createDialog("Xin l\u1ed7i, ph\u00f4i c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7",-1);
			b = false;
		} else if (Player.instance.stamina < (reward.lingYu * count)) {
			UIManager.createDialog("Xin l\u1ed7i, uy t\u00edn tinh th\u1ea7n c\u1ee7a b\u1ea1n ch\u1ec9",-1);
			b = false;
		} else if (Player.instance.weaponId < (reward.fame * count)) {
			UIManager.createDialog("Xin l\u1ed7i, danh ti\u1ebfng c\u1ee7a b\u1ea1n ch\u1ec9",-1);
			b = false;
		}
		if (!b) {
			return;
		}

		// The request carries the goods id (slotIndex), the reward index and the count.
		Packet w = Packet.obtain((short) 711);
		w.writeInt(data.slotIndex);
		w.writeInt(ind);
		w.writeInt(count);
		NetworkClient.send(w);
	}

	public static Slot[] toListItems(MapData data) {
		if (data == null) {
			return null;
		}
		// Returns null until opcode 709 has filled tiles.
		if (data.tiles != null) {
			final Reward[] rewards = data.tiles;
			final Slot[] items = new Slot[rewards.length];
			for (int i = 0; i < rewards.length; i++) {
				items[i] = new Slot();
				items[i].name = rewards[i].toString();
				final Cursor pos = new Cursor();
				pos.row = rewards[i].slotA;
				pos.index = rewards[i].slotB;
				items[i].first = pos;
				// Only first is assigned here, so second must already exist on a new Slot. Its row
				// is fixed at 3 and its index comes from the reward's rarity.
				items[i].second.row = 3;
				items[i].second.index = GoodsInfo.mapPetSlot(rewards[i].rarity);
			}
			return items;
		}
		return null;
	}

	public static void sendEquip(int slotId, byte listIndex) {
		Packet w = Packet.obtain((short) 715);
		// slotId is written as one byte.
		w.writeByte(slotId);
		w.writeByte(listIndex);
		NetworkClient.send(w);
	}

}
