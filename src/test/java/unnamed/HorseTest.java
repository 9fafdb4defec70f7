/*
 * Drives the player's client through the stable screen with raw key codes and checks each step on
 * both sides: the client's HorseManager.horses and the server's HorseJobs.Stable for the same
 * hero. Tests run in name order and build on one another. Mount 1 is fed before it is ridden,
 * mount 2 is activated, mount 0 is fostered and geared, and mount 1 is released at the end,
 * leaving two mounts. pick() moves the list cursor, option() opens the stable menu and answer()
 * confirms or declines a dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.HorseJobs;
import standin.ShopJobs;

/**
 * The stable (menu 200, 1026) and its mounts: ride (1000 -> 1010 and the .hmb by 73) and dismount (1022),
 * feed (1050/1060), activate (1002/1003/1004, the charm bought in the mall its prompt opens), foster
 * (1070/1080, 1083/1085), gear (1038/1036/1005), skill lock and reset (1046/1048, 1042), release
 * (1090/1100), through the MIDlet against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HorseTest {
	/**
	 * Key codes passed to Emulator.press, with the same values that ItemSteps and NpcQuestTest
	 * use.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
	}

	static HorseJobs.Stable stable() {
		// The server's record of the player's stable, read to check what the client shows.
		return HorseJobs.stable(ShopTest.hero());
	}

	static Bag horse(int index) {
		// The client's mount at this list index. Its count field is compared with rideHorseId and
		// used as the id in h_.
		return HorseManager.horses[index];
	}

	/** The stable's menu (left soft key) and the entry with this digit. */
	static void option(char digit) throws Exception {
		ShopTest.option(digit);
	}

	/** Moves the stable list's cursor to the mount with this index. */
	static void pick(int index) throws Exception {
		// Presses at most 8 times, one row toward the index each time; the assert fails if the
		// cursor did not get there.
		for (int i = 0; i < 8 && HorseStableScreen.selectedIndex != index; i++) {
			Emulator.press(HorseStableScreen.selectedIndex < index ? DOWN : UP);
		}
		assertEquals(index, HorseStableScreen.selectedIndex);
	}

	/** Answers the shown dialog: yes (fire) or no (right soft key). */
	static void answer(String words, boolean yes) throws Exception {
		Emulator.waitFor("dialog \"" + words + "\"", () -> Emulator.dialog() != null && ShopTest.text().contains(words));
		// The shown dialog is kept so the wait ends only once that dialog is replaced or gone.
		ChatChannel shown = Emulator.dialog();
		Emulator.press(yes ? FIRE : RSK);
		Emulator.waitFor("dialog closed", () -> Emulator.dialog() != shown);
	}

	@Test
	public void a_stableListsTheMounts() throws Exception {
		NpcQuestTest.menu('3', '5');
		Emulator.waitFor("stable", () -> Emulator.top() instanceof HorseStableScreen);
		assertEquals(3, HorseManager.horses.length);
		assertEquals("Ngựa nâu", horse(0).title);
	}

	@Test
	public void b_hungryMountCannotBeRidden() throws Exception {
		// Mount 1 is hungry, so riding it is refused and both client and server keep -1 for no
		// mount.
		pick(1);
		option('1');
		ShopTest.dialog("Cần phải được cho ăn để đi xe");
		assertEquals(-1, Player.instance.rideHorseId);
		assertEquals(-1, stable().riding);
	}

	@Test
	public void c_fedMountIsRiddenAndShown() throws Exception {
		// Feeding uses up one FEED item and sets quality to 35, after which the same ride option
		// succeeds.
		int feed = ShopTest.held(ShopJobs.FEED);
		option('2');
		Emulator.waitFor("fed", () -> horse(1).quality == 35);
		assertEquals(feed - 1, ShopTest.held(ShopJobs.FEED));
		option('1');
		Emulator.waitFor("riding", () -> Player.instance.rideHorseId == horse(1).count);
		assertEquals(horse(1).count, stable().riding);
		// spacing is 8 while riding; d_ expects it back at 5 on foot.
		assertEquals(8, Player.instance.spacing);
		// The mount's model loads after the ride is recorded, so it gets its own wait.
		Emulator.waitFor("mount model", () -> Player.instance.nameNode != null && Player.instance.nameNode.spriteSet != null);
	}

	@Test
	public void d_dismount() throws Exception {
		option('1');
		Emulator.waitFor("on foot", () -> Player.instance.rideHorseId == -1);
		assertEquals(-1, stable().riding);
		assertEquals(5, Player.instance.spacing);
	}

	@Test
	public void e_expiredMountIsActivatedWithACharmFromTheMall() throws Exception {
		// Mount 2 is expired. Riding it opens a charm prompt, and yes opens the mall with row 1
		// selected.
		pick(2);
		option('1');
		answer("Phù kích hoạt", true);
		Emulator.waitFor("mall at the charm", () -> Emulator.top() instanceof ShopScreen
				&& ((Byte) Emulator.field(ShopScreen.class, Emulator.top(), "state")).byteValue() == 1
				&& ((PagedMenu) Emulator.field(ShopScreen.class, Emulator.top(), "menu")).selected == 1);
		// Buys one charm and returns with the right soft key. Riding again spends the charm,
		// clears flagA and leaves no charm held.
		option('2');
		ShopTest.type("1");
		answer("Phù kích hoạt", true);
		ShopTest.dialog("Mua đạo cụ thanh toán thành công");
		Emulator.press(RSK);
		Emulator.waitFor("stable", () -> Emulator.top() instanceof HorseStableScreen);
		option('1');
		ShopTest.dialog("成功");
		assertEquals(0, horse(2).flagA);
		assertEquals(0, ShopTest.held(ShopJobs.CHARM));
		Emulator.waitFor("note", () -> "Còn 30 ngày".equals(horse(2).note));
	}

	@Test
	public void f_fosterNeedsFoodThenEnds() throws Exception {
		pick(0);
		// Asking for 5 foods brings the shortage dialog, which is declined. 1 food succeeds with
		// state 1, and option 5 again ends fostering back to state 0.
		option('5');
		ShopTest.type("5");
		answer("không đủ nuôi dưỡng", false);
		option('5');
		ShopTest.type("1");
		ShopTest.dialog("Thúc đẩy sự thành công của");
		assertEquals(1, horse(0).state);
		assertEquals(1, ShopTest.held(ShopJobs.FOSTER_FOOD));
		option('5');
		answer(horse(0).title, true);
		ShopTest.dialog("Foster đã được chấm dứt");
		assertEquals(0, horse(0).state);
	}

	@Test
	public void g_gearAndSkills() throws Exception {
		// Mode 1 is the detail view of mount 0.
		option('3');
		Emulator.waitFor("mount detail", () -> ((Byte) Emulator.field(HorseStableScreen.class, Emulator.top(), "mode")).byteValue() == 1);
		// Equipping moves item 811 from the bag into slot 0 and adds a gear skill in slotLinks[1].
		// Option 2 takes it off, and the bag holds it again.
		option('1');
		Emulator.waitFor("gear", () -> Emulator.screen(BagPicker.class) != null);
		Emulator.press(LSK);
		Emulator.waitFor("saddle on", () -> horse(0).slotIds[0] != 0);
		assertNotNull(stable().horses.get(0).gear[0]);
		assertEquals(0, ShopTest.held(811));
		Emulator.waitFor("gear skill", () -> horse(0).slotLinks[1] != null && "Yên ngựa".equals(horse(0).slotLinks[1].skillName));
		option('2');
		Emulator.waitFor("saddle off", () -> horse(0).slotIds[0] == 0);
		assertEquals(1, ShopTest.held(811));

		// Three DOWN presses move to the skill rows. The lock shows as 1 both in the client's
		// slotCounts[0] and in the server's locks[0]. The reset then gets a yes on the mount
		// prompt and a no on the next prompt.
		for (int i = 0; i < 3; i++) {
			Emulator.press(DOWN);
		}
		option('2');
		ShopTest.dialog("\u0110\u00e3 b\u1ecb kho\u00e1");
		assertEquals(1, horse(0).slotCounts[0]);
		assertEquals(1, stable().horses.get(0).locks[0]);
		option('3');
		answer(horse(0).title, true);
		answer("Thu\u1ed1c v\u1eadn m\u1ec7nh", false);
		Emulator.press(RSK);
	}

	@Test
	public void h_releaseMount() throws Exception {
		// g_ ended with the right soft key, and mode 0 is the list again.
		Emulator.waitFor("stable list", () -> ((Byte) Emulator.field(HorseStableScreen.class, Emulator.top(), "mode")).byteValue() == 0);
		pick(1);
		// The id is read before the release, because afterwards the list shrinks from 3 to 2 and
		// the server must not know the id any more.
		int id = horse(1).count;
		option('6');
		answer(horse(1).title, true);
		ShopTest.dialog("Ph\u00e1t h\u00e0nh th\u00e0nh c\u00f4ng");
		assertEquals(2, HorseManager.horses.length);
		assertEquals(null, stable().horse(id));
		NpcQuestTest.back();
	}
}
