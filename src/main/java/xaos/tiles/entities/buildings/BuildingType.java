/*
 * Reads a building type's id, name, footprint size and schema from a data element; Building.build
 * marks width by length cells, starting at the origin, as belonging to that building.
 */
package xaos.tiles.entities.buildings;

import org.w3c.dom.Element;

import xaos.main.World;

public class BuildingType {

	private final String id;

	private final String name;

	private final int width;

	private final int length;

	private final String schema;

	public BuildingType(Element e) {
		id = e.getAttribute("id");
		name = e.getAttribute("name");
		// Width runs along x and length along y, the way Building.build walks the footprint.
		width = World.num(e, "width");
		length = World.num(e, "length");
		schema = e.getAttribute("schema");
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

	/**
	 * One character per footprint cell, row by row along y, width characters a row.
	 */
	public String getSchema() {
		return schema;
	}
}
