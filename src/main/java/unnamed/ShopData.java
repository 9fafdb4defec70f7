/*
 * Holds the server's list of item groups. requestQuestList sends opcode 1170, and the 1171 reply
 * replaces the shared static entries vector and enqueues a -570 event. Lookups return null or
 * false for out-of-range indices. isBondQuest and isSuitable test item names against four leading
 * keywords.
 */
package unnamed;

import java.util.Vector;

public final class ShopData
        implements TaskHandler {

    public static Vector entries = new Vector();

    public ShopData() {
        MessageBus.registerHandler((short) 1171, this);
    }

    /**
     * The return value is always false. The list arrives later, through handlePacket.
     */
    public static boolean requestQuestList() {
        Packet request;
        NetworkClient.send(request = Packet.obtain((short) 1170));
        return false;
    }

    public final void onEvent(int paramInt, Object paramObject) {
    }

    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 1171: {
                // Layout: count byte, then for each group a code int, a label string, a skipped
                // byte and its entries. A count over 127 reads as negative and adds no groups.
                int count = packet.readByte();
                // Old groups are removed first, so the list matches only the latest reply.
                entries.removeAllElements();
                for (int i = 0; i < count; i++) {
                    ItemGroup group = new ItemGroup();
                    group.code = packet.readInt();
                    group.label = packet.readString();
                    packet.readByte();
                    group.items = ShopManager.readEntries(packet);
                    entries.addElement(group);
                }
                MessageBus.enqueue((short) -570, null);
            }
        }
    }

    public static ItemGroup getEntry(int index) {
        if (index >= 0) {
            if (entries != null && entries.size() > index) {
                return (ItemGroup) entries.elementAt(index);
            }
        }
        return null;
    }

    public static Reward getEntryItem(int groupIndex, int itemIndex) {
        final ItemGroup group;
        if ((group = getEntry(groupIndex)) == null) {
            return null;
        }
        final ItemGroup group2 = group;
        int i2 = itemIndex;
        if (itemIndex >= 0) {
            if (i2 < group2.items.length) {
                return group2.items[i2];
            }
        }
        return null;
    }

    /**
     * This is true only in a group labelled "Gắn kết" whose item name starts with a keyword.
     */
    public static boolean isBondQuest(int groupIndex, int itemIndex) {
        final ItemGroup group;
        if ((group = getEntry(groupIndex)) == null) {
            return false;
        } else if (group.label.equals("Gắn kết")) {
            if (itemIndex >= 0) {
                if (itemIndex < group.items.length) {
                    final String name;
                    return matchesKeyword(name = group.items[itemIndex].name);
                }
            }
        }

        return false;
    }

    /**
     * indexOf(...) == 0 tests for a prefix, so only a name that begins with one of the four
     * keywords matches.
     */
    private static boolean matchesKeyword(final String s) {
        if (s.indexOf("Lừa") != 0) {
            if (s.indexOf("Tập các đám mây") != 0) {
                if (s.indexOf("Xuanbing") != 0) {
                    if (s.indexOf("Mu nước") != 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Text that starts with no keyword (not a mount) suits. Otherwise the camp (categoryIndex) * 2
     * picks a two-character slice, so camp 1 takes characters 2 and 3, and only text starting with
     * that slice suits.
     */
    public static boolean isSuitable(String quest) {
        if (!matchesKeyword(quest)) {
            return true;
        }
        final int sub = Player.instance.categoryIndex << 1;
        if (quest.indexOf("Xuanbing lừa đi nước Mu đám mây".substring(sub, sub + 2)) == 0) {
            return true;
        }
        return false;
    }
}
