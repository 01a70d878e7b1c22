package xaos.zones;

/**
 * A zone owned by one living.
 */
public class ZonePersonal extends Zone {

	private int ownerId = -1;

	public ZonePersonal(int id, String typeId) {
		super(id, typeId);
	}

	/**
	 * The owner's living id, -1 for none.
	 */
	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
}
