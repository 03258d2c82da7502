/*
 * Builds one timeline entry for a friendship event. The constructor turns the caller's kind into
 * friendshipKind 3 or 4. It then tokenizes a localized sentence, adds a line break and the
 * formatted time, and stores everything as a single block of lines. friendshipKind then drives the
 * line limit, the reported kind and the default tap action. The static style table supplies four
 * action lists; only the fourth changes order with the device class.
 */
package unnamed;

import java.util.Vector;

public class FriendshipItem extends MessageEntry {
    /**
     * Holds only 3 or 4: a constructor kind of 0 gives 3, and any other value gives 4.
     */
    public final byte friendshipKind;
    /**
     * Read once, when the class loads. The comparison is exact and case-sensitive, so only the
     * literal "true" (also the default) turns single-line mode on.
     */
    private static final boolean singleLineMode = "true".equals(Config.getString("friendship.single-line", "true"));

    public FriendshipItem(User user, long time, int kind) {
        super(user, time, true);
        // Any non-zero kind, negative ones included, falls to the default branch and becomes 4.
        switch (kind) {
            case 0:
                friendshipKind = 3;
                break;
            default:
                friendshipKind = 4;
                break;
        }

        MainController controller = MainController.getInstance();
        Vector content;
        switch (friendshipKind) {
            case 3:
                // Single-line mode uses a fixed string with style 2. Otherwise the current user's
                // name is filled into a template and tokenized with style 1.
                if (singleLineMode) {
                    content = RichText.tokenize(controller.getString(495), (byte) 2);
                } else {
                    String text = controller.getFormattedString(373, new String[]{DataManager.getInstance().getCurrentUser().getName()});
                    content = RichText.tokenize(text, (byte) 1);
                }
                break;
            default:
                // The sentence starts with a space and is tokenized with style 0. Its single
                // argument is chosen from the user by MessageFormatter.selectChoice.
                String text = " ".concat(MessageFormatter.substituteArgs(MainController.getInstance().getString(374), new String[]{MessageFormatter.selectChoice(user, 374, 0)}));
                content = RichText.tokenize(text, (byte) 0);
        }

        // The line break puts the timestamp tokens, appended next, on a line of their own below
        // the sentence.
        content.addElement("\n");
        Vector timeContent = RichText.tokenize(MessageFormatter.formatDateTime(time), (byte) 0);
        Config.appendAll(content, timeContent);
        // Sentence, break and time all end up in one ItemLines, so the entry is one block.
        items = new ItemLines[]{new ItemLines(Config.toArray(content))};
    }

    public final int getDepth() {
        return 1;
    }

    public final int getLimit() {
        // In single-line mode the entry is capped at 1; otherwise the inherited limit applies.
        return singleLineMode ? 1 : super.getLimit();
    }

    public final byte getKind() {
        // Kind 3 reports 3; kind 4 reports whatever the superclass returns.
        return friendshipKind == 3 ? 3 : super.getKind();
    }

    public final MediaEntry getDefaultAction(byte kind) {
        switch (friendshipKind) {
            case 3:
                // The kind argument is ignored. A kind-3 entry defaults to accepting the
                // friendship, and every other entry defaults to sending a message.
                return UserActionHandler.friendshipAccept;
            default:
                return UserActionHandler.sendMessage;
        }
    }

    /**
     * Returns four fresh arrays on every call. The first two differ only at index 4 (a friendship
     * request versus removing a friend). The third leaves out both of those and ignore. The fourth
     * holds the request actions: on low-spec devices accept comes first, otherwise reject comes
     * first and accept is third.
     */
    public static MediaEntry[][] getStyleTable() {
        boolean lowSpec = Platform.getInstance().isLowSpec();
        MediaEntry[] itemsA = new MediaEntry[8];
        itemsA[0] = UserActionHandler.sendGift;
        itemsA[1] = UserActionHandler.sendMessage;
        itemsA[2] = UserActionHandler.viewProfile;
        itemsA[3] = UserActionHandler.openChat;
        itemsA[4] = UserActionHandler.friendshipRequest;
        itemsA[5] = UserActionHandler.ignore;
        itemsA[6] = UserActionHandler.voteFor;
        itemsA[7] = UserActionHandler.voteAgainst;
        MediaEntry[] itemsB = new MediaEntry[8];
        itemsB[0] = UserActionHandler.sendGift;
        itemsB[1] = UserActionHandler.sendMessage;
        itemsB[2] = UserActionHandler.viewProfile;
        itemsB[3] = UserActionHandler.openChat;
        itemsB[4] = UserActionHandler.removeFriend;
        itemsB[5] = UserActionHandler.ignore;
        itemsB[6] = UserActionHandler.voteFor;
        itemsB[7] = UserActionHandler.voteAgainst;
        MediaEntry[] itemsC = new MediaEntry[6];
        itemsC[0] = UserActionHandler.sendGift;
        itemsC[1] = UserActionHandler.sendMessage;
        itemsC[2] = UserActionHandler.viewProfile;
        itemsC[3] = UserActionHandler.openChat;
        itemsC[4] = UserActionHandler.voteFor;
        itemsC[5] = UserActionHandler.voteAgainst;
        MediaEntry[] itemsS = lowSpec ? new MediaEntry[]{UserActionHandler.friendshipAccept, UserActionHandler.viewProfile, UserActionHandler.sendMessage, UserActionHandler.openChat, UserActionHandler.friendshipReject, UserActionHandler.ignore} : new MediaEntry[]{UserActionHandler.friendshipReject, UserActionHandler.viewProfile, UserActionHandler.friendshipAccept, UserActionHandler.sendMessage, UserActionHandler.openChat, UserActionHandler.ignore};
        return new MediaEntry[][]{itemsA, itemsB, itemsC, itemsS};
    }
}
