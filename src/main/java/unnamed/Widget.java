package unnamed;

import java.util.Hashtable;

/**
 * Base of every visual element: bounds, preferred size, styles, focus, painting, scrolling,
 * key and pointer handling. Containers nest widgets and a Container (screen) shows them.
 */
public class Widget implements EventSink {
	private int x;
	private int y;
	private int width;
	private int height;
	private Bounds region;

	// horizontal and vertical scroll position of the content
	protected int offsetX;
	protected int scrollOffset;

	private Point preferredSize;
	private boolean sizeFixed;
	private Point contentSize;
	// the preferred size and the scroll size must be calculated again
	boolean needsLayout = true;
	boolean scrollSizeDirty = true;

	// a container with a lead widget routes this widget's events to the lead
	boolean attached;
	// set for widgets that only draw the cells of a list
	boolean renderer;
	// the screen this widget was prepared on, while it is on it
	Container host;

	private Style normalStyle;
	private Style selectedStyle;
	private Style pressedStyle;
	private Style disabledStyle;
	private String styleClass;
	private String tag;
	private Hashtable properties;

	private WidgetContainer parent;
	private boolean focusable = true;
	private boolean focused;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean initialized;
	private boolean rtl;
	private boolean scrollVisible = true;
	private boolean draggable;
	private int fixedWidth;

	private Widget focusUp;
	private Widget focusDown;
	Widget focusLeft;
	Widget focusRight;

	private Bounds dirtyRegion;
	// paints the style's colour, image or gradient when the style has no painter of its own
	private Handler backgroundPainter;
	private EventDispatcher focusListeners;

	private int dragStartX;
	private int dragStartY;
	private int dragScrollX;
	private int dragScrollY;

	public Widget() {
		rtl = Application.getInstance().getPainter().isRightToLeft();
	}

	// ---- geometry ----

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(Point size) {
		setWidth(size.getX());
		setHeight(size.getY());
	}

	/**
	 * The bounds of this widget relative to its parent, as a rectangle kept up to date.
	 */
	public final Bounds getRegion() {
		if (region == null) {
			region = new Bounds();
		}
		region.setX(getX());
		region.setY(getY());
		Point size = region.getSize();
		size.setX(getWidth());
		size.setY(getHeight());
		return region;
	}

	/**
	 * The part of this widget that should be scrolled into view when it gets the focus.
	 */
	public Bounds getRect() {
		return getRegion();
	}

	public int getAbsoluteX() {
		int result = getX() - getOffsetX();
		WidgetContainer p = getParent();
		if (p != null) {
			result += p.getAbsoluteX();
		}
		return result;
	}

	public int getAbsoluteY() {
		int result = getY() - getOffsetY();
		WidgetContainer p = getParent();
		if (p != null) {
			result += p.getAbsoluteY();
		}
		return result;
	}

	public final int getContentX() {
		return getX() + getStyle().getPaddingFor(isRtl(), 2);
	}

	public final int getContentY() {
		return getY() + getStyle().getPaddingForScreen(0);
	}

	public final int getContentWidth() {
		Style style = getStyle();
		return getWidth() - style.getPaddingFor(isRtl(), 2) - style.getPaddingFor(isRtl(), 3);
	}

	public final int getContentHeight() {
		Style style = getStyle();
		return getHeight() - style.getPaddingForScreen(0) - style.getPaddingForScreen(1);
	}

	/** Same as getHeight(): the height the widget was given. */
	public final int getAvailHeight() {
		return getHeight();
	}

	public boolean containsPoint(int px, int py) {
		int absX = getAbsoluteX() + getOffsetX();
		int absY = getAbsoluteY() + getOffsetY();
		return px >= absX && px < absX + getWidth() && py >= absY && py < absY + getHeight();
	}

	// ---- preferred size ----

	/**
	 * Calculates the size this widget would like to have; subclasses measure their content.
	 */
	protected Point calcPreferredSize() {
		Style style = getStyle();
		return new Point(style.getPaddingFor(false, 2) + style.getPaddingFor(false, 3),
				style.getPaddingFor(false, 0) + style.getPaddingFor(false, 1));
	}

