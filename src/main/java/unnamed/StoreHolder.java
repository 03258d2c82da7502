package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * FileStorage over RMS. Each file name gets a number n; the file's bytes are kept in the record stores
 * "A<n>", "B<n>", ... (RecordStreamOutput / RecordStoreInputStream). The name-to-number index is the single
 * record of the store "files".
 */
final class StoreHolder extends FileStorage {
	private static final String INDEX_STORE = "files";

	private final Hashtable numbers = new Hashtable();

	StoreHolder() {
		loadIndex();
	}

	public final synchronized String[] listAll() {
		final String[] names = new String[numbers.size()];
		int i = 0;
		for (final Enumeration e = numbers.keys(); e.hasMoreElements();) {
			names[i++] = (String) e.nextElement();
		}
		return names;
	}

	/** The files whose names begin with the given prefix. */
	public final synchronized String[] list(final String prefix) {
		final Vector found = new Vector();
		for (final Enumeration e = numbers.keys(); e.hasMoreElements();) {
			final String name = (String) e.nextElement();
			if ((prefix == null) || name.startsWith(prefix)) {
				found.addElement(name);
			}
		}
		final String[] names = new String[found.size()];
		found.copyInto(names);
		return names;
	}

	public final synchronized void delete(final String name) {
		final Short number = (Short) numbers.remove(name);
		if (number == null) {
			return;
		}
		saveIndex();
		// the stores are named A<n>..Z<n> and then a<n>.. (see RecordStreamOutput)
		char letter = 'A';
		while (true) {
			try {
				RecordStore.deleteRecordStore(new StringBuffer().append(letter).append(number.shortValue()).toString());
			} catch (final RecordStoreException ex) {
				break;
			}
			letter = (letter == 'Z') ? 'a' : (char) (letter + 1);
		}
	}

	public final synchronized OutputStream openOutput(final String name) {
		Short number = (Short) numbers.get(name);
		if (number == null) {
			number = new Short(nextNumber());
			numbers.put(name, number);
			saveIndex();
		}
		return new RecordStreamOutput(this, number.shortValue());
	}

	public final synchronized InputStream openInput(final String name) {
		final Short number = (Short) numbers.get(name);
		if (number == null) {
			return null;
		}
		return new RecordStoreInputStream(this, number.shortValue());
	}

	public final synchronized boolean exists(final String name) {
		return numbers.containsKey(name);
	}

	private short nextNumber() {
		short max = 0;
		for (final Enumeration e = numbers.elements(); e.hasMoreElements();) {
			final short n = ((Short) e.nextElement()).shortValue();
			if (n > max) {
				max = n;
			}
		}
		return (short) (max + 1);
	}

	private void loadIndex() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(INDEX_STORE, false);
			if (store.getNumRecords() > 0) {
				final byte[] data = store.getRecord(store.getNextRecordID() - 1);
				if (data != null) {
					final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					final int count = in.readInt();
					for (int i = 0; i < count; ++i) {
						final String name = in.readUTF();
						numbers.put(name, new Short(in.readShort()));
					}
				}
			}
		} catch (final Throwable ex) {
			// no index yet
		} finally {
			closeStore(store);
		}
	}

	private void saveIndex() {
		RecordStore store = null;
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(numbers.size());
			for (final Enumeration e = numbers.keys(); e.hasMoreElements();) {
				final String name = (String) e.nextElement();
				out.writeUTF(name);
				out.writeShort(((Short) numbers.get(name)).shortValue());
			}
			out.flush();
			final byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(INDEX_STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(store.getNextRecordID() - 1, data, 0, data.length);
			}
		} catch (final IOException ex) {
			ex.printStackTrace();
		} catch (final RecordStoreException ex) {
			ex.printStackTrace();
		} finally {
			closeStore(store);
		}
	}

	private static void closeStore(final RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (final Throwable ignored) {
			}
		}
	}
}
