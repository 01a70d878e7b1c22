/*
 * Keeps zone types by id in a static insertion-ordered map; re-adding an id replaces the type but
 * keeps its first position, and an unknown id looks up as null.
 */
package xaos.zones;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class ZoneRegistry {

	private static final LinkedHashMap<String, ZoneType> types = new LinkedHashMap<>();

	public static void add(ZoneType type) {
		types.put(type.getId(), type);
	}

	public static ZoneType getZoneType(String id) {
		return types.get(id);
	}

	public static Collection<ZoneType> getZoneTypes() {
		return types.values();
	}
}
