package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;

/**
 * Stream helpers, and the register of the classes that ResourceCache creates when it loads a named object.
 */
public final class StreamUtil {
	private static final Hashtable types = new Hashtable();

	private StreamUtil() {
	}

	/** The class whose instances are stored under this name. */
	public static void registerType(final String name, final Class type) {
		types.put(name, type);
	}

	static Class typeOf(final String name) {
		return (Class) types.get(name);
	}

	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}

	/** Reads until the array is full; throws if the stream ends first. */
	public static void readFully(final InputStream in, final byte[] data) throws IOException {
		int offset = 0;
		while (offset < data.length) {
			final int count = in.read(data, offset, data.length - offset);
			if (count < 0) {
				throw new IOException("Unexpected end of stream");
			}
			offset += count;
		}
	}

	/** Closes a stream or a connection, ignoring errors. */
	public static void close(final Object closeable) {
		try {
			if (closeable instanceof InputStream) {
				((InputStream) closeable).close();
			} else if (closeable instanceof OutputStream) {
				((OutputStream) closeable).close();
			} else if (closeable instanceof Connection) {
				((Connection) closeable).close();
			}
		} catch (final Throwable ignored) {
		}
	}
}
