package unnamed;

// A pair of int and object slot arrays; each is allocated only for a positive size.
public final class SlotArrays {
    public int[] intSlots;
    public Object[] objectSlots;

    /**
     * A zero or negative count leaves that array null, so callers must check.
     */
    public SlotArrays(int intCount, int objectCount) {
        if (intCount > 0) {
            intSlots = new int[intCount];
        }
        if (objectCount > 0) {
            objectSlots = new Object[objectCount];
        }
    }
}
