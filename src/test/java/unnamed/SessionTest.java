/*
 * Runs the session life cycle in name order on one game. First the server drops the connection and
 * a held key brings a new session. Then the system menu switches to character selection, the title
 * screen's first item logs back in, and the system menu's exit stops the game loop. The server's
 * hero is fetched once, and its online field shows whether the server sees a session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/** A lost connection taken over again, switching character, quick login and leaving the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
	private static World.Hero hero;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		// The first character of the account at the server, kept for all tests; its online, x and
		// id are compared with the client.
		hero = Emulator.server.state().characters(Emulator.account).get(0);
	}

	/** Opens the in-game main menu, then "Hệ thống" (its last item, key 0) and the item of the given key there. */
	private static void systemMenu(char key) throws Exception {
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("main menu", () -> Emulator.overlay() != null);
		Emulator.press('0');
		Emulator.press(key);
	}

	@Test
	public void a_lostConnectionReconnects() throws Exception {
		// The value is saved so that a changed lastErrorCode, together with hero.online being set
		// again, marks a new session.
		int token = NetworkClient.lastErrorCode;
		Emulator.server.dropConnections();
		assertNull(hero.online);
		// RIGHT is held down until the new session shows, and released in finally so a failed wait
		// does not leave the key down for later tests.
		JuiceMIDlet.coreThread.keyPressed(Emulator.RIGHT);
		try {
			Emulator.waitFor("new session", () -> hero.online != null && NetworkClient.lastErrorCode != token);
		} finally {
			JuiceMIDlet.coreThread.keyReleased(Emulator.RIGHT);
		}
		// The server's x must match the client's posY after the reconnect.
		Emulator.waitFor("position after the reconnect", () -> hero.x == Player.instance.posY);
		assertNotEquals(-1, NetworkClient.lastErrorCode);
	}

	@Test
	public void b_switchCharacterShowsTheList() throws Exception {
		systemMenu('1');
		Emulator.waitFor("character list", () -> Emulator.top() instanceof CharacterSelectScreen
				&& ((Integer) Emulator.field(CharacterSelectScreen.class, Emulator.top(), "characterCount")).intValue() == 1);
		assertNull(Player.instance);
		assertNull(hero.online);
	}

	@Test
	public void c_quickLoginEntersWithTheSavedAccount() throws Exception {
		// From the character list, RIGHT_SOFT and then the title screen's first item log in again
		// with the saved account.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.titleItem(0);
		Emulator.waitFor("back in the game", () -> Player.instance != null && Emulator.screen(MainHud.class) != null
				&& Emulator.screen(MapLoadScreen.class) == null && Camera.instance.scene.level != null);
		assertEquals(hero.id, Player.instance.targetId);
		assertTrue(hero.online != null);
	}

	@Test
	public void d_exitEndsTheMidlet() throws Exception {
		systemMenu('6');
		// Exit must stop GameScreen.running, and the server must then see the hero go offline.
		Emulator.waitFor("shutdown", () -> !GameScreen.running);
		Emulator.waitFor("disconnect at the stand-in", () -> hero.online == null);
	}
}
