package unnamed;

import java.io.IOException;

final class RetryingRequest extends ConnectionHandler {

    private final Connection2 connection2;

    private Endpoint[] pendingPackets;

    private int packetIndex;

    RetryingRequest(final Connection2 context, final Connector2 connDef,
                    final ByteTransformer cryptoProvider, final PacketCodec
            canvas) {
        super(context, (byte) 1, connDef, cryptoProvider, canvas);
        connection2 = context;
        packetIndex = 0;
    }

    final boolean isPrimary() {
        return false;
    }

    protected final int getHandshakeId() {
        return connection2.sessionId;
    }

    final int getTimeoutMs() {
        return connection2.getTimeout("resource.timeout");
    }

    final void routeCall(final Long id, final Long correlationId, final Long status, final Object[] responseData) {
        final PendingCall pk;
        if ((pk = (PendingCall) pending.get(correlationId)) != null) {
            if (pk.callback != null) {
                try {
                    if (status != null) {
                        pk.callback.onError(status.longValue());
                    } else {
                        pk.callback.onMessage(id, responseData);
                    }
                } catch (final Throwable t) {
                }
            }

            synchronized (pending) {
                pending.remove(correlationId);
            }

            if (status != null) {
                // stats
                connection2.stats.abort(pk.latencyStat, "response");
            } else {
                if (id.equals(Connection2.COMPLETE_ID) ||
                        responseData[0].equals(responseData[1])) {
                    connection2.stats.end(pk.latencyStat, "response");
                } else {
                    synchronized (pending) {
                        pending.put(correlationId,
                                new PendingCall(connection2, this,
                                        pk.callback, getTimeoutMs()));
                    }

                    return;
                }
            }
        }
    }

    final void setState(final int connectionState) {
        this.state = createState(connectionState);
        failPending();

        if (connection2.listener != null) {
            connection2.listener.setStatus(channel, connectionState);
        }
        if (this.state != null) {
            try {
                this.state.process();
            } catch (final Throwable t) {
                Connection2.reportError(connection2.listener, t);
            }
        } else if (connection2.getState((byte) 0) == 2) {
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException ex) {
                // ignore
            }
            nextRequestId();
        }
    }

    final void setEndpoints(final Endpoint[] endpoints) {
        pendingPackets = endpoints;
        packetIndex = 0;
        if (connection.isOpen()) {
            try {
                connection.close();
            } catch (final IOException ex) {
            }
        }
        nextRequestId();
    }

    private void nextRequestId() {
        if ((pendingPackets != null) && (pendingPackets.length > 0) &&
                !connection.isOpen()) {
            try {
	        // Endpoints are tried in turn, wrapping around.
		Endpoint packetUrl = pendingPackets[packetIndex++ % pendingPackets.length];
                super.connect(packetUrl);
            } catch (final IOException ex) {
                onConnectFailed();
            } catch (final Throwable t) {
                Connection2.reportError(connection2.listener, t);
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
