/*
 * A widget that holds an ordered list of child widgets and hands their placement and its preferred
 * size to a LayoutManager, then handles validity, layout, painting, focus, hit-testing and
 * scrolling across the tree. Adding goes through layout.addComponent and then insertChild, which
 * sets the parent, marks the tree for layout and realizes the child if this container is attached;
 * removal undoes these steps and clears focus that was held inside the removed subtree. Layout is
 * lazy: setValid(true) marks containers, and layoutContainer runs doLayout once per mark before
 * nested containers do the same. When a lead component is set, it takes key input and focus state
 * for the whole subtree, whose widgets are made unfocusable.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class WidgetContainer extends Widget {
	/**
	 * List order is paint order; findComponentAt walks it backwards, so later children win hit
	 * tests.
	 */
	protected Vector children;
	private LayoutManager layout;
	/**
	 * True while a layout is pending: setValid(true) sets it, and layoutContainer clears it before
	 * running doLayout.
	 */
	private boolean valid;
	/**
	 * When set, it receives this container's key events and focus, and initLead makes every
	 * descendant unfocusable.
	 */
	private Widget leadComponent;
	private boolean expandX;
	private boolean expandY;
	/**
	 * Pixels scrolled per direction step in dragChild, 40 by default.
	 */
	private int scrollStep;

	/**
	 * When set, findFocusableChild called on an ancestor does not search inside this container.
	 */
	private boolean focusSkip;
	/**
	 * Static for all containers: paint first runs layoutContainer.
	 */
	private static boolean autoLayout = true;

	public WidgetContainer(LayoutManager p_layout) {
		children = new Vector();
		valid = true;
		scrollStep = 40;
		focusSkip = false;

		setStyleClass("Container");
		layout = p_layout;
		// A container is not focusable itself unless a lead component makes it so.
		setFocusable(false);
		setStyle(Application.getInstance().getStyle("Container"));
	}

	public WidgetContainer() {
		this(new FlowLayout((byte) 0));
	}

	public final void setLeadComponent(Widget lead) {
		leadComponent = lead;
		// When not yet attached, realize calls initLead later.
		if (isAttached()) {
			initLead();
		}
	}

	final void onFocusGained() {
		super.onFocusGained();
		if (leadComponent != null) {
			applyDisplayState(true);
		}
	}

	final void onFocusLost() {
		super.onFocusLost();
		if (leadComponent != null) {
			applyDisplayState(false);
		}
	}

	public final Widget findOwner() {
		if (leadComponent != null) {
			if ((leadComponent instanceof WidgetContainer)) {
				return leadComponent.findOwner();
			}
			return leadComponent;
		}
		// Without a lead, only an attached container reports an owner.
		return attached ? super.findOwner() : null;
	}

	public final WidgetContainer getRootContainer() {
		WidgetContainer container;
		// Returns the nearest container, this one included, that has a lead component, or null on
		// passing one that has no lead and is not attached.
		for (container = this; container.leadComponent == null; container = container.getParent()) {
			if (!container.attached) {
				return null;
			}
		}
		return container;
	}

	/**
	 * Makes the whole subtree unfocusable and attached and this container focusable instead, so
	 * focus stops here and keys reach the lead.
	 */
	private void initLead() {
		resetChildren(this);
		setFocusable(true);
		attached = true;
	}

	public void keyPressed(int amount) {
		if (leadComponent != null) {
			leadComponent.keyPressed(amount);
			// Repaints after forwarding so the lead's change shows.
			repaint();
		}
	}

	public void keyReleased(int event) {
		if (leadComponent != null) {
			leadComponent.keyReleased(event);
			repaint();
		}
	}

	private void resetChildren(WidgetContainer container) {
		for (int i = 0; i < container.children.size(); i++) {
			Widget child;
			if ((((child = (Widget) container.children.elementAt(i)) instanceof WidgetContainer))) {
				resetChildren((WidgetContainer) child);
			}
			child.setFocusable(false);
			child.attached = true;
		}
	}

	public LayoutManager getLayout() {
		return layout;
	}

	public void setLayout(LayoutManager newLayout) {
		layout = newLayout;
	}

	public final void revalidate() {
		setValid(true);
	}

	/**
	 * Walks up from this container and stops at the first one whose flag already equals valid, so
	 * a second mark of a subtree whose parent is already pending stops after one step;
	 * scrollSizeDirty is set along the way.
	 */
	protected final void propagateValidity(boolean valid) {
		WidgetContainer ancestor = this;
		for (;;) {
			if (!ancestor.scrollSizeDirty) {
				ancestor.scrollSizeDirty = valid;
			}
			if (ancestor.valid == valid) {
				break;
			}
			ancestor.valid = valid;
			ancestor.needsLayout = valid;
			ancestor.scrollSizeDirty = valid;
			ancestor = ancestor.getParent();
			if (ancestor == null) {
				break;
			}
		}
	}

	public final void setValid(boolean valid) {
		WidgetContainer container;
		// A pending mark is skipped when this container already has one, needs layout, is not
		// attached, and its parent is also pending and needs layout; otherwise marking true also
		// marks every nested container.
		if ((valid))
			if ((this.valid) && (needsLayout) && (!isAttached())) {
				{
					if (((container = getParent()) != null) && (container.valid) && (container.needsLayout)) {
						return;
					}
				}
			}
		super.setValid(valid);
		this.valid = valid;
		if (this.valid) {
			int i = children.size();
			for (int j = 0; j < i; j++) {
				Widget child;
				if (((child = (Widget) children.elementAt(j)) instanceof WidgetContainer)) {
					((WidgetContainer) child).setValid(valid);
				}
			}
		}
	}

	public final int getLayoutWidth() {
		// A horizontally scrollable, overflowing container is at least its preferred width;
		// otherwise a width of 0 or less falls back to the preferred width.
		if (needsHorizontalScroll()) {
			return Math.max(getWidth(), getPreferredWidth());
		}
		int width;
		if ((width = getWidth()) <= 0) {
			return getPreferredWidth();
		}
		return width;
	}

	public final int getLayoutHeight() {
		// At least the preferred height when this container or its nearest scrollable ancestor
		// expands vertically; otherwise a height of 1 or less falls back to the preferred height.
		if (expandY) {
			return Math.max(getHeight(), getPreferredHeight());
		}
		WidgetContainer ancestor = getParent();
		WidgetContainer laidOutAncestor;
		for (;;) {
			if (ancestor == null) {
				laidOutAncestor = null;
				break;
			}
			if (ancestor.isScrollable()) {
				laidOutAncestor = ancestor;
				break;
			}
			ancestor = ancestor.getParent();
		}
		ancestor = laidOutAncestor;
		if ((ancestor != null) && (ancestor.expandY)) {
			return Math.max(getHeight(), getPreferredHeight());
		}
		int height;
		if ((height = getHeight()) <= 1) {
			return getPreferredHeight();
		}
		return height;
	}

	public void addChild(Widget child) {
		// The layout is told first, with no constraints, and the child is then appended.
		layout.addComponent(null, child, this);
		insertChild(children.size(), child);
	}

	public final void add(Widget child) {
		addChild(child);
	}

	/**
	 * Scrollable only maps to vertical expansion.
	 */
	public void setScrollable(boolean scrollable) {
		setExpandY(scrollable);
	}

	public void addChildWithConstraints(Object constraints, Widget child) {
		layout.addComponent(constraints, child, this);
		insertChild(children.size(), child);
	}

	private void insertChild(int index, Widget child) {
		// A widget may have only one parent and must be removed before it is added elsewhere.
		if ((child.getParent() != null)) {
			throw new IllegalArgumentException("Component is already contained in Container: " + child.getParent());
		}
		// Container children are made visible and lose any fixed preferred size;
		// removeChildInternal hides them again.
		if ((child instanceof Container)) {
			child.setVisible(true);
			child.setPreferredSize(null);
		}
		child.setParentContainer(this);
		try {
			// An index out of range falls back to appending: index 5 with 2 children puts the
			// child at position 2.
			children.insertElementAt(child, index);
		} catch (Exception e) {
			children.addElement(child);
		}
		setValid(true);
		// A child is realized only once this container is attached; otherwise realize on this
		// container reaches it later.
		if (isAttached()) {
			child.realize();
		}
	}

	public void addChildAt(int index, Widget child) {
		layout.addComponent(null, child, this);
		insertChild(index, child);
	}

	public final void replaceChild(Widget oldChild, Widget newChild) {
		// oldChild may be a descendant at any depth, but its index is looked up among direct
		// children, and -1 becomes 0.
		if (containsDescendant(oldChild)) {
			boolean restoreFocus = false;
			int index = children.indexOf(oldChild);
			Widget focused;
			// focus moves to the replacement if the old child or one of its descendants held it
			if ((oldChild.getContainer() != null) && (!(restoreFocus = (focused = oldChild.getContainer().getFocused()) == oldChild))
					&& (oldChild instanceof WidgetContainer) && (focused != null) && (((WidgetContainer) oldChild).isNestedIn(focused))) {
				restoreFocus = true;
			}
			Object constraints;
			// Reuses the old child's constraints so the replacement takes the same layout slot.
			if ((constraints = layout.getConstraints(oldChild)) != null) {
				removeChildInternal(oldChild);
				layout.addComponent(constraints, newChild, this);
			} else {
				removeChildInternal(oldChild);
			}
			// Notifies the canvas for every widget in the old subtree, children before their
			// parent.
			visitTree(oldChild, Platform.getInstance().getCanvas());
			newChild.setParentContainer(null);
			insertChild(index < 0 ? 0 : index, newChild);
			// Focus goes to the new child if it is selectable, otherwise to its first selectable
			// descendant.
			if (restoreFocus) {
				if (newChild.isSelectable()) {
					newChild.requestFocus();
				} else if ((newChild instanceof WidgetContainer)) {
					((WidgetContainer) newChild).focusFirstChild(false);
				}
			}
		} else {
			throw new IllegalArgumentException("Component " + oldChild + " is not contained in this Container");
		}
	}

	/**
	 * Walks up from the component's parent and is true on reaching this container; a null parent
	 * or a Container ends the walk with false.
	 */
	private boolean isNestedIn(Widget component) {
		WidgetContainer container;
		if (((container = component.getParent()) == null) || ((container instanceof Container))) {
			return false;
		}
		if ((container == this) || (isNestedIn(container))) {
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search for the first selectable widget; with clear set, focus is set quietly
	 * through the Container instead of through requestFocus.
	 */
	private boolean focusFirstChild(boolean clear) {
		for (int i = 0; i < children.size(); i++) {
			Widget child;
			if ((child = getChild(i)).isSelectable()) {
				if (clear) {
					getContainer().setFocusedQuietly(child);
				} else {
					child.requestFocus();
				}
				return true;
			}
			if (((child instanceof WidgetContainer)) && (((WidgetContainer) child).focusFirstChild(clear))) {
				return true;
			}
		}
		return false;
	}

	private void visitTree(Widget component, BaseCanvas visitor) {
		if (component instanceof WidgetContainer) {
			WidgetContainer container;
			int count = (container = (WidgetContainer) component).children.size();
			for (int i = 0; i < count; i++) {
				visitTree(container.getChild(i), visitor);
			}
		}
		visitor.widgetRemoved(component);
	}

	void realize() {
		if (!isAttached()) {
			// Children are realized on every call, even when this container is already attached.
			super.realize();
		}
		Enumeration elements = children.elements();
		while (elements.hasMoreElements()) {
			((Widget) elements.nextElement()).realize();
		}
		// initLead runs after the children are realized, so its unfocusable and attached flags are
		// set last.
		if (leadComponent != null) {
			initLead();
		}
	}

	public final boolean isFocused() {
		if (leadComponent != null) {
			return leadComponent.isFocused();
		}
		return super.isFocused();
	}

	public void removeChild(Widget child) {
		removeChildInternal(child);
	}

	/**
	 * In order: the layout forgets the child, the child is released, unlinked and unparented,
	 * focus held on it or inside it is cleared, event sinks are dropped and the canvas is
	 * notified; a StackLayout skips the new layout mark.
	 */
	private void removeChildInternal(Widget child) {
		Container container = child.getContainer();
		layout.removeComponent(child);
		child.release();
		children.removeElement(child);
		child.setParentContainer(null);
		if (container != null) {
			if ((container.getFocused() == child) || (((child instanceof WidgetContainer)) && (((WidgetContainer) child).containsDescendant(
					container.getFocused())))) {
				container.setFocused(null, true);
			}
			if (child.isEventSink()) {
				container.removeEventSink(child);
			}
		}
		Platform.getInstance().getCanvas().widgetRemoved(child);
		if ((child instanceof Container)) {
			child.setVisible(false);
		}
		if (!(layout instanceof StackLayout)) {
			setValid(true);
		}
	}

	final void release() {
		super.release();
		int i = children.size();
		for (int j = 0; j < i; j++) {
			((Widget) children.elementAt(j)).release();
		}
	}

	public void removeAllChildren() {
		Container container;
		Widget focused;
		// Focus is cleared once up front, and children are removed from the end so the indices of
		// the rest do not shift.
		if (((container = getContainer()) != null) && ((focused = container.getFocused()) != null) && (containsDescendant(focused))) {
			container.setFocused(null, true);
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			removeChild(getChild(i));
		}
	}

	/**
	 * Marks a layout as pending, then lays out and repaints from the top Container if there is
	 * one, else from this container.
	 */
	public final void layoutAndRepaint() {
		setValid(true);
		Container container;
		if ((container = getContainer()) != null) {
			container.layoutContainer();
			container.repaint();
		} else {
			layoutContainer();
			repaint();
		}
	}

	public void paint(Widget2 graphics) {
		if (autoLayout) {
			// Does nothing when no layout is pending.
			layoutContainer();
		}
		// Children paint in coordinates relative to this container, and the translation is undone
		// afterwards.
		graphics.translate(getX(), getY());
		for (int i = 0; i < children.size(); i++) {
			((Widget) children.elementAt(i)).paintWidget(BaseCanvas.wrapGraphics(graphics), false);
		}
		graphics.translate(-getX(), -getY());
	}

	final void paintChildrenAfter(Widget2 graphics, Widget component, int x, int y, int width, int height, boolean above) {
		// Only when the layout reports requiresRevalidate: later siblings that meet the given
		// rectangle are repainted so they stay drawn above component.
		if ((layout.requiresRevalidate()) && (children.contains(component))) {
			int i = children.indexOf(component) + 1;
			int j = children.size();
			while (i < j) {
				Widget child;
				if (Bounds.intersects(x, y, width, height, (child = (Widget) children.elementAt(i)).getAbsoluteX() + child.getOffsetX(), child.getAbsoluteY() + child.getOffsetY(),
						child.getWidth(), child.getHeight())) {
					child.paintWidget(graphics, false);
				}
				i++;
			}
		}
	}

	/**
	 * Runs at most once per pending mark.
	 */
	public final void layoutContainer() {
		if (valid) {
			valid = false;
			doLayout();
		}
	}

	/**
	 * The layout first places the direct children; nested containers then lay themselves out if
	 * pending, plain widgets get laidOut, and this container comes last.
	 */
	void doLayout() {
		layout.layoutContainer(this);
		int i = children.size();
		for (int j = 0; j < i; j++) {
			Widget child;
			if ((((child = getChild(j)) instanceof WidgetContainer))) {
				((WidgetContainer) child).layoutContainer();
			} else {
				child.laidOut();
			}
		}
		laidOut();
	}

	public final int getChildCount() {
		return children.size();
	}

	public final Vector getChildrenVector() {
		return children;
	}

	public final Widget getChild(int idx) {
		return (Widget) children.elementAt(idx);
	}

	public int indexOfChild(Widget component) {
		return children.indexOf(component);
	}

	/**
	 * Depth-first search by equals.
	 */
	public final boolean containsDescendant(Widget component) {
		int i = children.size();
		for (int j = 0; j < i; j++) {
			Widget child;
			if ((child = getChild(j)).equals(component)) {
				return true;
			}
			if (((child instanceof WidgetContainer)) && (((WidgetContainer) child).containsDescendant(component))) {
				return true;
			}
		}
		return false;
	}

	public boolean placeComponent(Widget component) {
		WidgetContainer container;
		// Only scrollable containers move. A first child at y 0 whose rect is its region is shown
		// from the left edge; anything else is scrolled into view with its size clipped to the
		// view, so a rect 300 high in a view 200 high counts as 200.
		if ((isScrollable()) && (component != null)) {
			Bounds rect = component.getRect();
			return ((container = component.getParent()) != null) && (container.indexOfChild(component) == 0) && (component.getY() == 0) && (rect == component.getRegion())
					? placeInBounds(new Bounds(getOffsetX(), 0, component.getX() + Math.min(component.getWidth(), getWidth()), component.getY() + Math.min(component.getHeight(), getHeight())),
							this)
					: placeInside(rect.getX(), rect.getY(), Math.min(rect.getSize().getX(), getWidth()), Math.min(rect.getSize().getY(), getHeight()), component);
		}
		return false;
	}

	/** Where the view stands across the content: its offset, or where a slide under way takes it. */
	int viewX() {
		return getOffsetX();
	}

	/**
	 * Works out the scroll target one scrollStep in the given direction, clamped to between 0 and
	 * content size minus view size. For example, an offset of 20 moved UP gives -20, which clamps
	 * to 0 and sets pastEnd. Returns false when it scrolled itself, and true when the caller
	 * should move focus as usual.
	 */
	public boolean dragChild(int direction, Widget component) {
		if (isScrollable()) {
			Container container;
			Widget focused = (container = getContainer()).getFocused();
			boolean cyclic = container.isCyclicFocus();
			// Cyclic focus is turned off only for the neighbour lookups in the switch and restored
			// after it.
			container.setCyclicFocus(false);
			int edge = 0;
			int largeFocus = 0;
			int pastEnd = 0;
			int scrollX = getOffsetX();
			int scrollY = getOffsetY();
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			switch (direction) {
			case Canvas.UP:
				scrollY = getOffsetY() - scrollStep;
				// edge is 1 when there is no neighbour to focus in that direction.
				edge = container.getUpFocus() == null ? 1 : 0;
				// largeFocus is 1 when the focused widget is taller than the view, so it has to be
				// scrolled through.
				largeFocus = (focused != null) && (focused.getRect().getSize().getY() > getHeight()) ? 1 : 0;
				if ((pastEnd = scrollY < 0 ? 1 : 0) != 0) {
					scrollY = 0;
				}
				break;
			case Canvas.RIGHT:
				scrollX = getOffsetX() + scrollStep;
				edge = container.getRightFocus() == null ? 1 : 0;
				largeFocus = (focused != null) && (focused.getRect().getSize().getX() > getWidth()) ? 1 : 0;
				if ((pastEnd = scrollX > getContentSize().getX() - getWidth() ? 1 : 0) != 0) {
					scrollX = getContentSize().getX() - getWidth();
				}
				break;
			case Canvas.DOWN:
				scrollY = getOffsetY() + scrollStep;
				edge = container.getDownFocus() == null ? 1 : 0;
				largeFocus = (focused != null) && (focused.getRect().getSize().getY() > getHeight()) ? 1 : 0;
				if ((pastEnd = scrollY > getContentSize().getY() - getHeight() ? 1 : 0) != 0) {
					scrollY = getContentSize().getY() - getHeight();
				}
				break;
			case Canvas.LEFT:
				scrollX = getOffsetX() - scrollStep;
				edge = container.getLeftFocus() == null ? 1 : 0;
				largeFocus = (focused != null) && (focused.getRect().getSize().getX() > getWidth()) ? 1 : 0;
				if ((pastEnd = scrollX < 0 ? 1 : 0) != 0) {
					scrollX = 0;
				}
				break;
			}
			container.setCyclicFocus(cyclic);
			// With no target, or when the target is this container or the focused widget, the view
			// just scrolls.
			if ((component == null) || (component == this) || (component == focused)) {
				placeInside(scrollX, scrollY, viewWidth, viewHeight, this);
				return false;
			}
			// A target already fully inside the current view gives true. Otherwise, when it is
			// outside this subtree, not visible at the new offset, too large, or at an edge, the
			// view scrolls only if not past the end and the target is not visible now.
			if (((!(containsDescendant(component)) || (!Bounds.intersects(component.getAbsoluteX(), component.getAbsoluteY(), component.getWidth(), component.getHeight(), getAbsoluteX() + scrollX, getAbsoluteY() + scrollY, viewWidth, viewHeight))) || (largeFocus != 0) || (edge != 0)) && (!((getAbsoluteX() + getOffsetX() <= component.getAbsoluteX()) && (getAbsoluteY() + getOffsetY() <= component.getAbsoluteY())
					&& (getAbsoluteX() + getOffsetX() + viewWidth >= component.getAbsoluteX() + component.getWidth()) && (getAbsoluteY() + getOffsetY() + viewHeight >= component.getAbsoluteY() + component.getHeight())))) {
				if (pastEnd == 0) {
					if (!(Bounds.intersects(component.getAbsoluteX(), component.getAbsoluteY(), component.getWidth(), component.getHeight(), getAbsoluteX() + getOffsetX(), getAbsoluteY() + getOffsetY(), viewWidth, viewHeight))) {
						placeInside(scrollX, scrollY, viewWidth, viewHeight, this);
						return false;
					}
				}
				return true;
			}
			return true;
		}
		return true;
	}

	/**
	 * Scans from the last child back. For a non-overlapping layout the first hit wins, descending
	 * into a container when the hit is not selectable; an overlapping layout (requiresRevalidate)
	 * keeps searching lower children until it finds a selectable one. Falls back to this
	 * container, or null when the point is outside.
	 */
	public final Widget findComponentAt(int x, int y) {
		int i = children.size();
		boolean overlapping = false;
		Widget found = null;
		overlapping = getLayout().requiresRevalidate();
		for (i--; i >= 0; i--) {
			Widget child;
			if ((child = getChild(i)).containsPoint(x, y)) {
				found = child;
				if (!overlapping) {
					if (found.isSelectable()) {
						break;
					}
				}
				if ((child instanceof WidgetContainer)) {
					found = ((WidgetContainer) child).findComponentAt(x, y);
				}
				if (!overlapping || found.isSelectable()) {
					break;
				}
			}
		}
		if (found != null) {
			return found;
		}
		if (containsPoint(x, y)) {
			return this;
		}
		return null;
	}

	public void handleMouseEnter(int[] xs, int[] ys) {
		Widget target;
		// Only the first coordinate pair is used.
		if (((target = findComponentAt(xs[0], ys[0])) != null) && (target.isSelectable())) {
			target.requestFocus();
		}
		super.pointerHover(xs[0], ys[0]);
	}

	public void pointerPressed(int x, int y) {
		Widget target;
		// A press on the container itself gets the default handling; a press on a child is
		// forwarded to it; a press outside is ignored.
		if ((target = findComponentAt(x, y)) == this) {
			super.pointerPressed(x, y);
		} else if (target != null) {
			target.pointerPressed(x, y);
		}
	}

	protected Point calcPreferredSize() {
		Point point = layout.getPreferredSize(this);
		Style style;
		// A bordered, non-empty size grows to the border's minimum; a zero dimension is left as it
		// is.
		if (((style = getStyle()).getBorder() != null) && ((point.getX() != 0) && (point.getY() != 0))) {
			point.setX(Math.max(style.getBorder().getMinWidth(), point.getX()));
			point.setY(Math.max(style.getBorder().getMinHeight(), point.getY()));
		}
		return point;
	}

	public final boolean needsHorizontalScroll() {
		if ((expandX) && (getContentSize().getX() > getWidth())) {
			return true;
		}
		return false;
	}

	public final boolean needsVerticalScroll() {
		// Vertical scrolling is also needed whenever a scrollbar is present.
		if ((expandY) && ((getContentSize().getY() > getHeight()) || (hasScrollbar()))) {
			return true;
		}
		return false;
	}

	public final int getSideGap() {
		// With no host the gap is 0.
		if (host == null) {
			if (expandY) {
				return 0;
			}
			return 0;
		}
		return super.getSideGap();
	}

	public final int getInsetWidth() {
		return 0;
	}

	public void setExpandX(boolean expand) {
		expandX = expand;
	}

	public void setExpandY(boolean expand) {
		expandY = expand;
	}

	public void setExpand(boolean expand) {
		setExpandX(expand);
		setExpandY(expand);
	}

	public final void setVisibleAll(boolean visible) {
		// Acts only when visibility changes, and passes the new value down the whole subtree.
		if (isVisible() != visible) {
			super.setVisibleAll(visible);
			int i = children.size();
			for (int j = 0; j < i; j++) {
				getChild(j).setVisibleAll(visible);
			}
		}
	}

	public final Widget findFocusableChild() {
		int i = children.size();
		for (int j = 0; j < i; j++) {
			Widget child;
			// Hidden children and their subtrees are skipped; a container with focusSkip can still
			// be returned itself if it is selectable.
			if ((child = getChild(j)).isVisible()) {
				if (child.isSelectable()) {
					return child;
				}
				if (((child instanceof WidgetContainer)) && (!((WidgetContainer) child).focusSkip)) {
					Widget descendant;
					if ((descendant = ((WidgetContainer) child).findFocusableChild()) != null) {
						return descendant;
					}
				}
			}
		}
		return null;
	}

	private void applyDisplayState(boolean active) {
		int i = children.size();
		// Descendants are handled deepest first; each one gets the focus flag and a matching focus
		// event.
		for (int j = 0; j < i; j++) {
			Widget child;
			if (((child = getChild(j)) instanceof WidgetContainer)) {
				((WidgetContainer) child).applyDisplayState(active);
			}
			child.setFocus(active);
			if (active) {
				child.fireFocusGained(child);
			} else {
				child.fireFocusLost(child);
			}
		}
	}

	public void paintOpaque(Widget2 graphics) {
		int paintOwn = 1;
		WidgetContainer container = this;
		// skip the own background while a single unpadded, equally sized child covers it completely
		for (;;) {
			Style style;
			// Follows a chain of single, unpadded children of equal size, stopping at the first
			// mismatch.
			if ((container.children.size() != 1) || ((style = container.getStyle()).getPaddingForScreen(0) != 0) || (
				style.getPaddingForScreen(1) != 0) || (style.getPaddingForScreen(
				2) != 0) || (style.getPaddingForScreen(3) != 0)) {
				break;
			}
			Widget child;
			if ((child = container.getChild(0)).getWidth() != container.getWidth()) {
				break;
			}
			if (child.getHeight() != container.getHeight()) {
				break;
			}
			// Only a child whose transparency low byte is 255 lets the own background be skipped;
			// otherwise the search goes down into it if it is a container.
			if ((child.getStyle().getTransparency() & 0xFF) == 255) {
				paintOwn = 0;
				break;
			}
			if (!(child instanceof WidgetContainer)) {
				break;
			}
			container = (WidgetContainer) child;
		}

		if (paintOwn != 0) {
			super.paintOpaque(graphics);
		}
	}

	final void setFocusSkip(boolean skip) {
		focusSkip = skip;
	}

	final boolean isFocusSkip() {
		return focusSkip;
	}
}
