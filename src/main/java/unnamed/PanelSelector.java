package unnamed;

/**
 * Panels with a strip of tab buttons: one panel is shown at a time and the tabs
 * (or a swipe over the panels) select another. The panels lie side by side in the
 * panel container (RowLayout), which is scrolled to the selected one.
 * The mode is where the tab strip goes: 0 top, 1 bottom, 2 left, 3 right.
 */
public final class PanelSelector extends WidgetContainer implements Keyed {
    /** The container of the panels; a swipe scrolls it and then lets it slide to the selected panel. */
    static final class Pages extends WidgetContainer {
        private final PanelSelector owner;

        Pages(PanelSelector owner) {
            super(new RowLayout(owner));
            this.owner = owner;
        }

        /** A screen showing one panel at a time keeps the panels side by side, each as wide as the view. */
        public final void setLayout(LayoutManager layout) {
            super.setLayout(layout instanceof RowLayout || Platform.getInstance().isMultiPanel() ? layout : new RowLayout(this.owner));
        }

        /** Scrolls to x, y and slides from there to the selected panel. */
        final void scrollTo(int x, int y) {
            this.offsetX = x;
            this.scrollOffset = y;
            this.owner.slideTo(this.owner.index);
        }

        /** Where the view stands, or stands once the slide to the selected panel has ended. */
        final int viewX() {
            Interpolator slide = this.owner.animation;
            return slide == null ? this.offsetX : slide.getTarget();
        }
    }

    private static final int SLIDE_MS = 200;

    private final int mode;
    private final WidgetContainer tabs;
    private final Pages panels;
    private final SliderAdjuster pressHandler;
    private final SliderAdjuster releaseHandler;
    private int index = -1;
    private boolean dragging;
    /** The slide of the panel container to the selected panel, while it runs. */
    Interpolator animation;
    private ProgressListener listener;
    private BaseCanvas display;

    public PanelSelector(int mode) {
        super(new BorderLayout());
        this.mode = mode;
        this.tabs = new WidgetContainer(new GridLayout(1, 1));
        this.tabs.setStyle(ThemeDefaults.tabBarStyle);
        this.panels = new Pages(this);
        this.pressHandler = new SliderAdjuster(this, 0);
        this.releaseHandler = new SliderAdjuster(this, 1);
        String side;
        switch (mode) {
            case 1:
                side = BorderLayout.SOUTH;
                break;
            case 2:
                side = BorderLayout.WEST;
                break;
            case 3:
                side = BorderLayout.EAST;
                break;
            default:
                side = BorderLayout.NORTH;
                break;
        }
        addChildWithConstraints(side, this.tabs);
        addChildWithConstraints(BorderLayout.CENTER, this.panels);
    }

