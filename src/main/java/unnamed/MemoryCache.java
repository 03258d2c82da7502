/*
 * Keeps values in a Hashtable as a pair of last-use time and value, and makes room by moving the
 * least recently used into overflowStore through Platform.putCached, keeping the handle it
 * returns. get refreshes a hit's time, or brings an overflowed value back through getCached and
 * put.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MemoryCache {
	private final int maxEntries;
	private final long minFreeMemory;
	private final long targetFreeMemory;

	private int minEntries = 0;

	private final Hashtable entries = new Hashtable();
	private final Hashtable overflowStore;

	public MemoryCache(final int limit) {
		this(limit, 0, 0);
	}

	public MemoryCache(final int limit, final long minFree, final long targetFree) {
		maxEntries = limit;
		minFreeMemory = minFree;
		targetFreeMemory = targetFree;

		overflowStore = new Hashtable();
	}

	public final void setMinEntries(final int count) {
		minEntries = count;
	}

	public final void put(final Object key, final Object value) {
		if (entries.size() > 0) {
			// maxEntries 0 turns the count limit off; with limit 3 and three entries, a put evicts
			// one first so the size stays 3.
			if ((maxEntries > 0) && (entries.size() >= maxEntries)) {
				evictOldest();
			}
			if ((minFreeMemory > 0) && (Runtime.getRuntime().freeMemory() < minFreeMemory)) {
				System.gc();
				long free = Runtime.getRuntime().freeMemory();

				// Evicts in batches of ten until free memory reaches the target, only minEntries
				// are left, or a collection frees nothing more.
				while ((entries.size() > minEntries) && (free < targetFreeMemory)) {
					for (int iter = 0; (entries.size() > minEntries) && (iter < 10); iter++) {
						evictOldest();
					}
					System.gc();
					final long newFree = Runtime.getRuntime().freeMemory();
					if (newFree <= free) {
						break;
					}
					free = newFree;
				}
			}
		}
		entries.put(key, new Object[]{new Long(System.currentTimeMillis()), value});
	}

	// Moves the least recently used entry out of memory into the overflow store.
	private void evictOldest() {
		final Enumeration keys = entries.keys();
		long time = System.currentTimeMillis();

		Object evict = null;
		Object[] vals = null;
		while (keys.hasMoreElements()) {
			Object key;
			Object[] entry;
			long entryTime;
			// The search starts at the current time and ties go to the later key, so every entry
			// is a candidate.
			if (((entry = (Object[]) entries.get((key = keys.nextElement()))) != null) && ((entryTime = ((Long) entry[0]).longValue()) <= time)) {
				time = entryTime;
				evict = key;
				vals = entry;
			}
		}
		if (evict != null) {
			if ((overflowStore != null) && (vals != null)) {
				overflowStore.put(evict, Platform.getInstance().putCached(vals[1]));
			}
			entries.remove(evict);
		}
	}

	public final Object get(final Object key) {
		Object[] entry;
		if ((entry = (Object[]) entries.get(key)) != null) {
			entry[0] = new Long(System.currentTimeMillis());
			return entry[1];
		}
		Object val;
		if (((overflowStore != null) && ((val = overflowStore.get(key)) != null)) && ((val = Platform.getInstance().getCached(val)) != null)) {
			put(key, val);
			return val;
		}
		return null;
	}
}
