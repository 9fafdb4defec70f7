/*
 * Keeps the client's friend, pending and recent-contact lists in three shared static Vectors of
 * SlotArrays records, filled from server packets that MessageBus routes to handlePacket by opcode.
 * Each record holds the player id in intSlots[0], the name in objectSlots[0] and further bytes
 * read by readFriendEntry. intSlots[1] picks the list: 70 goes to friends and 66 goes to pending,
 * which the 515 handler treats as the block list. After most list changes the class enqueues event
 * 519 so listeners can redraw. The static getters turn the lists into StringSlots rows for
 * display, the send methods build outgoing request packets, and clearAll empties every list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class FriendManager implements TaskHandler {
    /**
     * Entries whose intSlots[1] is 70; searched by id in findEntry and by name in removeFriend.
     */
    public static Vector friends = new Vector();
    /**
     * Entries whose intSlots[1] is 66; the 515 handler removes from here when actionType is 0.
     */
    public static Vector pending = new Vector();
    /**
     * Newest-first records from opcode 518, deduplicated by name and capped in handlePacket.
     */
    public static Vector recentRequests = new Vector();
    /**
     * Replaced by opcode 231 and read only when getFriendItems is asked for type 67; it stays null
     * until that packet arrives.
     */
    public static SlotArrays currentPlayer;

    /**
     * showMessage picks the row from the error code and the column from playerType: column 0 when
     * the 513 type code is not 66, and column 1 when it is. Each row therefore needs two strings.
     */
    private String[][] messages = {
        { "Bạn có thể thêm bạn", "Bạn không có thể bảo vệ riêng của họ" },
        { "Người chơi là bạn của bạn", "Người chơi có được lá chắn của bạn" },
        { "Tên bạn cung cấp không phù hợp, truy vấn là ít hơn so với người chơi", "Tên bạn cung cấp không phù hợp, truy vấn là ít hơn so với người chơi" },
        { "Bạn không thể thêm một cầu thủ đối phương để trở thành bạn bè", "Bạn không có thể bảo vệ các cầu thủ đối phương" },
        { "Danh sách bạn bè của bạn là đầy đủ, xin vui lòng làm sạch", "Danh sách lá chắn của bạn là đầy đủ, xin vui lòng làm sạch" }
    };

    /**
     * Every code registered here needs a case in handlePacket or onEvent. -58 has its case in
     * onEvent.
     */
    public FriendManager() {
        MessageBus.registerHandler((short) 513, this);
        MessageBus.registerHandler((short) 515, this);
        MessageBus.registerHandler((short) 517, this);
        MessageBus.registerHandler((short) 518, this);
        MessageBus.registerHandler((short) -58, this);
        MessageBus.registerHandler((short) 511, this);
        MessageBus.registerHandler((short) 231, this);
    }

    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 231:
                // A fresh record is built each time, so an earlier currentPlayer is replaced
                // rather than updated.
                currentPlayer = RecordCache.createSmallTable();
                readFriendEntry(packet, currentPlayer);
                MessageBus.enqueue((short) 519, null);
                break;

            case 511: // Friend status response
                // All three values are read before the lookup, so the reader is consumed even when
                // the id is unknown.
                int friendId = packet.readInt();
                byte statusUpdate = packet.readByte();
                byte flagUpdate = packet.readByte();

                SlotArrays entry;
                // findEntry searches friends before pending, so a status for an id in either list
                // is applied.
                if ((entry = findEntry(friendId)) != null) {
                    // A negative status leaves intSlots[6] unchanged, while the flag in
                    // intSlots[2] is always overwritten. For example, status -1 with flag 3 keeps
                    // the old status and sets slot 2 to 3.
                    if (statusUpdate >= 0) {
                        entry.intSlots[6] = statusUpdate;
                    }
                    entry.intSlots[2] = flagUpdate;

                    // The chat notice appears only for entries in the 70 group and only when a
                    // real status arrived; status 0 selects the first text.
                    if (entry.intSlots[1] == 70 && statusUpdate >= 0) {
                        String statusText = entry.intSlots[6] == 0 ? "On-line." : "Mới.";
                        MainHud.addMessage(new StringBuffer()
                                .append("好友/Y0x00ff00")
                                .append(entry.objectSlots[0])
                                .append("y/")
                                .append(statusText)
                                .toString());
                    }
                    // The refresh fires only when the id was found; an unknown id returns
                    // silently.
                    MessageBus.enqueue((short) 519, null);
                }
                return;

            case 513: // Friend update
                byte typeCode = packet.readByte();
                byte resultCode = packet.readByte();
                byte errorCode = packet.readByte();
                // Type 66 puts the new record in pending and drops a same-named entry from
                // friends, and any other code does the reverse, so the name moves between lists
                // instead of appearing in both.
                boolean isFriend = (typeCode == 66);

                // Only a success result is followed by a name and a full entry; on failure nothing
                // more is read and only the dialog is shown.
                if (resultCode == 1) {
                    String addedFriendName = packet.readString();
                    SlotArrays newEntry = RecordCache.createSmallTable();
                    readFriendEntry(packet, newEntry);

                    if (!isFriend) {
                        friends.addElement(newEntry);
                        removePending((String) newEntry.objectSlots[0]);
                    } else {
                        pending.addElement(newEntry);
                        removeFriend((String) newEntry.objectSlots[0]);
                    }
                    // playerType is 1 for type 66 and 0 otherwise, which selects the column of
                    // messages inside showMessage.
                    showMessage(errorCode, (byte) (isFriend ? 1 : 0), addedFriendName);
                    MessageBus.enqueue((short) 519, null);
                } else {
                    showMessage(errorCode, (byte) (isFriend ? 1 : 0), null);
                }
                return;

            case 515: // Friend remove/unblock result
                String playerName = packet.readString();
                byte actionType = packet.readByte();
                byte actionResult = packet.readByte();
                // msg stays empty when an unblock fails, so the dialog below shows an empty string
                // in that case.
                String msg = "";

                if (actionType == 0) {
                    // Removed from the block list
                    if (actionResult == 1) {
                        msg = new StringBuffer()
                                .append("您已取消了对/Y0x00ff00")
                                .append(playerName)
                                .append("y/的屏蔽。")
                                .toString();
                    }
                    // The local entry is removed whatever the result, as in the friend branch
                    // below.
                    removePending(playerName);
                } else {
                    // Removed from the friend list
                    if (actionResult == 1) {
                        msg = new StringBuffer()
                                .append("操作成功，/Y0x00ff00")
                                .append(playerName)
                                .append("y/已不是您的好友。")
                                .toString();
                    } else {
                        msg = new StringBuffer()
                                .append("删除好友/Y0x00ff00")
                                .append(playerName)
                                .append("y/失败")
                                .toString();
                    }
                    removeFriend(playerName);
                }
                UIManager.createDialogWithoutId(msg);
                MessageBus.enqueue((short) 519, null);
                return;

            case 517: // Full friend list update
                readFriendList(packet);
                return;

            case 518: // Recent list update
                // Recent records carry only the id, the name and a status byte, unlike the full
                // layout read by readFriendEntry.
                SlotArrays entryUpdate = RecordCache.createSmallTable();
                entryUpdate.intSlots[0] = packet.readInt();
                entryUpdate.objectSlots[0] = packet.readString();
                entryUpdate.intSlots[6] = packet.readByte();

                // A name already present is not moved to the front, and its stored status is not
                // updated.
                if (!containsRecent((String) entryUpdate.objectSlots[0])) {
                    recentRequests.insertElementAt(entryUpdate, 0);
                    // Inserting and then trimming keeps at most 15 entries: with 15 stored, the
                    // insert makes 16 and the oldest, at the end, is dropped.
                    if (recentRequests.size() >= 16) {
                        recentRequests.removeElementAt(recentRequests.size() - 1);
                    }
                }
                // The refresh fires even when the name was a duplicate and nothing changed.
                MessageBus.enqueue((short) 519, null);
                return;

            default:
                return;
        }
    }

    /**
     * Linear search by id, first through friends and then through pending, returning the first
     * match or null. Null elements are skipped.
     */
    private static SlotArrays findEntry(int id) {
        Enumeration enumeration = friends.elements();
        SlotArrays fe;

        while (enumeration.hasMoreElements()) {
            fe = (SlotArrays) enumeration.nextElement();
            if (fe != null && fe.intSlots[0] == id) {
                return fe;
            }
        }

        enumeration = pending.elements();
        while (enumeration.hasMoreElements()) {
            fe = (SlotArrays) enumeration.nextElement();
            if (fe != null && fe.intSlots[0] == id) {
                return fe;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive name match over recentRequests.
     */
    private static boolean containsRecent(String name) {
        for (int i = 0; i < recentRequests.size(); i++) {
            SlotArrays fe = (SlotArrays) recentRequests.elementAt(i);
            if (fe.objectSlots[0].equals(name)) return true;
        }
        return false;
    }

    /**
     * type is the 513 error code. Codes -56 and -53 to -50 pick a row of messages, -55 and -54
     * build text around playerName, and any other code shows nothing. playerType must be 0 or 1 to
     * index a column.
     */
    private void showMessage(byte type, byte playerType, String playerName) {
        String msg;
        switch (type) {
            case -56: // list full
                UIManager.createDialogWithoutId(messages[4][playerType]);
                return;

            case -55: // friend added
                msg = new StringBuffer()
                        .append("添加好友成功。/Y0x00ff00")
                        .append(playerName)
                        .append("y/成为您的好友。")
                        .toString();
                UIManager.createDialogWithoutId(msg);
                return;

            case -54: // player blocked
                msg = new StringBuffer()
                        .append("屏蔽玩家成功。/Y0x00ff00")
                        .append(playerName)
                        .append("y/已被您屏蔽。")
                        .toString();
                UIManager.createDialogWithoutId(msg);
                return;

            case -53:
                UIManager.createDialogWithoutId(messages[0][playerType]);
                return;

            case -52:
                UIManager.createDialogWithoutId(messages[3][playerType]);
                return;

            case -51:
                UIManager.createDialogWithoutId(messages[2][playerType]);
                return;

            case -50:
                UIManager.createDialogWithoutId(messages[1][playerType]);
                return;

            default:
                return;
        }
    }

    /**
     * The reads follow the entry layout: an int id, a string name, then six bytes stored into
     * slots 1, 6, 2, 3, 4 and 5 in that order. Reordering them would shift every later field.
     */
    private static void readFriendEntry(PacketReader packet, SlotArrays entry) {
        entry.intSlots[0] = packet.readInt();
        entry.objectSlots[0] = packet.readString();
        entry.intSlots[1] = packet.readByte();
        entry.intSlots[6] = packet.readByte();
        entry.intSlots[2] = packet.readByte();
        entry.intSlots[3] = packet.readByte();
        entry.intSlots[4] = packet.readByte();
        entry.intSlots[5] = packet.readByte();
    }

    /**
     * Rebuilds both lists. Each of count records starts with a presence byte, and a zero byte
     * means no entry is read for that record. Records whose intSlots[1] is neither 66 nor 70 are
     * read and discarded, which keeps the reader aligned.
     */
    private void readFriendList(PacketReader packet) {
        friends.removeAllElements();
        pending.removeAllElements();

        int count = packet.readInt();
        for (int i = 0; i < count; i++) {
            SlotArrays entry = RecordCache.createSmallTable();
            byte exists = packet.readByte();
            if (exists != 0) {
                readFriendEntry(packet, entry);
                if (entry.intSlots[1] == 66) {
                    pending.addElement(entry);
                } else if (entry.intSlots[1] == 70) {
                    friends.addElement(entry);
                }
            }
        }
        // A single refresh fires after the whole rebuild, even when count is 0.
        MessageBus.enqueue((short) 519, null);
    }

    /**
     * Removes only the first entry with that name; the break ends the enumeration right after
     * removeElement shifts the Vector.
     */
    private static void removeFriend(String name) {
        Enumeration enumeration = friends.elements();
        while (enumeration.hasMoreElements()) {
            SlotArrays entry = (SlotArrays) enumeration.nextElement();
            if (entry == null) continue;
            if (entry.objectSlots[0].equals(name)) {
                friends.removeElement(entry);
                break;
            }
        }
    }

    /**
     * Same as removeFriend, but over pending.
     */
    private static void removePending(String name) {
        Enumeration enumeration = pending.elements();
        while (enumeration.hasMoreElements()) {
            SlotArrays entry = (SlotArrays) enumeration.nextElement();
            if (entry == null) continue;
            if (entry.objectSlots[0].equals(name)) {
                pending.removeElement(entry);
                break;
            }
        }
    }

    public final void onEvent(int eventId, Object param) {
        switch (eventId) {
            case -58:
                UIManager.createDialogWithoutId("Người chơi trống");
                break;
        }
    }

    public static void sendRefreshRequest() {
        // Sends opcode 440 with no body.
        NetworkClient.send(Packet.obtain((short) 440));
    }

    /**
     * The body is just the int id, sent under opcode 514.
     */
    public static void sendRemoveById(int id) {
        Packet packet = Packet.obtain((short) 514);
        packet.writeInt(id);
        NetworkClient.send(packet);
    }

    /**
     * A null name sends nothing; otherwise opcode 512 carries the name and the low byte of flag.
     */
    public static void sendFriendRequest(String name, char flag) {
        if (name == null) return;
        Packet packet = Packet.obtain((short) 512);
        packet.writeString(name);
        packet.writeByte((byte) flag);
        NetworkClient.send(packet);
    }

    /**
     * Asks the server with opcode 516 only while friends is empty; otherwise it replays event 519
     * so listeners use the cached lists. pending is not checked here.
     */
    public static void sendFriendListRequest() {
        if (friends == null || friends.size() <= 0) {
            NetworkClient.send(Packet.obtain((short) 516));
        } else {
            MessageBus.enqueue((short) 519, null);
        }
    }

    /**
     * Empties all three lists in place and keeps the same Vector objects; currentPlayer is left as
     * is.
     */
    public static void clearAll() {
        if (friends != null) friends.removeAllElements();
        if (pending != null) pending.removeAllElements();
        if (recentRequests != null) recentRequests.removeAllElements();
    }

    /**
     * 70 selects friends, 66 selects pending, and 67 builds one row from currentPlayer. An unknown
     * code, a null currentPlayer for 67, or an empty list returns null.
     */
    public static StringSlots[] getFriendItems(byte typeCode) {
        Vector vector = null;
        if (typeCode == 70) {
            vector = friends;
        } else if (typeCode == 66) {
            vector = pending;
        } else if (typeCode == 67 && currentPlayer != null) {
            // special single entry for current player
            StringSlots[] items = new StringSlots[1];
            StringSlots item = new StringSlots();
            item.allocSlots(5);

            item.setSlot(0, (String) currentPlayer.objectSlots[0]);
            // Slot 1 is a markup token built from 42 minus intSlots[3]; for example, a value of 2
            // gives "/Z2040z/".
            item.setSlot(1, new StringBuffer().append("/Z20").append(42 - currentPlayer.intSlots[3]).append("z/").toString());
            item.setSlot(2, new StringBuffer().append(currentPlayer.intSlots[2]).append("/Y0xfc9b02\u7ea7y/").toString());
            // The name table is indexed by the local player's categoryIndex and the entry's
            // intSlots[5], so both must be in range.
            item.setSlot(3, Faction.NAMES[Player.instance.categoryIndex][currentPlayer.intSlots[5]]);

            String status = "/Y0xf5e2a8离线y/";
            // Status 0 is shown as online, and any other value as offline.
            if (currentPlayer.intSlots[6] == 0) {
                status = "/Y0x78ff00在线y/";
            }
            item.setSlot(4, status);
            items[0] = item;
            return items;
        }

        if (vector == null || vector.size() == 0) return null;

        int size = vector.size();
        // The array length equals the list size, so a null element leaves a null row at the same
        // index.
        StringSlots[] items = new StringSlots[size];

        for (int i = 0; i < size; i++) {
            SlotArrays fe = (SlotArrays) vector.elementAt(i);
            if (fe == null) continue;

            StringSlots li = new StringSlots();
            li.allocSlots(5);

            li.setSlot(0, (String) fe.objectSlots[0]);
            li.setSlot(1, new StringBuffer().append("/Z20").append(42 - fe.intSlots[3]).append("z/").toString());
            li.setSlot(2, new StringBuffer().append(fe.intSlots[2]).append("/Y0xfc9b02\u7ea7y/").toString());
            li.setSlot(3, Faction.NAMES[Player.instance.categoryIndex][fe.intSlots[5]]);

            String status = "/Y0xf5e2a8离线y/";
            if (fe.intSlots[6] == 0) {
                status = "/Y0x78ff00在线y/";
            }
            li.setSlot(4, status);
            items[i] = li;
        }
        return items;
    }

    public static StringSlots[] getRecentItems() {
        SlotArrays[] temp = new SlotArrays[recentRequests.size()];
        int count = 0;

        // A placeholder table is created for each slot and then overwritten by the stored record
        // when that record is non-null; count tracks the non-null records.
        for (int i = 0; i < temp.length; i++) {
            temp[i] = RecordCache.createSmallTable();
            SlotArrays fe = (SlotArrays) recentRequests.elementAt(i);
            if (fe != null) {
                temp[i] = fe;
                count++;
            }
        }

        // items is sized by count, and idx advances only when a row is written.
        StringSlots[] items = new StringSlots[count];
        int idx = 0;
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] == null) continue;

            items[idx] = new StringSlots();
            items[idx].allocSlots(2);
            items[idx].setSlot(0, (String) temp[i].objectSlots[0]);

            String status = "/Y0xf5e2a8离线y/";
            // As in getFriendItems, status 0 means online.
            if (temp[i].intSlots[6] == 0) {
                status = "/Y0x78ff00在线y/";
            }
            items[idx].setSlot(1, status);
            idx++;
        }
        return items;
    }
}
