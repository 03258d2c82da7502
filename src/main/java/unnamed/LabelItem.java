/*
 * Shows a user's full name under a localized heading as a two-line sticker; its default action is
 * a friendship request for every kind. A local dismissal makes it count as shown; otherwise it
 * counts as shown while queue 1 of DataManager contains it. Two labels are equal when their items
 * have the same user id.
 */
package unnamed;

public class LabelItem extends Sticker {

    private final ItemLines[] parts;
    private boolean dismissed;

    public LabelItem(User user, String firstName, String lastName) {
        super(user);

        dismissed = false;

        // For example, "Ann" and "Lee" give "Ann Lee", "Ann" alone gives "Ann " with a trailing
        // space, and two blank parts give an empty name.
        StringBuffer full = new StringBuffer();
        if (!MessageFormatter.isBlank(firstName)) {
            full.append(firstName);
            full.append(" ");
        }
        if (!MessageFormatter.isBlank(lastName)) {
            full.append(lastName);
        }

        // The first line holds the localized heading and a line break; the second holds the name
        // in a system font, with a colour pair whose second entry follows Platform.isDarkMode.
        parts = new ItemLines[] {
            new ItemLines(new Object[] {
                    MainController.getInstance().getString(
                            388),
                    "\n"
            }),
            new ItemLines(new Object[] {
                    full.toString()
            }, FontManager.getSystemFont(2), new int[] {
                    6184542,
                    !Platform.isDarkMode() ? 6184542 : 16777215
            }, (byte) 0)
        };
    }

    public final MediaEntry getDefaultAction(byte kind) {
        return UserActionHandler.friendshipRequest;
    }

    public final byte getKind() {
        return 0;
    }

    public final void dismiss() {
        dismissed = true;
    }

    /**
     * Once dismissed, it always reports true; until then, the answer follows membership in queue
     * 1.
     */
    public final boolean isShown() {
        if (dismissed) {
            return dismissed;
        } else {
            return DataManager.getQueue(1).contains(this);
        }
    }

    /**
     * Compares by the user id of the item only, so labels built with different names for the same
     * user are equal.
     */
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        final Sticker that = (Sticker) other;
        return item.userId.equals(that.item.userId);
    }

    public final ItemLines[] getChildren() {
        return parts;
    }

}
