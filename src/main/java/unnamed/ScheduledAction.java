/*
 * A list cell Widget for one item of a GridListView: for sizing and painting it asks the list's
 * binder for a component for its item, index and focus, and on activation it sets the adapter's
 * selected index.
 */
package unnamed;

final class ScheduledAction extends Widget {
	int index;
	Object target;
	private final GridListView owner;

	ScheduledAction(final GridListView list, final Object item, final int index) {
		owner = list;

		this.index = -1;
		target = item;
		this.index = index;
	}

	public final boolean isSelectable() {
		if (target instanceof Widget) {
			return ((Widget) target).isSelectable();
		}
		// A non-Widget item is selectable only outside demo mode or with full access.
		if ((super.isSelectable()) && ((!Platform.getInstance().isDemoMode()) || (Platform.hasFullAccess()))) {
			return true;
		}
		return false;
	}

	protected final void onActivate() {
		ScheduledAction.adjustIndex(this);
	}

	public final void paintBackground(final Widget2 g) {
	}

	public final void paintForeground(final Widget2 g) {
	}

	public final void paint(final Widget2 g) {
		try {
			final Widget view = resolveTarget();
			final int x = getX();
			final int y = getY();
			final int width = getWidth();
			final int height = getHeight();
			// The component is placed on this cell's bounds and drawn clipped to them, then the
			// old clip comes back; a failure leaves the cell unpainted.
			view.setX(x);
			view.setY(y);
			view.setWidth(width);
			view.setHeight(height);
			final int[] bounds = g.getClip();
			g.clipRect(x, y, width, height);
			view.paintBackground(g);
			view.paint(g);
			g.setClip(bounds);
		} catch (final Exception ex) {
			return;
		}
	}

	protected final Point calcPreferredSize() {
		if (GridListView.isGridMode(owner)) {
			return new Point(GridListView.getCellWidth(owner), GridListView.getCellHeight(owner));
		}
		return new Point(owner.getViewportWidth(), resolveTarget().getPreferredHeight());
	}

	private Widget resolveTarget() {
		return GridListView.getBinder(owner).createComponent(target, index, isFocused());
	}

	private void applyIndexChange() {
		if ((!Platform.getInstance().isDemoMode()) || (Platform.hasFullAccess())) {
			// Reverse order counts the index from the end: with 10 items, index 2 selects 7.
			final int realIndex = GridListView.isForward(owner) ? index : (GridListView.getAdapter(owner).getCount() - index) - 1;
			GridListView.getAdapter(owner).setSelectedIndex(realIndex);
		}
	}

	static void adjustIndex(final ScheduledAction item) {
		item.applyIndexChange();
	}
}
