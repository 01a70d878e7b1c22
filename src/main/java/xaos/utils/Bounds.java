/*
 * Checks a cell against the 200 by 200 map and World.depth levels.
 */
package xaos.utils;

import xaos.main.World;

public final class Bounds {

	public static boolean isInside(int x, int y, int z) {
		return (x >= 0) && (y >= 0) && (z >= 0) && (x < 200) && (y < 200) && (z < World.depth);
	}
}
