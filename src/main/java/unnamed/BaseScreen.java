package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A push button: a label that can be focused, pressed and released; a release
 * notifies the action listeners with an event whose payload is the button.
 */
public class BaseScreen extends ScrollingLabel {

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_ROLLOVER = 1;
    private static final int STATE_PRESSED = 2;

    private final EventDispatcher listeners = new EventDispatcher();
    private int state = STATE_DEFAULT;
    private boolean toggle;

    public BaseScreen() {
        this("", null);
    }

    public BaseScreen(String text) {
        this(text, null);
    }

    public BaseScreen(Image2 icon) {
        this("", icon);
    }

    public BaseScreen(String text, Image2 icon) {
        super(text, "Button");
        this.setFocusable(true);
        this.setIcon(icon);
    }

    /**
     * Returns 0 when idle, 1 when focused and 2 while pressed.
     */
    public final int getState() {
        return this.state;
    }

    /**
     * True when the button paints as a plain (toggle style) button instead of
     * its check or radio look.
     */
    public final boolean isToggle() {
        return this.toggle;
    }

    public final void addActionListener(Keyed listener) {
        this.listeners.addListener(listener);
    }

    public final void removeActionListener(Keyed listener) {
        this.listeners.removeListener(listener);
    }

    /**
     * Shows the button pressed, as when the fire key or the pointer goes down on it.
     */
    public void showPressed() {
        this.state = STATE_PRESSED;
        this.repaint();
    }

    /**
     * Releases the button at the given point (-1, -1 for a key) and fires the action.
     */
    public void activate(int x, int y) {
        this.state = this.isFocused() ? STATE_ROLLOVER : STATE_DEFAULT;
        this.repaint();
        this.fireActionEvent(x, y);
    }

    /**
     * The value the button shows was set from code (a choice made on a native screen): it goes
     * idle and is measured and painted again. Its action listeners hear only the user's clicks
     * (a chooser listening to itself would open again); value listeners are told by the model.
     */
    public void fireAction() {
        this.refresh();
    }

    private void fireActionEvent(int x, int y) {
        this.onAction();
        this.listeners.dispatchAction(new ItemHolder(this, x, y));
    }

    /**
     * Hook called when the user's click fires the action, before the listeners hear it.
     */
    void onAction() {
    }

    /**
     * Puts the button back to idle and measures it again.
     */
    void refresh() {
        this.state = STATE_DEFAULT;
        this.setValid(true);
        this.repaint();
    }

    public void paint(Widget2 g) {
        Application.getInstance().getPainter().paintButton(g, this);
    }

    protected Point calcPreferredSize() {
        return Application.getInstance().getPainter().getButtonPreferredSize(this);
    }

    public void pointerPressed(int x, int y) {
        this.showPressed();
    }

    public void pointerReleased(int x, int y) {
        if (this.state == STATE_PRESSED) {
            this.activate(x, y);
        }
    }

    public void keyPressed(int keyCode) {
        if (Platform.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            this.showPressed();
        }
    }

    public void keyReleased(int keyCode) {
        if (Platform.getInstance().getGameAction(keyCode) == Canvas.FIRE && this.state == STATE_PRESSED) {
            this.activate(-1, -1);
        }
    }

    protected void onFocusChanged(boolean gained) {
        this.state = gained ? STATE_ROLLOVER : STATE_DEFAULT;
    }

    public Style getStyle() {
        if (this.state == STATE_PRESSED) {
            return this.getPressedStyle();
        }
        return super.getStyle();
    }
}
