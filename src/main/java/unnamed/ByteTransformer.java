/*
 * Interface for setting a typed, keyed cipher and encoding or decoding byte arrays.
 */
package unnamed;

public abstract interface ByteTransformer {
	public abstract void setCipher(int type, byte[] key);

	public abstract int getType();

	public abstract byte[] encode(byte[] data);

	public abstract byte[] decode(byte[] data);
}
