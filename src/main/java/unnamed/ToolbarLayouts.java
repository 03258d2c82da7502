package unnamed;

class ToolbarLayouts extends Sticker {

    public ToolbarLayouts(User model) {
        super(model);
    }

    public final MediaEntry getDefaultAction(byte kind) {
        return UserActionHandler.viewProfile;
    }

    public static MediaEntry[][] getStyleTable() {
        MediaEntry[] opts;
        MediaEntry[] deviceEntries;
        MediaEntry[] feedEntries;

        final boolean useOnlineEntries;

        useOnlineEntries = Platform.getInstance().isOnline();

        deviceEntries = useOnlineEntries ? new MediaEntry[] {
                UserActionHandler.viewProfile, UserActionHandler.friendshipRequest,
                UserActionHandler.sendGift,
                UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.closeChat,
                UserActionHandler.cleanHistory, UserActionHandler.ignore
        } : new MediaEntry[] {
                UserActionHandler.sendGift, UserActionHandler.viewProfile, UserActionHandler.friendshipRequest,
                UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.ignore,
                UserActionHandler.voteFor, UserActionHandler.voteAgainst
        };
        opts = useOnlineEntries ? new MediaEntry[] {
                UserActionHandler.viewProfile, UserActionHandler.sendGift,
                UserActionHandler.voteFor, UserActionHandler.voteAgainst, UserActionHandler.removeFriend,
                UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.ignore
        } : new MediaEntry[] {
                UserActionHandler.sendGift, UserActionHandler.viewProfile,
                UserActionHandler.removeFriend, UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.ignore, UserActionHandler.voteFor,
                UserActionHandler.voteAgainst
        };

        feedEntries = useOnlineEntries ? new MediaEntry[] {
                UserActionHandler.viewProfile, UserActionHandler.sendGift, UserActionHandler.voteFor, UserActionHandler.voteAgainst,
                UserActionHandler.closeChat, UserActionHandler.cleanHistory
        } : new MediaEntry[] {
                UserActionHandler.sendGift, UserActionHandler.viewProfile, UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.voteFor,
                UserActionHandler.voteAgainst
        };
        return new MediaEntry[][] {
                deviceEntries, opts, feedEntries
        };
    }

    public final ItemLines[] getChildren() {
        return null;
    }

}
