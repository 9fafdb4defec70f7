package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/** The system menu's jobs (main menu "Hệ thống") and the connection's own: error report and the kick notice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {
	/**
	 * Key codes for the arrow and soft keys as given to Emulator.press; digit keys are pressed as
	 * their characters.
	 */
	private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
	}

	private static World.Hero hero() {
		return Emulator.server.world.hero(Player.instance.slot);
	}

	/** Main menu (left soft key), then top item by its digit key ('0' = the tenth, "Hệ thống"), then the sub item. */
	private static void menu(char top, char item) throws Exception {
		Emulator.press(LEFT_SOFT);
		Emulator.waitFor("main menu", () -> Emulator.overlay() instanceof Menu);
		Emulator.press(top);
		// The submenu must have fewer than ten labels, so the main menu, whose tenth item '0'
		// reaches, cannot pass this wait before the submenu replaces it.
		Emulator.waitFor("submenu", () -> Emulator.overlay() instanceof Menu && ((Menu) Emulator.overlay()).labels.length < 10);
		Emulator.press(item);
	}

	private static void closeDialog() throws Exception {
		Emulator.waitFor("dialog", () -> Emulator.dialog() != null);
		Emulator.press(FIRE);
		Emulator.waitFor("dialog closed", () -> Emulator.dialog() == null);
	}

	/** Confirms the form on the display: its OK command ("Gửi"), or a CustomForm's confirm command. */
	private static void send() throws Exception {
		Displayable d = JuiceMIDlet.dsp.getCurrent();
		// A CustomForm's confirmCommand wins; otherwise the loop below takes the first command of
		// type OK.
		Command ok = d instanceof CustomForm ? ((CustomForm) d).confirmCommand : null;
		// The displayable's command list is read by reflection with setAccessible.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d)) {
			// Only the first OK command is kept, and only when no confirm command was found.
			if (ok == null && ((Command) c).getCommandType() == Command.OK) {
				ok = (Command) c;
			}
		}
		((CommandListener) Emulator.field(Displayable.class, d, "listener")).commandAction(ok, d);
	}

	private static Form form() throws Exception {
		Emulator.waitFor("form", () -> JuiceMIDlet.dsp.getCurrent() instanceof Form);
		return (Form) JuiceMIDlet.dsp.getCurrent();
	}

	private static boolean ticker(String text) throws Exception {
		// messageQueue is static in MainHud, hence the null instance; any queued line that
		// contains the text counts.
		for (Object line : (Vector<?>) Emulator.field(MainHud.class, null, "messageQueue")) {
			if (((String) line).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Menu 330: players shown (1155, the last tier: 0) and model download on (1156), both kept by the stand-in. */
	@Test
	public void a_trafficSettingsReachTheServer() throws Exception {
		menu('0', '2');
		Emulator.waitFor("settings", () -> Emulator.top() instanceof SettingsScreen);
		Emulator.press(FIRE);
		Emulator.waitFor("tiers", () -> Emulator.overlay() instanceof Menu);
		Emulator.press(UP);
		Emulator.press(FIRE);
		Emulator.waitFor("1155 kept", () -> hero().playersShown == 0);
		closeDialog();
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		assertEquals(1, Player.channel);
		closeDialog();
		// The wait for modelDownload follows RIGHT_SOFT, which also closes the settings screen, as
		// the assert below checks.
		Emulator.press(RIGHT_SOFT);
		Emulator.waitFor("1156 kept", () -> hero().modelDownload == 1);
		assertFalse(Emulator.top() instanceof SettingsScreen);
	}

	/** Back through the character list (320): 2 brings the settings back, and the map sprites' models come by 73 -> 74. */
	@Test
	public void b_settingsComeBackAndMissingModelsDownload() throws Exception {
		// Item '1' leads back to the character list, which must show the single character of this
		// account.
		menu('0', '1');
		Emulator.waitFor("character list", () -> Emulator.top() instanceof CharacterSelectScreen
				&& ((Integer) Emulator.field(CharacterSelectScreen.class, Emulator.top(), "characterCount")).intValue() == 1);
		Emulator.press(FIRE);
		Emulator.waitFor("map scene", () -> Player.instance != null && Emulator.screen(MainHud.class) != null && Emulator.screen(MapLoadScreen.class) == null);
		assertEquals(0, Player.tabIndex);
		assertEquals(1, Player.channel);
		// The first resident of the player's area must have no sprite, because test a set the
		// players shown to 0.
		assertNull("no other player shown", SpriteManager.sprites.get(new Integer(Emulator.server.world.areas.get(hero().map).residents.get(0).id)));
		// The model arrives later, so the wait ends only once 1.mdl is cached with its actions
		// loaded.
		Emulator.waitFor("NPC model from 74", () -> GameResources.modelCache.get("1.mdl") instanceof ModelFile
				&& ((ModelFile) GameResources.modelCache.get("1.mdl")).actions != null);
	}

	@Test
	public void c_customerServiceSendsTheQuestionAndNotAnEmptyOne() throws Exception {
		menu('0', '4');
		((TextField) form().get(0)).setString("  Mất đồ  ");
		send();
		// The expected entry has the padding spaces removed and the account as its prefix.
		Emulator.waitFor("35 kept", () -> Emulator.server.world.questions.contains(hero().account + ": Mất đồ"));
		closeDialog();
		menu('0', '4');
		form();
		// Confirming the empty form returns straight to the game with no dialog, and the question
		// count stays at the one from the first send.
		send();
		Emulator.waitFor("game shown", () -> JuiceMIDlet.dsp.getCurrent() == JuiceMIDlet.coreThread);
		// The short pause gives a late dialog time to appear before the test asserts that none
		// did.
		Thread.sleep(500);
		assertNull(Emulator.dialog());
		assertEquals(1, Emulator.server.world.questions.size());
		assertFalse(Emulator.top() instanceof CustomerServiceScreen);
	}

	@Test
	public void d_helpOpensAndCloses() throws Exception {
		menu('0', '5');
		Emulator.waitFor("help", () -> Emulator.top() instanceof HelpScreen);
		assertTrue(((String) Emulator.field(TextPager.class, ((HelpScreen) Emulator.top()).helpText, "text")).length() > 0);
		Emulator.press(RIGHT_SOFT);
		Emulator.waitFor("help closed", () -> !(Emulator.top() instanceof HelpScreen));
	}

	@Test
	public void e_accountInfoComesAsHelpPage() throws Exception {
		menu('0', '7');
		// The security submenu is recognized by having exactly three labels.
		Emulator.waitFor("security menu", () -> Emulator.overlay() instanceof Menu && ((Menu) Emulator.overlay()).labels.length == 3);
		Emulator.press('2');
		Emulator.waitFor("430 page", () -> Emulator.top() instanceof HelpScreen);
		HelpScreen page = (HelpScreen) Emulator.top();
		// The account info arrives as a help page titled with the account, and its text must
		// contain "chưa đặt".
		assertEquals("Tài khoản " + hero().account, page.title);
		assertTrue(((String) Emulator.field(TextPager.class, page.helpText, "text")).contains("chưa đặt"));
		Emulator.press(RIGHT_SOFT);
		Emulator.waitFor("page closed", () -> !(Emulator.top() instanceof HelpScreen));
	}

	@Test
	public void f_securityCodeIsSetThroughTheServerPrompt() throws Exception {
		menu('0', '7');
		Emulator.waitFor("security menu", () -> Emulator.overlay() instanceof Menu && ((Menu) Emulator.overlay()).labels.length == 3);
		Emulator.press('1');
		((CustomForm) form()).setFieldText(1, "2468");
		send();
		Emulator.waitFor("1281 kept", () -> "2468".equals(Emulator.server.world.account(hero().account).securityCode));
		Emulator.waitFor("told", () -> ticker("Đã lưu"));
	}

	@Test
	public void g_passwordChangesThroughTheServerForm() throws Exception {
		menu('0', '7');
		Emulator.waitFor("security menu", () -> Emulator.overlay() instanceof Menu && ((Menu) Emulator.overlay()).labels.length == 3);
		Emulator.press('3');
		((TextField) form().get(0)).setString("newpass");
		send();
		Emulator.waitFor("1271 kept", () -> Emulator.server.world.login(hero().account, "newpass") == 10);
		closeDialog();
	}

	@Test
	public void h_experienceIsAnswered() throws Exception {
		// Top item '3', sub item '6' asks for the experience, and the answer shows up in the
		// ticker.
		menu('3', '6');
		Emulator.waitFor("30 shown", () -> ticker("Kinh nghiệm: 0/100"));
	}

	@Test
	public void i_unstuckMovesNextToTheWalkGridAndSendsThePosition() throws Exception {
		Player p = Player.instance;
		// y is read from width, which unstuck must leave unchanged.
		short y = p.width;
		// posY is put six spacings below zero, off the walk grid, so unstuck has to move it.
		p.posY = (short) (-6 * p.spacing);
		menu('0', '3');
		Emulator.waitFor("position kept", () -> hero().x == -p.spacing);
		assertEquals(-p.spacing, p.posY);
		assertEquals(y, p.width);
		assertTrue(Camera.instance.scene.isWalkable(p.posY + p.spacing, p.width));
	}

	@Test
	public void j_failingScreenSendsAnErrorReport() throws Exception {
		UiScreen failing = new UiScreen() {
			public void update() {
			}

			public void tick() {
			}

			public void setMode(int mode) {
			}

			public void paint(Graphics g) {
			}

			public void release() {
				throw new IllegalStateException("broken screen");
			}
		};
		UIManager.addScreen(failing);
		Emulator.waitFor("7 kept", () -> !Emulator.server.world.reports.isEmpty());
		// Removed again so the broken screen is off the UI stack, which test k expects to be
		// empty.
		UIManager.removeScreen(failing);
		// The report must name the UI entry and carry the exception message.
		assertTrue(Emulator.server.world.reports.get(0).contains("UI:0. UI ") && Emulator.server.world.reports.get(0).contains("broken screen"));
	}

	/** Logging the same account in from elsewhere sends this client 400; any key then leads to the title menu. */
	@Test
	public void k_kickedWhenTheAccountLogsInElsewhere() throws Exception {
		String account = hero().account;
		// A second raw connection to the port given by the MIDlet's Server-Port property;
		// try-with-resources closes it once the notice is seen.
		try (Socket other = new Socket("127.0.0.1", Integer.parseInt(JuiceMIDlet.inst.getAppProperty("Server-Port")))) {
			DataOutputStream out = new DataOutputStream(other.getOutputStream());
			// The same opening bytes and 10001 "s1" handshake that Social.Bot sends; 170 then logs
			// in with the account and the password that g set.
			out.write(new byte[] {0x36, 0x39});
			frame(out, 10001, "s1");
			frame(out, 170, account, "newpass");
			// The kick is seen as Player.instance becoming null while a dialog is shown.
			Emulator.waitFor("offline notice", () -> Player.instance == null && Emulator.dialog() != null);
		}
		assertTrue(UIManager.uiStack.isEmpty());
		Emulator.press(FIRE);
		Emulator.waitFor("title menu", () -> Emulator.top() instanceof MainMenuScreen);
	}

	/**
	 * Frames one client packet: a two-byte length that counts the opcode and body but not itself,
	 * then the opcode and each string in writeUTF form. For 10001 with "s1", the body is 2 opcode
	 * bytes, 2 length bytes and 2 characters, so 6 is written first.
	 */
	private static void frame(DataOutputStream out, int op, String... strings) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.writeShort(op);
		for (String s : strings) {
			b.writeUTF(s);
		}
		out.writeShort(body.size());
		body.writeTo(out);
		out.flush();
	}
}
