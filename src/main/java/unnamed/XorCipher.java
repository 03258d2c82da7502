package unnamed;

/**
 * XORs each byte with the key, repeated cyclically; since XOR undoes itself, decode calls encode.
 * setKey must supply a non-empty key first.
 */
final class XorCipher implements ByteCodec2 {
	private byte[] key;

	public final int getType() {
		return 1;
    }

	public final void setKey(byte[] key) {
		this.key = key;
	}
 
	public final byte[] encode(byte[] data) {
		byte[] output = new byte[data.length];
		for (int i = 0; i < data.length; ++i) {
			output[i] = (byte) (data[i] ^ this.key[i % this.key.length]);
		}
		return output;
	}

	public final byte[] decode(byte[] data) {
        return this.encode(data);
	}
}
