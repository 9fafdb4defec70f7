/*
 * Plain data holder for a named entry with a category, a count, a min/max value range and a
 * position and size.
 */
package unnamed;

public final class BattlefieldEntry {
    public String name;
    public byte category;
    public int count;
    public int maxValue;
    public int minValue;
    public int posX;
    public int posY;
    public int width;
    public int height;
}
