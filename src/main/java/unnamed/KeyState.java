/*
 * Tracks keys as 2-bit groups in two long masks, one group per index from keyToIndex. pressKey
 * sets groups in pendingKeys, while consumeKey and hasKeys read heldKeys; consumeKey with remove,
 * and clearKeys, clear both masks together.
 */
package unnamed;

public final class KeyState {

    public static long pendingKeys;
    public static long heldKeys;

    /**
     * Takes an index; negative values such as keyToIndex's -1 are ignored. Index 3 sets 3L << 6,
     * bits 6 and 7.
     */
    public static void pressKey(int keyCode) {
        if (keyCode >= 0) {
            pendingKeys |= 3L << (keyCode << 1);
        }
    }

    /**
     * A hit means either bit of the index's group is set in heldKeys; with remove the group is
     * cleared in both masks, so later calls miss until it is set again.
     */
    public static final boolean consumeKey(int keyCode, boolean remove) {
        long bit = 3L << (keyCode << 1);
        boolean hit = (heldKeys & bit) != 0;
        if (hit && remove) {
            long mask = ~bit;
            heldKeys &= mask;
            pendingKeys &= mask;
        }
        return hit;
    }

    /**
     * Maps codes 1 to 7 onto indices 0 to 4, 9 and 10, '#' to 21, '*' to 22 and '0' to '9' onto 11
     * to 20, e.g. '7' (55) gives 18; anything else gives -1. Index 22 uses bits 44 and 45, within
     * a long.
     */
    public static int keyToIndex(int keyCode) {
        switch (keyCode) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 9;
            case 7: return 10;
            case 35: return 21;
            case 42: return 22;
            default:
                if (keyCode >= 48 && keyCode <= 57) {
                    return 11 + (keyCode - 48);
                }
                return -1;
        }
    }

    /**
     * Reports whether any key is held and, if so, clears both masks, so an immediate second call
     * returns false.
     */
    public static boolean hasKeys() {
        boolean hadKeys = heldKeys != 0;
        if (hadKeys) {
            clearKeys();
        }
        return hadKeys;
    }

    public static void clearKeys() {
        pendingKeys = 0;
        heldKeys = 0;
    }
}
