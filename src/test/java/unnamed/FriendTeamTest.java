/*
 * Tests the social features of one client in name order against scripted bot connections that play
 * the other players. Each test relies on the team, friend or screen state the previous one left. A
 * bot waits for a numbered message with await and answers through send with a lambda that writes
 * ints and bytes, which lets the test act out invites, kicks, captain handovers and disbanding.
 * Client state is read from TeamManager, FriendManager and, by reflection, from fields of the top
 * screen and menu. Social.social and Social.world expose the server side.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Nearby players (1160), viewing one (1162), the team (500..510, 410) and friends (512..517) against second clients. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendTeamTest {
	/**
	 * All four are created after the game is entered, so they join the player's scene, and leave()
	 * closes them.
	 */
	private static Social.Bot ann, ben, cid, dan;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		ann = new Social.Bot("ann");
		ben = new Social.Bot("ben");
		cid = new Social.Bot("cid");
		dan = new Social.Bot("dan");
	}

	@AfterClass
	public static void leave() throws Exception {
		for (Social.Bot b : new Social.Bot[] {ann, ben, cid, dan}) {
			b.close();
		}
	}

	/**
	 * The players array is read by reflection from the top NearbyPlayersScreen. It is null until
	 * the list arrives.
	 */
	private static CharacterInfo[] nearby() throws Exception {
		return (CharacterInfo[]) Emulator.field(NearbyPlayersScreen.class, Emulator.top(), "players");
	}

	/** The bot answers the team invite it got (502) with yes. */
	private static void accept(Social.Bot bot) throws Exception {
		// Blocks until the bot receives 502, reads the inviter id from its start and returns it in
		// 503 with byte 1.
		int inviter = bot.await(502).readInt();
		bot.send(503, o -> {
			o.writeInt(inviter);
			o.writeByte(1);
		});
	}

	private static int members() {
		int n = 0;
		// Counts the non-null team entries. A null teams array counts as 0.
		for (int i = 0; TeamManager.teams != null && i < TeamManager.teams.length; i++) {
			n += TeamManager.teams[i] != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void a_nearbyPlayersAreListed() throws Exception {
		Social.mainMenu(60, 220);
		Emulator.waitFor("nearby list", () -> Emulator.top() instanceof NearbyPlayersScreen && nearby() != null);
		assertEquals(5, nearby().length);                      // the resident and the four bots
		assertEquals("ann", nearby()[1].tooltip);
	}

	@Test
	public void b_anotherPlayerIsViewed() throws Exception {
		// DOWN moves from row 0 to ann at row 1 before opening the menu and viewing her with id
		// 690.
		Emulator.press(Social.DOWN);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(690);
		Emulator.waitFor("player shown", () -> Emulator.top() instanceof EquipmentScreen
			&& Emulator.field(EquipmentScreen.class, Emulator.top(), "player") != null);
		Character shown = (Character) Emulator.field(EquipmentScreen.class, Emulator.top(), "player");
		assertEquals("ann", shown.tooltip);
		assertNotNull("worn sword", shown.equipment[7]);
		Emulator.press(Social.RIGHT_SOFT);
		Emulator.waitFor("back to the list", () -> Emulator.top() instanceof NearbyPlayersScreen);
	}

	@Test
	public void c_inviteIsAnsweredAndTheTeamIsBuilt() throws Exception {
		// Back from the view, ann is still selected, so id 1910 invites her.
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1910);                                      // invite ann (500)
		accept(ann);
		Emulator.waitFor("team of two", () -> members() == 2);
		// The inviter becomes captain. Player.instance.slot is also the id the bots later send
		// back in 500 and 508.
		assertEquals(Player.instance.slot, TeamManager.captainId);
		assertTrue(Social.dialogText().contains("ann"));
		Emulator.waitFor("member stats (509)", () -> TeamManager.findTeamByPlayer(ann.hero.id).intSlots[3] == 1);
	}

	@Test
	public void d_aFullTeamTakesNoMore() throws Exception {
		// n starts at 2 (the player and ann). Each round moves one row down (ben, cid, dan),
		// invites and has the bot accept, so the team grows to 3, 4 and 5. size is a final copy of
		// n for the lambdas.
		int n = 2;
		for (Social.Bot bot : new Social.Bot[] {ben, cid, dan}) {
			Emulator.press(Social.DOWN);
			Emulator.press(Social.LEFT_SOFT);
			Social.menu(1910);
			accept(bot);
			int size = ++n;
			Emulator.waitFor("team of " + size, () -> members() == size);
			assertTrue(Social.dialogText().contains(bot.name));    // 501 b 5: "... joined your team"
			Emulator.waitFor(bot.name + "'s stats (509)", () -> TeamManager.findTeamByPlayer(bot.hero.id).intSlots[3] == 1);
		}
		Emulator.waitFor("team of five", () -> members() == 5);
		DataInputStream joined = ann.await(506);                // ann hears ben join (506 b 1)
		assertEquals(1, joined.readByte());
		Social.closeDialogs();
		// A sixth invite on the full team must show exactly this refusal text, and RIGHT_SOFT then
		// leaves the list.
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(1910);
		assertEquals("\u0110\u1ed9i tuy\u1ec3n c\u1ee7a b\u1ea1n l\u00e0 \u0111\u1ea7y \u0111\u1ee7, b\u1ea1n kh\u00f4ng th\u1ec3 m\u1eddi ng\u01b0\u1eddi ch\u01a1i nhi\u1ec1u h\u01a1n", Social.dialogText());
		Emulator.press(Social.RIGHT_SOFT);
	}

	/** In the team screen: selects a row and picks a menu id. */
	private static void teamAction(int row, int id) throws Exception {
		// Dialogs are closed first so that the keys reach the team panel. At most 8 moves are
		// allowed before the row counts as unreachable.
		Social.closeDialogs();
		PagedMenu panel = (PagedMenu) Emulator.field(TeamScreen.class, Emulator.top(), "teamPanel");
		for (int i = 0; panel.selected != row; i++) {
			assertTrue("row " + row + " reached", i < 8);
			Emulator.press(panel.selected < row ? Social.DOWN : Social.UP);
		}
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(id);
	}

	@Test
	public void e_captainKicksResetsAndHandsOver() throws Exception {
		Emulator.waitFor("nearby closed", () -> !(Emulator.top() instanceof NearbyPlayersScreen));
		Social.mainMenu(90, 800);
		Emulator.waitFor("team screen", () -> Emulator.top() instanceof TeamScreen);
		teamAction(1, 770);                                     // kick ann (504 b 1)
		Emulator.waitFor("ann kicked", () -> members() == 4 && TeamManager.findTeamByPlayer(ann.hero.id) == null);
		teamAction(0, 810);                                     // reset the instance (410 -> 411)
		assertEquals("M\u1ed9t b\u1ea3n sao \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp l\u1ea1i", Social.dialogText());
		// With ann kicked, ben has moved up to row 1, and row 0 stays the player's own.
		teamAction(1, 790);                                     // ben becomes captain (508 -> 506 b 4)
		Emulator.waitFor("ben captain", () -> TeamManager.captainId == ben.hero.id);
		teamAction(0, 760);                                     // leave (504 b 0)
		Emulator.waitFor("no team", () -> TeamManager.teams == null);
		// Leaving clears the client's teams, and the server's team map must have no entry for the
		// player.
		Emulator.waitFor("left", () -> ((java.util.Map<?, ?>) Social.social("teams")).get(Social.me()) == null);
	}

	@Test
	public void f_inviteFromAnotherIsAcceptedAndTheTeamDisbanded() throws Exception {
		Social.closeDialogs();
		// The roles swap: ann invites the player with 500, FIRE answers yes, ann becomes captain,
		// then ann hands the captaincy back with 508.
		ann.send(500, o -> o.writeInt(Player.instance.slot));
		Emulator.waitFor("invite dialog", () -> Emulator.dialog() != null);
		Emulator.press(Social.FIRE);                            // yes (503)
		Emulator.waitFor("team with ann", () -> members() == 2 && TeamManager.captainId == ann.hero.id);
		ann.send(508, o -> o.writeInt(Player.instance.slot));
		Emulator.waitFor("captain again", () -> TeamManager.isCaptain());
		Social.closeDialogs();
		Social.mainMenu(90, 800);
		Emulator.waitFor("team screen", () -> Emulator.top() instanceof TeamScreen);
		teamAction(0, 780);                                     // disband (507 -> 506 b 2)
		Emulator.waitFor("disbanded", () -> TeamManager.teams == null);
		Emulator.press(Social.RIGHT_SOFT);
	}

	@Test
	public void g_friendsAreAddedRefusedAndRemoved() throws Exception {
		Emulator.waitFor("team screen closed", () -> !(Emulator.top() instanceof TeamScreen));
		Social.mainMenu(60, 240);
		Emulator.waitFor("friend screen", () -> Emulator.top() instanceof FriendScreen && Emulator.dialog() == null);
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(610);
		// The name typed into the prompt is sent to be added as a friend, and an unknown name
		// brings the exact refusal text below.
		Social.answer("ann");                                   // 512 'F' -> 513
		Emulator.waitFor("ann is a friend", () -> FriendManager.friends.size() == 1);
		assertTrue(Social.dialogText().contains("ann"));
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(610);
		Social.answer("khongai");
		assertEquals("T\u00ean b\u1ea1n cung c\u1ea5p kh\u00f4ng ph\u00f9 h\u1ee3p, truy v\u1ea5n l\u00e0 \u00edt h\u01a1n so v\u1edbi ng\u01b0\u1eddi ch\u01a1i", Social.dialogText());
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(616);                                       // block the selected friend (512 'B')
		// Blocking moves ann from the friend list to the pending list.
		Emulator.waitFor("ann blocked", () -> FriendManager.friends.isEmpty() && FriendManager.pending.size() == 1);
		Social.closeDialogs();
		// -4 is Emulator.RIGHT. Two presses move from the friend tab to the block list.
		Emulator.press(-4);
		Emulator.press(-4);                                     // tab 2: the block list
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(620);                                       // unblock (514 -> 515)
		Emulator.waitFor("unblocked", () -> FriendManager.pending.isEmpty());
		assertTrue(Social.dialogText().contains("ann"));
	}

	/** On the partner tab with no partner, mailing from its menu only closes the menu. */
	@Test
	public void h_partnerTabWithNoPartnerOnlyClosesTheMenu() throws Exception {
		Social.closeDialogs();
		Emulator.press(Emulator.LEFT);                          // tab 1: the partner, none here
		Emulator.press(Social.LEFT_SOFT);
		Social.menu(612);                                       // send mail
		// The wait requires the overlay gone and more than 10 frames after the pick, so a screen
		// change has time to show before FriendScreen is checked.
		int frame = GameScreen.frameCount;
		Emulator.waitFor("menu closed", () -> Emulator.overlay() == null && GameScreen.frameCount > frame + 10);
		assertTrue(Emulator.top() instanceof FriendScreen);
	}

	/** A player of the other camp can only be viewed: the list's menu and the view's menu flag the rest. */
	@Test
	public void i_anotherCampsPlayerCanOnlyBeViewed() throws Exception {
		// Five menu flags: only the first entry, the view, is unflagged.
		byte[] viewOnly = {0, 1, 1, 1, 1};
		Emulator.press(Social.RIGHT_SOFT);
		// 1 - race gives 1 for race 0 and 0 for race 1. The try block closes eve at the end.
		try (Social.Bot eve = new Social.Bot("eve", 1 - Social.me().race)) {
			synchronized (Social.world()) {
				// Moving eve onto the player's map, under the world lock, brings the nearby list
				// to six.
				eve.hero.map = Social.me().map;                 // she walks into the player's area
			}
			Social.mainMenu(60, 220);
			Emulator.waitFor("eve listed", () -> Emulator.top() instanceof NearbyPlayersScreen && nearby() != null
				&& nearby().length == 6);
			PagedMenu list = (PagedMenu) Emulator.field(NearbyPlayersScreen.class, Emulator.top(), "playerList");
			// Steps down until eve's row is selected, allowing at most 8 moves.
			for (int i = 0; !"eve".equals(nearby()[list.selected].tooltip); i++) {
				assertTrue("eve's row reached", i < 8);
				Emulator.press(Social.DOWN);
			}
			Emulator.press(Social.LEFT_SOFT);
			Emulator.waitFor("list menu", () -> Emulator.overlay() instanceof Menu);
			assertArrayEquals(viewOnly, (byte[]) Emulator.field(Menu.class, Emulator.overlay(), "flags"));
			Social.menu(690);
			Emulator.waitFor("eve shown", () -> Emulator.top() instanceof EquipmentScreen
				&& Emulator.field(EquipmentScreen.class, Emulator.top(), "player") != null);
			Emulator.press(Social.LEFT_SOFT);
			Emulator.waitFor("view menu", () -> Emulator.overlay() instanceof Menu);
			assertArrayEquals(viewOnly, (byte[]) Emulator.field(Menu.class, Emulator.overlay(), "flags"));
		}
	}
}
