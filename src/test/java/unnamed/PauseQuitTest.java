/*
 * Hides and shows the canvas to check pausing, paints the canvas fade by hand, and opens the
 * website to check that the MIDlet ends. Tests run in name order so that c, which stops the engine
 * and calls quit, comes last.
 */
package unnamed;

import static org.junit.Assert.*;

import com.gardelin.engine.framework.IUMidlet;
import com.gardelin.engine.framework.IUMidletBase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Hiding and showing the game pauses and resumes it; quit and the website end the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseQuitTest extends GameTestCase {
	@Test
	public void a_hidingPausesAndShowingResumes() throws Exception {
		AppContext.instance.keyPressed(-1);
		AppContext.instance.hideNotify();
		// Hiding clears the held key and moves state from 5 to 6.
		assertEquals(0, AppContext.instance.pressedKeys);
		assertEquals(6, game.state);
		// After 200 ms to settle, game.time must not move during 400 ms while paused, and it must
		// move again after showNotify.
		sleep(200);
		long time = game.time;
		sleep(400);
		assertEquals(time, game.time);
		AppContext.instance.showNotify();
		assertEquals(5, game.state);
		sleep(400);
		assertTrue(game.time > time);
	}

	@Test
	public void b_theFadeOutDrawsEightFramesThenStops() {
		AppContext canvas = AppContext.instance;
		game.state = 1; // the game draws no fade of its own meanwhile
		canvas.startFade(0, 32);
		javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(32, 32);
		javax.microedition.lcdui.Graphics g = frame.getGraphics();
		int[] pixel = new int[1];
		// Nine paints over white: the first eight leave the top-left pixel black (0), the ninth
		// leaves it white, so the fade lasts eight paints.
		for (int i = 0; i < 9; ++i) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 32, 32);
			canvas.paintFade(g, 0, 0, 32, 32);
			frame.getRGB(pixel, 0, 1, 0, 0, 1, 1);
			assertEquals(i < 8 ? 0 : 0xFFFFFF, pixel[0] & 0xFFFFFF);
		}
		// State goes back to 5, so later tests see a playing game.
		game.state = 5;
	}

	@Test
	public void c_openWebsiteRequestsTheChannelsPageAndQuits() throws Exception {
		// Channel 5 selects the home address that openWebsite stores; afterwards the canvas must
		// have stopped, the engine must be null and game time must stand still.
		Config.channel = 5;
		IUMidlet midlet = (IUMidlet) IUMidletBase.instance;
		midlet.openWebsite();
		assertEquals("http://wap.portal4.example", midlet.homeUrl2);
		assertFalse(AppContext.instance.running);
		assertNull(AppContext.engine);
		long time = game.time;
		sleep(300);
		assertEquals(time, game.time);
		midlet.quit();
	}
}
