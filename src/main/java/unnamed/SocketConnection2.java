/*
 * Byte sink over a SocketWrapper. write sends, flushes and counts each message, while open
 * replaces the wrapper and starts a reader thread running run. The reader polls available() and
 * hands each chunk of up to 1024 bytes to the listener as a fresh copy, giving up if nothing
 * arrives within the initialization timeout; when it ends it closes the socket and tells the
 * listener. Bytes read while no listener is set are dropped, so the listener should be set before
 * data arrives.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class SocketConnection2 implements Runnable, ByteSink {
	/**
	 * Read buffer reused by the reader thread; chunks are copied out before delivery.
	 */
	private final byte[] buffer = new byte[1024];
	/**
	 * Index 0 counts chunks delivered to the listener, index 1 their bytes; writeCounts does the
	 * same for writes.
	 */
	private final int[] readCounts = new int[2];
	private final int[] writeCounts = new int[2];
	private SocketWrapper connection;
	private DataListener listener;

	SocketConnection2() {
		this(new SocketWrapper(), (byte) 0);
	}

	private SocketConnection2(final SocketWrapper connection, final byte b) {
		this(connection);
	}

	private SocketConnection2(SocketWrapper connection) {
		this.connection = connection;
	}

	/**
	 * Synchronized so concurrent writes do not interleave; counts change only after a successful
	 * flush, and any failure is rethrown unchecked.
	 */
	public final synchronized void write(final byte[] array) {
		try {
			final OutputStream outputStream;
			(outputStream = this.connection.getOutputStream()).write(array);
			outputStream.flush();
			++writeCounts[0];
			writeCounts[1] += array.length;
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final void open(final Endpoint endpoint, final int timeout) throws IOException {
		(this.connection = new SocketWrapper()).open(endpoint);
		final String address = this.connection.toString();
		try {
			new Thread(this, new StringBuffer("SocketConnection@").append(address).toString()).start();
		}
		catch (Throwable t) {
			throw new IOException(new StringBuffer("Unable to start socket @ [").append(address).append("] listener").toString());
		}
	}

	public final void run() {
		try {
			int received = 0;
			final long startTime = System.currentTimeMillis();
			while (isOpen()) {
				int available = 0;
				try {
					// A failing available() counts as no data, so the loop falls through to the
					// timeout check.
					available = connection.getInputStream().available();
				}
				catch (Exception ignored) {}
				if (available > 0) {
					final int read;
					// Reads at most min(1024, available): with 3000 bytes waiting, 1024 are read
					// and the rest follow on later passes, 10 ms apart.
					if ((read = connection.getInputStream().read(buffer, 0, Math.min(buffer.length, available))) > 0 && listener != null) {
						final byte[] array = new byte[read];
						System.arraycopy(buffer, 0, array, 0, read);
						try {
							// Once a chunk has been delivered the initialization timeout no longer
							// applies.
							if (received == 0) {
								received = 1;
							}
							listener.receive(array);
							++readCounts[0];
							readCounts[1] += array.length;
						}
						catch (Throwable t) {
							t.printStackTrace();
						}
					}
					Thread.sleep(10L);
					continue;
				}
				long timeout;
				try {
					// Timeout from config, default 120000 ms; a config failure uses the same
					// default.
					timeout = Config.getInt("socket.init.timeout", 120000);
				}
				catch (Exception ex) {
					timeout = 120000L;
				}
				// Give up if nothing has arrived within the initialization timeout
				if (received == 0 && System.currentTimeMillis() - startTime > timeout) {
					throw new IOException("Initialization timeout");
				}
				Thread.sleep(100L);
			}
		}
		catch (Throwable t) {
			try {
				this.connection.close();
			}
			catch (Throwable ignored) {}
		}
		if (this.listener != null) {
			this.listener.onClosed();
		}
	}

	public final boolean isOpen() {
		if (this.connection.isConnected() && !this.connection.isClosed()) {
			return true;
		}
		return false;
	}

	public final void close() {
		this.connection.close();
	}

	public final void setListener(final DataListener listener) {
		this.listener = listener;
	}

	public final String toString() {
		return new StringBuffer("SocketConnection@").append(this.connection.toString()).toString();
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked after erasure, so the original throwable propagates unchanged; the
		// return type only lets callers write throw.
		throw (T) thrown;
	}
}
