/*
 * Lays out a container's children one after another along one axis and reports the size that
 * arrangement needs. An axis value of 2 stacks children in a column at the full available width;
 * any other value puts them in a row at the full available height, mirroring x positions when the
 * container is right-to-left. getPreferredSize adds up child sizes plus margins along the axis,
 * takes the largest across it, then adds the container's padding.
 */
package unnamed;

public final class BoxLayoutManager extends LayoutManager {
    private int axis;

    public BoxLayoutManager(int axis) {
        this.axis = axis;
    }

    /** Whether the children are laid out side by side. */
    public final boolean isRow() {
        return axis != 2;
    }

    public final void layoutContainer(WidgetContainer container) {
        // The side gap and padding indices 2 and 3 come off the width, and the inset and padding
        // indices 0 and 1 come off the height; the clipping tests below compare child edges
        // against these two limits.
        int availableWidth = container.getLayoutWidth() - container.getSideGap() - container.getStyle().getPaddingForOrientation(false, 3) - container.getStyle().getPaddingForOrientation(false, 2);
        int availableHeight = container.getLayoutHeight() - container.getInsetWidth() - container.getStyle().getPaddingForOrientation(false, 1) - container.getStyle().getPaddingForOrientation(false, 0);
        int x = container.getStyle().getPaddingForOrientation(container.isRtl(), 2);
        int y = container.getStyle().getPaddingForOrientation(false, 0);
        int count = container.getChildCount();
        boolean rtl;
        // In right-to-left mode the side gap is added to the starting x, and startX keeps that
        // origin for the mirroring step.
        if (rtl = container.isRtl()) {
            x += container.getSideGap();
        }

        int startX = x;
        for (int index = 0; index < count; ++index) {
            Widget child = container.getChild(index);
            Style style = child.getStyle();
            if (this.axis == 2) {
                int height = child.getPreferredHeight();
                int childY;
                // A child whose margin-shifted top already reaches the available height gets zero
                // height; otherwise one that would run past it is cut. Example: availableHeight
                // 100, childY 12, preferred 120, padding 10 and bottom margin 3 give 12 + 120 - 10
                // = 122 > 100, so height becomes 100 - 12 - 3 = 85.
                if ((childY = y + style.getMarginFor(false, 0)) >= availableHeight) {
                    height = 0;
                } else if (childY + height - container.getStyle().getPaddingForOrientation(false, 0) > availableHeight) {
                    height = availableHeight - childY - style.getMarginFor(false, 1);
                }

                child.setWidth(availableWidth - style.getMarginFor(container.isRtl(), 2) - style.getMarginFor(container.isRtl(), 3));
                child.setHeight(height);
                child.setX(x + style.getMarginFor(container.isRtl(), 2));
                child.setY(childY);
                // Advances by the height actually set, so clipped or zero-height children still
                // use up their margins.
                y = childY + (child.getHeight() + style.getMarginFor(false, 1));
            } else {
                int width = child.getPreferredWidth();
                int childX;
                if ((childX = x + style.getMarginFor(false, 2)) >= availableWidth) {
                    width = 0;
                } else if (childX + width - container.getStyle().getPaddingForOrientation(false, 2) > availableWidth) {
                    width = availableWidth - childX - style.getMarginFor(false, 3);
                }

                child.setWidth(width);
                child.setHeight(availableHeight - style.getMarginFor(false, 0) - style.getMarginFor(false, 1));
                // x always advances in left-to-right terms and is mirrored only here. Example:
                // startX 5, availableWidth 200, childX 15 and width 40 give 200 + 5 - 10 - 40 =
                // 155.
                if (rtl) {
                    // mirror the position for right-to-left layouts
                    child.setX(availableWidth + startX - (childX - startX) - width);
                } else {
                    child.setX(childX);
                }

                child.setY(y + style.getMarginFor(false, 0));
                x = childX + (child.getWidth() + style.getMarginFor(false, 3));
            }
        }

    }

    public final Point getPreferredSize(WidgetContainer container) {
        int width = 0;
        int height = 0;
        int count = container.getChildCount();

        for (int index = 0; index < count; ++index) {
            Widget child;
            Style style = (child = container.getChild(index)).getStyle();
            if (this.axis == 2) {
                height = height + child.getPreferredHeight() + style.getMarginFor(false, 0) + style.getMarginFor(false, 1);
                width = Math.max(width, child.getPreferredWidth() + style.getMarginFor(false, 2) + style.getMarginFor(false, 3));
            } else {
                width = width + child.getPreferredWidth() + style.getMarginFor(false, 2) + style.getMarginFor(false, 3);
                height = Math.max(height, child.getPreferredHeight() + style.getMarginFor(false, 0) + style.getMarginFor(false, 1));
            }
        }

        return new Point(width + container.getStyle().getPaddingForOrientation(false, 2) + container.getStyle().getPaddingForOrientation(false, 3), height + container.getStyle().getPaddingForOrientation(false, 0) + container.getStyle().getPaddingForOrientation(false, 1));
    }

    public final String toString() {
        return this.axis == 1 ? "BoxLayout X" : "BoxLayout Y";
    }

    public final boolean equals(Object other) {
        // Equal only when the superclass test passes and both managers hold the same axis value.
        return super.equals(other) && this.axis == ((BoxLayoutManager) other).axis;
    }
}
