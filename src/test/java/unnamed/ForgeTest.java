/*
 * Walks one client through forging, result details, gem work (punching, inlaying, removing,
 * identifying) and repair. The tests run in name order, and each relies on the screen and server
 * state the previous one left. Key driving and lookups such as menu, pick, dialog, answer, hero,
 * bagAt and wornAt come from ItemSteps. The local helpers read fields of the top screen by
 * reflection and count bag items on the server. Direct edits of the server's money and durability,
 * and count(), hold the world object's monitor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ItemSteps.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/**
 * Forging ("EquipForging", menu 290), item details from a list (90/91, 1360/1361), gems and identification
 * ("Jewel", menu 300) and repair (NPC option 790) against the
 * stand-in's starter kit (money 100, ore x6, ruby x2, three of each token, worn iron sword at 30/50).
 * The methods build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeTest {
	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
	}

	/**
	 * getDeclaredField on the runtime class of the top screen, so the field must be declared on
	 * that class itself, not inherited.
	 */
	private static Object screenField(String name) throws Exception {
		Object top = Emulator.top();
		return Emulator.field(top.getClass(), top, name);
	}

	private static StarInfo jewel() throws Exception {
		return (StarInfo) screenField("curJewel");
	}

	/**
	 * Sums the counts of bag items (bagSlot >= 0) with this id. Worn items are not counted.
	 */
	private static int count(int id) {
		int n = 0;
		synchronized (Emulator.server.world) {
			for (World.Item it : hero().items) if (it.bagSlot >= 0 && it.id == id) n += it.count;
		}
		return n;
	}

	/** Closes an information dialog (any key closes one without a listener) and waits until it is gone. */
	private static void dismiss() throws Exception {
		Emulator.press('0');
		Emulator.waitFor("dialog gone", () -> Emulator.dialog() == null);
	}

	/** Confirms the cost prompt the screen got from the stand-in. */
	private static void confirm(String words) throws Exception {
		dialog(words);
		answer(true);
	}

	@Test
	public void a_forgingListsTheKnownRecipes() throws Exception {
		// The recipe list is ready when the forging screen is in mode 0 with both known recipes
		// loaded.
		menu('4', '2');
		Emulator.waitFor("recipe list (821)", () -> Emulator.top() instanceof CounterfeitScreen
				&& ((Byte) screenField("mode")).byteValue() == 0 && Inventory.entries.size() == 2);
		assertEquals("Kiếm thép", ((CharacterData) Inventory.entries.elementAt(0)).name);
	}

	@Test
	public void b_recipeDetailCountsTheMaterials() throws Exception {
		// FIRE asks for the first recipe's detail. Its skills array lists the materials: index 6
		// matches the six ores of the kit, and slot 3 matches the three that d_ takes (6 - 3 = 3
		// left).
		Emulator.press(FIRE);
		CharacterData recipe = (CharacterData) Inventory.entries.elementAt(0);
		Emulator.waitFor("recipe detail (824)", () -> recipe.skills != null);
		assertEquals("Quặng sắt", recipe.skills[0].name);
		assertEquals(6, recipe.skills[0].index);
		assertEquals(3, recipe.skills[0].slot);
		assertEquals("Kiếm thép", recipe.equipment[0].name);
	}

	@Test
	public void c_resultDetailsComeFromTheServer() throws Exception {
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		// The detail box opens before the set info arrives. The wait below lasts until the pager
		// text no longer contains "Loading".
		ChatChannel box = dialog("暂无描述");
		assertEquals("Kiếm thép", box.subComponent.item.itemName);
		Emulator.waitFor("set info (1361)", () -> !String.valueOf(Emulator.field(TextPager.class, box.subComponent.textBox, "text")).contains("Loading"));
		answer(false);
	}

	@Test
	public void d_forgeTurnsOreIntoTheResult() throws Exception {
		// The forge turns 6 ores into 3 and money from 100 into 80. Player.instance.rank mirrors
		// the server money on the client.
		pick('1');
		dialog("Kiếm thép");
		assertEquals(1, Player.instance.speedBonus);
		Emulator.waitFor("result in the bag (96)", () -> GameItemManager.findItem((byte) 1, 103) != null);
		assertEquals(3, GameItemManager.countItems((byte) 0, 411));
		assertEquals(3, count(411));
		assertEquals(80, hero().money);
		assertEquals(80, Player.instance.rank);
		dismiss();
	}

	@Test
	public void e_forgeIsRefusedWithoutMoney() throws Exception {
		// With money at 0 the forge is refused and the ore count stays 3. Money goes back to 100
		// for the later tests.
		synchronized (Emulator.server.world) {
			hero().money = 0;
		}
		pick('1');
		dialog("Vàng ít hơn");
		assertEquals(3, count(411));
		synchronized (Emulator.server.world) {
			hero().money = 100;
		}
		dismiss();
	}

	@Test
	public void f_forgetDropsTheRecipe() throws Exception {
		// RSK leaves the recipe detail for the list (mode 0). Forgetting then drops one recipe on
		// both client and server.
		Emulator.press(RSK);
		Emulator.waitFor("recipe list", () -> ((Byte) screenField("mode")).byteValue() == 0);
		pick('2');
		dialog("Bạn đã quên mất công thức");
		assertEquals(1, Inventory.entries.size());
		assertEquals(1, hero().recipes.size());
		dismiss();
		Emulator.press(RSK);
		Emulator.waitFor("forging closed", () -> !(Emulator.top() instanceof CounterfeitScreen));
	}

	@Test
	public void g_gemScreenTakesTheChosenEquipment() throws Exception {
		menu('4', '3');
		Emulator.waitFor("equipment picker", () -> Emulator.top() instanceof BagPicker);
		// FIRE takes the first equipment in the picker, and state 1 means the screen holds it.
		Emulator.press(FIRE);
		Emulator.waitFor("equipment chosen", () -> Emulator.top() instanceof JewelEnhanceScreen
				&& ((Byte) screenField("state")).byteValue() == 1);
		assertEquals("Kiếm gỗ", ((JewelEnhanceScreen) Emulator.top()).curEquip.itemName);
		assertEquals(0, jewel().holes);
	}

	@Test
	public void h_punchOpensAHole() throws Exception {
		// Money is kept, zeroed so the punch price is refused, then restored before the real
		// punch.
		int money = hero().money;
		synchronized (Emulator.server.world) {
			hero().money = 0;
		}
		pick('2');
		dialog("Vàng không thể đục lỗ");                        // the price (830) is refused for the money
		dismiss();
		synchronized (Emulator.server.world) {
			hero().money = money;
		}
		pick('2');
		confirm("% B");
		dialog("Xin chúc mừng!");
		assertEquals(1, jewel().holes);
		// After the punch the new hole shows on the screen's jewel and on bag item 1, and one
		// token of id 938 is used (three to two).
		assertEquals(1, bagAt(1).holes);
		assertEquals(2, count(938));
		dismiss();
	}

	@Test
	public void i_inlaySetsTheRuby() throws Exception {
		pick('3');
		Emulator.waitFor("gem picker", () -> Emulator.top() instanceof BagPicker);
		Emulator.press(FIRE);
		confirm("Hồng ngọc");
		dialog("您成功镶嵌了");
		assertNotNull(jewel().descriptions.elementAt(0));
		assertEquals("Hồng ngọc", bagAt(1).gems.get(0).name);
		// Inlaying sets one of the two rubies, leaving 1 in the bag.
		assertEquals(1, count(311));
		dismiss();
		pick('2');                                                 // a second hole
		confirm("% B");
		dialog("Xin chúc mừng!");
		dismiss();
		// RIGHT moves to the second, empty hole. Inlaying there is refused while a ruby is set,
		// and LEFT returns to the first hole so that j_ removes from it.
		Emulator.press(RIGHT);                                     // the new, empty hole
		pick('3');
		Emulator.waitFor("gem picker", () -> Emulator.top() instanceof BagPicker);
		Emulator.press(FIRE);
		dialog("Đá quý này đã được thiết lập");                  // the price (828) is refused: a ruby is set already
		dismiss();
		Emulator.press(LEFT);
	}

	@Test
	public void j_removeReturnsTheRuby() throws Exception {
		pick('4');
		confirm("Hồng ngọc");
		dialog("摘除宝石");
		assertNull(jewel().descriptions.elementAt(0));
		// Removing empties the first description and puts the ruby back, making two again.
		assertEquals(2, count(311));
		dismiss();
	}

	@Test
	public void k_starIdentification() throws Exception {
		subMenu('5', '1');
		confirm("Phổ biến nhận dạng");
		dialog("Xác định thành công");
		assertEquals(3, jewel().stars);
		assertEquals(3, bagAt(1).stars);
		dismiss();
	}

	@Test
	public void l_qualityIdentification() throws Exception {
		subMenu('6', '1');
		confirm("资质鉴定符");
		dialog("Xin chúc mừng!");
		assertEquals(2, jewel().gemLevels[0]);
		assertNotNull(bagAt(1).aptitude);
		// Money is at 25 once the punches, inlay, removal and both identifications have been paid
		// from the 100 restored in e_.
		assertEquals(25, hero().money);
		dismiss();
		Emulator.press(RSK);
		Emulator.waitFor("gem screen closed", () -> !(Emulator.top() instanceof JewelEnhanceScreen));
	}

	@Test
	public void n_repairIsPaidFromTheMoney() throws Exception {
		talkAndPick("Sửa chữa");
		Emulator.waitFor("repair menu", () -> Emulator.overlay() instanceof Menu);
		Emulator.press('1');
		dialog("Xin chúc mừng, sửa chữa");
		// Repair at money 25 brings the worn sword from 30 to 50 durability and money to 5, so the
		// 20 points cost 20. bonusSpeed and rank mirror durability and money on the client.
		assertEquals(50, GameItemManager.slotItems[7].bonusSpeed);
		assertEquals(5, Player.instance.rank);
		assertEquals(5, hero().money);
		assertEquals(50, wornAt(7).dur);
		dismiss();
	}

	@Test
	public void o_repairIsRefusedWhenMoneyIsShort() throws Exception {
		synchronized (Emulator.server.world) {
			// Durability 10 needs 40 points (50 - 10). The 5 money left falls short, so the dialog
			// names 40 and nothing changes.
			wornAt(7).dur = 10;
		}
		talkAndPick("Sửa chữa");
		Emulator.waitFor("repair menu", () -> Emulator.overlay() instanceof Menu);
		Emulator.press('1');
		dialog("Thật không may");
		assertTrue(dialogText().contains("40"));
		assertEquals(10, wornAt(7).dur);
		assertEquals(5, hero().money);
		dismiss();
	}

	private static String dialogText() throws Exception {
		return text(Emulator.dialog());
	}

	/** Opens the gem screen's menu, picks an entry that opens a second menu and picks there. */
	private static void subMenu(char first, char second) throws Exception {
		// Both menus are Menu instances, so the wait checks identity to tell the second menu from
		// the first.
		Emulator.press(LSK);
		Emulator.waitFor("gem menu", () -> Emulator.overlay() instanceof Menu);
		Object menu = Emulator.overlay();
		Emulator.press(first);
		Emulator.waitFor("second menu", () -> Emulator.overlay() instanceof Menu && Emulator.overlay() != menu);
		Emulator.press(second);
		Emulator.waitFor("menu closed", () -> Emulator.overlay() == null);
	}
}
