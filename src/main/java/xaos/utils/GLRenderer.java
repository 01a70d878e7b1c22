package xaos.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

import xaos.tiles.Tile;

/**
 * Immediate-mode drawing. Quads are batched between begin and end; binding a texture ends the
 * open batch, because GL forbids a bind inside glBegin/glEnd.
 */
public final class GLRenderer {

	// the font texture holds characters 32 to 126, 16 to a row, each in a square cell
	private static final int GLYPHS_PER_ROW = 16;

	private static final int GLYPH_CELL = TextMetrics.lineHeight + 2;

	private static boolean batchOpen;

	public static int getScreenWidth() {
		return Display.getWidth();
	}

	public static int getScreenHeight() {
		return Display.getHeight();
	}

	public static void begin(int mode) {
		GL11.glBegin(mode);
		batchOpen = true;
	}

	public static void end() {
		if (batchOpen) {
			GL11.glEnd();
			batchOpen = false;
		}
	}

	/**
	 * Binds the tile's texture unless it is already the current one, and opens a quad batch for
	 * it.
	 */
	public static int bindTexture(Tile tile, int currentTexture) {
		int id = tile.getTextureId();

		if (id != currentTexture) {
			end();
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
			begin(GL11.GL_QUADS);
		}
		return id;
	}

	/**
	 * Binds the tile with the GL_REPLACE texture environment: the block shows its own colours,
	 * not blended with the shade colour. No batch stays open, so the next quad draws on its own.
	 */
	public static int bindBlendTexture(Tile tile) {
		int id = tile.getTextureId();

		end();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
		return id;
	}

	public static void drawQuad(int x1, int y1, int x2, int y2, float u1, float v1, float u2, float v2) {
		drawQuad(x1, y1, x2, y2, u1, v1, u2, v2, 0);
	}

	/**
	 * The depth goes in as the vertex z; the projection puts bigger values nearer.
	 */
	public static void drawQuad(int x1, int y1, int x2, int y2, float u1, float v1, float u2, float v2, int depth) {
		boolean own = !batchOpen;

		if (own) {
			GL11.glBegin(GL11.GL_QUADS);
		}
		GL11.glTexCoord2f(u1, v1);
		GL11.glVertex3f(x1, y1, depth);
		GL11.glTexCoord2f(u2, v1);
		GL11.glVertex3f(x2, y1, depth);
		GL11.glTexCoord2f(u2, v2);
		GL11.glVertex3f(x2, y2, depth);
		GL11.glTexCoord2f(u1, v2);
		GL11.glVertex3f(x1, y2, depth);
		if (own) {
			GL11.glEnd();
		}
	}

	public static void drawQuad(int x1, int y1, int x2, int y2, float u1, float v1, float u2, float v2, ColorGL color, int depth) {
		drawQuad(x1, y1, x2, y2, u1, v1, u2, v2, color, color.a, depth);
	}

	public static void drawQuad(int x1, int y1, int x2, int y2, float u1, float v1, float u2, float v2, ColorGL color, float alpha, int depth) {
		GL11.glColor4f(color.r, color.g, color.b, alpha);
		drawQuad(x1, y1, x2, y2, u1, v1, u2, v2, depth);
	}

	/**
	 * Draws glyph quads from the bound font texture, starting at the top-left corner (x, y).
	 */
	public static void drawText(String s, int x, int y, ColorGL color) {
		float size = GLYPHS_PER_ROW * GLYPH_CELL;

		if (color == null) {
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GL11.glColor4f(color.r, color.g, color.b, color.a);
		}
		for (char ch : s.toCharArray()) {
			int i = ((ch < 32) || (ch > 126)) ? '?' - 32 : ch - 32;
			int w = TextMetrics.METRICS.charWidth(ch);
			float u = (i % GLYPHS_PER_ROW) * GLYPH_CELL / size;
			float v = (i / GLYPHS_PER_ROW) * GLYPH_CELL / size;

			drawQuad(x, y, x + w, y + TextMetrics.lineHeight, u, v, u + w / size, v + TextMetrics.lineHeight / size, 0);
			x += w;
		}
	}

	public static int createFontTexture() {
		BufferedImage image = new BufferedImage(GLYPHS_PER_ROW * GLYPH_CELL, GLYPHS_PER_ROW * GLYPH_CELL, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		g.setFont(TextMetrics.FONT);
		g.setColor(Color.WHITE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < 95; i++) {
			g.drawString(String.valueOf((char) (i + 32)), (i % GLYPHS_PER_ROW) * GLYPH_CELL, (i / GLYPHS_PER_ROW) * GLYPH_CELL + TextMetrics.METRICS.getAscent());
		}
		g.dispose();
		return createTexture(image);
	}

	/**
	 * Uploads the image as an RGBA texture; ends an open batch first.
	 */
	public static int createTexture(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = image.getRGB(x, y);
				pixels.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >> 24));
			}
		}
		pixels.flip();
		end();
		int id = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		return id;
	}
}
