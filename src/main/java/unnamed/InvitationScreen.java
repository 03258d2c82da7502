package unnamed;

import java.util.Vector;

public final class InvitationScreen extends ContentPanel implements Runnable, EventSink2, ResultCallback {

    private static final Long contactsId;
    private static final Long voluntaryId;
    private boolean fromButton;
    private boolean invited;
    private ScrollingLabel listContainer;
    private Widget actionItem;
    private Widget extraItem;
    private CellItem backCommand;

    static {
        contactsId = new Long(16L);
        voluntaryId = new Long(281L);
    }

    public InvitationScreen(final String screenName) {
        super(screenName, false);
        fromButton = false;
        invited = false;
        if ("invitation.from-menu".equals(screenName) || "invitation.sms-unavailable".equals(screenName) || "invitation.voluntary.from-button".equals(screenName)) {
            invited = true;
        }
        if ("invitation.on-login".equals(screenName) || "invitation.voluntary.from-button".equals(screenName)) {
            fromButton = true;
        }
    }

    protected final int getSlot() {
        if (fromButton) {
            return 576;
        }
        return 558;
    }

    protected final ItemList createSelectionModel() {
        final ItemList list = new ItemList();
        final WidgetContainer form;
        (form = new WidgetContainer(new BoxLayoutManager(1))).setWidth(Platform.getInstance().getWidth());
        final Style mapFocusStyle = ThemeDefaults.whitePanelStyle;
        form.setStyle(mapFocusStyle);
        final Image2 icon;
        if (fromButton) {
            (listContainer = new ScrollingLabel()).setPreferredSize(DataManager.imageSizes[2]);
            icon = DataManager.getInstance().getPhoto((byte) 2, voluntaryId);
        } else {
            (listContainer = new ScrollingLabel()).setPreferredSize(DataManager.imageSizes[0]);
            icon = DataManager.getInstance().getPhoto((byte) 0, contactsId);
        }
        listContainer.setStyle(ThemeDefaults.thinMarginStyle);
        if (icon != null) {
            listContainer.setIcon(icon);
        }
        form.addChild(listContainer);
        final Widget child = DialogHelper.createTextForm(MainController.getInstance().getString(fromButton ? 578 : 559),
                    Platform.getInstance().getWidth() - listContainer.getPreferredWidth() - mapFocusStyle
                                .getPaddingForScreen(2) - mapFocusStyle.getPaddingForScreen(3) - listContainer
                                .getStyle().getMarginForScreen(2) - listContainer.getStyle().getMarginForScreen(3));
        form.addChild(child);
        form.setHeight(Math.max(listContainer.getPreferredHeight(), child.getPreferredHeight()) + (mapFocusStyle.getPaddingForScreen(
                    0) + mapFocusStyle.getPaddingForScreen(1)));
        list.add(form);
        if (!fromButton) {
            final Widget textForm = DialogHelper.createTextForm(MainController.getInstance().getString(556), 0);
            final Style style = new Style(textForm.getStyle());
            style.setPadding(10, 10, 10, 10);
            textForm.setStyle(style);
            textForm.setVisible(false);
            list.add(textForm);
        }
        actionItem = DialogHelper.createScrollForm(MainController.getInstance().getString(557));
        if (!invited) {
            extraItem = DialogHelper.createScrollForm(MainController.getInstance().getString(fromButton ? 577 : 558));
            list.add(extraItem);
        }
        return list;
    }

    public final void onShow() {
        super.onShow();
        if (invited) {
            Platform.getInstance().runLater((Runnable) this);
        }
    }

