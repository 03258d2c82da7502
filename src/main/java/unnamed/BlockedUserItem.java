package unnamed;

/**
 * Row of the black list: a user the current user ignores. Its only actions are to lift the ignore and to view the profile.
 */
public class BlockedUserItem extends Sticker {

    public BlockedUserItem(User user) {
        super(user);
    }

    public final ItemLines[] getChildren() {
        return null;
    }

    public final byte getKind() {
        return 0;
    }

    public final MediaEntry getDefaultAction(byte kind) {
        return UserActionHandler.unignore;
    }

    public static MediaEntry[][] getStyleTable() {
        return new MediaEntry[][]{
                {UserActionHandler.unignore, UserActionHandler.viewProfile}
        };
    }
}
