/*
 * Serves as a user sticker whose default action is viewing the profile for every kind. It also
 * builds the action lists used for users. getStyleTable returns three lists whose order depends on
 * whether the platform is online. getChildren supplies no lines.
 */
package unnamed;

class ToolbarLayouts extends Sticker {

    public ToolbarLayouts(User user) {
        super(user);
    }

    public final MediaEntry getDefaultAction(byte kind) {
        return UserActionHandler.viewProfile;
    }

    /**
     * Reads the online state and builds new arrays on every call. Index 0 offers a friendship
     * request, index 1 offers friend removal instead, and index 2 has neither and no ignore entry.
     */
    public static MediaEntry[][] getStyleTable() {
        MediaEntry[] friendEntries;
        MediaEntry[] otherEntries;
        MediaEntry[] ownEntries;

        final boolean useOnlineEntries;

        useOnlineEntries = Platform.getInstance().isOnline();

        // Online lists start with the profile view; offline lists start with sending a gift and
        // move the two vote entries to the end.
        otherEntries = useOnlineEntries ? new MediaEntry[] {
                UserActionHandler.viewProfile, UserActionHandler.friendshipRequest,
                UserActionHandler.sendGift,
                UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.closeChat,
                UserActionHandler.cleanHistory, UserActionHandler.ignore
        } : new MediaEntry[] {
                UserActionHandler.sendGift, UserActionHandler.viewProfile, UserActionHandler.friendshipRequest,
                UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.ignore,
                UserActionHandler.voteFor, UserActionHandler.voteAgainst
        };
        friendEntries = useOnlineEntries ? new MediaEntry[] {
                UserActionHandler.viewProfile, UserActionHandler.sendGift,
                UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.removeFriend,
                UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.ignore
        } : new MediaEntry[] {
                UserActionHandler.sendGift, UserActionHandler.viewProfile,
                UserActionHandler.removeFriend, UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.ignore, UserActionHandler.voteFor,
                UserActionHandler.voteAgainst
        };

        ownEntries = useOnlineEntries ? new MediaEntry[] {
                UserActionHandler.viewProfile, UserActionHandler.sendGift, UserActionHandler.voteFor, UserActionHandler.voteAgainst,
                UserActionHandler.closeChat, UserActionHandler.cleanHistory
        } : new MediaEntry[] {
                UserActionHandler.sendGift, UserActionHandler.viewProfile, UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.voteFor,
                UserActionHandler.voteAgainst
        };
        return new MediaEntry[][] {
                otherEntries, friendEntries, ownEntries
        };
    }

    /**
     * Returns null, where LabelItem returns its two lines.
     */
    public final ItemLines[] getChildren() {
        return null;
    }

}
