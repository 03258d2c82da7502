package unnamed;

final class XorCipher implements ByteCodec2 {
	private byte[] key;

	public final int blockSize() {
		return 1;
    }

	public final void setKey(byte[] byteA) {
		this.key = byteA;
	}
 
	public final byte[] encode(byte[] byteA) {
		byte[] byteB = new byte[byteA.length];
		for (int a = 0; a < byteA.length; ++a) {
			byteB[a] = (byte) (byteA[a] ^ this.key[a % this.key.length]);
		}
		return byteB;
	}

	public final byte[] decode(byte[] byteA) {
        return this.encode(byteA);
	}
}
