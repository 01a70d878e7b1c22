/*
 * Holds a mutable integer cell position as x, y and z.
 */
package xaos.utils;

public class Point3D {

	public int x;

	public int y;

	public int z;

	public Point3D(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
