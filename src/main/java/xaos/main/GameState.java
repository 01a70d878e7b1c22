package xaos.main;

import xaos.actions.Action;
import xaos.panels.MainPanel;

/**
 * The running game. State 0: nothing pending; 1: the current action is being placed.
 */
public final class GameState {

	public static boolean terrainBlending;

	public static int fontTexture;

	private static Game game;

	private static MainPanel mainPanel = new MainPanel();

	private static int state;

	private static Action currentAction;

	public static Game getGame() {
		return game;
	}

	/**
	 * Starts the game with nothing pending and no menu open.
	 */
	public static void setGame(Game g) {
		game = g;
		mainPanel = new MainPanel();
		endAction();
	}

	public static MainPanel getInterface() {
		return mainPanel;
	}

	public static int getState() {
		return state;
	}

	public static Action getCurrentAction() {
		return currentAction;
	}

	public static void startAction(Action action) {
		currentAction = action;
		state = 1;
	}

	public static void endAction() {
		currentAction = null;
		state = 0;
	}
}
