package unnamed;

/**
 * The first page of the "events" switcher on the home page: what friends did (queue 2, request 23 and push 22).
 */
public final class EventsPage extends ContentPanel {

    public EventsPage() {
        super("Events");
    }

    protected final int getSlot() {
        return 96;
    }

    public final void initLayout() {
        super.initLayout();
        menu.load(MessageItem2.class, Sticker.actionTable());
    }

    protected final ItemList createSelectionModel() {
        return new ItemList(2);
    }

    protected final int[] createEventIds() {
        return new int[]{18, 20};
    }

    protected final EventSink2 createEventSink() {
        return selectionModel;
    }

    protected final boolean handleRow(Category category, boolean onIcon) {
        return ContentPanel.handleLink((Sticker) category, onIcon, false);
    }
}
