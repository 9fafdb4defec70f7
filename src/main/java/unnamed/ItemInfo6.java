package unnamed;

/**
 * Plain holder of display strings and a kind byte; no behavior.
 */
public final class ItemInfo6 {
    public String title;
    public String subtitle;
    public String value;
    public byte kind;
}
