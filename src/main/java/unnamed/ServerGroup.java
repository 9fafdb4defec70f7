/*
 * Plain holder for a named group of Achievement nodes with completed and total counts.
 */
package unnamed;

public final class ServerGroup {

    public String name;
    public short completed;
    public short total;
    public Achievement[] nodes;

    public ServerGroup() {}
}
