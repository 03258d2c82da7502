package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A screen: a title area, a content pane and a menu bar of soft-key commands. It keeps the focused
 * widget, hands keys and pointer events to it, moves the focus with the arrow keys and drives the
 * animations of its widgets.
 */
public class Container extends WidgetContainer {
	// title area at the top
	public final WidgetContainer titleArea;
	private final WidgetContainer contentPane;
	ItemPanel menuBar;

	private Widget focused;
	private boolean cyclicFocus = true;
	// whether the last walk of findNextFocus wrapped around to the other end
	private boolean wrapped;
	private Widget pressedWidget;
	private WidgetContainer dragTarget;
	private int pressX;
	private int pressY;
	// the pointer moved far enough since the press to scroll instead of tapping
	private boolean dragged;

	// pixels the pointer must move before a press turns into a drag
	private static final int DRAG_DISTANCE = 6;

	private final Vector animated = new Vector();
	private final Vector commandListeners = new Vector();
	private final Hashtable keyListeners = new Hashtable();
	private final Vector screenHandlers = new Vector();

	public Container() {
		super(new BorderLayout());
		setStyleClass("Form");
		titleArea = new WidgetContainer(new BorderLayout());
		titleArea.setStyleClass("TitleArea");
		// the parts of the screen let its own background through
		titleArea.getUnselectedStyle().setTransparency((byte) 0);
		contentPane = new WidgetContainer(new FlowLayout((byte) 0));
		contentPane.setStyleClass("ContentPane");
		contentPane.getUnselectedStyle().setTransparency((byte) 0);
		contentPane.setExpandY(true);
		super.addChildWithConstraints("North", titleArea);
		super.addChildWithConstraints("Center", contentPane);
		menuBar = createMenuBar();
		menuBar.init(this);
	}

