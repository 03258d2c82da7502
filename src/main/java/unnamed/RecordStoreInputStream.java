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

	public RecordStoreInputStream(final StoreHolder host, final short file_name) {
		try {
			RecordStore store = null;
			RecordEnumeration enumRecords = null;
			// Store names are a letter prefix followed by the file number.
			char store_prefix = 'A';
			try {
				final ByteArrayOutputStream bao = new ByteArrayOutputStream();

				if ((store = RecordStoreInputStream.openStore(new StringBuffer().append("").append(store_prefix).append(file_name).toString())) != null) {
					do {
						enumRecords = store.enumerateRecords(null, null, false);

						while (enumRecords.hasNextElement()) {
							bao.write(enumRecords.nextRecord());
						}
						enumRecords.destroy();
						store.closeRecordStore();
						store = RecordStoreInputStream.openStore(new StringBuffer().append("").append(++store_prefix).append(file_name).toString());
						if (store_prefix == 'Z') {
							store_prefix = '`';
						}
					} while (store != null);
				}
				bao.close();
				stream = new ByteArrayInputStream(bao.toByteArray());
			} catch (final RecordStoreException ex) {
				ex.printStackTrace();
				host.closeQuietly(store);
				host.closeQuietly(enumRecords);
				throw new IOException(ex.toString());
			}
		} catch (final Throwable thrown) {
			throw RecordStoreInputStream.<RuntimeException>rethrowUnchecked(thrown);
		}
	}

	private static RecordStore openStore(final String file_name) {
		try {
			return RecordStore.openRecordStore(file_name, false);
		} catch (final RecordStoreException exception) {
			return null;
		}
	}

	public final long skip(final long amount) throws IOException {
		return super.skip(amount);
	}

	public final void close() throws IOException {
		stream.close();
	}

	public final int read(final byte[] bytes) throws IOException {
		final int count = stream.read(bytes);
		bytesRead += count;
		return count;
	}

	public final int read(final byte[] buffer, final int start, final int count) throws IOException {
		final int to_read = stream.read(buffer, start, count);
		bytesRead += to_read;
		return to_read;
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
