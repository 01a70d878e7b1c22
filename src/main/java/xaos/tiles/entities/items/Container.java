/*
 * Turns a container's stored item type ids into display names through ItemRegistry.
 */
package xaos.tiles.entities.items;

import java.util.ArrayList;

/**
 * What a container item holds, by item type.
 */
public class Container {

	private final ArrayList<String> contents;

	public Container(ArrayList<String> contents) {
		this.contents = contents;
	}

	public ArrayList<String> getContentNames() {
		ArrayList<String> names = new ArrayList<>();

		for (String typeId : contents) {
			// Each id must be registered, and the names keep the order of the contents.
			names.add(ItemRegistry.getItemType(typeId).getName());
		}
		return names;
	}
}
