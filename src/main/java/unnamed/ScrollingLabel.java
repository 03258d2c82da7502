/*
 * Label widget with text and an optional icon that hands painting and preferred size to the
 * application painter. It can scroll its text like a marquee: startScroll registers it with its
 * container's animation and records timing, then each animate call after scrollDelay moves
 * scrollOffset by 2 pixels in the current direction, and stopScroll resets it. Setting text also
 * sets the text position from the platform, and computeTextWidth and isOverflowing tell the
 * painter whether the text needs scrolling.
 */
package unnamed;

public class ScrollingLabel extends Widget {
    /**
     * Horizontal text shift in pixels; falls while scrolling forward, rises otherwise, reset to 0
     * by stopScroll.
     */
    private int scrollOffset;
    /**
     * Starts at 1 and resetMode sets it to 0; here it is only read back through getMode.
     */
    private int mode;
    private Image2 icon;
    private String text;
    /**
     * One of 0 to 3; positions 2 and 3 take the icon's width from the text width in
     * computeTextWidth.
     */
    private int textPosition;
    private int gap;
    /**
     * True between startScroll and stopScroll; onShow uses it to re-register the label for
     * animation.
     */
    private boolean running;
    private boolean scrollEnabled;
    /**
     * With scrollDelay, gates animate: the offset moves only once more than scrollDelay ms have
     * passed since this time.
     */
    private long lastUpdateTime;
    private long scrollDelay;
    /**
     * Direction of the offset change; startScroll flips it for right-to-left labels.
     */
    private boolean scrollForward;
    private boolean wrapText;
    /**
     * These four paddings are kept apart from the Style paddings; this class only stores them and
     * returns them.
     */
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    private int paddingRight;

    public ScrollingLabel(final String text) {
        this.text = "";
        this.mode = 1;
        this.textPosition = 3;
        this.gap = 2;
        this.scrollOffset = 0;
        this.running = false;
        this.scrollEnabled = true;
        this.wrapText = true;
        this.setStyleClass("Label");
        this.text = text;
        // A null text skips the platform position lookup and keeps position 3.
        if (this.text != null) {
            this.setTextPosition(Platform.getInstance().positionFor(this.text));
        }
        this.setFocusable(false);
        // The painter's default replaces the initial true here, unlike in the style-class
        // constructor.
        this.wrapText = Application.getInstance().getPainter().isWrapTextDefault();
    }

    /**
     * Uses the given style class and keeps text position 3 and wrapText true without asking the
     * platform or painter.
     */
    ScrollingLabel(final String text, final String styleClass) {
        this.text = "";
        this.mode = 1;
        this.textPosition = 3;
        this.gap = 2;
        this.scrollOffset = 0;
        this.running = false;
        this.scrollEnabled = true;
        this.wrapText = true;
        this.text = text;
        this.setFocusable(false);
        this.setStyleClass(styleClass);
    }

    public ScrollingLabel() {
        this("");
    }

    public ScrollingLabel(final Image2 icon) {
        this("");
        this.icon = icon;
    }

    /**
     * A null text is stored as is and keeps the previous position; the label is then marked valid
     * and repainted.
     */
    public void setText(final String text) {
        this.text = text;
        if (this.text != null) {
            this.setTextPosition(Platform.getInstance().positionFor(this.text));
        }
        this.setValid(true);
        this.repaint();
    }

    void onShow() {
        super.onShow();
        // A focused label may start scrolling when it is shown, but only with a DefaultLookAndFeel
        // painter.
        if (this.isFocused()) {
            final ScrollBarPainter painter;
            if ((painter = Application.getInstance().getPainter()) instanceof DefaultLookAndFeel) {
                ((DefaultLookAndFeel)painter).startScrollIfNeeded(this);
            }
        }
        // A scroll already running is re-registered with the container, except when the label
        // serves as a renderer.
        if (this.scrollEnabled && this.running && !this.isRenderer()) {
            this.getContainer().registerAnimated(this);
        }
    }

    public String getText() {
        return this.text;
    }

    public final void setIcon(final Image2 icon) {
        // Setting the same icon again does nothing; a new animated icon is registered for
        // animation by checkAnimation.
        if (this.icon == icon) {
            return;
        }
        this.icon = icon;
        this.setValid(true);
        this.checkAnimation();
        this.repaint();
    }

    void checkAnimation() {
        super.checkAnimation();
        if (this.icon != null && this.icon.isAnimated()) {
            final Container form = this.getContainer();
            if (form != null) {
                form.registerAnimated(this);
            }
        }
    }

    public final Image2 getIcon() {
        return this.icon;
    }

    public void setAlignment(final int n) {
        this.getSelectedStyle().setTextAlignment(n);
        this.getUnselectedStyle().setTextAlignment(n);
    }

