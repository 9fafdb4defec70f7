/*
 * Holds a fixed-size array of strings together with a title, a selection index (-1 for none) and a
 * Cursor. allocSlots must run before setSlot. getSlot returns "" when nothing is allocated or the
 * index is out of range.
 */
package unnamed;

public final class StringSlots {
    public int selected;
    public Cursor buffer;
    public String title;
    String[] slots;

    public StringSlots() {
        this.title = "";
        this.selected = -1;
        this.buffer = new Cursor();
    }

    public final void allocSlots(int len) {
        // The old array is dropped first, so a rejected length leaves no slots.
        this.slots = null;
        if (len <= 0) {
            throw new IllegalArgumentException("len can not be passive");
        }

        this.slots = new String[len];
    }

    /**
     * This throws NullPointerException before allocation and IllegalArgumentException for an
     * out-of-range index.
     */
    public final void setSlot(int index, String s) {
        if (this.slots == null) {
            throw new NullPointerException("len can not be passive");
        }
        if (index >= 0 && index < this.slots.length) {
            this.slots[index] = s;
        } else {
            throw new IllegalArgumentException("len can not be passive");
        }
    }

    public final String getSlot(int index) {
        if (this.slots == null) {
            return "";
        } else if (index >= 0 && index < this.slots.length) {
            return this.slots[index];
        } else {
            return "";
        }
    }
}
