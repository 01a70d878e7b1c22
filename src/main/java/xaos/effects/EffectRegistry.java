/*
 * Static map from effect id to type. A duplicate id replaces the earlier type, and an unknown id
 * returns null.
 */
package xaos.effects;

import java.util.HashMap;

public final class EffectRegistry {

	private static final HashMap<String, EffectType> types = new HashMap<>();

	public static void add(EffectType type) {
		types.put(type.getId(), type);
	}

	public static EffectType getEffectType(String id) {
		return types.get(id);
	}
}
