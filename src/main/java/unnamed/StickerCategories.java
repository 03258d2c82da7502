/*
 * A screen for picking a sticker to send to a user. It has a title, a grid of recently used
 * stickers and a grid of sticker packs. buildContent must run first, because the grids it creates
 * are used by every handler. The recent grid holds at most pageSize*columns stickers, and each
 * must belong to a pack in queue 16. Choosing a pack opens a PackScreen. Choosing a sticker sends
 * it as a gift, or shows a payment prompt when its pack is inactive. release saves the recent list
 * with the same count limit.
 */
package unnamed;

import java.util.Vector;

public final class StickerCategories extends AbstractGameObject implements EventSink2, ResultCallback {

    public static final RecentList ratingStickers = new RecentList("rating-stickers");

    private final User user;
    private GridListView stickerGrid;
    private GridListView packGrid;
    private CellItem stickerButton;
    /**
     * Set from the screen size class: 0 or 10 gives 1, 30 gives 3, and any other class gives 2.
     */
    private static final int columns;
    private int pageSize;


    static {
        int count;
        switch (Platform.getInstance().getSizeClass()) {
            case 0:
            case 10:
                count = 1;
                break;

            case 30:
                count = 3;
                break;

            default:
                count = 2;
                break;
        }
        columns = count;
    }

    public StickerCategories(User user) {
        super("StickerCategories", new WidgetContainer(new BorderLayout()), false);
        this.user = user;
    }

    public final void buildContent() {
        ScrollingLabel title = DialogHelper.createPageTitle(478, null);
        rootPane.addChildWithConstraints("North", title);
        WidgetContainer tabs = new WidgetContainer(new BoxLayoutManager(2));
        ItemSlot stickerSlot = new ItemSlot(16);
        stickerSlot.setPreferredSize(DataManager.imageSizes[2]);
        // Example: a 240-pixel screen with 60-pixel slots gives 4 per row; with 2 columns, up to 8
        // recent stickers are shown.
        pageSize = Platform.getInstance().getWidth() / stickerSlot.getPreferredWidth();
        stickerGrid = new GridListView();
        stickerGrid.setGridSize(stickerSlot.getPreferredWidth(), stickerSlot.getPreferredHeight());
        stickerGrid.setPrototype(stickerSlot);
        stickerGrid.setStyle(ThemeDefaults.mapStyle);
        ItemList stickers = new ItemList();
        Vector ids = ratingStickers.getIds();
        for (int i = 0; (i < ids.size()) && (i < pageSize * columns); i++) {
            LongRef sticker;
            // Stickers whose pack is no longer in queue 16 are skipped, but they still count
            // toward the loop limit.
            if (findPack(sticker = new LongRef((Long) ids.elementAt(i))) != null) stickers.add(sticker);
        }
        stickerGrid.setModel(stickers);
        tabs.addChild(stickerGrid);
        packGrid = new GridListView();
        ItemSlot slot = new ItemSlot(16);
        slot.setPreferredSize(DataManager.imageSizes[4]);
        packGrid.setGridSize(slot.getPreferredWidth(), slot.getPreferredHeight());
        packGrid.setPrototype(slot);
        // The pack model is built with queue id 16; release clears it.
        packGrid.setModel(new ItemList(16));
        tabs.addChild(packGrid);
        rootPane.addChildWithConstraints("Center", tabs);
        rootPane.setExpand(true);
    }

    protected final int getSlot() {
        return 478;
    }

    /**
     * Only non-touch devices get a select action. On touch screens stickerButton is never set, so
     * onResult does nothing there.
     */
    public final CellItem[] getLinks() {
        if (Platform.getInstance().isTouchScreen())
            return new CellItem[]{MenuListener.getBackAction()};
        else {
            stickerButton = new CellItem(9, 0, this);
            return new CellItem[]{stickerButton, MenuListener.getBackAction()};
        }
    }

