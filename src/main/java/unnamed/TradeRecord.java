package unnamed;

/**
 * Plain data holder with no behavior of its own.
 */
public final class TradeRecord {
	public byte kind;
	public byte grade;
	public String name;
	public byte tier;
	public byte rank;
	public int amount;
}
