// Stand-in for a phone device API: JSR-75 PIM, which MicroEmulator does not provide. Only the members the MIDlet calls.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
