/*
 * Calls single rules directly on the running game's objects, without waiting on the game loop,
 * apart from the timer's sleep. It covers input translation, damage with armor and extra lives,
 * Timer2, arc cosine, nav mesh paths, Matrix4 products, walkable boxes and createNode.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules the jobs rest on: input bits, damage, timers, maths, paths and the node factory. */
public class RulesTest extends GameTestCase {
	@Test
	public void directionKeysCancelInPairs() {
		// Opposite bits cancel (0x8 with 0x10, 0x100 with 0x400 give 0), while 0x10 with 0x100
		// combine into 10.
		assertEquals(4, player.translateInput(0x8));
		assertEquals(8, player.translateInput(0x8000));
		assertEquals(0, player.translateInput(0x8 | 0x10));
		assertEquals(0, player.translateInput(0x100 | 0x400));
		assertEquals(10, player.translateInput(0x10 | 0x100));
	}

	@Test
	public void playerDamageGoesThroughArmorAndExtraLives() {
		player.vitals.health = 100;
		player.vitals.armor = 1;
		player.vitals.extraLives = 1;
		// A negative amount is damage: with health 100, armor 1 and one extra life, 50 damage
		// leaves health 51, armor refilled to 100 and the life spent.
		player.applyDamage(-50, true);
		assertEquals(100, player.vitals.armor);
		assertEquals(51, player.vitals.health);
		assertEquals(0, player.vitals.extraLives);
		// A positive 60 heals 51 to 100 rather than 111.
		player.applyDamage(60, false);
		assertEquals(100, player.vitals.health);
	}

	@Test
	public void enemyDamageTakesArmorFirstByItsRatio() {
		PlayerWeapon soldier = (PlayerWeapon) game.scene.findByName("soldier1");
		soldier.vitals.health = 100;
		soldier.vitals.armor = 10;
		// The enemy's 10 armor goes first, so 40 damage empties the armor and takes 30 from
		// health, leaving 70.
		soldier.applyDamage(-40, true);
		assertEquals(0, soldier.vitals.armor);
		assertEquals(70, soldier.vitals.health);
		// A positive 30 with true leaves the enemy's health at 70, so it is not healed.
		soldier.applyDamage(30, true);
		assertEquals(70, soldier.vitals.health);
	}

	@Test
	public void aTimerExpiresOnceItsTimeHasPassed() throws Exception {
		Timer2 timer = new Timer2();
		// The timer runs for 100 ms; tick right away leaves it running, and tick after 150 ms ends
		// it as expired.
		timer.start(100L);
		timer.tick();
		assertTrue(timer.isRunning());
		assertFalse(timer.isExpired());
		sleep(150);
		timer.tick();
		assertFalse(timer.isRunning());
		assertTrue(timer.isExpired());
	}

	@Test
	public void arcCosineIsInDegrees() {
		// The result is in degrees: 0 gives 90, 0.5 gives 60 and -1 gives 180.
		assertEquals(90.0F, MathUtil.arcDeg(0.0), 0.01F);
		assertEquals(60.0F, MathUtil.arcDeg(0.5), 0.01F);
		assertEquals(180.0F, MathUtil.arcDeg(-1.0), 0.01F);
	}

	@Test
	public void theNavMeshFindsAPathAcrossTheRoom() {
		NavMesh mesh = game.navMesh;
		NavTriangle start = mesh.findContainingTriangle(-150.0F, -150.0F);
		assertNotNull(start);
		assertNull(mesh.findContainingTriangle(500.0F, 0.0F));
		// The path runs from the start point's triangle to the goal's triangle, with at least
		// three entries.
		Vector path = mesh.findPath(new Vector(), -150.0F, -150.0F, 150.0F, 150.0F);
		assertSame(start, path.elementAt(0));
		assertSame(mesh.findContainingTriangle(150.0F, 150.0F), path.lastElement());
		assertTrue(path.size() > 2);
		// Passing the old vector back with the same start and goal yields one entry, the start
		// triangle, so the earlier entries do not remain.
		path = mesh.findPath(path, -150.0F, -150.0F, -150.0F, -150.0F);
		assertEquals(1, path.size());
		assertSame(start, path.elementAt(0));
	}

	@Test
	public void aMatrixTimesItselfIsItsSquare() {
		Matrix4 m = new Matrix4();
		// A 90 degree turn about z multiplied by itself makes 180 degrees, giving -1 in elements 0
		// and 5 and 0 in element 4, even with the matrix as its own argument.
		m.rotate(90.0F, 0.0F, 0.0F, 1.0F);
		m.multiply(m);
		assertEquals(-1.0F, m.elements[0], 0.0001F);
		assertEquals(0.0F, m.elements[4], 0.0001F);
		assertEquals(-1.0F, m.elements[5], 0.0001F);
	}

	@Test
	public void walkableBoxesHoldPointsAndObstaclesBlock() {
		// A point at height 1 at the origin finds the room box, and z 300 finds none.
		BoundingBox room = (BoundingBox) game.scene.findHittableAt(0.0F, 1.0F, 0.0F);
		assertNotNull(room);
		assertNull(game.scene.findHittableAt(0.0F, 1.0F, 300.0F));
		assertNotNull(room.findChildAt(0.0F, 10.0F, -110.0F));
		Actor2 body = new Actor2();
		body.placeAt(0.0F, 0.0F, -90.0F);
		body.deltaZ = -15.0F;
		body.deltaX = 5.0F;
		// A body at z -90 moving -15 in z toward the child found at z -110 loses its z motion but
		// keeps its x motion of 5.
		room.interact(body, 0.0F, 0.0F, -90.0F);
		assertEquals(0.0F, body.deltaZ, 0.0F);
		assertEquals(5.0F, body.deltaX, 0.0F);
	}

	@Test
	public void typeNamesGiveTheirNodeClasses() {
		// Known type names give their node classes; unknown names and "game" give null.
		assertTrue(Game.createNode("spawner") instanceof ShipGroup);
		assertTrue(Game.createNode("prop") instanceof ItemPickup);
		assertTrue(Game.createNode("ZoneTrigger") instanceof ZoneTrigger);
		assertNull(Game.createNode("Nothing"));
		assertNull(Game.createNode("game"));
	}
}
