/*
 * Builds a menu list from three DataManager queues (0, 13 and 1), each marked by an integer entry,
 * plus an invite row. Each non-empty queue gets a header label placed just above its marker.
 * createMenu places the invite row first or last depending on how many members the current user
 * has. dispatchEvent adds or removes headers as the queues change, and the row of the inviteButton
 * opens an InvitationScreen from a tap or from key 8. createMenu must run before the event and key
 * handlers, because they compare against the inviteButton it creates.
 */
package unnamed;

public class InvitationMenu extends BaseMenu implements EventSink2 {

    private final Widget voluntaryLabel = DialogHelper.createWrappedSectionHeader(MainController.getInstance().getString(397));
    private final ScrollingLabel inviteLabel = DialogHelper.createSectionHeader(MainController.getInstance().getString(242));
    private final ScrollingLabel friendsLabel =
            DialogHelper.createSectionHeader(MainController.getInstance().getString(398));
    /**
     * Replaced each time createMenu runs; the handlers compare the chosen item to it by identity.
     */
    private WidgetContainer inviteButton;

    public final int getMenuId() {
        return BaseMenu.menuIds()[0];
    }

    /**
     * A touch tap opens the invitation screen only while the menu is not active and the grid item
     * under the point is the invite row; every other event goes to the base menu.
     */
    public final void handleEvent(ItemHolder event) {
        if ((Platform.getInstance().isTouchScreen()) && (!active) &&
                (GridListView.getItemOf(Engine.findItemAt(event.getX(), event.getY())) ==
                        inviteButton)) {
            new ShowScreenTask(new InvitationScreen("invitation.voluntary.from-button"));
            return;
        }
        super.handleEvent(event);
    }

    public final boolean handleKey(int keyCode) {
        // Key 8 opens the invitation screen on non-touch devices, or on touch devices while not
        // active, and only when the selected list item is the invite row.
        if ((keyCode == 8) && ((!Platform.getInstance().isTouchScreen()) || (!active)) &&
                (itemList != null) && (itemList.getSelectedIndex() > -1) &&
                (itemList.getItem(itemList.getSelectedIndex()) == inviteButton)) {
            new ShowScreenTask(new InvitationScreen("invitation.voluntary.from-button"));
            return true;
        }
        return super.handleKey(keyCode);
    }

    protected final ItemList createMenu() {
        ItemList list = new ItemList();
        inviteButton = DialogHelper.createLinkRow(MainController.getInstance().getString(126));
        // Example: limit 5 (the default) and 3 members gives 3 < 5, so the invite row goes at the
        // top; with 5 or more members it goes after the last section.
        int friendsToInvite = Config.getInt("invitation-button.friends-limit-to-show", 5);
        boolean inviteFirst;
        if (DataManager.getInstance().getCurrentUser().getMemberCount() < friendsToInvite)
            inviteFirst = true;
        else inviteFirst = false;
        if (inviteFirst) list.add(inviteButton);
        // The integer entries 0, 13 and 1 are section markers; addSection finds them with
        // positionOf and inserts the matching header directly above.
        list.add(0);
        addSection(list, 0);
        list.add(13);
        // Queue 13's header is added only while queue 0 also has entries, matching the rule that
        // dispatchEvent keeps.
        if (DataManager.getQueue(0).size() > 0) addSection(list, 13);
        list.add(1);
        addSection(list, 1);
        if (!inviteFirst) list.add(inviteButton);
        return list;
    }

    protected final int[] getAllowedKeys() {
        return new int[]{18, 20, 0, 1};
    }

    /**
     * Inserts the queue's header above its marker, but only if the queue has entries and the
     * header is not already in the list, so repeated calls add no duplicates.
     */
    private void addSection(ItemList list, int queue) {
        Widget label = getLabel(queue);
        if ((DataManager.getQueue(queue).size() > 0) && (!(list.contains(label))))
            list.insertItem(list.positionOf(queue), label);
    }

    private Widget getLabel(int queue) {
        switch (queue) {
            case 0:
                return voluntaryLabel;

            case 1:
                return friendsLabel;

            case 13:
                return inviteLabel;

            default:
                return null;
        }
    }

    protected final EventSink2 getHandler() {
        return this;
    }

    /**
     * Type 0 removes headers of queues that are now empty; type 1 adds the header of a queue that
     * now has entries; other types are ignored.
     */
    public final void dispatchEvent(int queue, int type, int index, Object payload) {
        switch (type) {
            case 0: {
                // When queue 0 becomes empty, queue 13's header is dropped as well, since it is
                // only shown alongside queue 0.
                if ((queue == 0) && (DataManager.getQueue(0).size() == 0))
                    itemList.remove(inviteLabel);
                Widget label = getLabel(queue);
                if ((DataManager.getQueue(queue).size() == 0) && (itemList.contains(label)))
                    itemList.remove(label);
                break;
            }
            case 1:
                switch (queue) {
                    case 0:
                        // A new entry in queue 0 may also bring back queue 13's header, if queue
                        // 13 has entries.
                        addSection(itemList, 13);
                        break;

                    case 13:
                        // Queue 13 gets no header while queue 0 is empty.
                        if (DataManager.getQueue(0).size() == 0) return;
                        break;
                }
                addSection(itemList, queue);
                break;
        }
    }

    /**
     * Only messages 18 and 20 are forwarded to the item list; both appear in getAllowedKeys.
     */
    public final void dispatchMessage(int type, Object payload) {
        if ((type == 20) || (type == 18))
            itemList.dispatchMessage(type, payload);
    }
}
