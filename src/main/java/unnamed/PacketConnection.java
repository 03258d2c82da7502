/*
 * Adapts a raw byte stream to whole packets, each framed by a two-byte length header. send
 * prefixes the header, and receive, fed arbitrary chunks by the ByteSink, reassembles complete
 * packets and hands each to the ConnectionListener. The partial packet lives in buffer and
 * readOffset, where a readOffset of -1 means only the first header byte has arrived.
 */
package unnamed;

import java.io.IOException;

final class PacketConnection implements DataListener, Connector2 {
	private final ByteSink connection;
	private ConnectionListener listener;
	private int readOffset;
	private byte[] buffer;
	private long lastActivity;

	PacketConnection(final ByteSink connection) {
		this.connection = connection;
		connection.setListener(this);
	}

	public final void setListener(final ConnectionListener listener) {
		this.listener = listener;
	}

	public final void open(final Endpoint endpoint, final int timeout) throws IOException {
		// Any open stream is closed before reopening; locking on the sink keeps open and close
		// from overlapping.
		if (isOpen()) {
			this.close();
		}
		synchronized (connection) {
			connection.open(endpoint, timeout);
		}
	}

	public final boolean isOpen() {
		return connection.isOpen();
	}

	public final void close() {
		synchronized (connection) {
			connection.close();
		}
	}

	public final void send(final byte[] buf) {
		// The length must fit the two-byte header, so payloads of 65535 bytes or more are
		// rejected.
		if (buf.length >= 65535) {
			throw new IllegalArgumentException("Max packet size limit reached : 65535/" + buf.length);
		}
		// Each packet is prefixed with its length in two bytes
		final byte[] packet;
		ByteCodec.writeLong(packet = new byte[2 + buf.length], 0, buf.length, 2);
		System.arraycopy(buf, 0, packet, 2, buf.length);
		try {
			connection.write(packet);
		}
		catch (IOException e) {
			e.printStackTrace();
			this.close();
			throw PacketConnection.<RuntimeException>rethrow(e);
		}
	}

	public final void receive(byte[] array) {
		while (true) {
			// lastActivity is refreshed on each loop pass, including passes that start a new
			// packet from leftover bytes.
			lastActivity = System.currentTimeMillis();
			int i = 0;
			if (buffer == null) {
				// A lone byte is the first half of the length header
				if (array.length == 1) {
					buffer = new byte[] { array[0], 0 };
					readOffset = -1;
					return;
				}
				// A fresh chunk starts with the two header bytes; the packet body begins at index
				// 2.
				buffer = new byte[(int)ByteCodec.readLong(array, 0, 2)];
				i = 2;
			}
			else if (readOffset < 0) {
				// The first byte of this chunk completes a header that was split across chunks.
				buffer[1] = array[0];
				buffer = new byte[(int)ByteCodec.readLong(buffer, 0, 2)];
				readOffset = 0;
				i = 1;
			}
			// Copies no more than the packet still needs; surplus bytes belong to the next packet.
			final int min = Math.min(buffer.length - readOffset, array.length - i);
			System.arraycopy(array, i, buffer, readOffset, min);
			i += min;
			readOffset += min;
			if (readOffset >= buffer.length) {
				// A complete packet is delivered and the state reset before any leftover bytes are
				// parsed.
				listener.onData(buffer);
				this.resetBuffer();
			}
			if (i >= array.length) {
				return;
			}
			// Continue with the bytes that belong to the next packet
			final int length = array.length;
			// For example, a chunk holding header 3, three payload bytes and then 0, 2, ...
			// delivers the three bytes, and the loop restarts on the rest beginning with 0, 2 as
			// the next header.
			final int offset = i;
			final int remaining;
			if ((remaining = length - offset) < 0) {
				throw new IllegalArgumentException(offset + " > " + length);
			}
			final byte[] rest = new byte[remaining];
			System.arraycopy(array, offset, rest, 0, Math.min(array.length - offset, remaining));
			array = rest;
		}
	}

	public final void onClosed() {
		// A packet cut off by the disconnect is dropped.
		this.resetBuffer();
		listener.onDisconnect();
	}

	public final long getLastActivity() {
		return lastActivity;
	}

	private void resetBuffer() {
		buffer = null;
		readOffset = 0;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
