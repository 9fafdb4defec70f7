package unnamed;

// A loot-roll entry from packet 130; its countdown runs in a SlotTable slot.
public final class SkillSlot {
    public int itemId;
    public byte rarity;
    public int count;
    public int price;
    public byte slot;
    public String name;
    public byte ownerSlot;
    public byte flags;
    public byte quality;
    public int timerId = -1;

    public SkillSlot(int itemId) {
        this.itemId = itemId;
    }

    public final void startTimer(byte seconds) {
        this.timerId = SlotTable.allocSlot(seconds * 1000);
    }

    /**
     * -1 once the slot has run out, so the caller drops the entry.
     */
    public final int getSecondsLeft() {
        int ms = SlotTable.getSlot(this.timerId);
        return ms <= 0 ? -1 : ms / 1000;
    }
}
