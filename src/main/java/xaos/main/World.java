/*
 * Holds the whole map as a static cell grid indexed by x, y and z. Alongside it are the livings by
 * id, timed world effects and cached tiles. loadData must run before loadMap, because maps name
 * registered types. loadMap rebuilds the grid, starts a new Game through GameState, applies each
 * map element in document order and finally numbers floor regions. After that, renderEffects runs
 * once a frame to draw and age effects and step animated terrain. updateRegions recomputes all
 * region ids from scratch on each call.
 */
package xaos.main;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import xaos.data.CarriedData;
import xaos.data.CitizenData;
import xaos.data.EffectData;
import xaos.data.ExperienceData;
import xaos.data.LivingData;
import xaos.data.SoldierData;
import xaos.effects.EffectRegistry;
import xaos.effects.EffectType;
import xaos.panels.MapPanel;
import xaos.stockpiles.Stockpile;
import xaos.tiles.Cell;
import xaos.tiles.Tile;
import xaos.tiles.entities.buildings.Building;
import xaos.tiles.entities.buildings.BuildingRegistry;
import xaos.tiles.entities.buildings.BuildingType;
import xaos.tiles.entities.items.Container;
import xaos.tiles.entities.items.Item;
import xaos.tiles.entities.items.ItemRegistry;
import xaos.tiles.entities.items.ItemType;
import xaos.tiles.entities.items.military.MilitaryItem;
import xaos.tiles.entities.living.Citizen;
import xaos.tiles.entities.living.LivingEntity;
import xaos.tiles.entities.living.LivingRegistry;
import xaos.tiles.entities.living.LivingType;
import xaos.tiles.entities.living.enemies.Enemy;
import xaos.tiles.entities.living.heroes.Hero;
import xaos.tiles.entities.living.projectiles.Projectile;
import xaos.tiles.terrain.Terrain;
import xaos.tiles.terrain.TerrainRegistry;
import xaos.tiles.terrain.TerrainType;
import xaos.utils.GLRenderer;
import xaos.utils.Point3D;
import xaos.utils.Point3DShort;
import xaos.zones.Zone;
import xaos.zones.ZoneBarracks;
import xaos.zones.ZonePersonal;
import xaos.zones.ZoneRegistry;
import xaos.zones.ZoneType;

/**
 * The map: 200 x 200 cells on each of depth levels, z growing downward. Loads data.xml and map
 * files, and keeps the livings by id and the world effects.
 */
public final class World {

	/**
	 * The number of levels, read from the map's depth attribute before the grid is allocated.
	 */
	public static int depth;

	/**
	 * Null until loadMap runs. getCell does no bounds check, so x or y outside 0 to 199, or z
	 * outside 0 to depth-1, throws ArrayIndexOutOfBoundsException.
	 */
	private static Cell[][][] cells;

	/**
	 * Keyed by living id and cleared on each loadMap; a later living with the same id replaces the
	 * earlier one.
	 */
	private static final HashMap<Integer, LivingEntity> livings = new HashMap<>();

	/**
	 * Cleared on each loadMap; renderEffects removes an effect once its frames run out.
	 */
	private static final ArrayList<Effect> effects = new ArrayList<>();

	/**
	 * Shared tiles by name, created on first request and reused afterwards; loadMap does not clear
	 * this cache.
	 */
	private static final HashMap<String, Tile> tiles = new HashMap<>();

	/**
	 * Kept apart from the named tiles so that renderEffects can step every animated terrain tile
	 * each frame.
	 */
	private static final HashMap<Integer, Tile> animatedTerrain = new HashMap<>();

	/**
	 * Unit steps in x or y only, with no diagonals and no change of level.
	 */
	private static final int[][] NEIGHBOURS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

	/**
	 * A tile shown at a cell for a number of frames.
	 */
	private static final class Effect {

		private final Tile tile;

		private final Point3D location;

		/**
		 * Counts down once per renderEffects call, even while the effect's level is not the one
		 * viewed.
		 */
		private int frames;

		private Effect(Tile tile, Point3D location, int frames) {
			this.tile = tile;
			this.location = location;
			this.frames = frames;
		}
	}

