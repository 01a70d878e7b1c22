/*
 * A soldier group's display name; map group elements rename it.
 */
package xaos.data;

public class SoldierGroupData {

	private String name;

	public SoldierGroupData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
