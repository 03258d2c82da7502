package unnamed;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

/**
 * Asks for access to the phone book (the analyzer's "allow access" item): opening the contact list makes the handset
 * ask the user. The outcome is counted under the given statistics prefix; {@link #close()} releases the list.
 */
public final class ContactImporter {

    private PIMList contacts;

    public ContactImporter(String prefix) {
        Tracer tracer = MainController.getInstance().network.getTracer();
        ActionHandle handle = tracer.begin(MainController.SYSTEM_STAT);
        String event = prefix.concat("import.open-contacts");
        try {
            contacts = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            tracer.end(handle, event);
        } catch (SecurityException e) {
            contacts = null;
            tracer.abort(handle, event);
        } catch (Throwable t) {
            contacts = null;
            tracer.abort(handle, event.concat(".").concat(String.valueOf(t)));
        }
    }

    /** Whether the phone book could be opened (the user allowed it). */
    public final boolean isOpened() {
        return contacts != null;
    }

    public final void close() {
        if (contacts != null) {
            try {
                contacts.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            contacts = null;
        }
    }
}
