/*
 * Holds a rectangle as a mutable x, y origin plus a Point whose x and y are the width and height,
 * and tests it against other rectangles; the instance intersects passes its own fields to the
 * static eight-argument test.
 */
package unnamed;

public final class Bounds {
	private int x;
	private int y;
	private Point size;

	public Bounds() {
		size = new Point();
	}

	public Bounds(final Point dimension) {
		x = 0;
		y = 0;
		size = dimension;
	}

	public Bounds(final int sx, final int sy, final int sw, final int sh) {
		x = sx;
		y = sy;
		size = new Point(sw, sh);
	}

	public Bounds(final Bounds copy) {
		this(copy.x, copy.y, copy.size.getX(), copy.size.getY());
	}

	public final Point getSize() {
		return size;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setX(final int horizontal) {
		x = horizontal;
	}

	public final void setY(final int vertical) {
		y = vertical;
	}

	public final boolean contains(final int sx, final int sy, final int sw, final int sh) {
		// Edges count as inside: bounds 0,0,10,10 contains 2,2,8,8 because 2+8 reaches 10 exactly.
		if ((x <= sx) && (y <= sy) && (x + size.getX() >= sx + sw) && (y + size.getY() >= sy + sh)) {
			return true;
		}
		return false;
	}

	public final boolean intersects(final int sx, final int sy, final int sw, final int sh) {
		final int width = size.getX();
		final int height = size.getY();
		return Bounds.intersects(x, y, width, height, sx, sy, sw, sh);
	}

	public static boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
		if ((w2 <= 0) || (h2 <= 0) || (w1 <= 0) || (h1 <= 0)) {
			return false;
		}
		final int rx2 = w2 + x2;
		final int ry2 = h2 + y2;
		final int rx1 = w1 + x1;
		final int ry1 = h1 + y1;
		// Touching edges don't overlap: 0,0,10,10 against 10,0,5,5 gives rx1 10, not above x2 10,
		// so false; an end below its start has wrapped past Integer.MAX_VALUE and counts as
		// reaching right or down.
		return (((rx2 < x2) || (rx2 > x1)) && ((ry2 < y2) || (ry2 > y1)) && ((rx1 < x1) || (rx1 > x2)) && ((ry1 < y1) || (ry1 > y2)));
	}
}
