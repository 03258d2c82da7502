/*
 * Lays the children side by side, each in a cell as wide as the container, inset by its own
 * margins. It then scrolls the container to the child that spec selects: offsetX for modes 0 and
 * 1, scrollOffset otherwise. The preferred width sums the widths of spec's widgets, and the height
 * is the layout height plus the vertical padding.
 */
package unnamed;

public final class RowLayout extends LayoutManager {
    private final PanelSelector spec;
    
    public RowLayout(PanelSelector spec) {
        this.spec = spec;
    }

    public final void layoutContainer(WidgetContainer container) {
        int itemCount;
        if ((itemCount = container.getChildCount()) == 0) {
            return;
        }
        // Each child fills one container-sized cell, laid side by side
        for (int col = 0; col < itemCount; col++) {
            // For example, a container 240 wide puts child 2 at xOffset 480.
            int xOffset = col * container.getWidth();
            Widget child = container.getChild(col);
            child.setX(child.getStyle().getMarginForScreen(2) + xOffset);
            child.setY(child.getStyle().getMarginForScreen(0));
            child.setWidth(container.getWidth() - child.getStyle().getMarginForScreen(2) - child.getStyle().getMarginForScreen(3));
            child.setHeight(container.getLayoutHeight() - child.getStyle().getMarginForScreen(0) - child.getStyle().getMarginForScreen(1));
        }
        if (PanelSelector.getMode(this.spec) == 0 || PanelSelector.getMode(this.spec) == 1) {
            container.offsetX = container.getChild(PanelSelector.getIndex(this.spec)).getX();
        } else {
            container.scrollOffset = container.getChild(PanelSelector.getIndex(this.spec)).getY();
        }
    }

    public final Point getPreferredSize(WidgetContainer parent) {
        int totalWidth = 0;
        for (int j = 0; j < this.spec.size(); j++) {
            totalWidth += this.spec.getWidget(j).getWidth();
        }
        int totalHeight = parent.getLayoutHeight() + parent.getStyle().getPaddingForOrientation(false, 0)
                + parent.getStyle().getPaddingForOrientation(false, 1);
        return new Point(totalWidth, totalHeight);
    }
}
