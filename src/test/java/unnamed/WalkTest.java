package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nox.midlet.JuiceMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;

/** Walking on the map with the arrow keys, the server's auto path and its cancel, and a door to another area. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalkTest {
	private static World.Hero hero;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		hero = Emulator.server.state().characters(Emulator.account).get(0);
	}

	/** Holds an arrow key until the condition holds, then lets it go. */
	static void hold(int keyCode, String what, Emulator.Condition until) throws Exception {
		// The key is released in finally, so a wait that times out does not leave the player
		// walking into later tests.
		JuiceMIDlet.coreThread.keyPressed(keyCode);
		try {
			Emulator.waitFor(what, until);
		} finally {
			JuiceMIDlet.coreThread.keyReleased(keyCode);
		}
	}

	private static int x() {
		return Player.instance.posY;
	}

	private static int y() {
		return Player.instance.width;
	}

	private static void serverHasPosition() throws Exception {
		// Both coordinates must match once the key is let go.
		Emulator.waitFor("position at the stand-in", () -> hero.x == x() && hero.y == y());
	}

	@Test
	public void a_arrowKeysWalkAndTheServerKeepsThePosition() throws Exception {
		int x0 = x(), y0 = y();
		// At least 30 to the right, then at least 20 up, with y decreasing.
		hold(Emulator.RIGHT, "walk right", () -> x() >= x0 + 30);
		hold(Emulator.UP, "walk up", () -> y() <= y0 - 20);
		serverHasPosition();
		assertTrue(Camera.instance.scene.isWalkable(x(), y()));
	}

	@Test
	public void b_arrowKeyCancelsTheAutoPath() throws Exception {
		World.Thing door = thing(4);
		int x0 = x();
		MoveController.sendEnterMap(door.targetId);
		Emulator.waitFor("auto path under way", () -> hero.pathTarget == door.targetId && x() > x0 + 20);
		Emulator.press(Emulator.DOWN);
		Emulator.waitFor("cancel at the stand-in", () -> hero.pathTarget == -1);
		assertFalse(MoveController.isMoving());
		// The player stopped more than 25 short of the door.
		assertTrue(x() < door.x - 25);
	}

	@Test
	public void c_autoPathLeadsThroughTheDoor() throws Exception {
		World.Thing door = thing(4);
		MoveController.sendEnterMap(door.targetId);
		Emulator.waitFor("other area", () -> Player.instance.mapId == door.destMap && Emulator.screen(MapLoadScreen.class) == null);
		assertEquals(door.destMap, hero.map);
		// The scene's level index is the low byte of the map id; a destMap of 257, for example,
		// gives level 1.
		assertEquals(door.destMap & 0xff, indexOf(Camera.instance.scene.level));
		assertEquals(door.destX, x());
		assertEquals(door.destY, y());
		Emulator.waitFor("path done at the stand-in", () -> hero.pathTarget == -1);
	}

	@Test
	public void d_walkingIntoADoorChangesTheArea() throws Exception {
		World.Thing door = thing(4);
		// Walks toward the door from whichever side the player stands on, until the map load
		// screen appears.
		hold(door.x < x() ? Emulator.LEFT : Emulator.RIGHT, "door reached", () -> Emulator.screen(MapLoadScreen.class) != null);
		Emulator.waitFor("town again", () -> Player.instance.mapId == door.destMap && Emulator.screen(MapLoadScreen.class) == null);
		assertEquals(door.destMap, hero.map);
		assertEquals(door.destX, x());
		serverHasPosition();
	}

	/** The first sprite of the given type (2 NPC, 4 door) in the stand-in's area of the player. */
	private static World.Thing thing(int type) {
		// Returns the first match, or null when the area has none.
		for (World.Thing t : Emulator.server.state().areas.get(hero.map).things) {
			if (t.type == type) {
				return t;
			}
		}
		return null;
	}

	private static int indexOf(LevelData level) {
		LevelData[] levels = Camera.instance.scene.levels;
		for (int i = 0; i < levels.length; i++) {
			// Levels are compared by identity, not with equals.
			if (levels[i] == level) {
				return i;
			}
		}
		return -1;
	}
}
