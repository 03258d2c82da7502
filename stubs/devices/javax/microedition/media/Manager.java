// Stand-in for a phone device API: JSR-135 (MMAPI) Manager with a camera. MicroEmulator's own Manager answers
// createPlayer(String) with null for every locator, so no camera exists there. On the JVM's classpath before the
// emulator's jar this class takes its place: "capture://image" and "capture://video" open a camera (CapturePlayer,
// whose VideoControl takes real encoded snapshots); other capture locators fail like a phone's that lacks them.
// Tones and sound streams are played by the emulator's own players as its Manager does.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone tone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		if (protocol == null || "capture".equals(protocol)) {
			return new String[] { "image/jpeg", "image/png" };
		}
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		if (contentType == null || contentType.startsWith("image/")) {
			return new String[] { "capture" };
		}
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator");
		}
		if (!locator.startsWith(CapturePlayer.PROTOCOL)) {
			return null;
		}
		String device = locator.substring(CapturePlayer.PROTOCOL.length());
		if (!CapturePlayer.isCamera(device)) {
			throw new MediaException("no capture device " + device);
		}
		return new CapturePlayer(device);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		tone.play(note, duration, volume);
	}
}
