package unnamed;

import java.io.IOException;

abstract class Connector3 {


    final byte type;

    final Connection2 session;

    final ConnectionHandler codec;

    long lastActivity = System.currentTimeMillis();


    protected Connector3(byte type, Connection2 session, ConnectionHandler delegate) {
        this.type = type;
        this.session = session;
        this.codec = delegate;
    }

    abstract void process();

    void onData(byte[] data) throws IOException {
        lastActivity = System.currentTimeMillis();
    }

    protected final Object[] decodeFrame(byte[] data) throws IOException {
        Object[] frame;
        ActionHandle stat = session.stats.begin("stat.encryption");
        byte[] decrypted = codec.cipher.decode(data);
        session.stats.end(stat, new StringBuffer().append("decode.").append(
            codec.cipher.getType()).toString());

        stat = session.stats.begin("stat.serialization");
        frame = codec.serializer.decode(decrypted);
        session.stats.end(stat, "unpack");

        return frame;
    }

    protected final void sendFrame(Long destination, byte[] data) {
        codec.cipher.setCipher((int) destination.longValue(), data);
    }

    protected static final Endpoint parseHeader(byte[] header) {
        byte[] address = {
                             header[0], header[1], header[2], header[3]
                         };
        int port = (int) ByteCodec.readLong(header, 4, 2);
        return new NetAddress(address, port);
    }

    public String toString() {
        return new StringBuffer().append("connector:state#").append(type).toString();
    }
}
