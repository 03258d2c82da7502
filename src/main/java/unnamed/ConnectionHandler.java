/*
 * Runs one channel of a Connection2: it opens the Connector2, moves between states 0, 1 and 2
 * (none, StatusRequest, ServerMessageHandler), and carries request and reply calls over the wire.
 * send frames a packet as command, request id and parameters, serializes and encrypts it, and
 * files a PendingCall under that id; routeCall matches a reply to its call by id and removes it.
 * checkTimeouts expires calls and pings an idle session, while the owner's single worker thread
 * drains the owner's queue through handlers[0]. A state change fails all pending and queued calls.
 */
package unnamed;

import java.io.IOException;

class ConnectionHandler implements ConnectionListener, Runnable, TickListener {
	/**
	 * Calls waiting for a reply, keyed by request id; changes to it lock on the table itself.
	 */
	final PendingTable pending;
	final byte channel;
	final Connector2 connection;
	final ByteTransformer cipher;
	final PacketCodec serializer;
	/**
	 * Next request id, starting at 0; nextRequestId hands it out under this object's lock so no
	 * two packets share one.
	 */
	private volatile long requestId;
	/** The message of a send that failed before its call went into the table. */
	private static final String NOT_SENT = "connector:send:not-sent";
	Connector3 state;
	ActionHandle connectionStat;
	private final Connection2 owner;

	ConnectionHandler(final Connection2 host, final byte slot, final Connector2 wire, final ByteTransformer transformer, final PacketCodec codec) {
		pending = new PendingTable();
		requestId = 0;
		state = null;
		connectionStat = null;
		owner = host;
		channel = slot;
		connection = wire;
		cipher = transformer;
		serializer = codec;
		connection.setListener(this);
	}

	/**
	 * Always true here; it decides which stats run in setState, the latency stat name in
	 * PendingCall and the time-out rules in checkTimeouts and onTimeout.
	 */
	boolean isPrimary() {
		return true;
	}

	final void connect(final Endpoint endpoint) throws IOException {
		connection.open(endpoint, owner.getTimeout("connection.timeout"));

		// Entering state 1 runs the StatusRequest at once, so the wire must already be open.
		setState(1);

		// One worker per owner, started by whichever handler connects first; it runs that
		// handler's run loop.
		if (Connection2.getWorker(owner) == null) {
			Connection2.setWorker(owner, new Thread(this));
			Connection2.getWorker(owner).start();
		}
	}

	private synchronized Long nextRequestId() {
		return new Long(requestId++);
	}

	int getTimeoutMs() {
		return owner.getTimeout("primary.timeout");
	}

	final void send(final Long commandId, final Object[] params, final TickListener callback, final long timeoutMs) throws IOException {
		PendingCall call = null;
		try {
			// A null state, as after state 0, refuses the call before any request id is used.
			if ((state == null) || (!state.handler.connection.isOpen())) {
				throw new IOException("Client isn't connected");
			}
			// A command with two parameters makes a four-slot array: command, request id, first,
			// second.
			final Object[] packet = new Object[params.length + 2];
			packet[0] = commandId;
			packet[1] = nextRequestId();
			System.arraycopy(params, 0, packet, 2, params.length);

			final ActionHandle serStat = owner.stats.begin("stat.serialization");
			final byte[] content = serializer.encode(packet);
			owner.stats.end(serStat, "pack");

			final ActionHandle encStat = owner.stats.begin("stat.encryption");
			final byte[] encrypted = cipher.encode(content);
			owner.stats.end(encStat, new StringBuffer().append("encode.").append(cipher.getType()).toString());
			// the call waits in the table before its packet goes out: the answer can come back before send returns
			synchronized (pending) {
				pending.put(packet[1], call = new PendingCall(owner, this, callback, timeoutMs));
			}
			connection.send(encrypted);
		} catch (final Throwable ex) {
			// a call already in the table is ended from there (its time-out, or the disconnect)
			throw new IOException((call == null) ? NOT_SENT : "connector:send:error");
		}
	}

