/*
 * Keeps a shared list of CharacterData records in step with server messages and sends the requests
 * that change it. Creating an Inventory registers it on MessageBus, and handlePacket then either
 * rebuilds the whole list from an 821 message or fills in the skills and equipment of one record
 * from an 824 message. After each change it posts -590 or -580 on MessageBus. The static methods
 * build request packets with an id and send them through NetworkClient. The exp field of each
 * record is derived from item counts in GameItemManager, and recalculateAll recomputes it for
 * every record.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Inventory implements TaskHandler
{
        /**
         * Shared by all instances and static methods; records are matched by their hp field, which
         * holds the id read from the server.
         */
        public static Vector entries;

        public Inventory() {
                // handlePacket handles only 821 and 824; any other opcode reaches the default branch.
                MessageBus.registerHandler((short)821, this);
                MessageBus.registerHandler((short)824, this);
                MessageBus.registerHandler((short) -209, this);
        }

        public final void handlePacket(final PacketReader packetReader) {
                switch (packetReader.opcode) {
                // Replaces the whole list. The count is a signed byte, so a value that reads as
                // negative gives no records.
                case 821: {
                        final PacketReader packetReader2 = packetReader;
                        Inventory.entries.removeAllElements();
                        final byte count = packetReader2.readByte();
                        for (int i = 0; i < count; ++i) {
                                final int id;
                                // An id of -1 marks an empty record; no further fields are read
                                // for it, and nothing is added.
                                if ((id = packetReader2.readInt()) == -1) {
                                        continue;
                                }
                                final CharacterData characterData = new CharacterData();
                                characterData.hp = id;
                                characterData.name = packetReader2.readString();
                                // This field is read only to keep the reader in step and is
                                // discarded.
                                packetReader2.readInt();
                                characterData.mp = packetReader2.readInt();
                                characterData.gender = packetReader2.readShort();
                                Inventory.entries.addElement(characterData);
                        }
                        // -590 is posted after the list changes here and in removeEntry.
                        MessageBus.enqueue((short) -590, null);
                        return;
                }
                // Fills in details for one existing record, found by a linear search on hp. If the
                // id is unknown, the method returns before reading the rest of the packet.
                case 824: {
                        final PacketReader packetReader3 = packetReader;
                        final int hp = packetReader3.readInt();
                        int foundIndex = 0;
                        int searchIndex = 0;
                        while (true) {
                                if (searchIndex >= Inventory.entries.size()) {
                                        foundIndex = -1;
                                        break;
                                }
                                final CharacterData characterData2 = (CharacterData)Inventory.entries.elementAt(searchIndex);
                                if (characterData2.hp == hp) {
                                        foundIndex = searchIndex;
                                        break;
                                }
                                ++searchIndex;
                        }
                        if (foundIndex == -1) {
                                return;
                        }
                        final CharacterData characterData6 = (CharacterData)Inventory.entries.elementAt(foundIndex);
                        characterData6.hp = hp;
                        packetReader3.readInt();
                        packetReader3.readInt();
                        characterData6.gender = packetReader3.readShort();
                        characterData6.job = packetReader3.readShort();
                        // A count byte that reads as negative makes this array allocation throw
                        // NegativeArraySizeException.
                        final byte skillTotal = packetReader3.readByte();
                        characterData6.skills = new PlayerRecord2[skillTotal];
                        // exp becomes the smallest whole ratio of item count to slot over all
                        // skills. For example, slot 2 with 7 items gives 3 and slot 5 with 20
                        // items gives 4, so exp is 3. Skills with slot 0 are skipped to avoid
                        // dividing by zero, and if none remain exp stays Integer.MAX_VALUE.
                        characterData6.exp = Integer.MAX_VALUE;
                        int skillCount = 0;
                        for (int i = 0; i < skillTotal; ++i) {
                                final PlayerRecord2 playerRecord2;
                                (playerRecord2 = new PlayerRecord2()).slot = packetReader3.readByte();
                                playerRecord2.group = packetReader3.readByte();
                                playerRecord2.team = packetReader3.readByte();
                                playerRecord2.level = packetReader3.readInt();
                                playerRecord2.kind = packetReader3.readByte();
                                playerRecord2.name = packetReader3.readString();
                                playerRecord2.rank = packetReader3.readByte();
                                playerRecord2.index = GameItemManager.countItems(playerRecord2.kind, playerRecord2.level);
                                int ratio;
                                if (playerRecord2.slot != 0 && (ratio = playerRecord2.index / playerRecord2.slot) < characterData6.exp) {
                                        characterData6.exp = ratio;
                                }
                                characterData6.skills[i] = playerRecord2;
                                ++skillCount;
                        }
                        // skillCount always equals skillTotal here, so this yields a new array of
                        // the same length with the same elements.
                        characterData6.skills = resizeArray(skillCount, characterData6.skills);
                        int equipmentCount = 0;
                        final byte equipmentTotal = packetReader3.readByte();
                        characterData6.equipment = new PlayerRecord2[equipmentTotal];
                        for (int i = 0; i < equipmentTotal; ++i) {
                                final PlayerRecord2 playerRecord3;
                                (playerRecord3 = new PlayerRecord2()).slot = packetReader3.readByte();
                                playerRecord3.group = packetReader3.readByte();
                                playerRecord3.team = packetReader3.readByte();
                                playerRecord3.level = packetReader3.readInt();
                                playerRecord3.kind = packetReader3.readByte();
                                playerRecord3.name = packetReader3.readString();
                                playerRecord3.rank = packetReader3.readByte();
                                characterData6.equipment[i] = playerRecord3;
                                ++equipmentCount;
                        }
                        characterData6.equipment = resizeArray(equipmentCount, characterData6.equipment);
                        // Putting the record back at its own index keeps the list order and
                        // position unchanged.
                        Inventory.entries.removeElementAt(foundIndex);
                        Inventory.entries.insertElementAt(characterData6, foundIndex);
                        MessageBus.enqueue((short) -580, null);
                        break;
                }
                default:
                        break;
                }
        }

        /**
         * Copies elements to the same indexes, leaving null slots null. size must be at least
         * array.length, or the copy goes out of bounds.
         */
        private static PlayerRecord2[] resizeArray(int size, PlayerRecord2[] array) {
                final PlayerRecord2[] array2 = new PlayerRecord2[size];
                for (int i = 0; i < array.length; ++i) {
                        if (array[i] != null) {
                                array2[i] = array[i];
                        }
                }
                return array2;
        }

        public static void requestList() {
                final Packet obtain = Packet.obtain((short)820);
                NetworkClient.send(obtain);
        }

        /**
         * Returns false and asks the server for details when neither skills nor equipment has been
         * loaded. After an 824 message both arrays are non-null, even when empty, so later calls
         * return true.
         */
        public static boolean requestIfEmpty(final CharacterData characterData) {
                if (characterData.skills == null && characterData.equipment == null) {
                        final Packet obtain = Packet.obtain((short)823);
                        obtain.writeInt(characterData.hp);
                        NetworkClient.send(obtain);
                        return false;
                }
                return true;
        }

        /**
         * Only the first record with a matching hp is removed. The removal packet is sent and -590
         * posted even when no record matched.
         */
        public static void removeEntry(final int id) {
                final int target = id;
                for (int i = 0; i < Inventory.entries.size(); ++i) {
                        final CharacterData characterData = (CharacterData)Inventory.entries.elementAt(i);
                        if (characterData.hp == target) {
                                Inventory.entries.removeElementAt(i);
                                break;
                        }
                }
                MessageBus.enqueue((short) -590, null);
                final Packet obtain = Packet.obtain((short)825);
                obtain.writeInt(id);
                NetworkClient.send(obtain);
        }

        public static void requestDetail(final int id) {
                final Packet obtain = Packet.obtain((short)826);
                obtain.writeInt(id);
                NetworkClient.send(obtain);
        }

        public final void onEvent(final int code, final Object o) {
        }

        /**
         * Repeats the exp calculation from the 824 handler for every record, using current item
         * counts, so exp stays in step with GameItemManager. Records without skills are left at
         * Integer.MAX_VALUE.
         */
        public static void recalculateAll() {
                final Enumeration elements = Inventory.entries.elements();
                while (elements.hasMoreElements()) {
                        final CharacterData characterData = (CharacterData)elements.nextElement();
                        characterData.exp = Integer.MAX_VALUE;
                        if (characterData.skills == null) {
                                continue;
                        }
                        for (int i = 0; i < characterData.skills.length; ++i) {
                                final PlayerRecord2 playerRecord2 = characterData.skills[i];
                                playerRecord2.index = GameItemManager.countItems(playerRecord2.kind, playerRecord2.level);
                                final int ratio;
                                if (playerRecord2.slot != 0 && (ratio = playerRecord2.index / playerRecord2.slot) < characterData.exp) {
                                        characterData.exp = ratio;
                                }
                        }
                }
        }

        static {
                // The list exists from class load, so the static methods work even before any
                // instance has been created.
                Inventory.entries = new Vector<Object>();
        }
}
