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
		if (mergedIntoListed(this.manager, this.queueIndex, queue, this.value)) {
			return;
		}
		// a device seen again keeps one row among those seen now: the row of its latest sighting
		if (this.queueIndex == 3) {
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (((StatusPanel) queue.elementAt(i)).source.name.equals(((StatusPanel) this.value).source.name)) {
					this.manager.removeQueued(3, i);
				}
			}
		}
		int at = this.position;
		if (at < 0 || at > queue.size()) {
			at = queue.size();
		}
		queue.insertElementAt(this.value, at);
		this.manager.notifyListeners(this.queueIndex, 1, at, this.value);
		DataManager.trimQueueOf(this.manager, this.queueIndex);
	}

	/**
	 * A dialog with a user whose dialog is listed already (queued while this one waited for the UI thread: two
	 * messages added at once, or a message added while a loaded batch waited) gives its messages to that row.
	 */
	static boolean mergedIntoListed(final DataManager manager, final int queueIndex, final Vector queue, final Object value) {
		if (!(value instanceof DialogModel)) {
			return false;
		}
		for (int i = 0; i < queue.size(); i++) {
			final Object listed = queue.elementAt(i);
			if (listed != value && listed instanceof DialogModel && ((DialogModel) listed).item.equals(((DialogModel) value).item)) {
				final Vector history = ((DialogModel) value).getHistory();
				for (int j = 0; j < history.size(); j++) {
					((DialogModel) listed).addMessage((MessageEntry) history.elementAt(j));
				}
				manager.notifyListeners(queueIndex, 2, i, listed);
				return true;
			}
		}
		return false;
	}
}
