/*
 * Tests chat and mail between the MIDlet's player and a second client, bob, who reads the packets
 * sent to him and sends his own. Each test starts on the screen the last one left, in name order:
 * chat first, then the mail screen opened in g_ stays up through k_. Client results are read from
 * GameEventHandler, MailManager and Player. Server state is read through Social: the chat tables,
 * the mail map and the hero's money.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat (800/801, 803/804, phrases) and mail (520..535) between the MIDlet's player and a second client. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatMailTest {
	/**
	 * The second client, connected once in enter() and closed in leave().
	 */
	private static Social.Bot bob;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		bob = new Social.Bot("bob");
	}

	@AfterClass
	public static void leave() throws Exception {
		bob.close();
	}

	/** Opens the chat composer: '0' on the HUD opens the chat screen, '0' there the input form. */
	private static ChatForm compose() throws Exception {
		// The chat screen is opened only if it is not already on top, so compose() works both from
		// the HUD and from chat.
		if (!(Emulator.top() instanceof ChatPhraseView)) {
			Emulator.press('0');
			Emulator.waitFor("chat screen", () -> Emulator.top() instanceof ChatPhraseView);
		}
		Emulator.press('0');
		return Social.waitShown(ChatForm.class);
	}

	private static String lastLine() {
		// Element 0 is read as the most recent line, which the waits on own and incoming lines
		// rely on.
		ChatMessage line = (ChatMessage) GameEventHandler.messageQueues[7].elementAt(0);
		return line.title;
	}

	@Test
	public void a_areaChatReachesTheOtherPlayer() throws Exception {
		ChatForm form = compose();
		// Opening from tab 0 preselects channel index 1, the area channel.
		assertEquals("tab 0 presets the area channel", 1, form.channelGroup.getSelectedIndex());
		form.messageField.setString("Xin chào");
		Social.command(form, form.sendCommand);
		// bob reads the channel byte, the sender's name, an int and a byte he skips, and then the
		// text.
		DataInputStream in = bob.await(801);
		assertEquals(1, in.readByte());
		assertEquals(Player.instance.tooltip, in.readUTF());
		in.readInt();
		in.readByte();
		assertEquals("Xin chào", in.readUTF());
		Emulator.waitFor("own line shown", () -> GameEventHandler.messageQueues[7] != null && "Xin chào".equals(lastLine()));
	}

	@Test
	public void b_privateReplyCarriesAnItemLink() throws Exception {
		bob.say(1, "Chào bạn");
		// bob's own echo is consumed here, so the next await(801) returns the player's reply.
		bob.await(801);                                         // bob hears itself
		Emulator.waitFor("bob's line", () -> "Chào bạn".equals(lastLine()));
		Emulator.press(-4);                                     // tab 1: all channels, bob's line selected
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1130);                                      // private message to the line's sender
		ChatForm form = Social.waitShown(ChatForm.class);
		Social.command(form, form.insertItemsCommand);
		Emulator.waitFor("bag picker", () -> Emulator.top() instanceof BagPicker);
		Emulator.press(Social.LEFT_SOFT);                       // take the selected item (bag slot 0)
		Social.waitShown(ChatForm.class);
		form.messageField.setString("Xem này");
		Social.command(form, form.sendCommand);
		DataInputStream in = bob.await(801);
		// Channel 5 carries the private line: the target name comes before the text, and an item
		// link follows.
		assertEquals(5, in.readByte());
		in.readUTF();
		in.readInt();
		in.readByte();
		assertEquals("bob", in.readUTF());
		assertEquals("Xem này", in.readUTF());
		// A 0 byte marks the item link; then come skipped fields and the linked item's name.
		assertEquals("item link", 0, in.readByte());
		in.readByte();
		in.readInt();
		in.readInt();
		in.readByte();
		in.readByte();
		assertEquals("Bình máu", in.readUTF());
		Emulator.waitFor("bob among recent contacts", () -> FriendManager.recentRequests.size() == 1);
	}

	@Test
	public void c_emptyMessageIsRefused() throws Exception {
		ChatForm form = compose();
		Social.command(form, form.sendCommand);
		assertEquals("Xin vui lòng nhập nội dung", Social.dialogText());
		// The wait gives the client time to send anything, so the following check that bob got
		// nothing means something.
		Thread.sleep(300);
		assertFalse(bob.got(801));
	}

	@Test
	public void d_worldChannelNeedsAHorn() throws Exception {
		ChatForm form = compose();
		// Index 4 selects the world channel, which the client refuses without the required item.
		form.channelGroup.setSelectedIndex(4, true);
		form.messageField.setString("Ai đi săn?");
		Social.command(form, form.sendCommand);
		assertTrue(Social.dialogText().startsWith("Bạn không có biểu tượng tuyên truyền của thế giới"));
		assertFalse(bob.got(801));
	}

	@Test
	public void e_chatSettingsAreKeptByTheServer() throws Exception {
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1200);
		Emulator.waitFor("chat settings", () -> Emulator.top() instanceof ChatSettingsScreen);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1273);                                      // close every channel
		// The server keeps one settings table per hero; closing every channel sets entries 0 and 2
		// to 1.
		Emulator.waitFor("table kept", () -> ((Map<?, ?>) Social.social("chatTables")).get(Social.me()) != null);
		byte[] table = (byte[]) ((Map<?, ?>) Social.social("chatTables")).get(Social.me());
		assertEquals(1, table[0]);
		assertEquals(1, table[2]);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1271);                                      // open them again
		Emulator.waitFor("table kept", () -> ((byte[]) ((Map<?, ?>) Social.social("chatTables")).get(Social.me()))[0] == 0);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1275);                                      // the team channel's details, saved unchanged
		Emulator.waitFor("details", () -> ((Byte) Emulator.field(ChatSettingsScreen.class, Emulator.top(), "mode")) == 1);
		Emulator.press(Social.FIRE);
		Emulator.waitFor("saved", () -> ((Byte) Emulator.field(ChatSettingsScreen.class, Emulator.top(), "mode")) == 0);
		// Saving the team channel's details unchanged keeps its category value of 9.
		assertEquals("the team channel keeps its colour", 9, GameEventHandler.typeCategories[0]);
		Emulator.press(Social.RIGHT_SOFT);
		Emulator.waitFor("back to chat", () -> Emulator.top() instanceof ChatPhraseView);
	}

	@Test
	public void f_phraseIsSavedAndInserted() throws Exception {
		// Record 1 of "speak" is seeded with one phrase, so the phrase list has an entry to edit.
		RecordStore saved = RecordStore.openRecordStore("speak", true);   // as an earlier run left it
		saved.addRecord("Hẹn gặp lại".getBytes(), 0, "Hẹn gặp lại".getBytes().length);
		saved.closeRecordStore();
		ChatForm form = compose();
		Social.command(form, form.quickSpeakCommand);
		Emulator.waitFor("phrases", () -> Emulator.top() instanceof LanguageScreen);
		assertEquals("Hẹn gặp lại", ((LanguageScreen) Emulator.top()).phraseList.items[0].title);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1250);                                      // edit the selected phrase
		ChatForm editor = Social.waitShown(ChatForm.class);
		editor.messageField.setString("Đi săn nào");
		Social.command(editor, editor.confirmCommand);
		RecordStore rs = RecordStore.openRecordStore("speak", false);
		// Editing the phrase rewrites record 1 in place.
		assertArrayEquals("Đi săn nào".getBytes(), rs.getRecord(1));
		rs.closeRecordStore();
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1240);                                      // insert it into the message
		Social.waitShown(ChatForm.class);
		assertEquals("Đi săn nào", form.messageField.getString());
		String draft = "Ai muốn đi săn ở rừng phía bắc tối nay thì vào";   // 46 of the 50 characters
		form.messageField.setString(draft);
		Social.command(form, form.quickSpeakCommand);
		Emulator.waitFor("phrases", () -> Emulator.top() instanceof LanguageScreen);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1240);                                      // inserted, the message is cut to its limit
		// 46 draft characters plus the 10-character phrase make 56, so only the first 4 characters
		// of the phrase fit in the 50 allowed.
		Emulator.waitFor("draft and phrase cut to 50", () -> Social.shown() == form
				&& (draft + "Đi săn nào").substring(0, 50).equals(form.messageField.getString()));
		Social.command(form, form.backCommand);
		Emulator.press(Social.RIGHT_SOFT);
		Emulator.waitFor("chat closed", () -> !(Emulator.top() instanceof ChatPhraseView));
	}

	/** From the mail screen's inbox: menu, new mail, the form filled in, then menu, send. */
	private static void sendMail(String to, String title, String body) throws Exception {
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(820);
		CustomForm form = Social.waitShown(CustomForm.class);
		// Field 0 is the recipient, 1 the title and 2 the body.
		form.setFieldText(0, to);
		form.setFieldText(1, title);
		form.setFieldText(2, body);
		Social.command(form, form.confirmCommand);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(870);
	}

	@Test
	public void g_mailToAnUnknownNameIsRefused() throws Exception {
		// Main-menu entries 60 and 230 open the mail screen, which stays up through k_.
		Social.mainMenu(60, 230);
		Emulator.waitFor("mail screen", () -> Emulator.top() instanceof MailScreen);
		sendMail("khongai", "Chào", "Thử");
		assertEquals("Người nhận không tồn tại!", Social.dialogText());
	}

	@Test
	public void h_mailReachesTheOtherPlayerAndTheFeeIsPaid() throws Exception {
		sendMail("bob", "Hẹn gặp", "Tối nay ở làng");
		assertEquals("Gửi mail, phí thư cho30Vàng", Social.dialogText());
		// The client's money, read as rank, falls from 100 to 70 after the fee of 30.
		Emulator.waitFor("money after the fee", () -> Player.instance.rank == 70);
		DataInputStream in = bob.await(522);
		in.readInt();
		// bob's copy carries the sender's slot and name before the title and body.
		assertEquals(Player.instance.slot, in.readInt());
		assertEquals(Player.instance.tooltip, in.readUTF());
		assertEquals("Hẹn gặp", in.readUTF());
		assertEquals("Tối nay ở làng", in.readUTF());
	}

	private static PlayerTag firstMail() {
		return MailManager.getMail(0);
	}

	@Test
	public void i_mailIsReadKeptAnsweredAndDeleted() throws Exception {
		// bob writes the recipient, title and body, then a 0 byte for no attachment.
		bob.send(520, o -> {
			o.writeUTF(Player.instance.tooltip);
			o.writeUTF("Trả lời");
			o.writeUTF("Được thôi");
			o.writeByte(0);
		});
		Emulator.waitFor("mail in the inbox", () -> firstMail() != null);
		Emulator.press(Social.FIRE);                                    // open it: 524 -> 535 read
		// camp becomes 1 when the mail is opened and read, and 2 once it is kept.
		Emulator.waitFor("read", () -> firstMail().camp == 1);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(960);                                               // keep it: 532 -> 533
		Emulator.waitFor("kept", () -> firstMail().camp == 2);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(830);                                               // reply: 523
		CustomForm form = Social.waitShown(CustomForm.class);
		assertEquals("bob", form.getFieldText(0));
		form.setFieldText(1, "Ừ");
		form.setFieldText(2, "Gặp sau");
		Social.command(form, form.confirmCommand);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(870);
		// This consumes the fee dialog that the reply's send shows.
		Social.dialogText();
		DataInputStream in = bob.await(522);
		in.readInt();
		in.readInt();
		in.readUTF();
		assertEquals("Ừ", in.readUTF());
		// viewMode 1 is the inbox, which the delete entry works from.
		Emulator.waitFor("inbox", () -> Emulator.field(MailScreen.class, Emulator.top(), "viewMode").equals((byte) 1));
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(850);                                               // delete: a kept mail asks first
		Emulator.waitFor("confirmation", () -> Emulator.dialog() != null);
		Emulator.press(Social.FIRE);
		Emulator.waitFor("deleted", () -> firstMail() == null);
	}

	@Test
	public void j_moneyAttachmentIsTakenAndItemAttachmentNeedsTheFee() throws Exception {
		Social.closeDialogs();
		// bob is given money so he can afford the 50 attached below.
		bob.hero.money = 1000;
		bob.send(520, o -> {
			o.writeUTF(Player.instance.tooltip);
			o.writeUTF("Quà");
			o.writeUTF("Tiền cho bạn");
			// The two 1 bytes mark a money attachment whose amount follows as an int.
			o.writeByte(1);
			o.writeByte(1);
			o.writeInt(50);
		});
		Emulator.waitFor("mail with money", () -> firstMail() != null && firstMail().reward != null);
		Emulator.press(Social.FIRE);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(940);                                               // take the attachment: 530 -> 531
		// The money goes from 40 to 90: 70 after h_, less the 30 fee for the reply in i_, plus the
		// 50 attached.
		Emulator.waitFor("money taken", () -> Player.instance.rank == 90 && firstMail().reward == null);
		Social.closeDialogs();                                          // 531 brought the inbox back
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(820);
		CustomForm form = Social.waitShown(CustomForm.class);
		form.setFieldText(0, "bob");
		form.setFieldText(1, "Kiếm");
		Social.command(form, form.confirmCommand);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(890);
		Social.menu(910);                                               // attach an item from the bag
		Emulator.waitFor("bag picker", () -> Emulator.top() instanceof BagPicker);
		Emulator.press(-4);                                             // the sword in bag slot 1
		Emulator.press(Social.LEFT_SOFT);
		// This answers the count prompt for the picked sword with 1.
		Social.answer("1");
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(870);
		assertTrue(Social.dialogText().startsWith("Tiền của bạn, gửi tin nhắn không thành công"));
		// The send fails and the server leaves the hero's 90 untouched.
		assertEquals(90, Social.me().money);
	}

	@Test
	public void k_mailboxIsEmptied() throws Exception {
		Emulator.waitFor("inbox", () -> Emulator.field(MailScreen.class, Emulator.top(), "viewMode").equals((byte) 1));
		Emulator.press(Social.LEFT_SOFT);
		// Entry 860 empties the whole mailbox after a confirmation.
		Social.menu(860);
		Emulator.waitFor("confirmation", () -> Emulator.dialog() != null);
		Emulator.press(Social.FIRE);
		Emulator.waitFor("empty", () -> firstMail() == null);
		// The server drops the hero's entry from its mail map, not just the client's list.
		assertEquals(null, ((Map<?, ?>) Social.social("mails")).get(Social.me()));
	}
}
