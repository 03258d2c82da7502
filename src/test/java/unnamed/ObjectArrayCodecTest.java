package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ObjectArrayCodecTest {
	private final PacketCodec codec = PacketCodecFactory.getInstance().createCodec();

	@Test
	public void requestFrameReadsBackEqual() throws Exception {
		DataList gift = new ObjectList();
		gift.add(new Long(7));
		gift.add("hi");
		gift.add(Boolean.FALSE);
		Object[] frame = { new Long(1), new Long(300), new String[] { "+79990001122", "nick", "Город" },
				new Long[] { new Long(1990), new Long(0), new Long(-1) }, Boolean.TRUE, new byte[] { 1, -2, 3 },
				null, gift, new DataList[] { gift }, new Object[] { new Long[] { new Long(0), new Long(4) } }, "" };

		Object[] read = codec.decode(codec.encode(frame));

		assertEquals(frame.length, read.length);
		assertEquals(new Long(1), read[0]);
		assertEquals(new Long(300), read[1]);
		assertArrayEquals((String[]) frame[2], (String[]) read[2]);
		assertArrayEquals((Long[]) frame[3], (Long[]) read[3]);
		assertEquals(Boolean.TRUE, read[4]);
		assertArrayEquals((byte[]) frame[5], (byte[]) read[5]);
		assertNull(read[6]);
		assertArrayEquals(gift.getValues(), ((DataList) read[7]).getValues());
		assertArrayEquals(gift.getValues(), ((DataList[]) read[8])[0].getValues());
		assertArrayEquals((Long[]) ((Object[]) frame[9])[0], (Long[]) ((Object[]) read[9])[0]);
		assertEquals("", read[10]);
	}

	@Test
	public void requestFrameHasTheWireLayout() throws Exception {
		// [26, reqId 0]: Long 26 takes a one-byte length of 5 bits, Long 0 only its tag
		assertArrayEquals(new byte[] { 0x41, 0x05, (byte) 0xD0, 0x08 },
				codec.encode(new Object[] { new Long(26), new Long(0) }));
		// a Boolean is one bit: the next tag starts at bit 1
		assertArrayEquals(new byte[] { 0x02, (byte) 0xA0, (byte) 0x81, 0x40 },
				codec.encode(new Object[] { Boolean.TRUE, new Long(2) }));
	}

	@Test
	public void unsupportedValueIsRefused() throws Exception {
		try {
			codec.encode(new Object[] { new Integer(1) });
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().startsWith("Unsupported type"));
			return;
		}
		throw new AssertionError("an Integer was encoded");
	}

	@Test
	public void endOfDataOffTheByteBoundaryIsTheEnd() throws Exception {
		// [TRUE] is its tag and one bit: reading a byte after that bit passes the end of the data
		BitInputStream input = new BitInputStream(new ByteArrayInputStream(codec.encode(new Object[] { Boolean.TRUE })));
		input.read();
		input.readBit();

		assertEquals(-1, input.read());
	}
}
