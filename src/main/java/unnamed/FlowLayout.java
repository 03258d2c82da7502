/*
 * Lays out a container's children in rows, mirrored for right-to-left containers, and wraps when
 * the next child would end past the usable width. layoutContainer places each child at its
 * preferred size while walking the children. Each time a row closes, it passes the row's index
 * range and unused width to positionRow for alignment and then to justifyRow for stretching.
 * getPreferredSize estimates the space the same children need without placing them. Alignment,
 * vertical alignment and justify are the only state, and equals compares all three.
 */
package unnamed;

public final class FlowLayout extends LayoutManager {

    /**
     * When set, justifyRow widens each row so its children fill the usable width.
     */
    private boolean justify;
    // 2: left, 3: right, 4: centred
    private int alignment = 2;
    // 0: top, 1: bottom, 4: centred
    private int verticalAlignment = 0;

    public FlowLayout(byte gap) {
    }

    /**
     * This constructor centres rows horizontally.
     */
    public FlowLayout() {
        alignment = 4;
    }

    public final void layoutContainer(WidgetContainer container) {
        // Side 2 is the leading side and 3 the trailing one, as the margin calls below use them.
        // width always leaves out the side gap; in right-to-left, x also starts after it.
        int x = container.getStyle().getPaddingForOrientation(container.isRtl(), 2);
        int width = container.getLayoutWidth() - container.getSideGap() -
                container.getStyle().getPaddingForOrientation(container.isRtl(), 3) - x;
        boolean rtl = container.isRtl();
        if (rtl) {
            x += container.getSideGap();
        }
        int startX = x;
        int y = container.getStyle().getPaddingForOrientation(false, 0);
        int rowHeight = 0;
        int rowStart = 0;
        int length = container.getChildCount();
        Widget widget;
        Style style;
        for (int i = 0; i < length; ++i) {
            widget = container.getChild(i);
            style = widget.getStyle();
            // A child is never wider than the usable width less its own side margins, so one
            // overlong child is narrowed to fit.
            widget.setWidth(Math.min(width - (style.getMarginFor(false, 2) +
                    style.getMarginFor(false, 3)), widget.getPreferredWidth()));
            widget.setHeight(widget.getPreferredHeight());
            // Wraps when x has moved off the leading padding and this child would end past width.
            // Example: width 100, no margins, widths 40, 40, 40 give x 0 and 40, then 80 + 40 =
            // 120 > 100, so the third child opens a row.
            if (x != container.getStyle().getPaddingForOrientation(rtl, 2) &&
                    x + widget.getPreferredWidth() > width) {
                // The finished row is children rowStart up to i, exclusive; width - x is its
                // unused width, 20 in the example above.
                positionRow(container, container.getStyle().getPaddingForOrientation(rtl, 2), y, width - x, rowHeight, rowStart, i);
                justifyRow(container, width, rowStart, i);
                x = startX + widget.getStyle().getMarginFor(false, 2);
                rowStart = i;
                y = y + rowHeight;
                // The child's distance from startX is measured from the far end, and the result is
                // kept at least its left margin. Example: width 100, startX 0, x 10, width 30
                // gives 100 - 10 - 30 = 60.
                if (rtl) {
                    widget.setX(Math.max(width + startX - (x - startX) - widget.getPreferredWidth(), style.getMarginFor(false, 2)));
                } else {
                    widget.setX(x);
                }
                widget.setY(y + widget.getStyle().getMarginFor(false, 0));
                // A new row's height restarts from this child with its margins; later children on
                // the row raise it with Math.max.
                rowHeight = widget.getPreferredHeight() + widget.getStyle().getMarginFor(false, 0) +
                        widget.getStyle().getMarginFor(false, 1);
                x += widget.getPreferredWidth() + widget.getStyle().getMarginFor(false, 3);
            } else {
                x = x + widget.getStyle().getMarginFor(false, 2);
                if (rtl) {
                    widget.setX(Math.max(width + startX - (x - startX) - widget.getPreferredWidth(), style.getMarginFor(false, 2)));
                } else {
                    widget.setX(x);
                }
                widget.setY(y + widget.getStyle().getMarginFor(widget.isRtl(), 0));
                x += widget.getPreferredWidth() + widget.getStyle().getMarginFor(false, 3);
                rowHeight = Math.max(rowHeight, widget.getPreferredHeight() + widget.getStyle().getMarginFor(false, 0) +
                        widget.getStyle().getMarginFor(false, 1));
            }
        }
        // The last row is closed after the loop the same way, so a single row also goes through
        // positionRow and justifyRow.
        positionRow(container, container.getStyle().getPaddingForOrientation(rtl, 2), y, width - x, rowHeight, rowStart, length);
        justifyRow(container, width, rowStart, length);
    }

