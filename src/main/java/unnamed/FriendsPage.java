package unnamed;

/**
 * The second page of the "friends" switcher on the home page: the friends, online (queue 13) then offline (queue 14),
 * each part under its label.
 */
public final class FriendsPage extends BaseMenu implements EventSink2 {

    private final ScrollingLabel onlineLabel = DialogHelper.createSectionHeader(MainController.getInstance().getString(273));
    private final ScrollingLabel offlineLabel = DialogHelper.createSectionHeader(MainController.getInstance().getString(274));

    public FriendsPage() {
    }

    public final int getMenuId() {
        return BaseMenu.menuIds()[1];
    }

    protected final ItemList createMenu() {
        ItemList list = new ItemList();
        list.add(13);
        list.add(14);
        addLabel(list, 13);
        addLabel(list, 14);
        return list;
    }

    protected final int[] getAllowedKeys() {
        return new int[]{18, 20, 13, 14};
    }

    protected final EventSink2 getHandler() {
        return this;
    }

    private ScrollingLabel labelOf(int queue) {
        return queue == 13 ? onlineLabel : offlineLabel;
    }

    /** Shows the label of a queue above its rows while the queue has rows. */
    private void addLabel(ItemList list, int queue) {
        ScrollingLabel label = labelOf(queue);
        if (DataManager.getQueue(queue).size() > 0 && !list.contains(label)) {
            list.addItem(list.positionOf(queue), label);
        }
    }

    public final void dispatchEvent(int queue, int type, int index, Object payload) {
        if (itemList == null) {
            return;
        }
        if (type == 0) {
            ScrollingLabel label = labelOf(queue);
            if (DataManager.getQueue(queue).size() == 0 && itemList.contains(label)) {
                itemList.remove(label);
            }
        } else if (type == 1) {
            addLabel(itemList, queue);
        }
    }

    public final void dispatchMessage(int type, Object payload) {
        if (itemList != null && (type == 18 || type == 20)) {
            itemList.dispatchMessage(type, payload);
        }
    }
}
