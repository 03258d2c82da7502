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
        menu.load(classBi == null
                ? (classBi = loadClass("bi")) : classBi,
                bi.getStyleTable());
        menu.load(classAr == null
                ? (classAr = loadClass("ar")) : classAr,
                ar.getStyleTable());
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

    protected final EventSink2 createResource() {
        return selectionModel;
    }

    public final void register() {
        // restore the previously focused item
        if ((!Platform.getInstance().isKeypadDevice()
                || Platform.isAltMode()) && focusedItem != null) {
            int c = selectionModel.size();
            for (int i = 0; i < c; i++) {
                if (selectionModel.getItem(i).equals(focusedItem)) {
                    selectionModel.setSelectedIndex(i);
                    break;
                }
            }
        }
        super.register();
    }

    protected final boolean canShowMenu(Category item, boolean applyChange) {

        if (item.getClass() == (classBi
                    == null
                ? (classBi = loadClass("bi")) : classBi)
                && ((bi) item).kind2 == 3
                ) {
            return false;
        }

        User rc = ((Sticker) item).roster;

        if (applyChange) {
            if (MainController.counter == 2) {
                Config.runAction(
                        UserActionHandler.viewProfile,
                        "elementImage");
                
                Config.openProfile(rc);
                return true;
            }
            return false;
        }

        new Event(new ChatPanel(rc));
        Config.runAction(
                UserActionHandler.openChat,
                "elementContent");

        return true;
    }

    /**
     * Opens the chat of the selected item on the fire key.
     *
     * @param kc key code.
     *
     * @return true if the key was handled.
     */
    public final boolean canHandle(int kc) {

        Object focused;

        int x;
        if (shown
                && Platform.getInstance().isKeypadDevice()
                && kc == 8
                && (x = this.selectionModel.getSelectedIndex()) > 0 && (focused = this.selectionModel.getItem(x)) instanceof Category) {

            Config.runAction(
                    UserActionHandler.openChat,
                    "elementContent");

            User rc = ((Sticker) focused).roster;

            new Event(new ChatPanel(rc));

            return true;
        }
        return super.canHandle(kc);
    }

    public final void onProgress(int prv, int curr) {
        // remember focused item:
        super.onProgress(prv, curr);
        this.focusedItem = selectionModel.getItem(curr);
    }

    public final void clearSelection() {
        super.clearSelection();

        Config.enqueue(
                DataManager.getQueue(11),
                new QueueAction(
                (byte) 7));
    }
    
    private static Class classBi;
    private static Class classAr;

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
