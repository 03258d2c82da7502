package unnamed;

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

    public final int hashCode() {
        return 71 * (213 + x) + y;
    }

    public final boolean equals(Object obj) {
        return (obj != null) && (((Point) obj).x == x) && (((Point) obj).y == y);
    }
}
