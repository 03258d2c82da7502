package unnamed;

import java.io.IOException;

final class StatusRequest extends Connector3 {

    private final byte[] packet;

    StatusRequest(Connection2 session, ConnectionHandler handler, byte[] hash, int guid) {
        super((byte) 1, session, handler);
        byte[] raw;
        ByteCodec.writeLong(raw = new byte[15], 0, 1L, 2);
        ByteCodec.writeLong(raw, 2, 2, 2);
        ByteCodec.writeLong(raw, 4, 8L, 2);
        ByteCodec.writeLong(raw, 6, 320, 2);
        raw[8] = hash[0];
        raw[9] = hash[1];
        raw[10] = hash[2];
        ByteCodec.writeLong(raw, 11, guid, 4);
        this.packet = raw;
        sendFrame(new Long(0L), null);
    }

    public final void process() {
        codec.connection.send(this.packet);
    }

    public final void onData(byte[] frame) throws IOException {
        if (codec.isPrimary()) {
            Object[] decoded = decodeFrame(frame);
            session.sessionId = (int)((Long)decoded[0]).longValue();
            DataList packets = new ObjectList();
            byte[] data = (byte[]) decoded[1];
            // each entry is a 6-byte record
            for (int i = 0; i < data.length; i += 6) {
                byte[] p = new byte[6];
                System.arraycopy(data, i, p, 0, 6);
                packets.add(parseHeader(p));
            }
            session.setEndpoints((Endpoint[]) packets.convert(new Endpoint[packets.size()]));
            sendFrame((Long) decoded[2], (byte[]) decoded[3]);
        }
        codec.setState(2);
    }

}
