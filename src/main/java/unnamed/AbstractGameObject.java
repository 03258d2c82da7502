package unnamed;

public abstract class AbstractGameObject implements Keyed {
    protected final String name;
    protected final WidgetContainer sprite;
    protected final boolean repeatable;
    public boolean finished;
    private final int[] eventIds;
    private EventSink2 resource;

    protected AbstractGameObject(final String name, final WidgetContainer sprite, final boolean repeatable) {
        this.name = name;
        this.sprite = sprite;
        this.repeatable = repeatable;
        this.eventIds = this.createEventIds();
    }

    public String getName2() {
        return this.name;
    }

    /** Same as getName2(): the screen's name, which the statistics log as where an action came from. */
    public final String getPathName() {
        return getName2();
    }

    public void update(final ItemHolder itemHolder) {
        if (!Platform.getInstance().isReady()) {
            return;
        }
        if (!this.finished && itemHolder.getEnd() >= 0 && itemHolder.getEnd() < this.sprite.getScreenY() + this.sprite.getOffsetY()) {
            this.restartAnimation();
        }
    }

    public Widget getParent() {
        return null;
    }

    public final Widget getSprite() {
        return this.sprite;
    }

    /** The screen's root container (the same widget as getSprite()). */
    public final WidgetContainer getRootContainer() {
        return this.sprite;
    }

    public CellItem[] getLinks() {
        return null;
    }

    public void register() {
        this.resource = this.createResource();
        if (this.resource != null) {
            for (int i = 0; i < this.eventIds.length; ++i) {
                DataManager.getInstance().addListener(this.eventIds[i], this.resource);
            }
        }
    }

    public void unregister() {
        if (this.resource != null) {
            for (int i = 0; i < this.eventIds.length; ++i) {
                DataManager.getInstance().removeListener(this.eventIds[i], this.resource);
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

    protected EventSink2 createResource() {
        return null;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean isRepeatable() {
        return this.repeatable;
    }

    /** Whether the screen is shown with the main UI (menus under its list): the constructor's flag. */
    public final boolean isShown() {
        return isRepeatable();
    }

    public int getFrameDelay(final int n) {
        return 0;
    }

    public int getCount() {
        return 0;
    }

    public boolean handleKeyPress(final int n) {
        return false;
    }

    public boolean handleKeyRelease(final int n) {
        return false;
    }

    public boolean handleKeyRepeat(final int n) {
        return false;
    }

    public void restartAnimation() {
        if (!this.finished) {
            if (this.sprite.needsVerticalScroll()) {
                this.sprite.scrollTo(0);
            }
            else if (this.sprite.getChildCount() > 0) {
                for (int i = 0; i < this.sprite.getChildCount(); ++i) {
                    final Widget child;
                    if ((child = this.sprite.getChild(i)).needsVerticalScroll()) {
                        child.scrollTo(0);
                    }
                }
            }
        }
    }

    public void resetFinished() {
        if (this.repeatable && this.finished) {
            this.finished = false;
        }
    }
}
