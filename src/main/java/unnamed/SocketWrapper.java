package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A TCP connection ("socket://host:port") that remembers whether it was opened and closed, which the MIDP
 * SocketConnection cannot tell.
 */
final class SocketWrapper {
	private SocketConnection socket;
	private InputStream input;
	private OutputStream output;
	private String address;
	private volatile boolean connected;
	private volatile boolean closed;

	SocketWrapper() {
	}

	final void open(final Endpoint endpoint) throws IOException {
		address = endpoint.toString();
		closed = false;
		try {
			socket = (SocketConnection) Connector.open("socket://".concat(address), Connector.READ_WRITE, true);
			try {
				socket.setSocketOption(SocketConnection.DELAY, 0);
				socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
			} catch (final Throwable ignored) {
			}
			input = socket.openInputStream();
			output = socket.openOutputStream();
			connected = true;
		} catch (final IOException ex) {
			close();
			throw ex;
		}
	}

	final InputStream getInputStream() {
		return input;
	}

	final OutputStream getOutputStream() {
		return output;
	}

	final boolean isConnected() {
		return connected;
	}

	final boolean isClosed() {
		return closed;
	}

	final synchronized void close() {
		closed = true;
		connected = false;
		try {
			if (input != null) {
				input.close();
			}
		} catch (final Throwable ignored) {
		}
		try {
			if (output != null) {
				output.close();
			}
		} catch (final Throwable ignored) {
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (final Throwable ignored) {
		}
		input = null;
		output = null;
		socket = null;
	}

	public final String toString() {
		return (address == null) ? "not connected" : address;
	}
}
