/*
 * Checks tooltip drawing by rendering into the test world and sampling pixels for the box's dark
 * frame. The first test loads one cell holding a room, an item and a living being, points at it
 * and expects a four-line box whose bottom-right corner is found by the expected text widths. The
 * second test draws boxes directly on a white background to check placement near screen edges.
 */
package xaos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xaos.TestWorld.screenX;
import static xaos.TestWorld.screenY;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.lwjgl.opengl.GL11;

import xaos.panels.MapPanel;
import xaos.utils.TextMetrics;

public class TooltipTest {

	/**
	 * Vertical step per tooltip line that the expected coordinates below are built from.
	 */
	private static final int LINE = TextMetrics.lineHeight + 5;

	private static boolean frameAt(int x, int y) {
		int c = TestWorld.pixel(x, y);

		// A pixel counts as frame when each colour byte is below 0x60, so only dark pixels match.
		return ((c >> 16) < 0x60) && (((c >> 8) & 255) < 0x60) && ((c & 255) < 0x60);
	}

	private static int widest(String... lines) {
		// Callers always pass at least one line, so the maximum exists.
		return Arrays.stream(lines).mapToInt(TextMetrics::getWidth).max().getAsInt();
	}

	@Test
	public void hoveredCellShowsItsLines() throws Exception {
		TestWorld.load(TestWorld.GROUND + "<zone type='bedroom' x1='100' y1='100' x2='100' y2='100' z='0' owner='3'/>"
				+ "<item type='sword' x='100' y='100' z='0' quality='3'/>"
				+ "<living id='3' type='citizen' name='Ana' level='2' x='100' y='100' z='0' effects='poison'/>");
		TestWorld.point(screenX(100, 100) + 32, screenY(100, 100) + 48);
		TestWorld.render();
		// Expected right edge: 64 past the cell's screen x plus the widest of the four lines.
		int x = screenX(100, 100) + 64 + widest("Room of Ana", "Superior sword", "Ana (2)", "Effects: Poisoned");
		int y = screenY(100, 100) + 4 * LINE - 5;

		// The corner pixel must be frame while the pixels just right of it and just below it are
		// not.
		assertTrue(frameAt(x - 1, y - 1));
		assertFalse(frameAt(x + 1, y - 1));
		assertFalse(frameAt(x - 1, y + 1));
	}

	@Test
	public void boxFlipsLeftClampsAndLifts() throws Exception {
		TestWorld.load("");
		ArrayList<String> lines = new ArrayList<>(Arrays.asList("a tooltip line", "two"));
		ArrayList<Object> colors = new ArrayList<>(Arrays.asList(null, null));
		int w = TextMetrics.getWidth("a tooltip line");

		// White background keeps the dark frame distinguishable.
		GL11.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		// past the right edge: the box ends at x
		MapPanel.drawTooltipBox(1000, 100, 1024, 600, 64, lines, colors);
		assertTrue(frameAt(999, 100 + 2 * LINE - 6));
		assertFalse(frameAt(1001, 100 + 2 * LINE - 6));
		assertTrue(frameAt(1000 - w, 100 + 2 * LINE - 6));
		// flipped past the left edge: clamped at 0
		MapPanel.drawTooltipBox(10, 300, 100, 600, 64, lines, colors);
		assertTrue(frameAt(w - 1, 300 + 2 * LINE - 6));
		assertFalse(frameAt(w + 1, 300 + 2 * LINE - 6));
		// past the bottom: lifted to end at it
		MapPanel.drawTooltipBox(400, 590, 1024, 600, 0, lines, colors);
		assertTrue(frameAt(400 + w - 1, 599));
		assertTrue(frameAt(400 + w - 1, 600 - 2 * LINE + 5));
		assertFalse(frameAt(400 + w - 1, 600 - 2 * LINE + 3));
		// Restores a black clear colour so later renders are unaffected.
		GL11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}
}
