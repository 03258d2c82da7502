/*
 * Stacks all children in one content area inside the container's padding. layoutContainer
 * stretches the first child, and any child with no width or height, over that area and leaves the
 * other children where they are. getPreferredSize is the largest child width and height plus
 * padding.
 */
package unnamed;

import java.util.Enumeration;

public final class StackLayout extends LayoutManager {

	// the first child (the bottom of the stack) and children without a size fill the whole content area
	public final void layoutContainer(WidgetContainer container) {
		Style style;
		// Side paddings 2 and 3 follow the container's right-to-left setting; top and bottom (0
		// and 1) do not.
		int left = (style = container.getStyle()).getPaddingForOrientation(container.isRtl(), 2);
		int top = style.getPaddingForOrientation(false, 0);
		int width = container.getWidth() - left - style.getPaddingForOrientation(container.isRtl(), 3);
		int height = container.getHeight() - top - style.getPaddingForOrientation(false, 1);
		Enumeration enumeration = container.getChildrenVector().elements();
		while (enumeration.hasMoreElements()) {
			Widget child;
			if ( ((child = (Widget)enumeration.nextElement()).getWidth()==0)
					|| (child.getHeight()==0) || child == container.getChild(0)) {
				child.setX(left);
				child.setY(top);
				child.setWidth(width);
				child.setHeight(height);   
			} 
		}
	}

	public final Point getPreferredSize(WidgetContainer container) {
		int maxWidth = 0;
		int maxHeight = 0;
		int count = container.getChildCount();
		for (int i = 0; i<count;i++) {
			Widget child = container.getChild(i);
			maxHeight = Math.max(maxHeight, child.getPreferredHeight());
			maxWidth = Math.max(maxWidth, child.getPreferredWidth());
		}
		Style style = container.getStyle();
		// Example: children of 100x40 and 60x80 with 5-pixel padding on every side give 110x90.
		return new Point(maxWidth+style.getPaddingForOrientation(false,2)+style.getPaddingForOrientation(false,3),maxHeight+style.getPaddingForOrientation(false,0)+style.getPaddingForOrientation(false, 1));
	} 

    public final boolean requiresRevalidate() {
    	return true;
    }	
}
