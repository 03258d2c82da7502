/*
 * Holds one dialog entry: an id, an optional key, a user, text and a timestamp, which is -1 when
 * the shorter constructors are used. Equality looks only at the key.
 */
package unnamed;

public final class DialogEntry {
    private Long key;
    public final Long id;
    public final User user;
    public final String text;
    public final long timestamp;

    public DialogEntry(final Long id) {
        this(id, null);
    }

    public DialogEntry(final Long id, final Long key) {
        this(id, key, null, null, -1L);
    }

    public DialogEntry(final Long id, final Long key, final User user, final String text, final long timestamp) {
        this.id = id;
        this.key = key;
        this.user = user;
        this.text = text;
        this.timestamp = timestamp;
    }

    public final boolean equals(final Object o) {
        // Two entries are equal only when both keys are non-null and equal, so an entry without a
        // key equals nothing, not even itself.
        final DialogEntry dialogEntry = (DialogEntry)o;
        return this.key != null && dialogEntry.key != null && this.key.equals(dialogEntry.key);
    }
}
