/*
 * Drives placement actions the way a player would: each test loads a small map, starts an action
 * with an id and a parameter, clicks cells by their screen position and renders after each click,
 * then checks the world. The tests cover actions that take effect, line placement along the longer
 * side of a drag, and the placement checks for buildings, items, stockpiles and zones that refuse
 * bad cells.
 */
package xaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static xaos.TestWorld.screenX;
import static xaos.TestWorld.screenY;

import org.junit.Test;

import xaos.actions.Action;
import xaos.main.GameState;
import xaos.main.World;
import xaos.panels.MapPanel;
import xaos.stockpiles.Stockpile;
import xaos.tiles.Cell;
import xaos.tiles.entities.buildings.Building;
import xaos.tiles.entities.buildings.BuildingRegistry;
import xaos.tiles.entities.items.Item;
import xaos.tiles.entities.items.ItemRegistry;
import xaos.utils.Point3D;
import xaos.zones.Zone;
import xaos.zones.ZoneRegistry;

public class ActionTest {

	/**
	 * Adds a closed terrain-1 block at 104..105, 100 on level 0, a one-cell farm at (95, 95) that
	 * becomes zone 1 as the first zone created, and a barrel at (96, 96).
	 */
	private static final String MAP = TestWorld.GROUND + "<box x1='104' y1='100' z1='0' x2='105' y2='100' z2='0' terrain='1' discovered='true'/>"
			+ "<zone type='farm' x1='95' y1='95' x2='95' y2='95' z='0'/><item type='barrel' x='96' y='96' z='0'/>";

	/**
	 * Aims at the cell's tile from its screen corner: for (100, 100) the click lands at (512 + 32,
	 * 272 + 48) = (544, 320).
	 */
	private static void click(int x, int y) {
		MapPanel.onClick(screenX(x, y) + 32, screenY(x, y) + 48);
	}

	/**
	 * Cells come as x, y pairs, one click and one render per pair, so two pairs give a drag's
	 * start and end; an odd count ends in an ArrayIndexOutOfBoundsException.
	 */
	private static void run(int actionId, String parameter, int... cells) {
		GameState.startAction(new Action(actionId, parameter));
		for (int i = 0; i < cells.length; i += 2) {
			click(cells[i], cells[i + 1]);
			TestWorld.render();
		}
	}

	private static Cell cell(int x, int y) {
		return World.getCell(x, y, 0);
	}

	@Test
	public void clicksCarryOutTheStartedAction() throws Exception {
		TestWorld.load(MAP);
		// After the drag from (100, 100) to (101, 102), the state is back to 0 and both corners
		// belong to one stockpile.
		run(50, null, 100, 100, 101, 102);
		assertEquals(0, GameState.getState());
		assertSame(Stockpile.getStockpileAt(cell(100, 100).getCoordinates()), cell(101, 102).getStockpile());
		// The workshop placed at (103, 103) also covers (104, 104) and starts out not operational.
		run(25, "workshop", 103, 103);
		assertFalse(Building.getBuilding(new Point3D(103, 103, 0)).isOperational());
		assertTrue(cell(104, 104).hasBuilding());
		// The parameter gives the source cell, so the barrel moves from (96, 96) to the clicked
		// (97, 97).
		run(82, "96,96,0", 97, 97);
		assertEquals("barrel", cell(97, 97).getItem().getTypeId());
		assertFalse(cell(96, 96).hasItem());
		run(40, "torch", 90, 90);
		assertFalse(cell(90, 90).getItem().isOperational());
		run(56, "bedroom", 91, 91, 92, 92);
		assertEquals("bedroom", Zone.getZone(cell(92, 91).getZoneId()).getTypeId());
		// Action 58 with zone id 1, the pair Zone.fillContextMenu offers as Expand, grows the farm
		// over (95, 96) to (95, 97).
		run(58, "1", 95, 96, 95, 97);
		assertEquals(1, cell(95, 97).getZoneId());
		// Only (104, 100), inside the closed block, gets marked; the open cell (103, 100) does
		// not.
		run(4, null, 103, 100, 104, 100);
		assertTrue(cell(104, 100).isMarked());
		assertFalse(cell(103, 100).isMarked());
		// nothing valid: the world stays and the action goes on
		run(25, "workshop", 97, 97);
		assertEquals(1, GameState.getState());
		assertFalse(cell(98, 98).hasBuilding());
		// a building type that is not known is shown blocked, and a click builds nothing
		run(25, "none");
		// Pointing and rendering first draws the blocked preview before the click is tried.
		TestWorld.point(screenX(100, 100) + 32, screenY(100, 100) + 48);
		TestWorld.render();
		click(100, 100);
		assertEquals(1, GameState.getState());
	}

