package unnamed;

import static org.junit.Assert.assertTrue;

import standin.World;

/** In-game steps shared by the item tests: menus, dialogs and the stand-in's hero. */
final class ItemSteps {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	private ItemSteps() {
	}

	/** The stand-in's copy of the player's character. */
	static World.Hero hero() {
		return Emulator.server.world.hero(Player.instance.targetId);
	}

	static World.Item bagAt(int cell) {
		synchronized (Emulator.server.world) {
			for (World.Item it : hero().items) if (it.bagSlot == cell) return it;
		}
		return null;
	}

	static World.Item wornAt(int slot) {
		synchronized (Emulator.server.world) {
			for (World.Item it : hero().items) if (it.wornSlot == slot) return it;
		}
		return null;
	}

	/** Opens the main menu ('1') and picks the entries with the given digit keys. */
	static void menu(char... digits) throws Exception {
		Emulator.press('1');
		Emulator.waitFor("main menu", () -> Emulator.overlay() instanceof Menu);
		for (char d : digits) {
			Object before = Emulator.overlay();
			Emulator.press(d);
			Emulator.waitFor("menu pick " + d, () -> Emulator.overlay() != before);
		}
	}

	/** Opens the screen's left-soft-key menu and picks its entry with a digit key. */
	static void pick(char digit) throws Exception {
		Emulator.press(LSK);
		Emulator.waitFor("item menu", () -> Emulator.overlay() instanceof Menu);
		Emulator.press(digit);
		Emulator.waitFor("menu closed", () -> Emulator.overlay() == null);
	}

	/** Waits for a dialog whose text contains the words, and returns it. */
	static ChatChannel dialog(String words) throws Exception {
		Emulator.waitFor("dialog \"" + words + "\"", () -> Emulator.dialog() != null && text(Emulator.dialog()).contains(words));
		return Emulator.dialog();
	}

	static String text(ChatChannel c) throws Exception {
		return String.valueOf(Emulator.field(ChatChannel.class, c, "text"));
	}

	/** Answers the shown dialog: yes (fire) or no (right soft key), and waits until it is gone. */
	static void answer(boolean yes) throws Exception {
		ChatChannel shown = Emulator.dialog();
		assertTrue("a dialog is shown", shown != null);
		Emulator.press(yes ? FIRE : RSK);
		Emulator.waitFor("dialog closed", () -> Emulator.dialog() != shown);
	}

	/** Walks until the target is the village chief, fires on it and picks the NPC option with this label. */
	static void talkAndPick(String label) throws Exception {
		for (int i = 0; i < 40 && !(Player.target instanceof TaskNode && "Trưởng thôn".equals(Player.target.tooltip)); i++) {
			Emulator.press(i % 2 == 0 ? LEFT : UP);
		}
		Emulator.press(FIRE);
		Emulator.waitFor("option " + label, () -> row(label) >= 0 && NpcQuestTest.settled());
		PagedMenu list = (PagedMenu) Emulator.field(Quest.class, null, "questListView");
		for (int i = 0; i < 40 && list.selected != row(label); i++) {
			Emulator.press(list.selected < row(label) ? DOWN : UP);
		}
		Emulator.press(FIRE);
	}

	private static int row(String label) {
		for (int i = 0; i < Quest.questList.size(); i++) {
			if (label.equals(((UnitInfo) Quest.questList.elementAt(i)).label)) return i;
		}
		return -1;
	}

	static void presses(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) Emulator.press(key);
	}
}