	public void run() {
		// The loop ends once the owner's worker is cleared; any exception, interruption included,
		// is swallowed and the loop goes on.
		while (Connection2.getWorker(owner) != null) {
			try {
				if (!Connection2.getQueue(owner).isEmpty()) {
					final Object[] data = (Object[]) Connection2.getQueue(owner).firstElement();
					synchronized (Connection2.getQueue(owner)) {
						Connection2.getQueue(owner).removeElement(data);
					}
					// Each queue entry is an Object[4]: command Long, parameter array, callback,
					// time-out Long.
					final Long command = (Long) data[0];
					final Object[] params = (Object[]) data[1];
					final TickListener callback = (TickListener) data[2];
					final long timeout = ((Long) data[3]).longValue();
					try {
						// Queued requests always go out on handlers[0], whichever handler runs the
						// loop.
						owner.handlers[0].send(command, params, callback, timeout);
					} catch (final IOException e) {
						// not sent: the caller hears of it as of a time-out
						if ((callback != null) && NOT_SENT.equals(e.getMessage())) {
							callback.onTimeout();
						}
					}
					// 20 ms between queued sends; an empty queue is polled every 200 ms.
					Thread.sleep(20L);
					continue;
				}
				Thread.sleep(200L);
			} catch (final Exception ex) {
			}
		}
	}

	void setState(final int stateType) {
		if (isPrimary()) {
			switch (stateType) {
				// Going to 0 closes the running connection stat by the old state, aborted as
				// handshake from 1 or ended as session from 2, then opens a new one.
				case 0:
					if (this.state != null) {
						switch (this.state.type) {
							case 1:
								owner.stats.abort(connectionStat, "handshake");
								break;
							case 2:
								owner.stats.end(connectionStat, "session");
								break;
						}
					}
					connectionStat = owner.stats.begin("stat.connection");
					break;
				case 1:
					owner.stats.end(connectionStat, "handshake");
					break;
				case 2:
					owner.stats.end(connectionStat, "connect");
					break;
			}
		}
		// Calls and queue are flushed on every change, 1 to 2 included.
		failPending();

		synchronized (Connection2.getQueue(owner)) {
			// the requests not sent yet end for their callers as a time-out, as the pending ones do
			for (int i = 0, n = Connection2.getQueue(owner).size(); i < n; i++) {
				final TickListener queued = (TickListener) ((Object[]) Connection2.getQueue(owner).elementAt(i))[2];
				if (queued != null) {
					queued.onTimeout();
				}
			}
			Connection2.getQueue(owner).removeAllElements();
		}
		// the resource endpoints are cleared before the new state's first packet: a fast handshake reply sets new ones
		if (stateType != 2) {
			owner.setEndpoints(null);
		}
		Connector3 newState;
		// An unknown stateType throws here, after the flush has already run.
		if ((newState = createState(stateType)) != null) {
			try {
				// The state is set before process() so the packets it sends pass send's state
				// check; if process throws, the error is reported and the state stays.
				this.state = newState;
				newState.process();
			} catch (final Throwable ex) {
				Connection2.reportError(owner.listener, ex);
			}
		} else {
			// State 0 leaves no state, so onData reports an error and send refuses.
			this.state = null;
		}

		if (owner.listener != null) {
			owner.listener.onStateChanged(channel, stateType);
		}
	}

	final void failPending() {
		synchronized (pending) {
			Long id;
			PendingCall call;
			// A callback that throws is printed and the rest still run; all of them run under the
			// table lock.
			final Enumeration2 model = pending.keys();
			while (model.hasNext()) {
				try {
					id = (Long) model.next();
					if (((call = (PendingCall) pending.get(id)) != null) && (call.callback != null)) {
						call.callback.onTimeout();
					}
				} catch (final Throwable ex) {
					ex.printStackTrace();
				}
			}
			pending.clear();
		}
	}

	final Connector3 createState(final int stateType) {
		switch (stateType) {
			case 0:
				return null;
			case 1:
				return new StatusRequest(owner, this, owner.clientVersion, getHandshakeId());
			case 2:
				return new ServerMessageHandler(owner, this);
			default:
				throw new IllegalArgumentException(new StringBuffer().append("Wrong state : ").append(stateType).toString());
		}
	}

