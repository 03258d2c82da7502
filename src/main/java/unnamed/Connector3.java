/*
 * Base for connection states, each tagged with a type byte and bound to a session and a handler.
 * Incoming frames are decrypted with the handler's cipher and then deserialized with its
 * serializer, and each step is timed in the session's stats. onData stamps the activity time, and
 * a static helper turns a six-byte record into a network address.
 */
package unnamed;

import java.io.IOException;

abstract class Connector3 {


    final byte type;

    final Connection2 session;

    final ConnectionHandler handler;

    /**
     * Starts at construction time and is refreshed by onData, so subclasses that override onData
     * should call it to keep the stamp current.
     */
    long lastActivity = System.currentTimeMillis();


    protected Connector3(byte type, Connection2 session, ConnectionHandler handler) {
        this.type = type;
        this.session = session;
        this.handler = handler;
    }

    abstract void process();

    void onData(byte[] data) throws IOException {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Decryption must come first because the serializer expects plain bytes; the encryption stat
     * is closed under a key ending in the cipher's type.
     */
    protected final Object[] decodeFrame(byte[] data) throws IOException {
        Object[] frame;
        ActionHandle stat = session.stats.begin("stat.encryption");
        byte[] decrypted = handler.cipher.decode(data);
        session.stats.end(stat, new StringBuffer().append("decode.").append(
            handler.cipher.getType()).toString());

        stat = session.stats.begin("stat.serialization");
        frame = handler.serializer.decode(decrypted);
        session.stats.end(stat, "unpack");

        return frame;
    }

    protected final void setCipher(Long type, byte[] key) {
        // The Long is narrowed to int, so values outside int range wrap.
        handler.cipher.setCipher((int) type.longValue(), key);
    }

    /**
     * The record needs at least six bytes: bytes 0 to 3 become the address and bytes 4 and 5 the
     * port.
     */
    protected static final Endpoint parseAddress(byte[] record) {
        byte[] address = {
                             record[0], record[1], record[2], record[3]
                         };
        int port = (int) ByteCodec.readLong(record, 4, 2);
        return new NetAddress(address, port);
    }

    public String toString() {
        return new StringBuffer().append("connector:state#").append(type).toString();
    }
}
