/*
 * Runs an invitation screen that asks the user to send invitations to phone contacts.
 * createSelectionModel builds the first rows: a header form with a picture and text at index 0,
 * then either a link row that starts contact loading or nothing. run() loads the contacts in
 * batches and appends numberItem after them. Touch events, the select command, key code 8 and
 * handleRow all resolve a row and its index and hand them to activateItem, which loads contacts,
 * opens an InviteForm or starts an invitation thread for a contact. dispatchMessage swaps in the
 * header photo when it arrives later.
 */
package unnamed;

import java.util.Vector;

public final class InvitationScreen extends ContentPanel implements Runnable, EventSink2, ResultCallback {

    /**
     * Photo ids passed to DataManager for the header picture: contactsId is used with size slot 0
     * and voluntaryId with slot 2, and dispatchMessage compares incoming payloads against the same
     * values.
     */
    private static final Long contactsId;
    private static final Long voluntaryId;
    /**
     * fromButton selects the voluntary variant: a different header picture and size, texts 578 and
     * 577 instead of 559 and 558, no hidden text block, and slot 576 instead of 558.
     */
    private boolean fromButton;
    /**
     * True once contacts are listed or scheduled to load; while false the list offers
     * phoneBookItem instead of the contacts.
     */
    private boolean contactsListed;
    private ScrollingLabel pictureLabel;
    /**
     * numberItem is created in createSelectionModel but only added to the list by run(), so it
     * always ends up after the loaded contacts.
     */
    private Widget numberItem;
    private Widget phoneBookItem;
    /**
     * Set only on non-touch devices by getLinks; onResult matches it by identity.
     */
    private CellItem selectCommand;

    static {
        contactsId = new Long(16L);
        voluntaryId = new Long(281L);
    }

