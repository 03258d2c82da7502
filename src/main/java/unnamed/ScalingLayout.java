package unnamed;

public final class ScalingLayout extends LayoutManager {

	private int baseWidth = -1;
	private int baseHeight = -1;

	public ScalingLayout() {
	}

	private ScalingLayout(int baseWidth, int baseHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}

	public ScalingLayout(Point baseSize) {
		this(baseSize.getX(), baseSize.getY());
	}

	public final void layoutContainer(WidgetContainer parent) {
		final int childCount;
		final int width;
		final int height;
		childCount = parent.getChildCount();
		width = parent.getWidth();
		height = parent.getHeight();
		// a container with no size yet keeps its children until it has one; without a base size the first size is the base
		if (width <= 0 || height <= 0)
			return;
		if (baseWidth < 0) {
			baseWidth = width;
			baseHeight = height;
		}
		// scale every child position by the container's size change
		for (int i = 0; i < childCount; i++) {
			final Widget child = parent.getChild(i);
			// Integer scaling truncates, e.g. x 50 at base width 200 becomes 100 at width 400.
			final int x = (child.getX() * width) / baseWidth;
			final int y = (child.getY() * height) / baseHeight;
			child.setX(x);
			child.setY(y);
			// Sizes are not scaled; each child takes its preferred size.
			child.setWidth(child.getPreferredWidth());
			child.setHeight(child.getPreferredHeight());
		}

		// Each pass scales relative to the previous size, not the first one.
		baseWidth = width;
		baseHeight = height;
	}

	/**
	 * The bounding box from the origin of every child's position plus its preferred size.
	 */
	public final Point getPreferredSize(WidgetContainer container) {
		final Point result = new Point();
		final int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			final Widget child = container.getChild(i);
			result.setX(Math.max(result.getX(), child.getX()
					+ child.getPreferredWidth()));
			result.setY(Math.max(result.getY(), child.getY()
					+ child.getPreferredHeight()));
		}
		return result;
	}

	public final boolean requiresRevalidate() {
		return true;
	}

}
