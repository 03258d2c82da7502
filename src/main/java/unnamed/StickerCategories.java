package unnamed;

import java.util.Vector;

public final class StickerCategories extends AbstractGameObject implements EventSink2, ResultCallback {

    public static final RecentList ratingStickers = new RecentList("rating-stickers");

    private final User item;
    private GridListView stickerGrid;
    private GridListView packGrid;
    private CellItem stickerButton;
    private static final int columns;
    private int pageSize;


    static {
        int c;
        switch (Platform.getInstance().getSizeClass()) {
            case 0:
            case 10:
                c = 1;
                break;

            case 30:
                c = 3;
                break;

            default:
                c = 2;
                break;
        }
        columns = c;
    }

    public StickerCategories(User item) {
        super("StickerCategories", new WidgetContainer(new BorderLayout()), false);
        this.item = item;
    }

    public final void buildContent() {
        ScrollingLabel openLabel = DialogHelper.createTitledForm(478, (String[]) null);
        sprite.addChildWithConstraints("North", openLabel);
        WidgetContainer tabs = new WidgetContainer(new BoxLayoutManager(2));
        ItemSlot stickerSlot = new ItemSlot(16);
        stickerSlot.setPreferredSize(DataManager.imageSizes[2]);
        pageSize = Platform.getInstance().getWidth() / stickerSlot.getPreferredWidth();
        stickerGrid = new GridListView();
        stickerGrid.setGridSize(stickerSlot.getPreferredWidth(), stickerSlot.getPreferredHeight());
        stickerGrid.setPrototype(stickerSlot);
        stickerGrid.setStyle(ThemeDefaults.mapStyle);
        ItemList stickers = new ItemList();
        Vector ids = ratingStickers.getIds();
        for (int i = 0; (i < ids.size()) && (i < pageSize * columns); i++) {
            LongRef lr;
            if (findPack(lr = new LongRef((Long) ids.elementAt(i))) != null) stickers.add(lr);
        }
        stickerGrid.setModel(stickers);
        tabs.addChild(stickerGrid);
        packGrid = new GridListView();
        ItemSlot slot = new ItemSlot(16);
        slot.setPreferredSize(DataManager.imageSizes[4]);
        packGrid.setGridSize(slot.getPreferredWidth(), slot.getPreferredHeight());
        packGrid.setPrototype(slot);
        packGrid.setModel(new ItemList(16));
        tabs.addChild(packGrid);
        sprite.addChildWithConstraints("Center", tabs);
        sprite.setExpand(true);
    }

    protected final int getSlot() {
        return 478;
    }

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
        if (packGrid.containsPoint(event.getStart(), event.getEnd())) {
            Widget item = packGrid.findComponentAt(event.getStart(), event.getEnd());
            int pos = packGrid.indexOfChild(item);
            if (pos < 0) return;
            showPack((StickerPack)
                    packGrid.activateSubtree().getItem(pos));
        } else if (stickerGrid.containsPoint(event.getStart(), event.getEnd())) {
            Widget item = stickerGrid.findComponentAt(event.getStart(), event.getEnd());
            int pos = stickerGrid.indexOfChild(item);
            if (pos < 0) return;
            showSticker((LongRef) stickerGrid.activateSubtree().getItem(pos));
        }
    }

    public final boolean handleKeyPress(int keyCode) {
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
        if ((focused = stickerGrid.getContainer().getFocused()) == null) return;
        Object item;
        if (((item = GridListView.isNestedIn(focused)).getClass() == LongRef.class))
            showSticker((LongRef) item);
        else showPack((StickerPack) item);
    }

    private void showPack(StickerPack pack) {
        new ShowScreenTask(new PackScreen(item, pack));
    }

    private void showSticker(LongRef lr) {
        StickerPack pack;
        if ((pack = findPack(lr)) == null) return;
        if (!(pack.isActive())) DialogHelper.showPaymentPrompt(pack);
        else {
            ServerRequests.sendGift(item, lr, pack);
            MainController.getInstance().view.popScreens(1);
        }
    }

    private static StickerPack findPack(LongRef lr) {
        Vector packs = DataManager.getQueue(16);
        for (int i = 0; i < packs.size(); i++) {
            StickerPack pack;
            if ((pack = (StickerPack) packs.elementAt(i)).stickers.contains(lr)) return pack;
        }
        return null;
    }

    public final Widget getParent() {
        int i;
        if ((i = packGrid.activateSubtree().getSelectedIndex()) >= 0) return packGrid.getChild(i);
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
        if (eventId == 20) {
            list = (ItemList) packGrid.activateSubtree();
            for (i = 0; i < list.size(); i++) {
                StickerPack sp;
                if ((sp = (StickerPack) list.getItem(i)).productId.equals(data))
                    list.setItem(i, sp);
            }
        } else if (eventId == 22) {
            list = (ItemList) stickerGrid.activateSubtree();
            for (i = 0; i < list.size(); i++) {
                LongRef sp;
                if ((sp = (LongRef) list.getItem(i)).key.equals(data))
                    list.setItem(i, sp);
            }
        }
    }

    public final void release() {
        ratingStickers.save(pageSize * columns);
        ((ItemList) packGrid.activateSubtree()).clear();
        super.release();
    }

    public final int getVisibleImageCount() {
        return (Platform.getInstance().getWidth() / DataManager.imageSizes[2].getX()) *
                (int) Math.ceil((float) Platform.getInstance().getHeight() / DataManager.imageSizes[2].getY());
    }
}
