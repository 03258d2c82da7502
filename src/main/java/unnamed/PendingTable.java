package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The requests of a channel that wait for their answer, by request id.
 */
final class PendingTable {
	private final Hashtable calls = new Hashtable();

	final synchronized void put(final Object key, final Object value) {
		calls.put(key, value);
	}

	final synchronized Object get(final Object key) {
		return calls.get(key);
	}

	final synchronized Object remove(final Object key) {
		return calls.remove(key);
	}

	/** The ids present now; later changes to the table do not affect the enumeration. */
	final synchronized Enumeration2 keys() {
		final DataList ids = new ObjectList();
		for (final Enumeration e = calls.keys(); e.hasMoreElements();) {
			ids.add(e.nextElement());
		}
		return ids.iterator();
	}

	final synchronized void clear() {
		calls.clear();
	}

	final synchronized boolean isEmpty() {
		return calls.isEmpty();
	}
}
