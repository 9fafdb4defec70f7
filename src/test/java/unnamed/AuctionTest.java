/*
 * Drives the auction at the village chief and the warehouse at the keeper with simulated key
 * presses on the running MIDlet. Each test starts from the screen and data the previous test left,
 * so NAME_ASCENDING ordering by letter prefix is required and the tests cannot run alone. Helpers
 * read fields of AuctionScreen and WarehouseScreen by name through Emulator.field to find the lot
 * list, the focus mode and the selected row. After each action the test checks both sides: the
 * client's lists and the server's ShopJobs lots, stash and the hero's money.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.ShopJobs;
import standin.World;

/**
 * The auction at the village chief (119/120, 112/113, 128/129, 116/117 with buy-now, 110/111, 126/127, 124) and the
 * warehouse opened by the keeper (760 -> 882; 142/143, 144/146, 145/146, 210, 211, 147/148), through the
 * MIDlet against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AuctionTest {
	/**
	 * Negative codes are passed to Emulator.press for the directions, fire and the two soft keys.
	 * Digit and '#' keys are pressed by their char value instead.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void enter() throws Exception {
		// The game is entered once for the whole class, and every test shares that session and its
		// money and item counts.
		Emulator.enterGame();
	}

	static World.Hero hero() {
		// The hero is looked up through ShopTest, so both classes check the same server-side
		// character.
		return ShopTest.hero();
	}

	static AuctionScreen auction() {
		// The cast only holds while the auction screen is on top; called on another screen it
		// throws ClassCastException.
		return (AuctionScreen) Emulator.top();
	}

	static SlotArrays[] lots() throws Exception {
		// This is the list of lots the screen currently shows. b_ relies on it being null while
		// the player's own sales list is empty.
		return (SlotArrays[]) Emulator.field(AuctionScreen.class, auction(), "items");
	}

	/** The auction's menu (left soft key) and the entry with this digit. */
	static void option(char digit) throws Exception {
		// The left soft key opens the menu.
		Emulator.press(LSK);
		// Waiting until the menu shows, as either an overlay or a pushed screen, makes the digit
		// press go to the menu rather than to the screen below it.
		Emulator.waitFor("menu", () -> Emulator.overlay() instanceof Menu || Emulator.top() instanceof Menu);
		Emulator.press(digit);
	}

	/** Focus on the list and the cursor on the lot with this name. */
	static void lot(String name) throws Exception {
		// Mode -1 is the filter bar, and bar() presses UP while mode is 1. So one DOWN moves focus
		// into the list before the row search.
		if (((Byte) Emulator.field(AuctionScreen.class, auction(), "mode")).byteValue() == -1) {
			Emulator.press(DOWN);
		}
		// The loop keeps the last row whose name matches, or -1 when none does. For example, with
		// the lots [A, jade], row becomes 1.
		int row = -1;
		for (int i = 0; i < lots().length; i++) {
			row = name.equals(lots()[i].objectSlots[0]) ? i : row;
		}
		// At most 10 DOWN presses are made, so a missing name (row -1) ends in the assertion below
		// instead of an endless loop.
		for (int i = 0; i < 10 && ((Byte) Emulator.field(AuctionScreen.class, auction(), "selectedRow")).byteValue() != row; i++) {
			Emulator.press(DOWN);
		}
		assertEquals(row, ((Byte) Emulator.field(AuctionScreen.class, auction(), "selectedRow")).byteValue());
	}

	/** Back to the filter bar from the list. */
	static void bar() throws Exception {
		// UP is pressed only while focus is in the list (mode 1). The cap of 10 keeps a stuck mode
		// from hanging the test.
		for (int i = 0; i < 10 && ((Byte) Emulator.field(AuctionScreen.class, auction(), "mode")).byteValue() == 1; i++) {
			Emulator.press(UP);
		}
	}

	static void bid(String price) throws Exception {
		// The same entry 3 means something else when the filter bar has focus: b_ uses it there to
		// show the player's own sales. So bid() must be called with the list focused, after lot().
		option('3');
		ShopTest.type(price);
	}

	@Test
	public void a_searchListsTheMarket() throws Exception {
		// The market starts with two lots, so the wait needs the auction screen on top and exactly
		// two rows.
		ShopTest.talk("Bán đấu giá");
		Emulator.waitFor("lots", () -> Emulator.top() instanceof AuctionScreen && lots() != null && lots().length == 2);
	}

	@Test
	public void b_ownListsStartEmpty() throws Exception {
		// With focus still on the bar, entries 3 and 4 switch to the player's sales and bids,
		// which are both empty at this point; entry 1 goes back to the full search.
		option('3');
		Emulator.waitFor("my sales", () -> AuctionManager.auctionItems != null && lots() == null);
		option('4');
		Emulator.waitFor("my bids", () -> AuctionManager.bidItems != null && AuctionManager.bidItems.isEmpty());
		option('1');
		Emulator.waitFor("lots", () -> lots() != null && lots().length == 2);
	}

	@Test
	public void c_bidUnderThePriceIsRefused() throws Exception {
		lot("Ngọc bội");
		// A bid of 10 is below the lot's starting price and is refused without charging anything.
		bid("10");
		ShopTest.dialog("Theo giá thấp hơn so với đánh giá");
		bid("25");
		ShopTest.dialog("Giá thầu thành công");
		// The accepted bid of 25 is held from the hero's money, leaving 75.
		assertEquals(75, hero().money);
		ShopJobs.Lot jade = ShopJobs.LOTS.get(0);
		assertEquals(25, jade.price);
		assertEquals(hero(), jade.bidder);
		assertEquals(1, AuctionManager.bidItems.size());
		// 22 is under the current 25 and 25 only equals it; each gets its own refusal message, and
		// the money stays at 75.
		bid("22");
		ShopTest.dialog("Bằng một mức giá thấp hơn giá hiện tại");
		bid("25");
		ShopTest.dialog("Một mức giá dưới giá hiện tại");
		assertEquals(75, hero().money);
		bid("30");
		ShopTest.dialog("Giá thầu thành công");
		// Raising to 30 leaves 70, so only the newest bid stays held: 75 − 5 for the difference.
		assertEquals(70, hero().money);
		assertEquals(30, jade.price);
	}

	@Test
	public void d_sellListsPartOfAStack() throws Exception {
		// Focus goes back to the bar first, because c_ left it in the list, where entry 2 is not
		// the sell entry.
		bar();
		int ore = ShopTest.held(411);
		option('2');
		Emulator.waitFor("bag", () -> Emulator.top() instanceof BagPicker);
		ItemGridPanel bag = ((BagPicker) Emulator.top()).list;
		// This finds the bag cell of the ore stack, keeping the last match or -1 if the ore is
		// missing.
		int cell = -1;
		for (int i = 0; i < bag.items.length; i++) {
			cell = "Quặng sắt".equals(bag.items[i].name) ? i : cell;
		}
		ShopTest.cell(bag, cell);
		Emulator.press(LSK);
		Emulator.waitFor("sale form", () -> Emulator.form() != null);
		// The sale lists 2 items from the stack at a price of 15; the third field is left at 0.
		Emulator.submit("2", "15", "0");
		ShopTest.dialog("Giá hiện tại:15");
		// Only the 2 listed items leave the bag, and the rest of the ore stack stays.
		assertEquals(ore - 2, ShopTest.held(411));
		// The new lot is appended to the server's LOTS, so the last entry is the hero's own sale.
		ShopJobs.Lot mine = ShopJobs.LOTS.get(ShopJobs.LOTS.size() - 1);
		assertEquals(hero(), mine.seller);
		assertEquals(2, mine.count);
		assertEquals(1, AuctionManager.auctionItems.size());
	}

	@Test
	public void e_detailsNameSellerAndBidder() throws Exception {
		option('1');
		// The search now shows three lots: the two market lots plus the hero's sale from d_.
		Emulator.waitFor("lots", () -> lots() != null && lots().length == 3);
		lot("Ngọc bội");
		option('1');
		Emulator.waitFor("details", () -> Emulator.dialog() != null && ShopTest.text().contains("Bán đấu giá:Lữ khách"));
		assertTrue(ShopTest.text(), ShopTest.text().contains("Giá thầu hiện tại:" + hero().name));
		// The details dialog is removed by hand so the next test starts on the auction screen
		// again.
		UIManager.removeScreen(Emulator.dialog());
	}

	@Test
	public void f_buyNowTakesTheLotAndListsItAsMine() throws Exception {
		int jade = ShopTest.held(321);
		option('4');
		// Entry 4 in the list is buy-now; its dialog shows the lot's price of 60 before FIRE
		// confirms.
		Emulator.waitFor("buy-now price", () -> Emulator.dialog() != null && ShopTest.text().contains("60"));
		Emulator.press(FIRE);
		ShopTest.dialog("Giá thầu thành công");
		// The money drops from 70 to 40: the 60 price less the 30 already held by the hero's bid
		// from c_.
		assertEquals(40, hero().money);
		assertEquals(jade + 1, ShopTest.held(321));
		bar();
		option('4');
		// In the bar's "my bids" list, the bought jade is the last row, with 60 in intSlots[8].
		Emulator.waitFor("my bids", () -> AuctionManager.bidItems != null && lots() != null
				&& lots()[lots().length - 1].intSlots[8] == 60 && "Ngọc bội".equals(lots()[lots().length - 1].objectSlots[0]));
		NpcQuestTest.back();
	}

	static WarehouseScreen warehouse() {
		// This returns null until a WarehouseScreen is shown, which g_ waits on.
		return Emulator.screen(WarehouseScreen.class);
	}

	static GoodsInfo[] stored() throws Exception {
		// The warehouse's items are one per storage slot, with null for an empty slot.
		return (GoodsInfo[]) Emulator.field(WarehouseScreen.class, warehouse(), "items");
	}

	@Test
	public void g_keeperOpensTheWarehouse() throws Exception {
		ShopJobs.Stash st = ShopJobs.stash(hero());
		// The stash is filled under the world's lock so the server thread never sees it half
		// written. Slots 1 to 4 get ore, and slots 0 and 5 stay empty.
		synchronized (Emulator.server.world) {
			for (int i = 1; i < 5; i++) {
				st.warehouse[i] = new World.Item(0, 411, 4000000 + i, "Quặng sắt", "Nguyên liệu rèn");
			}
		}
		TaskNode keeper = null;
		// This scans every sprite for the keeper by its tooltip, keeping the last match.
		for (java.util.Enumeration e = SpriteManager.sprites.elements(); e.hasMoreElements();) {
			Object s = e.nextElement();
			keeper = s instanceof TaskNode && "Thủ kho".equals(((TaskNode) s).tooltip) ? (TaskNode) s : keeper;
		}
		assertNotNull(keeper);
		Player.instance.setTarget(keeper);
		// The first FIRE talks to the keeper and the second opens the talk tree; the third, once
		// RumorScreen is up, opens the warehouse.
		Emulator.press(FIRE);
		Emulator.waitFor("keeper", () -> NpcQuestTest.settled() && Quest.questList.size() > 0
				&& "Kho hàng".equals(((UnitInfo) Quest.questList.elementAt(0)).label));
		Emulator.press(FIRE);
		Emulator.waitFor("talk tree", () -> Emulator.top() instanceof RumorScreen);
		Emulator.press(FIRE);
		// A length of 6 matches the stash's starting size, with the ore in slots 1 to 4 as filled
		// above.
		Emulator.waitFor("warehouse", () -> warehouse() != null && stored() != null && stored().length == 6);
		assertNull(stored()[0]);
		assertEquals("Quặng sắt", stored()[4].itemName);
	}

	@Test
	public void h_storeUntilFullThenTake() throws Exception {
		ShopJobs.Stash st = ShopJobs.stash(hero());
		// '#' switches the warehouse screen to the bag view, whose grid is read below.
		Emulator.press('#');
		ItemGridPanel bag = (ItemGridPanel) Emulator.field(WarehouseScreen.class, warehouse(), "bagView");
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			ShopTest.cell(bag, i);
			names[i] = GameItemManager.ownedItems[i].itemName;
			option('1');
			int n = i;
			// The first store fills slot 0 and the second fills slot 5, the only free slots. The
			// third has no room, so its wait passes at once (n == 2) and the full notice is
			// checked instead.
			Emulator.waitFor("stored", () -> n == 2 || stored()[n == 0 ? 0 : 5] != null);
		}
		assertEquals(names[0], st.warehouse[0].name);
		assertEquals(names[1], st.warehouse[5].name);
		assertEquals(names[1], stored()[5].itemName);
		Emulator.waitFor("full notice", () -> ((Vector) Emulator.field(MainHud.class, null, "messageQueue")).toString().contains("Kho hàng đã đầy"));
		// The third item stays in bag cell 2 because the warehouse refused it.
		assertNotNull(ShopTest.bagCell(2));

		// '#' switches back to the warehouse grid to take slot 0 out again.
		Emulator.press('#');
		ShopTest.cell((ItemGridPanel) Emulator.field(WarehouseScreen.class, warehouse(), "warehouseView"), 0);
		option('1');
		Emulator.waitFor("taken", () -> stored()[0] == null);
		assertNull(st.warehouse[0]);
		// The taken item goes back into bag cell 0, which the first store emptied.
		assertEquals(names[0], ShopTest.bagCell(0).name);
	}

	@Test
	public void i_moveSortAndExpand() throws Exception {
		ShopJobs.Stash st = ShopJobs.stash(hero());
		ItemGridPanel grid = (ItemGridPanel) Emulator.field(WarehouseScreen.class, warehouse(), "warehouseView");
		ShopTest.cell(grid, 5);
		// Entry 3 picks up the item in slot 5, the cursor moves to the free slot 0, and the left
		// soft key drops it there.
		option('3');
		ShopTest.cell(grid, 0);
		Emulator.press(LSK);
		Emulator.waitFor("moved", () -> stored()[5] == null && stored()[0] != null);
		assertEquals(1, st.warehouse[0].type);

		option('4');
		// After the sort, slot 4 holds the type-1 item on both the client and the server.
		Emulator.waitFor("sorted", () -> stored()[4] != null && stored()[4].itemType == 1);
		assertEquals(1, st.warehouse[4].type);

		int points = st.points;
		option('5');
		Emulator.waitFor("expansion price", () -> Emulator.dialog() != null);
		Emulator.press(FIRE);
		// Expansion doubles the warehouse from 6 to 12 slots on both sides and costs 20 points.
		Emulator.waitFor("expanded", () -> stored().length == 12);
		assertEquals(12, st.warehouse.length);
		assertEquals(points - 20, st.points);
		// The client shows the new point count through Player.tickCount, which must reach points −
		// 20.
		Emulator.waitFor("Phôi shown", () -> Player.tickCount == points - 20);
		NpcQuestTest.back();
	}
}
