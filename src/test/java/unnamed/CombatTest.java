/*
 * Drives one logged-in client through targeting, attacks, quick-slot skills, skill learning and
 * reset, gathering, auto attack and death. NAME_ASCENDING runs the tests a_ to i_ in name order,
 * and each one starts from the state the previous one left, such as the wolf still being the
 * target and its remaining layer value. Helpers find sprites by tooltip, cycle targets with '*',
 * poll until skill energy and every slot cooldown reach zero, and read a sprite's floating texts
 * by reflection. Asserts compare what the client shows with the server's World record of the hero,
 * which enter() stores once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.press;
import static unnamed.Emulator.waitFor;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.World;
import standin.WorldJobs;

/** Targets, the default attack, quick-slot skills (instant and timed), skill learning, gathering, auto attack and death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
	/**
	 * Tooltips are matched with equals, so these must match the server's sprite names character
	 * for character.
	 */
	private static final String WOLF = "Sói hoang", HERB = "Thảo dược";
	/**
	 * Skill ids used on both sides: by WorldJobs.skillLevel on the server, and by
	 * SkillHandler.findActiveSkill and slot ids on the client.
	 */
	private static final int FIREBALL = 11, PASSIVE = 12;
	/**
	 * Shared by every test; the asserts read hp, mp, skillPoints and items from it and expect the
	 * server's updates to show there.
	 */
	private static World.Hero hero;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		// The hero is looked up in the server's world by the client's Player.instance.targetId, so
		// it is the record of the character that enterGame created.
		hero = Emulator.server.world.hero(Player.instance.targetId);
	}

	/** The sprite with this name the client shows, or null. */
	static SpriteObject sprite(String name) {
		// Linear scan: if two sprites share a name, the first one in the vector is returned.
		for (Enumeration e = SpriteManager.sprites.elements(); e.hasMoreElements();) {
			SpriteObject s = (SpriteObject) e.nextElement();
			if (name.equals(s.tooltip)) {
				return s;
			}
		}
		return null;
	}

	/** Presses '*' until the named sprite is the target. */
	static void target(String name) throws Exception {
		// At most 12 presses of '*'. The loop stops as soon as the target's tooltip matches, and
		// the assertEquals reports a name that was never reached.
		for (int i = 0; i < 12 && (Player.target == null || !name.equals(Player.target.tooltip)); i++) {
			press('*');
		}
		assertEquals(name, Player.target.tooltip);
	}

	/** Waits out the skill cooldowns: they count down once per frame (ItemBar), so under load they last longer than their ms. */
	static void cooledDown() throws Exception {
		waitFor("cooldown over", () -> {
			// Over only when the energy scale is zero and every non-null slot has curValue 0.
			// Empty slots are ignored.
			boolean over = SkillHandler.skillEnergyScale == 0;
			for (BuffEntry e : SlotManager.slots) {
				over &= e == null || e.curValue == 0;
			}
			return over;
		});
	}

	/** True while the sprite shows this floating text. */
	static boolean says(SpriteObject s, String text) throws Exception {
		// The particles vector is read by reflection from the sprite's panel. A null vector yields
		// false.
		Vector texts = (Vector) Emulator.field(AnimatedNode.class, s.panel, "particles");
		for (int i = 0; texts != null && i < texts.size(); i++) {
			if (text.equals(((FloatingText) texts.elementAt(i)).text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_starPicksTargetsAndRightSoftKeyClearsThem() throws Exception {
		target(WOLF);
		assertEquals(2, Player.target.team);
		target(HERB);
		assertTrue(Player.target instanceof ActorSprite);
		// The test re-targets the wolf at the end because b_ and the later tests take
		// Player.target as the wolf.
		press(RIGHT_SOFT);
		waitFor("no target", () -> Player.target == null);
		target(WOLF);
	}

	@Test
	public void b_fireAttacksTheTargetAndItStrikesBack() throws Exception {
		SpriteObject wolf = Player.target;
		press(FIRE);
		// First exchange: the wolf's layer drops to 70 and the player's to 80. The server records
		// one cast, and its hp of 80 matches the client's layer.
		waitFor("the wolf hurt", () -> wolf.layer == 70);
		waitFor("the blow back", () -> Player.instance.layer == 80);
		assertEquals(1, WorldJobs.casts(hero));
		assertEquals(80, hero.hp);
	}

	@Test
	public void c_quickSlotSkillHasCooldownAndCostsMp() throws Exception {
		SpriteObject wolf = Player.target;
		// Slot key '3' strikes: the wolf goes from 70 to 40 and getLevel() comes to 30.
		press('3');
		waitFor("strike", () -> wolf.layer == 40 && Player.instance.getLevel() == 30);
		// The immediate repeat falls inside the cooldown. After 300 ms the server count must still
		// be 2: one from b_ and one from this strike.
		press('3');
		Thread.sleep(300);
		assertEquals("cooling down: nothing sent", 2, WorldJobs.casts(hero));
		cooledDown();
		press('3');
		// The second strike brings the wolf from 40 to 10 and getLevel() from 30 to 10, so each
		// strike costs 30 layer on the wolf and 20 getLevel().
		waitFor("second strike", () -> wolf.layer == 10 && Player.instance.getLevel() == 10);
		cooledDown();
		press('3');
		// A third press with getLevel() at 10 is refused with a floating text. The cast count
		// stays 3 and the server's mp stays 10.
		waitFor("too little MP", () -> says(Player.instance, "Bản chất, không thể bỏ kỹ năng"));
		assertEquals(3, WorldJobs.casts(hero));
		assertEquals(10, hero.mp);
	}

	@Test
	public void d_skillPanelLearnsAndRefusesWhatTheLevelDoesNotAllow() throws Exception {
		press('1');
		press('3');
		press('2');
		waitFor("skill panel", () -> Emulator.top() instanceof SkillPanel);
		press(RIGHT);
		press(RIGHT);
		press(LEFT_SOFT);
		press('1');
		waitFor("fireball learnt", () -> WorldJobs.skillLevel(hero, FIREBALL) == 1 && SkillHandler.findActiveSkill(FIREBALL) != null);
		// Learning leaves one skill point on the server and energy 1 on the client, and puts
		// fireball in slots[2].
		assertEquals(1, hero.skillPoints);
		assertEquals(1, Player.instance.energy);
		assertEquals(FIREBALL, SlotManager.slots[2].id);
		// DOWN moves to the next entry. Trying to learn it brings the level dialog, and PASSIVE
		// stays at level 0 on the server.
		press(DOWN);
		press(FIRE);
		waitFor("level too low", () -> Emulator.dialog() != null && "không đủ cấp học".equals(Emulator.field(ChatChannel.class, Emulator.dialog(), "text")));
		assertEquals(0, WorldJobs.skillLevel(hero, PASSIVE));
		// Two right soft presses are needed before the panel leaves the UI stack.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		waitFor("panel closed", () -> Emulator.screen(SkillPanel.class) == null);
	}

	@Test
	public void e_timedCastRunsItsBarAndWalkingCancelsIt() throws Exception {
		// The wolf is still at 10 from c_.
		SpriteObject wolf = Player.target;
		press('4');
		waitFor("cast bar", () -> ProgressBar.isActive());
		// Walking while the cast bar runs cancels it. The 2 s sleep gives a late hit time to land,
		// and the wolf must still read 10.
		press(LEFT);
		waitFor("interrupted", () -> says(Player.instance, "Kỹ năng bị gián đoạn"));
		assertFalse(ProgressBar.isActive());
		Thread.sleep(2000);
		assertEquals("no damage from a cancelled cast", 10, wolf.layer);
		// target() presses nothing when the wolf is still chosen, so repeating it here costs
		// nothing.
		target(WOLF);
		cooledDown();
		press('4');
		waitFor("cast bar", () -> ProgressBar.isActive());
		// The finished cast takes the wolf to 0 or below and coins to 40. The server's mp ends at
		// 0, so this cast used the last 10.
		waitFor("the wolf dies", () -> wolf.layer <= 0 && Player.instance.coins == 40);
		assertEquals(0, hero.mp);
	}

	@Test
	public void f_skillResetGivesThePointsBack() throws Exception {
		press('1');
		press('3');
		press('2');
		waitFor("skill panel", () -> Emulator.top() instanceof SkillPanel);
		press(RIGHT);
		press(RIGHT);
		press(LEFT_SOFT);
		waitFor("skill menu", () -> Emulator.overlay() instanceof Menu);
		Menu menu = (Menu) Emulator.overlay();
		// Picks the menu's last label: with 4 labels this presses '4'.
		press('0' + menu.labels.length);
		waitFor("reset question", () -> Emulator.dialog() != null);
		press(LEFT_SOFT);
		waitFor("fireball forgotten", () -> WorldJobs.skillLevel(hero, FIREBALL) == 0 && SkillHandler.findActiveSkill(FIREBALL) == null);
		// The reset returns the point spent in d_, so skill points go from 1 back to 2.
		assertEquals(2, hero.skillPoints);
		press(RIGHT_SOFT);
		waitFor("panel closed", () -> Emulator.screen(SkillPanel.class) == null);
	}

	@Test
	public void g_gatheringRunsItsBarAndStopsWhenWalking() throws Exception {
		target(HERB);
		press(FIRE);
		waitFor("gather bar", () -> ProgressBar.isActive());
		// Walking down interrupts the gather bar, just as LEFT interrupted the cast in e_.
		press(DOWN);
		waitFor("interrupted", () -> says(Player.instance, "Bộ sưu tập bị gián đoạn"));
		target(HERB);
		press(FIRE);
		waitFor("gather bar", () -> ProgressBar.isActive());
		// The completed gather removes the herb sprite. The server must then hold an item with id
		// 2 in a bag slot (bagSlot >= 0).
		waitFor("herb taken", () -> sprite(HERB) == null);
		boolean got = false;
		for (World.Item it : hero.items) {
			got |= it.id == 2 && it.bagSlot >= 0;
		}
		assertTrue(got);
	}

	@Test
	public void h_autoAttackHitsTheTargetUntilCancelled() throws Exception {
		// The wolf killed in e_ must be back at full layer 80 before it can be targeted again.
		waitFor("the wolf back", () -> sprite(WOLF) != null && sprite(WOLF).layer == 80);
		target(WOLF);
		int casts = WorldJobs.casts(hero);
		// '#' then '3' starts auto attack, which Player.dying reports as true until RIGHT_SOFT
		// clears it.
		press('#');
		press('3');
		assertTrue(Player.dying);
		// Counted against the cast total taken before the start, so only a new, automatic cast
		// satisfies it.
		waitFor("an automatic attack", () -> WorldJobs.casts(hero) > casts && sprite(WOLF).layer < 80);
		press(RIGHT_SOFT);
		assertFalse(Player.dying);
	}

	@Test
	public void i_deathAsksToReviveAtTheSpawnPoint() throws Exception {
		// With hp set to 10 on the server, the wolf's strike back after FIRE kills the hero.
		hero.hp = 10;
		target(WOLF);
		Thread.sleep(1000);
		cooledDown();
		press(FIRE);
		// Death brings the player's layer to 0 and a dialog, and the client records the wolf as
		// the killer.
		waitFor("killed", () -> Player.instance.layer == 0 && Emulator.dialog() != null);
		assertEquals(WOLF, MessageBus.killerName);
		// Accepting revives at the spawn point: layer 100, posY and width both 240, and server hp
		// 100, with no dialog left.
		press(LEFT_SOFT);
		waitFor("revived", () -> Player.instance.layer == 100 && Player.instance.posY == 240 && Player.instance.width == 240);
		assertEquals(100, hero.hp);
		assertNull(Emulator.dialog());
	}
}
