/*
 * Derives a hero's level, and progress toward the next one, from a single experience total.
 */
package xaos.data;

/**
 * A hero's experience; each level takes EXPERIENCE_PER_LEVEL more.
 */
public class ExperienceData {

	private static final int EXPERIENCE_PER_LEVEL = 100;

	private final int experience;

	public ExperienceData(int experience) {
		this.experience = experience;
	}

	public int getExperience() {
		return experience;
	}

	public int getLevel() {
		// Integer division: 250 experience gives level 3, and 0 gives level 1.
		return experience / EXPERIENCE_PER_LEVEL + 1;
	}

	public int getProgressPercent() {
		// 250 gives 50, the share of the current level already earned.
		return (experience % EXPERIENCE_PER_LEVEL) * 100 / EXPERIENCE_PER_LEVEL;
	}
}
