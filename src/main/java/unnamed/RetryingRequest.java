/*
 * Request/response handler that passes 1 to its superclass and connects through a list of resource
 * endpoints. setEndpoints closes any open connection and starts from the first endpoint, and
 * connectNext picks endpoints in turn. A failed connect calls setState(0) on a new thread; when
 * that yields no state object and session.getState((byte) 0) is 2, it waits a second and tries the
 * next endpoint. routeCall hands each response or error to the pending call's callback, then
 * either drops the call or, for a response that is not final, registers it again with a new
 * timeout. Changes to the pending map made here are synchronized on the map.
 */
package unnamed;

import java.io.IOException;

final class RetryingRequest extends ConnectionHandler {

    private final Connection2 session;

    private Endpoint[] resourceEndpoints;

    /**
     * Counts connect attempts; the modulo in connectNext wraps it, so with 3 endpoints, attempt 4
     * uses endpoint 1.
     */
    private int endpointIndex;

    RetryingRequest(final Connection2 context, final Connector2 connection,
                    final ByteTransformer cipher, final PacketCodec
            codec) {
        super(context, (byte) 1, connection, cipher, codec);
        session = context;
        endpointIndex = 0;
    }

    final boolean isPrimary() {
        return false;
    }

    protected final int getHandshakeId() {
        return session.sessionId;
    }

    final int getTimeoutMs() {
        return session.getTimeout("resource.timeout");
    }

    /**
     * Unknown request ids are ignored. Exceptions from the callback are swallowed, so the removal
     * and stats below still run.
     */
    final void routeCall(final Long command, final Long requestId, final Long errorCode, final Object[] payload) {
        final PendingCall call;
        if ((call = (PendingCall) pending.get(requestId)) != null) {
            if (call.callback != null) {
                try {
                    if (errorCode != null) {
                        call.callback.onError(errorCode.longValue());
                    } else {
                        call.callback.onMessage(command, payload);
                    }
                } catch (final Throwable t) {
                }
            }

            synchronized (pending) {
                pending.remove(requestId);
            }

            if (errorCode != null) {
                // stats
                session.stats.abort(call.latencyStat, "response");
            } else {
                // A response is final when the command is COMPLETE_ID or payload[0] equals
                // payload[1]. Otherwise the call is put back under the same id with a new
                // PendingCall and timeout, and its latency stat is not ended.
                if (command.equals(Connection2.COMPLETE_ID) ||
                        payload[0].equals(payload[1])) {
                    session.stats.end(call.latencyStat, "response");
                } else {
                    synchronized (pending) {
                        pending.put(requestId,
                                new PendingCall(session, this,
                                        call.callback, getTimeoutMs()));
                    }

                    return;
                }
            }
        }
    }

    /**
     * Pending calls are failed before the listener hears of the change; exceptions from process
     * are reported to the listener instead of thrown.
     */
    final void setState(final int connectionState) {
        this.state = createState(connectionState);
        failPending();

        if (session.listener != null) {
            session.listener.onStateChanged(channel, connectionState);
        }
        if (this.state != null) {
            try {
                this.state.process();
            } catch (final Throwable t) {
                Connection2.reportError(session.listener, t);
            }
        } else if (session.getState((byte) 0) == 2) {
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException ex) {
                // ignore
            }
            connectNext();
        }
    }

    /**
     * Starts again from the first endpoint; an IOException on close is ignored, so the reconnect
     * still happens.
     */
    final void setEndpoints(final Endpoint[] endpoints) {
        resourceEndpoints = endpoints;
        endpointIndex = 0;
        if (connection.isOpen()) {
            try {
                connection.close();
            } catch (final IOException ex) {
            }
        }
        connectNext();
    }

    private void connectNext() {
        // Does nothing without endpoints or while the connection is open.
        if ((resourceEndpoints != null) && (resourceEndpoints.length > 0) &&
                !connection.isOpen()) {
            try {
	        // Endpoints are tried in turn, wrapping around.
		Endpoint endpoint = resourceEndpoints[endpointIndex++ % resourceEndpoints.length];
                super.connect(endpoint);
            } catch (final IOException ex) {
                // Only an IOException leads to another try; any other throwable is reported and
                // the attempts stop.
                onConnectFailed();
            } catch (final Throwable t) {
                Connection2.reportError(session.listener, t);
            }
        }
    }

    // The endpoint could not be reached: back to state 0, which tries the next one while the primary channel is up.
    // It runs on a thread of its own, so that the failed tries do not pile up on the caller's stack.
    private void onConnectFailed() {
        new Thread() {
            public void run() {
                setState(0);
            }
        }.start();
    }

}
