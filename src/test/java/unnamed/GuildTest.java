/*
 * Drives the guild screens of the player's client with key presses and menu ids, while three
 * Social.Bot clients (lan, mai and nga) speak the protocol directly as the other members. The
 * tests run in name order and each relies on the state the previous ones left. lan takes the name
 * "Rong" in enter(), so a_ is refused. b_ creates "Ho". Later tests invite, promote, kick and hand
 * over by member row, and h_ rejoins "Ho" under mai. Emulator.waitFor polls until the client's
 * BangManager.currentBang or the top screen matches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The guild (370..399) and its chat channel, with second clients as the other members. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest {
	/**
	 * These clients are opened in enter() and closed in leave(). lan owns the rival guild "Rong",
	 * and mai and nga join the player's guild in c_.
	 */
	private static Social.Bot lan, mai, nga;

	/**
	 * Guilds need level 25 and a charter (558). The player gets both by play: three trainings with the
	 * village chief (760 -> 138) and the charter and the donations from the village store (711). lan,
	 * a second client, sends the same requests.
	 */
	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		lan = new Social.Bot("lan");
		mai = new Social.Bot("mai");
		nga = new Social.Bot("nga");
		// No reply is awaited for 760, while 711 and 372 below are each expected to answer with a
		// status byte of 1.
		for (int i = 0; i < 3; i++) {
			lan.send(760, o -> {
				o.writeInt(100);
				o.writeInt(122);
			});
		}
		lan.send(711, o -> {
			o.writeInt(1);
			o.writeInt(4);
			o.writeInt(1);
		});
		assertEquals(1, lan.await(714).readByte());
		// lan must own "Rong" before a_ submits the same name from the player's client.
		lan.send(372, o -> o.writeUTF("Rong"));
		assertEquals(1, lan.await(373).readByte());
		// The player's level arrives asynchronously, so waitFor polls extraX until it reads 25
		// rather than checking it right after the third training.
		for (int i = 0; i < 3; i++) {
			ServerScreensTest.ask("Tu luyện");
		}
		Emulator.waitFor("level 25 (138)", () -> Player.instance.extraX == 25);
		int[] counts = {1, 2, 2, 1, 1};                            // the charter, then the four donations
		// Shop rows start at 4: row 4 takes 1 charter, and rows 5 to 8 take 2, 2, 1 and 1, the
		// same amounts e_ later donates.
		for (int i = 0; i < counts.length; i++) {
			ShopTest.buy(4 + i, counts[i]);
		}
		// Returns to the map scene so that the main menu keys in createForm() reach it.
		NpcQuestTest.back();
	}

	@AfterClass
	public static void leave() throws Exception {
		for (Social.Bot b : new Social.Bot[] {lan, mai, nga}) {
			b.close();
		}
	}

	/** Menu 390 opens the guild screen; without a guild its create form (370 -> 371). */
	private static CustomForm createForm() throws Exception {
		// A dialog left by an earlier step would take the keys meant for the main menu.
		Social.closeDialogs();
		Social.mainMenu(60, 390);
		return Social.waitShown(CustomForm.class);
	}

	/** In the member list: selects a row, opens its menu (11000) and picks the ids given. */
	private static void member(int row, int... ids) throws Exception {
		Social.closeDialogs();
		// gangList is read by reflection from the top screen, so the guild screen must already be
		// on top.
		PagedMenu list = (PagedMenu) Emulator.field(GangScreen.class, Emulator.top(), "gangList");
		// Each round presses one step toward the row, for example two DOWN presses from row 0 to
		// row 2. The assert stops the loop after 8 tries, and dialogs are closed first so a popup
		// does not take the key.
		for (int i = 0; list.selected != row; i++) {
			assertTrue("row " + row + " of " + list.items.length + " reached", i < 8);
			Social.closeDialogs();
			Emulator.press(list.selected < row ? Social.DOWN : Social.UP);
		}
		// The left soft key opens the selected row's menu, and the ids are then picked in the
		// order given.
		Emulator.press(Social.LEFT_SOFT);
		for (int id : ids) {
			Social.menu(id);
		}
	}

	private static GuildRank rankOf(Social.Bot bot) {
		// Looks the bot up in the client's copy of the guild by the bot's hero id, so it only
		// finds a bot that has joined.
		return BangManager.currentBang.getItemById(bot.hero.id);
	}

	@Test
	public void a_aTakenNameIsRefused() throws Exception {
		CustomForm form = createForm();
		form.setFieldText(0, "Rong");
		Social.command(form, form.confirmCommand);
		// lan already owns "Rong", so the submission is refused and the client gets no guild.
		assertEquals("Có tên tương tự như tạo ra băng nhóm băng đảng không thành công", Social.dialogText());
		assertNull(BangManager.currentBang);
	}

	@Test
	public void b_aGuildIsCreated() throws Exception {
		// The guild screen from a_ has to be gone before createForm() opens it again.
		Emulator.waitFor("guild screen closed", () -> !(Emulator.top() instanceof GangScreen));
		CustomForm form = createForm();
		form.setFieldText(0, "Ho");
		Social.command(form, form.confirmCommand);
		Emulator.waitFor("guild", () -> BangManager.currentBang != null && Emulator.top() instanceof GangScreen);
		assertEquals("Ho", BangManager.currentBang.title);
		// The creator's row, keyed by the player's slot, holds rank 4, the same rank g_ expects on
		// mai after the handover.
		assertEquals(4, BangManager.currentBang.getItemById(Player.instance.slot).rank);
		// Creation uses up the charter, so its count drops to 0.
		Emulator.waitFor("charter used", () -> GameItemManager.countItems((byte) 0, 558) == 0);
	}

	@Test
	public void c_invitesAreAccepted() throws Exception {
		for (Social.Bot bot : new Social.Bot[] {mai, nga}) {
			// members is read before the invite, so the wait below ends when the list has grown by
			// exactly one: from 1 to 2 for mai, then from 2 to 3 for nga.
			int members = BangManager.currentBang.items.length;
			member(0, 1333, 1331);
			Social.answer(bot.name);                               // 375 -> the bot gets 376
			// The invite is read in field order: a byte is skipped, then the inviter id, a skipped
			// string and the guild id. Both ids are sent back in 377 after a leading byte 1.
			DataInputStream in = bot.await(376);
			in.readByte();
			int inviter = in.readInt();
			in.readUTF();
			int guild = in.readInt();
			bot.send(377, o -> {
				o.writeByte(1);
				o.writeInt(inviter);
				o.writeInt(guild);
			});
			Emulator.waitFor(bot.name + " in the guild (378)", () -> BangManager.currentBang.items.length == members + 1);
			// The joining bot also gets 374 carrying the guild id it accepted.
			assertEquals(guild, bot.await(374).readInt());
		}
	}

	@Test
	public void d_guildChatReachesTheMembers() throws Exception {
		Social.closeDialogs();
		// Closes the guild screen; key 0 then opens the chat view, and key 0 again opens its form.
		Emulator.press(Social.RIGHT_SOFT);
		Emulator.waitFor("guild screen closed", () -> !(Emulator.top() instanceof GangScreen));
		Emulator.press('0');
		Emulator.waitFor("chat", () -> Emulator.top() instanceof ChatPhraseView);
		Emulator.press('0');
		ChatForm form = Social.waitShown(ChatForm.class);
		// Channel index 2 is the one mai's 801 must report in its first byte.
		form.channelGroup.setSelectedIndex(2, true);
		form.messageField.setString("Chào bang");
		Social.command(form, form.sendCommand);
		// In mai's 801, the channel byte is followed by a string, an int and a byte, all skipped,
		// and then the message text.
		DataInputStream in = mai.await(801);
		assertEquals(2, in.readByte());
		in.readUTF();
		in.readInt();
		in.readByte();
		assertEquals("Chào bang", in.readUTF());
		// lan belongs to "Rong", so the message sent on this channel must not reach it.
		assertFalse("not in the guild", lan.got(801));
		Emulator.press(Social.RIGHT_SOFT);
	}

	@Test
	public void e_rankNoticeDonationsAndUpgrade() throws Exception {
		Emulator.waitFor("chat closed", () -> !(Emulator.top() instanceof ChatPhraseView));
		Social.mainMenu(60, 390);
		Emulator.waitFor("guild screen", () -> Emulator.top() instanceof GangScreen);
		// Row 1 is mai, the first bot invited, and after the promotion her rank reads 1.
		member(1, 1333, 1320);                                     // promote mai (379 -> 380)
		Emulator.waitFor("mai promoted", () -> rankOf(mai).rank == 1);
		member(0, 1333, 1384);                                     // the notice (398 -> 399)
		CustomForm notice = Social.waitShown(CustomForm.class);
		notice.setFieldText(0, "Họp lúc 8 giờ");
		Social.command(notice, notice.confirmCommand);
		Emulator.waitFor("notice", () -> "Họp lúc 8 giờ".equals(BangManager.currentBang.text));
		// Entry 1335 switches the screen to the info page, whose rows 0 to 3 are the donation
		// stats.
		member(0, 1335);                                           // guild info page: donations (390)
		int[] amounts = {2, 2, 1, 1};
		for (int i = 0; i < amounts.length; i++) {
			// The lambdas need a final copy of i. Each round waits for the cursor on row i,
			// donates the amount through 1331, waits until BangManager.getStat(i) equals it, then
			// moves DOWN to the next row.
			final int stat = i;
			Emulator.waitFor("stat " + i, () -> ((Integer) Emulator.field(GangScreen.class, Emulator.top(), "selectedIndex")).intValue() == stat);
			Emulator.press(Social.LEFT_SOFT);
			Social.menu(1331);
			Social.answer(String.valueOf(amounts[i]));
			Emulator.waitFor("donated", () -> BangManager.getStat(stat) == amounts[stat]);
			Social.closeDialogs();
			Emulator.press(Social.DOWN);
		}
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1337);                                         // upgrade (393 -> 394, 374)
		// With the four donations in, 1337 raises the guild to level 2.
		Emulator.waitFor("level 2", () -> BangManager.currentBang.level == 2);
		Social.closeDialogs();
		Emulator.press(Social.RIGHT_SOFT);                         // back to the member list
	}

	@Test
	public void f_aMemberIsKicked() throws Exception {
		// Row 2 is nga, invited second. The list drops from 3 to 2, and nga's 384 carries her own
		// hero id.
		member(2, 1333, 1340);                                     // kick nga (383 -> 384)
		Emulator.waitFor("nga out", () -> BangManager.currentBang.items.length == 2);
		assertEquals(nga.hero.id, nga.await(384).readInt());
	}

	@Test
	public void g_theLeaderHandsOverAndLeaves() throws Exception {
		// After the handover mai holds rank 4, which lets the player leave the guild in the next
		// step.
		member(1, 1333, 1380);                                     // mai leads (387 -> 388)
		Emulator.waitFor("mai leads", () -> rankOf(mai).rank == 4);
		member(1, 1333, 1370);                                     // leave (385 -> 386)
		Emulator.waitFor("no guild", () -> BangManager.currentBang == null);
		Emulator.waitFor("screen closed", () -> !(Emulator.top() instanceof GangScreen));
	}

	/**
	 * The chief's guild list (870 -> 940, action 7 without a guild): the manifesto (1280 -> 369 -> 368) and the
	 * application (1388 -> 395), which mai, leading now, approves on her join-requests page (396 -> 397, 381).
	 */
	@Test
	public void h_theGuildListShowsTheManifestoAndTakesAnApplication() throws Exception {
		ServerScreensTest.ask("Bang hội");
		Emulator.waitFor("guilds", () -> Emulator.top() instanceof WayfindingScreen
				&& Emulator.field(WayfindingScreen.class, Emulator.top(), "entries") != null);
		// entries[1] must be "Ho", and one DOWN press moves onto it before the menu is opened.
		assertEquals("Ho", ((StringUtil[]) Emulator.field(WayfindingScreen.class, Emulator.top(), "entries"))[1].text);
		Emulator.press(Social.DOWN);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1280);
		Emulator.waitFor("manifesto", () -> Emulator.dialog() != null && ItemInfoPanel.instance != null);
		assertEquals("Ho", GameItemManager.selectedItem.itemName);
		// The manifesto shown is the notice text set in e_.
		assertEquals("Họp lúc 8 giờ", Emulator.field(TextPager.class, ItemInfoPanel.instance.textBox, "text"));
		Social.closeDialogs();
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1388);
		// A one-element array lets the polling lambda hand the applicant id back out.
		int[] asks = {0};
		// Each poll sends 396 again. A leading int of 0 makes the lambda return false; otherwise a
		// byte is skipped and the next int is taken as the applicant id.
		Emulator.waitFor("mai sees the application", () -> {
			mai.send(396, o -> { });
			DataInputStream in = mai.await(397);
			if (in.readInt() == 0) {
				return false;
			}
			in.readByte();
			asks[0] = in.readInt();
			return true;
		});
		// The applicant is the player, identified by slot as in b_.
		assertEquals(Player.instance.slot, asks[0]);
		// mai answers 381 with the applicant id and a byte 0. The wait then expects the client to
		// hold "Ho" again.
		mai.send(381, o -> {
			o.writeInt(asks[0]);
			o.writeByte(0);
		});
		Emulator.waitFor("a member of Ho (374)", () -> BangManager.currentBang != null && "Ho".equals(BangManager.currentBang.title));
	}
}
