/*
 * Reads phone contacts from the device's PIM contact list and turns them into ContactData entries,
 * each holding a digits-only, validated number with the given and family names. The constructor
 * opens the list read-only and records the attempt in the network tracer. Each call to
 * readContacts then consumes the same enumeration, so repeated calls continue where the last one
 * stopped until hasMore turns false.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class ContactReader {
	private static final int[] flagMasks = new int[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 0 };
	private static final String EMPTY = new String();
	private Enumeration items;
	private boolean opened;
	private Tracer tracer;
	private String prefix;

	public ContactReader(final String prefix) {
		opened = false;
		// The tracer comes from the MainController singleton, so MainController.create must have
		// run before a reader is built.
		tracer = MainController.getInstance().network.getTracer();
		this.prefix = prefix;
		final ActionHandle handle = tracer.begin(MainController.SYSTEM_STAT);
		try {
			// On any failure, items stays null and opened stays false, so hasMore returns false
			// and readContacts returns an empty vector.
			final ContactList list = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			this.items = list.items();
			opened = true;
			tracer.end(handle, this.prefix.concat("reading.open-contacts"));
		}
		catch (SecurityException e) {
			items = null;
			tracer.abort(handle, this.prefix.concat("reading.open-contacts"));
		}
		catch (Exception ex) {
			items = null;
			// Exceptions other than SecurityException also append their text to the trace label.
			tracer.abort(handle, this.prefix.concat("reading.open-contacts").concat("." + ex));
		}
	}

	public final Vector readContacts(final int max) {
		final Vector contacts = new Vector();
		// The limit is checked only between contacts, so one contact with several numbers can take
		// the result past max; a max of zero or less returns an empty vector.
		while (contacts.size() < max && hasMore()) {
			final Contact contact = (Contact)items.nextElement();
			String firstName;
			try {
				// A contact without a name, or with a null given name, gets the empty string; the
				// family name below is handled the same way.
				firstName = ((firstName = contact.getStringArray(Contact.NAME, 0)[Contact.NAME_GIVEN]) == null) ? ContactReader.EMPTY : firstName;
			}
			catch (Exception ex) {
				firstName = ContactReader.EMPTY;
			}
			String lastName;
			try {
				lastName = ((lastName = contact.getStringArray(Contact.NAME, 0)[Contact.NAME_FAMILY]) == null) ? ContactReader.EMPTY : lastName;
			}
			catch (Exception ex2) {
				lastName = ContactReader.EMPTY;
			}
			// the numbers by position (as many as flagMasks has entries)
			for (int j = 0; j < ContactReader.flagMasks.length; ++j) {
				// Phone indices 0 through 10 are tried, one per flagMasks entry. An index past the
				// contact's number count throws and is skipped, and so is a number that fails
				// validation or equals an entry already collected according to ContactData.equals.
				try {
					final String phone;
					final ContactData entry;
					if (PhoneValidator.isValidPhone(phone = MessageFormatter.keepDigits(contact.getString(Contact.TEL, j))) && !contacts.contains(entry = new ContactData(phone, firstName, lastName))) {
						contacts.addElement(entry);
					}
				}
				catch (Exception ex3) {}
			}
		}
		return contacts;
	}

	public final boolean isOpened() {
		return opened;
	}

	public final boolean hasMore() {
		if (items != null && items.hasMoreElements()) {
			return true;
		}
		return false;
	}
}
