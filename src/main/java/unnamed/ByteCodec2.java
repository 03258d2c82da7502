/*
 * Declares a keyed byte transform with a type number, encode and decode.
 */
package unnamed;

interface ByteCodec2
{
	public int getType();
	public void setKey(byte[] key);
	public byte[] encode(byte[] input);
	public byte[] decode(byte[] input);
}
