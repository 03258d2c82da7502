package unnamed;

/**
 * One measured action of the statistics (Tracer.begin): its key and the time it started.
 */
public final class ActionHandle {
	final String key;
	final long startTime;

	ActionHandle(final String key) {
		this.key = key;
		this.startTime = System.currentTimeMillis();
	}

	/** Milliseconds since the action began. */
	public final long getElapsed() {
		return System.currentTimeMillis() - startTime;
	}
}
