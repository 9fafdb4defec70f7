/*
 * Holds one reward's values and renders them as a single line. The constructor sets name to empty
 * and type, slotA, slotB and rarity to -1, so toString never starts from a null name.
 */
package unnamed;

public final class Reward
{
    public byte type;
    public String name;
    public byte slotA;
    public byte slotB;
    public int money;
    public int amount;
    public short prestige;
    public short fame;
    public short lingYu;
    public String itemName;
    public byte itemCount;
    public byte rarity;

    public Reward()
    {
        this.name = "";
        this.slotA = -1;
        this.slotB = -1;
        this.type = -1;
        this.rarity = -1;
    }

    public final String toString()
    {
        // Each amount is added with its label only when above zero, and the item part only when
        // itemName is set; for example name A, money 50 and itemName B with itemCount 2 give "A
        // Tiền:50 Item:B X 2".
        String text = this.name;
        if (this.money > 0)
        {
            text = new StringBuffer().append(text).append(" Tiền:").append(this.money).toString();
        }
        if (this.prestige > 0)
        {
            text = new StringBuffer().append(text).append(" Phôi:").append(this.prestige).toString();
        }
        if (this.fame > 0)
        {
            text = new StringBuffer().append(text).append(" Danh tiếng:").append(this.fame).toString();
        }
        if (this.lingYu > 0)
        {
            text = new StringBuffer().append(text).append(" Ling Yu:").append(this.lingYu).toString();
        }
        if (this.itemName != null)
        {
            text = new StringBuffer().append(text).append(" Item:").append(this.itemName).append(" X ").append(this.itemCount).toString();
        }
        return text;
    }
}
