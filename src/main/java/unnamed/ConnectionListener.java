package unnamed;

/**
 * Receives the packets of a connection and the news that it was closed.
 */
public interface ConnectionListener {
	void onData(byte[] packet);

	void onDisconnect();
}
