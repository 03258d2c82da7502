package unnamed;

/**
 * "Offers" (home page tile 6): the partner offers of queue 12 (request 42). Choosing one counts it and opens
 * its link (UserActionHandler.openAd).
 */
public final class ExtraScreen extends ContentPanel {

    public ExtraScreen() {
        super("Offers");
    }

    protected final int getSlot() {
        return 100;
    }

    public final void initLayout() {
        super.initLayout();
        menu.load(ItemSpec.class, new MediaEntry[][]{{UserActionHandler.openLink}});
    }

    protected final ItemList createSelectionModel() {
        return new ItemList(12);
    }

    protected final int[] createEventIds() {
        return new int[]{20};
    }

    protected final EventSink2 createEventSink() {
        return selectionModel;
    }

    protected final boolean handleRow(Category category, boolean onIcon) {
        if (category instanceof ItemSpec) {
            UserActionHandler.openAd(UserActionHandler.openLink, (ItemSpec) category);
            return true;
        }
        return false;
    }

    public final boolean handleKeyPress(int keyCode) {
        int index;
        Object selected;
        if (keyCode == 8 && (index = selectionModel.getSelectedIndex()) >= 0
                && (selected = selectionModel.get(index)) instanceof ItemSpec) {
            UserActionHandler.openAd(UserActionHandler.openLink, (ItemSpec) selected);
            return true;
        }
        return super.handleKeyPress(keyCode);
    }
}