    /**
     * Maps the screen name onto the two flags: "invitation.voluntary.from-button" sets both,
     * "invitation.on-login" sets only fromButton, "invitation.from-menu" and
     * "invitation.sms-unavailable" set only contactsListed, and any other name leaves both false.
     */
    public InvitationScreen(final String screenName) {
        super(screenName, false);
        fromButton = false;
        contactsListed = false;
        if ("invitation.from-menu".equals(screenName) || "invitation.sms-unavailable".equals(screenName) || "invitation.voluntary.from-button".equals(screenName)) {
            contactsListed = true;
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

    /**
     * The header form must be the first element added, because dispatchMessage re-stores element 0
     * when a new picture arrives.
     */
    protected final ItemList createSelectionModel() {
        final ItemList list = new ItemList();
        final WidgetContainer form;
        (form = new WidgetContainer(new BoxLayoutManager(1))).setWidth(Platform.getInstance().getWidth());
        final Style panelStyle = ThemeDefaults.whitePanelStyle;
        form.setStyle(panelStyle);
        final Image2 icon;
        if (fromButton) {
            (pictureLabel = new ScrollingLabel()).setPreferredSize(DataManager.imageSizes[2]);
            icon = DataManager.getInstance().getPhoto((byte) 2, voluntaryId);
        } else {
            (pictureLabel = new ScrollingLabel()).setPreferredSize(DataManager.imageSizes[0]);
            icon = DataManager.getInstance().getPhoto((byte) 0, contactsId);
        }
        pictureLabel.setStyle(ThemeDefaults.thinMarginStyle);
        if (icon != null) {
            pictureLabel.setIcon(icon);
        }
        form.addChild(pictureLabel);
        // The text gets the screen width left over after the picture, the panel padding on sides 2
        // and 3 and the picture's margins on those sides; for example width 240, picture 60,
        // paddings 5 and 5 and margins 2 and 2 leave 240-60-5-5-2-2 = 166.
        final Widget child = DialogHelper.createTextBlock(MainController.getInstance().getString(fromButton ? 578 : 559),
                    Platform.getInstance().getWidth() - pictureLabel.getPreferredWidth() - panelStyle
                                .getPaddingForScreen(2) - panelStyle.getPaddingForScreen(3) - pictureLabel
                                .getStyle().getMarginForScreen(2) - pictureLabel.getStyle().getMarginForScreen(3));
        form.addChild(child);
        // The form is as tall as its taller child plus the panel padding on sides 0 and 1; a
        // 60-high picture beside an 80-high text with paddings 4 and 4 gives 88.
        form.setHeight(Math.max(pictureLabel.getPreferredHeight(), child.getPreferredHeight()) + (panelStyle.getPaddingForScreen(
                    0) + panelStyle.getPaddingForScreen(1)));
        list.add(form);
        if (!fromButton) {
            final Widget textForm = DialogHelper.createTextBlock(MainController.getInstance().getString(556), 0);
            final Style style = new Style(textForm.getStyle());
            style.setPadding(10, 10, 10, 10);
            textForm.setStyle(style);
            textForm.setVisible(false);
            list.add(textForm);
        }
        numberItem = DialogHelper.createLinkRow(MainController.getInstance().getString(557));
        // While contacts are not listed, the user has to pick this row to start loading them;
        // activateItem then removes it from the list.
        if (!contactsListed) {
            phoneBookItem = DialogHelper.createLinkRow(MainController.getInstance().getString(fromButton ? 577 : 558));
            list.add(phoneBookItem);
        }
        return list;
    }

    /**
     * When contacts should already be listed, loading is handed to the platform to run later
     * instead of running inside onShow.
     */
    public final void onShow() {
        super.onShow();
        if (contactsListed) {
            Platform.getInstance().runLater(this);
        }
    }

    /**
     * Reads contacts 20 at a time through a reader named after the screen plus ".", drops every
     * contact whose phone equals the current user's login (case ignored), and appends the rest as
     * ClassicEntry rows. It then appends numberItem and selects the first ClassicEntry. If the
     * reader did not open, only numberItem is added, and if there are no contact rows the
     * selection is left as it was.
     */
    public final void run() {
        final ContactReader contactReader = new ContactReader(name.concat("."));
        final Conversation currentDialog = DataManager.getInstance().getCurrentUser();
        if (contactReader.isOpened()) {
            while (contactReader.hasMore()) {
                final Vector contacts = contactReader.readContacts(20);
                for (int i = 0; i < contacts.size(); ++i) {
                    final ContactData contactData;
                    if ((contactData = (ContactData) contacts.elementAt(i)).phone.equalsIgnoreCase(currentDialog.login)) {
                        contacts.removeElement(contactData);
                        // Stepping i back after a removal stops the next contact from being
                        // skipped: with [self, B], removing self at 0 moves B to index 0, and the
                        // loop's ++i brings i back to 0 for B.
                        --i;
                    }
                }
                if (contacts.size() > 0) {
                    final Object[] entries = new Object[contacts.size()];
                    for (int j = 0; j < contacts.size(); ++j) {
                        entries[j] = new ClassicEntry((ContactData) contacts.elementAt(j));
                    }
                    // Appending at size() keeps the header rows and earlier batches in front of
                    // this batch.
                    selectionModel.addEntries(selectionModel.size(), entries, false);
                }
            }
        }
        selectionModel.add(numberItem);
        for (int k = 0; k < selectionModel.size(); ++k) {
            if (selectionModel.get(k) instanceof ClassicEntry) {
                selectionModel.setSelectedIndex(k);
                return;
            }
        }
    }

    protected final ComponentFactory createBinder() {
        return new RewardBadge(fromButton);
    }

    protected final int[] createEventIds() {
        return new int[]{
                    23, 22
        };
    }

    protected final EventSink2 createEventSink() {
        return this;
    }

    /**
     * Queue events are ignored; this screen reacts to incoming data only in dispatchMessage.
     */
    public final void dispatchEvent(final int queue, final int type, final int index, final Object payload) {
    }

    /**
     * Fetches the photo for the current variant only when the payload matches its id, using the
     * same size slot as createSelectionModel; the payload must not be null. Storing element 0 back
     * into its own slot marks the header form as changed after its icon is replaced.
     */
    public final void dispatchMessage(final int type, final Object payload) {
        Image2 icon = null;
        if (!fromButton && payload.equals(contactsId)) {
            icon = DataManager.getInstance().getPhoto((byte) 0, contactsId);
        }
        if (fromButton && payload.equals(voluntaryId)) {
            icon = DataManager.getInstance().getPhoto((byte) 2, voluntaryId);
        }
        if (icon != null) {
            pictureLabel.setIcon(icon);
            selectionModel.replace(0, selectionModel.get(0));
        }
    }

    /**
     * On touch screens only the back action is offered and selectCommand stays unset; other
     * devices get select plus back.
     */
    public final CellItem[] getLinks() {
        if (Platform.getInstance().isTouchScreen()) {
            return new CellItem[]{MenuListener.getBackAction()};
        }
        selectCommand = new CellItem(9, 0, this);
        return new CellItem[]{selectCommand, MenuListener.getBackAction()};
    }

    /**
     * A pointer position inside the item list is mapped to a widget, then to its list entry, and
     * the entry's index is found by identity before activation. If no widget or no matching entry
     * is found, nothing happens. Positions outside the list go to the superclass.
     */
    public final void update(final ItemHolder itemHolder) {
        if (itemList.containsPoint(itemHolder.getX(), itemHolder.getY())) {
            final Widget item;
            if ((item = itemList.findComponentAt(itemHolder.getX(), itemHolder.getY())) != null) {
                final Object entry = GridListView.getItemOf(item);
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
        if (cellItem == selectCommand) {
            this.selectCurrent();
        }
    }

    /**
     * Key code 8 acts like the select command and is consumed; handleKeyRelease also consumes its
     * release so the superclass does not see it.
     */
    public final boolean handleKeyPress(final int keyCode) {
        if (keyCode == 8) {
            this.selectCurrent();
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    public final boolean handleKeyRelease(final int keyCode) {
        if (keyCode == 8) {
            return true;
        }
        return super.handleKeyRelease(keyCode);
    }

    /**
     * Accepts a row only if that same object is in the list, so activateItem receives the right
     * index.
     */
    protected final boolean handleRow(final Category row, final boolean onIcon) {
        for (int i = 0; i < this.selectionModel.size(); ++i) {
            if (row == this.selectionModel.get(i)) {
                this.activateItem(row, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Activates the currently selected row together with its index.
     */
    private void selectCurrent() {
        final int index;
        this.activateItem(this.selectionModel.get(index = this.selectionModel.getSelectedIndex()), index);
    }

    /**
     * The phone-book row starts contact loading, numberItem opens an InviteForm, and a
     * ClassicEntry that is not yet done records a trace event and starts its invitation on a
     * thread named "Invite sms". Done entries and other rows do nothing.
     */
    private void activateItem(final Object item, final int index) {
        if (!contactsListed && item == phoneBookItem) {
            // The flag is set before loading is scheduled, so this branch cannot trigger a second
            // load.
            contactsListed = true;
            selectionModel.remove(phoneBookItem);
            Platform.getInstance().runLater(this);
        } else if (item == numberItem) {
            Platform.getInstance().setCurrent(new InviteForm());
        } else if (item instanceof ClassicEntry) {
            final ClassicEntry classicEntry;
            if (!(classicEntry = (ClassicEntry) item).isDone()) {
                final Tracer tracer = MainController.getInstance().network.getTracer();
                final ActionHandle action = tracer.begin(MainController.INVITE_STAT);
                tracer.end(action, "invite.".concat("InviteContacts").concat("directAction"));
                Config.startThread(new InviteRunnable(this, classicEntry, index, item), "Invite sms");
            }
        }
    }
}
