package unnamed;

/**
 * A guest: a user who visited the current user's profile, and when.
 */
public class TimeScreen extends Sticker {
    public final long time;
    private final ItemLines[] parts;

    public TimeScreen(User guest, long time) {
        super(guest);
        this.time = time;
        parts = new ItemLines[]{new ItemLines(Config.toArray(RichText.tokenize(MessageFormatter.formatDateTime(time), (byte) 0)))};
    }

    public final ItemLines[] getChildren() {
        return parts;
    }
}
