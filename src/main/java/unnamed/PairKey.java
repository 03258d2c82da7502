package unnamed;

/**
 * Key of the image cache: the image slot type and the id of the image.
 */
public final class PairKey {
	private final byte type;
	private final Long id;

	public PairKey(final byte type, final Long id) {
		this.type = type;
		this.id = id;
	}

	public final boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof PairKey)) {
			return false;
		}
		final PairKey key = (PairKey) other;
		return (type == key.type) && ((id == null) ? (key.id == null) : id.equals(key.id));
	}

	public final int hashCode() {
		return 31 * ((id == null) ? 0 : id.hashCode()) + type;
	}

	public final String toString() {
		return new StringBuffer().append(type).append(':').append(id).toString();
	}
}
