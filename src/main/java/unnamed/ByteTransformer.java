package unnamed;

public abstract interface ByteTransformer {
	public abstract void putData(int offset, byte[] data);

	public abstract int size();

	public abstract byte[] encode(byte[] packet);

	public abstract byte[] decode(byte[] record);
}
