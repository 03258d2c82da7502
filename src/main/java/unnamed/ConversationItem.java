package unnamed;

/**
 * Row of the friends lists. A plain row is a friend; a pending row is a friendship request, either sent to this user
 * (incoming, waiting for the current user's answer) or sent or accepted by the current user and not yet confirmed.
 */
public class ConversationItem extends Sticker {
    private final boolean pending;
    private boolean incoming;

    public ConversationItem(User user) {
        this(user, false, false);
    }

    public ConversationItem(User user, boolean pending, boolean incoming) {
        super(user);
        this.pending = pending;
        this.incoming = incoming;
    }

    public final ItemLines[] getChildren() {
        return null;
    }

    /**
     * @return whether the friendship exists only on this side so far
     */
    public final boolean isLocal() {
        return pending;
    }

    /**
     * The current user has answered the incoming request: the row now waits for the confirmation.
     */
    public final void markDone() {
        incoming = false;
    }

    /**
     * The row's actions: those of a user row ({@link Sticker#actionTable()}), then [4] a suggestion (ask for
     * friendship, remove from the suggestions), [5] the current user's request waiting for an answer (cancel it).
     */
    public static MediaEntry[][] actionTable() {
        MediaEntry[][] users = Sticker.actionTable();
        MediaEntry[][] table = new MediaEntry[users.length + 2][];
        System.arraycopy(users, 0, table, 0, users.length);
        table[users.length] = new MediaEntry[]{UserActionHandler.friendshipRequest, UserActionHandler.removeFellow,
                UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.sendGift};
        table[users.length + 1] = new MediaEntry[]{UserActionHandler.removeFriend, UserActionHandler.sendMessage,
                UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.sendGift};
        return table;
    }

    public final byte getKind() {
        if (pending) {
            return (byte) (incoming ? 4 : 5);
        }
        return super.getKind();
    }

    public final MediaEntry getDefaultAction(byte kind) {
        if (pending && incoming) {
            return UserActionHandler.friendshipRequest;
        }
        return super.getDefaultAction(kind);
    }
}
