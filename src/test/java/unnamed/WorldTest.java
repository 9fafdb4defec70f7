package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.CombatTest.sprite;
import static unnamed.CombatTest.target;
import static unnamed.Emulator.FIRE;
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
import standin.WorldJobs;

/** The world around the player: who is there and what they do, tutorial hints, the maps, the player menu and the HUD's rewards. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	private static World.Hero hero, resident;
	private static World.Thing wolf, chief;

	@BeforeClass
	public static void enter() throws Exception {
		Emulator.enterGame();
		World w = Emulator.server.world;
		// The hero is looked up by Player.instance.targetId.
		hero = w.hero(Player.instance.targetId);
		resident = w.areas.get(hero.map).residents.get(0);
		// The loop keeps the last thing of type 5 as the wolf and the last thing of type 2 as the
		// chief.
		for (World.Thing t : w.areas.get(hero.map).things) {
			if (t.type == 5) {
				wolf = t;
			} else if (t.type == 2) {
				chief = t;
			}
		}
	}

	private static Object tutorialState() throws Exception {
		// The tutorial state is read from the first entry of GameModules' modules as a
		// TutorialOverlay.
		return Emulator.field(TutorialOverlay.class, ((java.util.Vector) Emulator.field(GameModules.class, null, "modules")).elementAt(0), "state");
	}

	@Test
	public void a_mapSpritesAndPlayersAppearWithTutorialHints() throws Exception {
		assertTrue(sprite("Trưởng thôn") instanceof TaskNode);
		assertEquals(2, sprite(wolf.name).team);
		assertTrue(sprite("Thảo dược") instanceof ActorSprite);
		boolean door = false;
		for (java.util.Enumeration e = SpriteManager.sprites.elements(); e.hasMoreElements();) {
			// Any DoorSprite among the sprites counts.
			door |= e.nextElement() instanceof DoorSprite;
		}
		assertTrue(door);
		Character other = (Character) sprite(resident.name);
		// The resident's equipment comes later, so the wait checks that slot 7 is filled.
		waitFor("its equipment (4 -> 651)", () -> other.equipment != null && other.equipment[7] != null);
		// The tutorial state must go from 10 at the spawn point to 20 after one step right.
		waitFor("hint at the spawn point", () -> Byte.valueOf((byte) 10).equals(tutorialState()));
		press(RIGHT);
		waitFor("hint after the first steps", () -> Byte.valueOf((byte) 20).equals(tutorialState()));
	}

	@Test
	public void b_othersWalkChangeLeaveAndComeBack() throws Exception {
		Character other = (Character) sprite(resident.name);
		resident.x = hero.x + 25;                                 // next to the player: the player menu needs no walk
		resident.y = hero.y;
		// The push with 1 moves the resident, after which the sprite's posY must equal the
		// resident's x.
		WorldJobs.push(Emulator.server, resident, 1);
		waitFor("walked", () -> other.posY == resident.x);
		// hp, tag and status are pushed with 137 and 850, and the wait expects them as the
		// sprite's layer, tag and flags2.
		resident.hp = 60;
		resident.tag = "Hiệp khách";
		WorldJobs.push(Emulator.server, resident, 137);
		resident.status = 8;
		WorldJobs.push(Emulator.server, resident, 850);
		waitFor("changed", () -> other.layer == 60 && "Hiệp khách".equals(other.tag) && other.flags2 == 8);
		// 102 removes the sprite and 9 brings the resident back; the client asks for it by id,
		// after which its tooltip holds the name.
		WorldJobs.push(Emulator.server, resident, 102);
		waitFor("gone", () -> SpriteManager.getSprite(resident.id) == null);
		WorldJobs.push(Emulator.server, resident, 9);
		waitFor("back, asked for by id (3 -> 100)", () -> SpriteManager.getSprite(resident.id) != null
				&& resident.name.equals(SpriteManager.getSprite(resident.id).tooltip));
		resident.y += 10;
		WorldJobs.push(Emulator.server, resident, 1);
		waitFor("walking again", () -> !((Character) SpriteManager.getSprite(resident.id)).dead);
		SpriteObject w = sprite(wolf.name);
		wolf.x -= 20;
		// Things are pushed with the hero's map; the wolf's x is checked against posY and the
		// chief's y against width.
		WorldJobs.push(Emulator.server, wolf, hero.map);
		SpriteObject c = sprite(chief.name);
		chief.y += 10;
		WorldJobs.push(Emulator.server, chief, hero.map);
		waitFor("the wolf (44) and the chief (65) moved", () -> w.posY == wolf.x && c.width == chief.y);
	}

	@Test
	public void c_serverCheckIsAnswered() throws Exception {
		WorldJobs.ping(Emulator.server, hero);
		// Exactly one answer to the check is expected.
		waitFor("1220", () -> WorldJobs.pongs(hero) == 1);
	}

	@Test
	public void d_playerMenuOpensOnAnotherPlayerAndSendsFlowers() throws Exception {
		target(resident.name);
		press(FIRE);
		waitFor("player menu", () -> Emulator.overlay() instanceof Menu);
		// The menu on another player has seven items: '7' gives flowers, '2' opens the equipment
		// view and '3' opens a private chat.
		assertEquals(7, ((Menu) Emulator.overlay()).labels.length);
		press('7');
		waitFor("flower form", () -> Emulator.form() != null);
		Emulator.submit("5");
		waitFor("flowers given", () -> resident.flowers == 5);
		target(resident.name);
		press(FIRE);
		waitFor("player menu", () -> Emulator.overlay() instanceof Menu);
		press('2');
		waitFor("player view", () -> Emulator.screen(EquipmentScreen.class) != null);
		press(RIGHT_SOFT);
		waitFor("view closed", () -> Emulator.screen(EquipmentScreen.class) == null);
		target(resident.name);
		press(FIRE);
		waitFor("player menu", () -> Emulator.overlay() instanceof Menu);
		press('3');
		waitFor("private chat", () -> Emulator.screen(ChatPhraseView.class) != null);
		ChatForm form = Social.waitShown(ChatForm.class);
		// The chat form's back command leaves the text form first, then RIGHT_SOFT closes the chat
		// view.
		Social.command(form, form.backCommand);
		press(RIGHT_SOFT);
		waitFor("chat closed", () -> Emulator.screen(ChatPhraseView.class) == null);
	}

	@Test
	public void e_minimapAndGridMenuToggles() throws Exception {
		// '1', '7', '1' opens the minimap, and RIGHT_SOFT below hides it again.
		press('1');
		press('7');
		press('1');
		assertTrue(MapOverlay.visible);
		assertTrue("the map's .mp", Emulator.field(MapOverlay.class, null, "backgroundImage") != null);
		press(RIGHT_SOFT);
		assertFalse(MapOverlay.visible);
		press('#');
		waitFor("grid menu", () -> Emulator.screen(MenuScreen.class) != null);
		// In the grid menu '1' toggles GameResources.ready, so the second '#', '1' turns it back
		// on.
		press('1');
		assertFalse(GameResources.ready);
		press('#');
		press('1');
		assertTrue(GameResources.ready);
	}

	@Test
	public void f_onlineRewardIsClaimedWhenItsTimeHasCome() throws Exception {
		MainHud hud = MainHud.instance;
		// remainingTime must count down to 0 before '#', '0' claims the reward.
		waitFor("reward ready", () -> ((Integer) Emulator.field(MainHud.class, hud, "remainingTime")).intValue() == 0);
		int money = hero.money;
		press('#');
		press('0');
		waitFor("reward", () -> hero.money == money + WorldJobs.rewardMoney && Player.instance.rank == hero.money);
		waitFor("next countdown", () -> ((Integer) Emulator.field(MainHud.class, hud, "remainingTime")).intValue() > 0);
		press('#');
		press('0');
		// Claiming again during the new countdown brings up a dialog and no money.
		waitFor("too early", () -> Emulator.dialog() != null);
		assertEquals(money + WorldJobs.rewardMoney, hero.money);
		press(RIGHT_SOFT);
	}

	@Test
	public void g_worldMapTravelNeedsACharm() throws Exception {
		press('1');
		press('7');
		press('2');
		waitFor("world map", () -> Emulator.top() instanceof WorldMapScreen);
		assertTrue(Emulator.field(WorldMapScreen.class, Emulator.top(), "mapImage") != null);
		press(FIRE);
		press('1');
		// Without a charm, travel is refused with a dialog.
		waitFor("no charm (877)", () -> Emulator.dialog() != null);
		int from = hero.map;
		press(RIGHT_SOFT);
		NpcQuestTest.back();
		target("Trưởng thôn");
		// Item 9 is bought from the chief's store, with a return to the map before and after.
		ShopTest.buy(9, 1);                                    // the charm from the village store
		NpcQuestTest.back();
		// Worn items' durability is set to 0 while holding the world's monitor, so the travel also
		// raises the broken equipment flag, bit 2 of flagBits, checked below.
		synchronized (Emulator.server.world) {
			for (World.Item it : hero.items) {
				if (it.wornSlot >= 0) {
					it.dur = 0;
				}
			}
		}
		press('1');
		press('7');
		press('2');
		waitFor("world map", () -> Emulator.top() instanceof WorldMapScreen);
		press(FIRE);
		press('1');
		// The travel is done once the player is on map 256, the map change screen is gone and the
		// world map has closed.
		waitFor("travelled", () -> Player.instance.mapId == 256 && !UIManager.hasScreen("UIChangeMap")
				&& Emulator.screen(WorldMapScreen.class) == null);
		assertEquals(256, hero.map);
		assertTrue(from != 256);
		waitFor("broken equipment icon (1320)", () -> (MainHud.flagBits & 2) != 0);
		// The hint module must be inactive on map 256.
		assertFalse("no hints away from the start maps",
				(Boolean) Emulator.field(TutorialOverlay.class, ((java.util.Vector) Emulator.field(GameModules.class, null, "modules")).elementAt(0), "active"));
	}
}
