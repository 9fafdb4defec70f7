/*
 * Plain data holder whose slot and level start at -1 and whose other fields keep Java defaults.
 */
package unnamed;

public final class PlayerRecord2 {
    public String name;
    public byte kind;
    public int team;
    public int index;
    public int slot;
    public byte group;
    public byte rank;
    public int level = -1;

    public PlayerRecord2() {
        this.slot = -1;
    }
}
