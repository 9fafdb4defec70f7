package unnamed;

/**
 * A resource request waiting for its download: the resource name, the listener that gets the
 * bytes, and the listener's own value (a slot or model id, or a node).
 */
public final class EntryRecord {
	public String label;
	public PacketListener owner;
	public Object data;
}
