package unnamed;

/**
 * A note that a user left on a Bluetooth device: the author and the note text.
 */
public class DeviceNote extends Sticker {
    public final String text;
    private final ItemLines[] parts;

    public DeviceNote(User author, String text) {
        super(author);
        this.text = text;
        parts = new ItemLines[]{new ItemLines(Config.toArray(RichText.tokenize(text, (byte) 1)))};
    }

    public final ItemLines[] getChildren() {
        return parts;
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        String other = ((DeviceNote) obj).text;
        return text == null ? other == null : text.equals(other);
    }
}
