package unnamed;

/**
 * Row for a user whose received gifts can be listed.
 */
public class GiftSticker extends Sticker {

    public GiftSticker(User user) {
        super(user);
    }

    public final ItemLines[] getChildren() {
        return null;
    }
}
