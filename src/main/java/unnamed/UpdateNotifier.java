package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * Sound and vibration alerts for new events: 0 message or notification, 1 Bluetooth device met, 2 news or
 * guests, 3 live-chat message. Sound follows setting 2 and the volume (setting 11, 0..10), vibration follows
 * setting 9. Alerts are held back while the camera uses the media system.
 */
public final class UpdateNotifier {
	private static final int[] NOTES = { 76, 72, 67, 84 };
	private static final int[] DURATIONS = { 200, 300, 150, 60 };
	private static final int VIBRATION_MS = 300;
	private static final long MIN_INTERVAL = 1500L;

	private static UpdateNotifier instance;
	private int volume;
	private boolean paused;
	private long lastAlert;

	private UpdateNotifier() {
		volume = SettingsStore.getInt(11L, 1);
	}

	public static synchronized UpdateNotifier getInstance() {
		if (instance == null) {
			instance = new UpdateNotifier();
		}
		return instance;
	}

	/** Sets the volume, 0..10, and keeps it as setting 11. */
	public final void setVolume(final int level) {
		volume = Math.max(0, Math.min(10, level));
		SettingsStore.getInstance().store(11L, String.valueOf(volume), true);
	}

	/** Alerts for a new event of the given kind, as the settings allow. */
	public final void notifyChange(final int kind) {
		alert(kind, true, false);
	}

	/** A quiet alert for a live-chat message: sound only. */
	public final void alertQuietly() {
		alert(3, false, false);
	}

	/**
	 * Plays the tone of the kind (always when forced, otherwise if sound is on) and vibrates if asked and
	 * vibration is on.
	 */
	public final void alert(final int kind, final boolean vibrate, final boolean force) {
		if (paused) {
			return;
		}
		final long now = System.currentTimeMillis();
		if (!force) {
			if (now - lastAlert < MIN_INTERVAL) {
				return;
			}
			lastAlert = now;
		}
		final int tone = ((kind >= 0) && (kind < NOTES.length)) ? kind : 0;
		if ((volume > 0) && (force || SettingsStore.getBoolean(2L))) {
			try {
				Manager.playTone(NOTES[tone], DURATIONS[tone], volume * 10);
			} catch (final Throwable ex) {
			}
		}
		if (vibrate && SettingsStore.getBoolean(9L)) {
			try {
				Display.getDisplay(MainController.getInstance().midlet).vibrate(VIBRATION_MS);
			} catch (final Throwable ex) {
			}
		}
	}

	/** Holds the alerts back (the camera is in use). */
	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}
}
