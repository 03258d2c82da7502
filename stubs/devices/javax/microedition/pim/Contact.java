// Stand-in for a phone device API: JSR-75 PIM, which MicroEmulator does not provide. Only the members the MIDlet calls.
package javax.microedition.pim;

public interface Contact extends PIMItem {
	/** String-array field: the name, indexed by NAME_FAMILY, NAME_GIVEN, ... */
	int NAME = 106;
	/** String field: a telephone number (several values). */
	int TEL = 115;
	int NAME_FAMILY = 0;
	int NAME_GIVEN = 1;
}
