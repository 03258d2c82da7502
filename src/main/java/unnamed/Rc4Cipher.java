/*
 * Implements the RC4 stream cipher. setKey runs the key schedule into a 256-byte state, and encode
 * XORs the data with a keystream generated from a fresh copy of that state. Because every call
 * starts from the same keyed state, decode is the same operation.
 */
package unnamed;

final class Rc4Cipher implements ByteCodec2 {
	private byte[] state = new byte[256];

	public final int getType() {
		return 2;
	}

	public final void setKey(byte[] key) {
		for (int n = 0; n < this.state.length; n++) {
			this.state[n] = (byte) n;
		}

		int keyIndex = 0;
		int j = 0;

		for (int k = 0; k < 256; k++) {
			// The signed state byte is added and the sum masked with 255, so j stays in 0..255.
			// The key bytes repeat cyclically.
			j = (key[keyIndex] & 255) + this.state[k] + j & 255;
			byte tmp = this.state[k];
			this.state[k] = this.state[j];
			this.state[j] = tmp;
			keyIndex = (keyIndex + 1) % key.length;
		}

	}

	public final byte[] encode(byte[] data) {
		byte[] output = new byte[data.length];
		byte[] box = new byte[this.state.length];

		// work on a copy so the keyed state can be reused for every call
		System.arraycopy(this.state, 0, box, 0, box.length);

		int x = 0;
		int y = 0;
		for (int n = 0; n < data.length; n++) {
			x = x + 1 & 255;
			y = box[x] + y & 255;
			byte tmp = box[x];
			box[x] = box[y];
			box[y] = tmp;
			output[n] = (byte) (data[n] ^ box[box[x] + box[y] & 255]);
		}

		return output;
	}

	public final byte[] decode(byte[] data) {
		return this.encode(data);
	}
}
