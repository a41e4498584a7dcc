/*
 * Plays the game, waits 3.5 s so that it can save, then calls restart and compares the new player
 * and scene with values copied beforehand. Tests run in name order and build on each other: a and
 * b play level one, c walks to level two and moves its soldier3, and d kills that soldier3.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game saved while playing comes back, at the next start, where it was. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveRestoreTest extends GameTestCase {
	@Test
	public void a_aRestartRestoresThePlayerAndTheLevel() throws Exception {
		noSpawns();
		// Walking and firing first puts less than 30 in the saved magazine.
		press(-1, 500);
		press(-5, 300);
		player.vitals.health = 50;
		// Health 50, then the medkit at (118, 118) adds 25, for the 75 asserted below.
		player.placeAt(118.0F, 0.0F, 118.0F);
		sleep(300);
		Entity soldier = soldierAt("soldier2", 100.0F, 0.0F);
		// 200 damage kills the soldier, and onHit credits the player for a score of 1.
		soldier.applyDamage(-200, false);
		soldier.onHit(player);
		player.placeAt(60.0F, 0.0F, 100.0F);
		sleep(3500);
		int ammo = player.mp5.ammo;
		int health = player.vitals.health;
		int armor = player.vitals.armor;
		long time = Hud.instance.time;
		assertTrue(ammo < 30);
		assertEquals(75, health);
		assertEquals(1, player.score);

		PlayerWeapons before = player;
		restart();
		sleep(100);
		PlayerWeapons after = game.player;
		// restart makes a new player object, so the checks compare against values copied from the
		// old one.
		assertNotSame(before, after);
		assertEquals(60.0F, after.quaternion[0], 0.5F);
		assertEquals(100.0F, after.quaternion[2], 0.5F);
		assertEquals(ammo, after.mp5.ammo);
		assertEquals(health, after.vitals.health);
		assertEquals(armor, after.vitals.armor);
		assertEquals(1, after.score);
		assertEquals(health, Hud.instance.health);
		assertEquals(1, Hud.instance.score);
		assertEquals(3, Hud.instance.grenadeCount);
		// HUD time must not go back after the restore.
		assertTrue(Hud.instance.time >= time);
		MovableObject medkit = (MovableObject) game.scene.findByName("medkit");
		assertTrue(medkit.collected);
		assertEquals(0L, medkit.flags & 9L);
		Entity body = (Entity) game.scene.findByName("soldier2");
		assertTrue((body.flags & 0x200000000000L) != 0L);
	}

	@Test
	public void b_theZonesDoorComesBackOpenAndStill() throws Exception {
		player.placeAt(-170.0F, 0.0F, 0.0F);
		sleep(300);
		Entity guard = (Entity) game.scene.findByName("guard");
		guard.applyDamage(-200, false);
		guard.onHit(player);
		sleep(3500);
		restart();
		Toggle door = (Toggle) game.scene.findByName("door");
		// Ten checks 50 ms apart: the door must stay off the whole time after the restore.
		for (int i = 0; i < 10; ++i) {
			assertFalse(door.on);
			sleep(50);
		}
	}

	@Test
	public void c_aSoldierOfTheLevelStartComesBackWhereItWasSaved() throws Exception {
		player.placeAt(0.0F, 0.0F, -375.0F);
		for (int i = 0; i < 50 && !"level2".equals(game.levelInfo.levelId); ++i) {
			sleep(100);
		}

		sleep(500);
		noSpawns();
		Entity soldier = (Entity) game.scene.findByName("soldier3");
		soldier.placeAt(-66.0F, 0.0F, 133.0F);
		// Cleared so that the saved spot stays near (-66, 133); the check allows 15 units either
		// way.
		soldier.alerted = false;
		player.vitals.health = 90;
		sleep(3500);
		restart();
		soldier = (Entity) game.scene.findByName("soldier3");
		assertEquals(-66.0F, soldier.quaternion[0], 15.0F);
		assertEquals(133.0F, soldier.quaternion[2], 15.0F);
		assertEquals(90, player.vitals.health);
	}

	@Test
	public void d_aSoldierOfTheLevelStartSavedDeadStaysDead() throws Exception {
		Entity soldier = (Entity) game.scene.findByName("soldier3");
		soldier.applyDamage(-200, false);
		soldier.onHit(player);
		int score = player.score;
		sleep(3500);
		restart();
		noSpawns();
		soldier = (Entity) game.scene.findByName("soldier3");
		float x = soldier.quaternion[0];
		int health = player.vitals.health;
		sleep(1500);
		// Restored dead: the dead bit is set, state is 32, x does not move, and health and score
		// do not change over 1.5 s.
		assertTrue((soldier.flags & 0x200000000000L) != 0L);
		assertEquals(32, soldier.state);
		assertEquals(x, soldier.quaternion[0], 0.01F);
		assertEquals(health, player.vitals.health);
		assertEquals(score, player.score);
	}
}
