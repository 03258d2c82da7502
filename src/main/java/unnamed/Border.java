package unnamed;

/**
 * The app's painted shapes. A kind selects a fill (flat or a vertical gradient),
 * an outline on some edges and a corner radius; the theme puts them into styles
 * as background painters (Handler) and as borders. Kinds 13 and 18 take a
 * colour: the fill of kind 13 and the outline of kind 18.
 */
public final class Border extends BorderBase implements Handler {
    private static final int TOP = 1;
    private static final int BOTTOM = 2;
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int ALL = TOP | BOTTOM | LEFT | RIGHT;
    private static final int NONE = -2;

    /** The lit and the shaded pixels of a rounded top left corner, a row per line. */
    public static final boolean[][] light = {
        {false, false, false, true, true, false},
        {false, false, true, false, false, false},
        {false, true, false, false, false, false},
        {false, true, false, false, false, false},
        {true, false, false, false, false, false},
        {true, false, false, false, false, false}};
    public static final boolean[][] dark = {
        {false, false, false, false, false, false},
        {false, false, false, true, true, false},
        {false, false, true, false, false, false},
        {false, false, true, false, false, false},
        {false, true, false, false, false, false},
        {false, true, false, false, false, false}};

    private final int kind;
    private int fillTop = NONE;
    private int fillBottom = NONE;
    private int lineColor = NONE;
    private int edges;
    private int lineWidth = 1;
    private int arc;

    public Border(int kind) {
        this(kind, 0xffffff);
    }

    public Border(int kind, int color) {
        this.kind = kind;
        switch (kind) {
            case -1: // flat fill
                fill(0x3b8c5c);
                break;
            case 0: // scroll track
                fill(0xd9d9d9);
                this.arc = 4;
                break;
            case 1: // scroll thumb
                fill(0x8c8c8c);
                this.arc = 4;
                break;
            case 2: // flat outline
                line(0x2d7349, ALL);
                break;
            case 7: // separator under a row
                line(0xd2d1d0, BOTTOM);
                break;
            case 10: // frame
                fill(0xffffff);
                line(0xc7c6c4, ALL);
                break;
            case 13: // popup or tooltip box
                fill(color);
                line(0xa5a5a5, ALL);
                this.arc = 6;
                break;
            case 14: // link underline
                line(0x2b55ad, BOTTOM);
                break;
            case 18: // selected row
                gradient(0xd9efc9, 0xb7dda0);
                line(color, ALL);
                this.arc = 6;
                break;
            case 19: // bottom border
                line(0xd2d1d0, BOTTOM);
                break;
            case 20: // focused
                line(0xff5300, ALL);
                this.lineWidth = 2;
                this.arc = 4;
                break;
            case 21: // pressed
                fill(0xc9e3b5);
                line(0x2d7349, ALL);
                this.arc = 4;
                break;
            case 22: // grid cell
                line(0xd2d1d0, RIGHT | BOTTOM);
                break;
            case 23: // row under another
                line(0xd2d1d0, TOP);
                break;
            case 24: // input field
                fill(0xffffff);
                line(0xc7c6c4, ALL);
                this.arc = 4;
                break;
            case 25: // menu item
                fill(0x2d7349);
                line(0x24603c, BOTTOM);
                break;
            case 26: // focused or selected menu item
                gradient(0x4fa672, 0x3b8c5c);
                break;
            case 27: // menu item, alternative
                fill(0x24603c);
                line(0x1e4d31, BOTTOM);
                break;
            case 28: // command
                gradient(0x3b8c5c, 0x2d7349);
                line(0x5a9a74, TOP);
                break;
            case 29: // dialog button
                fill(0x3c3c3c);
                this.arc = 6;
                break;
            case 30: // focused dialog button
                gradient(0x4fa672, 0x2d7349);
                this.arc = 6;
                break;
            case 31: // pressed dialog button
                fill(0x1e4d31);
                this.arc = 6;
                break;
            case 32: // selected dialog button
                fill(0x3b8c5c);
                line(0xffffff, ALL);
                this.arc = 6;
                break;
            case 33: // check box
                fill(0x2d7349);
                line(0x24603c, ALL);
                this.arc = 4;
                break;
            case 34: // focused check box
                fill(0x3b8c5c);
                line(0xff5300, ALL);
                this.arc = 4;
                break;
            case 35: // selected check box
                fill(0x4fa672);
                line(0x24603c, ALL);
                this.arc = 4;
                break;
            case 36: // pressed or disabled check box
                fill(0x1e4d31);
                line(0x24603c, ALL);
                this.arc = 4;
                break;
            default:
                break;
        }
    }