	private static ItemPanel createMenuBar() {
		try {
			Class skin = Application.getInstance().getPainter().getMenuBarClass();
			if (skin != null) {
				return (ItemPanel) skin.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ItemPanel();
	}

	// ---- structure ----

	/**
	 * The title area above the content.
	 */
	public final WidgetContainer getHeaderBar() {
		return titleArea;
	}

	public final ItemPanel getCommandBar() {
		return menuBar;
	}

	public void setLayout(LayoutManager layout) {
		contentPane.setLayout(layout);
	}

	public void addChild(Widget child) {
		contentPane.addChild(child);
	}

	public void addChildWithConstraints(Object constraints, Widget child) {
		contentPane.addChildWithConstraints(constraints, child);
	}

	public void addChildAt(int index, Widget child) {
		contentPane.addChildAt(index, child);
	}

	public void removeChild(Widget child) {
		contentPane.removeChild(child);
	}

	public void removeAllChildren() {
		contentPane.removeAllChildren();
	}

	/**
	 * Adds a widget around the content pane, beside the title area and the menu bar.
	 */
	public final void dock(Object constraints, Widget child) {
		super.addChildWithConstraints(constraints, child);
	}

	public final void setScrollable(boolean scrollable) {
		contentPane.setExpandY(scrollable);
	}

	/**
	 * Scrolls the scrollable ancestor of the given widget so that it becomes visible.
	 */
	public final void scrollComponentToVisible(Widget w) {
		if (w == null) {
			return;
		}
		WidgetContainer p = w.getParent();
		while (p != null) {
			if (p.isScrollable()) {
				p.placeComponent(w);
				return;
			}
			p = p.getParent();
		}
	}

	// ---- showing ----

	/**
	 * Shows this screen on the display.
	 */
	public void attach() {
		Container previous = Platform.getInstance().getCurrent();
		if (previous != null && previous != this) {
			previous.release();
		}
		fitToDisplay();
		setValid(true);
		realize();
		layoutContainer();
		if (focused == null) {
			Widget first = contentPane.findFocusableChild();
			if (first != null) {
				setFocused(first, false);
			}
		}
		Platform.getInstance().setCurrent(this);
	}

	boolean isOnScreen() {
		return isVisible() && isAttached();
	}

	/**
	 * Lays the screen out again at the display size and paints it.
	 */
	public void relayout() {
		fitToDisplay();
		setValid(true);
		realize();
		layoutContainer();
		repaint();
	}

	/**
	 * Takes the whole display, or the size given to the screen.
	 */
	private void fitToDisplay() {
		setX(0);
		setY(0);
		Point size = fixedSize();
		setWidth(size != null ? size.getX() : Platform.getInstance().getWidth());
		setHeight(size != null ? size.getY() : Platform.getInstance().getHeight());
	}

	/**
	 * Called when the display changes its size: lays the screen out again.
	 */
	protected void onSizeChanged(int width, int height) {
		relayout();
	}

	// ---- painting ----

	/**
	 * The screen's background is painted by paint together with the content, so a screen that paints
	 * itself only once (the splash) leaves the display as it is when it is repainted.
	 */
	void paintOwnBackground(Widget2 graphics) {
	}

	/**
	 * Paints the background of the screen, then its parts.
	 */
	public void paint(Widget2 graphics) {
		paintBackground(graphics);
		super.paint(graphics);
	}

	// ---- focus ----

	public final Widget getFocused() {
		return focused;
	}

	/**
	 * Moves the focus to the given widget (or nowhere), optionally scrolling it into view.
	 */
	public final void setFocused(Widget w, boolean scroll) {
		// a group (a form row) passes the focus on to the widget it stands for
		if (w != null && !w.isSelectable() && w.getFocusTarget() != null) {
			w = w.getFocusTarget();
		}
		if (focused == w) {
			if (w != null) {
				w.repaint();
			}
			return;
		}
		Widget old = focused;
		focused = w;
		if (old != null) {
			changeFocus(old, false);
		}
		if (w != null) {
			changeFocus(w, true);
			if (scroll) {
				scrollComponentToVisible(w);
			}
		}
	}

	private static void changeFocus(Widget w, boolean gained) {
		Style before = w.getUnselectedStyle();
		w.setFocus(gained);
		if (gained) {
			w.onFocusGained();
			w.fireFocusGained(w);
			for (WidgetContainer p = w.getParent(); p != null; p = p.getParent()) {
				if (p instanceof PanelSelector) {
					((PanelSelector) p).focusMoved(w);
				}
			}
		} else {
			w.onFocusLost();
			w.fireFocusLost(w);
		}
		if (!sameMetrics(before, w.getSelectedStyle())) {
			// the focused style takes another size: lay the screen out again
			w.setValid(true);
		}
		w.repaint();
	}

	private static boolean sameMetrics(Style a, Style b) {
		if (a == b) {
			return true;
		}
		if (a.getFont() != b.getFont()) {
			return false;
		}
		for (int side = 0; side < 4; side++) {
			if (a.getPaddingFor(false, side) != b.getPaddingFor(false, side) || a.getMarginFor(false, side) != b.getMarginFor(false, side)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the focus to the widget without painting or scrolling.
	 */
	final void setFocusedQuietly(Widget w) {
		focused = w;
		if (w != null) {
			w.setFocus(true);
		}
	}

	/**
	 * Whether the focus wraps from the last widget to the first.
	 */
	public final boolean isCyclicFocus() {
		return cyclicFocus;
	}

	public final void setCyclicFocus(boolean cyclicFocus) {
		this.cyclicFocus = cyclicFocus;
	}

	public final Widget getUpFocus() {
		return findNextFocus(Canvas.UP);
	}

	public final Widget getDownFocus() {
		return findNextFocus(Canvas.DOWN);
	}

	public final Widget getLeftFocus() {
		return findNextFocus(Canvas.LEFT);
	}

	public final Widget getRightFocus() {
		return findNextFocus(Canvas.RIGHT);
	}

	private Widget findNextFocus(int direction) {
		wrapped = false;
		if (focused != null) {
			Widget preset = null;
			switch (direction) {
			case Canvas.UP:
				preset = focused.getFocusUp();
				break;
			case Canvas.DOWN:
				preset = focused.getFocusDown();
				break;
			case Canvas.LEFT:
				preset = focused.focusLeft;
				break;
			case Canvas.RIGHT:
				preset = focused.focusRight;
				break;
			}
			if (preset != null) {
				return preset;
			}
		}
		Vector candidates = new Vector();
		collectFocusable(contentPane, candidates);
		if (candidates.isEmpty()) {
			return null;
		}
		if (focused == null || !candidates.contains(focused)) {
			return (Widget) candidates.elementAt(0);
		}
		int fx = focused.getAbsoluteX() + focused.getOffsetX();
		int fy = focused.getAbsoluteY() + focused.getOffsetY();
		int fw = focused.getWidth();
		int fh = focused.getHeight();
		Widget best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < candidates.size(); i++) {
			Widget c = (Widget) candidates.elementAt(i);
			if (c == focused) {
				continue;
			}
			int cx = c.getAbsoluteX() + c.getOffsetX();
			int cy = c.getAbsoluteY() + c.getOffsetY();
			int along;
			int across;
			switch (direction) {
			case Canvas.UP:
				along = fy - (cy + c.getHeight());
				across = distance(fx, fw, cx, c.getWidth());
				if (cy >= fy) {
					continue;
				}
				break;
			case Canvas.DOWN:
				along = cy - (fy + fh);
				across = distance(fx, fw, cx, c.getWidth());
				if (cy <= fy) {
					continue;
				}
				break;
			case Canvas.LEFT:
				along = fx - (cx + c.getWidth());
				across = distance(fy, fh, cy, c.getHeight());
				if (cx >= fx || across > 0) {
					continue;
				}
				break;
			default:
				along = cx - (fx + fw);
				across = distance(fy, fh, cy, c.getHeight());
				if (cx <= fx || across > 0) {
					continue;
				}
				break;
			}
			int d = Math.max(0, along) * 4 + across;
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		if (best == null && cyclicFocus && (direction == Canvas.UP || direction == Canvas.DOWN) && !canScroll(direction)) {
			// wrap around to the other end, once the view holding the focus is at its end; the view first scrolls
			// there, as a list builds only the rows near its view
			WidgetContainer view = scrollingView(focused);
			for (int y = -1; view != null && y != view.getOffsetY();) {
				y = view.getOffsetY();
				view.scrollTo(direction == Canvas.DOWN ? 0 : Math.max(0, view.getContentSize().getY() - view.getHeight()));
			}
			candidates.removeAllElements();
			collectFocusable(contentPane, candidates);
			best = (Widget) (direction == Canvas.DOWN ? candidates.firstElement() : candidates.lastElement());
			if (best == focused) {
				best = null;
			}
			wrapped = best != null;
		}
		// a strip of tabs is entered at the selected panel's tab, not at the nearest one (a list may drop the focused
		// row as a wrap scrolls it away)
		if (best != null && (wrapped || best.getParent() != focused.getParent()) && best.getParent().getParent() instanceof PanelSelector) {
			best = ((PanelSelector) best.getParent().getParent()).entryFor(best);
		}
		return best;
	}

	/** Whether the scrolling view that moves the focus can still move up or down. */
	private boolean canScroll(int direction) {
		WidgetContainer p = scrollingView(focused);
		return p != null && (direction == Canvas.UP ? p.getOffsetY() > 0 : p.getOffsetY() < p.getContentSize().getY() - p.getHeight());
	}

	/** The widget, if it scrolls, or the nearest of its parents that scrolls: the view moveFocus scrolls first; or null. */
	private static WidgetContainer scrollingView(Widget w) {
		WidgetContainer scroller = w instanceof WidgetContainer ? (WidgetContainer) w : w.getParent();
		while (scroller != null && !scroller.isScrollable()) {
			scroller = scroller.getParent();
		}
		return scroller;
	}

	// spans that only touch are apart (1, not 0): Left and Right pass over a grid's row above or below, Down and Up take
	// the cell under (over) the focused one before the cell beside that
	private static int distance(int start1, int size1, int start2, int size2) {
		if (start2 + size2 <= start1) {
			return start1 - (start2 + size2) + 1;
		}
		if (start1 + size1 <= start2) {
			return start2 - (start1 + size1) + 1;
		}
		return 0;
	}

	private static void collectFocusable(WidgetContainer parent, Vector into) {
		int count = parent.getChildCount();
		// keys pressed while another tab's panel slides into view go to that panel
		int viewX = parent.viewX();
		for (int i = 0; i < count; i++) {
			Widget child = parent.getChild(i);
			// the menu bar is worked with the soft keys, not reached by moving the focus
			if (!child.isVisible() || child instanceof ItemPanel) {
				continue;
			}
			// a widget a fixed (not scrolling) view leaves out of sight, like another tab's panel, is not reached
			if (!parent.isScrollable() && parent.getWidth() > 0 && (child.getX() + child.getWidth() <= viewX
					|| child.getX() >= viewX + parent.getWidth())) {
				continue;
			}
			if (child.isSelectable()) {
				into.addElement(child);
			} else if (child instanceof WidgetContainer) {
				collectFocusable((WidgetContainer) child, into);
			}
		}
	}

	private void moveFocus(int gameAction) {
		// the view holding the focus, taken before a wrap scrolls the focused row out of a list
		WidgetContainer scroller = scrollingView(focused);
		Widget next;
		switch (gameAction) {
		case Canvas.UP:
			next = getUpFocus();
			break;
		case Canvas.DOWN:
			next = getDownFocus();
			break;
		case Canvas.LEFT:
			next = getLeftFocus();
			break;
		case Canvas.RIGHT:
			next = getRightFocus();
			break;
		default:
			return;
		}
		// a scrollable container first scrolls until the next widget is in view; a wrap has already scrolled
		if (scroller == null || wrapped || scroller.dragChild(gameAction, next)) {
			if (next != null) {
				setFocused(next, true);
			}
		}
	}

	// ---- keys ----

	/**
	 * A key was pressed while this screen is shown.
	 */
	public void onKeyPressed(int keyCode) {
		if (menuBar.isNavKey(keyCode)) {
			menuBar.keyPressed(keyCode);
			return;
		}
		int gameAction = Platform.getInstance().getGameAction(keyCode);
		if (focused != null && focused.getContainer() == this) {
			if (focused.isEnabled()) {
				focused.keyPressed(keyCode);
			}
			if (focused == null) {
				focusFirst();
				return;
			}
			moveFocus(gameAction);
		} else {
			focusFirst();
			if (focused == null) {
				contentPane.dragChild(gameAction, null);
			}
		}
	}

	/**
	 * A key was released while this screen is shown.
	 */
	public void onKeyReleased(int keyCode) {
		if (menuBar.isNavKey(keyCode)) {
			menuBar.keyReleased(keyCode);
			return;
		}
		int gameAction = Platform.getInstance().getGameAction(keyCode);
		if (focused != null && focused.getContainer() == this && focused.isEnabled()) {
			focused.keyReleased(keyCode);
		}
		fireKeyListeners(gameAction, keyCode);
	}

	/**
	 * A key is held down.
	 */
	public void onKeyRepeated(int keyCode) {
		int gameAction = Platform.getInstance().getGameAction(keyCode);
		if (gameAction == Canvas.UP || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
			onKeyPressed(keyCode);
			onKeyReleased(keyCode);
		}
	}

	private void focusFirst() {
		Widget first = contentPane.findFocusableChild();
		if (first != null) {
			setFocused(first, true);
		}
	}

	/**
	 * Registers a listener for the release of the given game key.
	 */
	public final void addKeyListener(int gameAction, Keyed listener) {
		Integer key = new Integer(gameAction);
		Vector listeners = (Vector) keyListeners.get(key);
		if (listeners == null) {
			listeners = new Vector();
			keyListeners.put(key, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public final void removeKeyListener(int gameAction, Keyed listener) {
		Vector listeners = (Vector) keyListeners.get(new Integer(gameAction));
		if (listeners != null) {
			listeners.removeElement(listener);
		}
	}

	private void fireKeyListeners(int gameAction, int keyCode) {
		Vector listeners = (Vector) keyListeners.get(new Integer(gameAction));
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		ItemHolder event = new ItemHolder(this, gameAction);
		fire(listeners, event);
	}

	private static void fire(Vector listeners, ItemHolder event) {
		Keyed[] copy = new Keyed[listeners.size()];
		listeners.copyInto(copy);
		for (int i = 0; i < copy.length && !event.isCancelled(); i++) {
			copy[i].update(event);
		}
	}

	// ---- pointer ----

	/**
	 * The pointer was pressed on this screen.
	 */
	public void onPointerPressed(int px, int py) {
		pressedWidget = null;
		dragTarget = null;
		dragged = false;
		pressX = px;
		pressY = py;
		Widget target = findComponentAt(px, py);
		if (target == null || target == this) {
			super.pointerPressed(px, py);
			return;
		}
		Widget lead = target.findOwner();
		if (lead != null) {
			target = lead;
		}
		WidgetContainer scroller = target instanceof WidgetContainer ? (WidgetContainer) target : target.getParent();
		while (scroller != null && !scroller.isScrollable()) {
			scroller = scroller.getParent();
		}
		if (scroller != null) {
			dragTarget = scroller;
			scroller.startDrag(px, py);
		}
		if (target.isEnabled()) {
			pressedWidget = target;
			if (target.isSelectable()) {
				setFocused(target, false);
			}
			target.pointerPressed(px, py);
		}
	}

	/**
	 * The pointer moves while pressed on this screen.
	 */
	public void pointerDragged(int px, int py) {
		if (dragTarget != null) {
			if (!dragged && Math.abs(px - pressX) + Math.abs(py - pressY) > DRAG_DISTANCE) {
				dragged = true;
			}
			if (dragged) {
				dragTarget.pointerDragged(px, py);
				return;
			}
		}
		Widget target = pressedWidget != null ? pressedWidget : findComponentAt(px, py);
		if (target != null && target != this) {
			target.pointerDragged(px, py);
		}
	}

	/**
	 * The pointer moves over the screen without a press.
	 */
	protected void onPointerHover(int px, int py) {
		handleMouseEnter(new int[] {px}, new int[] {py});
	}

	/**
	 * The pointer was released on this screen.
	 */
	public void onPointerReleased(int px, int py) {
		Widget target = pressedWidget != null ? pressedWidget : findComponentAt(px, py);
		pressedWidget = null;
		if (dragTarget != null) {
			dragTarget.pointerReleased(px, py);
		}
		if (!dragged && target != null && target != this && target != dragTarget && target.isEnabled()) {
			target.pointerReleased(px, py);
		}
		dragTarget = null;
		dragged = false;
		if (!screenHandlers.isEmpty()) {
			fire(screenHandlers, new ItemHolder(this, px, py));
		}
	}

	/**
	 * Registers a listener for taps on the screen; it gets the tap position.
	 */
	public final void addScreenHandler(Keyed handler) {
		if (!screenHandlers.contains(handler)) {
			screenHandlers.addElement(handler);
		}
	}

	public final void removeScreenHandler(Keyed handler) {
		screenHandlers.removeElement(handler);
	}

	// ---- commands ----

	public final void addCommand(KeyedValue command, int slot) {
		menuBar.setSlot(command, slot);
	}

	public final void removeAllCommands() {
		menuBar.clearSlots();
	}

	public final void addCommandListener(Keyed listener) {
		if (!commandListeners.contains(listener)) {
			commandListeners.addElement(listener);
		}
	}

	public final void removeCommandListener(Keyed listener) {
		commandListeners.removeElement(listener);
	}

	/**
	 * Runs the command carried by the event, then hands the event to the command listeners
	 * unless the command cancelled it.
	 */
	public final void dispatch(ItemHolder event) {
		Object payload = event.getPayload();
		if (payload instanceof Keyed) {
			((Keyed) payload).update(event);
		}
		if (!event.isCancelled() && !commandListeners.isEmpty()) {
			fire(commandListeners, event);
		}
	}

	/**
	 * A chosen command that its own handler left (a dialog's "No", which only closes the dialog). The
	 * command listeners, the screens, take each event they hear for one of their widgets', so a command
	 * is not handed to them.
	 */
	public void runCommand(KeyedValue command) {
	}

	// ---- animations ----

	public final void registerAnimated(EventSink sink) {
		if (!animated.contains(sink)) {
			animated.addElement(sink);
		}
	}

	public final void removeEventSink(EventSink sink) {
		animated.removeElement(sink);
	}

	final boolean isAnimating(EventSink sink) {
		return animated.contains(sink);
	}

	/**
	 * Advances the animations of this screen and asks for those that changed to be painted.
	 */
	public final void repaintAnimations() {
		if (animate()) {
			repaint();
		}
		EventSink[] sinks = new EventSink[animated.size()];
		animated.copyInto(sinks);
		for (int i = 0; i < sinks.length; i++) {
			EventSink sink = sinks[i];
			if (sink.animate()) {
				if (sink instanceof Widget) {
					((Widget) sink).repaint();
				} else {
					Platform.getInstance().getCanvas().addEvent(sink);
				}
			}
		}
	}
}
