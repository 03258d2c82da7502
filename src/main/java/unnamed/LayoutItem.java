/*
 * Models a sticker entry that carries an id and the user's text. The text is tokenized once with
 * style 1 and stored as a single block that getChildren returns. Two entries are equal only when
 * they are of exactly the same class and their ids are equal. The static style table lists the
 * actions offered for such entries, in four lists.
 */
package unnamed;

import java.util.Vector;

public class LayoutItem extends Sticker {
    /**
     * Identity key used by equals; the text plays no part in equality.
     */
    public final Long itemId;
    private final ItemLines[] items;

    public LayoutItem(Long itemId, User user, String text) {
        super(user);
        this.itemId = itemId;
        Vector content = RichText.tokenize(text, (byte) 1);
        items = new ItemLines[]{new ItemLines(Config.toArray(content))};
    }

    public final ItemLines[] getChildren() {
        return items;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj.getClass() != this.getClass()) {
            return false;
        } else {
            return this.itemId.equals(((LayoutItem) obj).itemId);
        }
    }

    /**
     * Returns four new arrays on each call. The first two differ only at index 5 (a friendship
     * request versus removing a friend). The third leaves out the complaint action and both
     * friendship actions. The fourth offers only viewing one's own profile.
     */
    public static MediaEntry[][] getStyleTable() {
        MediaEntry[] itemsA = {UserActionHandler.sendGift, UserActionHandler.complaintLiveChatMessage, UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.friendshipRequest, UserActionHandler.voteFor, UserActionHandler.voteAgainst};
        MediaEntry[] itemsB = {UserActionHandler.sendGift, UserActionHandler.complaintLiveChatMessage, UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.removeFriend, UserActionHandler.voteFor, UserActionHandler.voteAgainst};
        MediaEntry[] itemsC = {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.voteFor, UserActionHandler.voteAgainst};
        MediaEntry[] itemsS = {UserActionHandler.viewOwnProfile};
        return new MediaEntry[][]{itemsA, itemsB, itemsC, itemsS};
    }
}
