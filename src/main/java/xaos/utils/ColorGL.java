/*
 * Holds a mutable RGBA colour as floats in 0..1 for GL calls, built from components or from a
 * packed int, with preset tooltip colours; scale returns a new colour rather than changing its
 * argument.
 */
package xaos.utils;

public class ColorGL {

	public static final ColorGL TOOLTIP_TITLE = new ColorGL(0xffd966);

	public static final ColorGL TOOLTIP_DETAIL = new ColorGL(0xb0b0b0);

	public static final ColorGL TOOLTIP_LIVING = new ColorGL(0x9fe870);

	public static final ColorGL TOOLTIP_EFFECTS = new ColorGL(0xd98cff);

	public float r;

	public float g;

	public float b;

	public float a;

	public ColorGL(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	/**
	 * From 0xRRGGBB, opaque.
	 */
	public ColorGL(int rgb) {
		// Each byte is shifted down, masked and divided by 255: 0xffd966 gives r 1.0, g 217/255 ≈
		// 0.85 and b 102/255 = 0.4.
		this(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, 1.0f);
	}

	/**
	 * Scales red, green and blue; alpha stays.
	 */
	public static ColorGL scale(ColorGL c, float f) {
		return new ColorGL(c.r * f, c.g * f, c.b * f, c.a);
	}
}