    public final void run() {
        final ContactReader contactReader = new ContactReader(name.concat("."));
        final Conversation currentDialog = DataManager.getInstance().getCurrentUser();
        if (contactReader.isOpened()) {
            while (contactReader.hasMore()) {
                final Vector contacts = contactReader.readContacts(20);
                for (int i = 0; i < contacts.size(); ++i) {
                    final ContactData contactData;
                    if ((contactData = (ContactData) contacts.elementAt(i)).phone.equalsIgnoreCase(currentDialog.name)) {
                        contacts.removeElement(contactData);
                        --i;
                    }
                }
                if (contacts.size() > 0) {
                    final Object[] entries = new Object[contacts.size()];
                    for (int j = 0; j < contacts.size(); ++j) {
                        entries[j] = new ClassicEntry((ContactData) contacts.elementAt(j));
                    }
                    selectionModel.addEntries(selectionModel.size(), entries, false);
                }
            }
        }
        selectionModel.add(actionItem);
        for (int k = 0; k < selectionModel.size(); ++k) {
            if (selectionModel.get(k) instanceof ClassicEntry) {
                selectionModel.setSelectedIndex(k);
                return;
            }
        }
    }

    protected final ComponentFactory createModel() {
        return new RewardBadge(fromButton);
    }

    protected final int[] createEventIds() {
        return new int[]{
                    23, 22
        };
    }

    protected final EventSink2 createResource() {
        return this;
    }

    public final void dispatchEvent(final int n, final int n2, final int n3, final Object o) {
    }

    public final void dispatchMessage(final int n, final Object o) {
        Image2 icon = null;
        if (!fromButton && o.equals(contactsId)) {
            icon = DataManager.getInstance().getPhoto((byte) 0, contactsId);
        }
        if (fromButton && o.equals(voluntaryId)) {
            icon = DataManager.getInstance().getPhoto((byte) 2, voluntaryId);
        }
        if (icon != null) {
            listContainer.setIcon(icon);
            selectionModel.replace(0, selectionModel.get(0));
        }
    }

    public final CellItem[] getLinks() {
        if (Platform.getInstance().isRunning()) {
            return new CellItem[]{MenuListener.getBackAction()};
        }
        backCommand = new CellItem(9, 0, this);
        return new CellItem[]{backCommand, MenuListener.getBackAction()};
    }

    public final void update(final ItemHolder itemHolder) {
        if (itemList.containsPoint(itemHolder.getStart(), itemHolder.getEnd())) {
            final Widget item;
            if ((item = itemList.findComponentAt(itemHolder.getStart(), itemHolder.getEnd())) != null) {
                final Object entry = GridListView.getParentOf(item);
                for (int i = 0; i < selectionModel.size(); ++i) {
                    if (entry == selectionModel.get(i)) {
                        activateItem(entry, i);
                        break;
                    }
                }
            }
        } else {
            super.update(itemHolder);
        }
    }

    public final void onResult(final ItemHolder itemHolder, final CellItem cellItem) {
        if (cellItem == backCommand) {
            this.selectCurrent();
        }
    }

    public final boolean canHandle(final int n) {
        if (n == 8) {
            this.selectCurrent();
            return true;
        }
        return super.canHandle(n);
    }

    public final boolean isOccupied(final int n) {
        if (n == 8) {
            return true;
        }
        return super.isOccupied(n);
    }

    protected final boolean canShowMenu(final Category menu, final boolean b) {
        for (int i = 0; i < this.selectionModel.size(); ++i) {
            if (menu == this.selectionModel.get(i)) {
                this.activateItem(menu, i);
                return true;
            }
        }
        return false;
    }

    private void selectCurrent() {
        final int index;
        this.activateItem(this.selectionModel.get(index = this.selectionModel.getModel()), index);
    }

    private void activateItem(final Object o, final int n) {
        if (!invited && o == extraItem) {
            invited = true;
            selectionModel.remove(extraItem);
            Platform.getInstance().runLater((Runnable) this);
        } else if (o == actionItem) {
            Platform.getInstance().setCurrent(new InviteForm());
        } else if (o instanceof ClassicEntry) {
            final ClassicEntry classicEntry;
            if (!(classicEntry = (ClassicEntry) o).isDone()) {
                final Tracer ch = MainController.getInstance().network.getTracer();
                final ActionHandle timer = ch.begin(MainController.INVITE_STAT);
                ch.end(timer, "invite.".concat("InviteContacts").concat("directAction"));
                Config.startThread(new InviteRunnable(this, classicEntry, n, o), "Invite sms");
            }
        }
    }
}
