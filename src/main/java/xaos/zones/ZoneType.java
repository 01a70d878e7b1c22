/*
 * Describes one zone type read from an XML element: id, display name, kind and tile. ZoneRegistry
 * stores it by id, and Zone.create reads its kind to choose which zone class to make.
 */
package xaos.zones;

import org.w3c.dom.Element;

import xaos.main.World;
import xaos.tiles.Tile;

public class ZoneType {

	public static final int PERSONAL = 1;

	public static final int HERO_ROOM = 2;

	public static final int BARRACKS = 3;

	private final String id;

	private final String name;

	private final int kind;

	private final Tile tile;

	public ZoneType(Element e) {
		id = e.getAttribute("id");
		name = e.getAttribute("name");
		kind = World.num(e, "kind");
		tile = new Tile(e.getAttribute("tile"));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * PERSONAL, HERO_ROOM, BARRACKS, or 0 for any other zone.
	 */
	public int getKind() {
		return kind;
	}

	public Tile getTile() {
		return tile;
	}
}
