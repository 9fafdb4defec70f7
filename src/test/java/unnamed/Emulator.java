package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		StandinServer.positionOpcode = 1;
		File jad = File.createTempFile("juice", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("juice.jad")), "UTF-8");
		try (FileWriter out = new FileWriter(jad)) {
			out.write(text.replaceAll("Server-Port: \\d+", "Server-Port: " + port));
		}
		final String[] args = {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "nox.midlet.JuiceMIDlet"};
		Thread boot = new Thread(() -> org.microemu.app.Headless.main(args), "microemu");
		boot.setDaemon(true);
		boot.start();
		waitFor("title menu", () -> top() instanceof MainMenuScreen);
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
		assertTrue("timed out waiting for " + what, condition.holds());
	}

	/** Presses and releases a device key: -1..-5 arrows and fire, -6/-7 soft keys, '0'..'9', '#', '*'. */
	static void press(int keyCode) throws Exception {
		JuiceMIDlet.coreThread.keyPressed(keyCode);
		Thread.sleep(200);
		JuiceMIDlet.coreThread.keyReleased(keyCode);
		Thread.sleep(200);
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
