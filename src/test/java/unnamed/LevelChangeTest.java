/*
 * Moves the player onto the first level's exit and waits for the second level to load. It then
 * checks that the game is playing again (state 5), that loading has finished, that the new scene
 * holds its own nodes, and that the player starts at z 150 on plane 0 and can walk.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Walking into the first level's exit loads the second level, which plays. */
public class LevelChangeTest extends GameTestCase {
	@Test
	public void theExitLeadsToTheSecondLevel() throws Exception {
		noSpawns();
		player.placeAt(0.0F, 0.0F, -375.0F);
		// Polls at most 50 times, 100 ms apart, so a load that never comes fails on the assertion
		// instead of hanging.
		for (int i = 0; i < 50 && !"level2".equals(game.levelInfo.levelId); ++i) {
			sleep(100);
		}

		sleep(500);
		assertEquals("level2", game.levelInfo.levelId);
		assertEquals(5, game.state);
		assertFalse(game.loadingScreen.showing);
		assertEquals(100, game.loadingScreen.progress);
		assertTrue(game.scene.findByName("soldier3").active);
		// The crate exists only in level one, so its absence shows the old scene was replaced.
		assertNull(game.scene.findByName("crate"));
		assertEquals(150.0F, player.quaternion[2], 0.01F);
		assertEquals(0, player.currentPlane);
		assertTrue(game.scene.isPlaneShown(game.scene.findByName("soldier3").layer));
		press(-1, 500);
		assertTrue(player.quaternion[2] < 150.0F);
	}
}
