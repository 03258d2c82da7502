// Stand-in for a phone device API: JSR-75 PIM, which MicroEmulator does not provide. Only the members the MIDlet calls.
//
// The phone book is read from the text file named by the system property "pim.contacts.file" (UTF-8), one contact
// a line:   family name;given name;number[,number...]   Empty lines and lines starting with '#' are skipped.
// Without the property the phone book is empty; a file that cannot be read makes openPIMList fail with a
// PIMException.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public abstract class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int EVENT_LIST = 2;
	public static final int TODO_LIST = 3;
	public static final int READ_ONLY = 1;
	public static final int WRITE_ONLY = 2;
	public static final int READ_WRITE = 3;

	/** The system property that names the contacts file. */
	public static final String CONTACTS_FILE_PROPERTY = "pim.contacts.file";

	private static PIM instance;

	protected PIM() {
	}

	public static synchronized PIM getInstance() {
		if (instance == null) {
			instance = new FilePIM();
		}
		return instance;
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

	private static final class FilePIM extends PIM {
		public PIMList openPIMList(int pimListType, int mode) throws PIMException {
			if (pimListType != CONTACT_LIST) {
				throw new PIMException("only the contact list is available");
			}
			if (mode != READ_ONLY) {
				throw new SecurityException("the contact list is read-only here");
			}
			return new FileContactList(System.getProperty(CONTACTS_FILE_PROPERTY));
		}
	}

	private static final class FileContactList implements ContactList {
		private final Vector contacts = new Vector();
		private boolean closed;

		FileContactList(String file) throws PIMException {
			if (file == null || file.length() == 0) {
				return;
			}
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] parts = split(line, ';');
					String family = parts.length > 0 ? parts[0].trim() : "";
					String given = parts.length > 1 ? parts[1].trim() : "";
					String[] numbers = parts.length > 2 ? split(parts[2], ',') : new String[0];
					for (int i = 0; i < numbers.length; i++) {
						numbers[i] = numbers[i].trim();
					}
					contacts.addElement(new FileContact(new String[] { family, given }, numbers));
				}
			} catch (IOException e) {
				throw new PIMException("cannot read " + file + ": " + e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		public Enumeration items() throws PIMException {
			if (closed) {
				throw new PIMException("the list is closed");
			}
			return contacts.elements();
		}

		public void close() throws PIMException {
			if (closed) {
				throw new PIMException("the list is closed");
			}
			closed = true;
		}

		private static String[] split(String text, char separator) {
			Vector parts = new Vector();
			int start = 0;
			int end;
			while ((end = text.indexOf(separator, start)) >= 0) {
				parts.addElement(text.substring(start, end));
				start = end + 1;
			}
			parts.addElement(text.substring(start));
			String[] result = new String[parts.size()];
			parts.copyInto(result);
			return result;
		}
	}

	private static final class FileContact implements Contact {
		private final String[] name;
		private final String[] numbers;

		FileContact(String[] name, String[] numbers) {
			this.name = name;
			this.numbers = numbers;
		}

		public String getString(int field, int index) {
			if (field != TEL) {
				throw new IllegalArgumentException("field " + field + " is not a string field here");
			}
			if (index < 0 || index >= numbers.length) {
				throw new IndexOutOfBoundsException("no value " + index);
			}
			return numbers[index];
		}

		public String[] getStringArray(int field, int index) {
			if (field != NAME) {
				throw new IllegalArgumentException("field " + field + " is not a string-array field here");
			}
			if (index != 0) {
				throw new IndexOutOfBoundsException("no value " + index);
			}
			return (String[]) name.clone();
		}
	}
}
