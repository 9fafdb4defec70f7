package unnamed;

/**
 * All fields are public and the constructor sets none, so nodes starts as null.
 */
public final class ServerGroup {

    public String name;
    public short id;
    public short order;
    public ItemInfo5[] nodes;

    public ServerGroup() {}
}
