/*
 * Loads a properties table of display strings from the classpath once, when the class is first
 * used, and answers lookups by key.
 */
package xaos.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Localizer {

	private static final Properties strings = new Properties();

	static {
		// Reading through a UTF-8 reader, not Properties.load(InputStream), which assumes ISO
		// 8859-1, keeps non-Latin text intact.
		try (Reader in = new InputStreamReader(Localizer.class.getResourceAsStream("/data/strings.properties"), StandardCharsets.UTF_8)) {
			strings.load(in);
		} catch (IOException e) {
			// The failure escapes the static initializer, so the class fails to initialize and no
			// lookup can run.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A missing key returns the key itself.
	 */
	public static String get(String key) {
		return strings.getProperty(key, key);
	}
}
