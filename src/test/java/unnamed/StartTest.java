/*
 * Checks the game just after the MIDlet starts: level1 playing (state 5) with loading done, its
 * scene, the loader counts, nav mesh cover at the origin, the player at z 150 and the HUD's first
 * values. HUD time must then advance at least 400 ms during a 600 ms sleep.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts, loads the first level and plays it at the engine's tick. */
public class StartTest extends GameTestCase {
	@Test
	public void startsOnTheFirstLevelAndPlays() throws Exception {
		assertEquals(5, game.state);
		assertEquals("level1", game.levelInfo.levelId);
		assertFalse(game.loadingScreen.showing);
		assertEquals(100, game.loadingScreen.progress);
		assertNotNull(game.scene.findByName("crate"));
		assertTrue(game.scene.findByName("soldier1") instanceof PlayerWeapon);
		assertEquals(1, game.levelLoader.groups.size());
		assertEquals(1, game.levelLoader.triggers.size());
		assertEquals(2, game.levelLoader.portals.size());
		assertNotNull(game.navMesh.findContainingTriangle(0.0F, 0.0F));
		assertEquals(150.0F, player.quaternion[2], 0.01F);
		assertEquals(100, Hud.instance.health);
		assertEquals(50, Hud.instance.armor);
		assertEquals(3, Hud.instance.weaponMode);
		assertEquals(30, Hud.instance.displayAmmo);
		long time = Hud.instance.time;
		sleep(600);
		assertTrue(Hud.instance.time >= time + 400);
	}
}
