// Stand-in for a phone device API: JSR-75 PIM, which MicroEmulator does not provide.
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException() {
	}

	public PIMException(String detail) {
		super(detail);
	}
}
