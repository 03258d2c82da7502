/*
 * Copies another cell item's name, slot, variant and id; on update, while the guard popup is not
 * yet disposed, disposes it and then forwards the update to that item.
 */
package unnamed;

public final class ConditionalAction extends CellItem {

    final CellItem inner;
    private final BaseScreen2 guard;

    public ConditionalAction(BaseScreen2 popup, CellItem item) {
        super(item.getName(), item.slot, item.variant, item.getId());
        guard = popup;
        inner = item;
    }

    public final void update(ItemHolder holder) {
        if (!guard.isDisposed()) {
            guard.dispose();
            inner.update(holder);
        }
    }

}
