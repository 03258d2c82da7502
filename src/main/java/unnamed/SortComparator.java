/*
 * Comparison strategy chosen by a mode byte at construction, for strings, contacts, messages,
 * stickers, int pairs and dialogs, plus a transform that prepares labels for mode 0. All timestamp
 * comparisons go through compareValues, which orders newest first.
 */
package unnamed;

import java.util.Vector;

public final class SortComparator {

    /**
     * Modes 0 to 7 have cases; any other value makes compare return 0 and transform return its
     * input.
     */
    private byte mode;

    private SortComparator() {
    }

    public SortComparator(byte mode) {
        this.mode = mode;
    }

    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case (byte) 0:
                return ((String) left).compareTo((String) right);
            case (byte) 1:
                ContactInfo first = (ContactInfo) left;
                ContactInfo second = (ContactInfo) right;
                // Contacts order by the room queue value of their names, ascending. When those
                // tie, they order by level, ascending.
                int priority1 = RegionManager.getRoomQueue(first.name);
                int priority2 = RegionManager.getRoomQueue(second.name);
                if (priority1 == priority2) {
                    return first.level - second.level;
                }
                return priority1 - priority2;
            case (byte) 2:
                return compareEntries((MessageEntry) left, (MessageEntry) right);
            case (byte) 3:
                Sticker leftSticker = (Sticker) left;
                Sticker rightSticker = (Sticker) right;
                // A sticker whose item is sorted last goes after the other, checking the left one
                // first. When neither is marked, the pair compares equal.
                if (leftSticker.item.isSortedLast()) {
                    return 1;
                }
                if (rightSticker.item.isSortedLast()) {
                    return -1;
                }
                return 0;
            case (byte) 4:
                MessageEntry leftMessage = (MessageEntry) left;
                MessageEntry rightMessage = (MessageEntry) right;
                return compareValues(leftMessage.timestamp, rightMessage.timestamp);
            case (byte) 5:
                // Pairs order by their second int, descending. For example, {a,5} against {b,9}
                // gives 9-5=4, so the pair with 9 comes first.
                return ((int[]) right)[1] - ((int[]) left)[1];
            case (byte) 6:
                String leftText = (String) left;
                String rightText = (String) right;
                return leftText.compareTo(rightText);
            case (byte) 7:
                // Dialogs compare by the timestamp of the last message in their history, and
                // friendship items by their own timestamp. A mixed pair negates the result when
                // the dialog is on the right, so swapping the arguments flips the sign. Each
                // dialog's history must not be empty.
                if (left instanceof DialogModel) {
                    if (right instanceof DialogModel) {
                        DialogModel leftDialog = (DialogModel) left;
                        DialogModel rightDialog = (DialogModel) right;
                        return compareEntries((MessageEntry) leftDialog.getHistory().lastElement(), (MessageEntry) rightDialog.getHistory().lastElement());
                    }
                    return compareMixed((DialogModel) left, (FriendshipItem) right);
                } else if (right instanceof DialogModel) {
                    return -1 * compareMixed((DialogModel) right, (FriendshipItem) left);
                } else {
                    return compareEntries((FriendshipItem) left, (FriendshipItem) right);
                }
            default:
                return 0;
        }
    }

    /**
     * Mode 0 maps each ContactInfo to its lowercased string, in a new vector of the same order.
     * Other modes return the very same vector.
     */
    public final Vector transform(Vector labels) {
        switch (this.mode) {
            case (byte) 0:
                Vector result = new Vector();
                int size = labels.size();
                for (int i = 0; i < size; i++) {
                    result.addElement(((ContactInfo) labels.elementAt(i)).toString().toLowerCase());
                }
                return result;
            default:
                return labels;
        }
    }

    private static int compareEntries(MessageEntry leftMessage, MessageEntry rightMessage) {
        return compareValues(leftMessage.timestamp, rightMessage.timestamp);
    }

    /**
     * Larger values sort first; for example, 200 against 100 gives -1.
     */
    private static int compareValues(long leftValue, long rightValue) {
        if (leftValue == rightValue) {
            return 0;
        }
        if (leftValue > rightValue) {
            return -1;
        }
        return 1;
    }

    private static int compareMixed(DialogModel left, FriendshipItem right) {
        return compareEntries((MessageEntry) left.getHistory().lastElement(), right);
    }
}
