/*
 * Keeps item types by id in insertion order, the order in which the terrain context menu lists
 * them; Item and Container look up names here.
 */
package xaos.tiles.entities.items;

import java.util.Collection;
import java.util.LinkedHashMap;

import xaos.tiles.Tile;

public final class ItemRegistry {

	private static final LinkedHashMap<String, ItemType> types = new LinkedHashMap<>();

	public static void add(ItemType type) {
		types.put(type.getId(), type);
	}

	public static ItemType getItemType(String id) {
		return types.get(id);
	}

	public static Collection<ItemType> getItemTypes() {
		return types.values();
	}

	/**
	 * The see-through tile drawn near the pointer, or null.
	 */
	public static Tile getCutawayTile(String id) {
		// The id must be registered.
		return types.get(id).getCutawayTile();
	}
}
