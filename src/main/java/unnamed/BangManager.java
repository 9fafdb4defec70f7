/*
 * Keeps the client-side state of the player's gang in static fields and keeps it in step with the
 * server. The constructor registers this object for a set of incoming opcodes. handlePacket then
 * reads each message in its wire order and updates currentBang, its member array or the invite
 * list. Most updates end with UIManager.dispatchKey(18000) so the view can refresh. The static
 * request methods check local state first, then build a Packet and send it through NetworkClient.
 * loadBang must run before upgradeBang can pass, because it fills requirements, requiredActivity
 * and maxLevel.
 */
package unnamed;

import java.util.Vector;

public final class BangManager implements Callback, TaskHandler {

	/**
	 * Four stat ids that getStat maps to currentBang counters by position. For example, index 1 is
	 * 584, which reads secondCount. upgradeBang compares getStat(i) with requirements[i], so this
	 * order must match the order of the server's requirement list.
	 */
	public static int[] statIds = { 572, 584, 596, 608 };

	public static String[] rankNames = { "Pristine Trân Châu", "Thái ngọc bích", "Brave chương", "Cao nhất của nhà vua" };

	/**
	 * Filled by loadBang only when the length byte is positive; otherwise the previous array
	 * stays. upgradeBang indexes it once per statIds entry, so it needs at least four values.
	 */
	public static int[] requirements;

	/**
	 * Minimum gang activity that upgradeBang requires; loadBang overwrites it on every load.
	 */
	public static int requiredActivity;

	/**
	 * Level cap read in loadBang. Until the first load it is 0, so upgradeBang refuses every level
	 * until then.
	 */
	private static byte maxLevel;

	// Thông tin băng đảng hiện tại
	public static ItemList currentBang;

	/**
	 * Pending invitations stored as TradeRecord entries. readInvites replaces the whole list,
	 * removeInvite drops one entry and clearInvites empties it; it stays null until the first 397
	 * message.
	 */
	public static Vector invites;

	/**
	 * Every case handled in handlePacket has a matching registration here. A new case only
	 * receives messages if its opcode is also added to this list.
	 */
	public BangManager() {
		MessageBus.registerHandler((short) 371, this);
		MessageBus.registerHandler((short) 374, this);
		MessageBus.registerHandler((short) 376, this);
		MessageBus.registerHandler((short) 378, this);
		MessageBus.registerHandler((short) 380, this);
		MessageBus.registerHandler((short) 384, this);
		MessageBus.registerHandler((short) 386, this);
		MessageBus.registerHandler((short) 388, this);
		MessageBus.registerHandler((short) 389, this);
		MessageBus.registerHandler((short) 391, this);
		MessageBus.registerHandler((short) 392, this);
		MessageBus.registerHandler((short) 394, this);
		MessageBus.registerHandler((short) 397, this);
		MessageBus.registerHandler((short) 368, this);
		MessageBus.registerHandler((short) 382, this);
		MessageBus.registerHandler((short) 399, this);
	}

	/**
	 * This callback does nothing; gang logic runs through handlePacket and the boolean onEvent
	 * overload below.
	 */
	public final void onEvent(int event, Object data) {
	}

