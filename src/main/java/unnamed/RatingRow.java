package unnamed;

/**
 * Row of the rating: a user with the place in the rating and the rating points. The top row is shown without a place.
 */
public class RatingRow extends Sticker {
    private final boolean top;
    private final int position;
    private ItemLines[] parts;

    public RatingRow(User user, boolean top, int position) {
        super(user);
        this.top = top;
        this.position = position;
        refresh();
    }

    /**
     * Rebuilds the text after the user's points changed.
     */
    public final void refresh() {
        StringBuffer text = new StringBuffer();
        if (!top) {
            text.append(position).append(". ");
        }
        text.append(item.getPoints());
        parts = new ItemLines[]{new ItemLines(Config.toArray(RichText.tokenize(text.toString(), (byte) 0)))};
    }

    public final ItemLines[] getChildren() {
        return parts;
    }
}
