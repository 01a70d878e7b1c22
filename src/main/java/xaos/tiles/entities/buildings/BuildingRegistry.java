/*
 * Keeps building types by id in insertion order; Building looks up display names here, and the
 * terrain context menu lists types in that order.
 */
package xaos.tiles.entities.buildings;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class BuildingRegistry {

	private static final LinkedHashMap<String, BuildingType> types = new LinkedHashMap<>();

	public static void add(BuildingType type) {
		types.put(type.getId(), type);
	}

	public static BuildingType getBuildingType(String id) {
		return types.get(id);
	}

	public static Collection<BuildingType> getBuildingTypes() {
		return types.values();
	}
}