	/**
	 * PacketReader is read in sequence, so each case must read fields in exactly the order the
	 * server writes them.
	 */
	public final void handlePacket(PacketReader reader) {
		switch (reader.opcode) {
		case 371: {
			// Result byte: 0 means an error code follows for showErrorMessage to read, and 1 opens
			// the gang UI.
			byte code = reader.readByte();
			if (code == 0) {
				showErrorMessage(reader);
			} else if (code == 1) {
				UIManager.openUI("UIBang");
			}
			break;
		}
		case 374:
			loadBang(reader);
			break;
		case 376: {
			byte code = reader.readByte();
			if (code == 0) {
				showErrorMessage(reader);
			} else if (code == 1) {
				// An invitation that arrives while the player already has a gang is only logged,
				// and the rest of the message is left unread.
				if (currentBang != null) {
					System.out.println("BangManager.handleInvite() 已有帮派");
					break;
				}
				int slot = reader.readInt();
				String name = reader.readString();
				int bang = reader.readInt();
				String bangTitle = reader.readString();
				// The int[]{bang, slot} payload returns with the player's answer in
				// onEvent(boolean, int, Object), which sends it back under opcode 377.
				UIManager.showDialogWithType(name + "邀请您加入帮派/Y0x00ff00[" + bangTitle + "]y/，是否同意？",
						(short) -1, new int[] { bang, slot }, this, (byte) 2,
						130000);
			}
			break;
		}
		case 378: {
			if (hasBang()) {
				// 添加新成员
				GuildRank items[] = new GuildRank[currentBang.items.length + 1];
				System.arraycopy(currentBang.items, 0, items, 0, currentBang.items.length);

				// In this message the member fields come in the order id, rank, name, level;
				// loadBang reads name before rank.
				int slot = reader.readInt();
				if (null != currentBang.getItemById(slot)) {
					// 已有该成员
					break;
				}
				GuildRank item = new GuildRank();
				item.id = slot;
				item.rank = reader.readByte();
				item.name = reader.readString();
				item.level = reader.readByte();
				// The new member is appended at the end, so index 0, which promoteMember treats as
				// the leader, is not disturbed.
				items[items.length - 1] = item;
				currentBang.items = items;
				UIManager.createDialog(item.name + "Tham gia các băng đảng!", 3000);
				UIManager.dispatchKey(18000);
			}
			break;
		}
		case 380: {
			int slot = reader.readInt();
			// The new role is compared with the stored one only to choose the message. An equal
			// rank takes the demotion branch; for example, old 2 and new 2 shows the demoted text.
			byte role = reader.readByte();
			if (null != currentBang && slot >= 0) {
				GuildRank item = currentBang.getItemById(slot);
				if (null != item) {
					byte oldRole = item.rank;
					item.rank = role;
					// The local player's tooltip serves as their name in every member-name
					// comparison in this class.
					if (item.name.equals(Player.instance.tooltip)) {
						if (role > oldRole) {
							UIManager.createDialog("Bạn thăng tiến trong băng đảng" + item.getRankTitle(), 3000);
						} else {
							UIManager.createDialog("Trong băng đảng của bạn đã bị giáng chức" + item.getRankTitle(),
									3000);
						}
					} else {
						if (role > oldRole) {
							UIManager.createDialog(item.name + "Các băng nhóm đã được thăng chức" + item.getRankTitle(),
									3000);
						} else {
							UIManager.createDialog(item.name + "Các băng nhóm đã được lùi xuống" + item.getRankTitle(),
									3000);
						}
					}
					UIManager.dispatchKey(18000);
				}
			}
		}
			break;
		case 382: {
			removeInvite(reader);
			break;
		}
		case 384: {
			// 开除帮派
			int slot = reader.readInt();
			if (null != currentBang) {
				// A negative slot means an error code follows instead of a member id.
				if (slot < 0) {
					showErrorMessage(reader);
					break;
				} else {
					GuildRank item = currentBang.getItemById(slot);
					if (null != item) {
						// When the removed member is the local player, the whole gang state is
						// dropped and the player's guild id and name are reset. Otherwise only
						// that entry is removed from the array.
						if (item.name.equals(Player.instance.tooltip)) {
							currentBang = null;
							Player.instance.guildId = 0;
							Player.instance.guildName = "";
							UIManager.createDialog("Bạn đã được loại bỏ băng đảng", 3000);
						} else {
							currentBang.removeItemById(slot);
							UIManager.createDialog(item.name + "Được loại bỏ băng đảng", 3000);
						}
						UIManager.dispatchKey(18000);
					}
				}
			}
		}
			break;
		case 386: {
			// 退出帮派
			int slot = reader.readInt();
			if (null != currentBang) {
				GuildRank item = currentBang.getItemById(slot);
				if (null != item) {
					// Leaving uses the same rule as removal: the local player leaving clears all
					// gang state, while anyone else leaving only removes their entry.
					if (item.name.equals(Player.instance.tooltip)) {
						currentBang = null;
						Player.instance.guildId = 0;
						Player.instance.guildName = "";
						UIManager.createDialog("Để thoát khỏi băng đảng thành công", 3000);
					} else {
						currentBang.removeItemById(slot);
						UIManager.createDialog(item.name + "Đã bỏ băng đảng", 3000);
					}
					UIManager.dispatchKey(18000);
				}
			}
		}
			break;
		case 388: {
			// 禅让
			int slot = reader.readInt();
			if (slot >= 0) {
				// The leader swap is applied locally only for a non-negative member id.
				promoteMember(slot);
			}
		}
			break;
		case 389: {
			// 上线和下线
			if (null != currentBang) {
				int slot = reader.readInt();
				GuildRank item = currentBang.getItemById(slot);
				if (null != item) {
					byte flag = reader.readByte();
					// Flag 0 also carries the gang's new activity value; flag 1 carries no further
					// field. Any other flag changes nothing but still triggers the refresh.
					if (flag == 0) {
						currentBang.setItemFlag(slot, (byte) 0);
						int activ = reader.readInt();
						currentBang.activity = activ;
						MainHud.addMessage("Thành viên băng đảng [" + item.name + "] Vẫn chưa có mặt trong diễn đàn");
					} else if (flag == 1) {
						currentBang.setItemFlag(slot, (byte) 1);
						MainHud.addMessage("Thành viên băng đảng [" + item.name + "] Chỉ cần trên dòng");
					}
					UIManager.dispatchKey(18000);
				}
			}
		}
			break;
		case 391: {
			// 捐赠物品
			byte flag = reader.readByte();
			if (flag == 0) {
				showErrorMessage(reader);
				break;
			}
			UIManager.createDialog("Đóng góp thành công các mục!", 3000);
		}
			break;
		case 392: {
			// 帮派值更新
			if (null != currentBang) {
				byte type = reader.readByte();
				// Type 0 adds a signed delta to one counter, and type 1 replaces activity with an
				// absolute value.
				switch (type) {
				case 0:
					int slot = reader.readInt();
					int val = reader.readInt();
					// The counter is chosen by the same ids as statIds, and the result is clamped
					// at zero. For example, count 5 with val -8 gives -3, which is stored as 0. An
					// unknown id changes nothing.
					switch (slot) {
					case 572:
						currentBang.count += val;
						if (currentBang.count < 0) {
							currentBang.count = 0;
						}
						break;
					case 584:
						currentBang.secondCount += val;
						if (currentBang.secondCount < 0) {
							currentBang.secondCount = 0;
						}
						break;
					case 596:
						currentBang.thirdCount += val;
						if (currentBang.thirdCount < 0) {
							currentBang.thirdCount = 0;
						}
						break;
					case 608:
						currentBang.fourthCount += val;
						if (currentBang.fourthCount < 0) {
							currentBang.fourthCount = 0;
						}
						break;
					}
					break;
				case 1:
					// 活跃度
					int activ = reader.readInt();
					currentBang.activity = activ;
					break;
				}
				UIManager.dispatchKey(18000);
			}
		}
			break;
		case 394: {
			// 升级帮派
			if (null != currentBang) {
				byte flag = reader.readByte();
				// Flag 1 is success; any other value is followed by an error code.
				if (flag == 1) {
					UIManager.createDialog("Các hoạt động nâng cấp các băng nhóm đã thành công", 3000);
				} else {
					showErrorMessage(reader);
				}
			}
		}
			break;
		case 397:
			readInvites(reader);
			break;
		case 399: {
			// The server's echo of publishBulletin replaces the stored declaration text.
			currentBang.text = reader.readString();
			break;
		}
		case 368: {
			// 打开指定帮派的所有信息
			String title = reader.readString();
			String text = reader.readString();
			// An empty notice is replaced with a fixed placeholder. The title is shown through a
			// temporary GoodsInfo selected for the info panel.
			if (text.equals("")) {
				text = "Băng đảng đã không thiết lập các Tuyên bố chung về";
			}
			GoodsInfo iem = new GoodsInfo();
			iem.itemName = (title);
			GameItemManager.selectedItem = (iem);
			UIManager.showEmptyDialog(-1);
			ItemInfoPanel.instance.textBox.setText(text);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 移除邀请信息
	 * 
	 * @param reader 服务器数据
	 */
	private static void removeInvite(PacketReader reader) {
		// The id is read before the null check and matched against record.amount, which
		// readInvites fills from the int after the leading byte. Only the first match is removed.
		// The -580 notice is skipped when the list was never created.
		int slot = reader.readInt();
		if (null == invites) {
			return;
		}
		for (int i = 0; i < invites.size(); i++) {
			TradeRecord record = (TradeRecord) invites.elementAt(i);
			if (record.amount == slot) {
				invites.removeElementAt(i);
				break;
			}
		}
		MessageBus.enqueue((short) -580, null);
	}

	/**
	 * 读取邀请
	 * 
	 * @param reader 服务器数据
	 */
	private static void readInvites(PacketReader reader) {
		// Each 397 message replaces the whole list. An entry whose leading byte is negative uses
		// up only that byte and is not added.
		invites = new Vector();
		int cnt = reader.readInt();
		for (int i = 0; i < cnt; i++) {
			TradeRecord record = new TradeRecord();
			byte slot = reader.readByte();
			if (slot < 0) {
				continue;
			}
			record.kind = (slot);
			record.amount = reader.readInt();
			record.name = reader.readString();
			record.tier = reader.readByte();
			record.rank = reader.readByte();
			record.grade = reader.readByte();
			invites.addElement(record);
		}
		MessageBus.enqueue((short) -580, null);
	}

	/**
	 * 禅让
	 * 
	 * @param slot 成员标识
	 */
	private static void promoteMember(int slot) {
		if (null == currentBang) {
			return;
		}
		// The chosen member swaps places with the member at index 0: the old holder of index 0
		// gets rank 0 and the new one gets rank 4. For example, [A, B, C] with C's id becomes
		// [C(4), B, A(0)]. If the id is already at index 0, both assignments hit the same object,
		// so it ends with rank 4.
		for (int i = 0; i < currentBang.items.length; i++) {
			if (currentBang.items[i].id == slot) {
				// 交换
				GuildRank item = currentBang.items[0];
				item.rank = 0;
				currentBang.items[0] = currentBang.items[i];
				currentBang.items[0].rank = 4;
				currentBang.items[i] = item;
				UIManager.dispatchKey(18000);

				if (currentBang.items[0].name.equals(Player.instance.tooltip)) {
					UIManager.createDialog("Bạn đã trở thành thực tế chính", 3000);
				} else {
					UIManager.createDialog(currentBang.items[0].name + "Đã trở thành thực tế chính", 3000);
				}
				break;
			}
		}
	}

	/**
	 * 检查是否有帮派
	 */
	public static void checkCreateBang() {
		// A player who already has a gang gets the gang UI instead. Creation needs level (extraX)
		// of at least 25 and at least one item 558 in category 0. Only when both checks pass is
		// the bodiless opcode 370 sent.
		if (hasBang()) {
			UIManager.openUI("UIBang");
			return;
		}
		boolean go = true;
		int level = Player.instance.extraX;
		if (level < 25) {
			System.out.println("BangManager.checkCreateBang() 您的级别不足，需要达到30级" + Player.instance.extraX);
			go = false;
			UIManager.createDialog("Trình độ của bạn, bạn cần phải đạt 25", 3000);
		} else {
			int num = GameItemManager.countItems((byte) 0, 558);
			if (num <= 0) {
				System.out.println("BangManager.checkCreateBang() 您需要[帮派创建符]");
				// 需要帮派创建符
				go = false;
				UIManager.createDialog("您可以使用/Y0x00ff00帮派创建符y/创建帮派或者被邀请加入某一帮派", 5000);
			}
		}
		if (go) {
			Packet writer = Packet.obtain((short) 370);
			NetworkClient.send(writer);
		}
	}

	/**
	 * 检查是否有帮派
	 * 
	 * @return 是否有帮派
	 */
	public static boolean hasBang() {
		if (null != currentBang) {
			return true;
		}
		return false;
	}

	/**
	 * 创建帮派
	 * 
	 * @param title 帮派名称
	 * @return 创建帮派是否成功
	 */
	public static boolean createBang(String title) {
		boolean go = true;
		// The name must be non-blank and 2 to 7 characters long, inclusive. "AB" passes, while an
		// 8-character name is rejected. A true result only means the request was sent.
		if (StringUtil.isBlank(title)) {
			UIManager.createDialog("Vui lòng nhập tên băng đảng", 3000);
			go = false;
		} else if (title.length() < 2) {
			UIManager.createDialog("Tên băng đảng không có thể được ít hơn 2", 3000);
			go = false;
		} else if (title.length() > 7) {
			UIManager.createDialog("Tên băng đảng có thể không được lớn hơn 7", 3000);
			go = false;
		}
		if (!go) {
			return false;
		}
		Packet writer = Packet.obtain((short) 372);
		writer.writeString(title);
		NetworkClient.send(writer);
		return true;
	}

	/**
	 * 加载帮派数据
	 * 
	 * @param reader 服务器数据
	 */
	public static void loadBang(PacketReader reader) {
		// The existing object is reused, so when the member count is not positive the previous
		// member array is kept, and requirements keep their old values when their length byte is
		// not positive.
		if (null == currentBang) {
			currentBang = new ItemList();
		}
		currentBang.id = reader.readInt();
		currentBang.level = reader.readByte();
		currentBang.flag = reader.readByte();
		currentBang.title = reader.readString();
		// The gang title is mirrored into Player.instance.guildName so it matches the name shown
		// elsewhere on the player.
		Player.instance.guildName = currentBang.title;
		currentBang.text = reader.readString();
		currentBang.count = reader.readInt();
		currentBang.secondCount = reader.readInt();
		currentBang.thirdCount = reader.readInt();
		currentBang.fourthCount = reader.readInt();
		currentBang.activity = reader.readInt();
		currentBang.rankCount = reader.readInt();
		currentBang.lastWeek = reader.readInt();
		currentBang.weekPoints = reader.readInt();
		byte len = reader.readByte();
		if (len > 0) {
			requirements = new int[len];
			for (int i = 0; i < len; i++) {
				requirements[i] = reader.readInt();
			}
		}
		requiredActivity = reader.readInt();
		maxLevel = reader.readByte();
		// The member count is a signed byte, so at most 127 members are read in one load.
		byte slots = reader.readByte();
		if (slots > 0) {
			currentBang.items = new GuildRank[slots];
			for (int i = 0; i < slots; i++) {
				GuildRank item = new GuildRank();
				item.id = reader.readInt();
				item.name = reader.readString();
				item.rank = reader.readByte();
				item.level = reader.readByte();
				currentBang.items[i] = item;
			}
		}
		UIManager.dispatchKey(18000);
	}

	/**
	 * 邀请当前目标加入帮派
	 */
	public static void joinDefaultBang() {
		if (null == Player.instance) {
			return;
		}
		// With no selected target nothing is sent; otherwise the target's sprite slot is passed
		// with an empty name for invite to fill in.
		if (null == Player.target) {
			return;
		}
		invite(Player.target.slot, "");
	}

	/**
	 * 邀请加入帮派
	 * 
	 * @param slot  角色对象标识
	 * @param title 角色名称
	 */
	public static void invite(int slot, String title) {
		// For a positive slot, the name used in the duplicate-member check is taken from the
		// sprite's tooltip. Only a negative slot puts the name on the wire; for example,
		// invite(-1, "Bob") sends -1 followed by "Bob".
		if (slot > 0) {
			SpriteObject so = SpriteManager.getSprite(slot);
			if (null != so) {
				title = so.tooltip;
			}
		}
		if (null == currentBang) {
			UIManager.createDialog("Không có băng đảng", 3000);
			return;
		}
		if (null != currentBang.getItemByName(title)) {
			UIManager.createDialog("[" + title + "] Đã gia nhập các băng đảng, một lần nữa không có lời mời", 3000);
			return;
		}
		Packet writer = Packet.obtain((short) 375);
		writer.writeInt(slot);
		if (slot < 0) {
			writer.writeString(title);
		}
		NetworkClient.send(writer);
	}

	/**
	 * Publishes the gang declaration; the 399 reply stores it as currentBang.text.
	 * 
	 * @param title declaration text
	 */
	public static void publishBulletin(String title) {
		// A null text sends nothing; the local text changes only when the 399 reply arrives.
		if (null != title) {
			Packet writer = Packet.obtain((short) 398);
			writer.writeString(title);
			NetworkClient.send(writer);
		}
	}

	/**
	 * 事件
	 * 
	 * @param yesOrNo 是否[是]事件
	 * @param value1  未使用
	 * @param value2  参数
	 */
	public final void onEvent(boolean yesOrNo, int value1, Object value2) {
		// The params come from the dialog built in case 376 as {bang, slot}. A yes answer sends
		// byte 1, the slot and the gang id; a no answer sends byte 0 and the slot. Without both
		// params nothing is sent.
		Packet writer = Packet.obtain((short) 377);
		int[] params = (int[]) value2;
		if (null != params && params.length >= 2) {
			if (yesOrNo) {
				writer.writeByte(1);
				writer.writeInt(params[1]);
				writer.writeInt(params[0]);
			} else {
				writer.writeByte(0);
				writer.writeInt(params[1]);
			}
			NetworkClient.send(writer);
		}
	}

	/**
	 * 获取帮派成员
	 */
	public static StringSlots[] getMembers() {
		// Returns null without a gang. The result has one entry per member slot, and null members
		// leave null gaps. A member whose level is 0 is shown as offline.
		if (!hasBang()) {
			return null;
		}
		StringSlots[] ss = new StringSlots[currentBang.items.length];
		for (int i = 0; i < currentBang.items.length; i++) {
			GuildRank item = currentBang.items[i];
			if (null == item) {
				continue;
			}
			StringSlots s = new StringSlots();
			s.allocSlots(3);
			s.selected = item.id;
			s.setSlot(0, item.name);
			s.setSlot(1, item.getRankTitle());
			s.setSlot(2, item.level == 0 ? "/Y0xdddddd离线y/" : "/Y0x00ff00在线y/");
			ss[i] = s;
		}
		return ss;
	}

	/**
	 * 设置成员职位
	 * 
	 * @param slot  角色对象标识
	 * @param rank  等级（职位）
	 */
	public static void setMemberPosition(int slot, byte rank) {
		if (null == currentBang) {
			return;
		}
		// Sends the member id, the current gang id and the requested rank; local ranks change only
		// when the 380 reply arrives.
		Packet writer = Packet.obtain((short) 379);
		writer.writeInt(slot);
		writer.writeInt(currentBang.id);
		writer.writeByte(rank);
		NetworkClient.send(writer);
	}

	/**
	 * 移除成员
	 * 
	 * @param slot 角色对象标识
	 */
	public static void removeMember(int slot) {
		if (null == currentBang) {
			return;
		}
		Packet writer = Packet.obtain((short) 383);
		writer.writeInt(slot);
		writer.writeInt(currentBang.id);
		NetworkClient.send(writer);
	}

	/**
	 * 离开帮派
	 */
	public static void leaveBang() {
		// The member at index 0 is treated as the leader, whom promoteMember places there, and
		// that member may not leave. currentBang must be non-null when this is called.
		if (currentBang.items != null && currentBang.items.length > 0 && currentBang.items[0].name.equals(Player.instance.tooltip)) {
			UIManager.createDialog("Thực tế chính không thể bỏ các băng đảng, hãy thay đổi thực tế chính", 3000);
			return;
		}
		Packet writer = Packet.obtain((short) 385);
		NetworkClient.send(writer);
	}

	/**
	 * 禅让
	 * 
	 * @param item 成员对象
	 */
	public static void transferLeader(GuildRank item) {
		if (null == item) {
			return;
		}
		if (null == currentBang) {
			return;
		}
		// Transferring to oneself is refused locally; the actual swap happens when the 388 reply
		// reaches promoteMember.
		if (item.name.equals(Player.instance.tooltip)) {
			System.out.println("BangManager.abdicate() 您已是帮主");
			return;
		}
		Packet writer = Packet.obtain((short) 387);
		writer.writeInt(item.id);
		NetworkClient.send(writer);
	}

	/**
	 * 贡献物品
	 * 
	 * @param upperItemid 物品模板标识
	 * @param cnt         数量
	 */
	public static void contributeItem(int upperItemid, int cnt) {
		// The amount is checked against the player's own count of that item template before
		// anything is sent.
		if (cnt > GameItemManager.countItems((byte) 0, upperItemid)) {
			UIManager.createDialog("Bạn không có đủ số lượng các mặt hàng", 3000);
			return;
		}
		Packet writer = Packet.obtain((short) 390);
		writer.writeInt(upperItemid);
		writer.writeInt(cnt);
		NetworkClient.send(writer);
	}

	/**
	 * 升级帮派
	 */
	public static void upgradeBang() {
		if (null == currentBang) {
			return;
		}
		// Checks run in this order: level cap, then each of the four stats against requirements,
		// then activity. The first failure shows its dialog and stops without sending anything.
		if (currentBang.level >= maxLevel) {
			UIManager.createDialog("Băng đảng là mức cao nhất, cần phải nâng cấp", 3000);
			return;
		}
		for (int i = 0; i < statIds.length; i++) {
			if (BangManager.getStat(i) < BangManager.requirements[i]) {
				UIManager.createDialogWithoutId("Ít hơn số lượng yêu cầu của sản phẩm để nâng cấp các băng nhóm không.");
				return;
			}
		}
		if (currentBang.activity < requiredActivity) {
			UIManager.createDialog("Hoạt động băng nhóm và thiếu độ", 3000);
			return;
		}
		Packet writer = Packet.obtain((short) 393);
		NetworkClient.send(writer);
	}

	/**
	 * 获取统计数据
	 * 
	 * @param index 索引
	 * @return 统计数据
	 */
	public static int getStat(int index) {
		// Returns 0 without a gang. The index selects a statIds entry from 0 to 3, and an id not
		// covered by the switch also yields 0.
		if (null == currentBang) {
			return 0;
		}
		int value = 0;
		switch (statIds[index]) {
		case 572:
			value = currentBang.count;
			break;
		case 584:
			value = currentBang.secondCount;
			break;
		case 596:
			value = currentBang.thirdCount;
			break;
		case 608:
			value = currentBang.fourthCount;
			break;
		}
		return value;
	}

	/**
	 * 设置公告
	 * 
	 * @param slot    角色对象标识
	 * @param message 公告
	 */
	public static void setNotice(int slot, String message) {
		// Only sends the request; nothing local changes here.
		Packet writer = Packet.obtain((short) 395);
		writer.writeInt(slot);
		writer.writeString(message);
		NetworkClient.send(writer);
	}

	/**
	 * 请求帮派信息
	 * 
	 * @param slot 角色对象标识
	 */
	public static void requestBang(int slot) {
		Packet writer = Packet.obtain((short) 369);
		writer.writeInt(slot);
		NetworkClient.send(writer);
	}

	/**
	 * 请求解散帮派
	 */
	public static void requestDisband() {
		Packet writer = Packet.obtain((short) 396);
		NetworkClient.send(writer);
	}

	/**
	 * 设置指定成员权限
	 * 
	 * @param slot    角色对象标识
	 * @param command 权限标识
	 */
	public static void setMemberRole(int slot, byte command) {
		Packet writer = Packet.obtain((short) 381);
		writer.writeInt(slot);
		writer.writeByte(command);
		NetworkClient.send(writer);
	}

	/**
	 * 显示错误信息
	 * 
	 * @param reader 服务器数据
	 */
	public static void showErrorMessage(PacketReader reader) {
		// Reads one error code byte and shows the matching dialog. Code 21 also reads the name of
		// the player who declined, and codes outside 0 to 24 show nothing.
		byte type = reader.readByte();
		switch (type) {
		case 0:
			UIManager.createDialog("Tên băng đảng là quá ngắn", 3000);
			break;
		case 1:
			UIManager.createDialog("Gang tên quá dài", 3000);
			break;
		case 2:
			UIManager.createDialog("Gang tên trống", 3000);
			break;
		case 3:
			UIManager.createDialog("Gang tên có chứa từ bất hợp pháp, các băng nhóm tạo ra không", 3000);
			break;
		case 4:
			UIManager.createDialog("Có tên tương tự như tạo ra băng nhóm băng đảng không thành công", 3000);
			break;
		case 5:
			UIManager.createDialog("Trình độ của bạn, bạn cần phải đạt 30", 3000);
			break;
		case 6:
			UIManager.createDialog("Mục yêu cầu băng đảng để tạo ra một nhân vật] 558", 3000);
			break;
		case 7:
			UIManager.createDialog("Bạn đã có một băng đảng", 3000);
			break;
		case 8:
			UIManager.createDialog("Mục [băng đảng tạo ra nhân vật không thành công! 558", 3000);
			break;
		case 9:
			UIManager.createDialog("Người chơi vẫn chưa có mặt trong diễn đàn", 3000);
			break;
		case 10:
			UIManager.createDialog("Người chơi trong một trại khác nhau", 3000);
			break;
		case 11:
			UIManager.createDialog("Bạn không phải là thực tế chính", 3000);
			break;
		case 12:
			UIManager.createDialog("Gang con số này đã đạt đến giới hạn trên", 3000);
			break;
		case 13:
			UIManager.createDialog("Không có sự cho phép", 3000);
			break;
		case 14:
			UIManager.createDialog("Lớp cấp là quá thấp", 3000);
			break;
		case 15:
			UIManager.createDialog("Cấp lớp thấp nhất", 3000);
			break;
		case 16:
			UIManager.createDialog("Số lượng người cao tuổi đạt mức tối đa", 3000);
			break;
		case 17:
			UIManager.createDialog("Phó trợ giúp đã đạt mức tối đa về số lượng", 3000);
			break;
		case 18:
			UIManager.createDialog("Đóng góp của các mục không thành công", 3000);
			break;
		case 19:
			UIManager.createDialog("Băng đảng là mức cao nhất, cần phải nâng cấp", 3000);
			break;
		case 20:
			UIManager.createDialog("Mục tiêu đã được thành viên băng đảng không cần phải mời", 3000);
			break;
		case 21:
			String name = reader.readString();
			UIManager.createDialog("/Y0x00ff00" + name + "y/拒绝了您的帮派邀请", 3000);
			break;
		case 22:
			UIManager.createDialog("Mục tiêu gia nhập băng đảng khác", 3000);
			break;
		case 23:
			UIManager.createDialog("Mục tiêu đã được lá chắn của bạn", 3000);
			break;
		case 24:
			UIManager.createDialog("Yêu cầu đã không quay trở lại, xin vui lòng chờ đợi cho các bên khác để trả lời", 3000);
			break;
		}
	}

	/**
	 * 清空邀请
	 */
	public static void clearInvites() {
		// Empties the existing list but keeps the object, unlike readInvites, and sends no -580
		// notice.
		if (null != invites) {
			invites.removeAllElements();
		}
	}
}
