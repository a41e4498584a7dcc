/*
 * Runs weapons through the live game in name order, and each test starts with whatever weapon the
 * one before left in hand. Weapon key 48 steps through the weapons and fire key -5 shoots. godMode
 * is set only during c, while infiniteAmmo, once set in d, stays on for the tests after it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Firing, reloading from the reserve, switching weapons, the rifle's zoom and hits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeaponTest extends GameTestCase {
	@BeforeClass
	public static void quiet() {
		noSpawns();
	}

	@Test
	public void a_fireEmptiesTheMagazineAndAReloadRefillsItFromTheReserve() throws Exception {
		Actor mp5 = player.current;
		assertSame(player.mp5, mp5);
		press(-5, 300);
		assertTrue(mp5.ammo < 30);
		assertEquals(mp5.ammo, Hud.instance.displayAmmo);
		AppContext.instance.keyPressed(-5);
		// Fire stays held until the mp5 reaches state 32, polling for up to 10 s, by which time
		// the magazine is empty.
		for (int i = 0; i < 100 && mp5.state != 32; ++i) {
			sleep(100);
		}

		AppContext.instance.keyReleased(-5);
		assertEquals(0, mp5.ammo);
		// After 2.5 s the reload has refilled 30 from the reserve, leaving 0 in reserve and the
		// state back at 2.
		sleep(2500);
		assertEquals(30, mp5.ammo);
		assertEquals(0, mp5.reserve);
		assertEquals(0, Hud.instance.reserveAmmo);
		assertEquals(2, mp5.state);
	}

	@Test
	public void b_theWeaponKeyCyclesGrenadeKnifeAndBack() throws Exception {
		press(48, 100);
		sleep(1200);
		assertSame(player.grenade, player.current);
		assertEquals(4, Hud.instance.weaponMode);
		press(48, 100);
		sleep(1200);
		assertTrue(player.current instanceof KnifeEntity);
		press(48, 100);
		sleep(1200);
		assertSame(player.mp5, player.current);
	}

	@Test
	public void c_theRifleZoomsIn() throws Exception {
		PlayerWeapons.godMode = true;
		press(48, 100);
		sleep(1200);
		press(48, 100);
		sleep(1200);
		press(48, 100);
		sleep(1500);
		assertSame(player.rifle, player.current);
		assertEquals(1, player.zoomMode);
		// Zoom mode 1 narrows the camera's current field of view to 15.
		assertEquals(15.0F, player.camera.fovCurrent, 0.01F);
		PlayerWeapons.godMode = false;
	}

	@Test
	public void d_aShotEnemyLosesHealth() throws Exception {
		PlayerWeapons.infiniteAmmo = true;
		press(48, 100);
		sleep(1500);
		assertSame(player.ak, player.current);
		float[] eye = player.camera.orientation.elements;
		float[] m = player.camera.orientation.elements;
		// eye and m are the same array; the soldier is put 100 units ahead of the camera in x and
		// z.
		Entity soldier = soldierAt("soldier2", eye[3] - m[2] * 100.0F, eye[11] - m[10] * 100.0F);
		press(-5, 400);
		assertTrue(soldier.vitals.health < 100);
	}

	/** Presses the weapon key until the weapon given is in hand. */
	private static void take(Class weapon) throws InterruptedException {
		// Up to five presses 1.3 s apart, stopping as soon as the wanted weapon is in hand.
		for (int i = 0; i < 5 && !weapon.isInstance(player.current); ++i) {
			press(48, 100);
			sleep(1300);
		}
	}

	@Test
	public void e_aSoldierStraightAheadIsHitCloseInAndOneAsideIsNot() throws Exception {
		PlayerWeapons.infiniteAmmo = true;
		take(KnifeEntity.class);
		float[] m = player.camera.orientation.elements;
		// Knife stabs at 10, 20 and 30 units ahead must each leave health at 50, with 600 ms
		// between stabs.
		for (int distance = 10; distance <= 30; distance += 10) {
			Entity soldier = soldierAt("soldier2", m[3] - m[2] * distance, m[11] - m[10] * distance);
			press(-5, 100);
			assertEquals(50, soldier.vitals.health);
			sleep(600);
		}

		// Still 30 units ahead but 20 to the side along elements 0 and 8, the knife misses and
		// health stays 100.
		Entity soldier = soldierAt("soldier2", m[3] - m[2] * 30.0F + m[0] * 20.0F, m[11] - m[10] * 30.0F + m[8] * 20.0F);
		press(-5, 100);
		assertEquals(100, soldier.vitals.health);
		take(Mp5Entity.class);
		// With the mp5, a soldier 15 units ahead is hit.
		soldier = soldierAt("soldier2", m[3] - m[2] * 15.0F, m[11] - m[10] * 15.0F);
		press(-5, 100);
		assertTrue(soldier.vitals.health < 100);
	}

	@Test
	public void f_aViewTiltedDownOntoASoldierHitsItAndOneTiltedOverItsHeadDoesNot() throws Exception {
		for (int i = 0; i < 8; ++i) {
			press(57, 100);
		}

		float[] m = player.camera.orientation.elements;
		// Dividing by the horizontal length of the forward vector keeps the soldier 22 units out
		// on the ground whatever the tilt; with a length of 0.5, ahead is 44.
		float ahead = 22.0F / MathUtil.length2D(m[2], m[10]);
		Entity soldier = soldierAt("soldier2", m[3] - m[2] * ahead, m[11] - m[10] * ahead);
		press(-5, 100);
		assertTrue(soldier.vitals.health < 100);
		// 23 presses of key 55 after 8 of key 57 tilt the view the other way, and the soldier at
		// the same 22 units is not hit.
		for (int i = 0; i < 23; ++i) {
			press(55, 100);
		}

		ahead = 22.0F / MathUtil.length2D(m[2], m[10]);
		soldier = soldierAt("soldier2", m[3] - m[2] * ahead, m[11] - m[10] * ahead);
		press(-5, 100);
		assertEquals(100, soldier.vitals.health);
	}
}
