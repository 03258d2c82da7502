/*
 * Byte sink that is opened on an endpoint with a timeout, written to and closed, and is given a
 * data listener.
 */
package unnamed;

import java.io.IOException;

public interface ByteSink {
	public void write(byte[] data) throws IOException;

	public void open(Endpoint endpoint, int timeout) throws IOException;

	public boolean isOpen();

	public void close();

	public void setListener(DataListener listener);
}
