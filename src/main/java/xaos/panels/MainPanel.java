package xaos.panels;

import java.util.ArrayList;

import xaos.actions.Action;
import xaos.main.GameState;
import xaos.panels.menus.ContextMenu;
import xaos.panels.menus.SmartMenu;
import xaos.utils.ColorGL;
import xaos.utils.TextMetrics;

/**
 * The interface over the map: the open context menu, drawn as a tooltip box with one line per
 * entry.
 */
public class MainPanel {

	public static final int CONTEXT_MENU = 1;

	private static final int LINE = TextMetrics.lineHeight + 5;

	private ContextMenu contextMenu;

	private int width;

	private int height;

	/**
	 * Opens the menu, moved to lie wholly on the screen; null closes the open one.
	 */
	public void setContextMenu(ContextMenu menu) {
		contextMenu = menu;
		if (menu != null) {
			width = 0;
			for (SmartMenu item : menu.getMenu().getItems()) {
				width = Math.max(width, TextMetrics.getWidth(item.getText()));
			}
			height = menu.getMenu().getItems().size() * LINE - 5;
			menu.setX(Math.max(0, Math.min(menu.getX(), MapPanel.viewWidth - width - 1)));
			menu.setY(Math.max(0, Math.min(menu.getY(), MapPanel.viewHeight - height - 1)));
		}
	}

	/**
	 * CONTEXT_MENU where the open menu covers the point, else 0.
	 */
	public int getPanelAt(int x, int y) {
		if ((contextMenu != null) && (x >= contextMenu.getX()) && (x < contextMenu.getX() + width) && (y >= contextMenu.getY()) && (y < contextMenu.getY() + height)) {
			return CONTEXT_MENU;
		}
		return 0;
	}

	public void render() {
		if (contextMenu != null) {
			ArrayList<String> lines = new ArrayList<>();
			ArrayList<ColorGL> colors = new ArrayList<>();

			for (SmartMenu item : contextMenu.getMenu().getItems()) {
				lines.add(item.getText());
				colors.add((item.getType() == 2) ? null : ColorGL.TOOLTIP_TITLE);
			}
			MapPanel.drawTooltipBox(contextMenu.getX(), contextMenu.getY(), MapPanel.viewWidth, MapPanel.viewHeight, 0, lines, colors);
		}
	}

	/**
	 * A click on the open menu: CLOSECONTEXT closes it, an action entry starts its action and
	 * closes it, a title does nothing. The point is on the menu (getPanelAt).
	 */
	public void onClick(int x, int y) {
		SmartMenu item = contextMenu.getMenu().getItems().get((y - contextMenu.getY()) / LINE);

		if (item.getType() == 2) {
			if (!item.getCommand().equals("CLOSECONTEXT")) {
				GameState.startAction(new Action(Integer.parseInt(item.getCommand()), item.getParameter()));
			}
			contextMenu = null;
		}
	}
}
