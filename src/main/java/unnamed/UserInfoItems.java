package unnamed;

/**
 * The user shown on a profile page, as the target of the page's action menu.
 */
public class UserInfoItems extends Sticker {

    public UserInfoItems(User user) {
        super(user);
    }

    public final ItemLines[] getChildren() {
        return null;
    }

    public final MediaEntry getDefaultAction(byte kind) {
        return kind == 3 ? UserActionHandler.zoomIn : UserActionHandler.sendMessage;
    }

    /**
     * Actions per kind (see Sticker.getKind): 0 another user, 1 a friend, 2 the current user, 3 the own profile.
     */
    public static MediaEntry[][] getTemplate() {
        return new MediaEntry[][]{
                {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.openChat, UserActionHandler.friendshipRequest, UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.zoomIn, UserActionHandler.complaintPhoto, UserActionHandler.ignore},
                {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.openChat, UserActionHandler.removeFriend, UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.zoomIn, UserActionHandler.complaintPhoto, UserActionHandler.ignore},
                {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.openChat, UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.zoomIn},
                {UserActionHandler.zoomIn}
        };
    }
}
