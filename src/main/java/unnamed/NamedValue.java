/*
 * Pairs an int value with a text label and has no behaviour.
 */
package unnamed;

/**
 * 游戏项常数映射
 */
public final class NamedValue {
	public int value;
	public String label;
}
