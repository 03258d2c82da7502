package unnamed;

/**
 * A Bluetooth device the user met: its name (the id and cache key), an optional title, the meeting's times,
 * the group counter and the owner, when known.
 */
public final class SyncSource {
	public final String name;
	public String title;
	private String detail;
	public Long startTime;
	public Long endTime;
	public Long groupId;
	public User owner;
	/** When the device was last met. */
	public long lastModified;
	/** When it was met before that, 0 if it was met once. */
	public long revision;

	public SyncSource(final String name, final String title, final String detail, final long lastModified) {
		this.name = name;
		this.title = title;
		this.detail = detail;
		this.lastModified = lastModified;
		this.revision = 0L;
	}

	/** Takes the newer data of the same device; a later meeting keeps the previous one's time. */
	public final void merge(final SyncSource other) {
		if ((other == null) || (other == this)) {
			return;
		}
		if (other.title != null) {
			title = other.title;
		}
		if (other.detail != null) {
			detail = other.detail;
		}
		if (other.startTime != null) {
			startTime = other.startTime;
		}
		if (other.endTime != null) {
			endTime = other.endTime;
		}
		if (other.groupId != null) {
			groupId = other.groupId;
		}
		if (other.owner != null) {
			owner = other.owner;
		}
		if (other.lastModified > lastModified) {
			revision = lastModified;
			lastModified = other.lastModified;
		} else if ((other.revision > revision) && (other.revision < lastModified)) {
			revision = other.revision;
		}
	}
}
