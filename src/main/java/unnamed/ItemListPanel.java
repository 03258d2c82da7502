/*
 * Shows a popup list of actions, one row per entry with icon and text, and runs the chosen one
 * through a UserActionHandler. Rows are rotated: display row i holds entry (action index + i)
 * modulo the entry count, and key and pointer selection convert back with the same formula before
 * performAction. selected counts display rows, -1 for none; keys move it with wrap-around,
 * pointers pick it from the pointer's height, and showSelected scrolls it into view. The panel
 * paints its rows and, as its style's background painter, the border and a small side image placed
 * at offset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ItemListPanel extends BaseScreen2 implements Handler, ResultCallback, ViewHost {

    /**
     * highlightPainter fills the background in paint(g, bounds); normalPainter marks the selected
     * row.
     */
    private static final Handler highlightPainter = new Border(13, 16777215);
    private static final Handler normalPainter = new Border(18, 16777215);
    /**
     * Six rows of five values, matching the 5-wide, 6-high drawRgb call in paint(g, bounds); each
     * mirrored row is the other table's row reversed, so the image faces the other side.
     */
    private static final int[] gradientColors;

    static {
        int white = 16777215;
        int lightGray = -2960944;
        int darkBlue = -13134755;
        gradientColors = MainController.mirrored
                ? new int[]{
                -1, darkBlue, lightGray, white, white,
                -1, -1, darkBlue, lightGray, white,
                -1, -1, -1, darkBlue, lightGray,
                -1, -1, -1, darkBlue, lightGray,
                -1, -1, darkBlue, lightGray, white,
                -1, darkBlue, lightGray, white, white}
                : new int[]{
                white, white, lightGray, darkBlue, -1,
                white, lightGray, darkBlue, -1, -1,
                lightGray, darkBlue, -1, -1, -1,
                lightGray, darkBlue, -1, -1, -1,
                white, lightGray, darkBlue, -1, -1,
                white, white, lightGray, darkBlue, -1};
    }

    private final UserActionHandler actionHandler;
    private int selected = -1;
    /**
     * Vertical position of the side image below the panel's top edge.
     */
    private int offset;
    private final boolean bordered;
    private CellItem selectCommand;
    /**
     * Set once by markLocked; a locked panel leaves the command bar and the screen's menu state
     * alone on dispose.
     */
    private boolean locked = false;
    private Category model;
    private final String label;

    public ItemListPanel(String label) {
        this(true, label);
    }

    public ItemListPanel(boolean visible, String label) {
        this.label = label;
        bordered = visible;
        actionHandler = new UserActionHandler();
        // One style serves every state, so focus, press and disable look alike, and its background
        // painter is this panel's paint(g, bounds).
        Style style = new Style(ThemeDefaults.rootStyle);
        style.setBgPainter(this);
        setStyle(style);
        setFocusStyle(style);
        setPressedStyle(style);
        setDisabledStyle(style);
        setExpand(false);
        setValid(false);
    }

    public final Object getValue() {
        return model;
    }

    public final boolean supports(int keyCode) {
        MediaEntry[] actions = actionHandler.getActions();
        switch (keyCode) {
            // These keys close the popup without running an action.
            case Canvas.LEFT:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM7:
                dispose();
                return true;
            // Up from row 0, or from -1 with nothing selected, wraps to the last row; down from
            // the last row wraps to 0, and from -1 goes to 0.
            case Canvas.UP:
                if (selected > 0) {
                    selected--;
                } else {
                    this.selected = actions.length - 1;
                }
                showSelected();
                Platform.getInstance().requestRepaint(this);
                return true;
            case Canvas.DOWN:
                if (selected < actions.length - 1) {
                    selected++;
                } else {
                    this.selected = 0;
                }
                showSelected();
                Platform.getInstance().requestRepaint(this);
                return true;
            case Canvas.FIRE:
                if (selected >= 0) {
                    // selected is copied before dispose, which clears it on compact devices, and
                    // then turned into an entry index. Example: 4 entries, action index 3, row 2
                    // runs entry (2 + 3) % 4 = 1.
                    int idx = selected;
                    dispose();
                    actionHandler.performAction(
                            (idx + actionHandler.getActionIndex()) % actionHandler.getActions().length, label);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    protected final CellItem[] getItems() {
        // A new select command is made on each call and kept so onResult can recognise it by
        // identity.
        selectCommand = new CellItem(7, 1, this);
        return new CellItem[]{selectCommand};
    }

    public final void onResult(ItemHolder source, CellItem command) {
        if (command == this.selectCommand) {
            dispose();
            source.cancel();
        }
    }

    public final void attach(Category category) {
        model = category;
        actionHandler.setTarget(category);
        setPreferredSize(calcPreferredSize());
        setValid(false);
        scrollOffset = 0;
        // Low-spec and non-compact devices open with row 0 selected; otherwise no row is
        // highlighted until a key or the pointer picks one.
        if (Platform.getInstance().isLowSpec() || !Platform.getInstance().isCompact()) {
            selected = 0;
        }
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void load(Class cls, MediaEntry[][] actions) {
        actionHandler.registerActions(cls, actions);
    }

    protected final Point calcPreferredSize() {
        int maxWidth = 0;
        int totalHeight = 0;
        MediaEntry[] actions = actionHandler.getActions();
        Style style = getStyle();

        for (int i = 0; i < actions.length; i++) {
            // Example: icon width 16 and text width 60 give 16 + 10 + 60 + 5 = 91.
            int itemWidth = actions[i].icon.getWidth() + 10 +
                    (style.getFont().stringWidth(MainController.getInstance().getString(actions[i].textId)) + 5);
            maxWidth = Math.max(maxWidth, itemWidth);
            totalHeight += itemHeight(actions[i]);
        }

        maxWidth += style.getPaddingForScreen(2) +
                style.getPaddingForScreen(3);
        maxWidth = Math.max(getMinimumWidth(), maxWidth);

        // The same 3 that paint shifts the rows by and paint(g, bounds) insets the border by when
        // bordered and not mirrored.
        if (!MainController.mirrored && bordered) {
            maxWidth += 3;
        }

        totalHeight += style.getPaddingForScreen(0) +
                style.getPaddingForScreen(1);

        return new Point(maxWidth, totalHeight);
    }

    // scrolls the selected row into the part of the popup on the screen
    private void showSelected() {
        MediaEntry[] actions = actionHandler.getActions();
        int top = getStyle().getPaddingForScreen(0);
        // Adds the heights of the display rows above the selection, in the rotated order paint
        // uses.
        for (int i = 0; i < selected; i++) {
            top += itemHeight(actions[(actionHandler.getActionIndex() + i) % actions.length]);
        }
        showRow(top, itemHeight(actions[(actionHandler.getActionIndex() + selected) % actions.length]));
    }

    /** The pointer keeps pointing at the same place when the popup is moved. */
    public final void setY(int y) {
        // Example: moving from y 100 to 80 raises offset by 20, so the side image stays at the
        // same screen row.
        offset += getY() - y;
        super.setY(y);
    }

    /** Scrolling, the popup is wider by the scroll strip painted over its right side (kept on the screen by fitIn). */
    public final void setScrollable(boolean scrollable) {
        super.setScrollable(scrollable);
        setWidth(getPreferredWidth() + (scrollable ? Application.getInstance().getPainter().getScrollbarWidth() : 0));
    }

    /** Width of the scroll strip when the popup scrolls, else 0: the rows and the border end before it. */
    private int strip() {
        return needsVerticalScroll() ? Application.getInstance().getPainter().getScrollbarWidth() : 0;
    }

    private int itemHeight(MediaEntry action) {
        // A row is as tall as its icon plus 5, or the row height if that is larger.
        return Math.max(action.icon.getHeight() + 5, getRowHeight());
    }

    public final int getRowHeight() {
        ScreenManager bar = MainController.getInstance().view;
        // Caps the row height so all entries fit above the command bar with 10 to spare. Example:
        // screen 320, bar 40, 5 entries give (320 - 40 - 10) / 5 = 54.
        return Math.min(super.getRowHeight(),
                (Platform.getInstance().getHeight() - bar.getCommandBar().getPreferredHeight() - 10) /
                        actionHandler.getActions().length);
    }

    public final void pointerPressed(int mx, int my) {
        // A press selects like a drag, so the row under the pointer highlights at once.
        pointerDragged(mx, my);
    }

    public final void pointerDragged(int mx, int my) {
        if (containsPoint(mx, my)) {
            MediaEntry[] actions = actionHandler.getActions();
            // Maps the pointer's height in the panel to a row in proportion to the content height,
            // as if rows were equal. Example: content 100, 4 entries, pointer 60 below the top
            // gives 60 * 4 / 100 = 2.
            int item = (my - getAbsoluteY()) * actions.length / getContentSize().getY();
            if (selected != item) {
                selected = item;
                showSelected();
                Platform.getInstance().requestRepaint(this);
            }
        }
    }

    public final void pointerReleased(int mx, int my) {
        // Selection and hit test are read before dispose, which may clear selected; a release
        // outside the panel closes it without running anything.
        int idx = selected;
        boolean inBounds = containsPoint(mx, my);
        dispose();
        if (inBounds && idx >= 0) {
            actionHandler.performAction(
                    (idx + actionHandler.getActionIndex()) % actionHandler.getActions().length, label);
        }
    }

    public final void dispose() {
        // Compact devices drop the selection so the next opening starts with none.
        if (Platform.getInstance().isCompact()) {
            selected = -1;
        }
        if (!locked) {
            MainController.getInstance().view.getCommandBar().reset();
            // the screen that opened the drawer no longer counts it as open: its next key or tap is its own
            MainController.getInstance().view.getCurrentScreen().closeMenu();
        }
        super.dispose();
    }

    public final void markLocked() {
        locked = true;
    }

    public final void paint(Widget2 g) {
        int by = getY();
        int bx = getX();
        Style style = getStyle();
        g.setFont(style.getFont());
        // bx and by become the top-left of the first row's content, 3 further right on a bordered,
        // unmirrored panel.
        if (!MainController.mirrored && bordered) {
            bx += 3;
        }
        bx += style.getPaddingForScreen(2);
        by += style.getPaddingForScreen(0);
        MediaEntry[] actions = actionHandler.getActions();
        int startIdx = actionHandler.getActionIndex();
        // Rows end before the scroll strip and, like bx, leave room for the border.
        int paddedWidth = getWidth() - style.getPaddingForScreen(2) -
                style.getPaddingForScreen(3) - strip();

        if (!MainController.mirrored && bordered) {
            paddedWidth -= 3;
        }

        for (int i = 0; i < actions.length; i++) {
            int idx = (startIdx + i) % actions.length;
            int itemHeight = this.itemHeight(actions[idx]);
            MediaEntry action = actions[idx];
            int left = bx;

            // i is the display row, the same count selected uses.
            if (i == selected) {
                normalPainter.paint(g, new Bounds(left, by, paddedWidth, itemHeight));
            }

            left += 5;

            int center;
            // Icons sit 5 in from the left; mirrored, they are right-aligned to the padded width
            // measured from the panel's x.
            if (!MainController.mirrored) {
                center = left;
            } else {
                center = getX() + paddedWidth - action.icon.getWidth();
            }

            // Icon and text are each centred vertically in the row.
            int y = (itemHeight - action.icon.getHeight()) / 2;
            g.drawImage(action.icon, center, by + y);
            int textX = left + (5 + action.icon.getWidth());
            y = (itemHeight - g.getFont().getHeight()) / 2;
            g.setColor(style.getFgColor());
            String label = MainController.getInstance().getString(action.textId);

            if (!MainController.mirrored) {
                center = textX;
            } else {
                // Mirrored text ends where the icon begins.
                center -= g.getFont().stringWidth(label);
            }

            g.drawString(label, center, by + y, false);

            by += itemHeight;
            // Separators go between rows, none under the last.
            if (i < actions.length - 1) {
                g.setColor(13816272);
                g.drawLine(bx, by - 1, bx + paddedWidth - 1, by - 1);
            }
        }
    }

    /**
     * Fills the panel less the scroll strip. When bordered and unmirrored, the fill starts 3 in
     * and the side image sits at the left edge; mirrored, the fill starts at the edge and the
     * image sits 3 in from the right edge.
     */
    public final void paint(Widget2 g, Bounds bounds) {
        if (bordered) {
            int borderOffset = 3;
            int borderX = bounds.getX();
            if (MainController.mirrored) {
                borderOffset = 0;
                borderX += bounds.getSize().getX() - 3;
            }
            highlightPainter.paint(g, new Bounds(bounds.getX() + borderOffset, bounds.getY(),
                    bounds.getSize().getX() - borderOffset - strip(), bounds.getSize().getY()));
            // The image is drawn offset below the top, 5 wide and 6 high, in the strip the fill
            // leaves at the border side.
            g.drawRgb(gradientColors, borderX, bounds.getY() + offset, 5, 6, true);
        } else {
            highlightPainter.paint(g, new Bounds(bounds.getX(), bounds.getY(), bounds.getSize().getX() - strip(), bounds.getSize().getY()));
        }
    }
}