	private Point preferredSize() {
		if (needsLayout || preferredSize == null) {
			needsLayout = false;
			if (!sizeFixed || preferredSize == null) {
				Point calculated = calcPreferredSize();
				if (preferredSize == null) {
					preferredSize = calculated;
				} else if (!sizeFixed) {
					preferredSize.setX(calculated.getX());
					preferredSize.setY(calculated.getY());
				}
			}
		}
		return preferredSize;
	}

	/**
	 * The width this widget would like to have; an invisible widget takes no room.
	 */
	public int getPreferredWidth() {
		if (!visible) {
			return 0;
		}
		if (fixedWidth > 0) {
			return fixedWidth;
		}
		return preferredSize().getX();
	}

	public int getPreferredHeight() {
		if (!visible) {
			return 0;
		}
		return preferredSize().getY();
	}

	/**
	 * Fixes the preferred size; null goes back to the calculated size. The widget takes the size at
	 * once (a list cell placed by its list has no layout to size it); a layout sizes it again.
	 */
	public void setPreferredSize(Point size) {
		if (size == null) {
			sizeFixed = false;
			preferredSize = null;
			needsLayout = true;
			return;
		}
		sizeFixed = true;
		preferredSize = new Point(size.getX(), size.getY());
		setWidth(size.getX());
		setHeight(size.getY());
	}

	/**
	 * The preferred size as a point.
	 */
	public final Point getLayoutHint() {
		return new Point(getPreferredWidth(), getPreferredHeight());
	}

	/**
	 * Fixes the preferred height, keeping the calculated width.
	 */
	public final void setMinHeight(int height) {
		Point size = preferredSize();
		sizeFixed = true;
		preferredSize = new Point(size.getX(), height);
	}

	/**
	 * The preferred size set from outside, or null while it is calculated.
	 */
	final Point fixedSize() {
		return sizeFixed ? preferredSize : null;
	}

	public final int getFixedWidth() {
		return fixedWidth;
	}

	public final void setFixedWidth(int fixedWidth) {
		this.fixedWidth = fixedWidth;
		setValid(true);
	}

	/**
	 * Whether the scroll bars of this widget are painted.
	 */
	public final void setScrollVisible(boolean scrollVisible) {
		this.scrollVisible = scrollVisible;
	}

	/**
	 * Marks the preferred size for calculation; the scroll size follows.
	 */
	public void setValid(boolean valid) {
		needsLayout = valid;
		if (valid) {
			scrollSizeDirty = true;
			WidgetContainer p = getParent();
			if (p != null) {
				p.propagateValidity(true);
			}
		}
	}

	/**
	 * The size of the scrollable content.
	 */
	public final Point getContentSize() {
		// a list marks needsLayout when its cells change (GridListView), so the content is measured again then too
		if (scrollSizeDirty || needsLayout || contentSize == null) {
			scrollSizeDirty = false;
			contentSize = calcContentSize();
		}
		return contentSize;
	}

	Point calcContentSize() {
		return calcPreferredSize();
	}

	/**
	 * Called after the widget was laid out: keeps the scroll position inside the new content.
	 */
	void laidOut() {
		if (needsVerticalScroll() && scrollOffset > 0 && scrollOffset + getHeight() > getContentSize().getY()) {
			scrollOffset = Math.max(0, getContentSize().getY() - getHeight());
		}
		if (needsHorizontalScroll() && offsetX > 0 && offsetX + getWidth() > getContentSize().getX()) {
			offsetX = Math.max(0, getContentSize().getX() - getWidth());
		}
	}

	// ---- scrolling ----

	public final int getOffsetX() {
		return offsetX;
	}

	public final int getOffsetY() {
		return scrollOffset;
	}

	protected void scrollToX(int scrollX) {
		offsetX = scrollX;
		repaint();
	}

	/**
	 * Moves the vertical scroll position.
	 */
	public void scrollTo(int scrollY) {
		scrollOffset = scrollY;
		repaint();
	}

	public boolean needsHorizontalScroll() {
		return false;
	}

	public boolean needsVerticalScroll() {
		return false;
	}

	/**
	 * Whether the content of this widget scrolls in either direction.
	 */
	public boolean isScrollable() {
		return needsHorizontalScroll() || needsVerticalScroll();
	}

