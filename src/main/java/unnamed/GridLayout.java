package unnamed;

/**
 * Lays the children out in equal cells, row by row, columns cells to a row. More
 * children than rows * cols add rows.
 */
public final class GridLayout extends LayoutManager {
    private final int rows;
    private final int columns;

    /** Rows and columns below one count as one. */
    public GridLayout(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    private int rowsFor(int count) {
        return Math.max(this.rows, (count + this.columns - 1) / this.columns);
    }

    public final void layoutContainer(WidgetContainer container) {
        Style style = container.getStyle();
        boolean rtl = container.isRtl();
        int left = style.getPaddingForOrientation(rtl, 2);
        int top = style.getPaddingForOrientation(false, 0);
        int width = container.getWidth() - left - style.getPaddingForOrientation(rtl, 3);
        int height = container.getHeight() - top - style.getPaddingForOrientation(false, 1);
        int count = container.getChildCount();
        int rowCount = rowsFor(count);
        int cellWidth = width / this.columns;
        int cellHeight = height / rowCount;
        for (int i = 0; i < count; i++) {
            Widget child = container.getChild(i);
            Style s = child.getStyle();
            int column = i % this.columns;
            if (rtl) {
                column = this.columns - 1 - column;
            }
            int row = i / this.columns;
            child.setX(left + column * cellWidth + s.getMarginFor(rtl, 2));
            child.setY(top + row * cellHeight + s.getMarginFor(false, 0));
            child.setWidth(Math.max(0, cellWidth - s.getMarginFor(rtl, 2) - s.getMarginFor(rtl, 3)));
            child.setHeight(Math.max(0, cellHeight - s.getMarginFor(false, 0) - s.getMarginFor(false, 1)));
        }
    }

    public final Point getPreferredSize(WidgetContainer container) {
        int maxWidth = 0;
        int maxHeight = 0;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            Widget child = container.getChild(i);
            Style s = child.getStyle();
            maxWidth = Math.max(maxWidth, child.getPreferredWidth() + s.getMarginFor(false, 2) + s.getMarginFor(false, 3));
            maxHeight = Math.max(maxHeight, child.getPreferredHeight() + s.getMarginFor(false, 0) + s.getMarginFor(false, 1));
        }
        Style style = container.getStyle();
        return new Point(maxWidth * this.columns + style.getPaddingForOrientation(false, 2) + style.getPaddingForOrientation(false, 3),
                maxHeight * rowsFor(count) + style.getPaddingForOrientation(false, 0) + style.getPaddingForOrientation(false, 1));
    }

    public final int getRows() {
        return this.rows;
    }

    public final int getColumns() {
        return this.columns;
    }

    public final boolean equals(Object other) {
        return super.equals(other) && ((GridLayout) other).rows == this.rows && ((GridLayout) other).columns == this.columns;
    }

    public final int hashCode() {
        return this.rows * 31 + this.columns;
    }
}
