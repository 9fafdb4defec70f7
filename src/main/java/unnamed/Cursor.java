/*
 * Mutable selection position; index, row and column each start at -1.
 */
package unnamed;

public final class Cursor {
    public int index = -1;
    public byte row = -1;
    public byte column = -1;
}
