/*
 * Builds right-click menus for map cells from their screen position and checks the entries, where
 * the menu is placed, and how the main interface handles clicks on its rows.
 */
package xaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static xaos.TestWorld.screenX;
import static xaos.TestWorld.screenY;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import xaos.main.GameState;
import xaos.panels.MainPanel;
import xaos.panels.MapPanel;
import xaos.panels.menus.ContextMenu;
import xaos.utils.TextMetrics;

public class ContextMenuTest {

	/**
	 * One menu row is the text line plus 5 pixels, so row n is hit at y + n * LINE + 2.
	 */
	private static final int LINE = TextMetrics.lineHeight + 5;

	private static ContextMenu menuAt(int x, int y) {
		return MapPanel.buildContextMenu(screenX(x, y) + 32, screenY(x, y) + 48);
	}

	private static List<String> texts(ContextMenu menu) {
		return menu.getMenu().getItems().stream().map(item -> item.getText()).collect(Collectors.toList());
	}

	@Test
	public void rightClickMenuIsShownAndRunByTheInterface() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<box x1='104' y1='100' z1='0' x2='104' y2='100' z2='0' terrain='1' discovered='true'/>"
				+ "<item type='barrel' x='100' y='100' z='0'/><living type='rabbit' name='Bun' x='100' y='100' z='0'/>"
				+ "<zone type='farm' x1='96' y1='100' x2='96' y2='100' z='0'/><building type='workshop' x='100' y='96' z='0'/>"
				+ "<stockpile type='food' x1='100' y1='104' x2='100' y2='104' z='0'/>");
		assertEquals(List.of("Dig", "Close"), texts(menuAt(104, 100)));
		assertEquals("Expand farm", texts(menuAt(96, 100)).get(25));
		assertEquals("workshop", texts(menuAt(101, 97)).get(25));
		assertEquals("Food stockpile", texts(menuAt(100, 104)).get(25));

		MainPanel ui = GameState.getInterface();
		// The cell holds both a barrel and the living Bun; the menu opens 16 px right of the click
		// at screenX + 32.
		ContextMenu menu = menuAt(100, 100);
		List<String> entries = texts(menu);
		assertEquals(screenX(100, 100) + 48, menu.getX());
		assertEquals("Bun", entries.get(0));
		assertEquals("Close", entries.get(entries.size() - 1));
		ui.setContextMenu(menu);
		// a title does nothing; an action entry starts its action and closes the menu
		ui.onClick(menu.getX() + 2, menu.getY() + 2);
		assertEquals(MainPanel.CONTEXT_MENU, ui.getPanelAt(menu.getX() + 2, menu.getY() + 2));
		// The row of Move barrel starts action 82 with the item type as its parameter, and the
		// state becomes 1.
		ui.onClick(menu.getX() + 2, menu.getY() + entries.indexOf("Move barrel") * LINE + 2);
		assertEquals(0, ui.getPanelAt(menu.getX() + 2, menu.getY() + 2));
		assertEquals(1, GameState.getState());
		assertEquals(82, GameState.getCurrentAction().getActionId());
		assertEquals("barrel", GameState.getCurrentAction().getSecondaryParameter());
		// Close only closes
		ui.setContextMenu(menu);
		// The last row is Close: it hides the menu and leaves action 82 current.
		ui.onClick(menu.getX() + 2, menu.getY() + (entries.size() - 1) * LINE + 2);
		assertEquals(0, ui.getPanelAt(menu.getX() + 2, menu.getY() + 2));
		assertEquals(82, GameState.getCurrentAction().getActionId());
	}

	@Test
	public void noMenuOffTheDiscoveredMapOrOverTheMenu() throws Exception {
		TestWorld.load(TestWorld.GROUND);
		// (100, 80) lies outside the discovered ground 90..110, so no menu is built.
		assertNull(menuAt(100, 80));
		ContextMenu menu = menuAt(100, 100);
		GameState.getInterface().setContextMenu(menu);
		// A right-click inside the open menu builds no new menu.
		assertNull(MapPanel.buildContextMenu(menu.getX() + 2, menu.getY() + 2));
	}
}
