/*
 * Hands out indexes into a shared, growable int table. allocSlot stores a value in the first entry
 * holding -2 or less, or else appends one element. freeSlot writes -2 to mark an entry reusable,
 * and getSlot reads an entry.
 */
package unnamed;

/**
 * 全局可回收槽位表。
 * 值 <= -2 视为空槽，可被新分配覆盖。
 */
public final class SlotTable {
    /**
     * Null until the first allocSlot, and it never shrinks. Storing a value of -2 or less leaves
     * that entry free for the next allocation.
     */
    static int[] slots;

    public static int allocSlot(int value) {
        if(SlotTable.slots == null) {
            SlotTable.slots = new int[1];
            SlotTable.slots[0] = value;
            return 0;
        }

        for(int i = 0; i < SlotTable.slots.length; ++i) {
            if(SlotTable.slots[i] <= -2) {
                SlotTable.slots[i] = value;
                return i;
            }
        }

        int[] old = SlotTable.slots;
        SlotTable.slots = new int[old.length + 1];
        System.arraycopy(old, 0, SlotTable.slots, 0, old.length);
        SlotTable.slots[old.length] = value;
        return old.length;
    }

    /**
     * Gives -1 when the table is null or the index is out of range.
     */
    public static int getSlot(int slot) {
        if(slots == null) {
            return -1;
        }
        if(slot >= 0 && slot < slots.length) {
            return slots[slot];
        }
        return -1;
    }

    public static void freeSlot(int slot) {
        if(slots == null) {
            return;
        }

        if(slot >= slots.length || slot < 0) {
            return;
        }

        slots[slot] = -2;
    }
}
