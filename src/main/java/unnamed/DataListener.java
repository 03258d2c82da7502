/*
 * Receives byte buffers from a source and a notice when it closes.
 */
package unnamed;

public interface DataListener {
	public void onClosed();

	public void receive(final byte[] buffer);
}
