/*
 * Moves and turns the player with key codes and a touch, reading x from quaternion[0], z from
 * quaternion[2] and yaw from camera.angleY. Tests run in name order, and each starts wherever the
 * one before left the player, so renaming them changes their start positions.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Keys and touch move and turn the player; walls and obstacles stop it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MovementTest extends GameTestCase {
	@BeforeClass
	public static void quiet() {
		noSpawns();
	}

	@Test
	public void a_upWalksForwardUntilTheCrate() throws Exception {
		// The player starts at z 150, so 600 ms on key -1 must already bring z below 140.
		press(-1, 600);
		float z = player.quaternion[2];
		assertTrue(z < 140.0F);
		press(-1, 3000);
		// Three more seconds forward must stop between z -100 and -80 at the crate, with height
		// still 0.
		assertTrue("stopped at the crate", player.quaternion[2] > -100.0F && player.quaternion[2] < -80.0F);
		assertEquals(0.0F, player.quaternion[1], 0.01F);
		// Key -2 backs the player off, so z rises past -80.
		press(-2, 800);
		assertTrue(player.quaternion[2] > -80.0F);
	}

	@Test
	public void b_leftAndRightTurnTheView() throws Exception {
		float yaw = player.camera.angleY;
		press(-3, 100);
		// A 100 ms press of -3 adds 2 to angleY and each -4 press subtracts 2: +2, then -4 gives
		// -2, and the last -3 brings yaw back to its start.
		assertEquals(yaw + 2.0F, player.camera.angleY, 0.01F);
		press(-4, 100);
		press(-4, 100);
		assertEquals(yaw - 2.0F, player.camera.angleY, 0.01F);
		press(-3, 100);
	}

	@Test
	public void c_sideKeysStrafeAndTheRoomWallHolds() throws Exception {
		float z = player.quaternion[2];
		press(51, 3500);
		// 3.5 s of key 51 carries x to the wall at 200, ending within 8 of it and never past it,
		// while z drifts by less than 30.
		assertEquals(200.0F, player.quaternion[0], 8.0F);
		assertTrue(player.quaternion[0] <= 200.0F);
		assertEquals(z, player.quaternion[2], 30.0F);
	}

	@Test
	public void d_touchInTheKeyColumnPressesTheKeyThere() throws Exception {
		// The touch point is the centre of the key column zone; after release and 1.5 s a
		// different weapon must be in hand.
		int x = (AppState.zoneLeft + AppState.zoneRight) / 2;
		int y = (AppState.edge5 + AppState.dpadTop) / 2;
		Actor weapon = player.current;
		AppContext.instance.pointerPressed(x, y);
		sleep(100);
		AppContext.instance.pointerReleased(x, y);
		sleep(1500);
		assertNotSame(weapon, player.current);
	}

	@Test
	public void e_aPillarsHitBoxStopsThePlayer() throws Exception {
		// From x -90, z 70, one second forward must leave z above 40, so the pillar's hit box
		// stopped the player.
		player.placeAt(-90.0F, 0.0F, 70.0F);
		press(-1, 1000);
		assertTrue(player.quaternion[2] > 40.0F);
	}
}
