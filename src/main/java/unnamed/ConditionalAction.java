package unnamed;

public final class ConditionalAction extends CellItem {

    final CellItem inner;
    private final Popup guard;

    public ConditionalAction(Popup layout, CellItem item) {
        super(item.getLabel(), item.type, item.priority, item.getListener());
        guard = layout;
        inner = item;
    }

    public final void onAction(ItemHolder holder) {
        if (!guard.isClosed()) {
            guard.close();
            inner.onAction(holder);
        }
    }

}
