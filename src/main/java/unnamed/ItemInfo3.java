package unnamed;

/**
 * Plain holder of a name and two level bounds; nothing here fills it.
 */
public final class ItemInfo3
{
    public String name;
    public short minLevel;
    public short maxLevel;
    
    public ItemInfo3() {
        super();
    }
}
