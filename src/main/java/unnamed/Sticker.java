/*
 * Wraps a User as a list entry and describes how it relates to the current user's shared
 * conversation. That relation decides getKind, the default action and the color of the first line.
 * getOptions builds the lines from the user's layout once and caches them, and it recolors the
 * first line on every call. Equality compares user ids.
 */
package unnamed;

public abstract class Sticker extends Category {

    /**
     * Read once, when the class is initialized; every instance compares against this one object.
     */
    private static final Conversation conversation = DataManager.getInstance().getCurrentUser();
    public User item;
    protected ItemLines[] lines;

    public Sticker(User item) {
        // A user equal to the conversation is replaced by the conversation object itself, so all
        // such stickers share that instance.
        if ((item == null) || (!conversation.equals(item))) this.item = item;
        else this.item = conversation;
    }

    /**
     * getOptions keeps a non-null cache, so this builds lines only when none exist yet; otherwise
     * it just recolors the first line.
     */
    public void refreshLines() {
        lines = getOptions();
    }

    public String getLabel() {
        return item.getName();
    }

    public byte getKind() {
        // The checks run in order: the current user gives 2, equality with the conversation gives
        // 3, and membership gives 1.
        if (item.isCurrentUser()) return 2;
        else if (conversation.equals(item)) return 3;
        else if (conversation.hasMember(item.userId)) return 1;
        else return super.getKind();
    }

    public MediaEntry getDefaultAction(byte kind) {
        // Touch screens use only two actions: kind 3 views the own profile and every other kind
        // sends a message.
        if (Platform.getInstance().isTouchScreen()) {
            if (kind == 3) return UserActionHandler.viewOwnProfile;
            else return UserActionHandler.sendMessage;
        } else {
            switch (kind) {
                case 1:
                    return UserActionHandler.viewProfile;

                case 2:
                    return UserActionHandler.sendMessage;

                case 3:
                    return UserActionHandler.viewOwnProfile;

                default:
                    return UserActionHandler.viewProfile;
            }
        }
    }

    public final ItemLines[] getOptions() {
        if (lines == null) {
            ItemLines[] layout;
            // With no layout, null is returned and the cache stays empty, so the next call tries
            // again.
            if ((layout = item.getLayout()) == null) return null;
            // The extra state line is left out only for the current user when it is not a
            // birthday.
            boolean addState = !(item.isCurrentUser() && (!(item.isBirthday())));
            // Example: a layout of 2 lines for another user who has no birthday gives 3 lines; the
            // last is {" ", "(state)"}.
            lines = new ItemLines[addState ? layout.length + 1 : layout.length];
            System.arraycopy(layout, 0, lines, 0, layout.length);
            if (addState) {
                Object[] state;
                if (item.isBirthday()) {
                    if (item.isCurrentUser()) state = new Object[]{" ", IconRegistry.getIcon(52)};
                    else
                        state = new Object[]{" ", IconRegistry.getIcon(52), " ", MessageFormatter.parenthesize(MessageFormatter.describeState(item))};
                } else state = new Object[]{" ", MessageFormatter.parenthesize(MessageFormatter.describeState(item))};
                lines[lines.length - 1] = new ItemLines(state);
            }
        }
        ItemLines line = lines[0];
        // The first color is the relation color: the current user, the conversation and online
        // members share one color, offline members use another, and all other users a third. The
        // second entry is the same color, or white in dark mode.
        line.colors = item != null ?
                ((item.isCurrentUser() || conversation.equals(item)) ? new int[]{0xb500, (!(Platform.isDarkMode())) ? 0xb500 : 0xffffff} :
                        conversation.hasMember(item.userId) ?
                                (item.getOnlineState() == 1 ? new int[]{0xb500, (!(Platform.isDarkMode())) ? 0xb500 : 0xffffff} : new int[]{0xff0000, (!(Platform.isDarkMode())) ? 0xff0000 : 0xffffff}) : new int[]{0x5e5e5e, (!(Platform.isDarkMode())) ? 0x5e5e5e : 0xffffff}

                ) : new int[]{0x5e5e5e, (!(Platform.isDarkMode())) ? 0x5e5e5e : 0xffffff};
        return lines;
    }

    public Image2 createIcon() {
        Image2 icon;
        // Falls back to gender icon 0 or 1 when the size-11 photo is missing or narrower than
        // DataManager.imageSizes[11].
        if (((icon = DataManager.getInstance().getPhoto((byte) 11, item.getPhotoId())) == null) ||
                (icon.getWidth() < DataManager.imageSizes[11].getX()))
            icon = IconRegistry.getIcon(item.isMale() ? 0 : 1);
        return icon;
    }

    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (getClass() != obj.getClass()) return false;
        // Two stickers with a null item are never equal, even to each other.
        if ((item != null) && (((Sticker) obj).item != null))
            return item.userId.equals(((Sticker) obj).item.userId);
        else return false;
    }

    public static MediaEntry[][] actionTable() {
        // Four rows: rows 0 and 1 differ only in friendshipRequest against removeFriend, row 2 has
        // neither, and row 3 holds only viewOwnProfile.
        return new MediaEntry[][]{
                {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.friendshipRequest, UserActionHandler.voteFor, UserActionHandler.voteAgainst},
                {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.removeFriend, UserActionHandler.voteFor, UserActionHandler.voteAgainst},
                {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.viewProfile, UserActionHandler.openChat, UserActionHandler.voteFor, UserActionHandler.voteAgainst},
                {UserActionHandler.viewOwnProfile}
        };
    }
}
