/*
 * Keeps received mail as PlayerTag records in one static Vector, which server packets update and
 * the static request methods read. Each incoming opcode reaches handlePacket through MessageBus,
 * but only after the constructor has registered it. Most handlers then call
 * UIManager.dispatchKey(17000) so the list view is rebuilt from getMailList. A record's score
 * field holds the mail id that all lookups and requests use, and its camp field holds a read state
 * (0, 1 or 2) that decides the icon and which requests are allowed. sendMail and replyMail check
 * their input and then write a packet with the shared attachment layout.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 邮件管理器 / Mail Manager - handles mail operations and packet processing
 */
public final class MailManager implements TaskHandler {
	/**
	 * Holds mail in arrival order, so row i of getMailList and getMail(i) refer to the same
	 * record.
	 */
	private static Vector mails = new Vector();

	/**
	 * One object handles all seven opcodes, and each opcode needs a matching case in handlePacket
	 * or its packet does nothing.
	 */
	public MailManager() {
		MessageBus.registerHandler((short) 522, this);
		MessageBus.registerHandler((short) 521, this);
		MessageBus.registerHandler((short) 526, this);
		MessageBus.registerHandler((short) 528, this);
		MessageBus.registerHandler((short) 531, this);
		MessageBus.registerHandler((short) 533, this);
		MessageBus.registerHandler((short) 535, this);
	}

	@Override
	public final void handlePacket(PacketReader paramPacketReader) {
		switch (paramPacketReader.opcode) {
			case 522:
				mailList(paramPacketReader);
				break;
			case 521:
				sendResult(paramPacketReader);
				break;
			case 526:
				removeMail(paramPacketReader);
				break;
			case 528:
				clearAllResult(paramPacketReader);
				break;
			case 531:
				getAffix(paramPacketReader);
				break;
			case 533:
				setMailReaded(paramPacketReader);
				break;
			case 535:
				setMailUnreaded(paramPacketReader);
				break;
		}
	}

	@Override
	public final void onEvent(int paramInt, Object paramObject) {}

	/**
	 * Send operation result notification
	 */
	private void sendResult(PacketReader paramPacketReader) {
		PacketReader reader = paramPacketReader;
		// The first byte is a result code. Only code 1 reads more: an int fee that is added to the
		// dialog text. Codes 8 and 9 share one dialog, and a code not listed shows nothing.
		switch (paramPacketReader.readByte()) {
			case 0:
				UIManager.createDialog("Người nhận không tồn tại!", -1);
				break;
			case 1:
				UIManager.createDialog(
						new StringBuffer().append("Gửi mail, phí thư cho").append(reader.readInt()).append("Vàng").toString(), -1);
				break;
			case 2:
				UIManager.createDialog("Không thể gửi thư!", -1);
				break;
			case 3:
				UIManager.createDialog("Không gửi thư cho chính mình!", -1);
				break;
			case 4:
				UIManager.createDialog("Các trại khác nhau, không có thể gửi thư", -1);
				break;
			case 5:
				UIManager.createDialog("Không thể trích xuất các file đính kèm!", -1);
				break;
			case 6:
				UIManager.createDialog("Hộp thư khác là đầy đủ!", -1);
				break;
			case 7:
				UIManager.createDialog("Bạn đã được các bên khác tham gia các danh sách đen, không có thể gửi thư!", -1);
				break;
			case 9:
			case 8:
				UIManager.createDialog("Tiền của bạn, gửi tin nhắn không thành công. Thư phí thông thường 30 tiền tiền 200, với các file đính kèm", -1);
				break;
		}
	}

