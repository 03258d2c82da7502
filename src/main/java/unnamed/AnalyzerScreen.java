package unnamed;

import java.util.Vector;

/**
 * The phone-book analyzer (root menu item 109): {@code AnalyzerScreen(1)} "find friends" (111) and
 * {@code AnalyzerScreen(2)} "who has the app" (112). The phone book is read (JSR-75 PIM, the user is asked for access)
 * and its numbers are listed; choosing one sends it the invitation SMS (ServerRequests.sendInvite, request 99).
 */
public final class AnalyzerScreen extends ContentPanel implements Runnable {

    private final int mode;
    private final String prefix;
    private Vector found;

    public AnalyzerScreen(int mode) {
        super("Analyzer", false); // its rows have no actions: no action popup
        this.mode = mode;
        this.prefix = mode == 1 ? "analyzer.first" : "analyzer.second";
    }

    protected final int getSlot() {
        return mode == 1 ? 111 : 112;
    }

    public final void initLayout() {
        super.initLayout();
        Config.startThread(this, "analyzer");
    }

    /** Reads the phone book away from the UI thread (opening it may ask the user) and lists its numbers. */
    public final void run() {
        ContactReader reader = new ContactReader(prefix.concat("."));
        String own = DataManager.getInstance().getCurrentUser().login;
        Vector rows = new Vector();
        if (reader.isOpened()) {
            while (reader.hasMore()) {
                Vector contacts = reader.readContacts(20);
                for (int i = 0; i < contacts.size(); i++) {
                    ContactData contact = (ContactData) contacts.elementAt(i);
                    if (!contact.phone.equalsIgnoreCase(own)) {
                        rows.addElement(new ContactRow(contact));
                    }
                }
            }
        }
        synchronized (this) {
            found = rows;
        }
        Platform.getInstance().runLater(new ShowRows(this));
    }

    /** On the UI thread: the numbers read by run() are listed, or the "nothing here" text is shown. */
    final void showRows() {
        Vector rows;
        synchronized (this) {
            rows = found;
            found = null;
        }
        if (rows == null) {
            return;
        }
        if (rows.size() > 0) {
            Object[] items = new Object[rows.size()];
            rows.copyInto(items);
            selectionModel.insert(selectionModel.size(), items, false);
        } else {
            showOverlay();
        }
    }

    protected final Widget createOverlayPane() {
        ScrollingLabel empty = new ScrollingLabel(MainController.getInstance().getString(405));
        empty.setStyle(ThemeDefaults.spacedTextStyle);
        return empty;
    }

    protected final boolean handleRow(Category category, boolean onIcon) {
        if (category instanceof ContactRow) {
            invite((ContactRow) category);
            return true;
        }
        return false;
    }

    public final boolean handleKeyPress(int keyCode) {
        int index;
        Object selected;
        if (keyCode == 8 && (index = selectionModel.getSelectedIndex()) >= 0
                && (selected = selectionModel.get(index)) instanceof ContactRow) {
            invite((ContactRow) selected);
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    private void invite(ContactRow row) {
        if (row.invited || row.sending) {
            return;
        }
        row.sending = true; // a second select while the first SMS goes out sends no second one
        Config.startThread(new InviteTask(this, row), "Invite sms");
    }

    /** Away from the UI thread: sends the invitation SMS and marks the row. */
    final void sendInvite(ContactRow row) {
        if (ServerRequests.sendInvite(row.contact.phone, prefix)) {
            row.invited = true;
            int index = selectionModel.indexOf(row);
            if (index >= 0) {
                selectionModel.setItem(index, row);
            }
        } else if (Config.getBoolean("invitation.popup.on-error", true)) {
            DialogHelper.showMessage(MainController.getInstance().getFormattedString(561,
                    new String[]{MainController.getInstance().getString(126)}));
        }
        row.sending = false;
    }

    /** A number of the phone book: the owner's name and the number; a check once invited. */
    static final class ContactRow extends Category {
        final ContactData contact;
        boolean invited;
        boolean sending;
        private final ItemLines[] lines;

        ContactRow(ContactData contact) {
            this.contact = contact;
            this.lines = new ItemLines[]{new ItemLines(new Object[]{getLabel()}), new ItemLines(new Object[]{contact.phone})};
        }

        public final Image2 createIcon() {
            return IconRegistry.getIcon(invited ? 37 : 29);
        }

        public final String getLabel() {
            String name = (contact.firstName + " " + contact.lastName).trim();
            return name.length() > 0 ? name : contact.phone;
        }

        public final ItemLines[] getOptions() {
            return lines;
        }

        public final ItemLines[] getChildren() {
            return null;
        }

        public final boolean equals(Object o) {
            return o instanceof ContactRow && ((ContactRow) o).contact.equals(contact);
        }
    }

    static final class ShowRows implements Runnable {
        private final AnalyzerScreen screen;

        ShowRows(AnalyzerScreen screen) {
            this.screen = screen;
        }

        public final void run() {
            screen.showRows();
        }
    }

    static final class InviteTask implements Runnable {
        private final AnalyzerScreen screen;
        private final ContactRow row;

        InviteTask(AnalyzerScreen screen, ContactRow row) {
            this.screen = screen;
            this.row = row;
        }

        public final void run() {
            screen.sendInvite(row);
        }
    }
}
