package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies spawn when the player walks into a spawn point, come at the player, hurt and die. */
public class EnemyTest extends GameTestCase {
	@Test
	public void walkingIntoASpawnPointBringsEnemiesThatHurtThePlayerAndDie() throws Exception {
		Entity soldier = (Entity) game.scene.findByName("soldier1");
		assertFalse(soldier.active);
		press(-1, 1500);
		sleep(600);
		assertTrue(soldier.active);
		assertTrue(game.scene.actors.contains(soldier));
		soldier.placeAt(-180.0F, 0.0F, -180.0F);
		float distance = MathUtil.distanceFrom(soldier.quaternion, player.quaternion);
		sleep(1000);
		assertTrue("comes closer", MathUtil.distanceFrom(soldier.quaternion, player.quaternion) < distance - 50.0F);
		sleep(2500);
		assertTrue(player.vitals.health < 100);
		assertEquals(player.vitals.health, Hud.instance.health);
		assertTrue(player.vitals.armor < 50);

		soldier.applyDamage(-150, false);
		soldier.onHit(player);
		assertEquals(32, soldier.state);
		assertEquals(1, player.score);
		assertEquals(1, Hud.instance.score);
		sleep(1500);
		assertFalse(soldier.inScene);
		assertEquals(0L, soldier.flags & 9L);
	}
}
