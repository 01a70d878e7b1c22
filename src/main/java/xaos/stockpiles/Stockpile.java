package xaos.stockpiles;

import xaos.data.Type;
import xaos.main.World;
import xaos.panels.menus.SmartMenu;
import xaos.tiles.Cell;
import xaos.utils.Localizer;
import xaos.utils.Point3DShort;

/**
 * A storage area; its cells hold it.
 */
public class Stockpile {

	private final StockpileSettings settings;

	public Stockpile(String type) {
		settings = new StockpileSettings(type);
	}

	public StockpileSettings getSettings() {
		return settings;
	}

	public static Stockpile getStockpileAt(Point3DShort location) {
		return World.getCell(location).getStockpile();
	}

	/**
	 * A discovered open cell with a floor, nothing on it, and no zone or stockpile.
	 */
	public static boolean canPlaceAt(int x, int y, int z) {
		Cell c = World.getCell(x, y, z);

		return c.isDiscovered() && c.hasFloor() && !c.hasItem() && !c.hasBuilding() && !c.hasZone() && !c.hasStockpile();
	}

	/**
	 * A title naming the stockpile on the cell.
	 */
	public static void fillContextMenu(Cell cell, SmartMenu menu) {
		if (cell.hasStockpile()) {
			String type = cell.getStockpile().getSettings().getType();

			menu.addItem(new SmartMenu(0, (type == null) ? Localizer.get("Terrain.5") : Type.getDisplayName(type), menu, null, null));
		}
	}
}