	/**
	 * Parse mail list packet (522)
	 */
	private void mailList(PacketReader paramPacketReader) {
		PacketReader reader = paramPacketReader;
		PlayerTag mail = new PlayerTag();
		// Fields must be read in the server's order. score becomes the mail id, and rank later
		// decides whether the row is tagged as player or system.
		mail.score = reader.readInt();
		mail.rank = reader.readInt();
		mail.playerName = reader.readString();
		mail.guild = reader.readString();
		mail.titleText = reader.readString();
		mail.prefix = reader.readString();
		// Attachment kind: 0 means none, 1 means a value-only attachment and 2 means an item. It
		// is read before camp, but the attachment body comes after the note.
		int serial = reader.readByte();
		mail.camp = reader.readByte();
		// camp is the read state, and a note string is present only when camp is not 2. Reading
		// the note in every case would shift all later fields.
		if (mail.camp != 2) {
			mail.note = reader.readString();
		}
		// Any kind above 0 creates an ItemAmount, but only kinds 1 and 2 read more bytes. Any
		// other kind keeps only its kind value.
		if (serial > 0) {
			ItemAmount affix = new ItemAmount();
			affix.kind = (byte) serial;
			if (affix.kind == 2) {
				affix.quantity = reader.readByte();
				affix.itemId = reader.readInt();
				// This int is read and not kept, so that the fields after it stay aligned.
				reader.readInt();
				int binding = reader.readByte();
				// A binding byte of 1 forces slot 12; any other value takes the slot from quantity
				// through GoodsInfo.mapSocketIndex.
				if (binding == 1) {
					affix.slot = 12;
				} else {
					affix.slot = GoodsInfo.mapSocketIndex(affix.quantity);
				}
				affix.index = reader.readByte();
				affix.value = reader.readInt();
				affix.note = reader.readString();
				affix.group = reader.readByte();
			} else if (affix.kind == 1) {
				affix.slot = 10;
				affix.index = 0;
				affix.value = reader.readInt();
			}
			mail.reward = affix;
		}
		PlayerTag mail2 = mail;
		mails.addElement(mail2);
		UIManager.dispatchKey(17000);
		// Only mail that arrives with camp 0 sets MainHud flag bit 1 and posts a HUD line with its
		// guild field. getMailList clears that bit again.
		if (mail2.camp == 0) {
			MainHud.flagBits |= 1;
			MainHud.addMessage(new StringBuffer().append("收到新邮件/Y0x00ff00").append(mail2.guild).append("y/").toString());
		}
	}

	/**
	 * Parse remove mail packet (526)
	 */
	private void removeMail(PacketReader paramPacketReader) {
		PacketReader reader = paramPacketReader;
		int score = reader.readInt();
		// Negative ids are ignored. deleteMail removes the first record with a matching id, and an
		// id with no match changes nothing.
		if (score >= 0) {
			deleteMail(score);
		}
	}

	/**
	 * Parse clear all mails result (528)
	 */
	private void clearAllResult(PacketReader paramPacketReader) {
		int result = paramPacketReader.readByte();
		// Only result 1 empties the local list; any other value keeps the list and shows an error
		// dialog.
		if (result == 1) {
			mails.removeAllElements();
			UIManager.dispatchKey(17000);
			UIManager.createDialog("Rỗng tin nhắn thành công", 3000);
		} else {
			UIManager.createDialog("E-mail trống rỗng khi một ngoại lệ xảy ra", 3000);
		}
	}

	/**
	 * Parse get affix result (531)
	 */
	private void getAffix(PacketReader paramPacketReader) {
		PacketReader reader = paramPacketReader;
		int score = reader.readInt();
		if (score >= 0) {
			PlayerTag mail = findMail(score);
			if (mail != null) {
				// Clearing the reward swaps the attachment icon for the read-state icon, and
				// requestCollect then refuses this mail.
				mail.reward = null;
				UIManager.createDialog("Thành công giải nén các tập tin đính kèm!", 3000);
				UIManager.dispatchKey(17000);
			}
		}
	}

	/**
	 * Parse set mail readed packet (533)
	 */
	private void setMailReaded(PacketReader paramPacketReader) {
		PacketReader reader = paramPacketReader;
		PlayerTag mail = findMail(reader.readInt());
		if (mail != null) {
			// State 2 blocks requestDelete and requestReturn for this mail and selects icon 16.
			mail.camp = 2;
			UIManager.dispatchKey(17000);
		}
	}

	/**
	 * Parse set mail unreaded packet (535)
	 */
	private void setMailUnreaded(PacketReader paramPacketReader) {
		PacketReader reader = paramPacketReader;
		PlayerTag mail = findMail(reader.readInt());
		if (mail != null) {
			mail.camp = 1;
		}
	}

	/**
	 * Clear all mails (static helper)
	 */
	public static void clearMails() {
		if (mails != null) {
			mails.removeAllElements();
		}
	}

	/**
	 * Find mail by serial id
	 */
	private static PlayerTag findMail(int paramInt) {
		Enumeration enumeration = mails.elements();
		while (enumeration.hasMoreElements()) {
			PlayerTag mail = (PlayerTag) enumeration.nextElement();
			if (mail.score == paramInt) {
				return mail;
			}
		}
		return null;
	}

