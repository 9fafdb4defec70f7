/*
 * Plain data holder with a name and two short level bounds, and no behavior.
 */
package unnamed;

public final class TeleportEntry
{
    public String name;
    public short minLevel;
    public short maxLevel;
    
    public TeleportEntry() {
        super();
    }
}