    /** The canvas the panels are shown on; without one a new panel shows at once instead of sliding in. */
    public final void setDisplay(BaseCanvas display) {
        this.display = display;
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /** Removes all panels and tabs. */
    public final void reset() {
        this.tabs.removeAllChildren();
        this.panels.removeAllChildren();
        this.tabs.setLayout(new GridLayout(1, 1));
        this.index = -1;
        this.animation = null;
        this.dragging = false;
    }

    /** Adds a panel with a tab showing the title; the first panel becomes the selected one. */
    public final void addPanel(String title, Widget panel) {
        BaseScreen tab = new BaseScreen(title);
        tab.addActionListener(this);
        // focused, the tab keeps the font of the tabs: in bold its title is wider than its part of a small screen
        Style focused = new Style(tab.getSelectedStyle());
        focused.setFont(ThemeDefaults.tabBarStyle.getFont());
        tab.setFocusStyle(focused);
        if (this.mode < 2) {
            this.tabs.setLayout(new GridLayout(1, this.tabs.getChildCount() + 1));
        } else {
            this.tabs.setLayout(new GridLayout(this.tabs.getChildCount() + 1, 1));
        }
        this.tabs.addChild(tab);
        this.panels.addChild(panel);
        if (this.index < 0) {
            this.index = 0;
        }
        markTabs();
        setValid(true);
    }

    /** The tab of the panel of the index: the focus goes there when the panel has nothing to focus. */
    public final Widget getTab(int i) {
        return this.tabs.getChild(i);
    }

    /** Where the focus coming to the widget from outside its row lands: on a tab, at the selected panel's tab. */
    final Widget entryFor(Widget widget) {
        return widget.getParent() == this.tabs ? getTab(this.index) : widget;
    }

    /** The container holding the panels. */
    public final WidgetContainer getPanelContainer() {
        return this.panels;
    }

    public final int getSelectedIndex() {
        return this.index;
    }

    /** Shows the panel of the index and tells the listener. */
    public final void select(int newIndex) {
        int old = this.index;
        if (old == newIndex || newIndex < 0 || newIndex >= size()) {
            return;
        }
        this.index = newIndex;
        markTabs();
        slideTo(newIndex);
        // the focus does not stay in a panel that slides out of view
        Container form = getContainer();
        Widget focused = form == null ? null : form.getFocused();
        Widget panel = this.panels.getChild(newIndex);
        if (focused != null && this.panels.containsDescendant(focused) && !(panel instanceof WidgetContainer
                && ((WidgetContainer) panel).containsDescendant(focused)) && panel.getFocusTarget() != null) {
            form.setFocused(panel.getFocusTarget(), true);
        }
        if (this.listener != null) {
            this.listener.selectionChanged(old, newIndex);
        }
    }

    private void markTabs() {
        for (int i = 0; i < this.tabs.getChildCount(); i++) {
            this.tabs.getChild(i).setStyle(i == this.index ? ThemeDefaults.tabBarFocusStyle : ThemeDefaults.tabBarStyle);
        }
    }

    /** Starts sliding the panel container to the panel. */
    private void slideTo(int panel) {
        if (panel >= this.panels.getChildCount()) {
            return;
        }
        int target = this.panels.getChild(panel).getX() - this.panels.getStyle().getMarginForScreen(2);
        if (this.display != null && this.mode < 2 && this.panels.getWidth() > 0 && target != this.panels.offsetX) {
            this.animation = Interpolator.create(this.panels.offsetX, target, SLIDE_MS);
            this.animation.start();
        } else {
            this.animation = null;
        }
        this.panels.setValid(true);
        repaint();
    }

    public final void paint(Widget2 g) {
        if (this.animation != null) {
            if (this.animation.isFinished()) {
                this.panels.offsetX = this.animation.getTarget();
                this.animation = null;
            } else {
                this.panels.offsetX = this.animation.step();
                repaint();
            }
        }
        super.paint(g);
    }

    /** The focus moved to the widget: the panel holding it (or the focused tab's panel) is selected. */
    final void focusMoved(Widget widget) {
        Widget w = widget;
        while (w != null && w.getParent() != this.panels && w.getParent() != this.tabs) {
            w = w.getParent();
        }
        if (w != null) {
            select(w.getParent().indexOfChild(w));
        }
    }

    /** A tab was pressed: its panel is selected. */
    public final void update(ItemHolder event) {
        Object source = event.getPayload();
        for (int i = 0; i < this.tabs.getChildCount(); i++) {
            if (this.tabs.getChild(i) == source) {
                select(i);
                return;
            }
        }
    }

    public final void pointerPressed(int x, int y) {
        this.pressHandler.update(new ItemHolder(this, x, y));
        super.pointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        int old = this.index;
        this.releaseHandler.update(new ItemHolder(this, x, y));
        super.pointerReleased(x, y);
        if (old != this.index) {
            markTabs();
            if (this.listener != null) {
                this.listener.selectionChanged(old, this.index);
            }
        }
    }

    /** Number of panels. */
    public final int size() {
        return this.panels.getChildCount();
    }

    /** The panel of the index. */
    public final Widget getWidget(int i) {
        return this.panels.getChild(i);
    }

    static Pages getView(PanelSelector selector) {
        return selector.panels;
    }

    static int getIndex(PanelSelector selector) {
        return selector.index;
    }

    static void setIndex(PanelSelector selector, int index) {
        int count = selector.size();
        selector.index = count == 0 ? -1 : Math.max(0, Math.min(count - 1, index));
    }

    static boolean isDragging(PanelSelector selector) {
        return selector.dragging;
    }

    static void setDragging(PanelSelector selector, boolean dragging) {
        selector.dragging = dragging;
    }

    static int getMode(PanelSelector selector) {
        return selector.mode;
    }
}
