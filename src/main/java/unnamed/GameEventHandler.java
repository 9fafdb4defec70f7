/*
 * Registers itself on MessageBus for six ids and turns incoming packets into chat records and
 * state changes. Opcode 801 reads a ChatMessage and builds its markup line from the sender fields
 * and an optional link payload. It then files the message at the front of its type queue and of
 * the shared queue 7, trims each to 15 entries, and forwards it to MainHud unless the type is
 * muted. Opcode 804 fills the three per-type byte tables, which sendTypeTable writes back in the
 * same order. Opcodes 807 and 1370 show a dialog or set Camera.currentItem, and onEvent handles
 * ids -312 and -300.
 */
package unnamed;

import java.util.Vector;

/**
 * 游戏事件通用处理
 */
public final class GameEventHandler implements TaskHandler  {
	/**
	 * Indexes 0 to 6 hold recent messages per type, newest first, and index 7 holds all types
	 * mixed. Slots start null and are created on the first message of that type;
	 * resetMessageQueues drops them all.
	 */
	public static Vector[] messageQueues=new Vector[8];

	/**
	 * Set from the short read for a type 3 message whose slot equals the local player's slot;
	 * stays -1 until then.
	 */
	public static short pendingItemId=-1;

	/**
	 * One flag per type 0 to 5, filled by readTypeTable; a nonzero flag makes handlePacket drop
	 * messages of that type, while type 6 never checks it.
	 */
	public static byte[] enabledTypes=new byte[6];

	/**
	 * Holds one flag per type 0 to 5. A nonzero flag keeps the message in its queues but out of
	 * MainHud.
	 */
	public static byte[] notifyTypes=new byte[6];

	/**
	 * Maps message type to an index into categoryColors; it has 7 entries so type 6 has one, but
	 * readTypeTable and sendTypeTable only touch the first 6. Example: type 2 gives category 4,
	 * which is 0xFFFF00.
	 */
	public static byte[] typeCategories=new byte[]{9,3,4,6,8,10,3};

	/**
	 * Sixteen RGB values indexed by category, so category bytes must stay within 0 to 15.
	 */
	public static final int[] categoryColors={0xFFFFFF,0xA8A8A8,0x646464,
										0xFF0000,0xFFFF00,0x00FF00,0xFF00FF,0xFFFF80,
										0x00FF80,0x80FFFF,0xFF0080,0xFF8080,0x00FFFF,
										0x8080FF,0xFF8000,0x0080FF
										};	

	/**
	 * Registers 801, 804, 807 and 1370, which handlePacket acts on, and -300 and -312, which
	 * onEvent acts on.
	 */
	public GameEventHandler() {
		super();
		MessageBus.registerHandler((short) 807, this);
		MessageBus.registerHandler((short) 801, this);
		MessageBus.registerHandler((short) 804, this);
		MessageBus.registerHandler((short) -300, this);
		MessageBus.registerHandler((short) -312, this);
		MessageBus.registerHandler((short) 1370, this);
	}

