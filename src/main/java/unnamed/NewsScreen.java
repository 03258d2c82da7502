package unnamed;

/**
 * "News" of the own-profile menu (string 255): the gifts the user has received, the same list that item 255
 * opens on another user's profile ({@link GiftListScreen}).
 */
public final class NewsScreen extends GiftListScreen {

    public NewsScreen() {
        super("News", DataManager.getInstance().getCurrentUser());
    }
}
