package unnamed;

public class MessagesScreen extends ContentPanel {
    private Object focusedItem;

    public MessagesScreen() {
        super("Messages");
    }

    public final int getSlot() {
        return 94;
    }

    public final void initLayout() {
        super.initLayout();
        menu.load(FriendshipItem.class,
                FriendshipItem.getStyleTable());
        menu.load(DialogModel.class,
                DialogModel.getStyleTable());
    }

    protected final ItemList createSelectionModel() {
        return new ItemList(11);
    }

    protected final int[] createEventIds() {
        return new int[] {
            18,
            20,
        };
    }

    protected final EventSink2 createEventSink() {
        return selectionModel;
    }

    public final void register() {
        // restore the previously focused item
        if ((!Platform.hasNavigationKeys()
                || Platform.isDarkMode()) && focusedItem != null) {
            int count = selectionModel.size();
            for (int i = 0; i < count; i++) {
                if (selectionModel.getItem(i).equals(focusedItem)) {
                    selectionModel.setSelectedIndex(i);
                    break;
                }
            }
        }
        super.register();
    }

    protected final boolean handleRow(Category item, boolean onIcon) {

        if (item.getClass() == FriendshipItem.class
                && ((FriendshipItem) item).friendshipKind == 3
                ) {
            return false;
        }

        User user = ((Sticker) item).item;

        if (onIcon) {
            if (MainController.comboMode == 2) {
                Config.logAction(
                        UserActionHandler.viewProfile,
                        "elementImage");
                
                Config.showProfile(user);
                return true;
            }
            return false;
        }

        new ShowScreenTask(new ChatPanel(user));
        Config.logAction(
                UserActionHandler.openChat,
                "elementContent");

        return true;
    }

    /**
     * Opens the chat of the selected item on the fire key.
     *
     * @param keyCode key code.
     *
     * @return true if the key was handled.
     */
    public final boolean handleKeyPress(int keyCode) {

        Object focused;

        int index;
        if (withMenu
                && Platform.hasNavigationKeys()
                && keyCode == 8
                && (index = this.selectionModel.getSelectedIndex()) >= 0 && (focused = this.selectionModel.getItem(index)) instanceof Category) {

            Config.logAction(
                    UserActionHandler.openChat,
                    "elementContent");

            User user = ((Sticker) focused).item;

            new ShowScreenTask(new ChatPanel(user));

            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    public final void selectionChanged(int prv, int curr) {
        // remember focused item:
        super.selectionChanged(prv, curr);
        this.focusedItem = selectionModel.getItem(curr);
    }

    public final void clearSelection() {
        super.clearSelection();

        Config.sort(
                DataManager.getQueue(11),
                new SortComparator(
                (byte) 7));
    }
}