	public static Cell getCell(int x, int y, int z) {
		return cells[x][y][z];
	}

	public static Cell getCell(Point3D p) {
		return cells[p.x][p.y][p.z];
	}

	public static Cell getCell(Point3DShort p) {
		return cells[p.x][p.y][p.z];
	}

	public static Cell[][][] getCells() {
		return cells;
	}

	public static LivingEntity getLivingEntity(int id) {
		return livings.get(id);
	}

	private static Tile tile(String name) {
		// computeIfAbsent constructs a Tile only for a name not yet seen, so each name maps to one
		// shared instance.
		return tiles.computeIfAbsent(name, Tile::new);
	}

	public static Tile getStockpileTile() {
		return tile("stockpile");
	}

	public static Tile getUnexploredTile() {
		return tile("unexplored");
	}

	public static Tile getUnexploredTileXray() {
		return tile("unexploredxray");
	}

	public static Tile getCursorTile(boolean open) {
		return tile(open ? "cursor" : "cursorblock");
	}

	public static Tile getCursorTileXray() {
		return tile("cursorxray");
	}

	public static Tile getBlockedCursorTile(boolean open) {
		return tile(open ? "blockedcursor" : "blockedcursorblock");
	}

	public static Tile getBlockedCursorTileXray() {
		return tile("blockedcursorxray");
	}

	public static Tile getMarkTile(boolean open) {
		return tile(open ? "mark" : "markblock");
	}

	public static Tile getMarkTileXray() {
		return tile("markxray");
	}

	public static Tile getHighlightTile() {
		return tile("highlight");
	}

	public static Tile getShadeTile() {
		return tile("shade");
	}

	public static Tile getNotificationIcon() {
		return tile("notification");
	}

	public static Tile getUrgentNeedIcon() {
		return tile("urgentneed");
	}

	public static Tile getUnhappyIcon() {
		return tile("unhappy");
	}

	/**
	 * Animated special terrain; renderEffects steps these once a frame.
	 */
	public static Tile getAnimatedTerrainTile(int index) {
		// Cached lazily like the named tiles, keyed by index; the name string is built only when
		// the entry is missing.
		return animatedTerrain.computeIfAbsent(index, i -> new Tile("animatedterrain" + i));
	}

	public static Tile getStaticTerrainTile(int index) {
		return tile("staticterrain" + index);
	}

	/**
	 * Draws the world effects of the viewed level where MapPanel draws their cells, and drops
	 * each effect once its frames are spent.
	 */
	public static void renderEffects() {
		// Requires a started game, which loadMap sets up.
		Point3D v = GameState.getGame().getViewPoint();
		// Starts at -1 so that nothing counts as bound before the first effect; each bindTexture
		// result is passed into the next call.
		int currentTexture = -1;

		for (Iterator<Effect> it = effects.iterator(); it.hasNext();) {
			Effect e = it.next();

			if (e.location.z == v.z) {
				int dx = e.location.x - v.x;
				int dy = e.location.y - v.y;
				// Isometric placement relative to the view point: a step in x or y moves 32 pixels
				// right, x moves 16 up and y moves 16 down. For dx 1 and dy 0 the tile lands 32
				// right and 16 up.
				int rx = MapPanel.scrollX + ((dx + dy) << 5);
				// Adding 64 and subtracting the tile height keeps the bottom edge fixed, so taller
				// tiles rise upward from the same baseline.
				int ry = MapPanel.scrollY - ((dx - dy) << 4) + 64 - e.tile.getHeight();

				currentTexture = GLRenderer.bindTexture(e.tile, currentTexture);
				GLRenderer.drawQuad(rx, ry, rx + e.tile.getWidth(), ry + e.tile.getHeight(), e.tile.getU1(), e.tile.getV1(), e.tile.getU2(), e.tile.getV2(), e.tile.getColor(), 0);
				// Only effects on the viewed level advance their animation.
				e.tile.animate();
			}
			// An effect with 3 frames is drawn on three calls and removed during the third; one
			// with 0 or fewer frames goes after its first call.
			if (--e.frames <= 0) {
				it.remove();
			}
		}
		GLRenderer.end();
		// Animated terrain steps once per call, whether or not any effect was drawn.
		animatedTerrain.values().forEach(Tile::animate);
	}

