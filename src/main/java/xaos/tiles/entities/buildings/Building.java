package xaos.tiles.entities.buildings;

import xaos.main.World;
import xaos.panels.menus.SmartMenu;
import xaos.tiles.Cell;
import xaos.tiles.entities.items.Item;
import xaos.utils.Point3D;

/**
 * A building is the item of its origin cell; every cell of its footprint points at the origin.
 */
public class Building extends Item {

	// a schema cell that is not checked when building
	public static final char IGNORABLE_SCHEMA = '.';

	private final Point3D origin;

	public Building(String typeId, Point3D origin) {
		super(typeId);
		this.origin = origin;
	}

	public Point3D getOrigin() {
		return origin;
	}

	@Override
	public String getDisplayName() {
		return BuildingRegistry.getBuildingType(getTypeId()).getName();
	}

	public static Building getBuilding(Point3D location) {
		Item item = World.getCell(location).getItem();

		return (item instanceof Building) ? (Building) item : null;
	}

	/**
	 * A discovered open cell with a floor and nothing on it: no item, building or stockpile.
	 */
	public static boolean canBuildAt(BuildingType type, int x, int y, int z) {
		Cell c = World.getCell(x, y, z);

		return c.isDiscovered() && c.hasFloor() && !c.hasItem() && !c.hasBuilding() && !c.hasStockpile();
	}

	public static void build(BuildingType type, int x, int y, int z, boolean operational) {
		Building b = new Building(type.getId(), new Point3D(x, y, z));

		b.setOperational(operational);
		World.getCell(x, y, z).setItem(b);
		for (int i = 0; i < type.getWidth(); i++) {
			for (int j = 0; j < type.getLength(); j++) {
				World.getCell(x + i, y + j, z).setBuildingLocation(b.origin);
			}
		}
	}

	public static void fillContextMenu(Cell cell, SmartMenu menu) {
		if (cell.hasBuilding()) {
			menu.addItem(new SmartMenu(0, getBuilding(cell.getBuildingLocation()).getDisplayName(), menu, null, null));
		}
	}
}
