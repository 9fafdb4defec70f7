/*
 * Item record whose kind and quality start at -1 and whose name starts empty.
 */
package unnamed;

public final class ItemInfo
{
	public String itemName;
	public int count;
	public int color = 0xFFFFFF;
	public byte kind;
	public byte quality;
	int slot;
	
	public ItemInfo()
	{
		this.kind = -1;
		this.quality = -1;
		this.itemName = "";

	}
}
