package unnamed;

/**
 * "Nearby" (home page tile 4): the Bluetooth devices met, each part under its label: seen now (queue 3),
 * encounters with a known owner (queue 4), then the devices the server remembers with an owner (6) and without (5).
 * A device row offers the device's meetings and notes and writing a note; a row with an owner also the user actions.
 * The soft key searches again when Bluetooth is on.
 */
public final class MeetingsPanel extends ContentPanel implements EventSink2, ResultCallback {

    private static final int[] QUEUES = {3, 4, 6, 5};

    private ScrollingLabel[] labels;
    private CellItem searchItem;

    public MeetingsPanel() {
        super("Nearby");
    }

    protected final int getSlot() {
        return 98;
    }

    public final void initLayout() {
        super.initLayout();
        menu.load(StatusPanel.class, actionTable());
    }

    /** The user actions of Sticker by relation (0..3) plus the device actions, and the device actions alone (4). */
    private static MediaEntry[][] actionTable() {
        MediaEntry[][] users = Sticker.actionTable();
        MediaEntry[] device = {UserActionHandler.deviceMeetings, UserActionHandler.deviceNotes, UserActionHandler.writeNote};
        MediaEntry[][] table = new MediaEntry[users.length + 1][];
        for (int i = 0; i < users.length; i++) {
            table[i] = new MediaEntry[users[i].length + device.length];
            System.arraycopy(users[i], 0, table[i], 0, users[i].length);
            System.arraycopy(device, 0, table[i], users[i].length, device.length);
        }
        table[users.length] = device;
        return table;
    }

    protected final ItemList createSelectionModel() {
        ItemList list = new ItemList();
        labels = new ScrollingLabel[QUEUES.length];
        for (int i = 0; i < QUEUES.length; i++) {
            list.add(QUEUES[i]);
        }
        for (int i = 0; i < QUEUES.length; i++) {
            updateLabel(list, i);
        }
        return list;
    }

    /** The label of a part is shown while the part has rows; the two parts of a kind share one label. */
    private void updateLabel(ItemList list, int part) {
        if (labels[part] == null) {
            labels[part] = DialogHelper.createSectionHeader(sectionTitle(part));
        }
        boolean shown = DataManager.getQueue(QUEUES[part]).size() > 0;
        if (part == 3) {
            // the devices without an owner follow those with one under the same label
            shown = shown && DataManager.getQueue(QUEUES[2]).size() == 0;
        }
        if (shown && !list.contains(labels[part])) {
            list.addItem(list.positionOf(QUEUES[part]), labels[part]);
        } else if (!shown && list.contains(labels[part])) {
            list.remove(labels[part]);
        }
    }

    private static String sectionTitle(int part) {
        MainController controller = MainController.getInstance();
        switch (part) {
            case 0:
                return controller.getString(517);
            case 1:
                return controller.getString(381);
            default:
                return controller.getString(380);
        }
    }

    protected final int[] createEventIds() {
        return new int[]{3, 4, 5, 6, 18, 20};
    }

    protected final EventSink2 createEventSink() {
        return this;
    }

    public final void dispatchEvent(int queue, int type, int index, Object payload) {
        if (queue >= 3 && queue <= 6) {
            // after the list has taken the same change (its event was queued behind this one)
            Platform.getInstance().runLater(new Runnable() {
                public void run() {
                    SelectionModel rows = itemList.getSelectionModel();
                    if (rows != null && rows.size() != selectionModel.size()) {
                        return; // the rows have yet to take a later change: its own event comes
                    }
                    for (int i = 0; i < QUEUES.length; i++) {
                        updateLabel(selectionModel, i);
                    }
                }
            });
        }
    }

    public final void dispatchMessage(int type, Object payload) {
        selectionModel.dispatchMessage(type, payload);
    }

    public final CellItem[] getLinks() {
        if (!SettingsStore.isModeEnabled() || !BluetoothDiscovery.isAvailable()) {
            return super.getLinks();
        }
        searchItem = new CellItem(26, 0, this);
        return new CellItem[]{searchItem, MenuListener.getBackAction()};
    }

    public final void onResult(ItemHolder event, CellItem item) {
        if (item == searchItem) {
            BluetoothDiscovery.start();
        }
    }

    protected final boolean handleRow(Category category, boolean onIcon) {
        if (category instanceof StatusPanel && ((StatusPanel) category).item == null) {
            new ShowScreenTask(new MeetingsScreen(((StatusPanel) category).source));
            return true;
        }
        return category instanceof Sticker && ContentPanel.handleLink((Sticker) category, onIcon, false);
    }
}
