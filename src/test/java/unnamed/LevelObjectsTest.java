/*
 * Checks level-one objects by teleporting the player with placeAt and then sleeping, so the game
 * thread runs the triggers itself. Spawns are stopped once for the whole class, and every test
 * shares the one running game. The empty-zone test instead builds a zone from bytes and ticks it
 * by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pickups, zone and area triggers, toggles and portals react to the player in the first level. */
public class LevelObjectsTest extends GameTestCase {
	@BeforeClass
	public static void quiet() {
		noSpawns();
	}

	@Test
	public void aMedkitHealsOnceAndHides() throws Exception {
		// Health starts at 40 so the medkit's effect shows: 40 plus 25 gives 65.
		player.vitals.health = 40;
		ItemPickup medkit = (ItemPickup) game.scene.findByName("medkit");
		player.placeAt(118.0F, 0.0F, 118.0F);
		sleep(300);
		assertEquals(65, player.vitals.health);
		assertTrue(medkit.collected);
		// Mask 9 covers bits 1 and 8; both must be clear on the collected medkit.
		assertEquals(0L, medkit.flags & 9L);
		assertTrue(Hud.instance.textBox.active);
		// A second wait on the same spot leaves health at 65, so the pickup works only once.
		sleep(300);
		assertEquals(65, player.vitals.health);
	}

	@Test
	public void grenadesFromAPickupJoinTheReserve() throws Exception {
		player.placeAt(-118.0F, 0.0F, 118.0F);
		sleep(300);
		assertEquals(5, player.grenade.reserve);
		assertEquals(5, Hud.instance.pendingCount);
	}

	@Test
	public void theZoneSwitchesTheDoorAndWakesTheGuard() throws Exception {
		Toggle door = (Toggle) game.scene.findByName("door");
		Entity guard = (Entity) game.scene.findByName("guard");
		ZoneTrigger zone = (ZoneTrigger) game.scene.findByName("zone");
		long flags = zone.flags;
		assertTrue(door.on);
		assertFalse(guard.alerted);
		player.placeAt(-170.0F, 0.0F, 0.0F);
		sleep(300);
		assertFalse(door.on);
		assertEquals(0L, door.flags & 8L);
		sleep(800);
		assertTrue(guard.alerted);
		// Only the zone's own bits change: those in 0x89 are cleared and 0x2000000000 is set,
		// while every other bit keeps its earlier value.
		assertEquals(flags & ~0x89L | 0x2000000000L, zone.flags);
	}

	@Test
	public void aZoneWithNoLinksStartsNothing() throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		// Serialized zone: a byte, a boolean, six floats (-200 for the first three, 200 for the
		// rest), then an int 0 that leaves it with no links.
		out.writeByte(0);
		out.writeBoolean(false);
		for (int i = 0; i < 6; ++i) {
			out.writeFloat(i < 3 ? -200.0F : 200.0F);
		}
		out.writeInt(0);
		ZoneTrigger zone = (ZoneTrigger) Game.createNode("ZoneTrigger");
		// The static parsing flag is set only around readData and cleared straight after.
		Group2.parsing = true;
		zone.readData(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		Group2.parsing = false;
		zone.linkObjects(game);
		player.placeAt(0.0F, 0.0F, 0.0F);
		// With the player inside the zone, a 40 ms tick must finish without throwing; nothing else
		// is asserted.
		zone.tick(game, 40);
	}

	@Test
	public void theAreaRunsItsStepsOneAfterAnother() throws Exception {
		AreaTrigger area = (AreaTrigger) game.scene.findByName("briefing");
		player.placeAt(170.0F, 0.0F, 0.0F);
		sleep(300);
		assertEquals(1, area.state);
		assertEquals("BRIEFING: CLEAR THE BASE", Hud.instance.textBox.text);
		// The area stays on step 1 while the briefing text shows, and moves on to step 2 within
		// seven seconds.
		sleep(7000);
		assertEquals(2, area.state);
	}

	@Test
	public void portalsSetThePlayersPlaneAndShowBothRooms() throws Exception {
		// At z -240 the player is past the portal on plane 1 with both planes shown; back at z
		// -180 it is on plane 0 again.
		player.placeAt(0.0F, 0.0F, -240.0F);
		sleep(300);
		assertEquals(1, player.currentPlane);
		assertTrue(game.scene.isPlaneShown(0));
		assertTrue(game.scene.isPlaneShown(1));
		player.placeAt(0.0F, 0.0F, -180.0F);
		sleep(300);
		assertEquals(0, player.currentPlane);
	}
}
