/*
 * Starts the program by loading game data and a map, then opening an LWJGL window with an
 * orthographic projection. It then loops: handle input, clear, draw the map and present the frame,
 * capped at 30 frames a second. The loop stops when the window is closed or Escape is pressed.
 * Left clicks go to the open interface panel or to the map, right clicks open a map context menu,
 * and keys toggle display options. The projection is rebuilt whenever the window is resized.
 */
package xaos.main;

import java.io.FileInputStream;
import java.io.InputStream;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import xaos.panels.MapPanel;
import xaos.utils.GLRenderer;

/**
 * Opens a window on a map: the map file given as the first argument, or the shipped default.
 */
public final class Main {

	// the depth range of the projection, wider than any Cell.getDepth
	private static final int DEPTH_RANGE = 1 << 16;

	public static void main(String[] args) throws Exception {
		load((args.length > 0) ? new FileInputStream(args[0]) : Main.class.getResourceAsStream("/maps/default.xml"));
		openWindow();
		new MapPanel();
		while (!Display.isCloseRequested() && handleInput()) {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			MapPanel.renderWorld();
			Display.update();
			// Display.sync sleeps as needed to hold the loop near 30 passes a second.
			Display.sync(30);
		}
		Display.destroy();
	}

	public static void load(InputStream map) throws Exception {
		// Try-with-resources closes the map stream after loading, even when parsing throws.
		try (InputStream in = map) {
			// Data must load first because the map refers to registered terrain, item, building,
			// living and zone types.
			World.loadData();
			World.loadMap(in);
		}
	}

	public static void openWindow() throws LWJGLException {
		Display.setDisplayMode(new DisplayMode(1024, 600));
		Display.setResizable(true);
		Display.setTitle("xaos");
		Display.create();
		Mouse.create();
		Keyboard.create();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Uses the initial window size; handleInput repeats this after a resize.
		project(Display.getWidth(), Display.getHeight());
		// Runs after Display.create, which supplies the GL context the texture needs.
		GameState.fontTexture = GLRenderer.createFontTexture();
	}

	/**
	 * Top-left origin, y downward; a bigger vertex z lies nearer.
	 */
	private static void project(int w, int h) {
		GL11.glViewport(0, 0, w, h);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, w, h, 0, -DEPTH_RANGE, DEPTH_RANGE);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
	}

	/**
	 * Handles each mouse and key event once; false once Escape is pressed.
	 */
	public static boolean handleInput() {
		while (Mouse.next()) {
			// LWJGL counts y from the bottom edge
			int x = Mouse.getEventX();
			// Flips to the projection's top-left origin; with a view height of 600, event y 0
			// becomes 599.
			int y = MapPanel.viewHeight - Mouse.getEventY() - 1;

			if (Mouse.getEventButtonState() && (Mouse.getEventButton() == 0)) {
				// A click that lands on the context menu goes to the interface, and any other
				// click goes to the map.
				if (GameState.getInterface().getPanelAt(x, y) != 0) {
					GameState.getInterface().onClick(x, y);
				} else {
					MapPanel.onClick(x, y);
				}
			} else if (Mouse.getEventButtonState() && (Mouse.getEventButton() == 1)) {
				// A right click replaces any open menu with the one built for that point.
				GameState.getInterface().setContextMenu(MapPanel.buildContextMenu(x, y));
			}
		}
		while (Keyboard.next()) {
			// Only key presses act; releases are skipped.
			if (Keyboard.getEventKeyState()) {
				switch (Keyboard.getEventKey()) {
				case Keyboard.KEY_ESCAPE:
					// Returning here leaves later events and any pending resize for the next call.
					return false;
				case Keyboard.KEY_H:
					MapPanel.toggleHighlight();
					break;
				case Keyboard.KEY_G:
					MapPanel.toggleGridOverlay();
					break;
				case Keyboard.KEY_D:
					MapPanel.toggleDebug();
					break;
				case Keyboard.KEY_B:
					GameState.terrainBlending = !GameState.terrainBlending;
					break;
				default:
				}
			}
		}
		// The panel's view size and the GL viewport both follow the new window size.
		if (Display.wasResized()) {
			MapPanel.setViewSize(Display.getWidth(), Display.getHeight());
			project(Display.getWidth(), Display.getHeight());
		}
		return true;
	}
}
