/*
 * Mutable data holder with no behavior: four five-slot arrays for ids, items, counts and links,
 * plus text fields that start empty and an attribute table.
 */
package unnamed;

import java.util.Hashtable;

public final class Bag {
	public int price;
	public int count;
	public String title;
	public byte rarity;
	public byte kind;
	public byte quality;
	public int[] slotIds = new int[5];

	public SkillInfo[] slotItems = new SkillInfo[5];

	public byte[] slotCounts = new byte[5];

	public SkillInfo[] slotLinks = new SkillInfo[5];

	public byte state;
	public int total;
	public byte flagA;
	public byte flagB;
	public String note = "";

	public int timer;

	public String label;

	public String text = "";

	public String hint = "";

	public Hashtable attributes = new Hashtable();
}
