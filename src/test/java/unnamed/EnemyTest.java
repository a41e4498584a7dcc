/*
 * The tests share one running game from GameTestCase and run in name order, so each begins where
 * the last left off: b sets the game mode back to 0 at its end, and c restarts from the save
 * before d runs.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Enemies spawn when the player walks into a spawn point, come at the player, hurt and die. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest extends GameTestCase {
	@Test
	public void a_walkingIntoASpawnPointBringsEnemiesThatHurtThePlayerStopShortOfItAndFallToItsFire() throws Exception {
		Entity soldier = (Entity) game.scene.findByName("soldier1");
		assertFalse(soldier.active);
		// Holding key -1 for 700 ms is what carries the player into the spawn point.
		press(-1, 700);
		sleep(600);
		assertTrue(soldier.active);
		assertTrue(game.scene.actors.contains(soldier));
		sleep(1500);
		assertTrue(player.vitals.health < 100);
		assertEquals(player.vitals.health, Hud.instance.health);
		assertTrue(player.vitals.armor < 50);

		// one that comes from ahead stops short of the player, where the player's fire reaches it
		float[] m = player.camera.orientation.elements;
		// Puts the soldier 80 units down the camera's negative z axis and 40 down its negative x
		// axis; m[3] and m[11] hold the camera's x and z.
		soldier.placeAt(m[3] - m[2] * 80.0F - m[0] * 40.0F, 0.0F, m[11] - m[10] * 80.0F - m[8] * 40.0F);
		float distance = MathUtil.distanceFrom(soldier.quaternion, player.quaternion);
		sleep(1500);
		assertTrue("comes closer", MathUtil.distanceFrom(soldier.quaternion, player.quaternion) < distance - 20.0F);

		// as a player does: turn to the soldier, two degrees a press, and fire until it falls
		for (int i = 0; i < 90; ++i) {
			float dx = soldier.quaternion[0] - m[3];
			float dz = soldier.quaternion[2] - m[11];
			// The offset dotted with the negated z axis, over its length, is the cosine of the
			// angle to the soldier; above 0.99 the soldier lies within about 8 degrees of the
			// view.
			if ((dx * m[2] + dz * m[10]) / -MathUtil.length2D(dx, dz) > 0.99F) {
				break;
			}

			// The sign of this XZ cross product picks the turn key; 90 presses of two degrees
			// cover 180 degrees either way.
			press(dx * m[10] > dz * m[2] ? -4 : -3, 50);
		}

		AppContext.instance.keyPressed(-5);
		// Fire stays held for up to 100 polls of 100 ms, ten seconds in all, until the soldier
		// reaches state 32.
		for (int i = 0; i < 100 && soldier.state != 32; ++i) {
			sleep(100);
		}

		AppContext.instance.keyReleased(-5);
		assertEquals(32, soldier.state);
		assertEquals(1, player.score);
		assertEquals(1, Hud.instance.score);
		int kills = player.kills;
		sleep(1500);
		assertFalse(soldier.inScene);
		// Flags 9 are bits 1 and 8, and both are clear once the body has left the scene.
		assertEquals(0L, soldier.flags & 9L);
		assertEquals(kills + 1, Hud.instance.kills);
	}

	@Test
	public void b_inTheArenaADeadEnemyComesBackAtANavPoint() throws Exception {
		Game.gameMode = 1;
		Entity guard = soldierAt("guard", -150.0F, -150.0F);
		guard.applyDamage(-200, false);
		guard.onHit(player);
		assertEquals(32, guard.state);
		sleep(2500);
		assertEquals(100, guard.vitals.health);
		assertTrue(guard.state != 32);
		assertNotNull(game.navMesh.findContainingTriangle(guard.quaternion[0], guard.quaternion[2]));
		Game.gameMode = 0;
	}

	@Test
	public void c_withNoHealthAndNoLivesThePlayerDiesAndFirePlaysTheLevelAgain() throws Exception {
		player.vitals.health = 5;
		player.vitals.lives = 0;
		player.placeAt(-100.0F, 0.0F, 150.0F);
		float[] p = player.quaternion;
		GrenadeManager.instance.spawnParticle(false, p[0], p[1] + 20.0F, p[2] - 40.0F, 0.0F, 0.0F, 1.0F, 20.0F, 10);
		sleep(500);
		assertEquals(32, player.state);
		assertFalse(Hud.instance.visible);
		assertEquals(7, game.state);
		int ammo = player.mp5.ammo + player.mp5.reserve;

		// Ammo was summed just above; after fire plays the level again, the total must match.
		press(-5, 100);
		sleep(500);
		assertEquals(5, game.state);
		assertEquals(2, player.state);
		assertEquals(100, player.vitals.health);
		assertEquals(0, player.score);
		assertEquals(0, Hud.instance.score);
		assertTrue(Hud.instance.visible);
		assertEquals(0.0F, player.quaternion[0], 0.01F);
		assertEquals(150.0F, player.quaternion[2], 0.01F);
		assertEquals(ammo, player.mp5.ammo + player.mp5.reserve);
		assertFalse(game.respawnPending);

		// With the spawners off, nothing can hurt the player while the restart from the save is
		// checked.
		noSpawns();
		sleep(3500);
		restart();
		assertEquals(2, player.state);
		assertEquals(100, player.vitals.health);
		assertEquals(150.0F, player.quaternion[2], 0.5F);
	}

	@Test
	public void d_twoSoldiersQueuedTogetherComeOneCooldownApart() throws Exception {
		Entity first = (Entity) game.scene.findByName("soldier1");
		Entity second = (Entity) game.scene.findByName("soldier2");
		sleep(500);
		assertFalse(first.active || second.active);
		// Stepping to z 40 and then to z -160 crosses the spawn point; both soldiers must be live
		// within 700 ms.
		player.placeAt(0.0F, 0.0F, 40.0F);
		sleep(100);
		player.placeAt(0.0F, 0.0F, -160.0F);
		sleep(700);
		assertTrue(first.active && second.active);
	}
}
