package unnamed;

/**
 * 物品记录类 / Item record structure
 * 存储物品的基本定义信息 / Store basic item definition
 */
public final class ItemRecord {
	/** 物品名称 (F) / Item title */
	public String title;
	/** 物品描述 (F) / Item description */
	public String description;
	/** 物品等级 (s) / Item level */
	public int level;
	/** 标志位 (T) / Flag bits */
	public short flags;
}
