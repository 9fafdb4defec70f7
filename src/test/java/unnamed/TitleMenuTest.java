/*
 * Boots the MIDlet once and drives its title menu by keys, with the tests run in name order on
 * that shared state. selected() reads MainMenuScreen's selectedIndex from the top screen by
 * reflection, and select() presses DOWN until the wanted index comes up, relying on the
 * wrap-around that test a shows (UP twice from 1 lands on 5). The last test ends the MIDlet, so it
 * has to stay last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet boots to its title menu, whose items move and open; quit ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
	private static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot();
	}

	private static int selected() throws Exception {
		return ((Integer) Emulator.field(MainMenuScreen.class, Emulator.top(), "selectedIndex")).intValue();
	}

	/** Moves the cursor to the item with the given index (0 quick login ... 5 quit). */
	private static void select(int index) throws Exception {
		// Only DOWN is used; since the six items wrap, any index from 0 to 5 is reached within
		// five presses.
		while (selected() != index) {
			Emulator.press(DOWN);
		}
	}

	@Test
	public void a_bootReachesTitleMenuAndItemsMove() throws Exception {
		assertTrue(Emulator.top() instanceof MainMenuScreen);
		// The core thread still being the current displayable means no alert replaced it while
		// resources loaded.
		assertTrue("no resource alert", JuiceMIDlet.dsp.getCurrent() == JuiceMIDlet.coreThread);
		assertEquals(0, selected());
		Emulator.press(DOWN);
		assertEquals(1, selected());
		Emulator.press(UP);
		Emulator.press(UP);
		assertEquals(5, selected());
	}

	@Test
	public void b_infoScreenOpensAndCloses() throws Exception {
		select(3);
		Emulator.press(FIRE);
		Emulator.waitFor("info screen", () -> Emulator.top() instanceof InfoScreen);
		Emulator.press(RIGHT_SOFT);
		Emulator.waitFor("back to title", () -> Emulator.top() instanceof MainMenuScreen);
	}

	@Test
	public void c_loginIsRefusedWhileAgreementIsOff() throws Exception {
		// '7' turns the agreement off here, and the '7' at the end presses it again, leaving the
		// following tests as they were.
		Emulator.press('7');
		select(1);
		Emulator.press(FIRE);
		Emulator.waitFor("agreement prompt", () -> Emulator.dialog() != null);
		assertTrue(Emulator.top() instanceof MainMenuScreen);
		// The refusal means the server list screen never opened.
		assertFalse(UIManager.hasScreen("UIServers"));
		UIManager.removeScreen(Emulator.dialog());
		Emulator.press('7');
	}

	@Test
	public void d_cacheResetRunsAndSaysSo() throws Exception {
		// The entry is saved to record storage first, so the reset has to remove the record store
		// as well as the entry in memory.
		ResourceLoader.mapCache.put("1.mz", new byte[] {1, 2}, 0);   // a map saved as the 74 reply saves it
		ResourceLoader.mapCache.save();
		select(4);
		Emulator.press(FIRE);
		Emulator.waitFor("reset notice", () -> Emulator.dialog() != null);
		// After the reset the cursor sits on item 1.
		assertEquals(1, selected());
		assertNull(ResourceLoader.mapCache.get("1.mz"));
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("NOX_MAP_A01"));
		UIManager.removeScreen(Emulator.dialog());
	}

	@Test
	public void e_quitAsksThenEndsTheMidlet() throws Exception {
		select(5);
		Emulator.press(FIRE);
		Emulator.waitFor("portal prompt", () -> Emulator.dialog() != null);
		assertTrue("still running while asked", GameScreen.running);
		// The MIDlet is still running until the prompt is answered, and it shuts down after
		// RIGHT_SOFT.
		Emulator.press(RIGHT_SOFT);                             // no: the portal is not opened
		Emulator.waitFor("shutdown", () -> !GameScreen.running);
	}
}
