package unnamed;

import java.io.IOException;

/**
 * A packet connection: each packet sent or received is one whole frame body.
 */
public interface Connector2 {
	void setListener(ConnectionListener listener);

	void open(Endpoint endpoint, int timeout) throws IOException;

	boolean isOpen();

	void close() throws IOException;

	void send(byte[] packet);

	long getLastActivity();
}
