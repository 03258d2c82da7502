/*
 * First protocol step of a connection. It builds a fixed 15-byte packet from the version bytes and
 * handshake id and sends it in process. When the primary handler gets the reply, it stores the
 * session id, the endpoint list and the new cipher settings; then the handler moves to state 2,
 * primary or not.
 */
package unnamed;

import java.io.IOException;

final class StatusRequest extends Connector3 {

    private final byte[] packet;

    StatusRequest(Connection2 session, ConnectionHandler handler, byte[] version, int handshakeId) {
        super((byte) 1, session, handler);
        byte[] raw;
        // Four 2-byte fields sit at offsets 0, 2, 4 and 6, three version bytes at 8 to 10, and the
        // 4-byte handshake id at 11, filling all 15 bytes. version must hold at least three bytes.
        ByteCodec.writeLong(raw = new byte[15], 0, 1L, 2);
        ByteCodec.writeLong(raw, 2, 2, 2);
        ByteCodec.writeLong(raw, 4, 8L, 2);
        ByteCodec.writeLong(raw, 6, 320, 2);
        raw[8] = version[0];
        raw[9] = version[1];
        raw[10] = version[2];
        ByteCodec.writeLong(raw, 11, handshakeId, 4);
        this.packet = raw;
        // The cipher starts at 0 with no byte array until the reply supplies both.
        setCipher(new Long(0L), null);
    }

    public final void process() {
        handler.connection.send(this.packet);
    }

    public final void onData(byte[] frame) throws IOException {
        // A non-primary handler skips decoding and only advances the state.
        if (handler.isPrimary()) {
            Object[] decoded = decodeFrame(frame);
            session.sessionId = (int)((Long)decoded[0]).longValue();
            DataList endpoints = new ObjectList();
            byte[] records = (byte[]) decoded[1];
            // each entry is a 6-byte record
            for (int i = 0; i < records.length; i += 6) {
                byte[] record = new byte[6];
                System.arraycopy(records, i, record, 0, 6);
                endpoints.add(parseAddress(record));
            }
            // The parsed addresses keep record order in the endpoint array.
            session.setEndpoints((Endpoint[]) endpoints.convert(new Endpoint[endpoints.size()]));
            setCipher((Long) decoded[2], (byte[]) decoded[3]);
        }
        handler.setState(2);
    }

}
