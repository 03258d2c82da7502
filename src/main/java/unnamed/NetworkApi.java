package unnamed;

import java.io.IOException;

/**
 * The client's connection to the server: a primary channel for commands and pushes and a resource channel
 * for chunked downloads.
 */
public interface NetworkApi {
	/** Sets the object that receives pushes, state changes and control messages. */
	void setListener(MessageView listener);

	/** The server-provided configuration (control sub-command 2). */
	ServerConfig getConfig();

	void connect(Endpoint endpoint) throws IOException;

	void close();

	/** State of a channel (0 primary, 1 resource): 0 disconnected, 1 handshake, 2 session. */
	int getState(byte channel);

	Tracer getTracer();

	/** A primary request whose reply is not awaited. */
	void sendRequest(Long command, Object[] params) throws IOException;

	/** A primary request; the reply goes to callback.onMessage, an error code to onError, a time-out to onTimeout. */
	void sendRequest(Long command, Object[] params, TickListener callback) throws IOException;

	void sendRequest(Long command, Object[] params, TickListener callback, long timeoutMs) throws IOException;

	/** A named resource (key is a version or an id) fetched in blocks over the resource channel. */
	void sendRequest(String name, String key, ResultListener listener) throws IOException;

	void sendRequest(String name, String key, ResultListener listener, long timeoutMs) throws IOException;
}
