/*
 * Keeps a static table of 21 slots of BuffEntry objects and keeps it in step with the server.
 * Opcode 541 replaces the table from the server, opcode 542 zeroes a timer, and setSlot or addSlot
 * write a slot locally and send opcode 540. Entries of the same type that share an id (type 0) or
 * flag (type 1) mirror each other's current and maximum values through refreshSlots. Other methods
 * read the table to build view lists, hide or show type 0 entries by skill cost, or clear entries
 * by type.
 */
package unnamed;

public final class SlotManager implements TaskHandler {

    /**
     * Shared by all instances and static methods; every loop over it uses its length of 21.
     */
    public static BuffEntry[] slots = new BuffEntry[21];

    public SlotManager() {
        MessageBus.registerHandler((short) 541, this);
        MessageBus.registerHandler((short) 542, this);
    }

    public static void setSlot(byte clearMode, Object itemData, byte slotIndex) {
        // Indices of 21 or more are ignored and nothing is sent.
        if (slotIndex < 21) {
            storeSlot(clearMode, itemData, slotIndex);
        }
    }

    public static void refreshSlots(BuffEntry item) {
        int length = slots.length;

        for (int i = 0; i < length; ++i) {
            BuffEntry slot;
            // Skips the source entry itself, so only other slots are updated.
            if ((slot = slots[i]) != item && slot != null
                    && slot.type == item.type) {
                if (slot.type == 1) {
                    if (slot.flag == item.flag) {
                        slot.maxValue = item.maxValue;
                        slot.curValue = item.curValue;
                    }
                } else if (slot.id == item.id && slot.type == 0
                        && slot.id == item.id) {
                    slot.maxValue = item.maxValue;
                    slot.curValue = item.curValue;
                }
            }
        }

    }

    public static Slot[] buildItems() {
        // Each position stays null when the slot is empty, so the result keeps the slot layout.
        Slot[] slotCopy = new Slot[21];

        for (int i = 0; i < slotCopy.length; ++i) {
            Slot slot = new Slot();
            BuffEntry entry;
            if ((entry = slots[i]) != null) {
                slot.first.row = entry.state;
                slot.first.index = entry.iconId;
                slot.index = entry.id;
                slot.name = entry.label;
                slot.value = new Byte(entry.type);
                slotCopy[i] = slot;
            }
        }

        return slotCopy;
    }

    public static Slot[] mergeLists() {
        Slot[] slotCopy = GameItemManager.getSellableItems();
        Slot[] skillItems = SkillHandler.buildSkillItems();
        Slot[] horseViews = HorseManager.buildHorseViews();
        int slotLength = 0;
        int skillLength = 0;
        int horseLength = 0;
        if (slotCopy != null) {
            slotLength = slotCopy.length;
        }

        if (skillItems != null) {
            skillLength = skillItems.length;
        }

        if (horseViews != null) {
            horseLength = horseViews.length;
        }

        // Skills come first, then sellable items, then horse views, and one trailing null is
        // always added: 2 skills, 3 items and no horses give length 6 with index 5 null.
        Slot[] buffer = new Slot[slotLength + skillLength
                + horseLength + 1];
        if (skillLength > 0) {
            System.arraycopy(skillItems, 0, buffer, 0, skillLength);
        }

        if (slotLength > 0) {
            System.arraycopy(slotCopy, 0, buffer, skillLength, slotLength);
        }

        if (horseLength > 0) {
            System.arraycopy(horseViews, 0, buffer, skillLength + slotLength,
                    horseLength);
        }

        return buffer;
    }

    public static void removeType(byte value) {
        for (int i = 0; i < slots.length; ++i) {
            BuffEntry data;
            if ((data = slots[i]) != null && data.type == value) {
                // Refresh runs first; only an entry whose id turns negative afterwards is removed.
                data.refresh();
                if (data.id < 0) {
                    slots[i] = null;
                }
            }
        }

    }

