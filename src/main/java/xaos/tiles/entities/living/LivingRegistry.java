/*
 * Maps living type ids to their types; a later type with the same id replaces the earlier one.
 */
package xaos.tiles.entities.living;

import java.util.HashMap;

public final class LivingRegistry {

	private static final HashMap<String, LivingType> types = new HashMap<>();

	public static void add(LivingType type) {
		types.put(type.getId(), type);
	}

	public static LivingType getLivingType(String id) {
		return types.get(id);
	}
}
