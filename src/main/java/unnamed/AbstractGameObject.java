package unnamed;

/**
 * Base for screens. Every hook returns null, zero or false, or does nothing, so a subclass
 * overrides only what it uses.
 */
public abstract class AbstractGameObject implements Keyed {
    protected final String name;
    protected final WidgetContainer rootPane;
    protected final boolean withMenu;
    public boolean menuOpen;
    private final int[] eventIds;
    private EventSink2 eventSink;

    protected AbstractGameObject(final String name, final WidgetContainer rootPane, final boolean withMenu) {
        this.name = name;
        this.rootPane = rootPane;
        this.withMenu = withMenu;
        // createEventIds runs inside this constructor, before a subclass's own field initialisers,
        // so an override must not read subclass fields.
        this.eventIds = this.createEventIds();
    }

    public String getName() {
        return this.name;
    }

    /** Same as getName(): the screen's name, which the statistics log as where an action came from. */
    public final String getPathName() {
        return getName();
    }

    public void update(final ItemHolder itemHolder) {
        // Updates are ignored until the platform reports ready.
        if (!Platform.getInstance().isReady()) {
            return;
        }
        // Scrolls back to the top when no menu is open and the holder's y falls in 0 up to, but
        // not including, the root pane's absolute y plus its offset. Example: absolute y 20 and
        // offset 10 give the range 0..29.
        if (!this.menuOpen && itemHolder.getY() >= 0 && itemHolder.getY() < this.rootPane.getAbsoluteY() + this.rootPane.getOffsetY()) {
            this.scrollToTop();
        }
    }

    public Widget getParent() {
        return null;
    }

    public final Widget getRootPane() {
        return this.rootPane;
    }

    /** The screen's root container (the same widget as getRootPane()). */
    public final WidgetContainer getRootContainer() {
        return this.rootPane;
    }

    public CellItem[] getLinks() {
        return null;
    }

    public void register() {
        // A new sink is created and stored on every call. unregister removes only the sink from
        // the latest register, so each register needs an unregister before the next one.
        this.eventSink = this.createEventSink();
        if (this.eventSink != null) {
            // A null sink means the screen subscribes to nothing.
            for (int i = 0; i < this.eventIds.length; ++i) {
                DataManager.getInstance().addListener(this.eventIds[i], this.eventSink);
            }
        }
    }

    public void unregister() {
        if (this.eventSink != null) {
            for (int i = 0; i < this.eventIds.length; ++i) {
                // Removes the same ids, but the stored sink reference is kept.
                DataManager.getInstance().removeListener(this.eventIds[i], this.eventSink);
            }
        }
    }

    public void onShow() {
        initPanels();
    }

    // Builds the screen's widgets before it is shown (ScreenManager.pushScreen -> onShow; CardSwitcher builds its
    // panels with initPanels). The screens override this hook under the names below, each calling the next.
    public void initPanels() {
        initialize();
    }

    public void initialize() {
        initLayout();
    }

    public void initLayout() {
        buildLayout();
    }

    public void buildLayout() {
        buildContent();
    }

    public void buildContent() {
        initComponents();
    }

    public void initComponents() {
        initContent();
    }

    public void initContent() {
        buildUi();
    }

    /**
     * Last hook of the build chain; empty by default.
     */
    public void buildUi() {
    }

    public void onHide() {
        disposePanels();
    }

    // Releases the screen when it leaves the stack (ScreenManager -> onHide; CardSwitcher disposes its panels with
    // disposePanels).
    public void disposePanels() {
        onDeactivate();
    }

    // Under these names too (HomePage, StickerCategories, ChatPanel), each calling the next.
    public void onDeactivate() {
        release();
    }

    public void release() {
        detach();
    }

    /**
     * Last hook of the release chain; empty by default.
     */
    public void detach() {
    }

    protected int getSlot() {
        return -1;
    }

    protected String[] getTags() {
        return null;
    }

    protected int[] createEventIds() {
        return new int[0];
    }

    protected EventSink2 createEventSink() {
        return null;
    }

    public boolean isScrollable() {
        return false;
    }

    public boolean hasMenu() {
        return this.withMenu;
    }

    /** Whether the screen is shown with the main UI (menus under its list): the constructor's flag. */
    public final boolean isShown() {
        return hasMenu();
    }

    public int getQueueLimit(final int queue) {
        return 0;
    }

    public int getVisibleImageCount() {
        return 0;
    }

    public boolean handleKeyPress(final int keyCode) {
        return false;
    }

    public boolean handleKeyRelease(final int keyCode) {
        return false;
    }

    public boolean handleKeyRepeat(final int keyCode) {
        return false;
    }

    /**
     * Does nothing while a menu is open. If the root pane needs vertical scrolling, only the root
     * pane scrolls. Otherwise each direct child that needs it is scrolled to 0.
     */
    public void scrollToTop() {
        if (!this.menuOpen) {
            if (this.rootPane.needsVerticalScroll()) {
                this.rootPane.scrollTo(0);
            }
            else if (this.rootPane.getChildCount() > 0) {
                for (int i = 0; i < this.rootPane.getChildCount(); ++i) {
                    final Widget child;
                    if ((child = this.rootPane.getChild(i)).needsVerticalScroll()) {
                        child.scrollTo(0);
                    }
                }
            }
        }
    }

    public void closeMenu() {
        // Only clears the flag. When the screen has no menu, menuOpen is left as it is.
        if (this.withMenu && this.menuOpen) {
            this.menuOpen = false;
        }
    }
}
