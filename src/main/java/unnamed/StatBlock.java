/*
 * Plain data record; every field starts at its Java default value.
 */
package unnamed;

public final class StatBlock {
    public int level;
    public int maxLevel;
    public String name;
    public int[] values;
    public int[] weights;
    public int cost;
}
