/*
 * Adds a settable group id to Zone; Zone.create makes this class for zone types of the BARRACKS
 * kind.
 */
package xaos.zones;

public class ZoneBarracks extends Zone {

	private int groupId = -1;

	public ZoneBarracks(int id, String typeId) {
		super(id, typeId);
	}

	/**
	 * The soldier group, -1 for none.
	 */
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
