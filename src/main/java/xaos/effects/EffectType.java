/*
 * Built from one effect element of data.xml. It reads the id, name, optional icon and
 * hidesEquipment flag once, and afterwards only exposes them.
 */
package xaos.effects;

import org.w3c.dom.Element;

import xaos.main.World;
import xaos.tiles.Tile;

public class EffectType {

	private final String id;

	private final String name;

	private final Tile icon;

	private final boolean hidesEquipment;

	public EffectType(Element e) {
		id = e.getAttribute("id");
		name = e.getAttribute("name");
		// Without an icon attribute the field stays null instead of holding an empty tile.
		icon = e.hasAttribute("icon") ? new Tile(e.getAttribute("icon")) : null;
		// An absent attribute, or any text other than true, reads as false.
		hidesEquipment = World.flag(e, "hidesEquipment");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The icon drawn over an affected living, or null.
	 */
	public Tile getIcon() {
		return icon;
	}

	public boolean hidesEquipment() {
		return hidesEquipment;
	}
}
