package unnamed;

// A coded, labelled group of reward entries.
public final class ItemGroup {
    public int code;
    public String label;
    /**
     * May be null; nothing here allocates or sizes it.
     */
    public Reward[] items;
}
