package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.NpcJobs;
import standin.World;

/**
 * Talking to the village chief (750/751, 760), its quest chain (81/82, 83/84, 85, 86/87, 71, 72, 92, 95), the
 * quest log, auto-path (70, 13) and a quest linked in chat (1140/1141), the achievement of a quest
 * (1500/1490), its services (store, auction, repair, teleport 790/793) and the map's list (320), through the
 * MIDlet against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcQuestTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
	}

	static World.Hero hero() {
		return Emulator.server.world.hero(Player.instance.targetId);
	}

	static NpcJobs.State state() {
		return NpcJobs.state(hero());
	}

	static World.Thing chief() {
		for (World.Thing t : Emulator.server.world.areas.get(hero().map & ~0xFF).things) {
			if (t.gives.length > 0) {
				return t;
			}
		}
		return null;
	}

	/**
	 * The target of the last path request (13) the stand-in got for this character. Kept after the walk: the
	 * stand-in's pathTarget is cleared by 56 when the walk ends, which a short walk can reach before a poll.
	 */
	static int pathTarget() {
		return hero().pathAsked;
	}

	/** Forgets the last path request, before a step that asks for one (the target may be the same as before). */
	static void forgetPath() {
		hero().pathAsked = -1;
	}

	static Quest quest() {
		Object top = Emulator.top();
		return top instanceof Quest ? (Quest) top : null;
	}

	/** Walks until the nearest target is the map's chief, then fires on it: the NPC screen opens in its list. */
	static Quest talk() throws Exception {
		for (int i = 0; i < 40 && !(Player.target instanceof TaskNode && "Trưởng thôn".equals(Player.target.tooltip)); i++) {
			Emulator.press(i % 2 == 0 ? LEFT : UP);
		}
		Emulator.press(FIRE);
		Emulator.waitFor("NPC screen", () -> quest() != null && (quest().screenState == 15 || quest().screenState == 30));
		return quest();
	}

	/** The row of the NPC list with this label, moved to and picked with the fire key. */
	static void option(String label) throws Exception {
		Emulator.waitFor("option " + label, () -> row(label) >= 0 && settled());
		PagedMenu list = (PagedMenu) Emulator.field(Quest.class, null, "questListView");
		select(list, row(label));
		Emulator.press(FIRE);
	}

	/**
	 * The NPC screen's list is rebuilt (cursor back to 0) by the 751 options and the 82 tasks the screen asked
	 * for on opening (750, then 81 when tasks are missing: state 10 until 82): rows are picked once both are in.
	 */
	static boolean settled() throws Exception {
		return quest() != null && quest().screenState == 15 && Emulator.field(Quest.class, quest(), "npcOptions") != null;
	}

	private static int row(String label) {
		Vector list = Quest.questList;
		for (int i = 0; i < list.size(); i++) {
			if (label.equals(((UnitInfo) list.elementAt(i)).label)) {
				return i;
			}
		}
		return -1;
	}

	/** Moves a list's cursor to the row with the arrow keys, the shorter way round (the lists wrap). */
	static void select(PagedMenu list, int row) throws Exception {
		for (int i = 0; i < 40 && list.selected != row; i++) {
			int n = list.items.length, down = (row - list.selected + n) % n;
			tap(down <= n - down ? DOWN : UP);
		}
		assertEquals(row, list.selected);
	}

	/** A short key press for moving in lists (a frame is 80 ms); select() repeats it until the row is reached. */
	static void tap(int key) throws Exception {
		Emulator.hold(key, 110, 90);
	}

	/** Opens the chief's talk tree and picks the child nodes by name, down to a leaf. */
	static void rumor(String... path) throws Exception {
		talk();
		option("Trò chuyện");
		for (String name : path) {
			Emulator.waitFor("talk tree", () -> Emulator.top() instanceof RumorScreen);
			TreeNode[] kids = RumorScreen.currentNpc.children;
			int row = -1;
			for (int i = 0; i < kids.length; i++) {
				if (kids[i].name.equals(name)) {
					row = i;
				}
			}
			select((PagedMenu) Emulator.field(RumorScreen.class, Emulator.top(), "menu"), row);
			Emulator.press(FIRE);
		}
	}

	/** Closes screens with the right soft key until the map scene is on top. */
	static void back() throws Exception {
		for (int i = 0; i < 8 && !(Emulator.top() instanceof ItemBar && Emulator.dialog() == null && Emulator.overlay() == null); i++) {
			Emulator.press(RSK);
		}
	}

	/** Main menu (key 1), then the digits of the sub menus. */
	static void menu(char... digits) throws Exception {
		back();
		Emulator.press('1');
		Object[] shown = {null};
		for (char d : digits) {
			// each digit opens a new menu in the overlay slot: wait for it, not for the one it replaces
			Emulator.waitFor("menu", () -> Emulator.overlay() != null && Emulator.overlay() != shown[0]);
			shown[0] = Emulator.overlay();
			Emulator.press(d);
		}
	}

	@Test
	public void a_talkListsServicesOptionsAndQuest() throws Exception {
		talk();
		for (String label : new String[] {"Lưu trữ", "驿站", "Bán đấu giá", "Trò chuyện", "Sửa chữa", "Tin đồn trong thôn"}) {
			Emulator.waitFor(label, () -> row(label) >= 0);
		}
		assertEquals(-126, TaskManager.findTask(1).priority);
	}

	@Test
	public void b_acceptQuest() throws Exception {
		option("Tin đồn trong thôn");
		Emulator.waitFor("quest detail", () -> quest().screenState == 30);
		Emulator.press(LSK);
		Emulator.waitFor("accepted", () -> TaskManager.findTask(1).priority == -125);
		assertEquals(1, state().status(1));
		assertEquals(1, TaskManager.activeIds[0]);
		back();
	}

	@Test
	public void c_rumorTreeReachesQuestGoal() throws Exception {
		rumor("Tin đồn", "Chuyện lạ");
		Emulator.waitFor("quest complete", () -> TaskManager.findTask(1).priority == -123);
		assertEquals(2, state().status(1));
		back();
	}

	@Test
	public void d_handInWithChosenReward() throws Exception {
		int money = hero().money;
		Quest q = talk();
		Emulator.waitFor("complete quest opens", () -> q.screenState == 30 && q.selectedQuest == TaskManager.findTask(1));
		// fire on the shown quest's first item opens that item's detail (90 -> 91)
		Emulator.press(FIRE);
		Emulator.waitFor("item detail", () -> Emulator.dialog() != null && Emulator.dialog().subComponent != null
				&& "Bình máu".equals(GameItemManager.selectedItem.itemName));
		Emulator.press(RSK);
		Emulator.waitFor("detail closed", () -> Emulator.dialog() == null);
		assertEquals(30, q.screenState);
		Emulator.press(LSK);
		Emulator.waitFor("choose a reward", () -> Emulator.dialog() != null);
		Emulator.press(RSK);
		Emulator.press(LSK);
		Emulator.waitFor("handed in", () -> TaskManager.findTask(1).priority == -122);
		assertEquals(3, state().status(1));
		assertEquals(money + 50, hero().money);
		boolean hat = false;
		for (World.Item it : hero().items) {
			hat |= it.id == 201;
		}
		assertTrue("the chosen reward", hat);
		Emulator.waitFor("next quest linked", () -> TaskManager.findTask(2) != null && TaskManager.findTask(2).priority == -126);
		back();
	}

	@Test
	public void e_servicesOpenTheirScreens() throws Exception {
		String[][] routes = {{"Bán đấu giá", "AuctionScreen"}, {"Sửa chữa", "RepairScreen"}, {"驿站", "TeleportScreen"}};
		for (String[] r : routes) {
			talk();
			option(r[0]);
			Emulator.waitFor(r[1], () -> Emulator.top().getClass().getSimpleName().equals(r[1]));
			back();
		}
	}

	@Test
	public void f_teleportRefusesThenMovesToTheNextGoal() throws Exception {
		talk();
		option("Thăm Ngoại ô");
		Emulator.waitFor("quest detail", () -> quest().screenState == 30);
		Emulator.press(LSK);
		Emulator.waitFor("accepted", () -> TaskManager.findTask(2).priority == -125);
		back();
		talk();
		option("驿站");
		Emulator.waitFor("destinations", () -> Emulator.top() instanceof TeleportScreen
				&& ((Vector) Emulator.field(TeleportScreen.class, Emulator.top(), "entries")).size() == 3
				// 791 fills the entries first, then rebuilds the list (cursor back to 0)
				&& ((PagedMenu) Emulator.field(TeleportScreen.class, Emulator.top(), "list")).items.length == 3);
		TeleportScreen tp = (TeleportScreen) Emulator.top();
		PagedMenu list = (PagedMenu) Emulator.field(TeleportScreen.class, tp, "list");
		Vector rows = (Vector) Emulator.field(TeleportScreen.class, tp, "entries");
		int money = hero().money, town = hero().map;
		for (int cost : new int[] {500, 20, 10}) {
			for (int i = 0; i < rows.size(); i++) {
				if (((TeleportEntry) rows.elementAt(i)).minLevel == cost) {
					select(list, i);
				}
			}
			Emulator.press(FIRE);
			if (cost != 10) {
				Emulator.waitFor("refusal", () -> Emulator.dialog() != null);
				Emulator.press(FIRE);
				Emulator.waitFor("refusal closed", () -> Emulator.dialog() == null);
				assertEquals(money, hero().money);
			}
		}
		Emulator.waitFor("new area", () -> Player.instance.mapId == town + 1 && Emulator.screen(MapLoadScreen.class) == null);
		assertEquals(town + 1, hero().map);
		assertEquals(money - 10, hero().money);
		Emulator.waitFor("quest goal reached there", () -> TaskManager.findTask(2).priority == -123);
		Emulator.waitFor("offer to walk back", () -> Emulator.dialog() != null);
		forgetPath();
		Emulator.press(LSK);
		Emulator.waitFor("path home asked", () -> pathTarget() == chief().targetId);
	}

	@Test
	public void g_backInTownWithTheChainAndSceneList() throws Exception {
		int town = hero().map & ~0xFF;
		Emulator.waitFor("back in town", () -> Player.instance.mapId == town && Emulator.screen(MapLoadScreen.class) == null);
		Emulator.waitFor("chief holds quest 2 again (71)", () -> {
			for (java.util.Enumeration e = SpriteManager.sprites.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof TaskNode && ((TaskNode) o).prereqIds != null && ((TaskNode) o).prereqIds.length == 2) {
					return true;
				}
			}
			return false;
		});
		menu('5', '2');
		Emulator.waitFor("scene list", () -> Emulator.top() instanceof WayfindingScreen
				&& ((PagedMenu) Emulator.field(WayfindingScreen.class, Emulator.top(), "list")).items != null);
		WayfindingScreen screen = (WayfindingScreen) Emulator.top();
		StringUtil[] entries = (StringUtil[]) Emulator.field(WayfindingScreen.class, screen, "entries");
		int wolf = -1;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].text.equals("Sói hoang")) {
				wolf = i;
			}
		}
		select((PagedMenu) Emulator.field(WayfindingScreen.class, screen, "list"), wolf);
		forgetPath();
		Emulator.press(LSK);
		Emulator.press('1');
		int target = entries[wolf].index;
		Emulator.waitFor("path to the wolf asked", () -> pathTarget() == target);
		Emulator.press(LEFT);
	}

	@Test
	public void h_questLogShowsDetailAndAutoPaths() throws Exception {
		menu('6');
		Emulator.waitFor("quest log", () -> Emulator.top() instanceof TaskScreen && ((TaskScreen) Emulator.top()).taskList != null);
		TaskScreen log = (TaskScreen) Emulator.top();
		assertEquals("Thăm Ngoại ô", log.tasks[0].label);
		Emulator.press(LSK);
		Emulator.press('1');
		Emulator.waitFor("quest detail", () -> Emulator.top() instanceof QuestDetailScreen);
		Emulator.press(RSK);
		Emulator.waitFor("back to the log", () -> Emulator.top() == log);
		forgetPath();
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		Emulator.waitFor("log closes", () -> !(Emulator.top() instanceof TaskScreen));
		Emulator.waitFor("path to the chief asked", () -> pathTarget() == chief().targetId);
		Emulator.waitFor("talks to the chief on arrival", () -> quest() != null);
		back();
	}

	/** A quest linked in chat (800 -> 801) is opened from the chat line's menu: 1140 -> 1141, the quest detail. */
	@Test
	public void hb_questLinkInChatOpensItsDetail() throws Exception {
		Emulator.press('0');
		Emulator.waitFor("chat", () -> Emulator.top() instanceof ChatPhraseView);
		Emulator.press('0');
		Emulator.waitFor("chat form", () -> nox.midlet.JuiceMIDlet.dsp.getCurrent() instanceof ChatForm);
		ChatForm form = (ChatForm) nox.midlet.JuiceMIDlet.dsp.getCurrent();
		command(form, form.insertMissionCommand);
		Emulator.waitFor("quest picker", () -> Emulator.top() instanceof TaskScreen && ((TaskScreen) Emulator.top()).taskList != null);
		Emulator.press(LSK);
		Emulator.waitFor("chat form", () -> nox.midlet.JuiceMIDlet.dsp.getCurrent() == form);
		form.messageField.setString("Xem");
		command(form, form.sendCommand);
		Emulator.waitFor("own line", () -> GameEventHandler.messageQueues[7] != null && GameEventHandler.messageQueues[7].size() > 0);
		Emulator.press(RIGHT);
		Emulator.press(LSK);
		Emulator.waitFor("line menu", () -> Emulator.overlay() instanceof Menu);
		Emulator.press('4');
		Emulator.waitFor("quest detail", () -> Emulator.top() instanceof QuestDetailScreen);
		assertEquals("Thăm Ngoại ô", ((UnitInfo) Emulator.field(QuestDetailScreen.class, Emulator.top(), "quest")).label);
		back();
	}

	/** The client's error reports (7) the stand-in has got so far. */
	static int errors() {
		int n = 0;
		for (int i = 0; i < Emulator.server.world.reports.size(); i++) {
			n += Emulator.server.world.reports.get(i).contains("ERROR") ? 1 : 0;
		}
		return n;
	}

	static void command(javax.microedition.lcdui.Displayable d, javax.microedition.lcdui.Command c) throws Exception {
		((javax.microedition.lcdui.CommandListener) Emulator.field(javax.microedition.lcdui.Displayable.class, d, "listener")).commandAction(c, d);
	}

	@Test
	public void i_achievementOfTheQuestIsClaimed() throws Exception {
		menu('3', '7');
		Emulator.waitFor("achievements", () -> Emulator.top() instanceof AchievementScreen && TeamManager.groups.size() == 2
				&& ((PagedMenu) Emulator.field(AchievementScreen.class, Emulator.top(), "groupMenu")).items.length == 2);
		Emulator.press(FIRE);
		Emulator.press(LSK);
		Emulator.press('1');
		Emulator.waitFor("claimed", () -> state().claimed.contains(Integer.valueOf(1)));
		Emulator.waitFor("rewards cleared", () -> ((ServerGroup) TeamManager.groups.elementAt(0)).nodes[0].subItems.length == 0);
		boolean badge = false;
		for (World.Item it : hero().items) {
			badge |= it.id == 301;
		}
		assertTrue(badge);
		// with no rewards left, fire in the reward row does nothing; up goes back to the list
		int errors = errors();
		Emulator.press(RIGHT);
		Emulator.press(FIRE);
		Thread.sleep(1000);
		assertEquals(errors, errors());
		Emulator.press(UP);
		Emulator.press(DOWN);
		Emulator.press(LSK);
		Emulator.press('1');
		Emulator.waitFor("not reached yet", () -> Emulator.dialog() != null);
		assertEquals(1, state().claimed.size());
		back();
	}

	/** Back through the character list: the quest log comes again with the character (95), then a quest is dropped (92 -> 72). */
	@Test
	public void j_questLogComesBackAndAQuestIsAbandoned() throws Exception {
		menu('0', '1');
		Emulator.waitFor("character list", () -> Emulator.top() instanceof CharacterSelectScreen
				&& ((Integer) Emulator.field(CharacterSelectScreen.class, Emulator.top(), "characterCount")).intValue() == 1);
		Emulator.press(FIRE);
		Emulator.waitFor("map scene", () -> Player.instance != null && Emulator.screen(MainHud.class) != null
				&& Emulator.screen(MapLoadScreen.class) == null && SpriteManager.sprites.size() > 1);
		Emulator.waitFor("quest log from 95", () -> TaskManager.activeIds != null && TaskManager.activeIds.length == 1
				&& TaskManager.activeIds[0] == 2 && TaskManager.findTask(2).priority == -123);
		menu('6');
		Emulator.waitFor("quest log", () -> Emulator.top() instanceof TaskScreen && ((TaskScreen) Emulator.top()).taskList != null);
		Emulator.press(LSK);
		Emulator.press('2');
		Emulator.waitFor("confirm", () -> Emulator.dialog() != null);
		Emulator.press(LSK);
		Emulator.waitFor("dropped", () -> state().status(2) == 0);
		assertEquals(-126, TaskManager.findTask(2).priority);
		assertEquals(0, TaskManager.activeIds.length);
		back();
	}

	/** The store route last: the store screen waits for its list (700 -> 705) before its keys work. */
	@Test
	public void z_storeRoute() throws Exception {
		talk();
		option("Lưu trữ");
		Emulator.waitFor("store", () -> Emulator.top() instanceof SellScreen);
		assertEquals(chief().shops[0], ShopManager.requiredIds[0]);
	}
}
