package xaos.data;

import xaos.tiles.entities.items.Item;
import xaos.tiles.entities.living.LivingEntity;

/**
 * What a living carries: an item, a living, or both.
 */
public class CarriedData {

	private final Item item;

	private final LivingEntity living;

	public CarriedData(Item item, LivingEntity living) {
		this.item = item;
		this.living = living;
	}

	public Item getItem() {
		return item;
	}

	public LivingEntity getLiving() {
		return living;
	}
}