	/**
	 * Numbers each connected area of open cells with a floor, four neighbours on one level; every
	 * other cell gets -1.
	 */
	public static void updateRegions() {
		// The next id to hand out; ids count up from 0 in scan order.
		int region = 0;
		ArrayDeque<Cell> queue = new ArrayDeque<>();

		// The first pass clears every old id, so -1 then marks cells not yet reached.
		for (Cell[][] plane : cells) {
			for (Cell[] row : plane) {
				for (Cell c : row) {
					c.setRegionId(-1);
				}
			}
		}
		for (Cell[][] plane : cells) {
			for (Cell[] row : plane) {
				for (Cell start : row) {
					// Each unreached floor cell seeds a breadth-first fill. Seeds are met in x,
					// then y, then z order, and that order fixes which region gets which id.
					if (start.hasFloor() && (start.getRegionId() == -1)) {
						start.setRegionId(region);
						queue.add(start);
						while (!queue.isEmpty()) {
							// Neighbours come from the polled cell's own coordinates, so the fill
							// never leaves level p.z.
							Point3DShort p = queue.poll().getCoordinates();
							for (int[] s : NEIGHBOURS) {
								int x = p.x + s[0];
								int y = p.y + s[1];

								// The bounds tests run first so the array is indexed only inside
								// the 200 by 200 level. Each cell gets its id before it is queued,
								// so it cannot enter the queue twice.
								if ((x >= 0) && (y >= 0) && (x < 200) && (y < 200) && cells[x][y][p.z].hasFloor() && (cells[x][y][p.z].getRegionId() == -1)) {
									cells[x][y][p.z].setRegionId(region);
									queue.add(cells[x][y][p.z]);
								}
							}
						}
						region++;
					}
				}
			}
		}
	}

