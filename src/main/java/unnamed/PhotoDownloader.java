package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Saves the photo of a photo message on the phone: the photo is fetched over the resource channel in the
 * large message-image size and written to the file chosen by the user (a directory URL gets a file named
 * after the photo id).
 */
public final class PhotoDownloader implements ResultListener {
	private final MessageEntry message;
	private final Tracer tracer;
	private ActionHandle stat;
	private ByteArrayOutputStream buffer;
	private String target;

	public PhotoDownloader(final MessageEntry message) {
		this.message = message;
		this.tracer = MainController.getInstance().network.getTracer();
	}

	/** Starts the download; the photo is written to the given file URL ("file:///..."). */
	public final void saveTo(final String url) {
		target = url.endsWith("/") ? new StringBuffer(url).append("photo").append(message.mediaId).append(".jpg").toString() : url;
		stat = tracer.begin(MainController.ACTION_STAT);
		try {
			MainController.getInstance().network.sendRequest(DataManager.getImageNames()[10], String.valueOf(message.mediaId), this);
		} catch (final IOException ex) {
			fail();
		}
	}

	public final void onResult(final long total, final long index, final Object data) {
		try {
			final byte[] chunk = (byte[]) data;
			if ((index == 1L) || (buffer == null)) {
				buffer = new ByteArrayOutputStream((int) (chunk.length * total));
			}
			buffer.write(chunk);
			if (index == total) {
				write(buffer.toByteArray());
				buffer = null;
				tracer.end(stat, "photo-download");
			}
		} catch (final Throwable ex) {
			ex.printStackTrace();
			fail();
		}
	}

	public final void onError(final long code) {
		fail();
	}

	public final void onTimeout() {
		fail();
	}

	private void write(final byte[] photo) throws IOException {
		FileConnection file = null;
		OutputStream out = null;
		try {
			file = (FileConnection) Connector.open(target, Connector.READ_WRITE);
			if (file.exists()) {
				file.truncate(0L);
			} else {
				file.create();
			}
			out = file.openOutputStream();
			out.write(photo);
			out.flush();
		} finally {
			StreamUtil.close(out);
			StreamUtil.close(file);
		}
	}

	private void fail() {
		buffer = null;
		tracer.abort(stat, "photo-download");
		DialogHelper.showNoConnection();
	}
}
