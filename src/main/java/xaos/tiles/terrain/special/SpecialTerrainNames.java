package xaos.tiles.terrain.special;

import xaos.utils.Localizer;

/**
 * Static special terrain (every kind but 1).
 */
public final class SpecialTerrainNames {

	public static String getName() {
		return Localizer.get("SpecialTerrainNames.0");
	}
}
