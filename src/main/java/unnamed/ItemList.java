package unnamed;

/**
 * Holds a list of Item entries plus header fields. Every lookup below walks the items array, so it
 * must be set and contain no null entries before any method is called.
 */
public final class ItemList {
    public int itemId;
    public byte level;
    public int bindType;
    public int index;
    public Item[] items;
    public String title;
    public String text;
    public int quality;
    public byte flag;
    public int durability;
    public int position;
    public int slot;
    public int maxStack;
    public int count;

    /**
     * itemId starts at -1 and both strings start empty, so a fresh instance has no null text.
     */
    public ItemList() {
        this.text = "";
        this.itemId = -1;
        this.level = 0;
        this.title = "";
    }

    /**
     * Returns the first entry with a matching id, or null when none matches.
     */
    public final Item getItemById(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Expects exactly one entry with this id. An empty array fails at the new Item[-1] allocation
     * with NegativeArraySizeException.
     */
    public final void removeItemById(int id) {
        Item[] array = new Item[items.length];
        System.arraycopy(items, 0, array, 0, items.length);
        items = new Item[-1 + items.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i].id == id) {
                System.arraycopy(array, 0, items, 0, i);
                if (i != array.length - 1) {
                    System.arraycopy(array, i + 1, items, i, array.length - i - 1);
                }
            }
        }
    }

    /**
     * Calls name.equals on each entry, so every item needs a non-null name. The first match wins.
     */
    public final Item getItemByName(String s) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].name.equals(s)) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Despite the method name, the byte goes into level. Only the first match is changed, and
     * nothing happens when no id matches.
     */
    public final void setItemFlag(int id, byte b) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                items[i].level = b;
                return;
            }
        }

    }
}
