package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves and loads named objects through FileStorage. A file holds the object's version (int) followed by
 * what the object writes itself; the class to create on loading is the one registered with
 * StreamUtil.registerType for the name.
 */
public final class ResourceCache {
	private static FileStorage files;

	private ResourceCache() {
	}

	public static synchronized boolean isReady() {
		return files != null;
	}

	public static synchronized void init() {
		if (files == null) {
			files = FileStorage.getInstance();
		}
	}

	/** The object stored under the name, or null if there is none or it cannot be read. */
	public static Persistable load(final String name) {
		init();
		final Class type = StreamUtil.typeOf(name);
		if ((type == null) || !files.exists(name)) {
			return null;
		}
		InputStream in = null;
		try {
			in = files.openInput(name);
			if (in == null) {
				return null;
			}
			final DataInputStream data = new DataInputStream(in);
			final Persistable object = (Persistable) type.newInstance();
			final int version = data.readInt();
			object.load(version, data);
			object.setName(name);
			return object;
		} catch (final Throwable ex) {
			ex.printStackTrace();
			return null;
		} finally {
			files.closeQuietly(in);
		}
	}

	public static boolean save(final String name, final Persistable object) {
		init();
		OutputStream out = null;
		try {
			out = files.openOutput(name);
			final DataOutputStream data = new DataOutputStream(out);
			data.writeInt(object.getVersion());
			object.save(data);
			data.flush();
			return true;
		} catch (final Throwable ex) {
			ex.printStackTrace();
			return false;
		} finally {
			files.closeQuietly(out);
		}
	}
}