	public final void handlePacket(PacketReader packetReader) {
		switch (packetReader.opcode) {
		case 801: {
			ChatMessage item=new ChatMessage();
			item.type=packetReader.readByte();
			// Returns after reading only the type byte, so a disabled type leaves the rest of the
			// packet unread.
			if (item.type!=6&&enabledTypes[item.type]!=0) return;
			switch (item.type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			{
				byte weaponType = -1, relation = -1;
				String personFaculty = null;
				short campRemaining = -1;
				byte type=item.type;

				// Type 6 carries no sender fields; types 0 to 5 share name, slot and relation, and
				// types 3, 4 and 5 each add one extra field.
				if (type!=6) {
					item.name=packetReader.readString();
					if (item.name == null){
						item.name = "";
					}
					item.slot=packetReader.readInt();
					relation=packetReader.readByte();

					switch (type) {
					case 3: {
						campRemaining=packetReader.readShort();
						// The camp count is kept in pendingItemId only when the sender slot is the
						// local player's.
						if (Player.instance.slot==item.slot) {
							pendingItemId=campRemaining;
						}
					}
					break;
					case 4: {
						weaponType=packetReader.readByte();
					}
					break;
					case 5: {
						personFaculty=packetReader.readString();
					}
					break;
					}				
				}

				String personMessage = packetReader.readString();
				item.title = personMessage;
				// 消息附带的链接数据
				byte linkType = packetReader.readByte();
				// Payload indexes for link type 0 are 0 link type, 1 id, 2 item type, 3 value, 4
				// quality, 5 option, 6 kind, 7 name; the markup code below reads them by these
				// positions.
				if (linkType == 0) {
					byte linkItemType = packetReader.readByte();
					int linkItemId = packetReader.readInt();
					int linkValue = packetReader.readInt();
					byte linkQuality = packetReader.readByte();
					byte linkOption = packetReader.readByte();
					String linkName = packetReader.readString();
					byte linkKind = packetReader.readByte();
					item.payload = new String[]{String.valueOf(linkType), String.valueOf(linkItemId),
							String.valueOf(linkItemType), String.valueOf(linkValue), String.valueOf(linkQuality),
							String.valueOf(linkOption), String.valueOf(linkKind), linkName};
				} else if (linkType == 1) {
					String linkName = packetReader.readString();
					int linkValue = packetReader.readInt();
					item.payload = new String[]{String.valueOf(linkType), String.valueOf(linkValue), linkName};
				} else {
					item.payload = new String[]{String.valueOf(linkType)};
				}
				
				// Each coloured span opens with /Y and a hex colour and closes with y/, and
				// buildSuffixTag may insert a /Q...q/ tag after the name.
				StringBuffer sb = new StringBuffer();
				sb.append("/Y");
				switch (type) {
					case 0: {
						sb.append("0x00ffff[").append("队").append("]");
						sb.append(item.name).append("y/");
						sb.append(buildSuffixTag(relation));
						sb.append("/" + "Y"+ "0x00ffff" + ":" + "y/"); 
						break;
					}
					case 1: {
						sb.append("0xffffff[").append("地").append("]");
						sb.append(item.name).append("y/");
						sb.append(buildSuffixTag(relation));
						sb.append("/Y" + "0xffffff" + ":" + "y/");
						break;
					}
					case 2: {
						sb.append("0x00ff00[").append("帮").append("]");
						sb.append(item.name).append("y/");
						sb.append(buildSuffixTag(relation));
						sb.append("/Y" + "0x00ff00" + ":" + "y/");
						break;
					}
					case 3: {
						sb.append("0xff8080[").append("阵").append("]");
						sb.append(item.name).append("y/");
						sb.append(buildSuffixTag(relation));
						sb.append("/Y" + "0xff8080" + ":" + "y/");
						break;
					}
					case 4: {
						String typeName = "";
						switch (weaponType) {
							case 0:
								typeName = "巫";
								break;
							default:
								typeName = "Quái vật";
								break;
						}
						sb.append("0xffff00[").append(typeName).append("]");
						sb.append(item.name).append("y/");
						sb.append(buildSuffixTag(relation));
						sb.append("/Y" + "0xffff00" + ":" + "y/");
						break;
					}
					case 5: {
						sb.append("0x8080ff");
						// A name or target equal to the local player's tooltip is replaced or left
						// out, so the line reads from the player's own point of view.
						if (item.name.equals(Player.instance.tooltip)) {
							sb.append("Tôi");
						} else {
							sb.append(item.name);
						}
						if (!personFaculty.equals(Player.instance.tooltip)) {
							sb.append("Để");
							sb.append(personFaculty);
						}
						sb.append("说y/");
						sb.append(buildSuffixTag(relation));
						sb.append("/" + "Y" + "0x8080ff" + ":" + "y/");
						break;
					}
					case 6: {
						sb.append("0xff0000[").append("系]:").append("y/");
					}
				}
				sb.append(personMessage);
				String[] sConfig = null;
				String hb = "";
				// Only link types 0 and 1 add an /E...e/ span; any other link type leaves hb
				// empty.
				if ((sConfig = (String[]) item.payload) != null && sConfig.length > 0) {
					if (Integer.parseInt(sConfig[0]) == 0) {
						// Kind 5 maps to 12, the same code getCategoryCode uses for money;
						// otherwise mapSocketIndex turns item type 0, 1 or 2 into 2, 3 or 4 and
						// anything else into -1. Example: kind 0 with item type 1 gives pos 3.
						byte pos = Byte.parseByte(sConfig[6]);
						if(pos==5){
							pos=12;
						}else{
							pos = (GoodsInfo.mapSocketIndex(Byte.parseByte(sConfig[2])));		
						}						
						// The span fields are link type, option, position, id, value and quality,
						// followed by the name coloured by getQualityHex for that quality.
						hb = new StringBuffer().append("/E").append(sConfig[0]).append(',').append(sConfig[5]).append(',')
						.append(pos).append(',').append(sConfig[1]).append(',').append(sConfig[3]).append(',')
						.append(sConfig[4]).append(',').append("e/").append("/Y").append(
								GoodsInfo.getQualityHex(Byte.parseByte(sConfig[4]))).append(sConfig[7]).append("y/")
								.toString();
					} else if (Integer.parseInt(sConfig[0]) == 1) {
						hb = new StringBuffer().append("/E").append(Integer.parseInt(sConfig[0])).append(',').append("e/").append("/Y")
						.append(0xffffff).append(sConfig[2]).append("y/").toString();
					}
				}
				sb.append(hb);
				item.description=sb.toString();
				// Type 3 messages from the local player get an extra green span with the remaining
				// count read earlier.
				if (Player.instance != null&&item.type==3&&(Player.instance.slot==item.slot)) {
					item.description=new StringBuffer().append(item.description).append("/Y0x00FF00")
					.append("(").append("阵营剩余").append(campRemaining).append(")").append("y/").toString();
				}
			}
			}
			if (messageQueues[item.type]==null) {
				messageQueues[item.type]=new Vector();
			}
			if (messageQueues[7]==null) {
				messageQueues[7]=new Vector();
			}
			// count holds the display colour looked up through the type's category, e.g. type 0
			// gives category 9, which is 0x80FFFF.
			item.count=categoryColors[typeCategories[item.type]];
			// After inserting at index 0 a queue holds at most 16 entries, so removing index 15
			// drops the oldest and keeps 15.
			messageQueues[item.type].insertElementAt(item, 0);
			messageQueues[7].insertElementAt(item, 0);
			if (messageQueues[7].size()>15) {
				messageQueues[7].removeElementAt(15);
			}
			if (messageQueues[item.type].size()>15) {
				messageQueues[item.type].removeElementAt(15);
			}
			// Type 6 always reaches MainHud, and other types reach it only when their notify flag
			// is 0.
			if (item.type==6||notifyTypes[item.type]==0) {
				MainHud.enqueueMessage(item);
			}
		}
		break;
		case 807:
			// Only a zero byte shows the dialog; any other value is ignored.
			byte reset=packetReader.readByte();
			if (reset==0) {
				UIManager.createDialogWithoutId("[Mục tiêu người chơi đã được ra khỏi dây chuyền lắp ráp");
			}
			break;
		case 804:
			readTypeTable(packetReader);
			break;
		case 1370:
			ItemRecord itemHead=new ItemRecord();
			itemHead.flags=packetReader.readShort();
			String s = packetReader.readString();
			// Splits on the first '|', so "A|B" gives title A and description B; with no '|', or a
			// '|' at index 0, the whole string becomes the title.
			int n = s.indexOf('|');
			if (n > 0) {
				itemHead.title = s.substring(0, n);
				itemHead.description = s.substring(n + 1);											
			} else {
				itemHead.title = s;
			}				
			itemHead.level=packetReader.readInt();
			Camera.currentItem=itemHead;
		}
	}

