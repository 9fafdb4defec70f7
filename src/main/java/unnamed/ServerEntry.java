package unnamed;

/**
 * Plain holder of a server list entry: display strings and a status byte; no behavior.
 */
public final class ServerEntry {
    public String displayName;
    public String name;
    public String address;
    public byte status;
}