    public final void resetMode() {
        this.mode = 0;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setTextPosition(final int textPosition) {
        // Only positions 0 to 3 are accepted; any other value throws.
        if (textPosition == 2 || textPosition == 3 || textPosition == 1 || textPosition == 0) {
            this.textPosition = textPosition;
            return;
        }
        throw new IllegalArgumentException(new StringBuffer().append("Text position can't be set to ").append(textPosition).toString());
    }

    public final int getTextPosition() {
        return this.textPosition;
    }

    public final int getGap() {
        return this.gap;
    }

    public void paint(final Widget2 g) {
        Application.getInstance().getPainter().paintLabel(g, this);
    }

    protected Point calcPreferredSize() {
        return Application.getInstance().getPainter().getLabelPreferredSize(this);
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final void setScrollOffset(final int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public final boolean isOverflowing() {
        if (!this.scrollEnabled) {
            return false;
        }
        final int textWidth = this.getStyle().getFont().stringWidth(this.getText());
        final int computeTextWidth = this.computeTextWidth();
        // True only when scrolling is enabled, the available width is positive and the text is
        // wider: 150 px of text in 120 px gives true, in 0 px false.
        return textWidth > computeTextWidth && computeTextWidth > 0;
    }

    Image2 getIconObject() {
        return this.icon;
    }

    /**
     * Widget width less the style paddings for sides 3 and 2 (resolved for right-to-left), less
     * the icon width when the icon sits beside the text: 200 - 4 - 4 - 16 gives 176.
     */
    int computeTextWidth() {
        final Style style = this.getStyle();
        final int width = this.getWidth() - style.getPaddingFor(this.isRtl(), 3) - style.getPaddingFor(this.isRtl(), 2);
        final Image2 iconObject;
        // Icons placed left or right of the text take space from it
        if ((iconObject = this.getIconObject()) != null && (this.textPosition == 3 || this.textPosition == 2)) {
            return width - iconObject.getWidth();
        }
        return width;
    }

    public final void startScroll(final long scrollDelay, final boolean forward) {
        // Does nothing once scrolling has been disabled.
        if (!this.scrollEnabled) {
            return;
        }
        // Renderers are not registered with a container; their scrolling is driven by whoever
        // paints them.
        if (!this.isRenderer()) {
            final Container form;
            if ((form = this.getContainer()) != null) {
                form.registerAnimated(this);
            }
        }
        // The first step comes only after scrollDelay ms from now.
        this.lastUpdateTime = System.currentTimeMillis();
        this.scrollDelay = scrollDelay;
        this.running = true;
        this.scrollForward = forward;
        if (this.isRtl()) {
            this.scrollForward = !this.scrollForward;
        }
    }

    public final void stopScroll() {
        this.running = false;
        this.scrollOffset = 0;
        // Besides stopping, the offset goes back to 0 and the label leaves the animation list.
        this.deregisterAnimated();
    }

    final void onHook() {
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void disableScroll() {
        // No method in this class turns scrolling back on.
        this.scrollEnabled = false;
    }

    public final boolean isScrollEnabled() {
        return this.scrollEnabled;
    }

    public final void setWrapText(final boolean wrapText) {
        this.wrapText = wrapText;
    }

    public final boolean isWrapText() {
        return this.wrapText;
    }

    public boolean animate() {
        int moved = 0;
        // With a 50 ms delay, a call 51 ms after the last step moves a forward scroll from 0 to -2
        // and restarts the timer.
        if (this.running && this.lastUpdateTime + this.scrollDelay < System.currentTimeMillis()) {
            final long now = System.currentTimeMillis();
            this.lastUpdateTime = now;
            if (this.scrollForward) {
                this.scrollOffset -= 2;
            }
            else {
                this.scrollOffset += 2;
            }
            moved = 1;
        }
        // An animated icon is stepped on every call, whether or not the text scrolls.
        if (this.icon != null && this.icon.isAnimated()) {
            this.icon.animate();
        }
        // True when the offset moved or the superclass reports a change.
        return super.animate() || moved != 0;
    }

    public final void setPadding(final int paddingTop, final int paddingLeft, final int paddingBottom, final int paddingRight) {
        this.paddingTop = paddingTop;
        this.paddingLeft = paddingLeft;
        this.paddingBottom = paddingBottom;
        this.paddingRight = paddingRight;
    }

    public final int getPaddingTop() {
        return this.paddingTop;
    }

    public final int getPaddingLeft() {
        return this.paddingLeft;
    }

    public final int getPaddingBottom() {
        return this.paddingBottom;
    }

    public final int getPaddingRight() {
        return this.paddingRight;
    }
}
