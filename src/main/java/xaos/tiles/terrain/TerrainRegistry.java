/*
 * Keeps terrain types by numeric id and gives their sprites; Terrain.getTileIndex returns the
 * terrain id, so both tile lookups use that same key.
 */
package xaos.tiles.terrain;

import java.util.HashMap;

import xaos.tiles.Tile;

public final class TerrainRegistry {

	private static final HashMap<Integer, TerrainType> types = new HashMap<>();

	public static void add(TerrainType type) {
		types.put(type.getId(), type);
	}

	public static TerrainType getTerrainType(int id) {
		return types.get(id);
	}

	public static Tile getTile(int tileIndex) {
		return types.get(tileIndex).getTile();
	}

	public static Tile getXrayTile(int terrainId) {
		return types.get(terrainId).getXrayTile();
	}
}
