package xaos.actions;

import xaos.main.GameState;
import xaos.main.World;
import xaos.stockpiles.Stockpile;
import xaos.tiles.Cell;
import xaos.tiles.entities.buildings.Building;
import xaos.tiles.entities.buildings.BuildingRegistry;
import xaos.tiles.entities.buildings.BuildingType;
import xaos.tiles.entities.items.Item;
import xaos.tiles.entities.items.ItemRegistry;
import xaos.tiles.entities.items.ItemType;
import xaos.utils.Point3D;
import xaos.zones.Zone;
import xaos.zones.ZoneRegistry;

/**
 * The action being placed on the map. Area and line actions (4 dig, 45 a line of items, 50
 * stockpile, 56 new zone, 58 expand zone) start in phase 1: the first click sets the start point
 * and phase 2, the second completes them. Build (25), place (40) and move (82) start in phase 3
 * and complete on one click. A completing click acts on the cells that MapPanel's highlight shows
 * valid; where none is valid, nothing changes and the action goes on.
 */
public class Action {

	private final int actionId;

	private final String parameter;

	private String secondaryParameter;

	private int phase;

	private Point3D startPoint;

	/**
	 * parameter: the building type (25), the item type (40, 45), the zone type (56), the zone id
	 * (58), or the item's location "x,y,z" (82).
	 */
	public Action(int actionId, String parameter) {
		this.actionId = actionId;
		this.parameter = parameter;
		if ((actionId == 25) || (actionId == 40) || (actionId == 82)) {
			phase = 3;
		} else {
			phase = 1;
		}
		if (actionId == 82) {
			secondaryParameter = World.getCell(getItemLocation()).getItem().getTypeId();
		}
	}

	public int getActionId() {
		return actionId;
	}

	public int getPhase() {
		return phase;
	}

	public String getParameter() {
		return parameter;
	}

	/**
	 * The type of the item being moved (82).
	 */
	public String getSecondaryParameter() {
		return secondaryParameter;
	}

	public Point3D getStartPoint() {
		return startPoint;
	}

	public void onCellClicked(Point3D cell) {
		if (phase == 1) {
			startPoint = cell;
			phase = 2;
		} else if ((phase == 2) ? completeArea(cell) : completeAt(cell)) {
			GameState.endAction();
		}
	}

	private Point3D getItemLocation() {
		String[] p = parameter.split(",");

		return new Point3D(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/**
	 * The rectangle from the start point to the cell; a line runs along its longer side, ties
	 * horizontal, through the start point.
	 */
	private boolean completeArea(Point3D cell) {
		int x1 = Math.min(startPoint.x, cell.x);
		int x2 = Math.max(startPoint.x, cell.x);
		int y1 = Math.min(startPoint.y, cell.y);
		int y2 = Math.max(startPoint.y, cell.y);
		int z = cell.z;
		boolean done = false;

		if ((actionId == 56) || (actionId == 58)) {
			Zone zone = (actionId == 58) ? Zone.getZone(Integer.parseInt(parameter)) : null;

			if (!Zone.isValidArea(ZoneRegistry.getZoneType((zone == null) ? parameter : zone.getTypeId()), x1, y1, x2, y2, z, zone)) {
				return false;
			}
			if (zone == null) {
				zone = Zone.create(parameter);
			}
			zone.addCells(x1, y1, x2, y2, z);
			return true;
		}
		if (actionId == 45) {
			if (x2 - x1 >= y2 - y1) {
				y1 = y2 = startPoint.y;
			} else {
				x1 = x2 = startPoint.x;
			}
		}
		Stockpile stockpile = null;
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				Cell c = World.getCell(x, y, z);

				if ((actionId == 4) && (!c.isDiscovered() || !c.isOpen())) {
					c.setMarked(true);
					done = true;
				} else if ((actionId == 45) && itemFits(ItemRegistry.getItemType(parameter), x, y, z)) {
					placeItem(new Item(parameter), c);
					done = true;
				} else if ((actionId == 50) && Stockpile.canPlaceAt(x, y, z)) {
					if (stockpile == null) {
						stockpile = new Stockpile(null);
					}
					c.setStockpile(stockpile);
					done = true;
				}
			}
		}
		return done;
	}

	/**
	 * Builds, places or moves at the cell when every cell of the footprint is valid.
	 */
	private boolean completeAt(Point3D cell) {
		BuildingType bt = (actionId == 25) ? BuildingRegistry.getBuildingType(parameter) : null;
		ItemType it = (actionId == 25) ? null : ItemRegistry.getItemType((actionId == 82) ? secondaryParameter : parameter);

		if ((bt == null) && (it == null)) {
			return false;
		}
		int width = (bt != null) ? bt.getWidth() : it.getWidth();
		int length = (bt != null) ? bt.getLength() : it.getLength();

		if ((cell.x + width > 200) || (cell.y + length > 200)) {
			return false;
		}
		for (int x = cell.x; x < cell.x + width; x++) {
			for (int y = cell.y; y < cell.y + length; y++) {
				if (bt != null) {
					if ((bt.getSchema().charAt((y - cell.y) * width + (x - cell.x)) != Building.IGNORABLE_SCHEMA) && !Building.canBuildAt(bt, x, y, cell.z)) {
						return false;
					}
				} else if (!itemFits(it, x, y, cell.z)) {
					return false;
				}
			}
		}
		if (bt != null) {
			Building.build(bt, cell.x, cell.y, cell.z, false);
		} else if (actionId == 40) {
			placeItem(new Item(parameter), World.getCell(cell));
		} else {
			Cell from = World.getCell(getItemLocation());

			World.getCell(cell).setItem(from.getItem());
			from.setItem(null);
		}
		return true;
	}

	private static boolean itemFits(ItemType type, int x, int y, int z) {
		return Item.canPlaceAt(type, x, y, z, true, true) && (!type.requiresAdjacentRegion() || Item.hasAdjacentRegion(x, y, z));
	}

	/**
	 * An ordered item: not operational until it is made.
	 */
	private static void placeItem(Item item, Cell c) {
		item.setOperational(false);
		c.setItem(item);
	}
}
