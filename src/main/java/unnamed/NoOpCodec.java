package unnamed;

/**
 * Cipher type 0: the data is left as it is.
 */
final class NoOpCodec implements ByteCodec2 {
	public final int getType() {
		return 0;
	}

	public final void setKey(final byte[] key) {
	}

	public final byte[] encode(final byte[] input) {
		return input;
	}

	public final byte[] decode(final byte[] input) {
		return input;
	}
}
