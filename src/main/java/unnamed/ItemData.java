package unnamed;

public final class ItemData {

    public int id;

    public byte kind;

    public int amount;

    public byte level;

    public byte quality;

    public byte star;

    /**
     * Initializes a new ItemData instance with all fields set to -1.
     */
    public ItemData() {
        this.id = -1;
        this.kind = -1;
        this.amount = -1;
        this.level = -1;
        this.quality = -1;
        this.star = -1;
    }
}
