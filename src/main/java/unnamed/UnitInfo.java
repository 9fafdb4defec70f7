/*
 * Holds one unit's display and trade data. applyValue sets values on matching effect records and
 * posts a HUD message for them. compareTo gives an ordering by priority, then state, then weight.
 */
package unnamed;

public final class UnitInfo {

    public int typeId;
    public String label;
    public String description;
    public String iconName;
    public short weight = 1;
    /**
     * Default priority; compareTo treats -125 specially only for the other unit.
     */
    public byte priority = -126;
    public byte state = 0;
    public boolean locked = false;
    public boolean visible = true;
    public RecordData[] effects;
    public String extra;
    public int level;
    public ItemData[] requirements;
    public String tip;
    public int price;
    public ItemData[] costs;
    /**
     * Shared zero-length array, one instance for all uses.
     */
    public static final ItemData[] EMPTY = new ItemData[0];
    public int duration;
    public NamedValue[] drops;
    public int cooldown;

    public final void applyValue(byte buffType, int buffId, int value) {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                RecordData item;
                if ((item = this.effects[i]) != null
                        && item.type == buffType && item.count == buffId) {
                    // The value -123 resets the id to the record's level instead of storing the
                    // number.
                    if (value == -123) {
                        item.id = item.level;
                    } else {
                        item.id = value;
                    }

                    // The message is shown only when the description is not empty and the new id
                    // is above zero.
                    if (item.description != null && !item.description.equals("")
                            && item.id > 0) {
                        String message = item.description + "/L" + item.id + "l/"
                                + " /Z2614z/" + "/L" + item.level + "l/";
                        MainHud.addEffect(message, (byte) 0);
                    }
                }
            }

        }
    }

    public final int compareTo(UnitInfo other) {
        int priorityDiff;
        if (this.priority == other.priority) {
            if (other.state == this.state) {
                // Same priority and state: lighter units sort first, so weights 1 and 3 give -2.
                priorityDiff = this.weight - other.weight;
            } else {
                // Different state: the higher state sorts first.
                priorityDiff = other.state - this.state;
            }
        } else if (other.priority == -125) {
            // When the other unit's priority is -125 and this one's differs, this unit sorts after
            // it; this case is checked only for the other unit.
            priorityDiff = 1;
        } else {
            priorityDiff = this.priority - other.priority;
        }

        return priorityDiff;
    }
}
