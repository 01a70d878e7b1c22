package xaos.tiles.entities.living;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import xaos.data.CarriedData;
import xaos.data.LivingData;
import xaos.main.World;
import xaos.panels.menus.SmartMenu;
import xaos.tiles.Cell;
import xaos.tiles.Tile;
import xaos.utils.Point3DShort;

/**
 * A living on the map; its sprite is the tile named after its type. It walks its path one cell
 * at a time, drawn at its cell plus the draw offset.
 */
public class LivingEntity extends Tile {

	// pixels the draw offset moves each call
	private static final float STEP = 4.0f;

	// facing by step, indexed by (dx + 1) * 3 + (dy + 1); -1 keeps the facing
	private static final byte[] FACINGS = {7, 2, 6, 3, -1, 0, 5, 1, 4};

	private final LivingData livingData;

	private final ArrayList<Point3DShort> path = new ArrayList<>();

	private final Point2D.Float drawOffset = new Point2D.Float();

	private Point3DShort location;

	private byte facing;

	private int effectCounter;

	protected CarriedData carried;

	public LivingEntity(String typeId, LivingData livingData) {
		super(typeId);
		this.livingData = livingData;
	}

	public LivingData getLivingData() {
		return livingData;
	}

	/**
	 * The cells still to walk, the next one first.
	 */
	public ArrayList<Point3DShort> getPath() {
		return path;
	}

	public byte getFacing() {
		return facing;
	}

	public void setFacing(byte facing) {
		this.facing = facing;
	}

	public Point2D.Float getDrawOffset() {
		return drawOffset;
	}

	public int getEffectCounter() {
		return effectCounter;
	}

	public void setEffectCounter(int effectCounter) {
		this.effectCounter = effectCounter;
	}

	public void setCarried(CarriedData carried) {
		this.carried = carried;
	}

	/**
	 * Leaves the current cell's list, if any, for the list of the cell at p.
	 */
	public void moveTo(Point3DShort p) {
		if (location != null) {
			World.getCell(location).getLivings().remove(this);
		}
		location = p;
		World.getCell(p).getLivings().add(this);
	}

	/**
	 * Moves the draw offset STEP pixels toward the screen position of the next cell of the path
	 * and faces that way. On arrival the living moves to that cell and the step is dropped.
	 */
	public void updateMovement() {
		if (path.isEmpty()) {
			return;
		}
		Point3DShort next = path.get(0);
		int dx = next.x - location.x;
		int dy = next.y - location.y;
		// a cell one level down shows 32 px lower
		float ox = ((dx + dy) << 5) - drawOffset.x;
		float oy = -((dx - dy) << 4) + ((next.z - location.z) << 5) - drawOffset.y;
		double distance = Math.hypot(ox, oy);
		byte f = FACINGS[(Integer.signum(dx) + 1) * 3 + Integer.signum(dy) + 1];

		if (f != -1) {
			facing = f;
		}
		if (distance <= STEP) {
			moveTo(next);
			path.remove(0);
			drawOffset.setLocation(0, 0);
		} else {
			drawOffset.setLocation(drawOffset.x + ox * STEP / distance, drawOffset.y + oy * STEP / distance);
		}
	}

	/**
	 * A title naming each living on the cell.
	 */
	public static void fillContextMenu(Cell cell, SmartMenu menu) {
		for (LivingEntity le : cell.getLivings()) {
			menu.addItem(new SmartMenu(0, le.getLivingData().getName(), menu, null, null));
		}
	}
}
