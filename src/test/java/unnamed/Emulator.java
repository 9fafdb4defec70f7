package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import nox.midlet.JuiceMIDlet;
import standin.StandinServer;

/**
 * Boots the MIDlet headless in MicroEmulator, as the program runs, against the stand-in server on
 * loopback, and drives it with key presses. One MIDlet per JVM: surefire forks a JVM per test class.
 */
final class Emulator {
	static StandinServer server;

	static synchronized void boot() throws Exception {
		if (JuiceMIDlet.inst != null) {
			return;
		}
		server = new StandinServer();
		int port = server.start(0);
		File jad = File.createTempFile("juice", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("juice.jad")), "UTF-8");
		try (FileWriter out = new FileWriter(jad)) {
			out.write(text.replaceAll("Server-Port: \\d+", "Server-Port: " + port));
		}
		// RMS in memory: each JVM starts with no saved account and an empty map cache (so maps come by 73 -> 74)
		final String[] args = {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(), "nox.midlet.JuiceMIDlet"};
		Thread boot = new Thread(() -> org.microemu.app.Headless.main(args), "microemu");
		boot.setDaemon(true);
		boot.start();
		waitFor("title menu", () -> top() instanceof MainMenuScreen);
	}

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** The account registered by enterGame(); its character has the same name. */
	static String account;

	/**
	 * Boots, registers a fresh account (password "secret"), creates a character of the same name and
	 * waits until its map is built, the HUD and quick bar are open and the scene's sprites, the bag and
	 * the shortcuts have arrived. Once per JVM, from the title menu.
	 */
	static void enterGame() throws Exception {
		boot();
		account = "hero1";
		titleItem(2);
		pickServer(0);
		waitFor("register form", () -> form() != null);
		submit(account, "secret", "secret");
		waitFor("character creation", () -> top() instanceof CharacterCreateScreen);
		press('5');
		waitFor("name form", () -> form() != null);
		submit(account);
		press(FIRE);
		waitFor("map scene", () -> screen(MainHud.class) != null && screen(ItemBar.class) != null
				&& screen(MapLoadScreen.class) == null && Camera.instance.scene.level != null
				&& SpriteManager.sprites.size() > 1 && GameItemManager.ownedItems != null && SlotManager.slots[0] != null);
	}

	/** Picks a title menu item (0 quick login ... 5 quit) and opens it. */
	static void titleItem(int index) throws Exception {
		waitFor("title menu", () -> top() instanceof MainMenuScreen);
		while (((Integer) field(MainMenuScreen.class, top(), "selectedIndex")).intValue() != index) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Waits for the server list, moves to the given row and picks it. */
	static void pickServer(int row) throws Exception {
		waitFor("server list", () -> top() instanceof LoginScreen && field(LoginScreen.class, top(), "serverList") != null);
		PagedMenu list = (PagedMenu) field(LoginScreen.class, top(), "serverList");
		while (list.selected != row) {
			press(list.selected < row ? DOWN : UP);
		}
		press(FIRE);
	}

	/** The form on the display, or null when the game canvas is shown. */
	static CustomForm form() {
		Object d = JuiceMIDlet.dsp.getCurrent();
		return d instanceof CustomForm ? (CustomForm) d : null;
	}

	/** Types the values into the shown form's text fields and confirms it. */
	static void submit(String... values) throws Exception {
		CustomForm f = form();
		for (int i = 0; i < values.length; i++) {
			f.setFieldText(i, values[i]);
		}
		((CommandListener) field(Displayable.class, f, "listener")).commandAction(f.confirmCommand, f);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what + "; screens " + UIManager.uiStack + ", display " + JuiceMIDlet.dsp.getCurrent(),
				condition.holds());
	}

	/** Presses and releases a device key: -1..-5 arrows and fire, -6/-7 soft keys, '0'..'9', '#', '*'. */
	static void press(int keyCode) throws Exception {
		hold(keyCode, 200, 200);
	}

	/**
	 * Holds a key at least {@code down} ms and until a game tick has taken it (GameController.tick copies
	 * KeyState.pendingKeys into heldKeys once a frame; a screen that uses the key clears it from both),
	 * so a slow tick under load cannot lose the press; then releases it and waits at least {@code up} ms
	 * and until a tick has seen the release, so the next press is a new one.
	 */
	static void hold(int keyCode, long down, long up) throws Exception {
		int index = KeyState.keyToIndex(Math.abs(keyCode));
		long bits = index < 0 ? 0 : 3L << (index << 1);
		long start = System.currentTimeMillis();
		// a screen's update ends with KeyState.clearKeys(), which drops a press made while it runs too:
		// press just after a frame has ended, while the game loop sleeps
		for (int frame = GameScreen.frameCount; frame == GameScreen.frameCount && System.currentTimeMillis() - start < 1000;) {
			Thread.sleep(1);
		}
		JuiceMIDlet.coreThread.keyPressed(keyCode);
		Thread.sleep(down);
		while (bits != 0 && (KeyState.heldKeys & bits) == 0 && (KeyState.pendingKeys & bits) != 0
				&& System.currentTimeMillis() - start < 10000) {
			Thread.sleep(5);
		}
		JuiceMIDlet.coreThread.keyReleased(keyCode);
		start = System.currentTimeMillis();
		Thread.sleep(up);
		while (bits != 0 && (KeyState.heldKeys & bits) != 0 && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(5);
		}
	}

	/** The topmost screen of the given class in the UI stack, or null. */
	static <T> T screen(Class<T> type) {
		for (int i = UIManager.uiStack.size() - 1; i >= 0; i--) {
			Object s = UIManager.uiStack.elementAt(i);
			if (type.isInstance(s)) {
				return type.cast(s);
			}
		}
		return null;
	}

	static Object top() {
		int n = UIManager.uiStack.size();
		return n == 0 ? null : UIManager.uiStack.elementAt(n - 1);
	}

	static Object field(Class<?> owner, Object target, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** The dialog shown over the screens, or null. */
	static ChatChannel dialog() throws Exception {
		return (ChatChannel) field(UIManager.class, null, "dialog");
	}

	/** The menu in the overlay slot, or null. */
	static Object overlay() throws Exception {
		return field(UIManager.class, null, "overlayScreen");
	}
}
