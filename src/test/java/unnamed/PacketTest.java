/*
 * Checks the byte format that Packet and PacketReader share. A packet built with obtain and write
 * calls is turned into bytes with toBytes, then read back in the same order by a reader whose data
 * field is set directly. A recycled packet must come back from obtain with none of its old body.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The wire format that the client and the stand-in server both rest on. */
public class PacketTest {

	private static PacketReader readerOf(byte[] data) {
		PacketReader reader = new PacketReader();
		reader.data = data;
		return reader;
	}

	@Test
	public void packetIsReadBackFieldByField() {
		Packet packet = Packet.obtain((short) 170);
		packet.writeByte(-5);
		packet.writeShort(-2);
		packet.writeInt(0x01020304);
		packet.writeString("Tiếng Việt 中文");
		packet.writeBytes(new byte[] {9, 0, 7});

		PacketReader reader = readerOf(packet.toBytes());
		assertEquals(170, reader.readShort());
		assertEquals(-5, reader.readByte());
		assertEquals(-2, reader.readShort());
		assertEquals(0x01020304, reader.readInt());
		assertEquals("Tiếng Việt 中文", reader.readString());
		byte[] tail = new byte[3];
		reader.readBytes(tail);
		assertArrayEquals(new byte[] {9, 0, 7}, tail);
		assertEquals(0, reader.remaining());
	}

	@Test
	public void recycledPacketStartsEmpty() {
		Packet first = Packet.obtain((short) 1);
		first.writeInt(42);
		Packet.recycle(first);
		// {0, 2} is just the short 2, high byte first, so the 42 written before recycle must be
		// gone.
		assertArrayEquals(new byte[] {0, 2}, Packet.obtain((short) 2).toBytes());
	}
}
