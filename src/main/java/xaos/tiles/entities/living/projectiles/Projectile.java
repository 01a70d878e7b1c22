package xaos.tiles.entities.living.projectiles;

import xaos.main.GameState;
import xaos.tiles.Tile;
import xaos.utils.Point3D;

/**
 * A projectile in flight; its sprite is the tile named after its type.
 */
public class Projectile extends Tile {

	private final Point3D position;

	private final int flipFlags;

	/**
	 * flipFlags: 8 mirrors the sprite horizontally, 4 vertically.
	 */
	public Projectile(String typeId, Point3D position, int flipFlags) {
		super(typeId);
		this.position = position;
		this.flipFlags = flipFlags;
	}

	public Point3D getPosition() {
		return position;
	}

	public int getFlipFlags() {
		return flipFlags;
	}

	/**
	 * The number of projectiles on each cell, [x][y][z].
	 */
	public static int[][][] getProjectileCounts() {
		return GameState.getGame().getProjectileCounts();
	}
}
