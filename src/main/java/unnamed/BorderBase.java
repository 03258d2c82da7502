package unnamed;

/**
 * The border of a style: empty, a line of a colour and thickness, a compound of
 * one border per side, or nine images (four sides, four corners and the centre).
 * Border subclasses it with the app's painted shapes.
 */
public class BorderBase {
    private static final int EMPTY = 0;
    private static final int LINE = 1;
    private static final int COMPOUND = 2;
    private static final int IMAGE = 3;
    /** Subclasses paint themselves. */
    static final int SHAPE = 4;

    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    private final int type;
    private int thickness;
    private int color;
    private BorderBase[] sides;
    private Image2[] images;
    private boolean sealed;
    private int sealedMinWidth;
    private int sealedMinHeight;

    private BorderBase(int type) {
        this.type = type;
    }

    protected BorderBase() {
        this(SHAPE);
    }

    public static BorderBase createEmpty() {
        return new BorderBase(EMPTY);
    }

    /** A rectangle of lines thickness pixels wide. */
    public static BorderBase createLineBorder(int thickness, int color) {
        BorderBase border = new BorderBase(LINE);
        border.thickness = thickness;
        border.color = color;
        return border;
    }

    /** A border whose each side is drawn by the side of another border; null sides stay empty. */
    public static BorderBase createCompound(BorderBase top, BorderBase bottom, BorderBase left, BorderBase right) {
        BorderBase border = new BorderBase(COMPOUND);
        border.sides = new BorderBase[]{top, bottom, left, right};
        return border;
    }

    /** Sides tiled, corners placed, the centre image tiled over the inside. */
    public static BorderBase createImageBorder(Image2 top, Image2 bottom, Image2 left, Image2 right, Image2 topLeft,
            Image2 topRight, Image2 bottomLeft, Image2 bottomRight, Image2 background) {
        BorderBase border = new BorderBase(IMAGE);
        border.images = new Image2[]{top, bottom, left, right, topLeft, topRight, bottomLeft, bottomRight, background};
        return border;
    }

    /** Fixes the border once it is complete: its minimum size is computed once and kept. */
    public final void seal() {
        this.sealedMinWidth = getMinWidth();
        this.sealedMinHeight = getMinHeight();
        this.sealed = true;
    }

    /** The narrowest a component with this border can be. */
    public int getMinWidth() {
        if (this.sealed) {
            return this.sealedMinWidth;
        }
        return sideSize(LEFT) + sideSize(RIGHT);
    }

    /** The lowest a component with this border can be. */
    public int getMinHeight() {
        if (this.sealed) {
            return this.sealedMinHeight;
        }
        return sideSize(TOP) + sideSize(BOTTOM);
    }

    private int sideSize(int side) {
        switch (this.type) {
            case LINE:
                return this.thickness;
            case COMPOUND:
                return this.sides[side] == null ? 0 : this.sides[side].sideSize(side);
            case IMAGE: {
                Image2 image = this.images[side];
                if (image == null) {
                    return 0;
                }
                return side == TOP || side == BOTTOM ? image.getHeight() : image.getWidth();
            }
            default:
                return 0;
        }
    }

    /** Draws the border around the component's bounds, over its content: image borders paint nothing here. */
    public void paint(Widget2 g, Widget c) {
        if (this.type != IMAGE) {
            paintBorder(g, c.getX(), c.getY(), c.getWidth(), c.getHeight());
        }
    }

    /** Whether the border paints the background of its component (then instead of the style's). */
    public boolean isBackgroundPainter() {
        return this.type == IMAGE;
    }

    /** Paints the background of the component, under its content: the images of an image border. */
    public void paintBackground(Widget2 g, Widget c) {
        if (this.type == IMAGE) {
            paintImages(g, c.getX(), c.getY(), c.getWidth(), c.getHeight());
        }
    }

