// Stand-in for a phone device API: JSR-75 PIM, which MicroEmulator does not provide. Only the members the MIDlet calls.
package javax.microedition.pim;

public interface PIMItem {
	/** The value at index of a string field; IndexOutOfBoundsException if there is none. */
	String getString(int field, int index);

	/** The value at index of a string-array field; IndexOutOfBoundsException if there is none. */
	String[] getStringArray(int field, int index);
}
