package xaos.data;

import xaos.utils.Localizer;

/**
 * The eight soldier groups, numbered 0 to 7.
 */
public class SoldierGroups {

	private final SoldierGroupData[] groups = new SoldierGroupData[8];

	public SoldierGroups() {
		for (int i = 0; i < groups.length; i++) {
			// Default names are the localized prefix plus a 1-based number, so group 0 ends in 1.
			groups[i] = new SoldierGroupData(Localizer.get("SoldierGroups.1") + (i + 1));
		}
	}

	public SoldierGroupData getGroup(int i) {
		return groups[i];
	}
}
