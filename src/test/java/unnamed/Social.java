package unnamed;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import nox.midlet.JuiceMIDlet;
import standin.World;

/** In-game helpers of the social tests: menus, forms, and a second client on the stand-in. */
final class Social {
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;

	/** Picks the item with this id in the menu shown over the screens (digit key '1' + its index). */
	static void menu(int id) throws Exception {
		Emulator.waitFor("menu with " + id, () -> index(id) >= 0);
		int i = index(id);
		Emulator.press(i == 9 ? '0' : '1' + i);
	}

	private static int index(int id) throws Exception {
		Object m = Emulator.overlay();
		if (!(m instanceof Menu)) {
			return -1;
		}
		int[] values = (int[]) Emulator.field(Menu.class, m, "values");
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the main menu ('1') and walks the ids given, e.g. 60 then 230 for the mail screen. */
	static void mainMenu(int... ids) throws Exception {
		Emulator.waitFor("no menu", () -> Emulator.overlay() == null);
		Emulator.press('1');
		for (int id : ids) {
			menu(id);
		}
	}

	static Displayable shown() {
		return JuiceMIDlet.dsp.getCurrent();
	}

	/** Waits until the display shows a screen of this class (an LCDUI form or text box). */
	static <T> T waitShown(Class<T> type) throws Exception {
		Emulator.waitFor(type.getSimpleName() + " shown", () -> type.isInstance(shown()));
		return type.cast(shown());
	}

	/** Runs a command on the displayable as the device would when its soft key is chosen. */
	static void command(Displayable d, Command c) throws Exception {
		((CommandListener) Emulator.field(Displayable.class, d, "listener")).commandAction(c, d);
		Thread.sleep(100);
	}

	/** Types into the shown text box and presses its OK command. */
	static void answer(String text) throws Exception {
		ConfirmBox box = waitShown(ConfirmBox.class);
		box.setString(text);
		command(box, (Command) Emulator.field(ConfirmBox.class, box, "okCommand"));
	}

	/** The text of the dialog shown now, waiting for one; the dialog is then closed. */
	static String dialogText() throws Exception {
		Emulator.waitFor("a dialog", () -> Emulator.dialog() != null);
		ChatChannel d = Emulator.dialog();
		String text = String.valueOf(Emulator.field(ChatChannel.class, d, "text"));
		UIManager.removeScreen(d);
		return text;
	}

	/** Closes every dialog left open. */
	static void closeDialogs() throws Exception {
		while (Emulator.dialog() != null) {
			UIManager.removeScreen(Emulator.dialog());
		}
	}

	static World world() {
		return Emulator.server.world;
	}

	/** A field of the state the stand-in's SocialJobs keeps for this world (e.g. "teams", "guilds"). */
	static Object social(String field) throws Exception {
		for (Object j : (Object[]) Emulator.field(standin.StandinServer.class, null, "JOBS")) {
			if (j.getClass().getSimpleName().equals("SocialJobs")) {
				Object state = ((java.util.Map<?, ?>) Emulator.field(j.getClass(), j, "states")).get(world());
				return Emulator.field(state.getClass(), state, field);
			}
		}
		return null;
	}

	static World.Hero me() {
		return world().hero(Player.instance.slot);
	}

	/**
	 * A second player: a plain client on its own socket that speaks the client's framing, registers,
	 * creates a character in the MIDlet player's camp and enters the game (so it stands in the same
	 * map). Everything the stand-in sends it is kept for await().
	 */
	static final class Bot implements AutoCloseable {
		interface Body {
			void write(DataOutputStream out) throws IOException;
		}

		final String name;
		final World.Hero hero;
		private final Socket socket;
		private final DataOutputStream out;
		private final List<Object[]> got = new ArrayList<>();

		Bot(String name) throws Exception {
			this(name, me().race);
		}

		/** A second player of the given camp, which enters that camp's start map. */
		Bot(String name, int race) throws Exception {
			this.name = name;
			ServerSocket listener = (ServerSocket) Emulator.field(standin.StandinServer.class, Emulator.server, "listener");
			socket = new Socket("127.0.0.1", listener.getLocalPort());
			out = new DataOutputStream(socket.getOutputStream());
			Thread reader = new Thread(this::read, "bot-" + name);
			reader.setDaemon(true);
			reader.start();
			out.write(new byte[] {0x36, 0x39});
			send(0, o -> o.write(new byte[38]));
			send(10001, o -> o.writeUTF("s1"));
			await(10002);
			send(203, o -> {
				o.writeUTF(name);
				o.writeUTF("secret");
				o.writeUTF("secret");
				o.writeByte(0);
			});
			await(206);
			send(303, o -> {
				o.writeUTF(name);
				o.writeByte(0);
				o.writeByte(race);
				o.writeByte(0);
			});
			await(306);
			hero = world().characters(name).get(0);
			send(308, o -> o.writeInt(hero.id));
			await(2);
			send(16, o -> {
				o.writeInt(hero.id);
				o.writeShort(240);
				o.writeShort(320);
			});
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt() - 4];
					in.readFully(frame);
					synchronized (got) {
						got.add(new Object[] {(short) (frame[0] << 8 | frame[1] & 0xFF), frame});
						got.notifyAll();
					}
				}
			} catch (IOException closed) {
			}
		}

		void send(int op, Body body) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(buf);
			d.writeShort(op);
			body.write(d);
			synchronized (out) {
				out.writeShort(buf.size());
				out.write(buf.toByteArray());
				out.flush();
			}
		}

		/** The body of the oldest packet with this opcode not awaited yet, waiting up to 30 s (as Emulator.waitFor) for one. */
		DataInputStream await(int op) throws Exception {
			long end = System.currentTimeMillis() + 30000;
			synchronized (got) {
				while (true) {
					for (int i = 0; i < got.size(); i++) {
						if ((Short) got.get(i)[0] == (short) op) {
							byte[] frame = (byte[]) got.remove(i)[1];
							return new DataInputStream(new ByteArrayInputStream(frame, 2, frame.length - 2));
						}
					}
					long wait = end - System.currentTimeMillis();
					assertNotNull("bot " + name + " got no " + op, wait > 0 ? "" : null);
					got.wait(wait);
				}
			}
		}

		/** Whether a packet with this opcode came and was not awaited yet. */
		boolean got(int op) {
			synchronized (got) {
				for (Object[] f : got) {
					if ((Short) f[0] == (short) op) {
						return true;
					}
				}
				return false;
			}
		}

		/** Says something on a chat channel (800, no link). */
		void say(int channel, String text) throws IOException {
			send(800, o -> {
				o.writeUTF(text);
				o.writeByte(channel);
				o.writeByte(-1);
			});
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
