/*
 * Forwards encode, decode and getType to one swappable codec, starting with a NoOpCodec; setCipher
 * picks the codec by type number 0, 1 or 2.
 */
package unnamed;

final class CipherWrapper implements ByteTransformer {
	private ByteCodec2 cipher = new NoOpCodec();

	public final void setCipher(final int type, final byte[] key) {
		ByteCodec2 codec;
		switch (type) {
			case 0:
				codec = new NoOpCodec();
				break;
			case 1:
				codec = new XorCipher();
				break;
			case 2:
				codec = new Rc4Cipher();
				break;
			default:
				throw new IllegalArgumentException(new StringBuffer().append("Unsupported cipher type : ").append(type).toString());
		}
		// The new codec replaces the old only after setKey returns, so a throwing key or an
		// unknown type keeps the previous one.
		codec.setKey(key);
		cipher = codec;
	}

	public final int getType() {
		return cipher.getType();
	}

	public final byte[] encode(final byte[] plaintext) {
		return cipher.encode(plaintext);
	}

	public final byte[] decode(final byte[] ciphertext) {
		return cipher.decode(ciphertext);
	}
}