	protected int getHandshakeId() {
		return owner.config.getVersion();
	}

	public final void onData(final byte[] data) {
		try {
			if (state != null) {
				state.onData(data);
			} else {
				// With no state, the data is reported as an error rather than thrown back to the
				// Connector2.
				throw new IllegalStateException();
			}
		} catch (final Throwable ex) {
			Connection2.reportError(owner.listener, ex);
		}
	}

	public final void onDisconnect() {
		// channel indexes owner.handlers; a handler already in state 0 isn't reset again.
		if (Connection2.stateOf(owner.handlers[channel]) != 0) {
			setState(0);
		}
	}

	void routeCall(final Long command, final Long requestId, final Long errorCode, final Object[] payload) {
		PendingCall call = null;
		synchronized (pending) {
			// Removing under the lock lets only one of a reply and a time-out end a call; unknown
			// or expired ids are dropped.
			call = (PendingCall) pending.remove(requestId);
		}
		if (call != null) {
			if (call.callback != null) {
				try {
					if (errorCode != null) {
						call.callback.onError(errorCode.longValue());
					} else {
						Connection2.dispatchResponse(call.callback, command, payload);
					}
				} catch (final Throwable ex) {
				}
			}
			// The latency stat stops even when the callback threw.
			owner.stats.end(call.latencyStat, "response");
		}
	}

	final void checkTimeouts() {
		if (!pending.isEmpty()) {
			// Expired calls are found and removed under the lock, and their callbacks run after it
			// is released.
			final DataList callbacks = new ObjectList();
			synchronized (pending) {
				final DataList ids = new ObjectList();
				final Enumeration2 iter = pending.keys();
				while (iter.hasNext()) {
					final Object id = iter.next();
					final PendingCall pendingCall = (PendingCall) pending.get(id);
					// A non-primary call also needs the wire idle longer than its timeout: timeout
					// 5000 with activity 2000 ms ago keeps it.
					if ((System.currentTimeMillis() > pendingCall.deadline) && ((isPrimary()) || (System.currentTimeMillis() - connection.getLastActivity() > pendingCall.timeout))) {
						ids.add(id);
						if (pendingCall.callback != null) {
							callbacks.add(pendingCall.callback);
						}
					}
				}
				if (!ids.isEmpty()) {
					final Enumeration2 removed = ids.iterator();
					while (removed.hasNext()) {
						pending.remove(removed.next());
					}
				}
			}
			if (!callbacks.isEmpty()) {
				final Enumeration2 iter = callbacks.iterator();
				while (iter.hasNext()) {
					try {
						((ResponseCallback) iter.next()).onTimeout();
					} catch (final Throwable ex) {
					}
				}
			}
		}
		// Keeps an established session alive once it has been idle for the connection timeout.
		if ((state != null) && (state.type == 2)) {
			final int timeout = owner.getTimeout("connection.timeout");
			if (System.currentTimeMillis() - state.lastActivity > timeout) {
				try {
					// This handler is the ping's callback, so a ping time-out reaches onTimeout
					// and reconnects; a ping that can't be sent reconnects at once.
					send(Connection2.pingCommand, new Object[]{new Long(0), new Long(System.currentTimeMillis())}, this, timeout);
					state.lastActivity = System.currentTimeMillis();
				} catch (final IOException ex) {
					try {
						owner.reconnect();
					} catch (final Throwable ex1) {
					}
				}
			}
		}
	}

	/**
	 * Ping replies and errors are ignored.
	 */
	public final void onMessage(final Long command, final Object[] payload) {
	}

	public final void onError(final long code) {
	}

	public final void onTimeout() {
		try {
			// Non-primary reconnects only when getTimeoutMs exceeds the idle time: 10000 against
			// 3000 ms idle reconnects.
			if ((isPrimary()) || (getTimeoutMs() > System.currentTimeMillis() - connection.getLastActivity())) {
				owner.reconnect();
			}
		} catch (final Throwable ex) {
		}
	}
}
