package xaos.panels.menus;

/**
 * A menu shown at a point of the screen.
 */
public class ContextMenu {

	private int x;

	private int y;

	private SmartMenu menu;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public SmartMenu getMenu() {
		return menu;
	}

	public void setMenu(SmartMenu menu) {
		this.menu = menu;
	}
}
