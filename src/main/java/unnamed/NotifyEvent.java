package unnamed;

/**
 * Delivers a list change (0 remove, 1 insert, 2 update) to a listener on the UI thread.
 */
final class NotifyEvent implements Runnable {
	private final EventSink2 sink;
	private final int list;
	private final int operation;
	private final int position;
	private final Object item;

	NotifyEvent(final EventSink2 sink, final int list, final int operation, final int position, final Object item) {
		this.sink = sink;
		this.list = list;
		this.operation = operation;
		this.position = position;
		this.item = item;
	}

	public final void run() {
		sink.dispatchEvent(list, operation, position, item);
	}
}
