package xaos.panels.menus;

import java.util.ArrayList;

/**
 * A menu entry, or a menu of entries. Type 2 runs its command with its parameter; any other type
 * is a title.
 */
public class SmartMenu {

	private final int type;

	private final String text;

	private final String command;

	private final String parameter;

	private final ArrayList<SmartMenu> items = new ArrayList<>();

	public SmartMenu() {
		this(0, null, null, null, null);
	}

	/**
	 * parent is the menu the entry belongs to; menus here are one level deep, so it is not kept.
	 */
	public SmartMenu(int type, String text, SmartMenu parent, String command, String parameter) {
		this.type = type;
		this.text = text;
		this.command = command;
		this.parameter = parameter;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getCommand() {
		return command;
	}

	public String getParameter() {
		return parameter;
	}

	public ArrayList<SmartMenu> getItems() {
		return items;
	}

	public void addItem(SmartMenu item) {
		items.add(item);
	}
}
