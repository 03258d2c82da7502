/*
 * Contract for encoding object frames into bytes and decoding them back.
 */
package unnamed;

import java.io.IOException;

public interface PacketCodec {
	byte[] encode(Object[] frame) throws IOException;

	Object[] decode(byte[] data) throws IOException;
}
