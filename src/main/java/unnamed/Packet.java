/*
 * Builds outgoing messages in a byte buffer and reuses instances through a static pool. obtain
 * takes a pooled packet or makes a new one, then writes the short message type first. The write
 * methods append big-endian data through DataOutputStream and print an IOException instead of
 * throwing it. toBytes returns the buffer's contents, and recycle clears the buffer and returns
 * the packet to the pool.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 网络发包
 */
public final class Packet {
	private ByteArrayOutputStream buffer;
	private DataOutputStream out;

	private static Vector pool = new Vector();
	/**
	 * Kept equal to pool.size(); both change only inside the synchronized obtain and recycle.
	 */
	private static int poolSize;

	private Packet(ByteArrayOutputStream bout) {
		buffer = bout;
		out = new DataOutputStream(buffer);
	}

	/**
	 * @return 封包头
	 */
	public static synchronized Packet obtain(short messageType) {
		Packet packet;
		if (poolSize > 0) {
			poolSize--;
			packet = (Packet) pool.elementAt(0);
			pool.removeElementAt(0);
		} else {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			packet = new Packet(bout);
		}
		packet.writeShort(messageType);
		return packet;
	}

	/**
	 * After recycle the caller must stop using the packet, since obtain may hand it out again with
	 * a reset buffer.
	 */
	public static synchronized void recycle(Packet p) {
		p.buffer.reset();
		pool.addElement(p);
		poolSize++;
	}

	public final byte[] toBytes() {
		return buffer.toByteArray();
	}

	public final void writeByte(int value) {
		try {
			out.writeByte(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeShort(int value) {
		try {
			out.writeShort(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * writeUTF puts a two-byte length before the modified UTF-8 bytes.
	 */
	public final void writeString(String value) {
		try {
			out.writeUTF(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeBytes(byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores value big-endian in data[0] to data[3], so 0x01020304 gives 1, 2, 3, 4.
	 */
	public static void writeIntTo(int value, byte[] data, int pos, int base) {
		for (int i = 3; i >= 0; i--) {
			data[0 + i] = (byte) value;
			value >>= 8;
		}
	}
}
