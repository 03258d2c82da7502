/*
 * Reads a byte stream one bit at a time, most significant bit first, and keeps whole-byte reads in
 * step with that bit position. currentByte holds the byte being split, and bitIndex counts how
 * many of its bits are already taken; bitIndex goes back to 0 after the eighth bit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class BitInputStream extends InputStream {
    private final InputStream source;
    private int bitIndex = 0;
    private int currentByte = 0;

    public BitInputStream(InputStream source) {
        this.source = source;
    }

    public final int read() throws IOException {
        if(this.bitIndex == 0) {
            return this.source.read();
        } else {
            int next = this.source.read();
            if(next < 0) {
                return -1;
            }
            // Example with bitIndex 3, currentByte 0xB5 and next 0xC0: 0xB5 << 3 puts its five
            // unread bits on top, and 0xC0 >> 5 adds 110 below them, giving 0xAE. bitIndex stays 3
            // because next now holds the bits that are still unread.
            int result = (currentByte << this.bitIndex | next >> 8 - this.bitIndex) & 255;
            this.currentByte = next;
            return result;
        }
    }

    public final int readBit() throws IOException {
        if(this.bitIndex == 0) {
            this.currentByte = this.source.read();
        }

        ++this.bitIndex;
        int bit = this.currentByte >> 8 - this.bitIndex & 1;
        if(this.bitIndex > 7) {
            this.bitIndex = 0;
        }

        return bit;
    }

    public final long readBits(int count) throws IOException {
        if(count > 64) {
            throw new IllegalArgumentException(new StringBuffer().append("Wrong bits count : ").append(count).toString());
        } else {
            long value = 0L;

            for(int index = 0; index < count && index <= 64; ++index) {
                value = value << 1 | (long)this.readBit();
            }

            return value;
        }
    }

    public final int available() throws IOException {
        return this.source.available();
    }
}