    public final void onEvent(int event, Object data) {
    }

    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 541: {
                PacketReader input = packet;
                byte count;
                // A count of zero or less leaves the table unchanged; a count above 21 stops
                // reading after slot 20.
                if ((count = input.readByte()) > 0) {
                    for (int i = 0; i < count && i < slots.length; ++i) {
                        // a negative marker byte means the slot is empty
                        if (input.readByte() < 0) {
                            slots[i] = null;
                        } else {
                            BuffEntry entry;
                            (entry = new BuffEntry(input.readByte())).source = input.readByte();
                            entry.id = input.readInt();
                            // State is derived from type; types other than 0, 1 and 2 keep the
                            // default state.
                            if (entry.type == 0) {
                                entry.state = 1;
                            } else if (entry.type == 1) {
                                entry.state = GoodsInfo
                                        .mapSocketIndex(entry.source);
                            } else if (entry.type == 2) {
                                entry.state = GoodsInfo.mapSocketIndex((byte) 0);
                            }

                            entry.iconId = input.readByte();
                            if (entry.iconId >= 0) {
                                entry.label = input.readString();
                            }

                            entry.refresh();
                            slots[i] = entry;
                        }
                    }
                    break;
                }
                return;
            }
            case 542:
                resetTimer(packet.readByte(), packet.readInt());
                break;
            default:
                break;
        }

    }

    public static void addSlot(byte clearMode, Object itemData) {
        for (int i = 0; i < slots.length; ++i) {
            // Takes the first empty slot only; when all 21 are filled nothing is stored or sent.
            if (slots[i] == null) {
                storeSlot((byte) 0, itemData, (byte) i);
                return;
            }
        }

    }

    private static void storeSlot(byte clearMode, Object itemData,
                                  byte slotIndex) {
        Packet writer = Packet.obtain((short) 540);
        if (itemData != null) {
            BuffEntry entry = new BuffEntry(clearMode, itemData);

            for (int i = 0; i < slots.length; ++i) {
                BuffEntry existing;
                // Looks for an entry already holding the same type and id so its timer carries
                // over to the new slot; the old slot is left as it is.
                if ((existing = slots[i]) != null && existing.type == entry.type
                        && existing.id == entry.id) {
                    if (entry.type == 1) {
                        // Type 1 entries also need the same flag, so a different flag keeps
                        // searching.
                        if (existing.flag != entry.flag) {
                            continue;
                        }

                        copyState(entry, existing);
                        break;
                    }

                    if (entry.type == 0) {
                        copyState(entry, existing);
                        break;
                    }
                }
            }

            slots[slotIndex] = entry;
            // Opcode 540 body for a filled slot: slot index, type, source and id.
            writer.writeByte((int) slotIndex);
            writer.writeByte((int) entry.type);
            writer.writeByte((int) entry.source);
            writer.writeInt(entry.id);
        } else {
            slots[slotIndex] = null;
            writer.writeByte((int) slotIndex);
            // A type byte of -1 tells the server the slot was cleared.
            writer.writeByte(-1);
        }

        // The packet is sent in both branches, even when the table already held the same value.
        NetworkClient.send(writer);
    }

    private static void copyState(BuffEntry target, BuffEntry source) {
        target.curValue = source.curValue;
        target.maxValue = source.maxValue;
    }

    public static void clearCoins(byte value) {
        for (int i = 0; i < slots.length; ++i) {
            BuffEntry slot;
            if ((slot = slots[i]) != null && slot.type == 0) {
                slots[i] = null;
            }
        }

    }

    public static BuffEntry findSlot(byte skillFlag, int type) {
        if (slots == null) {
            return null;
        }

        for (int i = 0; i < slots.length; ++i) {
            // The first argument is matched against the entry's type and the second against its
            // id; the lowest matching slot wins.
            if (slots[i] != null && slots[i].type == skillFlag
                    && slots[i].id == type) {
                return slots[i];
            }
        }

        return null;
    }

    public static boolean isSlotFree(byte value) {
        // Only slot 3 is checked, whatever the argument.
        if (!hasSlot((byte) 3)) {
            return false;
        }

        BuffEntry entry;
        if ((entry = slots[3]).type != 0) {
            return false;
        }
        SkillInfo skill;
        if ((skill = SkillHandler
                .findActiveSkill(entry.id)) == null) {
            return false;
        }

        // True only when slot 3 holds a type 0 entry whose active skill has category 0.
        if (skill.category == 0) {
            return true;
        }

        return false;
    }

    public static boolean hasSlot(byte index) {
        if (slots.length > index) {
            if (slots[index] != null) {
                return true;
            }
        }
        return false;
    }

    public static void resetTimer(byte skillFlag, int type) {
        BuffEntry entry;
        if ((entry = findSlot(skillFlag, type)) != null) {
            entry.curValue = 0;
            // Pushes the zeroed value to every mirror of this entry as well.
            refreshSlots(entry);
        }
    }

    public static void onSkillUse(GoodsInfo item) {
        for (int i = 0; i < slots.length; ++i) {
            BuffEntry slot;
            if ((slot = slots[i]) != null && slot.type == 1
                    && slot.flag == item.ownerType) {
                // Any matching slot that is still counting down ends the whole method, so later
                // slots are left untouched too.
                if (slot.curValue > 0) {
                    return;
                }

                slot.setMax(item);
                slot.syncValue();
                refreshSlots(slot);
            }
        }

    }

    public static void setAutoFlag(byte value, boolean flag) {
        for (int i = 0; i < slots.length; ++i) {
            BuffEntry slot;
            // Hides every type 0 entry, whatever the arguments.
            if ((slot = slots[i]) != null && slot.type == 0) {
                slot.visible = false;
            }
        }

    }

    public static void updateAvailability() {
        for (int i = 0; i < slots.length; ++i) {
            BuffEntry slot;
            SkillInfo skill;
            if ((slot = slots[i]) != null && slot.type == 0
                    && (skill = SkillHandler.findActiveSkill(slot.id)) != null) {
                // The comparison is strict: a cost of 10 at level 10 hides the entry, at level 11
                // it shows it.
                if (skill.staminaCost < Player.instance.getLevel()) {
                    slot.visible = true;
                } else {
                    slot.visible = false;
                }
            }
        }

    }
}
