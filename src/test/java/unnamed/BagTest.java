/*
 * Checks the bag and the equipment screen through key presses, with server items read back via
 * ItemSteps' bagAt and wornAt. The tests run in name order and share state: each one moves the
 * cursor from where the last left it, and the sort and the full bag in g_ set up the refusals and
 * the freed cell that h_ to j_ expect. Every check compares the client's GameItemManager arrays
 * with the server's record of the same cell or slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Bag ("UIKnapsack", menu 20) and equipment management ("Equip", menu 280) against the stand-in's starter
 * kit: cells 0 potion x5, 1 wooden sword, 2 leather cap (unsealed), 3 level-10 mail, 4 ruby x2, 5 ore x6,
 * 6-10 tokens; worn 2 charm, 7 iron sword. The methods build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest {
	@BeforeClass
	public static void enter() throws Exception {
		// The game is entered once, and all tests share the one session and its starter items.
		Emulator.enterGame();
	}

	/**
	 * The cast assumes the bag screen is on top, as it is from a_ until k_ closes it.
	 */
	private static BagScreen bag() {
		return (BagScreen) Emulator.top();
	}

	private static ItemGridPanel grid() throws Exception {
		// "itemList" is the grid whose selectedIndex marks the cursor.
		return (ItemGridPanel) Emulator.field(BagScreen.class, bag(), "itemList");
	}

	private static GoodsInfo cell(int i) {
		// This reads the client's own bag array; an empty cell is null.
		return GameItemManager.ownedItems[i];
	}

	/** The client's bag cell holding the named item, or -1. */
	private static int cellOf(String name) {
		for (int i = 0; i < GameItemManager.ownedItems.length; i++) {
			// The first matching cell wins.
			if (cell(i) != null && name.equals(cell(i).itemName)) return i;
		}
		return -1;
	}

	/** Moves the bag cursor (4 cells a row) to the cell. */
	private static void goTo(int target) throws Exception {
		// Rows are index / 4 and columns are index % 4. For example, from 1 to 6 that is one DOWN
		// (row 0 to 1) and one RIGHT (column 1 to 2).
		int at = grid().selectedIndex;
		presses(target / 4 > at / 4 ? DOWN : UP, Math.abs(target / 4 - at / 4));
		presses(target % 4 > at % 4 ? RIGHT : LEFT, Math.abs(target % 4 - at % 4));
		// The assertion catches a grid that wrapped or refused a move.
		assertEquals(target, grid().selectedIndex);
	}

	@Test
	public void a_bagOpensWithItemsAndWornSlots() throws Exception {
		menu('2');
		Emulator.waitFor("bag grid", () -> Emulator.top() instanceof BagScreen && grid() != null);
		assertEquals("Bình máu", cell(0).itemName);
		assertEquals("Kiếm sắt", GameItemManager.slotItems[7].itemName);
		assertTrue(GameItemManager.slotItems[2].isCharm());
	}

	@Test
	public void b_usePotionHeals() throws Exception {
		// The hp is lowered under the world lock so the potion has something to heal. After use,
		// the value read as layer reaches 90.
		synchronized (Emulator.server.world) {
			hero().hp = 40;
		}
		pick('2');
		Emulator.waitFor("potion used", () -> cell(0).count == 4);
		assertEquals(90, Player.instance.layer);
		assertEquals(4, bagAt(0).count);
	}

	@Test
	public void c_detailsOfEquipmentLoadTheirSetInfo() throws Exception {
		// RIGHT moves from the potion to the wooden sword in cell 1, and FIRE opens its details.
		Emulator.press(RIGHT);
		Emulator.press(FIRE);
		ItemInfoPanel panel = (ItemInfoPanel) Emulator.field(BagScreen.class, bag(), "detailPanel");
		// The wait needs the panel to show cell 1 and its text to no longer say "Loading", which
		// means the set info has arrived.
		Emulator.waitFor("set info (1361)", () -> panel.item == cell(1)
				&& !String.valueOf(Emulator.field(TextPager.class, panel.textBox, "text")).contains("Loading"));
		assertTrue(String.valueOf(Emulator.field(TextPager.class, panel.textBox, "text")).contains("50/Z2615z/50"));
		// '0' closes the detail panel.
		Emulator.press('0');
		assertFalse((Boolean) Emulator.field(BagScreen.class, bag(), "showingDetail"));
	}

	@Test
	public void d_equipSwapsWithTheWornWeapon() throws Exception {
		// Equipping the wooden sword swaps it with the worn iron sword, which lands in cell 1 on
		// both sides.
		pick('2');
		Emulator.waitFor("sword worn", () -> "Kiếm gỗ".equals(GameItemManager.slotItems[7].itemName));
		assertEquals("Kiếm sắt", cell(1).itemName);
		assertEquals("Kiếm gỗ", wornAt(7).name);
		assertEquals("Kiếm sắt", bagAt(1).name);
	}

	@Test
	public void e_equipIsRefusedBelowTheItemsLevel() throws Exception {
		// Two RIGHT presses go from cell 1 to the level-10 mail in cell 3. It is refused, and
		// answer(false) dismisses the dialog.
		presses(RIGHT, 2);
		pick('2');
		dialog("Trình độ của bạn là không đủ");
		answer(false);
		assertEquals("Giáp sắt", cell(3).itemName);
		assertEquals("Giáp sắt", bagAt(3).name);
	}

	@Test
	public void f_moveSwapsTwoCells() throws Exception {
		// Entry 4 starts a move from cell 3. RIGHT picks cell 4 and the left soft key swaps the
		// two cells; swapIndex returns to -1 once no move is pending.
		pick('4');
		Emulator.press(RIGHT);
		Emulator.press(LSK);
		Emulator.waitFor("move done (109)", () -> "Giáp sắt".equals(cell(4).itemName));
		assertEquals(-1, ((Integer) Emulator.field(BagScreen.class, bag(), "swapIndex")).intValue());
		assertEquals("Hồng ngọc", cell(3).itemName);
		assertEquals("Giáp sắt", bagAt(4).name);
	}

	@Test
	public void g_sortPacksTheFullBag() throws Exception {
		synchronized (Emulator.server.world) {
			// Every server cell from 0 to 29 that is still empty gets a stone, so after the sort
			// all 30 cells are full.
			for (int cell = 0; cell < 30; cell++) {               // stones fill the free cells
				if (bagAt(cell) == null) {
					World.Item stone = new World.Item(0, 999, 5000 + cell, "Đá vụn", "");
					stone.bagSlot = cell;
					hero().items.add(stone);
				}
			}
		}
		pick('7');
		// The mail leaving cell 4 and cell 29 being filled both show the sorted bag has arrived.
		Emulator.waitFor("sorted bag (600)", () -> cellOf("Giáp sắt") != 4 && cell(29) != null);
		for (int i = 1; i < 30; i++) {                             // packed, by type, then id
			// Cells are ordered by item type, then by item id within a type.
			assertTrue(cell(i - 1).itemType < cell(i).itemType || cell(i - 1).itemType == cell(i).itemType && cell(i - 1).itemId <= cell(i).itemId);
		}
	}

	@Test
	public void h_unequipIsRefusedWithAFullBag() throws Exception {
		// '*' switches to the worn slots; 7 RIGHT presses reach the weapon slot.
		Emulator.press('*');
		presses(RIGHT, 7);
		pick('2');
		// Unequipping is refused because g_ filled all 30 cells.
		dialog("包格数量已达到最大值");
		answer(false);
		assertEquals("Kiếm gỗ", wornAt(7).name);
		assertNotNull(GameItemManager.slotItems[7]);
	}

	/**
	 * This is the mail's cell after the sort. i_ frees it and j_ expects the unequipped sword
	 * there.
	 */
	static int mail;

	@Test
	public void i_discardFreesTheCell() throws Exception {
		// '*' switches back to the bag, and the wait confirms the cursor reset to cell 0.
		Emulator.press('*');
		Emulator.waitFor("bag mode", () -> grid().selectedIndex == 0);
		mail = cellOf("Giáp sắt");
		goTo(mail);
		pick('3');
		Emulator.waitFor("cell emptied (96)", () -> cell(mail) == null);
		assertNull(bagAt(mail));
	}

	@Test
	public void j_unequipPutsTheItemInTheBag() throws Exception {
		Emulator.press('*');
		presses(RIGHT, 7);
		pick('2');
		Emulator.waitFor("slot 7 empty (650)", () -> GameItemManager.slotItems[7] == null);
		// The sword goes into the cell that i_ freed, the only empty one.
		assertEquals("Kiếm gỗ", cell(mail).itemName);
		assertNull(wornAt(7));
	}

	@Test
	public void k_wornCharmShowsItsInfo() throws Exception {
		// Five LEFT presses go from slot 7 to the charm in slot 2.
		presses(LEFT, 5);
		Emulator.press(FIRE);
		ChatChannel box = dialog("暂无描述");
		assertNotNull(box.subComponent);
		// ownerRef is set once the charm's extra info has been read.
		assertNotNull("2001 read", GameItemManager.slotItems[2].ownerRef);
		answer(false);
		Emulator.press(RSK);
		Emulator.waitFor("bag closed", () -> !(Emulator.top() instanceof BagScreen));
	}

	@Test
	public void l_equipmentScreenEngravesAndEquips() throws Exception {
		menu('4', '1');
		Emulator.waitFor("equip screen", () -> Emulator.top() instanceof EquipScreen);
		// The equipment screen lists only wearable items, so the cap's row is the count of
		// wearable items in earlier cells.
		int cap = cellOf("Mũ da"), row = 0;                        // its place among the bag's equipment
		for (int i = 0; i < cap; i++) if (cell(i) != null && cell(i).isWearable()) row++;
		presses(RIGHT, row);
		pick('5');
		Emulator.waitFor("engraved (818)", () -> cell(cap).description.contains("Đã khắc"));
		pick('2');
		Emulator.waitFor("cap worn", () -> GameItemManager.slotItems[1] != null);
		assertEquals("Mũ da", wornAt(1).name);
		// Wearing the cap empties its bag cell.
		assertNull(cell(cap));
	}
}
