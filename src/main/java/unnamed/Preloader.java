package unnamed;

/*
 * Runs the static initialisers of the classes with heavy static data (action tables with their icons, theme styles,
 * smile metrics, the recently used stickers) while the splash screen is shown, so the first screens open without a pause.
 * Called once at start-up after the icons, the smiles and the settings are loaded.
 */
final class Preloader {
	private static final String[] CLASSES = {
		"unnamed.ThemeDefaults",
		"unnamed.UserActionHandler",
		"unnamed.Category",
		"unnamed.StickerCategories",
	};

	private static boolean done;

	private Preloader() {
	}

	public static void init() {
		if (done) {
			return;
		}
		done = true;
		for (int i = 0; i < CLASSES.length; i++) {
			try {
				Class.forName(CLASSES[i]);
			} catch (Throwable t) {
				// a class that cannot be prepared now is initialised on first use instead
				t.printStackTrace();
			}
		}
	}
}
