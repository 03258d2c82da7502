package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Buffers written bytes and stores each chunk in its own record store, named by a letter followed by the record id.
final class RecordStreamOutput extends OutputStream {
	/**
	 * Store names are prefix letter followed by this number, such as "A" + number, then "B" +
	 * number.
	 */
	private short number;
	private char prefix;
	private ByteArrayOutputStream stream;
	private final StoreHolder owner;

	public RecordStreamOutput(StoreHolder owner, short number) {
		this.owner = owner;
		this.prefix = 'A';
		this.number = number;
		char letter = 'A';

		try {
			// the stores run A..Z and then a.. (see flush), up to the first missing one
			for (;; letter = (letter == 'Z') ? 'a' : (char) (letter + 1)) {
				RecordStore.deleteRecordStore((new StringBuffer()).append("").append(letter).append(number).toString());
			}
		} catch (RecordStoreException e) {
		}

		// Earlier stores for this number are gone at this point, so the chunks written next start
		// again at 'A'.
		this.stream = new ByteArrayOutputStream();
	}

	/**
	 * After close the buffer is null: flush then does nothing, and writes fail.
	 */
	public final void close() {
		this.flush();
		this.stream = null;
	}

	public final void flush() {
		try {
			byte[] chunk;
			// An empty buffer creates no record and does not advance the letter.
			if (this.stream != null && (chunk = this.stream.toByteArray()).length > 0) {
				RecordStore store = null;

				try {
					(store = RecordStore.openRecordStore((new StringBuffer()).append("").append(this.prefix).append(this.number).toString(), true)).addRecord(chunk, 0, chunk.length);
					store.closeRecordStore();
					// after 'Z' the next stores continue with lowercase letters
					if (this.prefix == 'Z') {
						this.prefix = 'a';
					} else {
						this.prefix++;
					}

					// Reset only after a successful store, so a failed chunk stays buffered.
					this.stream.reset();
				} catch (RecordStoreException e) {
					e.printStackTrace();
					this.owner.closeQuietly(store);
					throw new IOException(e.toString());
				}
			}
			return;
		} catch (Throwable t) {
			// Lets the IOException through even though flush declares no checked exception.
			throw rethrow(t);
		}
	}

	public final void write(byte[] buffer) throws IOException {
		this.stream.write(buffer);
		// A chunk is flushed once over 32536 bytes and may exceed that by the last write. Example:
		// 32,000 buffered plus a 1,000-byte write stores 33,000 bytes as one record.
		if (this.stream.size() > 32536) {
			this.flush();
		}

	}

	public final void write(byte[] buffer, int offset, int length) {
		this.stream.write(buffer, offset, length);
		if (this.stream.size() > 32536) {
			this.flush();
		}

	}

	public final void write(int value) {
		this.stream.write(value);
		if (this.stream.size() > 32536) {
			this.flush();
		}

	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
