package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A stream for writing data bitwise.
 */
final class BitOutputStream extends ByteArrayOutputStream {
    /**
     * A value within the range 0-7 corresponding to
     * one of the 8 bits within one byte.
     */
    private int bitOffset;

    /**
     * Constructs a new instance of "BitOutputStream".
     */
    public BitOutputStream() {
        // Starts with a 1024-byte buffer, which the parent class grows as needed.
        super(1024);
        this.bitOffset = 0;
    }

    /**
     * Writes one byte starting at the current bit offset, so that it
     * may span the last written byte and a new one.
     *
     * @param value the int whose low 8 bits are written.
     */
    public final void write(final int value) {
        if (this.bitOffset == 0) {
            super.write(value);
        } else {
            // Fills the free low bits of the partial last byte with the value's high bits. With
            // offset 3 and value 0xFF, the last byte gains 0x1F and 0xE0 is appended. The offset
            // is unchanged.
            byte num = (byte) (buf[count - 1] | (value & 0xFF) >> bitOffset);
            buf[count - 1] = num;
            super.write((byte) (value << (8 - bitOffset)));
        }
    }

    public final void write(byte[] src, int off, int len) {
        if (len == 0) return;

        if (bitOffset == 0) {
            super.write(src, off, len);
        } else {
            byte num = buf[count - 1];
            for (int i = off; i < off + len; i++) {
                // Maps a signed byte to 0..255 so the right shift brings in no sign bits.
                int val = src[i] < 0 ? 0x100 + src[i] : src[i];
                num = (byte) (num | (val >> bitOffset));
                // The first source byte completes the existing partial byte. Each later one
                // completes the carried byte before that byte is written.
                if (i == off) {
                    buf[count - 1] = num;
                } else {
                    super.write(num);
                }
                num = (byte) (val << (8 - bitOffset));
            }
            // The leftover low bits start a new partial byte.
            super.write(num);
        }
    }

    /**
     * Writes a single bit to the stream, representing
     * "true" or "false".
     */
    public final void writeBit(boolean value) {
        int intVal = value ? 1 : 0;
        // Offset 0 means the last byte is full or the stream is empty, so a new byte starts with
        // this bit in its top position.
        if (bitOffset >= 8 || bitOffset <= 0) {
            super.write((intVal == 0) ? 0 : 0x80);
        } else if (intVal != 0) {
            buf[count - 1] |= (byte) (0x80 >> bitOffset);
        }
        // Wraps from 7 back to 0 once eight bits fill a byte.
        bitOffset = ++bitOffset % 8;
    }

    /**
     * Writes the lowest "len" bits of "val", starting with the
     * most-significant of them.
     */
    public final void writeBits(long val, int len) {
        // With val 5 and len 3 this writes 1, 0, 1. A len of 0 or less writes nothing.
        for (int i = len - 1; i >= 0; i--) {
            writeBit(((val >> i) & 1) != 0);
        }
    }

    /**
     * Returns the current bit offset within the last byte.
     *
     * @return bit offset
     */
    public final int getBitOffset() {
        return this.bitOffset;
    }
}
