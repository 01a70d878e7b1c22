package xaos.utils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Measures text in the font that the font texture is drawn from.
 */
public final class TextMetrics {

	public static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	public static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

	public static final int lineHeight = METRICS.getHeight();

	public static int getWidth(String s) {
		return METRICS.stringWidth(s);
	}
}
