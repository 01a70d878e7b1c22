package xaos.tiles.entities.living;

import org.w3c.dom.Element;

import xaos.main.World;

/**
 * Kind 1 citizen, 2 enemy, 4 hero; any other kind is a plain living such as an animal.
 */
public class LivingType {

	private final String id;

	private final int kind;

	private final boolean flippable;

	private final String fixedName;

	public LivingType(Element e) {
		id = e.getAttribute("id");
		kind = World.num(e, "kind");
		flippable = World.flag(e, "flippable");
		fixedName = e.hasAttribute("fixedName") ? e.getAttribute("fixedName") : null;
	}

	public String getId() {
		return id;
	}

	public int getKind() {
		return kind;
	}

	public boolean isFlippable() {
		return flippable;
	}

	/**
	 * The name every living of the type has, or null.
	 */
	public String getFixedName() {
		return fixedName;
	}
}
