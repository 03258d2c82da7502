/*
 * Holds a Long key with a Vector of entries. Static helpers read and write big-endian integers of
 * a chosen byte count and count significant bits.
 */
package unnamed;

import java.util.Vector;

public final class ByteCodec {

  public ByteCodec(Long key) {
    entries = new Vector();
    this.key = key;
  }

  private ByteCodec() {
  }

  public static long readLong(byte[] src, int start, int size) {
    if (src == null) {
      throw new NullPointerException();
    }
    if (src.length == 0) {
      throw new IllegalArgumentException("Empty array");
    }
    long result = 0;
    // The first byte lands in the top position: bytes {0x01, 0x02} with size 2 give 0x0102 = 258.
    // The shifts never overlap, so XOR acts as OR.
    for (int i = start; i < start + size; i++) {
      long delta = src[i] & 0xffL;
      int shift = (start + size - 1 - i) << 3;
      result ^= delta << shift;
    }
    return result;
  }

  public static void writeLong(byte[] dest, int start, long value, int size) {
    if (dest == null) {
      throw new NullPointerException();
    }
    if (size > 0) {
      // Writes the low size bytes of value, most significant first: 258 with size 2 stores 0x01,
      // 0x02. A size of 0 or less writes nothing.
      for (int i = start;;) {
        int shift = (start + size - 1 - i) << 3;
        dest[i] = (byte) (value >>> shift);
        if (i == start + size - 1) {
          return;
        }
        i++;
      }
    }
  }

  public static int bitLength(long number) {
    int count = 0;
    // The unsigned shift makes any negative number count 64. For 5 (binary 101) the result is 3,
    // and 0 gives 0.
    while (number != 0L) {
      number = number >>> 1;
      count++;
    }
    return count;
  }

  public Long key;
  public Vector entries;
}
