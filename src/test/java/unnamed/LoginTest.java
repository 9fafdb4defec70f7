/*
 * Boots the MIDlet and drives the title, server list, login and register forms, the character list
 * and character creation, checking the client's screens against the World the server keeps. boot()
 * seeds two accounts with one character each: "old" for login and deletion, and "other", whose
 * account name and character name "Taken" must be refused. Tests run in name order, and each
 * starts on the screen the previous one left. f_ registers "fresh" and i_ enters the game with its
 * new character. alert() reads form errors, and opaque() checks that a screen covers the ones
 * below it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/**
 * Server list, login, register, the character list, delete and create, up to the map of the created
 * character, against the stand-in; with the refusals on the way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	/**
	 * The server's state, used both to seed accounts and to check what the client's requests
	 * changed.
	 */
	private static World world;

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot();
		world = Emulator.server.state();
		world.register("old", "pw", "pw");
		world.createHero("old", "Old", 0, 0, 0);
		world.register("other", "pw", "pw");
		world.createHero("other", "Taken", 1, 1, 1);
	}

	/** Waits for the alert shown over the forms, dismisses it as its "done" command does and returns its text. */
	private static String alert() throws Exception {
		// The alert's listener is read from Displayable by reflection and called with
		// DISMISS_COMMAND, as pressing that command would, so the form comes back.
		Emulator.waitFor("alert", () -> JuiceMIDlet.dsp.getCurrent() instanceof Alert);
		Alert alert = (Alert) JuiceMIDlet.dsp.getCurrent();
		((CommandListener) Emulator.field(Displayable.class, alert, "listener")).commandAction(Alert.DISMISS_COMMAND, alert);
		return alert.getString();
	}

	/** Paints the screens over magenta, as a frame does: true when none of the magenta shows through. */
	private static boolean opaque() {
		// Fills a 240x320 image with 0xFF00FF, paints all screens over it and scans all 76800
		// pixels. Alpha is masked off, so any pixel still exactly magenta counts as a gap.
		Image frame = Image.createImage(240, 320);
		Graphics g = frame.getGraphics();
		g.setColor(0xFF00FF);
		g.fillRect(0, 0, 240, 320);
		UIManager.paint(g);
		int[] argb = new int[240 * 320];
		frame.getRGB(argb, 0, 240, 0, 0, 240, 320);
		for (int p : argb) {
			if ((p & 0xFFFFFF) == 0xFF00FF) {
				return false;
			}
		}
		return true;
	}

	private static String dialogText() throws Exception {
		return (String) Emulator.field(ChatChannel.class, Emulator.dialog(), "text");
	}

	private static CharacterSelectScreen list() {
		return Emulator.screen(CharacterSelectScreen.class);
	}

	private static int listed() throws Exception {
		return ((Integer) Emulator.field(CharacterSelectScreen.class, list(), "characterCount")).intValue();
	}

	@Test
	public void a_maintenanceServerIsRefused() throws Exception {
		// Title item 1 and then server 2 bring a maintenance dialog instead of the login form.
		// After fire the dialog is gone, and the server list must cover the title menu.
		Emulator.titleItem(1);
		Emulator.pickServer(2);
		Emulator.waitFor("maintenance notice", () -> Emulator.dialog() != null);
		assertTrue(dialogText().contains("bảo trì"));
		assertNull(Emulator.form());
		Emulator.press(Emulator.FIRE);
		assertNull(Emulator.dialog());
		assertTrue("the server list hides the title menu", opaque());
	}

	@Test
	public void b_wrongPasswordIsRefused() throws Exception {
		// The server list from a_ is still shown, and server 0 opens the login form.
		Emulator.pickServer(0);
		Emulator.waitFor("login form", () -> Emulator.form() != null);
		Emulator.submit("old", "wrong");
		assertEquals("Mật khẩu không đúng", alert());
		Emulator.waitFor("login form again", () -> Emulator.form() != null);
		assertNull(list());
	}

	@Test
	public void c_loginShowsTheCharacterList() throws Exception {
		Emulator.submit("old", "pw");
		// characters is a static Vector read once. The wait polls its size together with the
		// screen's count, and both must be 1.
		Vector characters = (Vector) Emulator.field(CharacterSelectScreen.class, null, "characters");
		Emulator.waitFor("character list", () -> list() != null && listed() == 1 && characters.size() == 1);
		Faction listedCharacter = (Faction) characters.elementAt(0);
		assertEquals("Old", listedCharacter.sectName);
	}

	@Test
	public void d_deleteCharacter() throws Exception {
		// The left soft key opens the character menu, entry 2 asks to delete and fire confirms.
		// The server's list for "old" must then be empty too.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("character menu", () -> Emulator.overlay() != null);
		Emulator.press('2');
		Emulator.waitFor("delete prompt", () -> Emulator.dialog() != null);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("character gone", () -> listed() == 0);
		assertTrue(world.characters("old").isEmpty());
	}

	@Test
	public void e_takenAccountNameIsRefused() throws Exception {
		// Back on the title, item 2 and server 0 open the register form. "other" exists from
		// boot(), so it is refused.
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.titleItem(2);
		Emulator.pickServer(0);
		Emulator.waitFor("register form", () -> Emulator.form() != null);
		Emulator.submit("other", "pw", "pw");
		assertEquals("Tên tài khoản đã được sử dụng", alert());
		Emulator.waitFor("register form again", () -> Emulator.form() != null);
	}

	@Test
	public void f_registerOpensCharacterCreation() throws Exception {
		Emulator.submit("fresh", "pw2", "pw2");
		Emulator.waitFor("character creation", () -> Emulator.top() instanceof CharacterCreateScreen);
		assertTrue("character creation hides the screens below", opaque());
		// The account was registered with pw2, so login() returns 8 for "pw" and 10 for "pw2".
		assertEquals(8, world.login("fresh", "pw"));
		assertEquals(10, world.login("fresh", "pw2"));
	}

	@Test
	public void g_emptyCharacterNameIsNotSent() throws Exception {
		// Key 5 opens the name form. An empty name closes it without a creation request, and the
		// left soft key asks for a name again.
		Emulator.press('5');
		Emulator.waitFor("name form", () -> Emulator.form() != null);
		Emulator.submit("");
		Emulator.waitFor("creation screen", () -> Emulator.form() == null);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("name form asked again", () -> Emulator.form() != null);
		assertTrue(world.characters("fresh").isEmpty());
	}

	@Test
	public void h_takenCharacterNameIsRefused() throws Exception {
		// "Taken" exists from boot(), so fire brings a refusal, and its dismissal returns to the
		// name form.
		Emulator.submit("Taken");
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("refusal", () -> Emulator.dialog() != null && dialogText().contains("đã được sử dụng"));
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("name form again", () -> Emulator.form() != null);
		assertTrue(world.characters("fresh").isEmpty());
	}

	@Test
	public void i_createdCharacterEntersTheGame() throws Exception {
		Emulator.submit("Fresh");
		Emulator.press(Emulator.FIRE);
		// The game counts as entered once the player exists, the HUD is shown, no map-loading
		// screen is left and the scene has a level.
		Emulator.waitFor("map of the new character", () -> Player.instance != null && Emulator.screen(MainHud.class) != null
				&& Emulator.screen(MapLoadScreen.class) == null && Camera.instance.scene.level != null);
		World.Hero hero = world.characters("fresh").get(0);
		assertEquals("Fresh", Player.instance.tooltip);
		assertEquals(hero.map, Player.instance.mapId);
		assertTrue(hero.online != null);
		// The map file is cached under hero.map >> 8 and the minimap under the full id; for map
		// 0x0102 these are "1.mz" and "258.mp".
		assertNotNull("map file served by 73 -> 74", ResourceLoader.mapCache.get((hero.map >> 8) + ".mz"));
		Emulator.waitFor("minimap served", () -> ResourceLoader.mapCache.get(hero.map + ".mp") != null);
	}
}
