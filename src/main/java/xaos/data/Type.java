/*
 * Looks up a stockpile type's display text under keys prefixed Type.
 */
package xaos.data;

import xaos.utils.Localizer;

/**
 * Stockpile types.
 */
public final class Type {

	public static String getDisplayName(String type) {
		return Localizer.get("Type." + type);
	}
}
