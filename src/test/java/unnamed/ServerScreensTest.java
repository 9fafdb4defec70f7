/*
 * Drives the running MIDlet through screens that the server opens, mostly by walking to the chief
 * with ask and picking a talk-tree leaf. Each test then waits for a screen class, a dialog or an
 * LCDUI form. It checks client fields read with Emulator.field against the server's records in
 * NpcQuestTest.state and hero. All tests share one game, entered once in enter, and run in name
 * order, so the letter prefixes fix that order. Later tests start from whatever earlier ones left,
 * and z_offlineNotice runs last because it ends the session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/**
 * Server-driven screens, reached through the chief's talk tree (760) and the menus: check-in (3000,
 * 2100/2102), dialogs and prompts (220, 225, 881, 430, 1166, 1370), battlefield (1250/1251/1253), loot
 * roll (130/131/132), buffs (1182), lists (870/940, 885, 1143) and the vote (910), titles, cultivation, and going offline (400).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerScreensTest {
	/**
	 * Key codes handed to Emulator.press; only these negative values and plain characters are
	 * pressed here.
	 */
	static final int DOWN = -2, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void enter() throws Exception {
		// Runs once for the class, so every test after it works in the same logged-in game and
		// keeps the state the previous test left.
		Emulator.enterGame();
	}

	/** A talk-tree leaf of the chief that the stand-in answers with a screen. */
	static void ask(String leaf) throws Exception {
		// back is called before rumor so that each leaf is picked from what back leaves, whatever
		// screen the last test ended on.
		NpcQuestTest.back();
		NpcQuestTest.rumor(leaf);
	}

	static void waitTop(Class<?> type) throws Exception {
		// isInstance also accepts subclasses; the simple name only labels the wait.
		Emulator.waitFor(type.getSimpleName(), () -> type.isInstance(Emulator.top()));
	}

	/** Presses a command of the LCDUI form on the display, as its soft key does. */
	static void command(String label) throws Exception {
		Displayable d = JuiceMIDlet.dsp.getCurrent();
		Command c = null;
		// getCommands is not public on Displayable, so it is reached by reflection and made
		// accessible before it is called.
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		// The loop does not stop at a match, so when two commands share a label the last one is
		// used; with no match c stays null.
		for (Object o : (java.util.Vector) commands.invoke(d)) {
			if (((Command) o).getLabel().equals(label)) {
				c = (Command) o;
			}
		}
		((CommandListener) Emulator.field(Displayable.class, d, "listener")).commandAction(c, d);
	}

	@Test
	public void a_checkInOncePerDay() throws Exception {
		// The money is read before the check-in so the reward can be checked as a difference:
		// money + 10 after one check-in.
		int money = NpcQuestTest.hero().money;
		ask("Điểm danh");
		waitTop(CheckInScreen.class);
		// Waiting for entries keeps the key press from reaching the screen before its days have
		// arrived.
		Emulator.waitFor("days", () -> Emulator.field(CheckInScreen.class, Emulator.top(), "entries") != null);
		Emulator.press(LSK);
		Emulator.waitFor("checked in", () -> NpcQuestTest.state().checkinDays == 1);
		Emulator.waitFor("client marks it", () -> (Boolean) Emulator.field(CheckInScreen.class, Emulator.top(), "signedToday"));
		assertEquals(money + 10, NpcQuestTest.hero().money);
		Emulator.press(LSK);
		Emulator.waitFor("closed", () -> !(Emulator.top() instanceof CheckInScreen));
		// A second check-in on the same day must change nothing: signedDays stays 1 and the money
		// stays at money + 10.
		ask("Điểm danh");
		waitTop(CheckInScreen.class);
		Emulator.press(LSK);
		Emulator.waitFor("already done today", () -> (Boolean) Emulator.field(CheckInScreen.class, Emulator.top(), "signedToday"));
		assertEquals(1, ((Byte) Emulator.field(CheckInScreen.class, Emulator.top(), "signedDays")).intValue());
		assertEquals(money + 10, NpcQuestTest.hero().money);
	}

	@Test
	public void b_battlefieldFromDialog() throws Exception {
		ask("Chiến trường");
		Emulator.waitFor("question", () -> Emulator.dialog() != null);
		Emulator.press(LSK);
		waitTop(BattlefieldScreen.class);
		assertTrue(NpcQuestTest.state().inBattle);
		// The count starts at 1 for the player and adds one for each server hero with an empty
		// account. With, say, two such heroes the battlefield list must hold 3 entries.
		int roster = 1;
		for (World.Hero p : Emulator.server.world.everyone()) {
			roster += p.account.isEmpty() ? 1 : 0;
		}
		assertEquals(roster, BattlefieldLoader.entries.length);
		// The test waits until ScoreDisplay.leftValue is 0 or more before leaving with RSK.
		Emulator.waitFor("scores", () -> ScoreDisplay.leftValue >= 0);
		Emulator.press(RSK);
		Emulator.waitFor("left", () -> !NpcQuestTest.state().inBattle);
	}

	@Test
	public void c_quizPromptSendsTheChoice() throws Exception {
		ask("Câu đố");
		Emulator.waitFor("quiz form", () -> JuiceMIDlet.dsp.getCurrent() instanceof CustomForm);
		CustomForm f = (CustomForm) JuiceMIDlet.dsp.getCurrent();
		// Picking the second choice must make the server keep the answer "5", which ties that
		// index to that answer.
		f.choiceGroup.setSelectedIndex(1, true);
		command(f.confirmCommand.getLabel());
		Emulator.waitFor("answer kept", () -> NpcQuestTest.state().answers.contains("5"));
		Emulator.waitFor("result", () -> Emulator.dialog() != null);
	}

	@Test
	public void d_nicknamePromptAsksFirst() throws Exception {
		ask("Biệt danh");
		Emulator.waitFor("question", () -> Emulator.dialog() != null);
		Emulator.press(LSK);
		Emulator.waitFor("name form", () -> JuiceMIDlet.dsp.getCurrent() instanceof CustomForm);
		CustomForm f = (CustomForm) JuiceMIDlet.dsp.getCurrent();
		// Field 0 of the form gets the nickname before confirming; the server must then keep
		// exactly that text.
		f.setFieldText(0, "Gió");
		command(f.confirmCommand.getLabel());
		Emulator.waitFor("nickname kept", () -> "Gió".equals(NpcQuestTest.state().nickname));
	}

	@Test
	public void e_helpFromServer() throws Exception {
		ask("Hướng dẫn");
		waitTop(HelpScreen.class);
		assertEquals("Hướng dẫn", ((HelpScreen) Emulator.top()).title);
		Emulator.press(RSK);
		Emulator.waitFor("closed", () -> !(Emulator.top() instanceof HelpScreen));
	}

	@Test
	public void f_letterFormSendsText() throws Exception {
		ask("Gửi thư");
		Emulator.waitFor("letter form", () -> JuiceMIDlet.dsp.getCurrent() instanceof Form);
		Form f = (Form) JuiceMIDlet.dsp.getCurrent();
		((TextField) f.get(0)).setString("Chào ông");
		// The command is found by its label, so the label here has to match the form's command
		// text exactly.
		command("Gửi");
		Emulator.waitFor("letter kept", () -> NpcQuestTest.state().letters.contains("Trưởng thôn: Chào ông"));
	}

	@Test
	public void g_buffListShowsTheServersText() throws Exception {
		NpcQuestTest.back();
		// '#' then '2' opens GuildListCanvas; with no buffs yet the list is checked to close on
		// the keys below.
		Emulator.press('#');
		Emulator.press('2');
		waitTop(GuildListCanvas.class);
		Emulator.press(Emulator.UP);                                // no buffs yet: up, then confirm closes the list
		Emulator.press(FIRE);
		Emulator.waitFor("empty list closed", () -> !(Emulator.top() instanceof GuildListCanvas));
		ask("Chúc phúc");
		// Once the server grants the buff the player holds exactly one, and the reopened list is
		// then fired on its first row.
		Emulator.waitFor("buff", () -> Player.instance.buffs.size() == 1);
		NpcQuestTest.back();
		Emulator.press('#');
		Emulator.press('2');
		waitTop(GuildListCanvas.class);
		Emulator.press(FIRE);
		// The first buff's title must equal the server's text exactly, so the client shows the
		// string it was sent.
		Emulator.waitFor("description", () -> "Tăng 10% kinh nghiệm trong 10 phút".equals(((PlayerRecord) Player.instance.buffs.elementAt(0)).title));
		NpcQuestTest.back();
	}

	@Test
	public void h_bannerNotice() throws Exception {
		ask("Thông báo");
		// The banner counts as shown once Camera.currentItem carries the server's title.
		Emulator.waitFor("banner", () -> Camera.currentItem != null && "Lễ hội".equals(Camera.currentItem.title));
	}

	@Test
	public void i_lootRollNeedAndTimeout() throws Exception {
		ask("Kho báu");
		Emulator.waitFor("roll", () -> UIManager.hasScreen("UIRoll"));
		// Answering the roll with LSK must win the item: item 203 appears at the server and the
		// server has no open roll left.
		Emulator.press(LSK);
		Emulator.waitFor("won", () -> hasItem(203) && NpcQuestTest.state().rolls.isEmpty());
		ask("Kho báu");
		Emulator.waitFor("roll", () -> UIManager.hasScreen("UIRoll"));
		// No key is pressed for 4500 ms, so the roll has to end by its own time limit; both the
		// UIRoll screen and GameItemManager.rolls must then be empty.
		Thread.sleep(4500);
		Emulator.waitFor("time ran out", () -> !UIManager.hasScreen("UIRoll") && GameItemManager.rolls.isEmpty());
		// The server keeps a single roll record and the hero still holds only one item 203, so the
		// roll that timed out gave nothing.
		assertEquals(1, NpcQuestTest.state().rolls.size());
		int count = 0;
		for (World.Item it : NpcQuestTest.hero().items) {
			count += it.id == 203 ? 1 : 0;
		}
		assertEquals(1, count);
	}

	/**
	 * Scans the server's copy of the hero's items, in any slot, for the id.
	 */
	static boolean hasItem(int id) {
		for (World.Item it : NpcQuestTest.hero().items) {
			if (it.id == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void j_mallPromptOpensMall() throws Exception {
		ask("Cửa hàng");
		Emulator.waitFor("prompt", () -> Emulator.dialog() != null);
		Emulator.press(LSK);
		waitTop(ShopScreen.class);
	}

	@Test
	public void k_serverListWithServerAction() throws Exception {
		ask("Bảng xếp hạng");
		// The ranking counts as loaded only once the screen's labelIds field is set, not merely
		// when it is on top.
		Emulator.waitFor("ranking", () -> Emulator.top() instanceof WayfindingScreen
				&& Emulator.field(WayfindingScreen.class, Emulator.top(), "labelIds") != null);
		// LSK opens the options and '1' picks the first, which must end in a dialog about the
		// chosen player.
		Emulator.press(LSK);
		Emulator.press('1');
		Emulator.waitFor("player shown", () -> Emulator.dialog() != null);
		ask("Bầu cử");                                               // action 10: the vote (1650 -> 910 -> 1166)
		Emulator.waitFor("players", () -> Emulator.top() instanceof WayfindingScreen
				&& Emulator.field(WayfindingScreen.class, Emulator.top(), "entries") != null);
		Emulator.press(LSK);
		Emulator.press('2');
		// After one vote the dialog must read exactly this text with the count 1.
		assertEquals("Đã bỏ phiếu. Số phiếu: 1", Social.dialogText());
	}

	@Test
	public void l_enemyAndQuestLists() throws Exception {
		NpcQuestTest.menu('5', '6');
		Emulator.waitFor("enemies", () -> Emulator.top() instanceof WayfindingScreen
				&& Emulator.field(WayfindingScreen.class, Emulator.top(), "entries") != null);
		// The enemy list has loaded but is empty: its entries array has length 0.
		assertEquals(0, ((StringUtil[]) Emulator.field(WayfindingScreen.class, Emulator.top(), "entries")).length);
		NpcQuestTest.back();
		Emulator.press('#');
		Emulator.press('4');
		Emulator.waitFor("open quests", () -> Emulator.top() instanceof WayfindingScreen
				&& Emulator.field(WayfindingScreen.class, Emulator.top(), "entries") != null);
		StringUtil[] rows = (StringUtil[]) Emulator.field(WayfindingScreen.class, Emulator.top(), "entries");
		assertEquals("Tin đồn trong thôn", rows[0].text);
		// forgetPath clears the old route first, so the path target checked below can only come
		// from this choice.
		NpcQuestTest.forgetPath();
		Emulator.press(LSK);
		Emulator.press('1');
		// The walk must head for the index of the first quest row, the one chosen with '1'.
		Emulator.waitFor("walks to the giver", () -> NpcQuestTest.pathTarget() == rows[0].index);
		Emulator.press(-4);
	}

	@Test
	public void m_titlesUsedAndDiscarded() throws Exception {
		NpcQuestTest.menu('3', '8');
		Emulator.waitFor("titles", () -> Emulator.top() instanceof ItemListScreen
				&& ((java.util.Vector) Emulator.field(ItemListScreen.class, Emulator.top(), "items")).size() == 2);
		((ItemListScreen) Emulator.top()).paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		Emulator.press(LSK);
		Emulator.press('1');
		Emulator.waitFor("in use", () -> NpcQuestTest.state().currentTitle == 1);
		// After the title is put in use, the first UserInfo in the client list must have gender 1,
		// the same value as currentTitle at the server.
		Emulator.waitFor("shown current", () -> ((UserInfo) ((java.util.Vector) Emulator.field(ItemListScreen.class, Emulator.top(), "items")).elementAt(0)).gender == 1);
		Emulator.press(LSK);
		Emulator.press('3');
		// Discarding with '3' must leave the server one title and no current title (-1); the
		// client list then drops to one row.
		Emulator.waitFor("discarded", () -> NpcQuestTest.state().titles.size() == 1 && NpcQuestTest.state().currentTitle == -1);
		Emulator.waitFor("gone from the list", () -> ((java.util.Vector) Emulator.field(ItemListScreen.class, Emulator.top(), "items")).size() == 1);
	}

	@Test
	public void n_cultivationWalksToTask() throws Exception {
		NpcQuestTest.menu('3', '9');
		Emulator.waitFor("cultivation", () -> Emulator.top() instanceof TaskListScreen
				&& !(Boolean) Emulator.field(TaskListScreen.class, Emulator.top(), "loading"));
		// The old path is forgotten before the three FIRE presses and '1', so the target checked
		// afterwards comes from this choice.
		NpcQuestTest.forgetPath();
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		Emulator.press('1');
		Emulator.waitFor("walks to the chief", () -> !(Emulator.top() instanceof TaskListScreen));
		// The route must point at the chief's targetId, the task's giver.
		Emulator.waitFor("path to the chief", () -> NpcQuestTest.pathTarget() == NpcQuestTest.chief().targetId);
		Emulator.press(-4);
	}

	@Test
	public void z_offlineNotice() throws Exception {
		World.Hero h = NpcQuestTest.hero();
		ask("Rời khỏi");
		// Going offline must clear Player.instance and show a dialog; the server's hero then has
		// no online session and no UIScene screen remains.
		Emulator.waitFor("offline", () -> Player.instance == null && Emulator.dialog() != null);
		assertNull(h.online);
		assertFalse(UIManager.hasScreen("UIScene"));
	}
}
