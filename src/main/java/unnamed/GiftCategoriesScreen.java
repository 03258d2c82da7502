package unnamed;

import java.util.Vector;

/**
 * The gift catalogue: the gift categories (queue 15, loaded by request 40) for sending a gift to a user.
 * Choosing a category loads its gifts (request 41) if needed and opens {@link GiftListScreen}.
 */
public final class GiftCategoriesScreen extends ContentPanel {

    private final User user;

    public GiftCategoriesScreen(User user) {
        super("GiftCategories", false); // its rows have no actions: no action popup
        this.user = user;
    }

    protected final int getSlot() {
        return 184;
    }

    protected final String[] getTags() {
        return new String[]{user.getName()};
    }

    protected final ItemList createSelectionModel() {
        ItemList list = new ItemList();
        Vector categories = DataManager.getQueue(15);
        for (int i = 0; i < categories.size(); i++) {
            list.add(new CategoryRow((ByteCodec) categories.elementAt(i)));
        }
        return list;
    }

    protected final int[] createEventIds() {
        return new int[]{23};
    }

    protected final EventSink2 createEventSink() {
        return selectionModel;
    }

    protected final boolean handleRow(Category item, boolean onIcon) {
        if (item instanceof CategoryRow) {
            openCategory(((CategoryRow) item).category);
            return true;
        }
        return false;
    }

    public final boolean handleKeyPress(int keyCode) {
        int index;
        Object selected;
        if (keyCode == 8 && (index = selectionModel.getSelectedIndex()) >= 0
                && (selected = selectionModel.get(index)) instanceof CategoryRow) {
            openCategory(((CategoryRow) selected).category);
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    private void openCategory(ByteCodec category) {
        if (!category.entries.isEmpty()) {
            new ShowScreenTask(new GiftListScreen(user, category));
            return;
        }
        MainController controller = MainController.getInstance();
        BaseScreen2 form = DialogHelper.createWaitForm(controller.getString(369), new CellItem[]{new CellItem(7, 1)});
        try {
            Long requestId = new Long(41L);
            controller.network.sendRequest(requestId,
                    new Object[]{new Long[]{new Long(Config.getInt("gifts.count", 50)), new Long(0L)}, category.key},
                    new CommandTask(requestId, new Object[]{user, category, form, new Boolean(false)}));
            DialogHelper.showScreen(form, false);
        } catch (Exception e) {
            e.printStackTrace();
            form.dispose();
            DialogHelper.showMessage(controller.getString(372));
        }
    }

    /** A gift category row: the category picture and its name from the gift names file. */
    static final class CategoryRow extends Category {
        final ByteCodec category;
        private ItemLines[] lines;

        CategoryRow(ByteCodec category) {
            this.category = category;
        }

        public final Image2 createIcon() {
            Image2 image;
            if ((image = DataManager.getInstance().getPhoto((byte) 1, category.key)) == null || image.getWidth() <= 1) {
                image = IconRegistry.getIcon(39);
            }
            return image;
        }

        public final String getLabel() {
            String name = MainController.getInstance().lookupGift(category.key.toString());
            return MessageFormatter.isEmpty(name) ? category.key.toString() : name;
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
            return DataManager.imageSizes[1];
        }

        public final boolean equals(Object o) {
            return o instanceof CategoryRow && ((CategoryRow) o).category.key.equals(category.key);
        }
    }
}
