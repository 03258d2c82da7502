package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The action bar under a list on devices without a touch screen: it shows one
 * action of the selected item at a time with arrows to the others; left and right
 * step through the actions and fire runs the one shown.
 */
public final class SidebarMenu extends Widget implements ViewHost {
    private static final int ARROW = 5;
    private static final int GAP = 4;

    private final UserActionHandler actionHandler;
    private Category model;
    private int selected;

    public SidebarMenu() {
        this.actionHandler = new UserActionHandler();
        setFocusable(false);
        if (ThemeDefaults.softkeyBarStyle != null) {
            setStyle(ThemeDefaults.softkeyBarStyle);
        }
    }

    public final void load(Class cls, MediaEntry[][] mediaEntries) {
        this.actionHandler.registerActions(cls, mediaEntries);
    }

    /** Shows the actions of the item, starting with its default one. */
    public final void attach(Category category) {
        this.model = category;
        this.actionHandler.setTarget(category);
        this.selected = 0;
        setPreferredSize(null);
        repaint();
    }

    public final Object getValue() {
        return this.model;
    }

    private MediaEntry[] actions() {
        return this.model == null ? null : this.actionHandler.getActions();
    }

    private MediaEntry current() {
        MediaEntry[] actions = actions();
        if (actions == null || actions.length == 0) {
            return null;
        }
        return actions[(this.selected + this.actionHandler.getActionIndex()) % actions.length];
    }

    /** Handles the game action of a key: left, right and fire. */
    public final boolean supports(int keyCode) {
        MediaEntry[] actions = actions();
        if (actions == null || actions.length == 0) {
            return false;
        }
        switch (keyCode) {
            case Canvas.LEFT:
                this.selected = (this.selected + actions.length - 1) % actions.length;
                repaint();
                return true;
            case Canvas.RIGHT:
                this.selected = (this.selected + 1) % actions.length;
                repaint();
                return true;
            case Canvas.FIRE:
                this.actionHandler.performAction((this.selected + this.actionHandler.getActionIndex()) % actions.length, "menuUser");
                return true;
            default:
                return false;
        }
    }

    protected final Point calcPreferredSize() {
        Style style = getStyle();
        int height = style.getFont().getHeight();
        MediaEntry[] actions = actions();
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].icon != null) {
                    height = Math.max(height, actions[i].icon.getHeight());
                }
            }
        }
        return new Point(Platform.getInstance().getWidth(),
                height + style.getPaddingForScreen(0) + style.getPaddingForScreen(1));
    }

    public final void paint(Widget2 g) {
        MediaEntry action = current();
        if (action == null) {
            return;
        }
        Style style = getStyle();
        Font2 font = style.getFont();
        String label = MainController.getInstance().getString(action.textId);
        Image2 icon = action.icon;
        int iconWidth = icon == null ? 0 : icon.getWidth() + GAP;
        int width = iconWidth + font.stringWidth(label);
        int top = getY() + style.getPaddingForScreen(0);
        int height = getHeight() - style.getPaddingForScreen(0) - style.getPaddingForScreen(1);
        int x = getX() + (getWidth() - width) / 2;
        if (icon != null) {
            g.paintIcon(icon, x, top + (height - icon.getHeight()) / 2);
        }
        g.setFont(font);
        g.setColor(style.getFgColor());
        g.drawText(label, x + iconWidth, top + (height - font.getHeight()) / 2);
        MediaEntry[] actions = actions();
        if (actions.length > 1) {
            int middle = top + height / 2;
            int leftX = getX() + style.getPaddingForScreen(2);
            int rightX = getX() + getWidth() - style.getPaddingForScreen(3);
            g.fillTriangle(leftX + ARROW, middle - ARROW, leftX + ARROW, middle + ARROW, leftX, middle);
            g.fillTriangle(rightX - ARROW, middle - ARROW, rightX - ARROW, middle + ARROW, rightX, middle);
        }
    }

    /** Same as attach(category). */
    public final void setModel(Category category) {
        attach(category);
    }

    /** Same as supports(keyCode). */
    public final boolean handleKey(int keyCode) {
        return supports(keyCode);
    }
}
