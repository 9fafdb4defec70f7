/*
 * Plain data record; unit starts empty, other fields take Java defaults.
 */
package unnamed;

public final class Achievement {
    public String description;
    public int price;
    public String unit = "";
    public short category;
    public boolean enabled;
    public GoodsInfo[] subItems;
}
