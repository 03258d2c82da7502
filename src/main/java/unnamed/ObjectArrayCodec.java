/*
 * Packs a sequence of values into a bit stream and reads them back; the supported values are null,
 * Long, Boolean, String, arrays and DataList. Each top-level value starts with a tag byte: its top
 * two bits count the length bytes that follow, and its low four bits give the type. Lengths are in
 * bits, and payloads need not end on a byte boundary. Arrays carry a four-bit element type and a
 * two-bit length header per element, and nested arrays and lists are written as untagged blocks.
 * Each payload is built in its own stream first, so its bit size is known before the header is
 * written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class ObjectArrayCodec implements PacketCodec {

	/**
	 * One shared instance is returned for every decoded zero-length long.
	 */
	private static final Long ZERO = new Long(0);

	/**
	 * Writes the values back to back, with no count in front; decode recovers them by reading
	 * until the input is used up.
	 */
	public final byte[] encode(Object[] values) throws IOException {
		final BitOutputStream output = new BitOutputStream();
		for (int a = 0; a < values.length; a++)
			writeValue(output, values[a]);
		return output.toByteArray();
	}

	public final Object[] decode(byte[] data) throws IOException {
		final DataList list = new ObjectList();
		final BitInputStream input = new BitInputStream(new ByteArrayInputStream(data));
		while (input.available() > 0)
			readValue(input, list);
		return list.getValues();
	}

	/**
	 * The return value is the number of bits consumed, which readList subtracts from its remaining
	 * length. For example, a string header with a length count of 1 and a length of 16 returns
	 * (1+1)<<3 = 16, plus 16, for 32 bits: the tag, one length byte and two text bytes.
	 */
	private static int readValue(BitInputStream input, DataList list) throws IOException {
		int result;
		final byte header = (byte) input.read();
		final byte type = (byte) (header & 0x0F);
		final byte ldLength = (byte) ((header & 0xFF) >> 6);
		// header byte plus the length bytes
		result = (ldLength + 1) << 3;
		switch (type) {
			case 0:
				list.add(null);
				break;
			case 1:
				final int longLength = readLength(input, ldLength);
				result += longLength;
				list.add(readLongValue(input, longLength));
				break;
			case 2:
				// The writer tags a Boolean with a length count of 0, so no length bytes are read
				// and the payload is a single bit.
				result += 1;
				list.add(readBooleanValue(input));
				break;
			case 3:
				final int stringLength = readLength(input, ldLength);
				result += stringLength;
				list.add(readString(input, stringLength));
				break;
			case 4:
				final int arrayLength = readLength(input, ldLength);
				result += arrayLength;
				list.add(readArray(input, arrayLength));
				break;
			case 5:
				final int objectLength = readLength(input, ldLength);
				result += objectLength;
				list.add(readList(input, objectLength));
				break;
			default:
				throw new IllegalArgumentException("Unsupported value type : " + type);
		}
		return result;
	}

	/**
	 * A length of 0 stands for the value 0, because the writer emits only a tag for zero.
	 */
	private static Long readLongValue(BitInputStream input, int length) throws IOException {
		if (length < 0)
			throw new IllegalArgumentException("Wrong value length : " + length);
		if (length == 0)
			return ZERO;
		return new Long(input.readBits(length));
	}

	private static Boolean readBooleanValue(BitInputStream input) throws IOException {
		return new Boolean(input.readBit() == 1);
	}

	/**
	 * The length is in bits and must be a whole number of bytes; the bytes are decoded as UTF-8.
	 */
	private static String readString(BitInputStream input, int length) throws IOException {
		if (length % 8 != 0)
			throw new IllegalArgumentException("Wrong value length : " + length);
		final byte[] bytes = allocateBytes(input, length / 8);
		input.read(bytes);
		return new String(bytes, "UTF-8");
	}

	/**
	 * The given length covers the four-bit element type, which is why 4 is subtracted right after
	 * reading it.
	 */
	private static Object readArray(BitInputStream input, int length) throws IOException {
		final byte longMask = 0x01;
		final byte booleanMask = 0x02;
		final byte stringMask = 0x03;
		final byte arrayMask = 0x04;
		final byte objectMask = 0x05;

		final byte headerType = (byte) input.readBits(4);
		length -= 4;
		// Element type 6 marks a raw byte array, whose remaining bits are all data.
		if (headerType == 6) {
			final byte[] result = allocateBytes(input, length / 8);
			input.read(result);
			return result;
		}
		DataList list = new ObjectList();
		while (length > 0) {
			// Boolean elements have no per-element header and take exactly one bit each.
			if (headerType == booleanMask) {
				list.add(readBooleanValue(input));
				length -= 1;
			} else {
				final byte ldLength = (byte) input.readBits(2);
				final int itemLength = readLength(input, ldLength);
				switch (headerType) {
					case longMask:
						list.add(readLongValue(input, itemLength));
						break;
					case stringMask:
						list.add(readString(input, itemLength));
						break;
					case arrayMask:
						list.add(readArray(input, itemLength));
						break;
					case objectMask:
						list.add(readList(input, itemLength));
						break;
					default:
						throw new IllegalArgumentException("Wrong data type : " + headerType);
				}
				// Subtracts the two-bit count, its length bytes and the item's bits; for example,
				// a count of 1 and an item length of 16 removes 2+8+16 = 26 bits.
				length -= 2 + (ldLength << 3) + itemLength;
			}
		}

		// The element type picks the result's array class. A long[] that was written comes back as
		// Long[], and nested arrays come back as Object[].
		Object[] result = null;
		switch (headerType) {
			case longMask:
				result = list.convert(new Long[list.size()]);
				break;
			case booleanMask:
				result = list.convert(new Boolean[list.size()]);
				break;
			case stringMask:
				result = list.convert(new String[list.size()]);
				break;
			case arrayMask:
				result = list.getValues();
				break;
			case objectMask:
				result = list.convert(new DataList[list.size()]);
				break;
		}
		return result;
	}

	/**
	 * Reads whole values until the bit budget is used up, with each readValue call reporting how
	 * many bits it took.
	 */
	private static DataList readList(BitInputStream input, int length) throws IOException {
		final DataList list = new ObjectList();
		while (length > 0) {
			length -= readValue(input, list);
		}
		return list;
	}

	/**
	 * The count comes from two bits, so at most three length bytes are read; a count of 0 means a
	 * length of 0 and reads nothing.
	 */
	private static int readLength(BitInputStream input, byte ldLength) throws IOException {
		if (ldLength < 0)
			throw new IllegalArgumentException("Wrong LD size : " + ldLength);
		if (ldLength == 0)
			return 0;
		final byte[] bytes = new byte[ldLength];
		input.read(bytes);
		final int length = (int) ByteCodec.readLong(bytes, 0, bytes.length);
		if (length < 0)
			throw new IllegalArgumentException("Wrong value length : " + length);
		return length;
	}

	/**
	 * Rejects negative counts and counts beyond what the input still holds, plus one, before any
	 * array is allocated.
	 */
	private static byte[] allocateBytes(BitInputStream input, int count) throws IOException {
		if (count < 0 || count > input.available() + 1)
			throw new IllegalArgumentException("Wrong value length : " + count);
		return new byte[count];
	}

	/**
	 * Types are checked in a fixed order, and any value that matches none of them throws
	 * IllegalArgumentException.
	 */
	private static void writeValue(BitOutputStream output, Object value) throws IOException {
		final byte longMask = 0x01;
		final byte booleanMask = 0x02;
		final byte stringMask = 0x03;
		final byte arrayMask = 0x04;

		if (value == null) {
			output.write(0);
			return;
		}
		if (value instanceof Long) {
			final long longValue = ((Long) value).longValue();
			final int valueLength;
			// A zero long is written as a tag with a length count of 0 and no payload, which
			// matches readLongValue returning ZERO.
			if (longValue == 0)
				valueLength = 0;
			else
				valueLength = ByteCodec.bitLength(longValue);
			output.write(makeTag(longMask, valueLength));
			if (longValue == 0)
				return;
			output.write(encodeLength(valueLength));
			output.writeBits(longValue, valueLength);
			return;
		}
		if (value instanceof Boolean) {
			final boolean booleanValue = ((Boolean) value).booleanValue();
			output.write(makeTag(booleanMask, 0));
			// The single bit right after the tag means that later values no longer start on a byte
			// boundary.
			output.writeBit(booleanValue);
			return;
		}
		if (value instanceof String) {
			final String stringValue = (String) value;
			final byte[] stringBytes = stringValue.getBytes("UTF-8");
			final int valueLength = stringBytes.length << 3;
			output.write(makeTag(stringMask, valueLength));
			output.write(encodeLength(valueLength));
			output.write(stringBytes);
			return;
		}
		if (value instanceof Object[]) {
			writeObjectArray(output, (Object[]) value, false);
			return;
		}
		if (value instanceof long[]) {
			writeLongArray(output, (long[]) value, false);
			return;
		}
		if (value instanceof byte[]) {
			final byte[] byteArray = (byte[]) value;
			// The length covers the four-bit type marker plus the bytes; for example, 3 bytes give
			// 4 + 24 = 28 bits.
			final int valueLength = 4 + (byteArray.length << 3);
			output.write(makeTag(arrayMask, valueLength));
			output.write(encodeLength(valueLength));
			output.writeBits(6, 4);
			output.write(byteArray);
			return;
		}
		if (value instanceof DataList) {
			writeList(output, (DataList) value, false);
			return;
		}
		throw new IllegalArgumentException("Unsupported type : " + value.getClass());
	}

	/**
	 * With block set, no tag or length is written, because writeSizedBlock writes the header for
	 * elements nested inside an array.
	 */
	private static int writeLongArray(BitOutputStream output, long[] value, boolean block) throws IOException {
		final byte longMask = 0x01;
		final byte arrayMask = 0x04;

		final BitOutputStream payload = new BitOutputStream();
		payload.writeBits(longMask, 4);
		for (int a = 0; a < value.length; a++) {
			final long longValue = value[a];
			final int valueBits;
			if (longValue == 0)
				valueBits = 0;
			else
				valueBits = ByteCodec.bitLength(longValue);
			writeHeader(payload, valueBits);
			if (longValue != 0)
				payload.writeBits(longValue, valueBits);
		}
		return writeBlock(output, block ? -1 : arrayMask, payload);
	}

	/**
	 * The runtime array class decides the element type. Long[], Boolean[], String[] and DataList[]
	 * each get their own type, and any other array counts as a nested array whose items must be
	 * long[] or Object[]; an Object[] that merely holds Long values ends up in that last branch.
	 */
	private static int writeObjectArray(BitOutputStream output, Object[] value, boolean block) throws IOException {
		final byte longMask = 0x01;
		final byte booleanMask = 0x02;
		final byte stringMask = 0x03;
		final byte arrayMask = 0x04;
		final byte objectMask = 0x05;

		final BitOutputStream payload = new BitOutputStream();
		if (value instanceof Long[]) {
			payload.writeBits(longMask, 4);
			for (int a = 0; a < value.length; a++) {
				final long longValue = ((Long) value[a]).longValue();
				final int valueBits;
				if (longValue == 0)
					valueBits = 0;
				else
					valueBits = ByteCodec.bitLength(longValue);
				writeHeader(payload, valueBits);
				if (longValue != 0)
					payload.writeBits(longValue, valueBits);
			}
		} else if (value instanceof Boolean[]) {
			payload.writeBits(booleanMask, 4);
			for (int a = 0; a < value.length; a++) {
				final boolean booleanValue = ((Boolean) value[a]).booleanValue();
				payload.writeBit(booleanValue);
			}
		} else if (value instanceof String[]) {
			payload.writeBits(stringMask, 4);
			for (int a = 0; a < value.length; a++) {
				final String stringValue = (String) value[a];
				final byte[] stringBytes = stringValue.getBytes("UTF-8");
				final int stringBits = stringBytes.length << 3;
				writeHeader(payload, stringBits);
				payload.write(stringBytes);
			}
		} else if (value instanceof DataList[]) {
			payload.writeBits(objectMask, 4);
			for (int a = 0; a < value.length; a++) {
				final DataList listValue = ((DataList[]) value)[a];
				final BitOutputStream listOutput = new BitOutputStream();
				final int listBits = writeList(listOutput, listValue, true);
				writeSizedBlock(payload, listBits, listOutput);
			}
		} else {
			payload.writeBits(arrayMask, 4);
			for (int a = 0; a < value.length; a++) {
				final BitOutputStream item = new BitOutputStream();
				final Object itemValue = value[a];
				final int itemBits;
				if (itemValue instanceof long[])
					itemBits = writeLongArray(item, (long[]) itemValue, true);
				else if (itemValue instanceof Object[])
					itemBits = writeObjectArray(item, (Object[]) itemValue, true);
				else
					throw new IllegalArgumentException("Wrong nested array item : " + itemValue);
				writeSizedBlock(payload, itemBits, item);
			}
		}
		return writeBlock(output, block ? -1 : arrayMask, payload);
	}

	/**
	 * Writes the two-bit header and the length, then the untagged payload, matching the way
	 * readArray reads each element.
	 */
	private static void writeSizedBlock(BitOutputStream output, int bits, BitOutputStream source) throws IOException {
		writeHeader(output, bits);
		writeBlock(output, (byte) -1, source);
	}

	/**
	 * With block set, the list is written without a tag, and the caller supplies the length
	 * header.
	 */
	private static int writeList(BitOutputStream output, DataList value, boolean block) throws IOException {
		final byte objectMask = 0x05;

		final BitOutputStream payload = new BitOutputStream();
		final Enumeration2 iterator;
		for (iterator = value.iterator(); iterator.hasNext();) {
			writeValue(payload, iterator.next());
		}
		if (block)
			return writeBlock(output, (byte) -1, payload);
		return writeBlock(output, objectMask, payload);
	}

	/**
	 * Computes the payload size in bits from its bytes and from the bits used in its last byte.
	 * For example, 3 bytes with an offset of 5 give 24 - 3 = 21 bits.
	 */
	private static int writeBlock(BitOutputStream output, byte tag, BitOutputStream payloadStream) throws IOException {
		final byte[] payload = payloadStream.toByteArray();
		final int payloadOffset = payloadStream.getBitOffset();
		final int payloadIndex = payload.length;
		final int payloadBits;

		payloadBits = (payloadIndex << 3) - (payloadOffset == 0 ? 0 : 8 - payloadOffset);
		// A tag of -1 marks an embedded block, which gets no tag or length here.
		if (tag > 0) {
			output.write(makeTag(tag, payloadBits));
			output.write(encodeLength(payloadBits));
		}

		if (payloadOffset == 0)
			output.write(payload, 0, payload.length);
		else {
			output.write(payload, 0, payload.length - 1);
			// The used bits of a partial last byte sit in its high positions, so they are shifted
			// down before exactly that many bits are written.
			output.writeBits(payload[payload.length - 1] >> (8 - payloadOffset), payloadOffset);
		}
		return payloadBits;
	}

	/**
	 * Writes a two-bit byte count and then the length; a length of 0 writes only those two bits.
	 */
	private static void writeHeader(BitOutputStream output, int bits) throws IOException {
		final int byteLength = lengthByteCount(bits);
		output.writeBits(byteLength, 2);
		if (bits != 0)
			output.write(encodeLength(bits));
	}

	/**
	 * The byte count goes into the top two bits and the type into the low bits.
	 */
	private static byte makeTag(byte type, int valueBits) {
		return (byte) ((lengthByteCount(valueBits) << 6) | type);
	}

	/**
	 * Gives the number of whole bytes needed for the length value, rounded up; for example, a bit
	 * length of 5 needs 1 byte and one of 9 needs 2.
	 */
	private static int lengthByteCount(int bits) {
		if (bits < 0)
			throw new IllegalArgumentException("Wrong value length : " + bits);
		if (bits == 0)
			return 0;
		final int valueBits = ByteCodec.bitLength(bits);
		return valueBits / 8 + (valueBits % 8 == 0 ? 0 : 1);
	}

	private static byte[] encodeLength(int bits) {
		final byte[] result = new byte[lengthByteCount(bits)];
		ByteCodec.writeLong(result, 0, bits, result.length);
		return result;
	}

}
