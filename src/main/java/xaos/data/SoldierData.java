/*
 * Read-only soldier status of a citizen. World.living sets soldier only when a soldierState
 * attribute exists, and uses -1 for a missing group.
 */
package xaos.data;

public class SoldierData {

	private final boolean soldier;

	private final int state;

	private final int groupId;

	public SoldierData(boolean soldier, int state, int groupId) {
		this.soldier = soldier;
		this.state = state;
		this.groupId = groupId;
	}

	public boolean isSoldier() {
		return soldier;
	}

	public int getState() {
		return state;
	}

	public int getGroupId() {
		return groupId;
	}
}
