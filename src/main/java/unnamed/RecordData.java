/*
 * Plain mutable record of ids, counts, a type and two texts.
 */
package unnamed;

public final class RecordData {
    public int id;
    public int level;
    public int count;
    public byte type;
    public String text = "";
    public String description;
}
