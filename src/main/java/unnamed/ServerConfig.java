package unnamed;

import java.util.Hashtable;

/**
 * The configuration the server sends with control sub-command 2: a version number and key/value pairs
 * (time-outs such as "connection.timeout", flags such as "log.dump"). It is kept in the "config." namespace
 * of the property store, and its version is sent in the primary channel's handshake so that the server
 * knows what the client already has.
 */
public final class ServerConfig {
	private static final String NAMESPACE = "config.";
	private static final String VERSION_KEY = "#version";

	private final PropertyStore store;
	private final Hashtable values = new Hashtable();
	private int version;
	private boolean replacing;

	ServerConfig(final PropertyStore store) {
		this.store = store;
		if (store != null) {
			final Enumeration2 keys = store.getKeys(NAMESPACE).iterator();
			while (keys.hasNext()) {
				final String key = (String) keys.next();
				final String value = store.get(NAMESPACE, key);
				if (value != null) {
					values.put(key, value);
				}
			}
		}
		try {
			final String v = (String) values.remove(VERSION_KEY);
			version = (v == null) ? 0 : Integer.parseInt(v);
		} catch (final NumberFormatException ex) {
			version = 0;
		}
	}

	public final synchronized String getValue(final String key) {
		return (String) values.get(key);
	}

	/** The version of the configuration held, sent in the handshake. */
	final synchronized int getVersion() {
		return version;
	}

	/** A new version replaces the whole configuration with the pairs that follow. */
	final synchronized void setVersion(final int newVersion) {
		if (newVersion != version) {
			version = newVersion;
			replacing = true;
			persist(VERSION_KEY, String.valueOf(version));
		}
	}

	/** True while a new version waits for its pairs. */
	final synchronized boolean isReplacing() {
		return replacing;
	}

	final synchronized void reset() {
		values.clear();
		replacing = false;
		if (store != null) {
			store.remove(NAMESPACE);
		}
		persist(VERSION_KEY, String.valueOf(version));
	}

	final synchronized void put(final String key, final String value) {
		if ((key == null) || (value == null)) {
			return;
		}
		values.put(key, value);
		persist(key, value);
	}

	private void persist(final String key, final String value) {
		if (store != null) {
			store.put(NAMESPACE, key, value);
		}
	}
}
