/*
 * Read-only citizen values layered on LivingData's name and level. World.living fills them from
 * map attributes, and any attribute the element lacks becomes 0 through World.num.
 */
package xaos.data;

/**
 * The living data of citizens and heroes.
 */
public class CitizenData extends LivingData {

	private final int age;

	private final int happiness;

	private final int happinessTrend;

	public CitizenData(String name, int level, int age, int happiness, int happinessTrend) {
		super(name, level);
		this.age = age;
		this.happiness = happiness;
		this.happinessTrend = happinessTrend;
	}

	public int getAge() {
		return age;
	}

	public int getHappiness() {
		return happiness;
	}

	public int getHappinessTrend() {
		return happinessTrend;
	}
}
