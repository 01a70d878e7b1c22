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
import xaos.panels.MapPanel;
import xaos.tiles.Cell;

public class MapDrawingTest {

	@Test
	public void levelsFloorsAndItemsAreDrawn() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<box x1='104' y1='100' z1='0' x2='104' y2='100' z2='0' terrain='1' discovered='true'/>"
				+ "<box x1='95' y1='99' z1='1' x2='97' y2='101' z2='1' terrain='2' open='true' discovered='true'/>"
				+ "<box x1='95' y1='98' z1='2' x2='98' y2='101' z2='2' terrain='3' discovered='true'/>"
				+ "<zone type='farm' x1='100' y1='104' x2='100' y2='104' z='0'/><stockpile x1='104' y1='104' x2='104' y2='104' z='0'/>"
				+ "<item type='barrel' x='100' y='100' z='0' operational='false'/>");
		TestWorld.render();
		// a closed block on the viewed level, and the floor level under an open cell
		assertColor(0x7a6a58, screenX(104, 100) + 32, screenY(104, 100) + 8);
		assertColor(0x4f8f3a, screenX(102, 102) + 32, screenY(102, 102) + 8);
		// two levels down, through open cells of level 1, dimmed
		assertColor(0x613f1e, screenX(95, 101) + 20, screenY(95, 101) + 24);
		assertColor(0x6b8e23, screenX(100, 104) + 24, screenY(100, 104) + 44);
		assertColor(0xa08040, screenX(104, 104) + 24, screenY(104, 104) + 44);
		// the 40 px barrel, centred, under the shade of a not operational item
		assertColor(0x452209, screenX(100, 100) + 48, screenY(100, 100) + 40);
	}

	@Test
	public void itemTallerThanACellIsSeeThroughNearThePointer() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<item type='barrel' x='100' y='100' z='0'/>");
		TestWorld.point(screenX(101, 101) + 32, screenY(101, 101) + 48);
		TestWorld.render();
		// 0.4 of the barrel over the grass floor
		assertColor(0x67712a, screenX(100, 100) + 32, screenY(100, 100) + 40);
	}

	@Test
	public void gridAndDebugModesChangeThePicture() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<box x1='96' y1='100' z1='1' x2='96' y2='100' z2='1' terrain='2' open='true' discovered='true'/>"
				+ "<box x1='104' y1='100' z1='0' x2='104' y2='100' z2='0' terrain='1' discovered='true'/>");
		int floor = TestWorld.pixel(screenX(102, 102) + 24, screenY(102, 102) + 44);
		int hole = TestWorld.pixel(screenX(96, 100) + 16, screenY(96, 100) + 8);

		MapPanel.toggleGridOverlay();
		TestWorld.render();
		// the grid lightens a floor; gridNA reddens an open cell with nothing under it
		int grid = TestWorld.pixel(screenX(102, 102) + 24, screenY(102, 102) + 44);
		int gridNA = TestWorld.pixel(screenX(96, 100) + 16, screenY(96, 100) + 8);
		assertTrue(((grid >> 16) > (floor >> 16)) && ((grid & 255) > (floor & 255)));
		assertTrue(((hole >> 16) < ((hole >> 8) & 255)) && ((gridNA >> 16) > ((gridNA >> 8) & 255)));
		MapPanel.toggleDebug();
		TestWorld.render();
		// the x-ray block lets the floor level under it show through
		assertNotEquals(0x7a6a58, TestWorld.pixel(screenX(104, 100) + 32, screenY(104, 100) + 8));
	}

	@Test
	public void depthGrowsTowardTheViewerAndUpward() throws Exception {
		TestWorld.load("");
		assertTrue(Cell.getDepth(100, 101, 1) > Cell.getDepth(100, 100, 1));
		assertTrue(Cell.getDepth(101, 100, 1) < Cell.getDepth(100, 100, 1));
		assertTrue(Cell.getDepth(199, 0, 0) > Cell.getDepth(0, 199, 1));
		assertTrue(Cell.getDepth(199, 0, 2) >= 0);
	}

	@Test
	public void shadeAndRegionsComeFromTheCells() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<box x1='105' y1='90' z1='0' x2='105' y2='110' z2='0' terrain='1' discovered='true'/>"
				+ "<box x1='95' y1='95' z1='1' x2='95' y2='95' z2='1' terrain='2' open='true' discovered='true'/>"
				+ "<building type='workshop' x='100' y='100' z='0'/>");
		assertTrue(World.getCell(105, 100, 1).isShaded());
		assertFalse(World.getCell(104, 100, 1).isShaded());
		assertFalse(World.getCell(105, 100, 0).isShaded());
		// the closed wall at x 105 splits the floor in two regions
		assertNotEquals(-1, World.getCell(100, 100, 0).getRegionId());
		assertEquals(World.getCell(100, 100, 0).getRegionId(), World.getCell(90, 110, 0).getRegionId());
		assertNotEquals(World.getCell(100, 100, 0).getRegionId(), World.getCell(106, 100, 0).getRegionId());
		// a building restricts its cells; an open cell with no floor has no region
		assertTrue(World.getCell(101, 101, 0).isRestricted());
		assertFalse(World.getCell(102, 100, 0).isRestricted());
		assertEquals(-1, World.getCell(95, 95, 0).getRegionId());
		assertTrue(World.getCell(95, 95, 0).isRestricted());
	}

	@Test
	public void worldEffectIsDroppedWhenSpent() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<effect tile='sparkle' x='104' y='104' z='0' frames='2'/>");
		int x = screenX(104, 104) + 16;
		int y = screenY(104, 104) + 40;

		TestWorld.render();
		TestWorld.render();
		assertNotEquals(0x4f8f3a, TestWorld.pixel(x, y));
		TestWorld.render();
		assertColor(0x4f8f3a, x, y);
	}
}
