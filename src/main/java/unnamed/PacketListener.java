/*
 * Callback receiving raw packet bytes together with an EntryRecord.
 */
package unnamed;

public interface PacketListener
{
	void onPacket(byte[] data, EntryRecord record);
}
