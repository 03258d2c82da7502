package unnamed;

public class InvitationMenu extends BaseMenu implements EventSink2 {

    private final Widget voluntaryLabel = DialogHelper.createPageText(MainController.getInstance().getString(397));
    private final ScrollingLabel inviteLabel = DialogHelper.createPageForm(MainController.getInstance().getString(242));
    private final ScrollingLabel friendsLabel =
            DialogHelper.createPageForm(MainController.getInstance().getString(398));
    private WidgetContainer closeButton;

    public final int getMenuId() {
        return BaseMenu.menuIds()[0];
    }

    public final void handleEvent(ItemHolder event) {
        if ((Platform.getInstance().isTouchScreen()) && (!active) &&
                (GridListView.isNestedIn(Engine.findItemAt(event.getStart(), event.getEnd())) ==
                        closeButton)) {
            new ShowScreenTask(new InvitationScreen("invitation.voluntary.from-button"));
            return;
        }
        super.handleEvent(event);
    }

    public final boolean handleKey(int keyCode) {
        if ((keyCode == 8) && ((!Platform.getInstance().isTouchScreen()) || (!active)) &&
                (itemList != null) && (itemList.getSelectedIndex() > -1) &&
                (itemList.getItem(itemList.getSelectedIndex()) == closeButton)) {
            new ShowScreenTask(new InvitationScreen("invitation.voluntary.from-button"));
            return true;
        }
        return super.handleKey(keyCode);
    }

    protected final ItemList createMenu() {
        ItemList m = new ItemList();
        closeButton = DialogHelper.createScrollForm(MainController.getInstance().getString(126));
        int friendsToInvite = Config.getInt("invitation-button.friends-limit-to-show", 5);
        boolean displayCloseButton;
        if (DataManager.getInstance().getCurrentUser().getMemberCount() < friendsToInvite)
            displayCloseButton = true;
        else displayCloseButton = false;
        if (displayCloseButton) m.add(closeButton);
        m.setPosition(0);
        addSection(m, 0);
        m.setPosition(13);
        if (DataManager.getQueue(0).size() > 0) addSection(m, 13);
        m.setPosition(1);
        addSection(m, 1);
        if (!displayCloseButton) m.add(closeButton);
        return m;
    }

    protected final int[] getAllowedKeys() {
        return new int[]{18, 20, 0, 1};
    }

    private void addSection(ItemList m, int mode) {
        Widget label = getLabel(mode);
        if ((DataManager.getQueue(mode).size() > 0) && (!(m.contains(label))))
            m.insertItem(m.positionOf(mode), label);
    }

    private Widget getLabel(int mode) {
        switch (mode) {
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

    public final void dispatchEvent(int entityId, int eventId, int index, Object payload) {
        switch (eventId) {
            case 0: {
                if ((entityId == 0) && (DataManager.getQueue(0).size() == 0))
                    itemList.remove(inviteLabel);
                Widget label = getLabel(entityId);
                if ((DataManager.getQueue(entityId).size() == 0) && (itemList.contains(label)))
                    itemList.remove(label);
                break;
            }
            case 1:
                switch (entityId) {
                    case 0:
                        addSection(itemList, 13);
                        break;

                    case 13:
                        if (DataManager.getQueue(0).size() == 0) return;
                        break;
                }
                addSection(itemList, entityId);
                break;
        }
    }

    public final void dispatchMessage(int messageId, Object payload) {
        if ((messageId == 20) || (messageId == 18))
            itemList.dispatchMessage(messageId, payload);
    }
}
