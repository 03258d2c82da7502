/*
 * Horizontal slider. paint draws an optional three-part track, fills the part up to the current
 * value with a style background, and centres an optional thumb image on the end of the fill.
 * Values change through pointer presses and LEFT/RIGHT keys, but only after enableDrag. Each
 * change, and each FIRE confirmation on non-touch devices, is dispatched to the listeners added
 * through addListener. Track and thumb images are static, so one set is shared by every slider,
 * and the superclass's start and stop scrolling methods are turned into no-ops.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class SliderComponent extends ScrollingLabel {

    /**
     * setValue does not clamp this value. Key input keeps it within minValue to maxValue, and
     * pointer input maps into that range.
     */
    private int value;
    private int maxValue = 100;
    private int minValue = 0;
    private boolean dragging;
    private EventDispatcher thumbTracker = new EventDispatcher();
    private int step = 4;
    /**
     * valueStyle fills the track normally and fillStyle fills it when focused. Both come from the
     * style class name plus "Full".
     */
    private Style valueStyle;
    private Style fillStyle;
    private static Image2 thumbImage;
    private static Image2 trackLeft;
    private static Image2 trackRight;
    private static Image2 trackMiddle;

    public SliderComponent() {
        this("Slider", "SliderFull");
    }

    /**
     * Starts unfocusable, so keys reach the slider only after enableDrag. setStyleClass already
     * loads the "Full" styles for the class name, and the lines after it load them again from
     * valueStyleName, which the public constructor passes as the same name.
     */
    private SliderComponent(String styleName, String valueStyleName) {
        setFocusable(false);
        setStyleClass(styleName);

        this.valueStyle = Application.getInstance().getStyle(valueStyleName);
        this.fillStyle = Application.getInstance().getAltStyle(valueStyleName);

        registerStyle(this.valueStyle);
        registerStyle(this.fillStyle);

        setAlignment(4);
    }

    public static void setTrackImages(Image2 leftImage, Image2 rightImage, Image2 middleImage) {
        trackLeft = leftImage;
        trackRight = rightImage;
        trackMiddle = middleImage;
    }

    public final void setStyleClass(String selector) {
        super.setStyleClass(selector);

        this.valueStyle = Application.getInstance().getStyle(selector + "Full");
        this.fillStyle = Application.getInstance().getAltStyle(selector + "Full");

        registerStyle(this.valueStyle);
        registerStyle(this.fillStyle);
    }

    public final void startScrolling() {
    }

    public final void stopScrolling() {
    }

    public final boolean isScrolling() {
        return super.isRunning();
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int newValue) {
        this.value = newValue;
        repaint();
    }

    /**
     * Width is half the screen. Height is one default font line, or two when dragging is on and
     * the device is a touch screen. A border's minimum size wins if it is larger. Example: a
     * screen 240 wide and a font 14 high give 120 by 14, or 120 by 28.
     */
    protected final Point calcPreferredSize() {
        Style style = this.getStyle();

        int minW = 0;
        int minH = 0;

        if (style.getBorder() != null) {
            minW = Math.max(style.getBorder().getMinWidth(), minW);
            minH = Math.max(style.getBorder().getMinHeight(), minH);
        }

        if (Platform.getInstance().isTouchScreen() && this.dragging) {
            return new Point(
                    Math.max(minW, Platform.getInstance().getWidth() / 2),
                    Math.max(minH, Font2.getDefault().getHeight() << 1));
        }

        return new Point(
                Math.max(minW, Platform.getInstance().getWidth() / 2),
                Math.max(minH, Font2.getDefault().getHeight()));
    }

    public final void paint(Widget2 gfx) {
        super.paint(gfx);

        int prevX = gfx.getClipX();
        int prevY = gfx.getClipY();
        int prevW = gfx.getClipWidth();
        int prevH = gfx.getClipHeight();

        int width = this.getContentWidth();
        int height = this.getContentHeight();

        // The track is drawn only when all three images are set.
        if (trackLeft != null && trackRight != null && trackMiddle != null) {
            int originX = this.getContentX();
            int originY = this.getContentY();

            // Left end cap
            int offsetY = (height - trackLeft.getHeight()) / 2;
            gfx.paintIcon(trackLeft, originX, originY + offsetY);

            // Right end cap
            offsetY = (height - trackRight.getHeight()) / 2;
            gfx.paintIcon(trackRight, originX + width - trackRight.getWidth(), originY + offsetY);

            // Clip to the section between the end caps
            gfx.clipRect(originX + trackLeft.getWidth(), originY,
                    width - trackLeft.getWidth() - trackRight.getWidth(), height);

            // Tile the track image across that section
            offsetY = (height - trackMiddle.getHeight()) / 2;
            // Tiling starts at the left edge of the content and runs the full width; the clip set
            // above hides the tiles under the end caps.
            for (int x = originX; x < originX + width; x += trackMiddle.getWidth()) {
                gfx.paintIcon(trackMiddle, x, originY + offsetY);
            }

            // Restore previous clip
            gfx.setClip(prevX, prevY, prevW, prevH);
        }

        // Clip to the filled portion of the track
        int originY = this.getContentY();
        int originX = this.getContentX();
        // Multiplying before dividing stops the integer result from collapsing to 0. Example:
        // content width 200, value 25 and range 0 to 100 give 200*25/100 = 50 pixels.
        int fillWidth = (this.getContentWidth() * (this.value - this.minValue)) / (this.maxValue - this.minValue);
        gfx.clipRect(originX, originY, fillWidth, height);
        // The background is painted over the whole content area, but the clip limits it to the
        // fill.
        paintStyleBackground(gfx, isFocused() ? this.fillStyle : this.valueStyle, originX, originY, width, height);

        // Restore previous clip
        gfx.setClip(prevX, prevY, prevW, prevH);

        // Only draw the thumb if we have an image to display
        if (thumbImage == null) {
            return;
        }

        // Calculate thumb position
        int thumbX = originX + fillWidth - thumbImage.getWidth() / 2;
        thumbX = Math.max(this.getContentX(), thumbX);
        thumbX = Math.min(this.getContentX() + this.getContentWidth() - thumbImage.getWidth(), thumbX);
        int thumbY = originY + (height - thumbImage.getHeight()) / 2;
        gfx.paintIcon(thumbImage, thumbX, thumbY);
    }

    /**
     * Turns on pointer and key input and makes the slider focusable.
     */
    public final void enableDrag() {
        this.dragging = true;
        setFocusable(true);
    }

    public final void pointerPressed(int x, int y) {
        this.updateValueFromX(x, y);
    }

    /**
     * Takes the pointer position relative to the widget's absolute X, clamps it to 0 to
     * contentWidth, scales it to the range and rounds to the nearest value. Example: width 200,
     * range 0 to 100 and offset 101 give 10100/200 = 50.5, so the value becomes 51.
     */
    public final void updateValueFromX(int eventX, int eventY) {
        if (!this.dragging) {
            return;
        }

        eventX = Math.max(0, Math.min(eventX - getAbsoluteX(), getContentWidth()));
        final int scaled = eventX * (this.maxValue - this.minValue);
        final float fraction = (float) scaled / getContentWidth();
        setValue(this.minValue + (int) (fraction + 0.5f));
        updateTracker(this.value);
    }

    public final void pointerReleased(int x, int y) {
        if (!this.dragging) {
            return;
        }
    }

    /**
     * LEFT and RIGHT move by step, clamped to the range, notify listeners and return without
     * passing the key on. FIRE confirms on non-touch devices and then, like any other key, goes to
     * the superclass. Without dragging, only FIRE on non-touch devices is handled here.
     */
    public final void keyPressed(int code) {
        if (this.dragging && isFocused()) {
            switch (Platform.getInstance().getGameAction(code)) {
                case Canvas.LEFT:
                    setValue((byte) Math.max(this.minValue, this.value - this.step));
                    updateTracker(this.value);
                    return;
                case Canvas.RIGHT:
                    setValue((byte) Math.min(this.maxValue, this.value + this.step));
                    updateTracker(this.value);
                    return;
                case Canvas.FIRE:
                    if (!Platform.getInstance().isTouchScreen()) {
                        this.fireAction();
                    }
                    break;
            }
        } else if (!Platform.getInstance().isTouchScreen() &&
                Platform.getInstance().getGameAction(code) == Canvas.FIRE) {
            this.fireAction();
        }

        super.keyPressed(code);
    }

    /**
     * Lowers the step from 4 to 1 for finer key moves.
     */
    public final void setStepSmall() {
        this.step = 1;
    }

    private void updateTracker(int value) {
        thumbTracker.dispatch(value);
    }

    // the fire key confirms the value: the listeners get it once more
    private void fireAction() {
        updateTracker(this.value);
    }

    public final void addListener(ListChangeListener listener) {
        thumbTracker.addListener(listener);
    }

    /**
     * Together with setMinDefault this gives a range of 1 to 10.
     */
    public final void setMaxDefault() {
        maxValue = 10;
    }

    public final void setMinDefault() {
        minValue = 1;
    }

    public static void setThumbImage(Image2 image) {
        SliderComponent.thumbImage = image;
    }
}
