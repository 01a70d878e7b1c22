package xaos.zones;

import xaos.main.GameState;
import xaos.main.World;
import xaos.panels.menus.SmartMenu;
import xaos.tiles.Cell;
import xaos.utils.Localizer;

/**
 * An area of cells for one use; the cells hold its id.
 */
public class Zone {

	private final int id;

	private final String typeId;

	public Zone(int id, String typeId) {
		this.id = id;
		this.typeId = typeId;
	}

	public String getTypeId() {
		return typeId;
	}

	public static Zone getZone(int id) {
		return GameState.getGame().getZones().get(id);
	}

	/**
	 * Makes a zone of the type, of the class its kind asks for, and registers it.
	 */
	public static Zone create(String typeId) {
		int id = GameState.getGame().getZones().size() + 1;
		Zone zone;

		switch (ZoneRegistry.getZoneType(typeId).getKind()) {
		case ZoneType.PERSONAL:
			zone = new ZonePersonal(id, typeId);
			break;
		case ZoneType.HERO_ROOM:
			zone = new ZoneHeroRoom(id, typeId);
			break;
		case ZoneType.BARRACKS:
			zone = new ZoneBarracks(id, typeId);
			break;
		default:
			zone = new Zone(id, typeId);
		}
		GameState.getGame().getZones().put(id, zone);
		return zone;
	}

	public void addCells(int x1, int y1, int x2, int y2, int z) {
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				World.getCell(x, y, z).setZoneId(id);
			}
		}
	}

	/**
	 * Every cell open, discovered, with a floor, and with no stockpile, building or other zone
	 * than the one being expanded (null for a new zone).
	 */
	public static boolean isValidArea(ZoneType type, int x1, int y1, int x2, int y2, int z, Zone zone) {
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				Cell c = World.getCell(x, y, z);

				if (!c.isDiscovered() || !c.hasFloor() || c.hasStockpile() || c.hasBuilding() || (c.hasZone() && ((zone == null) || (c.getZoneId() != zone.id)))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Expand for the zone on the cell.
	 */
	public static void fillContextMenu(Cell cell, SmartMenu menu) {
		if (cell.hasZone()) {
			menu.addItem(new SmartMenu(2, Localizer.get("Zone.1") + getZone(cell.getZoneId()), menu, "58", String.valueOf(cell.getZoneId())));
		}
	}

	/**
	 * The name of its type.
	 */
	@Override
	public String toString() {
		return ZoneRegistry.getZoneType(typeId).getName();
	}
}