	public static int num(Element e, String name) {
		String v = e.getAttribute(name);

		// An attribute the element lacks gives 0; any other non-integer text throws
		// NumberFormatException.
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	public static boolean flag(Element e, String name) {
		// True only for the text true, in any letter case; a missing attribute gives false.
		return Boolean.parseBoolean(e.getAttribute(name));
	}

	private static String[] list(Element e, String name) {
		String v = e.getAttribute(name);

		// Splits on commas without trimming. A missing attribute gives an empty array rather than
		// one empty entry.
		return v.isEmpty() ? new String[0] : v.split(",");
	}

	private static Element parse(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}

	private static ArrayList<Element> elements(Element parent) {
		ArrayList<Element> list = new ArrayList<>();

		// Collects only element children, in document order, skipping text and comment nodes.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * Reads the tiles and types of data/data.xml; tiles come first, as types make tiles.
	 */
	public static void loadData() throws Exception {
		for (Element e : elements(parse(World.class.getResourceAsStream("/data/data.xml")))) {
			switch (e.getTagName()) {
			case "tile":
				Tile.define(e);
				break;
			case "terrain":
				TerrainRegistry.add(new TerrainType(e));
				break;
			case "item":
				ItemRegistry.add(new ItemType(e));
				break;
			case "building":
				BuildingRegistry.add(new BuildingType(e));
				break;
			case "living":
				LivingRegistry.add(new LivingType(e));
				break;
			case "zone":
				ZoneRegistry.add(new ZoneType(e));
				break;
			case "effect":
				EffectRegistry.add(new EffectType(e));
				break;
			default:
				// An unknown tag stops loading with the tag name as the message; elements read
				// before it stay registered.
				throw new IllegalArgumentException(e.getTagName());
			}
		}
	}

	/**
	 * Loads a map and starts a new game on it. Cells outside every box are closed, undiscovered
	 * and of the map's terrain.
	 */
	public static void loadMap(InputStream in) throws Exception {
		Element map = parse(in);
		// The default fill: the map's terrain with kind and index 0, one object shared by every
		// default cell.
		Terrain rock = new Terrain(num(map, "terrain"), 0, 0);

		depth = num(map, "depth");
		cells = new Cell[200][200][depth];
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				for (int z = 0; z < depth; z++) {
					// Every cell starts closed, undiscovered and not excavated until a box
					// replaces it.
					cells[x][y][z] = new Cell(x, y, z, rock, false, false, false);
				}
			}
		}
		// Old livings and effects go before the new game starts, so default 10000-based ids count
		// only this map's livings.
		livings.clear();
		effects.clear();
		// Game sizes its projection counts by World.depth, so depth must be set above first.
		Game game = new Game(new Point3D(num(map, "x"), num(map, "y"), num(map, "z")));
		// setGame also ends any pending action and replaces the interface before the elements
		// below add to this game.
		GameState.setGame(game);

		// Elements apply in document order. A box that follows an item, mark or stockpile creates
		// fresh cells there and drops what was set on the old ones.
		for (Element e : elements(map)) {
			// Every element's x, y and z are read up front; tags that don't carry them get 0.
			int x = num(e, "x");
			int y = num(e, "y");
			int z = num(e, "z");

			switch (e.getTagName()) {
			case "box":
				Terrain terrain = new Terrain(num(e, "terrain"), num(e, "kind"), num(e, "index"));
				// Bounds are inclusive and re-read on each loop test; x1 2 with x2 4 covers three
				// columns.
				for (int i = num(e, "x1"); i <= num(e, "x2"); i++) {
					for (int j = num(e, "y1"); j <= num(e, "y2"); j++) {
						for (int k = num(e, "z1"); k <= num(e, "z2"); k++) {
							cells[i][j][k] = new Cell(i, j, k, terrain, flag(e, "open"), flag(e, "discovered"), flag(e, "excavated"));
						}
					}
				}
				break;
			case "item":
				Item item = item(e);
				// The item is operational unless the attribute is exactly false, so an absent
				// attribute means operational.
				item.setOperational(!"false".equals(e.getAttribute("operational")));
				if (flag(e, "locked")) {
					item.setFlag((byte) 16);
				}
				if (e.hasAttribute("contents")) {
					// The contents are copied into a new list and registered under the item's id.
					game.addContainer(item.getId(), new Container(new ArrayList<>(Arrays.asList(list(e, "contents")))));
				}
				cells[x][y][z].setItem(item);
				break;
			case "building":
				// Uses the same operational rule as items.
				Building.build(BuildingRegistry.getBuildingType(e.getAttribute("type")), x, y, z, !"false".equals(e.getAttribute("operational")));
				break;
			case "living":
				// living builds and registers the entity, and any livings it carries, before
				// moveTo places it.
				living(e).moveTo(new Point3DShort(x, y, z));
				break;
			case "zone":
				Zone zone = Zone.create(e.getAttribute("type"));
				// A zone covers a single level, the element's z.
				zone.addCells(num(e, "x1"), num(e, "y1"), num(e, "x2"), num(e, "y2"), z);
				if (e.hasAttribute("owner")) {
					((ZonePersonal) zone).setOwnerId(num(e, "owner"));
				}
				if (e.hasAttribute("group")) {
					((ZoneBarracks) zone).setGroupId(num(e, "group"));
				}
				break;
			case "stockpile":
				// Without a type attribute the stockpile's type is null. One Stockpile object is
				// shared by all of its cells.
				Stockpile stockpile = new Stockpile(e.hasAttribute("type") ? e.getAttribute("type") : null);
				for (int i = num(e, "x1"); i <= num(e, "x2"); i++) {
					for (int j = num(e, "y1"); j <= num(e, "y2"); j++) {
						cells[i][j][z].setStockpile(stockpile);
					}
				}
				break;
			case "group":
				// Group ids index the eight SoldierGroups entries; any other id throws.
				game.getSoldierGroups().getGroup(num(e, "id")).setName(e.getAttribute("name"));
				break;
			case "projectile":
				// addProjectile also counts the projectile on its cell, so its position must lie
				// inside the map.
				game.addProjectile(new Projectile(e.getAttribute("type"), new Point3D(x, y, z), num(e, "flip")));
				break;
			case "effect":
				// Each effect gets its own Tile rather than a cached one, so animating it steps no
				// shared tile.
				effects.add(new Effect(new Tile(e.getAttribute("tile")), new Point3D(x, y, z), num(e, "frames")));
				break;
			case "mark":
				cells[x][y][z].setMarked(true);
				break;
			case "highlight":
				cells[x][y][z].setHighlighted(true);
				break;
			default:
				throw new IllegalArgumentException(e.getTagName());
			}
		}
		// Runs after every element is applied, so regions reflect the final floors.
		updateRegions();
	}

