/*
 * A citizen with experience added; getHeroData returns the same CitizenData object as
 * getCitizenData.
 */
package xaos.tiles.entities.living.heroes;

import xaos.data.CitizenData;
import xaos.data.ExperienceData;
import xaos.data.SoldierData;
import xaos.tiles.entities.living.Citizen;

/**
 * A hero: a citizen's equipment, carried things and needs, with experience.
 */
public class Hero extends Citizen {

	private final ExperienceData experienceData;

	public Hero(String typeId, CitizenData data, int[] needs, ExperienceData experienceData) {
		// Each hero gets its own new SoldierData with these fixed values, and a notification count
		// of zero.
		super(typeId, data, needs, 0, new SoldierData(false, 0, -1));
		this.experienceData = experienceData;
	}

	public CitizenData getHeroData() {
		return getCitizenData();
	}

	public ExperienceData getExperienceData() {
		return experienceData;
	}
}
