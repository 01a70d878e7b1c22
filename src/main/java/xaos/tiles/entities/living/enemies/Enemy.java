/*
 * Gives access to the carried data that LivingEntity.setCarried stores, which is null until set.
 */
package xaos.tiles.entities.living.enemies;

import xaos.data.CarriedData;
import xaos.data.LivingData;
import xaos.tiles.entities.living.LivingEntity;

public class Enemy extends LivingEntity {

	public Enemy(String typeId, LivingData data) {
		super(typeId, data);
	}

	/**
	 * What the enemy carries, or null.
	 */
	public CarriedData getCarried() {
		return carried;
	}
}