	@Test
	public void lineRunsAlongTheLongerSide() throws Exception {
		TestWorld.load(TestWorld.GROUND);
		// From (100, 100) to (104, 102), x spans 5 cells and y spans 3, so the barrels run along y
		// 100 and (104, 102) stays empty.
		run(45, "barrel", 100, 100, 104, 102);
		assertTrue(cell(104, 100).hasItem());
		assertFalse(cell(104, 102).hasItem());
		// Here y spans 5 cells and x spans 2, so the line runs along x 90.
		run(45, "barrel", 90, 90, 91, 94);
		assertTrue(cell(90, 94).hasItem());
		assertFalse(cell(91, 90).hasItem());
	}

	@Test
	public void placementRulesRefuse() throws Exception {
		// The open box replaces the grass floor on levels 1 and 2 over 98..104, leaving the
		// level-0 cells there with nothing under them; a stockpile sits at (97, 97).
		TestWorld.load(MAP + "<box x1='98' y1='98' z1='1' x2='104' y2='104' z2='2' terrain='2' open='true' discovered='true'/>"
				+ "<stockpile x1='97' y1='97' x2='97' y2='97' z='0'/>");
		// Both spots overlap something already placed: the barrel at (96, 96) and the stockpile at
		// (97, 97).
		assertFalse(Building.canBuildAt(BuildingRegistry.getBuildingType("workshop"), 96, 96, 0));
		assertFalse(Building.canBuildAt(BuildingRegistry.getBuildingType("workshop"), 97, 97, 0));
		// Barrels are refused at (101, 101) with no floor, at (104, 100) in the closed block and
		// at (96, 96) on the other barrel.
		assertFalse(Item.canPlaceAt(ItemRegistry.getItemType("barrel"), 101, 101, 0, true, true));
		assertFalse(Item.canPlaceAt(ItemRegistry.getItemType("barrel"), 104, 100, 0, true, true));
		assertFalse(Item.canPlaceAt(ItemRegistry.getItemType("barrel"), 96, 96, 0, true, true));
		// a door needs no floor, only a walkable cell in the block around it
		assertTrue(Item.canPlaceAt(ItemRegistry.getItemType("door"), 101, 101, 0, true, true));
		// (98, 101) borders floored cells at x 97, outside the box; every cell around (101, 101)
		// lies in the floorless box.
		assertTrue(Item.hasAdjacentRegion(98, 101, 0));
		assertFalse(Item.hasAdjacentRegion(101, 101, 0));
		// (95, 95) is already in the farm, so a stockpile and a new bedroom are refused there,
		// while expanding the farm itself, zone 1, over that area is allowed.
		assertFalse(Stockpile.canPlaceAt(95, 95, 0));
		assertFalse(Zone.isValidArea(ZoneRegistry.getZoneType("bedroom"), 94, 94, 95, 95, 0, null));
		assertTrue(Zone.isValidArea(ZoneRegistry.getZoneType("farm"), 94, 94, 95, 95, 0, Zone.getZone(1)));
		// a click on an invalid cell or past the map edge changes nothing
		run(40, "door", 101, 101);
		assertNull(cell(101, 101).getItem());
		run(25, "workshop", 199, 100);
		assertFalse(World.getCell(199, 100, 0).hasBuilding());
		run(4, null, 100, 100, 101, 100);
		assertFalse(cell(100, 100).isMarked());
	}
}
