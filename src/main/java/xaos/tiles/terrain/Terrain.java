package xaos.tiles.terrain;

import xaos.tiles.Cell;
import xaos.tiles.entities.buildings.BuildingRegistry;
import xaos.tiles.entities.buildings.BuildingType;
import xaos.tiles.entities.items.ItemRegistry;
import xaos.tiles.entities.items.ItemType;
import xaos.panels.menus.SmartMenu;
import xaos.utils.Localizer;
import xaos.zones.ZoneRegistry;
import xaos.zones.ZoneType;

/**
 * The terrain of one cell. Special kind 0 is plain terrain; kind 1 is animated special terrain,
 * any other kind static special terrain, both drawn with the tile of their special index.
 */
public class Terrain {

	private final int terrainId;

	private final int specialKind;

	private final int specialIndex;

	public Terrain(int terrainId, int specialKind, int specialIndex) {
		this.terrainId = terrainId;
		this.specialKind = specialKind;
		this.specialIndex = specialIndex;
	}

	public int getTerrainId() {
		return terrainId;
	}

	/**
	 * Each terrain type has one tile, registered under its id.
	 */
	public int getTileIndex() {
		return terrainId;
	}

	public boolean isSpecial() {
		return specialKind != 0;
	}

	public int getSpecialKind() {
		return specialKind;
	}

	public int getSpecialIndex() {
		return specialIndex;
	}

	/**
	 * Dig on a closed cell; on an open cell with a floor, building, placing, stockpile and zone
	 * actions.
	 */
	public static void fillContextMenu(Cell cell, SmartMenu menu) {
		if (!cell.isOpen()) {
			menu.addItem(new SmartMenu(2, Localizer.get("Terrain.1"), menu, "4", null));
		} else if (cell.hasFloor()) {
			for (BuildingType bt : BuildingRegistry.getBuildingTypes()) {
				menu.addItem(new SmartMenu(2, Localizer.get("Terrain.2") + bt.getName(), menu, "25", bt.getId()));
			}
			for (ItemType it : ItemRegistry.getItemTypes()) {
				menu.addItem(new SmartMenu(2, Localizer.get("Terrain.3") + it.getName(), menu, "40", it.getId()));
			}
			for (ItemType it : ItemRegistry.getItemTypes()) {
				menu.addItem(new SmartMenu(2, Localizer.get("Terrain.4") + it.getName(), menu, "45", it.getId()));
			}
			menu.addItem(new SmartMenu(2, Localizer.get("Terrain.5"), menu, "50", null));
			for (ZoneType zt : ZoneRegistry.getZoneTypes()) {
				menu.addItem(new SmartMenu(2, Localizer.get("Terrain.6") + zt.getName(), menu, "56", zt.getId()));
			}
		}
	}
}
