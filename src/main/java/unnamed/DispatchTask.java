package unnamed;

/**
 * Delivers a data event to a listener on the UI thread.
 */
final class DispatchTask implements Runnable {
	private final EventSink2 sink;
	private final int eventType;
	private final Object item;

	DispatchTask(final EventSink2 sink, final int eventType, final Object item) {
		this.sink = sink;
		this.eventType = eventType;
		this.item = item;
	}

	public final void run() {
		sink.dispatchMessage(eventType, item);
	}
}
