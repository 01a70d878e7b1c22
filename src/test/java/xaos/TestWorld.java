package xaos;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

import xaos.main.GameState;
import xaos.main.Main;
import xaos.panels.MapPanel;

/**
 * Loads maps through the start's own path into the one window the tests share. The view point
 * is (100, 100, 0), drawn at (512, 272) in the 1024 x 600 window.
 */
public final class TestWorld {

	/**
	 * Level 0 open over closed grass on level 1 (the floor), 90..110 on x and y.
	 */
	public static final String GROUND = "<box x1='90' y1='90' z1='1' x2='110' y2='110' z2='1' terrain='2' discovered='true'/>"
			+ "<box x1='90' y1='90' z1='0' x2='110' y2='110' z2='0' terrain='2' open='true' discovered='true'/>";

	public static void load(String body) throws Exception {
		Main.load(new ByteArrayInputStream(("<map depth='3' terrain='1' x='100' y='100' z='0'>" + body + "</map>").getBytes(StandardCharsets.UTF_8)));
		if (!Display.isCreated()) {
			Main.openWindow();
		}
		new MapPanel();
		MapPanel.debugEnabled = false;
		GameState.terrainBlending = false;
		point(0, 599);
	}

	public static int screenX(int x, int y) {
		return 512 + 32 * ((x - 100) + (y - 100));
	}

	public static int screenY(int x, int y) {
		return 272 - 16 * ((x - 100) - (y - 100));
	}

	/**
	 * Moves the pointer to a top-down screen point.
	 */
	public static void point(int x, int y) {
		Mouse.setCursorPosition(x, MapPanel.viewHeight - y - 1);
	}

	public static void render() {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		MapPanel.renderWorld();
	}

	/**
	 * The colour drawn at a top-down screen point, as 0xRRGGBB.
	 */
	public static int pixel(int x, int y) {
		ByteBuffer b = BufferUtils.createByteBuffer(3);

		GL11.glReadPixels(x, MapPanel.viewHeight - y - 1, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
		return ((b.get(0) & 255) << 16) | ((b.get(1) & 255) << 8) | (b.get(2) & 255);
	}

	/**
	 * The colour at the point is expected, within rounding.
	 */
	public static void assertColor(int expected, int x, int y) {
		int actual = pixel(x, y);

		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(String.format("%06x at %d,%d, expected %06x", actual, x, y, expected), Math.abs(((actual >> shift) & 255) - ((expected >> shift) & 255)) <= 2);
		}
	}
}
