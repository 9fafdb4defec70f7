/*
 * Walks the main menu, the shortcut setup, attribute points and the character info screen by key
 * presses, checking the server's hero record against the client's Player. The tests run in name
 * order: c_ spends a point and keeps the attack line, and d_ resets that point and expects the
 * line back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.press;
import static unnamed.Emulator.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/** The main menu, the shortcut setup, attribute points and the character's information. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterTest {
	/**
	 * The skill id that b_ stores in shortcut slot 4 and expects back in the server's and client's
	 * slot data.
	 */
	private static final int BUFF = 13;
	private static World.Hero hero;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		// The server hero is found by the client player's targetId.
		hero = Emulator.server.world.hero(Player.instance.targetId);
	}

	/**
	 * The attack row's text before spending, compared in c_ and again after the reset in d_.
	 */
	private static String attackLine;

	private static String[][] rows() throws Exception {
		// The descriptions are read from a static field, hence the null instance.
		return (String[][]) Emulator.field(AttributePointsScreen.class, null, "propertyDescriptions");
	}

	private static Object dialogText() throws Exception {
		// The dialog's text, or null when no dialog is shown.
		return Emulator.dialog() == null ? null : Emulator.field(ChatChannel.class, Emulator.dialog(), "text");
	}

	/** Main menu, then the "Nhân vật" entry and the given entry of its submenu (1 attributes, 3 shortcuts, 4 info). */
	private static void character(char entry) throws Exception {
		press('1');
		press('3');
		press(entry);
	}

	@Test
	public void a_mainMenuOpensOnLeftSoftKeyAndOnOne() throws Exception {
		press(LEFT_SOFT);
		waitFor("main menu", () -> Emulator.overlay() instanceof Menu);
		// The main menu has 10 entries; the right soft key closes it and '1' opens it as well.
		assertEquals(10, ((Menu) Emulator.overlay()).labels.length);
		press(RIGHT_SOFT);
		waitFor("closed", () -> Emulator.overlay() == null);
		press('1');
		waitFor("main menu", () -> Emulator.overlay() instanceof Menu);
		press(RIGHT_SOFT);
	}

	@Test
	public void b_shortcutSetupStoresASkillThatItsKeyCasts() throws Exception {
		character('3');
		waitFor("shortcut setup", () -> Emulator.top() instanceof ShortcutScreen);
		// Four RIGHT presses reach shortcut slot 4; FIRE, two more RIGHT and FIRE store the skill
		// there.
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitFor("stored (540)", () -> hero.shortcuts[4] != null);
		// Element 0 is 0 and element 2 holds the skill id BUFF.
		assertEquals(0, hero.shortcuts[4][0]);
		assertEquals(BUFF, hero.shortcuts[4][2]);
		assertEquals(BUFF, SlotManager.slots[4].id);
		press(RIGHT_SOFT);
		waitFor("closed", () -> Emulator.screen(ShortcutScreen.class) == null);
		// '6' casts the skill stored in slot 4. The buff shows as one entry and a level of 40, and
		// both end when it runs out.
		press('6');
		waitFor("buff on (1180)", () -> Player.instance.buffs.size() == 1 && Player.instance.getLevel() == 40);
		waitFor("buff over (1181)", () -> Player.instance.buffs.size() == 0);
		character('3');
		waitFor("shortcut setup", () -> Emulator.top() instanceof ShortcutScreen);
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		// FIRE, LEFT and FIRE on the same slot clear it on the server and the client.
		press(FIRE);
		press(LEFT);
		press(FIRE);
		waitFor("cleared", () -> hero.shortcuts[4] == null);
		assertNull(SlotManager.slots[4]);
		press(RIGHT_SOFT);
		waitFor("closed", () -> Emulator.screen(ShortcutScreen.class) == null);
	}

	@Test
	public void c_attributePointsAreSpentUntilNoneAreLeft() throws Exception {
		character('1');
		waitFor("attributes with their derived values (302, 5 -> 6)", () -> Emulator.top() instanceof AttributePointsScreen
				&& "Hộ giáp".equals(rows()[2][0]));
		attackLine = rows()[0][1];
		// One point is spent on the first attribute, raising it from 5 to 6 and leaving 2 of the 3
		// points.
		press(RIGHT);
		press(LEFT_SOFT);
		press('1');
		waitFor("spent (330 -> 331, 138)", () -> hero.attrs[0] == 6 && Player.instance.skillPoints == 6);
		waitFor("attack line redrawn (6)", () -> !attackLine.equals(rows()[0][1]));
		assertEquals(2, hero.attrPoints);
		assertEquals(2, Player.instance.attributePoints);
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		waitFor("none left", () -> "Bạn không có điểm thuộc tính có thể được chỉ định.".equals(dialogText()));
		press(RIGHT_SOFT);
		// Only the first attribute changed, despite the later RIGHT presses.
		assertArrayEquals(new int[] {6, 5, 5, 5}, hero.attrs);
	}

	@Test
	public void d_resetGivesThePointsBack() throws Exception {
		// Entry 2 of the menu is the reset, and the left soft key accepts its question.
		press(LEFT_SOFT);
		press('2');
		waitFor("reset question", () -> Emulator.dialog() != null);
		press(LEFT_SOFT);
		waitFor("reset (332)", () -> "Điểm thuộc tính của bạn đã được thành công thiết lập lại!".equals(dialogText()));
		assertArrayEquals(new int[] {5, 5, 5, 5}, hero.attrs);
		// The spent point comes back: the attributes return to 5 each and 3 points are free again.
		assertEquals(3, hero.attrPoints);
		waitFor("client told", () -> Player.instance.attributePoints == 3 && Player.instance.skillPoints == 5);
		waitFor("attack line back (6)", () -> attackLine.equals(rows()[0][1]));
		press(RIGHT_SOFT);
		press(LEFT_SOFT);
		// A second reset with nothing spent gets a refusal message instead.
		press('2');
		waitFor("reset question", () -> Emulator.dialog() != null);
		press(LEFT_SOFT);
		waitFor("nothing to reset", () -> "Bạn cũng có thể gán các điểm thuộc tính, không thiết lập lại.".equals(dialogText()));
		// The first right soft key closes the dialog and the second closes the screen.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		waitFor("closed", () -> Emulator.screen(AttributePointsScreen.class) == null);
	}

	@Test
	public void e_characterInfoOpensAndCloses() throws Exception {
		character('4');
		waitFor("character info", () -> Emulator.top() instanceof CharacterInfoScreen);
		press(RIGHT_SOFT);
		waitFor("closed", () -> Emulator.screen(CharacterInfoScreen.class) == null);
		// The check reads layer only as a positive value after the info screen closes.
		assertTrue(Player.instance.layer > 0);
	}
}
