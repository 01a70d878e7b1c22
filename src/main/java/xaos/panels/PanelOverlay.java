package xaos.panels;

import xaos.tiles.Tile;

/**
 * Overlays drawn over the map. While modal is set, the map takes no clicks and shows no tooltip.
 */
public class PanelOverlay {

	public static PanelOverlay modal;

	public static Tile tooltipFrame = new Tile("tooltipframe");
}
