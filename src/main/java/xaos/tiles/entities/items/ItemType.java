/*
 * Reads one item type from a data element: its name, footprint, height share, flags and an
 * optional cutaway sprite. Item.canPlaceAt reads requiresAdjacentRegion to waive the floor check,
 * and the terrain context menu lists each type's name.
 */
package xaos.tiles.entities.items;

import org.w3c.dom.Element;

import xaos.main.World;
import xaos.tiles.Tile;

public class ItemType {

	private final String id;

	private final String name;

	private final int width;

	private final int length;

	private final int heightPercent;

	private final boolean hazard;

	private final boolean container;

	private final boolean requiresAdjacentRegion;

	private final Tile cutawayTile;

	public ItemType(Element e) {
		id = e.getAttribute("id");
		name = e.getAttribute("name");
		width = World.num(e, "width");
		length = World.num(e, "length");
		heightPercent = World.num(e, "heightPercent");
		hazard = World.flag(e, "hazard");
		container = World.flag(e, "container");
		requiresAdjacentRegion = World.flag(e, "requiresAdjacentRegion");
		// The cutaway is a new sprite copied from the tile definition named by the attribute, so
		// that tile must be defined before this type is read; with no attribute the field stays
		// null.
		cutawayTile = e.hasAttribute("cutaway") ? new Tile(e.getAttribute("cutaway")) : null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getLength() {
		return length;
	}

	public int getHeightPercent() {
		return heightPercent;
	}

	public boolean isHazard() {
		return hazard;
	}

	public boolean isContainer() {
		return container;
	}

	public boolean requiresAdjacentRegion() {
		return requiresAdjacentRegion;
	}

	public Tile getCutawayTile() {
		return cutawayTile;
	}
}
