package xaos.tiles.entities.items;

import xaos.main.World;
import xaos.panels.menus.SmartMenu;
import xaos.tiles.Cell;
import xaos.tiles.Tile;
import xaos.utils.Bounds;
import xaos.utils.Localizer;

/**
 * An item on the map; its sprite is the tile named after its type.
 */
public class Item extends Tile {

	private static int lastId;

	private final int id;

	private byte flags;

	private boolean operational = true;

	public Item(String typeId) {
		super(typeId);
		id = ++lastId;
	}

	public int getId() {
		return id;
	}

	public boolean hasFlag(byte flag) {
		return (flags & flag) != 0;
	}

	public void setFlag(byte flag) {
		flags |= flag;
	}

	/**
	 * An item that is ordered but not yet made is not operational and is drawn shaded.
	 */
	public boolean isOperational() {
		return operational;
	}

	public void setOperational(boolean operational) {
		this.operational = operational;
	}

	public String getDisplayName() {
		return ItemRegistry.getItemType(getTypeId()).getName();
	}

	/**
	 * One cell of an item's footprint: discovered and open, with a floor unless the item hangs
	 * beside a walkable area (requiresAdjacentRegion), with no item when checkItems and no
	 * building when checkBuildings.
	 */
	public static boolean canPlaceAt(ItemType type, int x, int y, int z, boolean checkItems, boolean checkBuildings) {
		Cell c = World.getCell(x, y, z);

		if (!c.isDiscovered() || !c.isOpen() || (!c.hasFloor() && !type.requiresAdjacentRegion())) {
			return false;
		}
		return (!checkItems || !c.hasItem()) && (!checkBuildings || !c.hasBuilding());
	}

	/**
	 * A cell with a region id in the 3x3x3 block around the cell.
	 */
	public static boolean hasAdjacentRegion(int x, int y, int z) {
		for (int xx = x - 1; xx <= x + 1; xx++) {
			for (int yy = y - 1; yy <= y + 1; yy++) {
				for (int zz = z - 1; zz <= z + 1; zz++) {
					if (Bounds.isInside(xx, yy, zz) && (World.getCell(xx, yy, zz).getRegionId() != -1)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Move for the item on the cell; its location is the parameter.
	 */
	public static void fillContextMenu(Cell cell, SmartMenu menu) {
		Item item = cell.getFloorItem();

		if (item != null) {
			menu.addItem(new SmartMenu(2, Localizer.get("Item.1") + item.getDisplayName(), menu, "82", cell.getCoordinates().x + "," + cell.getCoordinates().y + "," + cell.getCoordinates().z));
		}
	}
}
