package xaos.tiles.entities.items.military;

import xaos.tiles.entities.items.Item;
import xaos.utils.Localizer;

/**
 * A weapon or piece of armour with a quality. Its image holds one row of frames per facing, top
 * to bottom by facing number.
 */
public class MilitaryItem extends Item {

	private static final int[] QUALITY_COLORS = {0x9d9d9d, 0xffffff, 0x1eff00, 0x0070dd, 0xa335ee};

	private final int quality;

	public MilitaryItem(String typeId, int quality) {
		super(typeId);
		this.quality = quality;
	}

	public float getFrameStartV() {
		return getV1();
	}

	public float getFrameEndV() {
		return getV1() + (getV2() - getV1()) / 8;
	}

	public float getFrameV(byte facing) {
		return getV1() + facing * (getV2() - getV1()) / 8;
	}

	public String getFullName() {
		return Localizer.get("MilitaryItem." + quality) + getDisplayName();
	}

	public int getQualityColor() {
		return QUALITY_COLORS[quality];
	}
}
