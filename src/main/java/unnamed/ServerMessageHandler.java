package unnamed;

import java.io.IOException;

/**
 * Decodes incoming frames and routes them to the session or the handler.
 */
final class ServerMessageHandler extends Connector3 {
    public ServerMessageHandler(Connection2 connection,
                                ConnectionHandler handler) {
        super((byte) 2, connection, handler);
    }
    
    public final void process() {
    }
    
    public final void onData(byte[] data) throws IOException {
        super.onData(data);
        
        Object[] frame = decodeFrame(data);
        checkFrame(frame != null && frame.length >= 2
                && (frame[0] == null || frame[0] instanceof Long)
                && (frame[1] == null || frame[1] instanceof Long));
        Long command;
        
        if ((command = (Long) frame[0]) == null) {
            throw new NullPointerException("CID");
        }
        Long requestId = (Long) frame[1];
        /* strip 2 header entries */
        Object[] args = new Object[frame.length - 2];
        System.arraycopy(frame, 2, args, 0, args.length);

        if (Connection2.LOCAL_ID.equals(command)) {
            handleCommand(requestId, args, data);
            return;
        }
        routeCall(command, requestId, null, args);
    }
    
    private void routeCall(Long command, Long requestId, Long errorCode, Object[] args) {
        try {
            if (requestId != null) {
                this.handler.routeCall(command, requestId, errorCode, args);
                return;
            }
            this.session.dispatch(command, args);

        } catch (Throwable t) {
        }
    }
    
    private void handleCommand(Long requestId, Object[] args, byte[] data) throws IOException {
        Long version;

        checkFrame(args.length > 0 && args[0] instanceof Long);

        switch ((int) ((Long) args[0]).longValue()) {
            case 0:
                if (requestId == null) {
                    handler.connection.send(data);
                    break;
                }
                Object[] params = new Object[args.length - 1];
                System.arraycopy(args, 1, params, 0, params.length);
                routeCall(Connection2.LOCAL_ID, requestId, null, params);
                break;

            case 1:
                checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof byte[]));
                Endpoint endpoint = Connector3.parseAddress((byte[]) args[1]);

                if (session != null) {
                    try {
                        session.listener.setServer(endpoint);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    session.reconnect();
                } else {
                    handler.connect(endpoint);
                }
                break;

            case 2: // set state:
                if (session != null) {
                    checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof Long));
                    checkFrame(args.length <= 2 || args[2] instanceof String[]);
                    version = (Long) args[1];

                    if (version != null) {
                        session.config.setVersion((int) version.longValue());
                    }
                    if (args.length > 2) {
                        String key;

                        String[] pairs = (String[]) args[2];

                        if (session.config.isReplacing()) {
                            session.config.reset();
                        }
                        // key/value pairs
                        for (int i = 0; i + 1 < pairs.length; i += 2) {
                            key = pairs[i];
                            String value = pairs[i + 1];

                            session.config.put(key, value);
                        }
                    }
                    break;
                }
                break;

            case 3:
                checkFrame(args.length > 2
                        && (args[1] == null || args[1] instanceof Long)
                        && (args[2] == null || args[2] instanceof byte[]));
                setCipher((Long) args[1], (byte[]) args[2]);
                break;

            case 5:
                checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof String));
                if (session.listener != null) {
                    session.listener.checkVersion((String) args[1]);
                }
                break;

            case 7:
                checkFrame(args.length > 1 && args[1] instanceof String[]
                        && ((String[]) args[1]).length > 0);
                String name = ((String[]) args[1])[0];

                session.listener.setSessionToken(name);
                break;

            case 8:
                checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof Long));
                session.listener.setUserId((Long) args[1]);
                break;

            case 23:
                Connection2.reportError(session.listener, new DataException());
                break;

            case 238:
                checkFrame(args.length > 2
                        && (args[1] == null || args[1] instanceof Long)
                        && (args[2] == null || args[2] instanceof Long));
                routeCall((Long) args[1], requestId, (Long) args[2], null);
                break;

            case 255:
                Object[] payload = new Object[args.length - 1];

                System.arraycopy(args, 1, payload, 0, payload.length);

                routeCall(Connection2.LOCAL_ID, requestId, null, payload);
                break;

            default:
                break;
        } /* switch */
    }

    private static void checkFrame(boolean valid) throws IOException {
        if (!valid) {
            throw new IOException("Malformed frame");
        }
    }
}
