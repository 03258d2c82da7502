package unnamed;

import java.io.IOException;

/**
 * Decodes incoming frames and routes them to the session or the codec.
 */
final class ServerMessageHandler extends Connector3 {
    public ServerMessageHandler(Connection2 connection,
                                ConnectionHandler codec) {
        super((byte) 2, connection, codec);
    }
    
    public final void process() {
    }
    
    public final void onData(byte[] data) throws IOException {
        super.onData(data);
        
        Object[] objects = decodeFrame(data);
        checkFrame(objects != null && objects.length >= 2
                && (objects[0] == null || objects[0] instanceof Long)
                && (objects[1] == null || objects[1] instanceof Long));
        Long cid;
        
        if ((cid = (Long) objects[0]) == null) {
            throw new NullPointerException("CID");
        }
        Long destination = (Long) objects[1];
        /* strip 2 header entries */
        Object[] args = new Object[objects.length - 2];
        System.arraycopy(objects, 2, args, 0, args.length);

        if (Connection2.LOCAL_ID.equals(cid)) {
            handleCommand(destination, args, data);
            return;
        }
        routeCall(cid, destination, null, args);
    }
    
    private void routeCall(Long cid, Long destination, Long flag, Object[] args) {
        try {
            if (destination != null) {
                this.codec.routeCall(cid, destination, flag, args);
                return;
            }
            this.session.dispatch(cid, args);

        } catch (Throwable t) {
        }
    }
    
    private void handleCommand(Long dest, Object[] args, byte[] data) throws IOException {
        Long hand;

        checkFrame(args.length > 0 && args[0] instanceof Long);

        switch ((int) ((Long) args[0]).longValue()) {
            case 0:
                if (dest == null) {
                    codec.connection.send(data);
                    break;
                }
                Object[] params = new Object[args.length - 1];
                System.arraycopy(args, 1, params, 0, params.length);
                routeCall(Connection2.LOCAL_ID, dest, null, params);
                break;

            case 1:
                checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof byte[]));
                Endpoint endpoint = Connector3.parseHeader((byte[]) args[1]);

                if (session != null) {
                    try {
                        session.listener.setModel(endpoint);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    session.reconnect();
                } else {
                    codec.connect(endpoint);
                }
                break;

            case 2: // set state:
                if (session != null) {
                    checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof Long));
                    checkFrame(args.length <= 2 || args[2] instanceof String[]);
                    hand = (Long) args[1];

                    if (hand != null) {
                        session.config.setVersion((int) hand.longValue());
                    }
                    if (args.length > 2) {
                        String key;

                        String[] registers = (String[]) args[2];

                        if (session.config.isReplacing()) {
                            session.config.reset();
                        }
                        // key/value pairs
                        for (int i = 0; i + 1 < registers.length; i += 2) {
                            key = registers[i];
                            String value = registers[i + 1];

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
                sendFrame((Long) args[1], (byte[]) args[2]);
                break;

            case 5:
                checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof String));
                if (session.listener != null) {
                    session.listener.setText((String) args[1]);
                }
                break;

            case 7:
                checkFrame(args.length > 1 && args[1] instanceof String[]
                        && ((String[]) args[1]).length > 0);
                String name = ((String[]) args[1])[0];

                session.listener.setTitle(name);
                break;

            case 8:
                checkFrame(args.length > 1 && (args[1] == null || args[1] instanceof Long));
                session.listener.setTimestamp((Long) args[1]);
                break;

            case 23:
                Connection2.reportError(session.listener, new DataException());
                break;

            case 238:
                checkFrame(args.length > 2
                        && (args[1] == null || args[1] instanceof Long)
                        && (args[2] == null || args[2] instanceof Long));
                routeCall((Long) args[1], dest, (Long) args[2], null);
                break;

            case 255:
                Object[] xArgs = new Object[args.length - 1];

                System.arraycopy(args, 1, xArgs, 0, xArgs.length);

                routeCall(Connection2.LOCAL_ID, dest, null, xArgs);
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