    private void fill(int color) {
        this.fillTop = color;
        this.fillBottom = color;
    }

    private void gradient(int top, int bottom) {
        this.fillTop = top;
        this.fillBottom = bottom;
    }

    private void line(int color, int edges) {
        this.lineColor = color;
        this.edges = edges;
    }

    public final int getKind() {
        return this.kind;
    }

    /** Paints the shape over the bounds. */
    public final void paint(Widget2 g, Bounds bounds) {
        paintBorder(g, bounds.getX(), bounds.getY(), bounds.getSize().getX(), bounds.getSize().getY());
    }

    /** Same as paint(g, bounds). */
    public final void draw(Widget2 g, Bounds bounds) {
        paint(g, bounds);
    }

    /** As the border of a style: the outline only, over the content (the fill is the background). */
    public final void paint(Widget2 g, Widget c) {
        paintShape(g, c.getX(), c.getY(), c.getWidth(), c.getHeight(), false, true);
    }

    public final boolean isBackgroundPainter() {
        return this.fillTop != NONE;
    }

    /** As the border of a style: the fill, under the content. */
    public final void paintBackground(Widget2 g, Widget c) {
        paintShape(g, c.getX(), c.getY(), c.getWidth(), c.getHeight(), true, false);
    }

    final void paintBorder(Widget2 g, int x, int y, int width, int height) {
        paintShape(g, x, y, width, height, true, true);
    }

    private void paintShape(Widget2 g, int x, int y, int width, int height, boolean fill, boolean outline) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int saved = g.getColor();
        if (fill && this.fillTop != NONE) {
            if (this.fillTop != this.fillBottom) {
                g.fillLinearGradient(this.fillTop, this.fillBottom, x, y, width, height, false);
            } else {
                g.setColor(this.fillTop);
                g.fillRoundRect(x, y, width, height, this.arc, this.arc);
            }
        }
        if (outline && this.lineColor != NONE) {
            g.setColor(this.lineColor);
            for (int i = 0; i < this.lineWidth; i++) {
                int lx = x + i;
                int ly = y + i;
                int right = x + width - 1 - i;
                int bottom = y + height - 1 - i;
                if (this.edges == ALL) {
                    g.drawRoundRect(lx, ly, right - lx, bottom - ly, this.arc, this.arc);
                    continue;
                }
                if ((this.edges & TOP) != 0) {
                    g.drawLine(lx, ly, right, ly);
                }
                if ((this.edges & BOTTOM) != 0) {
                    g.drawLine(lx, bottom, right, bottom);
                }
                if ((this.edges & LEFT) != 0) {
                    g.drawLine(lx, ly, lx, bottom);
                }
                if ((this.edges & RIGHT) != 0) {
                    g.drawLine(right, ly, right, bottom);
                }
            }
        }
        g.setColor(saved);
    }

    public final int getMinWidth() {
        return ((this.edges & LEFT) != 0 ? this.lineWidth : 0) + ((this.edges & RIGHT) != 0 ? this.lineWidth : 0);
    }

    public final int getMinHeight() {
        return ((this.edges & TOP) != 0 ? this.lineWidth : 0) + ((this.edges & BOTTOM) != 0 ? this.lineWidth : 0);
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Border)) {
            return false;
        }
        Border b = (Border) other;
        return b.kind == this.kind && b.fillTop == this.fillTop && b.lineColor == this.lineColor;
    }

    public final int hashCode() {
        return this.kind * 31 + this.fillTop;
    }

    /** Outlines a box in the current colour, leaving out the corner pixels. */
    public static void drawBox(Widget2 g, int x, int y, int width, int height) {
        int right = x + width - 1;
        int bottom = y + height - 1;
        g.drawLine(x + 1, y, right - 1, y);
        g.drawLine(x + 1, bottom, right - 1, bottom);
        g.drawLine(x, y + 1, x, bottom - 1);
        g.drawLine(right, y + 1, right, bottom - 1);
    }

    /** Sets one pixel in the current colour, as used to round the corners of a box. */
    public static void drawDot(Widget2 g, int x, int y) {
        g.drawLine(x, y, x, y);
    }
}
