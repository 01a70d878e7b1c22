/*
 * Stores a position in shorts; the constructor narrows ints, so values outside -32768..32767 wrap.
 */
package xaos.utils;

public class Point3DShort {

	public short x;

	public short y;

	public short z;

	public Point3DShort(int x, int y, int z) {
		this.x = (short) x;
		this.y = (short) y;
		this.z = (short) z;
	}
}