    void paintBorder(Widget2 g, int x, int y, int width, int height) {
        switch (this.type) {
            case LINE:
                g.setColor(this.color);
                for (int i = 0; i < this.thickness; i++) {
                    g.drawRoundRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i, 0, 0);
                }
                break;
            case COMPOUND:
                for (int side = 0; side < 4; side++) {
                    if (this.sides[side] != null) {
                        this.sides[side].paintSide(g, side, x, y, width, height);
                    }
                }
                break;
            case IMAGE:
                paintImages(g, x, y, width, height);
                break;
            default:
                break;
        }
    }

    /** Draws one side of this border, used by compound borders. */
    private void paintSide(Widget2 g, int side, int x, int y, int width, int height) {
        if (this.type == LINE) {
            g.setColor(this.color);
            int t = this.thickness;
            switch (side) {
                case TOP:
                    g.fillRoundRect(x, y, width, t, 0, 0);
                    break;
                case BOTTOM:
                    g.fillRoundRect(x, y + height - t, width, t, 0, 0);
                    break;
                case LEFT:
                    g.fillRoundRect(x, y, t, height, 0, 0);
                    break;
                default:
                    g.fillRoundRect(x + width - t, y, t, height, 0, 0);
                    break;
            }
        } else if (this.type == COMPOUND) {
            if (this.sides[side] != null) {
                this.sides[side].paintSide(g, side, x, y, width, height);
            }
        } else if (this.type != EMPTY) {
            paintBorder(g, x, y, width, height);
        }
    }

    private void paintImages(Widget2 g, int x, int y, int width, int height) {
        Image2 top = this.images[0];
        Image2 bottom = this.images[1];
        Image2 left = this.images[2];
        Image2 right = this.images[3];
        Image2 topLeft = this.images[4];
        Image2 topRight = this.images[5];
        Image2 bottomLeft = this.images[6];
        Image2 bottomRight = this.images[7];
        int topH = top == null ? 0 : top.getHeight();
        int bottomH = bottom == null ? 0 : bottom.getHeight();
        int leftW = left == null ? 0 : left.getWidth();
        int rightW = right == null ? 0 : right.getWidth();
        int[] clip = g.getClip();
        tile(g, clip, this.images[8], x + leftW, y + topH, width - leftW - rightW, height - topH - bottomH);
        tile(g, clip, top, x + leftW, y, width - leftW - rightW, topH);
        tile(g, clip, bottom, x + leftW, y + height - bottomH, width - leftW - rightW, bottomH);
        tile(g, clip, left, x, y + topH, leftW, height - topH - bottomH);
        tile(g, clip, right, x + width - rightW, y + topH, rightW, height - topH - bottomH);
        g.setClip(clip);
        if (topLeft != null) {
            g.paintIcon(topLeft, x, y);
        }
        if (topRight != null) {
            g.paintIcon(topRight, x + width - topRight.getWidth(), y);
        }
        if (bottomLeft != null) {
            g.paintIcon(bottomLeft, x, y + height - bottomLeft.getHeight());
        }
        if (bottomRight != null) {
            g.paintIcon(bottomRight, x + width - bottomRight.getWidth(), y + height - bottomRight.getHeight());
        }
    }

    /** Repeats the image over the area, clipped to it and to the original clip. */
    private static void tile(Widget2 g, int[] clip, Image2 image, int x, int y, int width, int height) {
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        int iw = image.getWidth();
        int ih = image.getHeight();
        if (iw <= 0 || ih <= 0) {
            return;
        }
        int left = Math.max(x, clip[0]);
        int top = Math.max(y, clip[1]);
        int right = Math.min(x + width, clip[0] + clip[2]);
        int bottom = Math.min(y + height, clip[1] + clip[3]);
        if (right <= left || bottom <= top) {
            return;
        }
        g.setClip(left, top, right - left, bottom - top);
        for (int ty = y; ty < y + height; ty += ih) {
            for (int tx = x; tx < x + width; tx += iw) {
                g.paintIcon(image, tx, ty);
            }
        }
        g.setClip(clip);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BorderBase) || other.getClass() != getClass()) {
            return false;
        }
        BorderBase b = (BorderBase) other;
        if (b.type != this.type) {
            return false;
        }
        switch (this.type) {
            case EMPTY:
                return true;
            case LINE:
                return b.thickness == this.thickness && b.color == this.color;
            case COMPOUND:
                for (int i = 0; i < 4; i++) {
                    if (this.sides[i] == null ? b.sides[i] != null : !this.sides[i].equals(b.sides[i])) {
                        return false;
                    }
                }
                return true;
            case IMAGE:
                for (int i = 0; i < this.images.length; i++) {
                    if (this.images[i] != b.images[i]) {
                        return false;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    public int hashCode() {
        return this.type * 31 + this.thickness * 17 + this.color;
    }
}
