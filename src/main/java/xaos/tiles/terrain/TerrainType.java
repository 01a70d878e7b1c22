/*
 * Holds one terrain kind read from an XML element: its numeric id, its name, and a tile and an
 * x-ray tile built from the element's attribute strings, all fixed at construction.
 */
package xaos.tiles.terrain;

import org.w3c.dom.Element;

import xaos.main.World;
import xaos.tiles.Tile;

public class TerrainType {

	private final int id;

	private final String name;

	private final Tile tile;

	private final Tile xrayTile;

	public TerrainType(Element e) {
		id = World.num(e, "id");
		name = e.getAttribute("name");
		tile = new Tile(e.getAttribute("tile"));
		xrayTile = new Tile(e.getAttribute("xray"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Tile getTile() {
		return tile;
	}

	public Tile getXrayTile() {
		return xrayTile;
	}
}