	/**
	 * Reads three bytes per type for types 0 to 5, interleaved as enabled, category and notify;
	 * the layout must match sendTypeTable.
	 */
	private static void readTypeTable(PacketReader packetReader) {
		for (int i = 0; i < enabledTypes.length; i++) {
			enabledTypes[i] = packetReader.readByte();
			typeCategories[i] = packetReader.readByte();
			notifyTypes[i] = packetReader.readByte();
		}
	}

	/**
	 * Relations 0 and 1 each give a /Q tag with a fixed number; any other relation, including the
	 * -1 default, gives an empty string.
	 */
	private static String buildSuffixTag(int relation) {
		byte pos;
		switch (relation) {
			case 0:
				pos = 54;
				break;
			case 1:
				pos = 53;
				break;
			default:
				return "";
		}
		return "/" + "Q" + pos + "q/";
	}

	/**
	 * For type 5 the target slot is written, and a target equal to the local player's slot shows a
	 * dialog and returns false without sending. itemType 0 writes id as one byte, so only its low
	 * 8 bits go out; itemType 1 writes all four bytes; other values write no id.
	 */
	public static boolean sendPrivateMessage(String message, byte type, int sender, byte itemType, int id) {
		Packet packet = Packet.obtain((short) 800);
		packet.writeString(message);
		packet.writeByte(type);
		if (type == 5) {
			packet.writeInt(sender);
			if (sender == Player.instance.slot) {
				UIManager.createDialogWithoutId("Không thể nói cho mình");
				return false;
			}
		}
		packet.writeByte(itemType);
		if (itemType == 0) {
			packet.writeByte(id);
		} else if (itemType == 1) {
			packet.writeInt(id);
		}
		NetworkClient.send(packet);
		return true;
	}

	/**
	 * Forwards the same three values in a different order: subType, type, data.
	 */
	public static void requestAction(int data, int type, byte subType) {
		GameItemManager.requestItemDetail(subType, type, data);
	}

	/**
	 * Uses the same interleaved layout as readTypeTable under opcode 803, giving 18 bytes after
	 * the header.
	 */
	public static void sendTypeTable() {
		Packet packet = Packet.obtain((short) 803);
		for (int i = 0; i < enabledTypes.length; i++) {
			packet.writeByte(enabledTypes[i]);
			packet.writeByte(typeCategories[i]);
			packet.writeByte(notifyTypes[i]);
		}
		NetworkClient.send(packet);
	}

	/**
	 * -312 shows a timed dialog, and -300 opens a purchase prompt with the fixed pair {0, 210};
	 * other ids are ignored.
	 */
	public final void onEvent(int eventId, Object param) {
		String message;
		switch (eventId) {
		case -312:
			UIManager.createDialog("Bạn đã được bảo vệ bởi mục tiêu", 3000);
			break;
		case -300:
			message = "Bạn không có biểu tượng tuyên truyền của thế giới";
			TeamManager.promptShopPurchase(message, new int[] { 0, 210 });				
			return;
		default:
			break;
		}
	}

	/**
	 * A fresh array nulls all eight slots; handlePacket recreates them as messages arrive.
	 */
	public static void resetMessageQueues() {
		messageQueues = new Vector[8];
	}
}
