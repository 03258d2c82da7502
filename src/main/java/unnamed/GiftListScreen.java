package unnamed;

import java.util.Vector;

/**
 * A list of gifts, in one of two modes:
 * <ul>
 * <li>{@code GiftListScreen(user)}: the gifts the user has received, paged with request 45
 * {@code [Long[]{chunk, start}, userId]} -> {@code [Boolean[] flags, Long count, DataList[] gifts]};</li>
 * <li>{@code GiftListScreen(user, category)}: the gifts of a catalogue category (loaded by request 41) to choose one
 * to send to the user; the optional text is asked in an editor, then {@link ServerRequests#presentItem} sends it.</li>
 * </ul>
 */
public class GiftListScreen extends ServiceCall implements StringResultListener {

    private final User user;
    private final ByteCodec category;
    private Long chosenGift;

    public GiftListScreen(User user) {
        this("Gifts", user);
    }

    protected GiftListScreen(String name, User user) {
        super(name);
        this.user = user;
        this.category = null;
    }

    public GiftListScreen(User user, ByteCodec category) {
        super("GiftList", false); // a catalogue's gifts have no actions: no action popup
        this.user = user;
        this.category = category;
        // the catalogue is loaded already: no paging
        this.hasMore = false;
        this.paged = false;
    }

    public void initLayout() {
        super.initLayout();
        if (category == null) {
            menu.load(EntryItem.class, new MediaEntry[][]{{UserActionHandler.openGift}});
        }
    }

    protected int getSlot() {
        return category == null ? 255 : 184;
    }

    protected String[] getTags() {
        return new String[]{user.getName()};
    }

    protected ItemList createSelectionModel() {
        ItemList list = new ItemList();
        if (category != null) {
            Vector gifts = category.entries;
            for (int i = 0; i < gifts.size(); i++) {
                list.add(new GiftRow(((DialogEntry) gifts.elementAt(i)).id));
            }
        }
        return list;
    }

    protected int[] createEventIds() {
        return new int[]{18, 20, 23};
    }

    protected EventSink2 createEventSink() {
        return selectionModel;
    }

    protected final int getRequestCode() {
        return 45;
    }

    protected Object[] buildArguments() {
        return new Object[]{new Long[]{new Long(chunkSize), new Long(getArgumentStart())}, user.userId};
    }

    protected void applyParams(Object[] params) {
        // [flags, count, gifts]: the count is the user's gift counter, the rows follow
        if (params.length > 2) {
            user.setGiftCount((int) ((Long) params[1]).longValue());
            params = new Object[]{params[0], params[2]};
        }
        super.applyParams(params);
    }

    protected Object convertItem(DataList item) {
        return new EntryItem(Widget2.readMembership(item));
    }

    protected Widget createOverlayPane() {
        ScrollingLabel empty = new ScrollingLabel(MainController.getInstance().getString(405));
        empty.setStyle(ThemeDefaults.spacedTextStyle);
        return empty;
    }

    protected void onEmpty() {
        showOverlay();
    }

    protected boolean handleRow(Category item, boolean onIcon) {
        if (item instanceof GiftRow) {
            choose(((GiftRow) item).giftId);
            return true;
        }
        if (item instanceof EntryItem && !onIcon) {
            DialogHelper.showGift(((EntryItem) item).gift);
            return true;
        }
        return false;
    }

    public boolean handleKeyPress(int keyCode) {
        int index;
        Object selected;
        if (keyCode == 8 && category != null && (index = selectionModel.getSelectedIndex()) >= 0
                && (selected = selectionModel.get(index)) instanceof GiftRow) {
            choose(((GiftRow) selected).giftId);
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    /** The gift is chosen: ask for the text that goes with it. */
    private void choose(Long giftId) {
        chosenGift = giftId;
        MainController controller = MainController.getInstance();
        TextEditorBox editor = new TextEditorBox(controller.getFormattedString(184, getTags()), null, PhoneValidator.maxLength(7));
        editor.setAcceptLabel(controller.getString(14));
        editor.addSmilesCommand();
        editor.setListener(this);
        editor.show();
    }

    public final void onStringResult(TextEditorBox editor, String text) {
        if (chosenGift == null) {
            return;
        }
        Config.logAction(UserActionHandler.sendGift, "elementContent");
        ServerRequests.presentItem(user, chosenGift, text == null ? "" : text);
        chosenGift = null;
        MainController.getInstance().view.popScreens(2);
    }

    /** A gift of the catalogue: its picture and its name from the gift names file. */
    static final class GiftRow extends Category {
        final Long giftId;
        private ItemLines[] lines;

        GiftRow(Long giftId) {
            this.giftId = giftId;
        }

        public final Image2 createIcon() {
            Image2 image;
            if ((image = DataManager.getInstance().getPhoto((byte) 0, giftId)) == null || image.getWidth() <= 1) {
                image = IconRegistry.getIcon(39);
            }
            return image;
        }

        public final String getLabel() {
            String name = MainController.getInstance().lookupGift(giftId.toString());
            return MessageFormatter.isEmpty(name) ? "" : name;
        }

        public final ItemLines[] getOptions() {
            if (lines == null) {
                lines = new ItemLines[]{new ItemLines(new Object[]{getLabel()})};
            }
            return lines;
        }

        public final ItemLines[] getChildren() {
            return null;
        }

        public final Point getPictureSize() {
            return DataManager.imageSizes[0];
        }

        public final boolean equals(Object o) {
            return o instanceof GiftRow && ((GiftRow) o).giftId.equals(giftId);
        }
    }
}
