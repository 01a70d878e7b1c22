/*
 * Returns a localized name looked up under one fixed key.
 */
package xaos.tiles.terrain.special;

import xaos.utils.Localizer;

/**
 * Animated special terrain (kind 1).
 */
public final class SpecialTerrainType {

	public static String getName() {
		return Localizer.get("SpecialTerrainType.0");
	}
}
