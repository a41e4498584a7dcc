/*
 * Drives a grenade through the running game: the weapon key 48 puts the grenade in hand, fire key
 * -5 is held and then released to throw it, and sleeps let the game thread fly, land and explode
 * it. The first test checks the HUD count and prompt, the flight, the landing height and the kill
 * and score. The second calls launch directly to check the bounce.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A grenade held till charged is thrown when let go; it flies, lands, and hurts the enemies near it. */
public class GrenadeTest extends GameTestCase {
	@Test
	public void aGrenadeFliesLandsAndBlowsUpNearAnEnemy() throws Exception {
		noSpawns();
		press(48, 100);
		sleep(1200);
		assertSame(player.grenade, player.current);
		assertEquals(3, Hud.instance.grenadeCount);
		Entity soldier = soldierAt("soldier1", 0.0F, 90.0F);
		Bullet grenade = GrenadeManager.instance.grenades[0];
		// Fire is held for a full second first; the grenade must stay invisible and the HUD must
		// show the throw prompt until the key goes up.
		AppContext.instance.keyPressed(-5);
		sleep(1000);
		assertFalse("held, it waits", grenade.visible);
		assertEquals("THROW", Hud.instance.textBox.text);
		AppContext.instance.keyReleased(-5);
		sleep(300);
		assertTrue(grenade.visible);
		// Release uses one grenade, so the count goes from 3 to 2.
		assertEquals(2, Hud.instance.grenadeCount);
		float z = grenade.quaternion[2];
		sleep(300);
		assertTrue("flies forward", grenade.quaternion[2] < z);
		sleep(1000);
		assertFalse(grenade.visible);
		// Height in quaternion[1] must be within 1 of 0 once it has landed and gone invisible.
		assertEquals(0.0F, grenade.quaternion[1], 1.0F);
		assertTrue(soldier.vitals.health <= 0);
		assertTrue("dead", (soldier.flags & 0x200000000000L) != 0);
		assertEquals(1, Hud.instance.score);
	}

	@Test
	public void aGrenadeBouncesOffTheRoomWall() throws Exception {
		Bullet grenade = GrenadeManager.instance.grenades[1];
		// Launched from z -185 heading along -z; after 200 ms velZ must have turned positive and z
		// stayed at or above -200, so it bounced back.
		grenade.launch(100.0F, 30.0F, -185.0F, 0.0F, 0.0F, -1.0F);
		sleep(200);
		assertTrue(grenade.velZ > 0.0F);
		assertTrue(grenade.quaternion[2] >= -200.0F);
	}
}
