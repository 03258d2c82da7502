/*
 * Abstract named-file storage reached through one static instance, which each constructor sets to
 * itself, so the last one built wins; loading the class builds a StoreHolder.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public abstract class FileStorage {
	private static FileStorage instance;

	static {
		new StoreHolder();
	}

	protected FileStorage() {
		instance = this;
	}

	public static FileStorage getInstance() {
		return instance;
	}

	/**
	 * Closes an InputStream, OutputStream or microedition Connection; any other object is ignored,
	 * and close errors are printed, not thrown.
	 */
	public void closeQuietly(final Object closeable) {
		try {
			if (closeable != null) {
				if (closeable instanceof InputStream) {
					((InputStream) closeable).close();
				}
				if (closeable instanceof OutputStream) {
					((OutputStream) closeable).close();
				}
				if (closeable instanceof Connection) {
					((Connection) closeable).close();
				}
			}
		} catch (final Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	public abstract String[] listAll();

	public abstract String[] list(final String prefix);

	public abstract void delete(final String name);

	public abstract OutputStream openOutput(final String name);

	public abstract InputStream openInput(final String name);

	public abstract boolean exists(final String name);
}
