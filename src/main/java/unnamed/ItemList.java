package unnamed;

/**
 * The guild record: header fields plus the GuildRank member entries. Every lookup below walks the
 * items array, so it must be set and contain no null entries before any method is called.
 */
public final class ItemList {
    public int id;
    public byte level;
    public int count;
    public int secondCount;
    public GuildRank[] items;
    public String title;
    public String text;
    public int thirdCount;
    public byte flag;
    public int fourthCount;
    public int activity;
    public int rankCount;
    public int lastWeek;
    public int weekPoints;

    /**
     * id starts at -1 and both strings start empty, so a fresh instance has no null text.
     */
    public ItemList() {
        this.text = "";
        this.id = -1;
        this.level = 0;
        this.title = "";
    }

    /**
     * Returns the first entry with a matching id, or null when none matches.
     */
    public final GuildRank getItemById(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Expects exactly one entry with this id. An empty array fails at the new GuildRank[-1]
     * allocation with NegativeArraySizeException.
     */
    public final void removeItemById(int id) {
        GuildRank[] array = new GuildRank[items.length];
        System.arraycopy(items, 0, array, 0, items.length);
        items = new GuildRank[-1 + items.length];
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
    public final GuildRank getItemByName(String s) {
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
