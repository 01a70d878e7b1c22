package xaos.main;

import java.util.ArrayList;
import java.util.HashMap;

import xaos.data.SoldierGroups;
import xaos.tiles.entities.items.Container;
import xaos.tiles.entities.living.projectiles.Projectile;
import xaos.utils.Point3D;
import xaos.zones.Zone;

/**
 * The state of one game on the loaded map.
 */
public class Game {

	private final Point3D viewPoint;

	private final ArrayList<Projectile> projectiles = new ArrayList<>();

	private final int[][][] projectileCounts = new int[200][200][World.depth];

	private final SoldierGroups soldierGroups = new SoldierGroups();

	private final HashMap<Integer, Container> containers = new HashMap<>();

	private final HashMap<Integer, Zone> zones = new HashMap<>();

	public Game(Point3D viewPoint) {
		this.viewPoint = viewPoint;
	}

	/**
	 * The cell drawn at the centre of the view.
	 */
	public Point3D getViewPoint() {
		return viewPoint;
	}

	public ArrayList<Projectile> getProjectiles() {
		return projectiles;
	}

	public int[][][] getProjectileCounts() {
		return projectileCounts;
	}

	/**
	 * Adds the projectile and counts it on its cell.
	 */
	public void addProjectile(Projectile p) {
		projectiles.add(p);
		projectileCounts[p.getPosition().x][p.getPosition().y][p.getPosition().z]++;
	}

	public SoldierGroups getSoldierGroups() {
		return soldierGroups;
	}

	/**
	 * What the container item with the id holds, or null.
	 */
	public Container getContainer(int itemId) {
		return containers.get(itemId);
	}

	public void addContainer(int itemId, Container container) {
		containers.put(itemId, container);
	}

	public HashMap<Integer, Zone> getZones() {
		return zones;
	}
}