	/**
	 * Delete mail by serial id
	 */
	private static void deleteMail(int paramInt) {
		Enumeration enumeration = mails.elements();
		while (enumeration.hasMoreElements()) {
			PlayerTag mail = (PlayerTag) enumeration.nextElement();
			if (mail.score == paramInt) {
				// The loop breaks right after removeElement, so the enumeration never advances
				// over the changed Vector.
				mails.removeElement(mail);
				UIManager.createDialog(
						new StringBuffer().append("邮件/Y0x00ff00").append(mail.guild).append("y/已删除").toString(), 3000);
				UIManager.dispatchKey(17000);
				break;
			}
		}
	}

	/**
	 * Reply to mail and send to server
	 */
	public static void replyMail(int serial, String titleText, String bodyText, Object[] affix) {
		int serialId = serial;
		String title = titleText;
		String body = bodyText;
		Object[] itemArr = affix;
		// A negative id never reaches the server. Otherwise opcode 523 sends the id as an int
		// where sendMail sends a recipient name, followed by the same title, body and attachment
		// block.
		if (serialId < 0) {
			UIManager.createDialog("Người nhận không tồn tại", 3000);
		} else {
			try {
				// lets the IOException handler below compile
				if (false) {
					throw new IOException();
				}
				Packet writer = Packet.obtain((short) 523);
				writer.writeInt(serialId);
				writer.writeString(title);
				writer.writeString(body);
				if (itemArr == null) {
					writer.writeByte(0);
				} else {
					writeAttachments(itemArr, writer);
				}
				NetworkClient.send(writer);
			} catch (IOException e) {
				System.out.println("MailManager.replyMail()");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Send mail to server
	 */
	public static void sendMail(String recipent, String titleText, String bodyText, Object[] affix) {
		String recipent2 = recipent;
		Object[] itemArr = affix;
		String title = titleText;
		boolean canSend = true;
		// The checks run in order and stop at the first failure: blank recipient, blank title,
		// recipient equal to Player.instance.tooltip, then the attachment. A null attachment array
		// passes and is only logged.
		if (StringUtil.isBlank(recipent.trim())) {
			UIManager.createDialog("Người nhận không thể có sản phẩm nào", 3000);
			canSend = false;
		} else if (StringUtil.isBlank(title.trim())) {
			UIManager.createDialog("Tiêu đề không thể có sản phẩm nào", 3000);
			canSend = false;
		} else if (recipent2.equals(Player.instance.tooltip)) {
			UIManager.createDialog("Không gửi thư cho chính mình", 3000);
			canSend = false;
		} else if (itemArr == null) {
			System.out.println("MailManager.checkSendMailCondition()  没有物品或金钱附件");
		} else {
			// affix[0] is the ItemAmount. For kind 2, affix[1] is an Integer slot into
			// GameItemManager.ownedItems, and a value of 5 against a count of 3 is refused. For
			// kind 1, value is compared with Player.instance.rank.
			ItemAmount affixItem = (ItemAmount) itemArr[0];
			int serial = affixItem.kind;
			if (serial == 2) {
				int itemSlot = (Integer) itemArr[1];
				GoodsInfo item = GameItemManager.ownedItems[itemSlot];
				if (affixItem.value > item.count) {
					UIManager.createDialog("Bạn không có đủ các mục", 3000);
					canSend = false;
				}
			} else if (serial == 1 && affixItem.value > Player.instance.rank) {
				UIManager.createDialog("Vàng ít hơn", 3000);
				canSend = false;
			}
		}

		if (!canSend) {
			return;
		}

		try {
			// lets the IOException handler below compile
			if (false) {
				throw new IOException();
			}
			// Opcode 520 carries the recipient and title untrimmed; trim was used only for the
			// blank checks.
			Packet writer = Packet.obtain((short) 520);
			writer.writeString(recipent);
			writer.writeString(titleText);
			writer.writeString(bodyText);
			if (itemArr == null) {
				writer.writeByte(0);
			} else {
				writeAttachments(itemArr, writer);
			}
			NetworkClient.send(writer);
		} catch (IOException e) {
			System.out.println("MailManager.sendMail()");
			e.printStackTrace();
		}
	}

	/**
	 * Write attachment item/money to packet
	 */
	private static void writeAttachments(Object[] affix, Packet writer) {
		// Layout: a byte 1 marks an attachment, then the kind byte follows. Kind 2 adds the slot
		// int and the value int, kind 1 adds only the value int, and any other kind stops after
		// the kind byte. When there is no attachment, callers write a single 0 byte instead.
		writer.writeByte(1);
		ItemAmount affixItem = (ItemAmount) affix[0];
		int serial = affixItem.kind;
		writer.writeByte(serial);
		if (serial == 2) {
			writer.writeInt(((Integer) affix[1]).intValue());
			writer.writeInt(affixItem.value);
		} else if (serial == 1) {
			writer.writeInt(affixItem.value);
		}
	}

	/**
	 * Get mail list for UI display
	 */
	public static StringSlots[] getMailList() {
		// Returns null, not an empty array, when there is no mail.
		if (mails == null || mails.size() == 0) {
			return null;
		}
		StringSlots[] mailItems = new StringSlots[mails.size()];
		Enumeration enumeration = mails.elements();
		int i = 0;
		while (enumeration.hasMoreElements()) {
			PlayerTag mail = (PlayerTag) enumeration.nextElement();
			StringSlots item = new StringSlots();
			item.allocSlots(3);
			item.selected = mail.score;
			// An attachment takes priority over read state, so mail with a reward shows icon 7
			// whatever its camp. Otherwise camp 2 gives 16, camp 1 gives 15 and anything else
			// gives 3. Slot 0 adds 10, so icon 7 becomes /Z1217z/.
			int imageSerial = 3;
			if (mail.reward != null) {
				imageSerial = 7;
			} else if (mail.camp == 2) {
				imageSerial = 16;
			} else if (mail.camp == 1) {
				imageSerial = 15;
			} else if (mail.camp == 0) {
				imageSerial = 3;
			}
			item.setSlot(0, new StringBuffer().append("/Z12").append(10 + imageSerial).append("z/").toString());
			item.setSlot(1, mail.rank > 0 ? "/Y0xffffff[玩家]y/" : "/Y0xff0000[系统]y/");
			item.setSlot(2, new StringBuffer().append("(").append(mail.playerName).append(")").append(mail.guild).toString());
			mailItems[i] = item;
			i++;
		}
		MainHud.flagBits &= ~1;
		return mailItems;
	}

	/**
	 * Get mail record by index
	 */
	public static PlayerTag getMail(int i) {
		if (mails != null && mails.size() > i) {
			return (PlayerTag) mails.elementAt(i);
		}
		return null;
	}

	/**
	 * Request delete mail from server
	 */
	public static void requestDelete(int i) {
		PlayerTag mail = getMail(i);
		if (mail == null) {
			return;
		}
		// A delete is sent only for camp values other than 1 and 2. The local record is removed
		// only when the 526 reply arrives.
		if (mail.camp == 2 || mail.camp == 1) {
			return;
		}
		Packet writer = Packet.obtain((short) 524);
		writer.writeInt(mail.score);
		NetworkClient.send(writer);
	}

	/**
	 * Request take mail attachment from server
	 */
	public static void requestTakeAttachment(int i) {
		PlayerTag mail = getMail(i);
		if (mail == null) {
			return;
		}
		// Unlike requestCollect, this sends opcode 525 whether or not the mail has a reward.
		Packet writer = Packet.obtain((short) 525);
		writer.writeInt(mail.score);
		NetworkClient.send(writer);
	}

	/**
	 * Request clear all mails
	 */
	public static void requestClearAll() {
		// Sends opcode 527 with no body; the list is emptied only when the 528 reply reports
		// success.
		Packet writer = Packet.obtain((short) 527);
		NetworkClient.send(writer);
	}

	/**
	 * Request get mail attachment from server
	 */
	public static void requestCollect(PlayerTag paramMailRecord) {
		if (paramMailRecord == null) {
			return;
		}
		if (paramMailRecord.reward == null) {
			return;
		}
		Packet writer = Packet.obtain((short) 530);
		writer.writeInt(paramMailRecord.score);
		NetworkClient.send(writer);
	}

	/**
	 * Request return mail to sender
	 */
	public static void requestReturn(int i) {
		PlayerTag mail = getMail(i);
		if (mail == null) {
			return;
		}
		if (mail.camp == 2) {
			return;
		}
		Packet writer = Packet.obtain((short) 532);
		writer.writeInt(mail.score);
		NetworkClient.send(writer);
	}
}
