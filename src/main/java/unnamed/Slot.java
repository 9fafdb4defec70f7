/*
 * Holds a name, an index (-1 by default), two Cursor instances and an untyped value.
 */
package unnamed;

public final class Slot {

	public String name = "";  // 名称
	public int index = -1;

	public Cursor first = new Cursor();
	public Cursor second = new Cursor();
	public Object value;
}