    public final void update(ItemHolder event) {
        super.update(event);
        // The pack grid is checked first. A point that hits no cell gives a negative index and is
        // ignored.
        if (packGrid.containsPoint(event.getX(), event.getY())) {
            Widget cell = packGrid.findComponentAt(event.getX(), event.getY());
            int pos = packGrid.indexOfChild(cell);
            if (pos < 0) return;
            showPack((StickerPack)
                    packGrid.getModel().getItem(pos));
        } else if (stickerGrid.containsPoint(event.getX(), event.getY())) {
            Widget cell = stickerGrid.findComponentAt(event.getX(), event.getY());
            int pos = stickerGrid.indexOfChild(cell);
            if (pos < 0) return;
            showSticker((LongRef) stickerGrid.getModel().getItem(pos));
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        // Key 8 acts on press; handleKeyRelease consumes the matching release.
        if (keyCode == 8) {
            showSelected();
            return true;
        }
        return super.handleKeyRelease(keyCode);
    }

    public final boolean handleKeyRelease(int keyCode) {
        if (keyCode == 8) return true;
        return super.handleKeyRelease(keyCode);
    }

    public final void onResult(ItemHolder event, CellItem caller) {
        if (caller == stickerButton) showSelected();
    }

    private void showSelected() {
        Widget focused;
        // The focused widget may sit in either grid, so the item's class decides whether a sticker
        // or a pack is shown.
        if ((focused = stickerGrid.getContainer().getFocused()) == null) return;
        Object item;
        if (((item = GridListView.getItemOf(focused)).getClass() == LongRef.class))
            showSticker((LongRef) item);
        else showPack((StickerPack) item);
    }

    private void showPack(StickerPack pack) {
        new ShowScreenTask(new PackScreen(user, pack));
    }

    private void showSticker(LongRef sticker) {
        StickerPack pack;
        if ((pack = findPack(sticker)) == null) return;
        // An inactive pack shows a payment prompt. An active pack sends the gift and closes this
        // screen.
        if (!(pack.isActive())) DialogHelper.showPaymentPrompt(pack);
        else {
            ServerRequests.sendGift(user, sticker, pack);
            MainController.getInstance().view.popScreens(1);
        }
    }

    /**
     * Returns the first pack in queue 16 whose sticker list contains the reference, or null if
     * none does.
     */
    private static StickerPack findPack(LongRef sticker) {
        Vector packs = DataManager.getQueue(16);
        for (int i = 0; i < packs.size(); i++) {
            StickerPack pack;
            if ((pack = (StickerPack) packs.elementAt(i)).stickers.contains(sticker)) return pack;
        }
        return null;
    }

    public final Widget getParent() {
        int i;
        // Focus goes to the selected pack cell first, then to the first focusable sticker, and
        // otherwise to the pack grid.
        if ((i = packGrid.getModel().getSelectedIndex()) >= 0) return packGrid.getChild(i);
        if (stickerGrid.getChildCount() > 0) return stickerGrid.findFocusableChild();
        return packGrid.findFocusableChild();
    }

    protected final int[] createEventIds() {
        return new int[]{20, 22};
    }

    protected final EventSink2 getHandler() {
        return this;
    }

    protected final EventSink2 createEventSink() {
        return getHandler();
    }

    public final void dispatchEvent(int eventId, int entityId, int index, Object data) {
    }

    public final void dispatchMessage(int eventId, Object data) {
        ItemList list;
        int i;
        // Event 20 matches packs by productId and event 22 matches stickers by key; each match is
        // written back into its own index.
        if (eventId == 20) {
            list = packGrid.getModel();
            for (i = 0; i < list.size(); i++) {
                StickerPack pack;
                if ((pack = (StickerPack) list.getItem(i)).productId.equals(data))
                    list.setItem(i, pack);
            }
        } else if (eventId == 22) {
            list = stickerGrid.getModel();
            for (i = 0; i < list.size(); i++) {
                LongRef sticker;
                if ((sticker = (LongRef) list.getItem(i)).key.equals(data))
                    list.setItem(i, sticker);
            }
        }
    }

    public final void release() {
        // The saved count uses the same pageSize*columns limit that buildContent used when
        // loading.
        ratingStickers.save(pageSize * columns);
        packGrid.getModel().clear();
        super.release();
    }

    public final int getVisibleImageCount() {
        // Example: a 240x320 screen with 60x60 stickers gives 4 * ceil(5.33) = 4 * 6 = 24.
        return (Platform.getInstance().getWidth() / DataManager.imageSizes[2].getX()) *
                (int) Math.ceil((float) Platform.getInstance().getHeight() / DataManager.imageSizes[2].getY());
    }
}
