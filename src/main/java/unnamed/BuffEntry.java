/*
 * Holds one display entry built from a skill (type 0), an item (type 1) or a Bag (type 2), keeping
 * its id, label, icon and count. The constructor sets shared defaults, then copies fields from the
 * source object. refresh later rereads the count from SkillHandler, GameItemManager or
 * HorseManager, and sets id to -1 when the source is gone. maxValue and curValue form a gauge that
 * percent scales to 0..MAX_LEVEL.
 */
package unnamed;

public final class BuffEntry {
	public static int MAX_LEVEL = 18;
    public byte type;
    public int id;
    public int iconId;
    public byte state;
    public byte stacks;
    public byte source;
    public String label;
    public byte flag;
    public short maxValue;
    public short curValue;
    public boolean visible;

    /**
     * Scales curValue into steps of MAX_LEVEL: with maxValue 100 and curValue 50 the result is
     * 50*18/100 = 9.
     */
    public final int percent() {
        return curValue * MAX_LEVEL / maxValue;
    }

    /**
     * Each byte field that can be unset starts at -1 and visible starts true; the type argument
     * then replaces the -1 default.
     */
    public BuffEntry(byte type) {
        this.type = -1;
        this.iconId = -1;
        this.state = -1;
        this.stacks = -1;
        this.source = -1;
        this.flag = -1;
        this.visible = true;
        this.type = type;
    }

    /**
     * Same defaults as the one-argument constructor, then obj is cast to the class matching type;
     * any other type keeps only the defaults.
     */
    public BuffEntry(byte type, Object obj) {
        this.type = -1;
        this.iconId = -1;
        this.state = -1;
        this.stacks = -1;
        this.source = -1;
        this.flag = -1;
        this.visible = true;
        this.type = type;

        switch (type) {
            case 0: {
                this.loadFromCt(obj);
                break;
            }

            case 1: {
                this.loadFromFd(obj);
                break;
            }

            case 2: {
                Bag bag = (Bag) obj;
                this.id = bag.count;
                this.label = bag.title;
                this.state = GoodsInfo.mapSocketIndex((byte) 0);
                this.iconId = bag.rarity;
                this.stacks = bag.kind;
                break;
            }
        }

    }

    final void loadFromFd(Object obj) {
        GoodsInfo item = (GoodsInfo) obj;
        // An item with a zero or negative count leaves the entry at its defaults, with id 0 and no
        // label.
        if (item.count <= 0)return;
        this.id = item.itemId;
        this.label = item.itemName;
        this.iconId = item.sortKey;
        this.state = item.getCategoryCode();
        int total;
        // The total is capped at 99 so it fits the byte stacks field; 150 items show as 99.
        if ((total = GameItemManager.countItems(item.itemType, item.itemId)) > 99) {
            total = 99;
        }

        this.stacks = (byte) total;
        this.source = item.itemType;
        this.flag = item.ownerType;
        setMax(item);
    }

    public final void setMax(GoodsInfo item) {
        // Example: iconId 8 gives 1000*8/80 = 100.
        this.maxValue = (short)(1000 * item.iconId / 80);
    }

    public final void syncValue() {
        // Fills the gauge, so percent then returns MAX_LEVEL.
        this.curValue = this.maxValue;
    }

    public final void loadFromCt(Object obj) {
        SkillInfo skill = (SkillInfo) obj;
        this.id = skill.skillId;
        this.label = skill.skillName;
        this.iconId = skill.rank;
        this.state = 1;
        this.stacks = (byte) skill.level;
        // Example: cooldownMs 1600 gives 1600/80 = 20.
        this.maxValue = (short)(skill.cooldownMs / 80);
    }

    /**
     * Rereads the live count for the entry's type; an id of -1 afterwards means the skill or horse
     * was not found.
     */
    public final void refresh() {
        if (this.type == 0) {
            SkillInfo skill;
            if ((skill = SkillHandler.findActiveSkill(this.id)) == null) {
                this.id = -1;
            } else {
                this.stacks = (byte) skill.level;
            }
        } else if (this.type == 1) {
            int total;
            if ((total = GameItemManager.countItems(this.source, this.id)) > 99) {
                total = 99;
            }

            this.stacks = (byte) total;
            GoodsInfo item;
            if ((item = GameItemManager.findItem(this.source, this.id)) != null) {
                this.flag = item.ownerType;
            }
        } else if (this.type == 2) {
            Bag bag;
            if ((bag = HorseManager.findHorseById(this.id)) == null) {
                this.id = -1;
            } else {
                this.stacks = (byte) bag.kind;
            }
        }

    }
}
