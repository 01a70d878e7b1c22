package xaos.tiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.w3c.dom.Element;

import xaos.main.World;
import xaos.utils.ColorGL;
import xaos.utils.GLRenderer;

/**
 * A sprite: a copy of a tile definition from data.xml, with its own animation frame. The image is
 * a placeholder made once per tile name: a plain rectangle in the tile's colour, one per frame
 * side by side, with a darker border.
 */
public class Tile {

	private static final HashMap<String, Tile> definitions = new HashMap<>();

	private static final HashMap<String, Integer> textures = new HashMap<>();

	// sprites are drawn untinted: their colour is in the image
	private static final ColorGL TINT = new ColorGL(1.0f, 1.0f, 1.0f, 1.0f);

	// calls that each frame of an animation is shown for
	private static final int FRAME_DELAY = 6;

	private final String name;

	private final int width;

	private final int height;

	private final int offsetX;

	private final int offsetY;

	private final int frames;

	private final int argb;

	private int frame;

	private int tick;

	public Tile(String name) {
		this(definitions.get(name));
	}

	private Tile(Tile definition) {
		name = definition.name;
		width = definition.width;
		height = definition.height;
		offsetX = definition.offsetX;
		offsetY = definition.offsetY;
		frames = definition.frames;
		argb = definition.argb;
	}

	/**
	 * color is RRGGBB, or RRGGBBAA for a translucent tile.
	 */
	private Tile(Element e) {
		String c = e.getAttribute("color");

		name = e.getAttribute("name");
		width = World.num(e, "width");
		height = World.num(e, "height");
		offsetX = World.num(e, "offsetX");
		offsetY = World.num(e, "offsetY");
		frames = Math.max(1, World.num(e, "frames"));
		argb = (c.length() == 8) ? (int) Long.parseLong(c.substring(6) + c.substring(0, 6), 16) : 0xff000000 | Integer.parseInt(c, 16);
	}

	public static void define(Element e) {
		definitions.put(e.getAttribute("name"), new Tile(e));
	}

	public String getTypeId() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public float getU1() {
		return frame / (float) frames;
	}

	public float getV1() {
		return 0.0f;
	}

	public float getU2() {
		return (frame + 1) / (float) frames;
	}

	public float getV2() {
		return 1.0f;
	}

	public ColorGL getColor() {
		return TINT;
	}

	public int getTextureId() {
		Integer id = textures.get(name);

		if (id == null) {
			BufferedImage image = new BufferedImage(width * frames, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			Color fill = new Color(argb, true);

			for (int i = 0; i < frames; i++) {
				g.setColor(fill);
				g.fillRect(i * width, 0, width, height);
				g.setColor(fill.darker());
				g.drawRect(i * width, 0, width - 1, height - 1);
			}
			g.dispose();
			id = GLRenderer.createTexture(image);
			textures.put(name, id);
		}
		return id;
	}

	/**
	 * Moves to the next frame once every FRAME_DELAY calls.
	 */
	public void animate() {
		if ((frames > 1) && (++tick >= FRAME_DELAY)) {
			tick = 0;
			frame = (frame + 1) % frames;
		}
	}
}
