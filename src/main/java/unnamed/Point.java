package unnamed;

/**
 * Mutable pair. As a size, x is the width and y the height.
 */
public final class Point {
    private int x;
    private int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Mixes both coordinates, e.g. (1, 2) gives 71 * 214 + 2 = 15196.
     */
    public final int hashCode() {
        return 71 * (213 + x) + y;
    }

    public final boolean equals(Object obj) {
        return (obj != null) && (((Point) obj).x == x) && (((Point) obj).y == y);
    }

    /** The width, which tells the size of a photo (see DataManager.imageSizes). */
    public final int getType() {
        return x;
    }

    /** The width (x). */
    public final int getWidth() {
        return x;
    }

    /** The height (y). */
    public final int getHeight() {
        return y;
    }

    /** Same as setY(int): sets the height. */
    public final void setMaxHeight(int height) {
        setY(height);
    }

    /** Same as getWidth(): the side of a square photo size (see DataManager.imageSizes). */
    public final int getSize() {
        return x;
    }
}
