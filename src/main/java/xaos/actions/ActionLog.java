package xaos.actions;

public final class ActionLog {

	/**
	 * Writes the line to standard error; level 2 is a warning.
	 */
	public static void log(int level, String text, String source) {
		System.err.println("[" + level + "] " + source + ": " + text);
	}
}
