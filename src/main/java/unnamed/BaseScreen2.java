package unnamed;

/**
 * Base of the popups (menus, dialogs, progress forms) that float over the current
 * screen. The screen manager keeps the open popups on a stack, lays them over the
 * screen content, gives the top one the key and pointer events and shows its
 * commands on the soft keys.
 */
public class BaseScreen2 extends WidgetContainer {

    // the widget of the screen that had the focus before the popup took it
    Widget formerFocus;

    public BaseScreen2() {
    }

    public BaseScreen2(LayoutManager layout) {
        super(layout);
    }

    /**
     * Gap in pixels between the parts of a popup, larger on larger screens.
     */
    public static int getDefaultSpacing() {
        switch (Platform.getInstance().getSizeClass()) {
            case 0:
            case 10:
                return 1;
            case 20:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Commands of the popup, shown on the soft keys while it is on top.
     */
    protected CellItem[] getItems() {
        return null;
    }

    /**
     * Handles a key (a game action code) while the popup is on top.
     *
     * @return true if the key was used
     */
    public boolean supports(int keyCode) {
        return false;
    }

    /**
     * Closes the popup: takes it off the popup stack and off the screen.
     */
    public void dispose() {
        Widget parent = this.getParent();
        Container form = this.getContainer();
        if (form != null && this.containsDescendant(form.getFocused())) {
            form.setFocused(this.formerFocus, true);
        }
        if (parent instanceof WidgetContainer) {
            ((WidgetContainer) parent).removeChild(this);
        }
        MainController.getInstance().view.popDialog(this);
        if (parent != null) {
            parent.repaint();
        }
    }

    /**
     * A popup just put over the screen has no size yet: the screen part holding it lays it out
     * when it is painted, so that part is painted.
     */
    public void repaint() {
        WidgetContainer parent = this.getParent();
        if ((this.getWidth() == 0 || this.getHeight() == 0) && parent != null) {
            parent.repaint();
        } else {
            super.repaint();
        }
    }

    /**
     * Keeps a popup of its own size inside the screen part of the given size: one taller than it is cut
     * to it and scrolls, one wider is cut to its width, one sticking out is moved in.
     */
    final void fitIn(int width, int height) {
        if (this.fixedSize() == null || height <= 0) {
            return;
        }
        this.scrollSizeDirty = true;
        this.setScrollable(this.getPreferredHeight() > height);
        this.setHeight(Math.min(this.getPreferredHeight(), height));
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.getPreferredHeight() - this.getHeight()));
        this.setWidth(Math.min(this.getWidth(), width));
        this.setX(Math.max(0, Math.min(this.getX(), width - this.getWidth())));
        this.setY(Math.max(0, Math.min(this.getY(), height - this.getHeight())));
    }

    /**
     * Scrolls a popup cut to the screen so that the row at top (from the popup's top) of that height shows.
     */
    protected final void showRow(int top, int height) {
        if (this.needsVerticalScroll()) {
            this.placeInside(0, top, this.getWidth(), height, null);
        }
    }

    /**
     * True once the popup has been closed (or before it is shown).
     */
    public final boolean isDisposed() {
        return !MainController.getListeners().contains(this);
    }

    /**
     * A popup's size is its preferred size: it is laid over the screen where it is put.
     */
    public void setPreferredSize(Point size) {
        super.setPreferredSize(size);
        if (size != null) {
            this.setWidth(size.getX());
            this.setHeight(size.getY());
        }
    }

    /**
     * A floating popup paints no scroll bars.
     */
    public final void setFloating(boolean floating) {
        this.setScrollVisible(!floating);
    }

    /**
     * A tap on the screen outside the open popup closes it.
     */
    public final void handleTap(int x, int y) {
        if (!this.isDisposed() && !this.containsPoint(x, y)) {
            this.dispose();
        }
    }

    /**
     * Height of one row of a popup list, at least a finger wide on touch screens.
     */
    public int getRowHeight() {
        Style style = this.getStyle();
        int height = style.getFont().getHeight() + 2 * getDefaultSpacing();
        if (Platform.getInstance().isTouchScreen()) {
            switch (Platform.getInstance().getSizeClass()) {
                case 30:
                    return Math.max(height, 50);
                case 20:
                    return Math.max(height, 28);
                default:
                    return Math.max(height, 20);
            }
        }
        return height;
    }

    /**
     * Narrowest width of a popup: a third of the screen.
     */
    public final int getMinimumWidth() {
        return Platform.getInstance().getWidth() / 3;
    }
}
