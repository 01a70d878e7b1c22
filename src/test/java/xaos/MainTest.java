package xaos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import xaos.main.Main;
import xaos.panels.MapPanel;

public class MainTest {

	@Test
	public void loadedMapIsDrawnInItsTileColours() throws Exception {
		TestWorld.load("<box x1='100' y1='100' z1='0' x2='100' y2='100' z2='0' terrain='3' discovered='true'/>");
		TestWorld.render();
		// the closed soil cell at the view point, and an undiscovered one beside it
		assertEquals(0x8b5a2b, TestWorld.pixel(TestWorld.screenX(100, 100) + 32, TestWorld.screenY(100, 100) + 8));
		assertEquals(0x202028, TestWorld.pixel(TestWorld.screenX(101, 101) + 32, TestWorld.screenY(101, 101) + 8));
	}

	/**
	 * Resizes the window as a user would (xdotool), until the start has taken the new size.
	 */
	private static void resizeWindow(int w, int h) throws Exception {
		new ProcessBuilder("xdotool", "search", "--name", "xaos", "windowsize", String.valueOf(w), String.valueOf(h)).start().waitFor();
		for (int i = 0; (i < 100) && (MapPanel.viewWidth != w); i++) {
			Thread.sleep(20);
			Display.update();
			Main.handleInput();
		}
	}

	@Test
	public void resizedWindowKeepsTheViewPointAtItsCentre() throws Exception {
		TestWorld.load("<box x1='100' y1='100' z1='0' x2='100' y2='100' z2='0' terrain='3' discovered='true'/>");
		try {
			resizeWindow(800, 500);
			TestWorld.render();
			// the view point is drawn at (384, 208)
			assertEquals(0x8b5a2b, TestWorld.pixel(384 + 32, 208 + 8));
		} finally {
			resizeWindow(1024, 600);
		}
	}
}
