/*
 * Data holder with no behavior; code starts at -1, the other fields unset.
 */
package unnamed;

public final class ItemDef {
	public byte kind;
	public int[] ids;
	public String[] labels;
	public byte code = -1;
	public byte[] values;
	public String[] names;
	public byte[] flags;
}
