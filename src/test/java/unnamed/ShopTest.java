/*
 * Buys and sells through the village store, the mall and recharge. It presses keys in the MIDlet
 * and checks the server's records with hero, held, bagCell and stash. store opens the store at the
 * chief only when it is not already on top, and buy chains store, cell, option, type and dialog.
 * The tests run in name order and carry money and points forward. Money goes 40 after the sword,
 * 20 after two potions and 50 after selling the sword. Points go 50, then 20 after the mount, then
 * 10 after one charm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.ShopJobs;
import standin.World;

/**
 * The village chief's store (700/705, 707/709, 711/714, 715/716), the mall (1170/1171, 711/717, model
 * preview 435/436 and 73), and recharge (17300, 17420/17430, 17460/17470, 291, 18000), which the
 * stand-in never pays: through the MIDlet against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	/**
	 * Key codes for Emulator.press, as used by the grid, menu and soft-key steps below.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
	}

	static World.Hero hero() {
		// The server's hero with the id the client player targets, so it follows whichever
		// character is in play.
		return Emulator.server.world.hero(Player.instance.targetId);
	}

	static ShopJobs.Stash stash() {
		return ShopJobs.stash(hero());
	}

	/** How many of an item the stand-in holds in the hero's bag. */
	static int held(int id) {
		// Only items with a bagSlot of 0 or more are counted, and their counts are summed, so a
		// stack of 3 adds 3.
		int n = 0;
		// The scan locks the server world so its item list is not read while the server is
		// changing it.
		synchronized (Emulator.server.world) {
			for (World.Item it : hero().items) {
				n += it.bagSlot >= 0 && it.id == id ? it.count : 0;
			}
		}
		return n;
	}

	/** The stand-in's item in a bag cell, or null. */
	static World.Item bagCell(int cell) {
		synchronized (Emulator.server.world) {
			for (World.Item it : hero().items) {
				if (it.bagSlot == cell) {
					return it;
				}
			}
		}
		return null;
	}

	/** Waits for a dialog whose text contains the words, then closes it. */
	static void dialog(String words) throws Exception {
		// The dialog is closed after the match, so the next wait cannot match the same dialog
		// again.
		Emulator.waitFor("dialog \"" + words + "\"", () -> Emulator.dialog() != null && text().contains(words));
		UIManager.removeScreen(Emulator.dialog());
	}

	static String text() throws Exception {
		// String.valueOf turns a null text into "null" instead of failing on contains.
		return String.valueOf(Emulator.field(ChatChannel.class, Emulator.dialog(), "text"));
	}

	/** Types into the shown text box and confirms it. */
	static void type(String value) throws Exception {
		Emulator.waitFor("text box", () -> JuiceMIDlet.dsp.getCurrent() instanceof ConfirmBox);
		ConfirmBox box = (ConfirmBox) JuiceMIDlet.dsp.getCurrent();
		box.setString(value);
		// Confirms by calling the box's commandAction with its okCommand, read by reflection, as
		// the soft key would.
		box.commandAction((Command) Emulator.field(ConfirmBox.class, box, "okCommand"), box);
	}

	/** Walks until the chief is the target, fires on it and picks the NPC option with this label. */
	static void talk(String label) throws Exception {
		NpcQuestTest.back();
		ItemSteps.talkAndPick(label);
	}

	/** The village store, opened at the chief unless it is shown, with its goods loaded: its goods grid. */
	static ItemGridPanel store() throws Exception {
		// Talking to the chief again only when another screen is on top keeps a store opened by an
		// earlier step in use.
		if (!(Emulator.top() instanceof SellScreen)) {
			talk("Lưu trữ");
		}
		// The wait ends once the store is on top and ShopManager's item 1 reports loaded, so the
		// grid is not read early.
		Emulator.waitFor("store goods", () -> Emulator.top() instanceof SellScreen && ShopManager.getItem(1) != null && ShopManager.getItem(1).loaded);
		ItemGridPanel goods = (ItemGridPanel) Emulator.field(SellScreen.class, Emulator.top(), "sellList");
		// The grid must show all 10 goods before a cell is chosen.
		Emulator.waitFor("goods shown", () -> goods.items != null && goods.items.length == 10);
		return goods;
	}

	/** Buys count of the village store's good in this cell. */
	static void buy(int cell, int count) throws Exception {
		cell(store(), cell);
		option('1');
		type(String.valueOf(count));
		dialog("Mua một món hàng thành công");
	}

	/** Moves a grid's cursor to the cell with the right and left keys. */
	static void cell(ItemGridPanel grid, int index) throws Exception {
		// Each press moves one cell toward the target; after 40 presses the loop stops and the
		// assert fails if the cursor never got there.
		for (int i = 0; i < 40 && grid.selectedIndex != index; i++) {
			Emulator.press(grid.selectedIndex < index ? RIGHT : LEFT);
		}
		assertEquals(index, grid.selectedIndex);
	}

	/** The store's or mall's option menu (left soft key), then the entry with this digit. */
	static void option(char digit) throws Exception {
		Emulator.press(LSK);
		// The menu may open as the top screen or as the overlay, so both are accepted.
		Emulator.waitFor("option menu", () -> Emulator.top() instanceof Menu || Emulator.overlay() instanceof Menu);
		Emulator.press(digit);
	}

	@Test
	public void a_storeBuysAndRefusesTooLittleMoney() throws Exception {
		ItemGridPanel goods = store();
		cell(goods, 1);
		option('2');                                                // a good's details (90 extra 0 -> 91)
		Emulator.waitFor("details", () -> Emulator.dialog() != null && "Kiếm đồng".equals(GameItemManager.selectedItem.itemName));
		UIManager.removeScreen(Emulator.dialog());
		option('1');
		dialog("Mua một món hàng thành công");
		// The sword buy leaves 40 money and one item 104 in the bag, and the client shows 40 in
		// Player.rank.
		assertEquals(40, hero().money);
		assertEquals(1, held(104));
		Emulator.waitFor("money shown", () -> Player.instance.rank == 40);

		cell(goods, 2);
		option('1');
		// The good in cell 2 costs more than the 40 left, so the store refuses it and neither the
		// money nor item 214 changes.
		dialog("Xin lỗi, đồng tiền của bạn");
		assertEquals(40, hero().money);
		assertEquals(0, held(214));
	}

	@Test
	public void b_storeBuysSomeAndSells() throws Exception {
		// Relies on a_ leaving the store open on top.
		SellScreen store = (SellScreen) Emulator.top();
		ItemGridPanel goods = (ItemGridPanel) Emulator.field(SellScreen.class, store, "sellList");
		int potions = held(1);
		cell(goods, 0);
		option('1');
		type("-");                                                  // a lone minus sign is no quantity
		dialog("Xin vui lòng nhập một số nguyên dương lớn hơn 0");
		assertEquals(potions, held(1));
		option('1');
		// Two potions take the money from 40 to 20, so each costs 10.
		type("2");
		dialog("Mua một món hàng thành công");
		assertEquals(potions + 2, held(1));
		assertEquals(20, hero().money);

		Emulator.press(DOWN);
		ItemGridPanel bag = (ItemGridPanel) Emulator.field(SellScreen.class, store, "storeList");
		// DOWN switches the store to the bag, where the tab byte becomes 1.
		Emulator.waitFor("bag tab", () -> ((Byte) Emulator.field(SellScreen.class, store, "tab")).byteValue() == 1);
		int sword = -1;
		// Finds the bag cell named "Kiếm đồng"; if several match, the last one is kept.
		for (int i = 0; i < bag.items.length; i++) {
			sword = "Kiếm đồng".equals(bag.items[i].name) ? i : sword;
		}
		cell(bag, sword);
		option('1');
		dialog("Tìm cho sự thành công bán hàng");
		assertEquals(0, held(104));
		// Selling the sword takes the money from 20 to 50, so the store pays 30 for it.
		assertEquals(50, hero().money);
		Emulator.waitFor("money shown", () -> Player.instance.rank == 50);
		NpcQuestTest.back();
	}

	@Test
	public void c_mallPreviewsAndBuysWithPhoi() throws Exception {
		NpcQuestTest.menu('1', '1');
		Emulator.waitFor("mall", () -> Emulator.top() instanceof ShopScreen && ((Byte) Emulator.field(ShopScreen.class, Emulator.top(), "state")).byteValue() == 1);
		// Player.tickCount shows the mall points, which start at 50 here.
		assertEquals(50, Player.tickCount);
		Emulator.press(RIGHT);
		Emulator.waitFor("mounts", () -> ((Integer) Emulator.field(ShopScreen.class, Emulator.top(), "groupIndex")).intValue() == 1);
		option('3');
		// The preview counts as shown when DownloadScreen.current reaches state 40; it is then
		// removed and cleared so later steps do not see it.
		Emulator.waitFor("model preview", () -> DownloadScreen.current != null && DownloadScreen.current.state == 40);
		UIManager.removeScreen(DownloadScreen.current);
		DownloadScreen.current = null;

		int horses = HorseManager.horses.length;
		option('2');
		Emulator.waitFor("confirm", () -> Emulator.dialog() != null);
		Emulator.press(FIRE);
		dialog("Mua đạo cụ thanh toán thành công");
		Emulator.waitFor("mount in the stable", () -> HorseManager.horses.length == horses + 1);
		// The mount takes the points from 50 to 20, so it costs 30, and the stable gains one
		// horse.
		assertEquals(20, stash().points);
		assertEquals(20, Player.tickCount);

		Emulator.press(LEFT);
		PagedMenu list = (PagedMenu) Emulator.field(ShopScreen.class, Emulator.top(), "menu");
		Emulator.press(DOWN);
		Emulator.waitFor("charm row", () -> list.selected == 1);
		option('2');
		type("3");
		Emulator.waitFor("confirm", () -> Emulator.dialog() != null);
		Emulator.press(FIRE);
		// Three charms are refused on 20 points, while one charm takes them to 10, so each costs
		// 10 and three would need 30.
		dialog("phôi của bạn không đủ");
		assertEquals(0, held(ShopJobs.CHARM));
		option('2');
		type("1");
		Emulator.waitFor("confirm", () -> Emulator.dialog() != null);
		Emulator.press(FIRE);
		dialog("Mua đạo cụ thanh toán thành công");
		assertEquals(1, held(ShopJobs.CHARM));
		assertEquals(10, stash().points);
		NpcQuestTest.back();
	}

	@Test
	public void d_cardRechargeIsNotPaidAndCreditsNothing() throws Exception {
		// The label for the first card amount must already hold this text before the recharge
		// opens.
		assertEquals("10 nghìn đồng", ShopFeed.labelTen);
		int points = stash().points;
		NpcQuestTest.menu('1', '2');
		Emulator.waitFor("recharge", () -> Emulator.top() instanceof RechargeScreen);
		Emulator.press(FIRE);
		PagedMenu list = (PagedMenu) Emulator.field(RechargeScreen.class, Emulator.top(), "categoryMenu");
		// The card category lists 8 amounts, and FIRE takes the first of them.
		Emulator.waitFor("card amounts", () -> list.items != null && list.items.length == 8);
		Emulator.press(FIRE);
		Emulator.waitFor("card form", () -> Emulator.form() != null);
		// Fills the card form with a number and a secret; the summary is up once the display shows
		// coreThread again.
		Emulator.submit("1234567890123", "secret");
		Emulator.waitFor("summary", () -> JuiceMIDlet.dsp.getCurrent() == JuiceMIDlet.coreThread);
		option('1');
		dialog("không cộng Phôi");
		// The card is recorded once as unpaid, and neither the server's points nor the client's
		// tickCount change.
		assertEquals(1, stash().payments.size());
		assertTrue(stash().payments.get(0), stash().payments.get(0).contains("1234567890123 10: unpaid"));
		assertEquals(points, stash().points);
		assertEquals(points, Player.tickCount);
	}

	@Test
	public void e_otherWayGivesThePayPageAndRecordsStayEmpty() throws Exception {
		int points = stash().points;
		NpcQuestTest.menu('1', '2');
		Emulator.waitFor("recharge", () -> Emulator.top() instanceof RechargeScreen);
		PagedMenu list = (PagedMenu) Emulator.field(RechargeScreen.class, Emulator.top(), "categoryMenu");
		// Three DOWN presses and FIRE open the category with 2 other ways; FIRE on the first shows
		// its 8 amounts and then a pay page for 10.
		Emulator.press(DOWN);
		Emulator.press(DOWN);
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		Emulator.waitFor("other ways", () -> list.items != null && list.items.length == 2);
		Emulator.press(FIRE);
		Emulator.waitFor("amounts", () -> list.items != null && list.items.length == 8);
		Emulator.press(FIRE);
		Emulator.waitFor("pay page offered", () -> Emulator.dialog() != null && text().contains("Chưa thanh toán 10"));
		Emulator.press(RSK);
		// The pay page adds a second payment record while the points stay the same.
		assertEquals(2, stash().payments.size());
		assertEquals(points, stash().points);

		NpcQuestTest.menu('1', '2');
		Emulator.waitFor("recharge", () -> Emulator.top() instanceof RechargeScreen);
		// Four DOWN presses reach the records entry; the wait ends when ShopFeed.recordText holds
		// this fixed text and no points were added.
		for (int i = 0; i < 4; i++) {
			Emulator.press(DOWN);
		}
		Emulator.press(FIRE);
		Emulator.waitFor("records", () -> "\u60a8\u5c1a\u672a\u4efb\u4f55\u5145\u503c\u8bb0\u5f55\u3002".equals(ShopFeed.recordText));
		assertEquals(points, Player.tickCount);
		NpcQuestTest.back();
	}
}
