package unnamed;

/**
 * Holds one reward line: either a number of goods of some item id (kind 2) or an amount of money,
 * with optional slot, index, group and note.
 */
public final class ItemAmount {

    public byte kind;
    public int itemId;
    public byte quantity;
    public byte slot = -1;
    public byte index = -1;
    public int value;
    public String note = null;
    public byte group = -1;

    public final String toString() {
        // Kind 2 prints quantity, item id and value; any other kind prints only value.
        return this.kind == 2 ? "物品" + this.quantity
                + "-->" + this.itemId + "-->" + this.value : "金钱-->"
                + this.value;
    }
}
