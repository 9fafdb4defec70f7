/*
 * Holds one item's fields as public values and maps its codes to display positions and colours.
 * getCategoryCode, getEquipPos and mapPetSlot translate type, subType or slot codes into small
 * position numbers, and money (kind 5) is forced to 12. getQualityColor and getQualityHex give the
 * same five quality colours as an int and as the "0x" text used in chat markup. copy builds a new
 * instance carrying most scalar fields.
 */
package unnamed;

/**
 * 游戏道具数据
 */
public final class GoodsInfo {
    public int itemId;
    public String itemName;
    public int count;
    public byte itemType;
    public byte equipSlot;
    public int extraValue;
    public byte sortKey;
    public short durability;
    public int level;
    public int expValue;
    public ItemDescriptor descriptor;
    
    public short strength = 0;
    public short agility = 0;
    public short intelligence = 0;
    public byte socketIndex = -1;
    /**
     * Kind 5 marks money for isMoney and getCategoryCode.
     */
    public byte kind = -1;
    /**
     * Values 0 to 4 select colours in getQualityColor and getQualityHex.
     */
    public byte quality;
    public byte subType = -1;
    public boolean bound;
    public boolean tradable;
    public short weight;
    public byte slotIndex = -1;
    public byte grade = -1;
    public byte enhanceLevel = -1;
    public short defense;
    public short attack;
    public short bonusHp;
    public short bonusMp;
    public byte rarity = -1;
    public boolean stackable;
    public boolean usable;
    public boolean unique;

    public String description = "";
    public short bonusDefense;

    public byte reqLevel;
    public short bonusSpeed;
    public short bonusLuck;
    public short iconId = -1;

    public byte stackSize = 1;
    public byte ownerType = -1;
    public StatBlock ownerRef;

    /**
     * Money returns 12; otherwise itemType 0, 1 or 2 gives 2, 3 or 4, and anything else gives -1.
     */
    public final byte getCategoryCode() {
        if (isMoney()) {
            return 12;
        }
        return mapSocketIndex(itemType);
    }

    public static byte mapSocketIndex(byte socket) {
        byte result = -1;
        switch (socket) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 3;
                break;
            case 2:
                result = 4;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Outside 0 to 4 this returns 0 while getQualityHex returns white, so the two differ only for
     * unknown qualities.
     */
    public static int getQualityColor(byte quality) {
        int result = 0;
        switch (quality) {
            case 0:
                result = 16711678;
                break;
            case 1:
                result = 8322816;
                break;
            case 2:
                result = 54015;
                break;
            case 3:
                result = 15728895;
                break;
            case 4:
                result = 0xFFcf00;
                break;
            default:
                break;
        }
        return result;
    }

    public static String getQualityHex(byte quality) {
        switch (quality) {
            case 0:
                return "0xfefffe";
            case 1:
                return "0x7eff00";
            case 2:
                return "0x00d2ff";
            case 3:
                return "0xf000ff";
            case 4:
                return "0xffcf00";
            default:
                break;
        }
        return "0xffffff";
    }

    /**
     * Only itemType 1 and 2 count as wearable, the two types getEquipPos distinguishes.
     */
    public final boolean isWearable() {
        return itemType == 2 || itemType == 1;
    }

    public final boolean isMoney() {
    	if(kind ==5 ){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * itemType 1 always gives 7; otherwise subTypes 0 to 10 map to distinct positions from 0 to
     * 11, skipping 7. Any other subType prints a line and returns 0, the same position as subType
     * 3.
     */
    public final byte getEquipPos() {
        byte pos = 0;
        if (itemType == 1) {
            return 7;
        }
        switch (subType) {
            case 0:
                pos = 8;
                break;
            case 1:
                pos = 1;
                break;
            case 7:
                pos = 6;
                break;
            case 6:
                pos = 5;
                break;
            case 8:
                pos = 4;
                break;
            case 3:
                pos = 0;
                break;
            case 2:
                pos = 3;
                break;
            case 10:
                pos = 2;
                break;
            case 4:
                pos = 9;
                break;
            case 5:
                pos = 10;
                break;
            case 9:
                pos = 11;
                break;
            default:
                System.out.println("GameItem.getEquipPos() type miss match " + subType);
        }
        return pos;
    }

    /**
     * Slots 1 to 4 map to 8 to 11; any other slot returns -1.
     */
    public static byte mapPetSlot(byte slot) {
        switch (slot) {
            case 1:
                return 8;
            case 2:
                return 9;
            case 3:
                return 10;
            case 4:
                return 11;
            default:
                break;
        }
        return -1;
    }

    /**
     * Pet items are type 2 with a subType above 10, beyond the range getEquipPos maps.
     */
    public final boolean isPetItem() {
        if(itemType == 2 && subType > 10){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * descriptor, strength, agility, intelligence, tradable, bonusSpeed, iconId, stackSize,
     * ownerType and ownerRef are not copied and keep their defaults in the result.
     */
    public final GoodsInfo copy() {
        GoodsInfo result = new GoodsInfo();
        result.subType = subType;
        result.level = level;
        result.expValue = expValue;
        result.slotIndex = slotIndex;
        result.unique = unique;
        result.bound = bound;
        result.usable = usable;
        result.grade = grade;
        result.itemId = itemId;
        result.description = description;
        result.bonusLuck = bonusLuck;
        result.sortKey = sortKey;
        result.reqLevel = reqLevel;
        result.extraValue = extraValue;
        result.stackable = stackable;
        result.socketIndex = socketIndex;
        result.bonusDefense = bonusDefense;
        result.kind = kind;
        result.bonusMp = bonusMp;
        result.bonusHp = bonusHp;
        result.durability = durability;
        result.itemName = itemName;
        result.rarity = rarity;
        result.defense = defense;
        result.attack = attack;
        result.equipSlot = equipSlot;
        result.quality = quality;
        result.weight = weight;
        result.count = count;
        result.itemType = itemType;
        result.enhanceLevel = enhanceLevel;
        return result;
    }

    public final boolean isCharm() {
        if (subType == 10) {
            return true;
        }
        return false;
    }

    /**
     * Repeats the field initializers and also sets sortKey to -1, which the declaration leaves at
     * 0.
     */
    public GoodsInfo() {
        description = "";
        sortKey = -1;
        socketIndex = -1;
        kind = -1;
        itemName = "";
        subType = -1;
        slotIndex = -1;
        grade = -1;
        enhanceLevel = -1;
        rarity = -1;
        iconId = -1;
		stackSize = 1;
    }
}
