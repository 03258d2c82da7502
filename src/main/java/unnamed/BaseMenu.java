package unnamed;

/**
 * A page of a CardSwitcher (the "friends" pages) that shows several data queues in one list with section labels.
 * Subclasses give the page title ({@link #getMenuId()}, one of {@link #menuIds()}), the list ({@link #createMenu()}),
 * the model events the page listens to ({@link #getAllowedKeys()}) and who handles them ({@link #getHandler()});
 * they may take taps first ({@link #handleEvent}) and keys first ({@link #handleKey}).
 * The rows are the friends rows of the data manager; a row opens its popup menu like in a ContentPanel.
 */
public abstract class BaseMenu extends ContentPanel {

    private static final int[] MENU_IDS = {111, 514};

    /** The list shown: the queues and the section labels. */
    protected ItemList itemList;

    /** Whether the row popup menu is open. */
    protected boolean active;

    protected BaseMenu() {
        super("Friends");
    }

    /** Title string ids of the friends pages: [0] friendship requests and suggestions, [1] the friends list. */
    public static int[] menuIds() {
        return MENU_IDS;
    }

    public abstract int getMenuId();

    protected abstract ItemList createMenu();

    protected abstract int[] getAllowedKeys();

    protected abstract EventSink2 getHandler();

    protected final int getSlot() {
        return getMenuId();
    }

    public void initLayout() {
        super.initLayout();
        menu.load(ConversationItem.class, ConversationItem.actionTable());
        menu.load(LabelItem.class, Sticker.actionTable());
    }

    protected final ItemList createSelectionModel() {
        itemList = createMenu();
        return itemList;
    }

    protected final int[] createEventIds() {
        return getAllowedKeys();
    }

    protected final EventSink2 createEventSink() {
        return getHandler();
    }

    public final void update(ItemHolder event) {
        active = menuOpen;
        handleEvent(event);
        active = menuOpen;
    }

    public final boolean handleKeyPress(int keyCode) {
        active = menuOpen;
        return handleKey(keyCode);
    }

    /** A tap on the page: by default the row under it opens its popup menu. */
    public void handleEvent(ItemHolder event) {
        super.update(event);
    }

    /** A key on the page: by default the fire key opens the selected row's popup menu. */
    public boolean handleKey(int keyCode) {
        return super.handleKeyPress(keyCode);
    }

    protected boolean handleRow(Category category, boolean onIcon) {
        return category instanceof Sticker && ContentPanel.handleLink((Sticker) category, onIcon, false);
    }
}
