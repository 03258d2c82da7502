package unnamed;

/**
 * The stickers of one pack, opened from the sticker picker for a chat with a user. Choosing a sticker sends it
 * (request 128) when the pack is active; an inactive pack offers to buy it (request 129, soft key "Buy").
 * The pack's sticker list is loaded with request 127 if it is still empty.
 */
public final class PackScreen extends AbstractGameObject implements ResultCallback, TickListener, EventSink2, Runnable {

    private final User user;
    private final StickerPack pack;
    private GridListView grid;
    private ItemList stickers;
    private CellItem sendItem;
    private CellItem buyItem;
    private boolean shownActive;

    public PackScreen(User user, StickerPack pack) {
        super("StickerPack", new WidgetContainer(new BorderLayout()), false);
        this.user = user;
        this.pack = pack;
    }

    protected final int getSlot() {
        return 478;
    }

    public final void initLayout() {
        rootPane.addChildWithConstraints("North", DialogHelper.createPageTitle(478, (String[]) null));
        ItemSlot cell = new ItemSlot(16);
        cell.setPreferredSize(DataManager.imageSizes[3]);
        grid = new GridListView();
        grid.setGridSize(cell.getPreferredWidth(), cell.getPreferredHeight());
        grid.setPrototype(cell);
        stickers = new ItemList();
        fill();
        grid.setModel(stickers);
        rootPane.addChildWithConstraints("Center", grid);
        if (pack.stickers.isEmpty()) {
            try {
                Long requestId = new Long(127L);
                MainController.getInstance().network.sendRequest(requestId,
                        new Object[]{new Long[]{new Long(Config.getInt("stickers.count", 50)), new Long(0L)}, pack.packId},
                        this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fill() {
        stickers.clear();
        for (int i = 0; i < pack.stickers.size(); i++) {
            stickers.add(pack.stickers.elementAt(i));
        }
    }

    /** Reply to 127: the pack's sticker ids. */
    public final void onMessage(Long requestCode, Object[] params) {
        Long[] ids = (Long[]) params[1];
        if (pack.stickers.isEmpty()) {
            for (int i = 0; i < ids.length; i++) {
                pack.stickers.addElement(new LongRef(ids[i]));
            }
        }
        Platform.getInstance().runLater(this);
    }

    /** On the UI thread after the reply to 127: the grid shows the pack's stickers. */
    public final void run() {
        if (stickers != null) {
            fill();
        }
    }

    public final void onError(long time) {
        DialogHelper.showMessageById(141);
    }

    public final void onTimeout() {
        DialogHelper.showMessageById(2);
    }

    public final CellItem[] getLinks() {
        shownActive = pack.isActive();
        if (!shownActive) {
            buyItem = new CellItem(25, 0, this);
            return new CellItem[]{buyItem, MenuListener.getBackAction()};
        }
        if (Platform.getInstance().isTouchScreen()) {
            return new CellItem[]{MenuListener.getBackAction()};
        }
        sendItem = new CellItem(14, 0, this);
        return new CellItem[]{sendItem, MenuListener.getBackAction()};
    }

    public final void onResult(ItemHolder event, CellItem item) {
        if (item == buyItem) {
            DialogHelper.showPaymentPrompt(pack);
        } else if (item == sendItem) {
            sendSelected();
        }
    }

    public final void update(ItemHolder event) {
        super.update(event);
        if (grid != null && grid.containsPoint(event.getX(), event.getY())) {
            Widget cell = grid.findComponentAt(event.getX(), event.getY());
            Object data = GridListView.getItemOf(cell);
            if (data instanceof LongRef) {
                send((LongRef) data);
            }
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        if (keyCode == 8) {
            sendSelected();
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    public final boolean handleKeyRelease(int keyCode) {
        return keyCode == 8 || super.handleKeyRelease(keyCode);
    }

    private void sendSelected() {
        int index;
        if (stickers != null && (index = stickers.getSelectedIndex()) >= 0) {
            send((LongRef) stickers.get(index));
        }
    }

    private void send(LongRef sticker) {
        if (!pack.isActive()) {
            DialogHelper.showPaymentPrompt(pack);
            return;
        }
        ServerRequests.sendGift(user, sticker, pack);
        MainController.getInstance().view.popScreens(2);
    }

    protected final int[] createEventIds() {
        return new int[]{16, 22};
    }

    protected final EventSink2 createEventSink() {
        return this;
    }

    /** The pack was bought or deactivated (queue 16): the screen is opened again with the right soft keys. */
    public final void dispatchEvent(int queue, int type, int index, Object payload) {
        if (queue == 16 && payload instanceof StickerPack && pack.equals(payload) && pack.isActive() != shownActive) {
            MainController.getInstance().view.popScreens(1);
            new ShowScreenTask(new PackScreen(user, pack));
        }
    }

    /** A sticker picture arrived (22): its cell is repainted. */
    public final void dispatchMessage(int type, Object payload) {
        if (type == 22 && stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                if (((LongRef) stickers.get(i)).key.equals(payload)) {
                    stickers.setItem(i, stickers.get(i));
                }
            }
        }
    }
}
