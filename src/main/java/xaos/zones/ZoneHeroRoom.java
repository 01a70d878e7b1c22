package xaos.zones;

/**
 * A personal zone owned by a hero.
 */
public class ZoneHeroRoom extends ZonePersonal {

	public ZoneHeroRoom(int id, String typeId) {
		super(id, typeId);
	}
}
