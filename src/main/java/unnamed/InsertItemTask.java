package unnamed;

import java.util.Vector;

/*
 * Inserts one item into a data queue on the UI thread, tells the queue's listeners and trims the queue to its limit.
 */
final class InsertItemTask implements Runnable {
	private final DataManager manager;
	private final int queueIndex;
	private final Object value;
	private final int position;

	InsertItemTask(final DataManager manager, final int queueIndex, final Object value, final int position) {
		this.manager = manager;
		this.queueIndex = queueIndex;
		this.value = value;
		this.position = position;
	}

	public final void run() {
		final Vector queue = DataManager.getQueue(this.queueIndex);
		int at = this.position;
		if (at < 0 || at > queue.size()) {
			at = queue.size();
		}
		queue.insertElementAt(this.value, at);
		this.manager.notifyListeners(this.queueIndex, 1, at, this.value);
		DataManager.trimQueueOf(this.manager, this.queueIndex);
	}
}
