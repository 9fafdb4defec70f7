/*
 * Holds one list row's index, map id, nickname, level and state, and renders it as the nickname,
 * the AttrNames name for mapId and "+level".
 */
package unnamed;

/**
 * 列表可见对象
 */
public final class ListEntry {
	public int index = -1;

	public int mapId = -1;

	public String nickname = "";

	public int level = 0;

	public byte state = -1;

	public ListEntry(int index) {
		this.index = index;
	}

	public final String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append(nickname).append("  ").append(AttrNames.nameOf(mapId)).append("+").append(level);
		return builder.toString();
	}
}
