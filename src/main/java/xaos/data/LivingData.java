/*
 * Name, level and effect list for every living. Callers change effects through the list that
 * getEffects returns.
 */
package xaos.data;

import java.util.ArrayList;

public class LivingData {

	private final String name;

	private final int level;

	/**
	 * World.living appends effects to this live list directly.
	 */
	private final ArrayList<EffectData> effects = new ArrayList<>();

	public LivingData(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public ArrayList<EffectData> getEffects() {
		return effects;
	}
}
