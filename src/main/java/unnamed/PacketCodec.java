package unnamed;

import java.io.IOException;

public interface PacketCodec {
	byte[] encode(Object[] p0) throws IOException;

	Object[] decode(byte[] p0) throws IOException;
}
