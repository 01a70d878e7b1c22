/*
 * Renders livings, their equipment, effect icons and a projectile, and steps living movement,
 * checking screen pixels and which cell holds each living.
 */
package xaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static xaos.TestWorld.assertColor;
import static xaos.TestWorld.screenX;
import static xaos.TestWorld.screenY;

import org.junit.Test;

import xaos.main.World;
import xaos.tiles.entities.living.LivingEntity;

public class LivingsTest {

	@Test
	public void livingsEquipmentAndProjectilesAreDrawn() throws Exception {
		// Both citizens wear the same helmet in slot 2; only B carries the shadow effect, so B's
		// head pixel shows another colour.
		TestWorld.load(TestWorld.GROUND + "<living type='citizen' name='A' x='100' y='100' z='0'><equip slot='2' type='helmet' quality='1'/></living>"
				+ "<living type='citizen' name='B' x='104' y='104' z='0' effects='shadow'><equip slot='2' type='helmet' quality='1'/></living>"
				+ "<projectile type='arrow' x='96' y='104' z='0'/>");
		TestWorld.render();
		// the helmet at the head slot, (16, 0) from the body's corner; hidden by an effect
		assertColor(0x708090, screenX(100, 100) + 24, screenY(100, 100) + 8);
		assertColor(0xe0b080, screenX(104, 104) + 24, screenY(104, 104) + 8);
		// The arrow at (96, 104) is checked 60 px below its tile corner.
		assertColor(0xffffff, screenX(96, 104) + 16, screenY(96, 104) + 60);
	}

	@Test
	public void walkerFollowsItsPathToTheEnd() throws Exception {
		// The path lists cells as x, y, z triples: first (101, 100, 0), then (101, 101, 0).
		TestWorld.load(TestWorld.GROUND + "<living id='7' type='rabbit' x='100' y='100' z='0' path='101,100,0,101,101,0'/>");
		LivingEntity walker = World.getLivingEntity(7);

		// Thirty frames leave room for both steps; each render advances the walker.
		for (int i = 0; i < 30; i++) {
			TestWorld.render();
		}
		assertTrue(World.getCell(101, 101, 0).getLivings().contains(walker));
		assertTrue(walker.getPath().isEmpty());
		assertEquals(0, walker.getFacing());
	}

	@Test
	public void movementStepsTurnsAndChangesCell() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<living id='7' type='rabbit' x='100' y='100' z='0' path='99,99,0'/>");
		LivingEntity walker = World.getLivingEntity(7);

		// (99, 99) lies 64 px left on screen: 4 px a call
		walker.updateMovement();
		assertEquals(-4.0f, walker.getDrawOffset().x, 0.01f);
		assertEquals(0.0f, walker.getDrawOffset().y, 0.01f);
		assertEquals(7, walker.getFacing());
		// After 15 calls (60 px) the walker still belongs to (100, 100); the 16th reaches 64 px,
		// moves it into (99, 99) and resets the offset to 0.
		for (int i = 0; i < 14; i++) {
			walker.updateMovement();
		}
		assertTrue(World.getCell(100, 100, 0).getLivings().contains(walker));
		walker.updateMovement();
		assertFalse(World.getCell(100, 100, 0).getLivings().contains(walker));
		assertTrue(World.getCell(99, 99, 0).getLivings().contains(walker));
		assertEquals(0.0f, walker.getDrawOffset().x, 0.01f);
		// at the end of its path it stays
		walker.updateMovement();
		assertEquals(0.0f, walker.getDrawOffset().x, 0.01f);
		assertTrue(World.getCell(99, 99, 0).getLivings().contains(walker));
	}

	@Test
	public void effectIconsTakeTurns() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<living type='rabbit' x='100' y='100' z='0' effects='poison,shadow'/>");
		int x = screenX(100, 100) + 8;
		int y = screenY(100, 100) - 4;
		// shown[i] holds the icon pixel after tick i + 1.
		int[] shown = new int[33];

		for (int tick = 1; tick <= 33; tick++) {
			TestWorld.render();
			shown[tick - 1] = TestWorld.pixel(x, y);
		}
		// ticks 1-7 the first effect, 8-15 none, 16-23 the second; then the counter wraps
		assertColor(0x80ff00, x, y);
		// Index i is tick i + 1: ticks 1 and 7 show the first icon, tick 9 neither, tick 17 the
		// second, tick 25 no longer the second, and tick 32 not the first.
		assertEquals(0x80ff00, shown[0]);
		assertEquals(0x80ff00, shown[6]);
		assertNotEquals(0x80ff00, shown[8]);
		assertNotEquals(0x404040, shown[8]);
		assertEquals(0x404040, shown[16]);
		assertNotEquals(0x404040, shown[24]);
		assertNotEquals(0x80ff00, shown[31]);
	}
}
