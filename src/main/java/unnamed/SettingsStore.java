package unnamed;

import java.util.Hashtable;

/**
 * The user's settings by numeric id, kept as strings in the "settings." namespace of Storage and refreshed from
 * the server (request 81) after login. Booleans are stored as "1"/"0". Known ids: 2 sound, 3 Bluetooth
 * meeting mode (0..2 on, 3 off), 7 cache, 8 history, 9 vibration, 10 region list, 11 volume 0..10, 12 images,
 * 15 tips stage, 24 photo option.
 */
public final class SettingsStore {
	private static final String NAMESPACE = "settings.";
	private static final long[] KEYS = { 2L, 3L, 7L, 8L, 9L, 10L, 11L, 12L, 15L, 24L };
	private static final String[] DEFAULTS = { "1", "3", "1", "1", "1", "", "1", "1", null, "1" };
	private static final int MODE_OFF = 3;

	private static SettingsStore instance;
	/** Values kept for this session only (store with persist == false). */
	private final Hashtable session = new Hashtable();

	private SettingsStore() {
	}

	public static synchronized SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	/** Loads the stored settings at start-up. */
	public static void init() {
		getInstance();
		Storage.getInstance().getKeys(NAMESPACE);
	}

	/** Before a login: forgets the values that were kept for the previous session only. */
	public static void reset() {
		getInstance().session.clear();
	}

	/** The ids whose values are asked from the server, as strings. */
	public static DataList getIds() {
		final DataList ids = new ObjectList();
		for (int i = 0; i < KEYS.length; ++i) {
			ids.add(String.valueOf(KEYS[i]));
		}
		return ids;
	}

	/** The value of a setting; "null" when it has none. */
	public static String getSetting(final long key) {
		final String id = String.valueOf(key);
		String value = (String) getInstance().session.get(id);
		if (value == null) {
			value = Storage.getInstance().get(NAMESPACE, id);
		}
		if (value == null) {
			for (int i = 0; i < KEYS.length; ++i) {
				if (KEYS[i] == key) {
					value = DEFAULTS[i];
					break;
				}
			}
		}
		return String.valueOf(value);
	}

	public static int getInt(final long key, final int defaultValue) {
		try {
			return Integer.parseInt(getSetting(key).trim());
		} catch (final NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(final long key) {
		final String value = getSetting(key);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/** The Bluetooth meeting mode (setting 3). */
	public static int getMode() {
		return getInt(3L, MODE_OFF);
	}

	public static boolean isModeEnabled() {
		return getMode() != MODE_OFF;
	}

	/** Sets a value; with persist it goes to the stored namespace, otherwise it is kept for this session only. */
	public final void store(final long key, final String value, final boolean persist) {
		final String id = String.valueOf(key);
		if (persist) {
			session.remove(id);
			Storage.getInstance().put(NAMESPACE, id, value);
		} else if (value != null) {
			session.put(id, value);
		}
	}

	public final void putBoolean(final long key, final boolean value) {
		store(key, value ? "1" : "0", true);
	}

	/** Writes the stored namespace now. */
	public final void save() {
		Storage.getInstance().flush(NAMESPACE);
	}
}