    /**
     * Shares the unused width among the row's children, widening each and shifting it by what was
     * added before it; the division's remainder goes to the last child. Example: width 100, widths
     * 30, 30, 30 give extra 10, add 3, carry 4, so widths 33, 33, 34 and shifts 0, 3, 6. In
     * right-to-left the children move left by 3, 6 and 10.
     */
    private void justifyRow(WidgetContainer container, int width, int rowStart, int rowEnd) {
        if (!justify) {
            return;
        }
        int rowWidth = 0;
        for (int i = rowStart; i < rowEnd; i++) {
            rowWidth = rowWidth + container.getChild(i).getWidth();
        }
        int extraSpace = width - rowWidth;
        if (extraSpace > 0 && (rowEnd - rowStart) > 0) {
            int add = extraSpace / (rowEnd - rowStart);
            int carry = add + (extraSpace % (rowEnd - rowStart));
            if (add > 0) {
                int currentPos = 0;
                boolean rtl = container.isRtl();
                for (int i = rowStart; i < rowEnd - 1; i++) {
                    Widget widget = container.getChild(i);
                    widget.setWidth(widget.getWidth() + add);
                    if (rtl) {
                        currentPos += add;
                        widget.setX(widget.getX() - currentPos);
                    } else {
                        widget.setX(widget.getX() + currentPos);
                        currentPos += add;
                    }
                }
                Widget widget = container.getChild(rowEnd - 1);
                if (rtl) {
                    widget.setX(widget.getX() - (currentPos + carry));
                } else {
                    widget.setX(widget.getX() + currentPos);
                }
                widget.setWidth(widget.getWidth() + carry);
            } else {
                Widget widget = container.getChild(rowEnd - 1);
                widget.setWidth(widget.getWidth() + carry);
            }
        }
    }

    /**
     * For centred rows the offset is the leading padding plus half the unused width, minus half in
     * right-to-left; for alignment 3 it adds the whole unused width; otherwise the padding alone
     * is used.
     */
    private void positionRow(WidgetContainer container, int x, int y, int width, int rowHeight, int rowStart, int rowEnd) {
        switch (alignment) {
            case 4:
                if (container.isRtl()) {
                    x = x - width / 2;
                } else {
                    x = x + width / 2;
                }
                break;
            case 3:
                x = x + width;
                break;
        }
        Style style = container.getStyle();
        int horizontalPadding = style.getPaddingForScreen(2) + style.getPaddingForScreen(3);
        for (int j = rowStart; j < rowEnd; j++) {
            Widget child = container.getChild(j);
            Style childStyle = child.getStyle();
            // A child whose width plus margins reaches the container width less its padding keeps
            // the x layoutContainer gave it.
            if (child.getWidth() + childStyle.getMarginFor(false, 2) +
                    childStyle.getMarginFor(false, 3) < (container.getWidth() - horizontalPadding)) {
                child.setX(child.getX() + x);
            }
            int marginTop = child.getStyle().getMarginFor(false, 0);
            // a single row is aligned in the container, each of several rows in its own height
            int height = rowStart == 0 && rowEnd == container.getChildCount() ? container.getHeight() : rowHeight;
            switch (verticalAlignment) {
                case 4:
                    // Example: height 30, child 10, top margin 2 gives y + max(2, 10) = y + 10; a
                    // child taller than the height falls back to its top margin.
                    child.setY(y + Math.max(marginTop, (height - child.getHeight()) / 2));
                    break;
                case 1:
                    child.setY(y + Math.max(marginTop, height - child.getHeight()));
                    break;
                default:
                    child.setY(y + marginTop);
            }
        }
    }

    /**
     * Adds preferred widths plus margins along a virtual row and starts another row when the sum
     * reaches the container's width, skipping wrapping if that width is not above the horizontal
     * padding. Height begins as the tallest child and grows by each child that opens a row;
     * padding on all sides is added.
     */
    public final Point getPreferredSize(WidgetContainer container) {
        int rowWidth = 0;
        int width = container.getWidth();
        // The local width keeps the 0 read above, so this call still measures with it.
        if (width == 0) {
            container.revalidate();
        }
        int maxWidth = 0;
        int height = 0;
        int length = container.getChildCount();
        Widget widget;
        Style style = container.getStyle();
        int horizontalPadding = style.getPaddingForScreen(2) + style.getPaddingForScreen(3);
        for (int i = 0; i < length; ++i) {
            widget = container.getChild(i);
            height = Math.max(height, widget.getPreferredHeight() + widget.getStyle().getMarginFor(false, 0) +
                    widget.getStyle().getMarginFor(false, 1));
            int offset = widget.getPreferredWidth() +
                    widget.getStyle().getMarginFor(false, 3) + widget.getStyle().getMarginFor(false, 2);
            rowWidth = rowWidth + offset;
            if (width > horizontalPadding && rowWidth >= width && i > 0) {
                height += widget.getPreferredHeight() + widget.getStyle().getMarginFor(false, 0) +
                        widget.getStyle().getMarginFor(false, 1);
                // The recorded width includes the child that reached the limit, whose width then
                // begins the next row.
                maxWidth = Math.max(rowWidth, maxWidth);
                rowWidth = offset;
            }
        }
        rowWidth = Math.max(rowWidth, maxWidth);
        return new Point(rowWidth + container.getStyle().getPaddingForOrientation(false, 2) +
                container.getStyle().getPaddingForOrientation(false, 3), height +
                container.getStyle().getPaddingForOrientation(false, 0) +
                container.getStyle().getPaddingForOrientation(false, 1));
    }

    public final String toString() {
        return "FlowLayout";
    }

    public final void setJustify(boolean justify) {
        this.justify = justify;
    }

    /**
     * Value 4 makes positionRow centre each child in its height.
     */
    public final void centerVertically() {
        this.verticalAlignment = 4;
    }

    public final void centerHorizontally() {
        this.alignment = 4;
    }

    /**
     * Equal only when the superclass check passes and alignment, vertical alignment and justify
     * all match.
     */
    public final boolean equals(Object obj) {
        if (super.equals(obj) && ((FlowLayout) obj).alignment == alignment &&
                ((FlowLayout) obj).verticalAlignment == verticalAlignment &&
                ((FlowLayout) obj).justify == justify) {
            return true;
        }
        return false;
    }
}
