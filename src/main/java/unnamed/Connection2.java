package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The client side of the protocol: channel 0 (primary, ConnectionHandler) carries commands and pushes,
 * channel 1 (resource, RetryingRequest) carries chunked downloads from the endpoints the server sends in the
 * primary handshake. Primary requests are queued and written by a worker thread; replies and pushes are passed
 * to the UI thread.
 */
final class Connection2 implements NetworkApi {
	/** Command id of the control frames (ping, redirect, config, errors...). */
	static final Long LOCAL_ID = new Long(0L);
	/** The keep-alive is a control frame of sub-command 0. */
	static final Long pingCommand = LOCAL_ID;
	/** A resource answer with this id ends its request whatever its block numbers. */
	static final Long COMPLETE_ID = LOCAL_ID;
	/** Resource request: [RESOURCE_COMMAND, reqId, String name, String key]. */
	static final Long RESOURCE_COMMAND = new Long(1L);
	private static final long CHECK_PERIOD = 1000L;

	final ConnectionHandler[] handlers;
	final byte[] clientVersion;
	final ServerConfig config;
	final Tracer stats;
	volatile MessageView listener;
	/** Session id from the primary handshake; it is sent in the resource channel's handshake. */
	int sessionId;
	private final Vector queue = new Vector();
	private volatile Thread worker;
	private Timer timer;
	private volatile boolean closed;

	Connection2(final ConnectorFactory connectors, final Provider ciphers, final ScreenProvider codecs, final PropertyStore store, final byte[] version) {
		clientVersion = version;
		config = new ServerConfig(store);
		stats = new Tracer(this);
		handlers = new ConnectionHandler[2];
		handlers[0] = new ConnectionHandler(this, (byte) 0, connectors.createConnection(), ciphers.get(), codecs.createCodec());
		handlers[1] = new RetryingRequest(this, connectors.createConnection(), ciphers.get(), codecs.createCodec());
	}

	public final void setListener(final MessageView client) {
		listener = client;
	}

	public final ServerConfig getConfig() {
		return config;
	}

	public final void connect(final Endpoint endpoint) throws IOException {
		closed = false;
		startTimer();
		handlers[0].connect(endpoint);
	}

	public final void close() {
		closed = true;
		listener = null;
		worker = null;
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		for (int i = handlers.length - 1; i >= 0; --i) {
			try {
				handlers[i].connection.close();
			} catch (final Throwable ex) {
			}
		}
	}

	public final int getState(final byte channel) {
		return stateOf(handlers[channel]);
	}

	public final Tracer getTracer() {
		return stats;
	}

	public final void sendRequest(final Long command, final Object[] params) throws IOException {
		sendRequest(command, params, null, handlers[0].getTimeoutMs());
	}

	public final void sendRequest(final Long command, final Object[] params, final TickListener callback) throws IOException {
		sendRequest(command, params, callback, handlers[0].getTimeoutMs());
	}

	public final void sendRequest(final Long command, final Object[] params, final TickListener callback, final long timeoutMs) throws IOException {
		if (getState((byte) 0) != 2) {
			throw new IOException("Client isn't connected");
		}
		synchronized (queue) {
			queue.addElement(new Object[] { command, (params == null) ? new Object[0] : params, callback, new Long(timeoutMs) });
		}
	}

	public final void sendRequest(final String name, final String key, final ResultListener resultListener) throws IOException {
		sendRequest(name, key, resultListener, handlers[1].getTimeoutMs());
	}

	public final void sendRequest(final String name, final String key, final ResultListener resultListener, final long timeoutMs) throws IOException {
		if (getState((byte) 1) != 2) {
			throw new IOException("Resource channel isn't connected");
		}
		handlers[1].send(RESOURCE_COMMAND, new Object[] { name, key }, new ResourceCall(resultListener), timeoutMs);
	}

	/** A time-out from the server configuration, in milliseconds. */
	final int getTimeout(final String key) {
		final String value = config.getValue(key);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (final NumberFormatException ex) {
			}
		}
		if ("connection.timeout".equals(key)) {
			return 80000;
		}
		if ("primary.timeout".equals(key)) {
			return 60000;
		}
		return 30000;
	}

	/** Drops the primary connection; its listener then connects again (a redirect uses the new server). */
	final void reconnect() {
		if (closed) {
			return;
		}
		try {
			if (handlers[0].connection.isOpen()) {
				handlers[0].connection.close();
			} else if (handlers[1].connection.isOpen()) {
				handlers[1].connection.close();
			}
		} catch (final Throwable ex) {
			reportError(listener, ex);
		}
	}

	/** The resource endpoints from the primary handshake, or null when the primary session ends. */
	final void setEndpoints(final Endpoint[] endpoints) {
		((RetryingRequest) handlers[1]).setEndpoints(endpoints);
	}

	/** A push from the server. */
	final void dispatch(final Long command, final Object[] args) {
		final MessageView client = listener;
		if (client != null) {
			Platform.getInstance().runLater(new ListenerCallbackTask(client, command, args));
		}
	}

	private synchronized void startTimer() {
		if (timer != null) {
			return;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				for (int i = 0; i < handlers.length; ++i) {
					try {
						handlers[i].checkTimeouts();
					} catch (final Throwable ex) {
					}
				}
				try {
					stats.tick();
				} catch (final Throwable ex) {
				}
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	static Thread getWorker(final Connection2 connection) {
		return connection.worker;
	}

	static void setWorker(final Connection2 connection, final Thread thread) {
		connection.worker = thread;
	}

	static Vector getQueue(final Connection2 connection) {
		return connection.queue;
	}

	static void reportError(final MessageView client, final Throwable error) {
		if (client != null) {
			client.onError(error);
		} else if (error != null) {
			error.printStackTrace();
		}
	}

	/** A reply to a primary request, passed to its callback on the UI thread. */
	static void dispatchResponse(final TickListener callback, final Long command, final Object[] payload) {
		Platform.getInstance().runLater(new ListenerCallbackTask(callback, command, payload));
	}

	static int stateOf(final ConnectionHandler handler) {
		final Connector3 state = handler.state;
		return (state == null) ? 0 : state.type;
	}

	/**
	 * A resource request as the channel sees it: each answer [total, index, data] is one block for the
	 * listener; errors and time-outs go through unchanged.
	 */
	private static final class ResourceCall implements TickListener {
		private final ResultListener target;

		ResourceCall(final ResultListener target) {
			this.target = target;
		}

		public final void onMessage(final Long command, final Object[] payload) {
			if ((payload != null) && (payload.length >= 3)) {
				target.onResult(((Long) payload[0]).longValue(), ((Long) payload[1]).longValue(), payload[2]);
			}
		}

		public final void onError(final long code) {
			target.onError(code);
		}

		public final void onTimeout() {
			target.onTimeout();
		}
	}
}