	/**
	 * A military item when a quality is given.
	 */
	private static Item item(Element e) {
		// Any quality attribute, even 0, makes the item military.
		return e.hasAttribute("quality") ? new MilitaryItem(e.getAttribute("type"), num(e, "quality")) : new Item(e.getAttribute("type"));
	}

	/**
	 * A living by its type's kind. Child elements: equip (slot, type, quality), carry (an item)
	 * and living (a carried living).
	 */
	private static LivingEntity living(Element e) {
		String type = e.getAttribute("type");
		LivingType lt = LivingRegistry.getLivingType(type);
		// Without an id the entity gets 10000 plus the current count; with 3 livings loaded it
		// gets 10003.
		int id = e.hasAttribute("id") ? num(e, "id") : 10000 + livings.size();
		// The type's fixed name, when set, wins over the element's name attribute.
		String name = (lt.getFixedName() != null) ? lt.getFixedName() : e.getAttribute("name");
		// Comma-separated integers; any entry that is not an integer throws NumberFormatException.
		int[] needs = Arrays.stream(list(e, "needs")).mapToInt(Integer::parseInt).toArray();
		int[] path = Arrays.stream(list(e, "path")).mapToInt(Integer::parseInt).toArray();
		LivingEntity le;
		Item carriedItem = null;
		LivingEntity carriedLiving = null;

		// Kinds 1 and 4 share CitizenData: 4 builds a Hero, 1 a Citizen, 2 an Enemy and any other
		// kind a plain LivingEntity.
		if ((lt.getKind() == 1) || (lt.getKind() == 4)) {
			CitizenData data = new CitizenData(name, num(e, "level"), num(e, "age"), num(e, "happiness"), num(e, "trend"));

			if (lt.getKind() == 4) {
				le = new Hero(type, data, needs, new ExperienceData(num(e, "experience")));
			} else {
				// soldier is true whenever soldierState is present, and the group is -1 when that
				// attribute is absent.
				le = new Citizen(type, data, needs, num(e, "notifications"), new SoldierData(e.hasAttribute("soldierState"), num(e, "soldierState"), e.hasAttribute("group") ? num(e, "group") : -1));
			}
		} else if (lt.getKind() == 2) {
			le = new Enemy(type, new LivingData(name, num(e, "level")));
		} else {
			le = new LivingEntity(type, new LivingData(name, num(e, "level")));
		}
		// The cast to byte wraps values above 127, so facing 200 becomes -56.
		le.setFacing((byte) num(e, "facing"));
		for (String effect : list(e, "effects")) {
			le.getLivingData().getEffects().add(new EffectData(effect));
		}
		// The path is read as x, y, z triples; 7 numbers give two points and the last number is
		// ignored.
		for (int i = 0; i + 2 < path.length; i += 3) {
			le.getPath().add(new Point3DShort(path[i], path[i + 1], path[i + 2]));
		}
		// Any child other than equip or carry is read as a carried living, recursively.
		for (Element c : elements(e)) {
			if (c.getTagName().equals("equip")) {
				((Citizen) le).getEquipment().equip(num(c, "slot"), (MilitaryItem) item(c));
			} else if (c.getTagName().equals("carry")) {
				// With several carry children, the last one wins.
				carriedItem = item(c);
			} else {
				carriedLiving = living(c);
			}
		}
		// The carried data is set only when something is carried.
		if ((carriedItem != null) || (carriedLiving != null)) {
			le.setCarried(new CarriedData(carriedItem, carriedLiving));
		}
		// The entity is registered after the livings it carries, which are registered during the
		// loop above.
		livings.put(id, le);
		return le;
	}
}
