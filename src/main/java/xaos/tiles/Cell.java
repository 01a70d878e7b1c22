package xaos.tiles;

import java.util.ArrayList;

import xaos.main.World;
import xaos.stockpiles.Stockpile;
import xaos.tiles.entities.buildings.Building;
import xaos.tiles.entities.items.Item;
import xaos.tiles.entities.living.LivingEntity;
import xaos.tiles.terrain.Terrain;
import xaos.utils.Point3D;
import xaos.utils.Point3DShort;

/**
 * One cell of the map. z grows downward: the cell at z + 1 lies under this one, and an open cell
 * stands on it.
 */
public class Cell {

	// depth steps per level: more than the rows of a level, so upper levels cover lower ones
	private static final int LEVEL_DEPTH = 512;

	private final Point3DShort coordinates;

	private final Terrain terrain;

	private final boolean open;

	private final boolean discovered;

	private final boolean excavated;

	private boolean marked;

	private boolean highlighted;

	private int zoneId = -1;

	private Stockpile stockpile;

	private Item item;

	private Point3D buildingLocation;

	private int regionId = -1;

	private final ArrayList<LivingEntity> livings = new ArrayList<>();

	public Cell(int x, int y, int z, Terrain terrain, boolean open, boolean discovered, boolean excavated) {
		coordinates = new Point3DShort(x, y, z);
		this.terrain = terrain;
		this.open = open;
		this.discovered = discovered;
		this.excavated = excavated;
	}

	/**
	 * Grows toward the viewer: one step per row toward the front (y - x grows), and a level
	 * higher up (smaller z) lies in front of every row of the levels under it.
	 */
	public static int getDepth(int x, int y, int z) {
		return (World.depth - 1 - z) * LEVEL_DEPTH + (y - x + 200);
	}

	public Point3DShort getCoordinates() {
		return coordinates;
	}

	public Terrain getTerrain() {
		return terrain;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isDiscovered() {
		return discovered;
	}

	public boolean isExcavated() {
		return excavated;
	}

	/**
	 * A discovered open cell shows the level under it.
	 */
	public boolean isTransparent() {
		return discovered && open;
	}

	/**
	 * Shaded under a roof: the cell above is closed.
	 */
	public boolean isShaded() {
		return (coordinates.z > 0) && !World.getCell(coordinates.x, coordinates.y, coordinates.z - 1).isOpen();
	}

	/**
	 * An open cell with a closed cell under it to stand on.
	 */
	public boolean hasFloor() {
		return open && (coordinates.z < World.depth - 1) && !World.getCell(coordinates.x, coordinates.y, coordinates.z + 1).isOpen();
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean hasZone() {
		return zoneId != -1;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public boolean hasStockpile() {
		return stockpile != null;
	}

	public Stockpile getStockpile() {
		return stockpile;
	}

	public void setStockpile(Stockpile stockpile) {
		this.stockpile = stockpile;
	}

	public boolean hasItem() {
		return item != null;
	}

	/**
	 * The item on the cell; on a building's origin cell, the building.
	 */
	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * The item on the cell when it is not a building.
	 */
	public Item getFloorItem() {
		return (item instanceof Building) ? null : item;
	}

	public boolean hasPlacedItem() {
		return getFloorItem() != null;
	}

	public boolean hasBuilding() {
		return buildingLocation != null;
	}

	public Point3D getBuildingLocation() {
		return buildingLocation;
	}

	public void setBuildingLocation(Point3D origin) {
		buildingLocation = origin;
	}

	/**
	 * The connected walkable area of an open cell with a floor, -1 for any other cell.
	 */
	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	/**
	 * No walkable floor, or a building stands on it.
	 */
	public boolean isRestricted() {
		return (regionId == -1) || hasBuilding();
	}

	public ArrayList<LivingEntity> getLivings() {
		return livings;
	}
}
