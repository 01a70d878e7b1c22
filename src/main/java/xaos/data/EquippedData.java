/*
 * Maps slot numbers to worn military items. equip overwrites whatever the slot held, and equipping
 * null empties the slot.
 */
package xaos.data;

import xaos.tiles.entities.items.military.MilitaryItem;

/**
 * Worn items by slot: 1 hands, 2 head, 3 chest, 4 legs, 5 feet.
 */
public class EquippedData {

	/**
	 * Six entries let slots 1 to 5 index directly; any slot outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final MilitaryItem[] slots = new MilitaryItem[6];

	public void equip(int slot, MilitaryItem item) {
		slots[slot] = item;
	}

	public boolean isEquipped(int slot) {
		return slots[slot] != null;
	}

	public MilitaryItem getHandsItem() {
		return slots[1];
	}

	public MilitaryItem getHeadItem() {
		return slots[2];
	}

	public MilitaryItem getChestItem() {
		return slots[3];
	}

	public MilitaryItem getLegsItem() {
		return slots[4];
	}

	public MilitaryItem getFeetItem() {
		return slots[5];
	}
}
