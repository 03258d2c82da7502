package unnamed;

final class CipherWrapper implements ByteTransformer {
	private ByteCodec2 cipher = new NoOpCodec();

	public final void putData(final int type, final byte[] password) {
		ByteCodec2 bk;
		switch (type) {
			case 0:
				bk = new NoOpCodec();
				break;
			case 1:
				bk = new XorCipher();
				break;
			case 2:
				bk = new Rc4Cipher();
				break;
			default:
				throw new IllegalArgumentException(new StringBuffer().append("Unsupported cipher type : ").append(type).toString());
		}
		bk.setKey(password);
		cipher = bk;
	}

	public final int size() {
		return cipher.blockSize();
	}

	public final byte[] encode(final byte[] plaintext) {
		return cipher.encode(plaintext);
	}

	public final byte[] decode(final byte[] ciphertext) {
		return cipher.decode(ciphertext);
	}
}
