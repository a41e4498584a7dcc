/*
 * Loads a node file with SceneNode.load and checks that its model is the shared object from
 * lookup, with one figure and a first track of nine items. It then ticks the node by hand at 40 ms
 * steps to check frame advance and stateCode. Last, it places the node in front of the camera,
 * draws one 240x320 frame and counts pure green pixels to show that parts were drawn.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A model and a node file load, the node plays its track and the renderer draws its parts. */
public class ModelTest extends GameTestCase {
	@Test
	public void aNodeLoadsItsModelPlaysItsTrackAndIsDrawn() throws Exception {
		// The game loop is stopped first, so only this test's tick calls move the node.
		game.stop();
		sleep(200);
		SceneNode node = SceneNode.load(game, "/entities/weapon_mr_AK.sia");
		assertTrue(node instanceof WeaponEntity);
		FigureGroup model = (FigureGroup) node.world;
		assertSame(GameObject.lookup("/models/weapon_mr_ak.sia"), model);
		assertEquals(1, model.figures.size());
		assertEquals(9, ((Loader) model.tracks.elementAt(0)).items.size());

		// After flag 0x10000000 and pending frame 7 are set, two ticks settle the frame; from then
		// on each 40 ms tick adds 40 to frameIndex.
		node.flags |= 0x10000000L;
		node.setPendingFrame(7);
		node.tick(game, 40);
		node.tick(game, 40);
		int frame = node.frameIndex;
		node.tick(game, 40);
		assertEquals(frame + 40, node.frameIndex);
		for (int i = 0; i < 20; ++i) {
			node.tick(game, 40);
		}
		// Twenty more 40 ms ticks (800 ms) bring stateCode to 2.
		assertEquals(2, node.stateCode);

		float[] m = player.camera.orientation.elements;
		// Position from elements 3, 7 and 11 minus 100 times elements 2, 6 and 10; WeaponTest uses
		// the same offset to put things ahead of the camera.
		node.placeAt(m[3] - m[2] * 100.0F, m[7] - m[6] * 100.0F, m[11] - m[10] * 100.0F);
		node.updateMatrices();
		Image frameImage = Image.createImage(240, 320);
		Graphics g = frameImage.getGraphics();
		Renderer3D renderer = (Renderer3D) Scene.current;
		renderer.render(g);
		renderer.applyCamera(player);
		renderer.draw(node.world, node.orientation);
		renderer.renderOverlay(g);
		int[] row = new int[240];
		int green = 0;
		for (int y = 0; y < 320; ++y) {
			frameImage.getRGB(row, 0, 240, 0, y, 240, 1);
			for (int x = 0; x < 240; ++x) {
				// Only exact 0x00FF00 counts; the alpha byte is masked off.
				if ((row[x] & 0xFFFFFF) == 0x00FF00) {
					++green;
				}
			}
		}
		assertTrue(green > 0);
	}
}
