package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Usage statistics ("stat.*" keys). Finished and aborted actions are counted per key and event; the counts are
 * sent to the server with the request STAT_COMMAND, fire-and-forget:
 * [String[] keys, String[] events, Long[] counts, Long[] total durations (ms), Long[] aborted counts].
 * Errors (logError) are sent at once under the key "stat.error".
 */
public final class Tracer {
	static final Long STAT_COMMAND = new Long(150L);
	private static final String ERROR_STAT = "stat.".concat("error");
	private static final int FLUSH_SIZE = 50;
	private static final int MAX_ENTRIES = 300;
	private static final long FLUSH_PERIOD = 300000L;

	private final NetworkApi network;
	/** key + '\n' + event -> long[]{count, total duration, aborted}, in the order first seen. */
	private final Hashtable counters = new Hashtable();
	private final Vector order = new Vector();
	private long lastFlush = System.currentTimeMillis();

	Tracer(final NetworkApi network) {
		this.network = network;
	}

	public final ActionHandle begin(final String key) {
		return new ActionHandle(key);
	}

	/** Counts that the action finished with the given event; a handle may be ended more than once. */
	public final void end(final ActionHandle handle, final String event) {
		record(handle, event, true);
	}

	/** Counts that the action failed or was cancelled. */
	public final void abort(final ActionHandle handle, final String event) {
		record(handle, event, false);
	}

	public final void logError(final Throwable error, final String details) {
		final StringBuffer sb = new StringBuffer();
		sb.append(error == null ? "null" : error.toString());
		if (details != null) {
			sb.append(' ').append(details);
		}
		add(ERROR_STAT, sb.toString(), 0L, false);
		flush();
	}

	/** Sends the counts gathered so far; they are kept while the primary channel is not in session. */
	public final void flush() {
		final String[] keys;
		final String[] events;
		final Long[] counts;
		final Long[] durations;
		final Long[] aborted;
		synchronized (counters) {
			lastFlush = System.currentTimeMillis();
			if (order.isEmpty() || (network.getState((byte) 0) != 2)) {
				return;
			}
			final int n = order.size();
			keys = new String[n];
			events = new String[n];
			counts = new Long[n];
			durations = new Long[n];
			aborted = new Long[n];
			for (int i = 0; i < n; ++i) {
				final String id = (String) order.elementAt(i);
				final int split = id.indexOf('\n');
				final long[] c = (long[]) counters.get(id);
				keys[i] = id.substring(0, split);
				events[i] = id.substring(split + 1);
				counts[i] = new Long(c[0]);
				durations[i] = new Long(c[1]);
				aborted[i] = new Long(c[2]);
			}
			counters.clear();
			order.removeAllElements();
		}
		try {
			network.sendRequest(STAT_COMMAND, new Object[] { keys, events, counts, durations, aborted });
		} catch (final Throwable ex) {
			// not sent: count them again for the next time
			for (int i = 0; i < keys.length; ++i) {
				merge(keys[i], events[i], counts[i].longValue(), durations[i].longValue(), aborted[i].longValue());
			}
		}
	}

	/** Called periodically by the connection: sends when many counts are kept or some minutes have passed. */
	final void tick() {
		final boolean due;
		synchronized (counters) {
			due = !order.isEmpty() && ((order.size() >= FLUSH_SIZE) || (System.currentTimeMillis() - lastFlush > FLUSH_PERIOD));
		}
		if (due) {
			flush();
		}
	}

	private void record(final ActionHandle handle, final String event, final boolean ok) {
		add((handle == null) ? null : handle.key, event, (handle == null) ? 0L : handle.getElapsed(), ok);
	}

	private void add(final String key, final String event, final long duration, final boolean ok) {
		merge(key, event, 1L, duration, ok ? 0L : 1L);
	}

	private void merge(final String key, final String event, final long count, final long duration, final long aborted) {
		final String id = new StringBuffer().append((key == null) ? "" : key).append('\n').append((event == null) ? "" : event).toString();
		synchronized (counters) {
			long[] c = (long[]) counters.get(id);
			if (c == null) {
				if (order.size() >= MAX_ENTRIES) {
					counters.remove(order.elementAt(0));
					order.removeElementAt(0);
				}
				c = new long[3];
				counters.put(id, c);
				order.addElement(id);
			}
			c[0] += count;
			c[1] += duration;
			c[2] += aborted;
		}
	}
}
