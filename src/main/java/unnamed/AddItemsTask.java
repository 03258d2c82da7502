package unnamed;

import java.util.Vector;

/*
 * Appends a batch of items to a data queue on the UI thread; the listeners get the whole batch as one Object[].
 */
final class AddItemsTask implements Runnable {
	private final DataManager manager;
	private final Vector queue;
	private final Object[] values;
	private final int queueIndex;

	AddItemsTask(final DataManager manager, final Vector queue, final Object[] values, final int queueIndex) {
		this.manager = manager;
		this.queue = queue;
		this.values = values;
		this.queueIndex = queueIndex;
	}

	public final void run() {
		final int start = this.queue.size();
		final Vector added = new Vector();
		for (int i = 0; i < this.values.length; i++) {
			// an item queued already (e.g. pushed while the batch was loading) is not listed twice
			if (!this.queue.contains(this.values[i]) && !InsertItemTask.mergedIntoListed(this.manager, this.queueIndex, this.queue, this.values[i])) {
				this.queue.addElement(this.values[i]);
				added.addElement(this.values[i]);
			}
		}
		if (added.size() > 0) {
			this.manager.notifyListeners(this.queueIndex, 1, start, Config.toArray(added));
		}
		DataManager.trimQueueOf(this.manager, this.queueIndex);
	}
}
