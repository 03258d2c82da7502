package unnamed;

public final class ItemListPanel extends BaseScreen2 implements Handler, ResultCallback, ViewHost {

    private static final Handler highlightPainter = new Border(13, 16777215);
    private static final Handler normalPainter = new Border(18, 16777215);
    private static final int[] gradientColors;

    static {
        int white = 16777215;
        int lightGray = -2960944;
        int darkBlue = -13134755;
        gradientColors = MainController.ready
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
    private int offset;
    private final boolean bordered;
    private CellItem selectCommand;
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
        Style style = new Style(ThemeDefaults.rootStyle);
        style.setLayout(this);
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
            case 2:
            case 49:
            case 55:
                dispose();
                return true;
            case 1:
                if (selected > 0) {
                    selected--;
                } else {
                    this.selected = actions.length - 1;
                }
                showSelected();
                Platform.getInstance().requestRepaint(this);
                return true;
            case 6:
                if (selected < actions.length - 1) {
                    selected++;
                } else {
                    this.selected = 0;
                }
                showSelected();
                Platform.getInstance().requestRepaint(this);
                return true;
            case 8:
                if (selected >= 0) {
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
        setPreferredSize(getLayoutInfo());
        setValid(false);
        scrollOffset = 0;
        if (Platform.getInstance().isLowSpec() || !Platform.getInstance().isCompact()) {
            selected = 0;
        }
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void load(Class clazz, MediaEntry[][] colType) {
        actionHandler.registerActions(clazz, colType);
    }

    protected final Point getLayoutInfo() {
        int maxWidth = 0;
        int totalHeight = 0;
        MediaEntry[] actions = actionHandler.getActions();
        Style style = getStyle();

        for (int i = 0; i < actions.length; i++) {
            int itemWidth = actions[i].resource.getWidth() + 10 +
                    (style.getFont().stringWidth(MainController.getInstance().getString(actions[i].colIndex)) + 5);
            maxWidth = Math.max(maxWidth, itemWidth);
            totalHeight += itemHeight(actions[i]);
        }

        maxWidth += style.getPaddingForScreen(2) +
                style.getPaddingForScreen(3);
        maxWidth = Math.max(getMinimumWidth(), maxWidth);

        if (!MainController.ready && bordered) {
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
        for (int i = 0; i < selected; i++) {
            top += itemHeight(actions[(actionHandler.getActionIndex() + i) % actions.length]);
        }
        showRow(top, itemHeight(actions[(actionHandler.getActionIndex() + selected) % actions.length]));
    }

    /** The pointer keeps pointing at the same place when the popup is moved. */
    public final void setY(int y) {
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
        return Math.max(action.resource.getHeight() + 5, getRowHeight());
    }

    public final int getRowHeight() {
        ScreenManager bar = MainController.getInstance().view;
        return Math.min(super.getRowHeight(),
                (Platform.getInstance().getHeight() - bar.getCommandBar().getPreferredHeight() - 10) /
                        actionHandler.getActions().length);
    }

    public final void handleMouseMove(int mx, int my) {
        onPointerDragged(mx, my);
    }

    public final void onPointerDragged(int mx, int my) {
        if (containsPoint(mx, my)) {
            MediaEntry[] actions = actionHandler.getActions();
            int item = (my - getScreenY()) * actions.length / getContentSize().getY();
            if (selected != item) {
                selected = item;
                showSelected();
                Platform.getInstance().requestRepaint(this);
            }
        }
    }

    public final void pointerReleased(int mx, int my) {
        int idx = selected;
        boolean inBounds = containsPoint(mx, my);
        dispose();
        if (inBounds && idx >= 0) {
            actionHandler.performAction(
                    (idx + actionHandler.getActionIndex()) % actionHandler.getActions().length, label);
        }
    }

    public final void dispose() {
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
        g.setFill(style.getFont());
        if (!MainController.ready && bordered) {
            bx += 3;
        }
        bx += style.getPaddingForScreen(2);
        by += style.getPaddingForScreen(0);
        MediaEntry[] actions = actionHandler.getActions();
        int startIdx = actionHandler.getActionIndex();
        int paddedWidth = getWidth() - style.getPaddingForScreen(2) -
                style.getPaddingForScreen(3) - strip();

        if (!MainController.ready && bordered) {
            paddedWidth -= 3;
        }

        for (int i = 0; i < actions.length; i++) {
            int idx = (startIdx + i) % actions.length;
            int itemHeight = this.itemHeight(actions[idx]);
            MediaEntry action = actions[idx];
            MediaEntry action1 = action;
            Style style1 = style;
            int offset1 = itemHeight;
            int width = paddedWidth;
            int offset2 = bx;
            int offset3 = by;
            Widget2 painter = g;
            Widget self = this;

            if (i == selected) {
                normalPainter.handle(painter, new Bounds(offset2, offset3, width, offset1));
            }

            offset2 += 5;

            int center;
            if (!MainController.ready) {
                center = offset2;
            } else {
                center = self.getX() + width - action1.resource.getWidth();
            }

            int y = (offset1 - action1.resource.getHeight()) / 2;
            painter.drawObject(action1.resource, center, offset3 + y);
            int textX = offset2 + (5 + action1.resource.getWidth());
            y = (offset1 - painter.getFill().getHeight()) / 2;
            painter.setColor(style1.getFlags());
            String label = MainController.getInstance().getString(action1.colIndex);

            if (!MainController.ready) {
                center = textX;
            } else {
                center -= painter.getFill().stringWidth(label);
            }

            painter.drawString(label, center, offset3 + y, false);

            by += itemHeight;
            if (i < actions.length - 1) {
                g.setColor(13816272);
                g.drawLine(bx, by - 1, bx + paddedWidth - 1, by - 1);
            }
        }
    }

    public final void handle(Widget2 g, Bounds e) {
        if (bordered) {
            int borderOffset = 3;
            int borderX = e.getX();
            if (MainController.ready) {
                borderOffset = 0;
                borderX += e.getSize().getX() - 3;
            }
            highlightPainter.handle(g, new Bounds(e.getX() + borderOffset, e.getY(),
                    e.getSize().getX() - borderOffset - strip(), e.getSize().getY()));
            g.drawPixelArray(gradientColors, borderX, e.getY() + offset, 5, 6, true);
        } else {
            highlightPainter.handle(g, new Bounds(e.getX(), e.getY(), e.getSize().getX() - strip(), e.getSize().getY()));
        }
    }
}
