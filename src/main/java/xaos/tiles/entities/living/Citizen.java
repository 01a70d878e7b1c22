/*
 * Holds a colonist's data, equipment, needs, notification count and soldier data, and gives fixed
 * pixel offsets for drawing worn and carried things. getCitizenData casts the living data passed
 * to the constructor, so that data must be a CitizenData. The carried item or living comes from
 * the carried field that LivingEntity.setCarried fills.
 */
package xaos.tiles.entities.living;

import xaos.data.CitizenData;
import xaos.data.EquippedData;
import xaos.data.SoldierData;
import xaos.tiles.entities.items.Item;

/**
 * A colonist: equipment, carried things, needs and notifications. Worn items are drawn at the
 * slot offsets from the sprite's top-left corner.
 */
public class Citizen extends LivingEntity {

	// a need at or under this level is urgent
	private static final int URGENT_NEED = 20;

	private final EquippedData equipment = new EquippedData();

	private final int[] needs;

	private final int notificationCount;

	private final SoldierData soldierData;

	public Citizen(String typeId, CitizenData data, int[] needs, int notificationCount, SoldierData soldierData) {
		super(typeId, data);
		this.needs = needs;
		this.notificationCount = notificationCount;
		this.soldierData = soldierData;
	}

	public CitizenData getCitizenData() {
		return (CitizenData) getLivingData();
	}

	public EquippedData getEquipment() {
		return equipment;
	}

	public SoldierData getSoldierData() {
		return soldierData;
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	/**
	 * Returns true as soon as any need is at or under 20. For needs {50, 20, 80}, the second one
	 * makes it true; an empty array gives false.
	 */
	public boolean hasUrgentNeed() {
		for (int need : needs) {
			if (need <= URGENT_NEED) {
				return true;
			}
		}
		return false;
	}

	public Item getCarriedItem() {
		// Returns null when no carried data has been set.
		return (carried == null) ? null : carried.getItem();
	}

	public LivingEntity getCarriedLiving() {
		return (carried == null) ? null : carried.getLiving();
	}

	public int getHeadOffsetX() {
		return 16;
	}

	public int getHeadOffsetY() {
		return 0;
	}

	public int getHandsOffsetX() {
		return 40;
	}

	public int getHandsOffsetY() {
		return 20;
	}

	public int getChestOffsetX() {
		return 16;
	}

	public int getChestOffsetY() {
		return 18;
	}

	public int getLegsOffsetX() {
		return 16;
	}

	public int getLegsOffsetY() {
		return 38;
	}

	public int getFeetOffsetX() {
		return 16;
	}

	public int getFeetOffsetY() {
		return 54;
	}

	public int getCarryOffsetX() {
		return 8;
	}

	public int getCarryOffsetY() {
		// The negative value draws carried things 24 px above the sprite's top edge.
		return -24;
	}
}
