package unnamed;

import java.util.Vector;

/**
 * An entry of the events feed: what a user did (1 made a new friend, 2 changed the status, 4 changed the photo) and when.
 * The time is kept in server units.
 */
public class MessageItem2 extends Sticker {
    public final int kind;
    public final String text;
    public final long timestamp;
    private final ItemLines[] parts;

    public MessageItem2(User user, int kind, String text, long timestamp) {
        super(user);
        this.kind = kind;
        this.text = text;
        this.timestamp = timestamp;
        // a status is the user's own text, the other kinds are application strings
        Vector content = RichText.tokenize(text, kind == 2 ? (byte) 1 : (byte) 0);
        content.addElement("\n");
        Config.appendAll(content, RichText.tokenize(MessageFormatter.formatDateTime(Config.toTime(timestamp)), (byte) 0));
        parts = new ItemLines[]{new ItemLines(Config.toArray(content))};
    }

    public final ItemLines[] getChildren() {
        return parts;
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        MessageItem2 other = (MessageItem2) obj;
        return other.kind == kind && other.timestamp == timestamp;
    }
}
