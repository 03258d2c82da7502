package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A popup that covers the screen with a content panel of focusable widgets and
 * offers its commands on the soft keys; any command closes the form first.
 */
public class BaseForm extends BaseScreen2 {

    /**
     * The commands as shown on the soft keys, each closing this form when run.
     */
    protected ConditionalAction[] menuItems;

    protected BaseForm() {
        super(new StackLayout());
    }

    /**
     * Puts the content panel into the form and wraps the commands.
     */
    protected final void initMenu(WidgetContainer content, CellItem[] actions) {
        this.removeAllChildren();
        this.addChild(content);
        if (actions == null) {
            this.menuItems = null;
            return;
        }
        if (this.menuItems == null || this.menuItems.length != actions.length) {
            this.menuItems = new ConditionalAction[actions.length];
        }
        for (int i = 0; i < actions.length; i++) {
            // an empty slot gets the plain OK: a message is never left without a way to close it
            this.menuItems[i] = new ConditionalAction(this, actions[i] == null ? MenuListener.getNoopAction() : actions[i]);
        }
    }

    protected CellItem[] getItems() {
        return this.menuItems;
    }

    /**
     * The screen that holds this form and keeps track of the focused widget.
     */
    protected final Container getFocusedContainer() {
        return this.getContainer();
    }

    /**
     * Passes the release of the pointer to the widget under it.
     */
    public void pointerReleased(int x, int y) {
        Widget target = this.findComponentAt(x, y);
        if (target != null && target != this) {
            target.pointerReleased(x, y);
        } else {
            super.pointerReleased(x, y);
        }
    }

    /**
     * Moves the focus with the arrow keys and presses the focused widget with fire.
     */
    public boolean supports(int keyCode) {
        Container container = this.getFocusedContainer();
        if (container == null) {
            return false;
        }
        Widget focused = container.getFocused();
        if (focused == null) {
            return false;
        }
        Widget next = null;
        switch (keyCode) {
            case Canvas.UP:
            case Canvas.LEFT:
                next = focused.getFocusUp();
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                next = focused.getFocusDown();
                break;
            case Canvas.FIRE:
                if (focused instanceof BaseScreen) {
                    ((BaseScreen) focused).showPressed();
                    ((BaseScreen) focused).activate(-1, -1);
                    return true;
                }
                if (focused instanceof BaseItem) {
                    ((BaseItem) focused).startEditing();
                    return true;
                }
                return false;
            default:
                return false;
        }
        if (next == null) {
            return false;
        }
        container.setFocused(next, true);
        this.repaint();
        return true;
    }
}
