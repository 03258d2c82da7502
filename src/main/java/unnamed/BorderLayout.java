package unnamed;

/**
 * Places up to five children: "North" and "South" take their preferred height over
 * the full width, "West" and "East" their preferred width over the height left,
 * and "Center" the rest. East and West swap in right-to-left containers.
 */
public final class BorderLayout extends LayoutManager {
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String CENTER = "Center";

    private Widget north;
    private Widget south;
    private Widget east;
    private Widget west;
    private Widget center;

    public final void addComponent(Object constraints, Widget component, WidgetContainer container) {
        Widget previous;
        if (constraints == null || CENTER.equals(constraints)) {
            previous = this.center;
            this.center = component;
        } else if (NORTH.equals(constraints)) {
            previous = this.north;
            this.north = component;
        } else if (SOUTH.equals(constraints)) {
            previous = this.south;
            this.south = component;
        } else if (EAST.equals(constraints)) {
            previous = this.east;
            this.east = component;
        } else if (WEST.equals(constraints)) {
            previous = this.west;
            this.west = component;
        } else {
            throw new IllegalArgumentException("BorderLayout places a widget only at Center, North, South, East or West, not at " + constraints);
        }
        if (previous != null && previous != component) {
            container.removeChild(previous);
        }
    }

    public final void removeComponent(Widget component) {
        if (component == this.center) {
            this.center = null;
        } else if (component == this.north) {
            this.north = null;
        } else if (component == this.south) {
            this.south = null;
        } else if (component == this.east) {
            this.east = null;
        } else if (component == this.west) {
            this.west = null;
        }
    }

    public final Object getConstraints(Widget component) {
        if (component == this.center) {
            return CENTER;
        }
        if (component == this.north) {
            return NORTH;
        }
        if (component == this.south) {
            return SOUTH;
        }
        if (component == this.east) {
            return EAST;
        }
        if (component == this.west) {
            return WEST;
        }
        return null;
    }

    public final void layoutContainer(WidgetContainer container) {
        Style style = container.getStyle();
        boolean rtl = container.isRtl();
        int top = style.getPaddingForOrientation(false, 0);
        int bottom = container.getHeight() - style.getPaddingForOrientation(false, 1);
        int left = style.getPaddingForOrientation(rtl, 2);
        int right = container.getWidth() - style.getPaddingForOrientation(rtl, 3);
        Widget leftSide = rtl ? this.east : this.west;
        Widget rightSide = rtl ? this.west : this.east;

        if (this.north != null) {
            Style s = this.north.getStyle();
            place(this.north, left + s.getMarginFor(rtl, 2), top + s.getMarginFor(false, 0),
                    right - left - s.getMarginFor(rtl, 2) - s.getMarginFor(rtl, 3), this.north.getPreferredHeight());
            top += this.north.getHeight() + s.getMarginFor(false, 0) + s.getMarginFor(false, 1);
        }
        if (this.south != null) {
            Style s = this.south.getStyle();
            int height = this.south.getPreferredHeight();
            place(this.south, left + s.getMarginFor(rtl, 2), bottom - height - s.getMarginFor(false, 1),
                    right - left - s.getMarginFor(rtl, 2) - s.getMarginFor(rtl, 3), height);
            bottom -= height + s.getMarginFor(false, 0) + s.getMarginFor(false, 1);
        }
        if (leftSide != null) {
            Style s = leftSide.getStyle();
            // a side never takes more than the width left
            int width = Math.min(leftSide.getPreferredWidth(), right - left - s.getMarginFor(rtl, 2) - s.getMarginFor(rtl, 3));
            place(leftSide, left + s.getMarginFor(rtl, 2), top + s.getMarginFor(false, 0), width,
                    bottom - top - s.getMarginFor(false, 0) - s.getMarginFor(false, 1));
            left += leftSide.getWidth() + s.getMarginFor(rtl, 2) + s.getMarginFor(rtl, 3);
        }
        if (rightSide != null) {
            Style s = rightSide.getStyle();
            int width = Math.max(0, Math.min(rightSide.getPreferredWidth(), right - left - s.getMarginFor(rtl, 2) - s.getMarginFor(rtl, 3)));
            place(rightSide, right - width - s.getMarginFor(rtl, 3), top + s.getMarginFor(false, 0), width,
                    bottom - top - s.getMarginFor(false, 0) - s.getMarginFor(false, 1));
            right -= width + s.getMarginFor(rtl, 2) + s.getMarginFor(rtl, 3);
        }
        if (this.center != null) {
            Style s = this.center.getStyle();
            place(this.center, left + s.getMarginFor(rtl, 2), top + s.getMarginFor(false, 0),
                    right - left - s.getMarginFor(rtl, 2) - s.getMarginFor(rtl, 3),
                    bottom - top - s.getMarginFor(false, 0) - s.getMarginFor(false, 1));
        }
    }

    private static void place(Widget child, int x, int y, int width, int height) {
        child.setX(x);
        child.setY(y);
        child.setWidth(Math.max(0, width));
        child.setHeight(Math.max(0, height));
    }

    public final Point getPreferredSize(WidgetContainer container) {
        int width = 0;
        int height = 0;
        if (this.west != null) {
            width += outerWidth(this.west);
            height = Math.max(height, outerHeight(this.west));
        }
        if (this.east != null) {
            width += outerWidth(this.east);
            height = Math.max(height, outerHeight(this.east));
        }
        if (this.center != null) {
            width += outerWidth(this.center);
            height = Math.max(height, outerHeight(this.center));
        }
        if (this.north != null) {
            width = Math.max(width, outerWidth(this.north));
            height += outerHeight(this.north);
        }
        if (this.south != null) {
            width = Math.max(width, outerWidth(this.south));
            height += outerHeight(this.south);
        }
        Style style = container.getStyle();
        return new Point(width + style.getPaddingForOrientation(false, 2) + style.getPaddingForOrientation(false, 3),
                height + style.getPaddingForOrientation(false, 0) + style.getPaddingForOrientation(false, 1));
    }

    private static int outerWidth(Widget child) {
        Style s = child.getStyle();
        return child.getPreferredWidth() + s.getMarginFor(false, 2) + s.getMarginFor(false, 3);
    }

    private static int outerHeight(Widget child) {
        Style s = child.getStyle();
        return child.getPreferredHeight() + s.getMarginFor(false, 0) + s.getMarginFor(false, 1);
    }

    public final String toString() {
        return "BorderLayout";
    }
}