	/**
	 * Whether a scroll bar is shown even when the content fits.
	 */
	public boolean hasScrollbar() {
		return false;
	}

	/**
	 * The room taken at the side by the vertical scroll bar.
	 */
	public int getSideGap() {
		if (needsVerticalScroll() && scrollVisible) {
			return Application.getInstance().getPainter().getScrollbarWidth();
		}
		return 0;
	}

	/** The top of the first row that begins between y and limit (a list's), or -1. */
	int rowTop(int y, int limit) {
		return -1;
	}

	/**
	 * Scrolls so that the given rectangle becomes visible. The rectangle is given in the coordinates of
	 * the parent of the given widget; for this widget itself they are the coordinates of its content.
	 * Returns whether the scroll position changed.
	 */
	public boolean placeInside(int rx, int ry, int rw, int rh, Widget target) {
		if (isScrollable()) {
			int scrollX = offsetX;
			int scrollY = scrollOffset;
			int relX = rx;
			int relY = ry;
			WidgetContainer p = target == null ? null : target.getParent();
			while (p != this) {
				if (p == null) {
					relX = rx;
					relY = ry;
					break;
				}
				relX += p.getX();
				relY += p.getY();
				p = p.getParent();
			}
			// the view is the whole widget, its padding included: a rectangle of the view's size at the scroll
			// position (a key that has nowhere to move the focus) leaves the view where it is
			int viewW = getWidth();
			int viewH = getHeight();
			if (needsHorizontalScroll()) {
				if (relX < scrollX) {
					scrollX = relX;
				} else if (relX + rw > scrollX + viewW) {
					scrollX = relX + rw - viewW;
				}
				scrollX = Math.max(0, Math.min(scrollX, getContentSize().getX() - getWidth()));
			}
			if (needsVerticalScroll()) {
				if (relY < scrollY) {
					scrollY = relY;
				} else if (relY + rh > scrollY + viewH) {
					scrollY = Math.max(relY + rh - viewH, rowTop(relY + rh - viewH, relY));
				}
				scrollY = Math.max(0, Math.min(scrollY, getContentSize().getY() - getHeight()));
			}
			boolean moved = scrollX != offsetX || scrollY != scrollOffset;
			if (scrollX != offsetX) {
				scrollToX(scrollX);
			}
			if (scrollY != scrollOffset) {
				scrollTo(scrollY);
			}
			return moved;
		}
		WidgetContainer outer = getParent();
		if (outer != null) {
			return outer.placeInside(rx + getX(), ry + getY(), rw, rh, outer);
		}
		return false;
	}

	public final boolean placeInBounds(Bounds rect, Widget target) {
		return placeInside(rect.getX(), rect.getY(), rect.getSize().getX(), rect.getSize().getY(), target);
	}

	// ---- styles ----

	public Style getStyle() {
		if (!enabled && disabledStyle != null) {
			return disabledStyle;
		}
		if (focused) {
			return getSelectedStyle();
		}
		return getUnselectedStyle();
	}

	public final Style getUnselectedStyle() {
		if (normalStyle == null) {
			normalStyle = loadStyle(false);
		}
		return normalStyle;
	}

	public final Style getSelectedStyle() {
		if (selectedStyle == null) {
			selectedStyle = loadStyle(true);
		}
		return selectedStyle;
	}

	public final Style getPressedStyle() {
		if (pressedStyle == null) {
			return getSelectedStyle();
		}
		return pressedStyle;
	}

	private Style loadStyle(boolean selected) {
		Style style = null;
		if (styleClass != null) {
			style = selected ? Application.getInstance().getAltStyle(styleClass) : Application.getInstance().getStyle(styleClass);
		}
		if (style == null) {
			style = selected && normalStyle != null ? new Style(normalStyle) : new Style();
		}
		registerStyle(style);
		return style;
	}

	/**
	 * Makes a style report its changes to this widget.
	 */
	protected final void registerStyle(Style style) {
		if (style != null) {
			style.owner = this;
		}
	}

	public void setStyle(Style style) {
		normalStyle = style;
		registerStyle(style);
		setValid(true);
		repaint();
	}

	public void setFocusStyle(Style style) {
		selectedStyle = style;
		registerStyle(style);
		if (focused) {
			setValid(true);
		}
		repaint();
	}

