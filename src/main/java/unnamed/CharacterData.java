package unnamed;

/**
 * 角色数据类 / Character data structure
 * 存储玩家角色的基本信息 / Store player character basic information
 */
public final class CharacterData {
	/**
	 * Plain data holder with no behaviour of its own. Its fields are set by other code.
	 */
	public String name;
	public int exp;
	public int hp;
	public int mp;
	public short gender;
	public short job;
	public PlayerRecord2[] equipment;
	public PlayerRecord2[] skills;
}
