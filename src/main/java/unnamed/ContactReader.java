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
	private Tracer logger;
	private String prefix;

	public ContactReader(final String prefix) {
		opened = false;
		logger = MainController.getInstance().network.getTracer();
		this.prefix = prefix;
		final ActionHandle handle = logger.begin(MainController.SYSTEM_STAT);
		try {
			final ContactList items = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			this.items = items.items();
			opened = true;
			logger.end(handle, this.prefix.concat("reading.open-contacts"));
		}
		catch (SecurityException e) {
			items = null;
			logger.abort(handle, this.prefix.concat("reading.open-contacts"));
		}
		catch (Exception ex) {
			items = null;
			logger.abort(handle, this.prefix.concat("reading.open-contacts").concat("." + ex));
		}
	}

	public final Vector readContacts(final int i) {
		final Vector vector2 = new Vector();
		while (vector2.size() < 20 && hasMore()) {
			final Contact contact3 = (Contact)items.nextElement();
			String s4;
			try {
				s4 = ((s4 = contact3.getStringArray(Contact.NAME, 0)[Contact.NAME_GIVEN]) == null) ? ContactReader.EMPTY : s4;
			}
			catch (Exception ex) {
				s4 = ContactReader.EMPTY;
			}
			String s5;
			try {
				s5 = ((s5 = contact3.getStringArray(Contact.NAME, 0)[Contact.NAME_FAMILY]) == null) ? ContactReader.EMPTY : s5;
			}
			catch (Exception ex2) {
				s5 = ContactReader.EMPTY;
			}
			// the numbers by position (as many as flagMasks has entries)
			for (int j = 0; j < ContactReader.flagMasks.length; ++j) {
				try {
					final String s6;
					final ContactData entry;
					if (PhoneValidator.isValidPhone(s6 = MessageFormatter.keepDigits(contact3.getString(Contact.TEL, j))) && !vector2.contains(entry = new ContactData(s6, s4, s5))) {
						vector2.addElement(entry);
					}
				}
				catch (Exception ex3) {}
			}
		}
		return vector2;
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
