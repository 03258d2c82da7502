/*
 * Reads one numbered file kept as a chain of RMS record stores, loading every record of every
 * store into memory in the constructor, then serving reads from that buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStoreInputStream extends InputStream {
	private InputStream stream;
	private int bytesRead;

	public RecordStoreInputStream(final StoreHolder owner, final short number) {
		try {
			RecordStore store = null;
			RecordEnumeration enumRecords = null;
			// Store names are a letter prefix followed by the file number.
			char letter = 'A';
			try {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				// For file 7 the names run A7, B7 up to Z7, then a7 onward, and the chain ends at
				// the first store that won't open.
				if ((store = RecordStoreInputStream.openStore(new StringBuffer().append("").append(letter).append(number).toString())) != null) {
					do {
						enumRecords = store.enumerateRecords(null, null, false);

						while (enumRecords.hasNextElement()) {
							// Records are appended in the order the enumeration yields them.
							bytes.write(enumRecords.nextRecord());
						}
						enumRecords.destroy();
						store.closeRecordStore();
						store = RecordStoreInputStream.openStore(new StringBuffer().append("").append(++letter).append(number).toString());
						// Once Z has been opened, the letter drops to the one before a, so the
						// next name starts at a.
						if (letter == 'Z') {
							letter = '`';
						}
					} while (store != null);
				}
				bytes.close();
				stream = new ByteArrayInputStream(bytes.toByteArray());
			} catch (final RecordStoreException ex) {
				ex.printStackTrace();
				owner.closeQuietly(store);
				owner.closeQuietly(enumRecords);
				// The store and enumeration are closed, and the error leaves as an IOException
				// rethrown below without a throws clause.
				throw new IOException(ex.toString());
			}
		} catch (final Throwable thrown) {
			throw RecordStoreInputStream.<RuntimeException>rethrowUnchecked(thrown);
		}
	}

	private static RecordStore openStore(final String name) {
		try {
			// false means a missing store isn't created; any RecordStoreException ends the chain
			// as null.
			return RecordStore.openRecordStore(name, false);
		} catch (final RecordStoreException exception) {
			return null;
		}
	}

	public final long skip(final long amount) throws IOException {
		// InputStream's skip reads and discards through this class's read methods, so skipped
		// bytes count in bytesRead.
		return super.skip(amount);
	}

	public final void close() throws IOException {
		// The stores were closed in the constructor; only the memory buffer is left to close.
		stream.close();
	}

	public final int read(final byte[] bytes) throws IOException {
		final int count = stream.read(bytes);
		bytesRead += count;
		return count;
	}

	public final int read(final byte[] buffer, final int start, final int count) throws IOException {
		final int readCount = stream.read(buffer, start, count);
		bytesRead += readCount;
		return readCount;
	}

	public final int read() throws IOException {
		++bytesRead;
		return stream.read();
	}

	// Lets a checked exception leave the constructor without being declared.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
