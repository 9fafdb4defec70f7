/*
 * Holds a character's sect data; getSectName reads NAMES by tier row and sectIndex column, so tier
 * must be 0 or 1 and sectIndex 0 to 3.
 */
package unnamed;

public final class Faction
{
	public String sectName;
	public int exp;
	public GoodsInfo[] skills;
	public byte slot;
	public byte tier;
	public int level;
	public byte sectIndex;
	public String guild;
	public static String[][] NAMES = {{"蛮巫","巫法","灵巫","巫医"}, {"妖煞","妖法","妖噬","妖祝"}};
	public Faction()
	{
		this.sectName = "";
		this.skills = new GoodsInfo[12];
	}

	public final String getSectName()
	{
		return NAMES[this.tier][this.sectIndex];
	}
	
	public final String getGuildName()
	{
		return this.guild;
	}
	/**
	 * Maps slot codes 0, 1, 2, 3 to 0, 3, 6, 5; any other value gives -1.
	 */
	public static byte mapSlotCode(byte slot) 
	{
		switch(slot) 
		{
			case 0:return 0;
			case 1:return 3;
			case 2:return 6;
			case 3:return 5;
		}
		return -1;
	}
}
