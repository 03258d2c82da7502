/*
 * Abstract base for painting widgets: subclasses draw and size buttons, check boxes, labels, radio
 * buttons and text areas, while this class keeps the shared scrollbar styles and display flags.
 * The four scroll widgets exist only to carry the Scroll, HorizontalScroll, ScrollThumb and
 * HorizontalScrollThumb style classes. initParts creates them, getScrollbarWidth does so on
 * demand, and reset recreates them and asks the platform to relayout. The spec getters read the
 * parts without creating them, so one of those three must have run first.
 */
package unnamed;

public abstract class ScrollBarPainter {

	private Widget verticalScroll, horizontalScroll, scrollThumb, horizontalThumb;

	/**
	 * No setter exists, so getScrollDelay always returns 50.
	 */
	private long scrollDelay = 50;
	/**
	 * Changes only through setActive, and only when effects are supported.
	 */
	private boolean active;

	private int trackColor = 0xCCCCCC;

	private boolean showThumb = true;

	private int thumbAlpha = 150;

	private boolean fadeEnabled = true;

	private boolean rightToLeft;

	private boolean wrapTextDefault = true;

	private Class menuBarClass = ItemPanel.class;

	/**
	 * Empty by default; subclasses override it to react when a view's layout changes.
	 */
	public void onLayoutChanged(final Widget view) {
	}

	public abstract void paintButton(final Widget2 g, final BaseScreen button);

	public abstract void paintCheckBox(final Widget2 g, final BaseScreen box);

	public abstract void paintLabel(final Widget2 g, final ScrollingLabel label);

	public abstract void paintRadioButton(Widget2 g, final BaseScreen button);

	public abstract void paintTextArea(Widget2 g, final BaseItem area);

	public abstract Point getButtonPreferredSize(BaseScreen button);

	public abstract Point getCheckBoxPreferredSize(BaseScreen box);

	public abstract Point getLabelPreferredSize(ScrollingLabel label);

	public abstract Point getRadioButtonPreferredSize(BaseScreen button);

	public abstract Point getTextAreaPreferredSize(BaseItem area, boolean preferred);

	/**
	 * Copies the widget style's font and foreground colour onto the graphics before text is drawn.
	 */
	public static void applyFontAndColor(Widget2 graphics, final Widget widget) {
		final Style style = widget.getStyle();

		graphics.setFont(style.getFont());
		graphics.setColor(style.getFgColor());
	}

	/**
	 * Sum of the vertical scroll style's margins and paddings on sides 2 and 3: margins 1 and 1
	 * with paddings 2 and 2 give 6.
	 */
	public int getScrollbarWidth() {
		if (verticalScroll == null) {
			initParts();
		}
		final Style spec = verticalScroll.getStyle();
		return spec.getMarginFor(false, 2) + spec.getMarginFor(false, 3) +
				spec.getPaddingForOrientation(false, 2) +
				spec.getPaddingForOrientation(false, 3);
	}

	public final Style getVerticalSpec() {
		return verticalScroll.getStyle();
	}

	public final Style getThumbSpec() {
		return scrollThumb.getStyle();
	}

	public final Style getHorizontalSpec() {
		return horizontalScroll.getStyle();
	}

	public final Style getHorizontalThumbSpec() {
		return horizontalThumb.getStyle();
	}

	public final int getTrackColor() {
		return trackColor;
	}

	public final boolean isShowThumb() {
		return showThumb;
	}

	public final void setShowThumb(final boolean showThumb) {
		this.showThumb = showThumb;
	}

	public final int getThumbAlpha() {
		return thumbAlpha;
	}

	public final Class getMenuBarClass() {
		return menuBarClass;
	}

	public final void setMenuBarClass(final Class menuBarClass) {
		this.menuBarClass = menuBarClass;
	}

	public final long getScrollDelay() {
		return scrollDelay;
	}

	protected void initParts() {
		verticalScroll = new ScrollingLabel();
		verticalScroll.setStyleClass("Scroll");

		horizontalScroll = new ScrollingLabel();
		horizontalScroll.setStyleClass("HorizontalScroll");

		scrollThumb = new ScrollingLabel();
		scrollThumb.setStyleClass("ScrollThumb");

		horizontalThumb = new ScrollingLabel();
		horizontalThumb.setStyleClass("HorizontalScrollThumb");
	}

	/**
	 * New parts pick up the current styles; the relayout then applies the new sizes.
	 */
	public void reset() {
		initParts();

		Platform.getInstance().relayout();
	}

	/**
	 * Ignored when Application.effectsSupported is false, so active keeps its old value; switching
	 * on requests a repaint, switching off does not.
	 */
	public final void setActive(final boolean s) {
		if (Application.effectsSupported) {
			active = s;
			if (s) {
				Platform.requestRepaint();
			}
		}
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isFadeEnabled() {
		return fadeEnabled;
	}

	public final boolean isRightToLeft() {
		return rightToLeft;
	}

	public final void setRightToLeft(final boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	public final boolean isWrapTextDefault() {
		return wrapTextDefault;
	}
}