	/** Same as setFocusStyle(style). */
	public final void setSelectedStyle(Style style) {
		setFocusStyle(style);
	}

	public void setPressedStyle(Style style) {
		pressedStyle = style;
		registerStyle(style);
	}

	/** The alternative (pressed) style: same as setPressedStyle. */
	public void setAltStyle(Style style) {
		setPressedStyle(style);
	}

	public void setDisabledStyle(Style style) {
		disabledStyle = style;
		registerStyle(style);
	}

	/**
	 * Sets the style class and loads its styles from the theme.
	 */
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
		normalStyle = null;
		selectedStyle = null;
		setValid(true);
	}

	// ---- names and properties ----

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final Object getProperty(String key) {
		if (properties == null) {
			return null;
		}
		return properties.get(key);
	}

	public final void setProperty(String key, Object value) {
		if (properties == null) {
			if (value == null) {
				return;
			}
			properties = new Hashtable();
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	// ---- hierarchy ----

	public WidgetContainer getParent() {
		return parent;
	}

	final void setParentContainer(WidgetContainer parent) {
		this.parent = parent;
	}

	/**
	 * The screen that shows this widget, or null while it is not on one.
	 */
	public Container getContainer() {
		if (this instanceof Container) {
			return (Container) this;
		}
		WidgetContainer p = getParent();
		while (p != null) {
			if (p instanceof Container) {
				return (Container) p;
			}
			p = p.getParent();
		}
		return null;
	}

	/**
	 * The outermost ancestor of this widget.
	 */
	public final Widget getRoot() {
		Widget w = this;
		while (w.getParent() != null) {
			w = w.getParent();
		}
		return w;
	}

	/**
	 * The lead widget that handles the events of this one, or null.
	 */
	public Widget findOwner() {
		WidgetContainer p = getParent();
		if (p != null) {
			return p.findOwner();
		}
		return null;
	}

	/**
	 * Whether a rendering on the screen is wanted: visible and on a shown screen.
	 */
	boolean isOnScreen() {
		if (!visible) {
			return false;
		}
		Container form = getContainer();
		return form != null && form.isOnScreen();
	}

	// ---- focus ----

	public boolean isSelectable() {
		return focusable && enabled && visible;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * Sets the focus flag only; the screen decides which widget holds the focus.
	 */
	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	/**
	 * The widget that takes the focus in place of this one: this widget when it can hold the focus,
	 * else its lead widget or its first focusable descendant.
	 */
	public Widget getFocusTarget() {
		if (isSelectable()) {
			return this;
		}
		Widget lead = findOwner();
		if (lead != null) {
			return lead;
		}
		if (this instanceof WidgetContainer) {
			return ((WidgetContainer) this).findFocusableChild();
		}
		return null;
	}

	public void requestFocus() {
		Container form = getContainer();
		if (form != null && form != this) {
			form.setFocused(this, true);
		}
	}

	public final Widget getFocusUp() {
		return focusUp;
	}

	public final Widget getFocusDown() {
		return focusDown;
	}

	public final void setFocusUp(Widget w) {
		focusUp = w;
	}

	public final void setFocusDown(Widget w) {
		focusDown = w;
	}

	public final void setPrevFocus(Widget w) {
		focusLeft = w;
	}

	public final void setNextFocus(Widget w) {
		focusRight = w;
	}

	public final void addFocusListener(ItemListener listener) {
		if (focusListeners == null) {
			focusListeners = new EventDispatcher();
		}
		focusListeners.addListener(listener);
	}

	/**
	 * Tells the focus listeners of this widget that the given widget gained the focus.
	 */
	void fireFocusGained(Widget item) {
		if (focusListeners != null) {
			focusListeners.dispatchItem(item);
		}
	}

	/**
	 * Tells the focus listeners of this widget that the given widget lost the focus.
	 */
	void fireFocusLost(Widget item) {
		if (focusListeners != null) {
			focusListeners.dispatchItem(item);
		}
	}

	/**
	 * Called when this widget gains the focus.
	 */
	void onFocusGained() {
		onActivate();
	}

	/**
	 * Called when this widget loses the focus.
	 */
	void onFocusLost() {
	}

	/**
	 * Hook for subclasses that react to gaining the focus.
	 */
	protected void onActivate() {
	}

	// ---- flags ----

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			// an invisible widget takes no room: the layout changes
			setValid(true);
		}
	}

	/**
	 * Sets the visibility of this widget and of the widgets inside it.
	 */
	public void setVisibleAll(boolean visible) {
		setVisible(visible);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			repaint();
		}
	}

	/**
	 * Whether this widget only draws list cells and is never on a screen itself.
	 */
	public final boolean isRenderer() {
		return renderer;
	}

	public boolean isRtl() {
		return rtl;
	}

	public void setRtl(boolean rtl) {
		this.rtl = rtl;
	}

	// ---- life cycle ----

	public final boolean isAttached() {
		return initialized;
	}

	/**
	 * Prepares this widget when its screen is shown or it joins a shown screen.
	 */
	void realize() {
		if (!initialized) {
			initialized = true;
			host = getContainer();
			if (isScrollable() && isRtl() && needsHorizontalScroll()) {
				offsetX = Math.max(0, getContentSize().getX() - getWidth());
			}
			checkAnimation();
			onShow();
		}
	}

	/**
	 * Releases this widget when it leaves a shown screen.
	 */
	void release() {
		if (initialized) {
			initialized = false;
			onHide();
			deregisterAnimated();
			host = null;
		}
	}

	/**
	 * Hook called once the widget is on a shown screen.
	 */
	void onShow() {
	}

	/**
	 * Hook called when the widget leaves the shown screen.
	 */
	void onHide() {
	}

	/**
	 * Registers this widget for animation when its background image is animated.
	 */
	void checkAnimation() {
		Image2 background = getStyle().getBgImage();
		if (background != null && background.isAnimated()) {
			Container form = getContainer();
			if (form != null) {
				form.registerAnimated(this);
			}
		}
	}

	public final void deregisterAnimated() {
		Container form = getContainer();
		if (form != null) {
			form.removeEventSink(this);
		}
	}

	/**
	 * Whether the screen is animating this widget at the moment.
	 */
	public final boolean isEventSink() {
		Container form = getContainer();
		return form != null && form.isAnimating(this);
	}

	// ---- painting ----

	/**
	 * Paints the content of the widget; subclasses draw themselves here.
	 */
	public void paint(Widget2 g) {
	}

	/**
	 * Draws the background of the widget: the style's painter, image or colour.
	 */
	public void paintBackground(Widget2 g) {
		Style style = getStyle();
		BorderBase border = style.getBorder();
		if (border != null && border.isBackgroundPainter()) {
			// the border fills the background in place of the style
			border.paintBackground(g, this);
			return;
		}
		Handler painter = style.getBgPainter();
		if (painter == null) {
			if (backgroundPainter == null) {
				backgroundPainter = new LayoutPainter(this);
			}
			painter = backgroundPainter;
		}
		painter.paint(g, new Bounds(getX(), getY(), getWidth(), getHeight()));
	}

	static void paintStyleBackground(Widget2 g, Style style, int px, int py, int pw, int ph) {
		if (pw <= 0 || ph <= 0) {
			return;
		}
		Image2 image = style.getBgImage();
		if (image == null) {
			if (style.getTransparency() != 0) {
				g.setColor(style.getBackgroundColor());
				g.fillRect(px, py, pw, ph, style.getTransparency());
			}
			return;
		}
		int iw = image.getWidth();
		int ih = image.getHeight();
		if (style.getBgType() == 1 && (iw != pw || ih != ph)) {
			// the style keeps its own image; the image keeps its copy scaled to the size
			g.paintIcon(image.scaled(pw, ph), px, py);
		} else if (style.getBgType() == 2 && iw > 0 && ih > 0) {
			for (int ix = px; ix < px + pw; ix += iw) {
				for (int iy = py; iy < py + ph; iy += ih) {
					g.paintIcon(image, ix, iy);
				}
			}
		} else {
			g.paintIcon(image, px, py);
		}
	}

	/**
	 * Paints the background of the ancestors behind this widget: a widget may leave its own background
	 * unpainted (a list's cell paints only the row it shows).
	 */
	public void paintOpaque(Widget2 g) {
		int absX = getAbsoluteX() + getOffsetX();
		int absY = getAbsoluteY() + getOffsetY();
		paintAncestors(g, getParent(), absX, absY, getWidth(), getHeight());
	}

	private static void paintAncestors(Widget2 g, WidgetContainer p, int absX, int absY, int w, int h) {
		if (p == null) {
			return;
		}
		Style style = p.getStyle();
		if ((style.getTransparency() & 0xFF) != 255 || style.getBgImage() != null) {
			paintAncestors(g, p.getParent(), absX, absY, w, h);
		}
		int px = p.getAbsoluteX() + p.getOffsetX();
		int py = p.getAbsoluteY() + p.getOffsetY();
		int[] clip = g.getClip();
		g.clipRect(absX, absY, w, h);
		// the parent paints its background at its own coordinates inside its parent
		g.translate(px - p.getX(), py - p.getY());
		p.paintBackground(g);
		g.translate(p.getX() - px, p.getY() - py);
		g.setClip(clip);
	}

	/**
	 * Paints this widget with background, content, scroll bar and border. The graphics are translated
	 * to the parent's coordinates unless standalone is true, in which case the widget is painted
	 * alone (for instance when only it was repainted) with its parents' offsets and clips.
	 */
	public void paintWidget(Widget2 g, boolean standalone) {
		if (!visible) {
			return;
		}
		if (standalone && !isOnScreen()) {
			// queued for painting, then taken off its screen (a closed popup's soft key): nothing to paint
			return;
		}
		if (standalone) {
			int[] clip = g.getClip();
			int tx = 0;
			int ty = 0;
			WidgetContainer p = getParent();
			while (p != null) {
				tx += p.getX() - p.getOffsetX();
				ty += p.getY() - p.getOffsetY();
				g.clipRect(p.getAbsoluteX() + p.getOffsetX(), p.getAbsoluteY() + p.getOffsetY(), p.getWidth(), p.getHeight());
				p = p.getParent();
			}
			g.clipRect(tx + getX(), ty + getY(), getWidth(), getHeight());
			paintOpaque(g);
			g.translate(tx, ty);
			paintSelf(g);
			// widgets laid over this one (a popup over the screen holding it) are painted again on top
			Widget component = this;
			int fx = tx;
			int fy = ty;
			for (WidgetContainer a = getParent(); a != null; component = a, a = a.getParent()) {
				g.translate(fx - tx, fy - ty);
				a.paintChildrenAfter(g, component, getAbsoluteX() + getOffsetX(), getAbsoluteY() + getOffsetY(), getWidth(), getHeight(), true);
				g.translate(tx - fx, ty - fy);
				fx -= a.getX() - a.getOffsetX();
				fy -= a.getY() - a.getOffsetY();
			}
			g.translate(-tx, -ty);
			g.setClip(clip);
			return;
		}
		paintSelf(g);
	}

	/**
	 * Paints the background under the content when the widget is painted; a screen paints it in paint.
	 */
	void paintOwnBackground(Widget2 g) {
		paintBackground(g);
	}

	private void paintSelf(Widget2 g) {
		int[] clip = g.getClip();
		if (!Bounds.intersects(clip[0], clip[1], clip[2], clip[3], getX(), getY(), getWidth(), getHeight())) {
			return;
		}
		g.clipRect(getX(), getY(), getWidth(), getHeight());
		paintOwnBackground(g);
		// the content moves by the scroll offsets, as getAbsoluteX/getAbsoluteY count them (a panel view scrolls too)
		int sx = offsetX;
		int sy = scrollOffset;
		g.translate(-sx, -sy);
		paint(g);
		g.translate(sx, sy);
		if (isScrollable() && scrollVisible) {
			paintScrollbars(g);
		}
		paintForeground(g);
		g.setClip(clip);
	}

	/**
	 * Draws the border of the style.
	 */
	public void paintForeground(Widget2 g) {
		BorderBase border = getStyle().getBorder();
		if (border != null) {
			g.setColor(getStyle().getFgColor());
			border.paint(g, this);
		}
	}

	/**
	 * Draws the scroll bars over the content with the look and feel's scroll styles.
	 */
	protected void paintScrollbars(Widget2 g) {
		ScrollBarPainter painter = Application.getInstance().getPainter();
		if (needsVerticalScroll()) {
			int barWidth = painter.getScrollbarWidth();
			int contentHeight = getContentSize().getY();
			int viewHeight = getHeight();
			if (contentHeight > 0 && barWidth > 0) {
				int barX = isRtl() ? getX() : getX() + getWidth() - barWidth;
				paintStyleBackground(g, painter.getVerticalSpec(), barX, getY(), barWidth, viewHeight);
				int thumbHeight = Math.max(barWidth, viewHeight * viewHeight / contentHeight);
				int range = Math.max(1, contentHeight - viewHeight);
				int thumbY = getY() + (viewHeight - thumbHeight) * Math.min(scrollOffset, range) / range;
				paintStyleBackground(g, painter.getThumbSpec(), barX, thumbY, barWidth, thumbHeight);
			}
		}
		if (needsHorizontalScroll()) {
			int barHeight = painter.getScrollbarWidth();
			int contentWidth = getContentSize().getX();
			int viewWidth = getWidth();
			if (contentWidth > 0 && barHeight > 0) {
				int barY = getY() + getHeight() - barHeight;
				paintStyleBackground(g, painter.getHorizontalSpec(), getX(), barY, viewWidth, barHeight);
				int thumbWidth = Math.max(barHeight, viewWidth * viewWidth / contentWidth);
				int range = Math.max(1, contentWidth - viewWidth);
				int thumbX = getX() + (viewWidth - thumbWidth) * Math.min(offsetX, range) / range;
				paintStyleBackground(g, painter.getHorizontalThumbSpec(), thumbX, barY, thumbWidth, barHeight);
			}
		}
	}

	/**
	 * Asks for this widget to be painted again with the next screen update.
	 */
	public void repaint() {
		if (getWidth() > 0 && getHeight() > 0 && isOnScreen()) {
			Platform.getInstance().getCanvas().addEvent(this);
		}
	}

	/**
	 * The part waiting to be painted again, in screen coordinates, or null for all of it.
	 */
	public final Bounds getDirtyRegion() {
		return dirtyRegion;
	}

	public final void setDirtyRegion(Bounds dirtyRegion) {
		this.dirtyRegion = dirtyRegion;
	}

	// ---- animation (EventSink) ----

	/**
	 * Advances animations; returns true when the widget must be painted again.
	 */
	public boolean animate() {
		Image2 background = getStyle().getBgImage();
		if (background != null && background.isAnimated()) {
			background.animate();
			return true;
		}
		return false;
	}

	public void paintAnimation(Widget2 g) {
		paintWidget(g, true);
	}

	// ---- keys and pointer ----

	/**
	 * A key was pressed while this widget had the focus.
	 */
	public void keyPressed(int keyCode) {
	}

	/**
	 * A key was released while this widget had the focus.
	 */
	public void keyReleased(int keyCode) {
	}

	/**
	 * The pointer was pressed on this widget.
	 */
	public void pointerPressed(int px, int py) {
		if (isScrollable()) {
			startDrag(px, py);
		}
	}

	/**
	 * Remembers where a drag that scrolls this widget starts.
	 */
	final void startDrag(int px, int py) {
		dragStartX = px;
		dragStartY = py;
		dragScrollX = offsetX;
		dragScrollY = scrollOffset;
		draggable = true;
	}

	/**
	 * The pointer moved over this widget while it was pressed.
	 */
	public void pointerDragged(int px, int py) {
		if (isScrollable() && draggable) {
			if (needsHorizontalScroll()) {
				int sx = dragScrollX + dragStartX - px;
				sx = Math.max(0, Math.min(sx, getContentSize().getX() - getWidth()));
				if (sx != offsetX) {
					scrollToX(sx);
				}
			}
			if (needsVerticalScroll()) {
				int sy = dragScrollY + dragStartY - py;
				sy = Math.max(0, Math.min(sy, getContentSize().getY() - getHeight()));
				if (sy != scrollOffset) {
					scrollTo(sy);
				}
			}
		}
	}

	/**
	 * The pointer moves over this widget without being pressed.
	 */
	public void pointerHover(int px, int py) {
		pointerDragged(px, py);
	}

	/**
	 * The pointer was released on this widget.
	 */
	public void pointerReleased(int px, int py) {
		draggable = false;
	}
}
