package unnamed;

/**
 * Delivers a queue change (0 remove, 1 insert, 2 update) to a listener on the UI thread.
 */
final class NotifyEvent implements Runnable {
	private final EventSink2 sink;
	private final int queue;
	private final int operation;
	private final int position;
	private final Object item;

	NotifyEvent(final EventSink2 sink, final int queue, final int operation, final int position, final Object item) {
		this.sink = sink;
		this.queue = queue;
		this.operation = operation;
		this.position = position;
		this.item = item;
	}

	public final void run() {
		sink.dispatchEvent(queue, operation, position, item);
	}
}
