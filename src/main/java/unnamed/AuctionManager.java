/*
 * Keeps client-side auction data in static Vectors of SlotArrays records: the listings, the
 * player's bids and a list of pending ids. readAuctionList and readBidList fill the first two from
 * packets, using readAuctionItem for each record. requestAuctionList and requestBidList send a
 * request only while their cache is null, so clearAuctionData forces the next request to fetch
 * again. Outgoing actions each write one packet: listing an item (110), bidding (116), searching
 * (119) and cancelling (126). handlePacket handles reply 118, which drops one bid, and reply 124,
 * which rebuilds the pending ids.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class AuctionManager implements TaskHandler
{
    /**
     * Null means the listings are not loaded yet, and requestAuctionList sends packet 112 only
     * while it is null. readAuctionList replaces it with a fresh Vector, so an empty reply still
     * marks it as loaded.
     */
    public static Vector auctionItems = null;
    /**
     * Follows the same rule as auctionItems, with requestBidList and packet 128. Reply 118 removes
     * single entries from it by auction id.
     */
    public static Vector bidItems = null;
    /**
     * Each 124 reply replaces this list as a whole. Its entries carry only an id in intSlots[0].
     */
    private static Vector pendingItems = null;
    /**
     * sendListing writes this as the page-size byte of packet 119.
     */
    public static byte pageSize = 7;
    // The price of the last bid sent (116); its reply 117 shows it.
    public static int bidPrice;
    
    /**
     * Registering 118 and 124 with MessageBus routes those replies to handlePacket, so an instance
     * must exist before they arrive.
     */
    public AuctionManager() {
        super();
        MessageBus.registerHandler((short)118, this);
        MessageBus.registerHandler((short)124, this);
    }
    
    @Override
    public final void onEvent(final int n, final Object o) {
    }
    
    @Override
    public final void handlePacket(final PacketReader packetReader) {
        switch (packetReader.opcode) {
            case 118: {
                final PacketReader reader = packetReader;
                final AuctionManager manager = this;
                int auctionId;
                // A negative id ends handling without touching the bid cache.
                if ((auctionId = reader.readInt()) < 0) {
                    return;
                }
                final int n = auctionId;
                if (AuctionManager.bidItems != null) {
                    final Enumeration<SlotArrays> elements = AuctionManager.bidItems.elements();
                    SlotArrays slotArrays;
                    // Scans for the first bid whose intSlots[0] equals the id and removes it. If
                    // none matches, or the cache is null, nothing changes. Example: ids [4, 9] and
                    // reply 9 leave [4].
                    do {
                        if (!elements.hasMoreElements()) {
                            return;
                        }
                    } while ((slotArrays = elements.nextElement()).intSlots[0] != n);
                    AuctionManager.bidItems.removeElement(slotArrays);
                    return;
                }
                return;
            }
            case 124: {
                final PacketReader reader = packetReader;
                final int count;
                // The list is replaced before the count is read, so a count of zero or less still
                // clears earlier pending ids.
                AuctionManager.pendingItems = new Vector();
                if ((count = reader.readByte()) <= 0) {
                    return;
                }
                for (int i = 0; i < count; ++i) {
                    final SlotArrays item = RecordCache.createLargeTable();
                    item.intSlots[0] = reader.readInt();
                    AuctionManager.pendingItems.addElement(item);
                }
                break;
            }
        }
    }
    
    public static void readBidList(final PacketReader packetReader) {
        // Replacing the cache first means a zero count leaves an empty but non-null list, which
        // stops requestBidList from asking again.
        AuctionManager.bidItems = new Vector();
        final int count;
        if ((count = packetReader.readByte()) <= 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            final SlotArrays slotArrays = readAuctionItem(packetReader);
            addBidItem(slotArrays);
        }
    }
    
    public static void readAuctionList(final PacketReader packetReader) {
        // Uses the same replace-first rule as readBidList, so an empty reply still counts as
        // loaded.
        AuctionManager.auctionItems = new Vector();
        final int count;
        if ((count = packetReader.readByte()) <= 0) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            SlotArrays item = readAuctionItem(packetReader);
            addAuctionItem(item);
        }
    }
    
    /**
     * Creates the cache on first use, so callers can add a bid before any list reply has arrived.
     */
    public static void addBidItem(final SlotArrays slotArrays) {
        if (AuctionManager.bidItems == null) {
            AuctionManager.bidItems = new Vector();
        }
        AuctionManager.bidItems.addElement(slotArrays);
    }
    
    public static SlotArrays readAuctionItem(final PacketReader packetReader) {
        final SlotArrays item = RecordCache.createLargeTable();
        // The reads must follow the packet layout exactly; moving one shifts every later field.
        // Slot 0 is the auction id, slot 6 the starting price, slot 8 the current price, and slot
        // 7 the highest accepted bid, where 0 or less means no cap. objectSlots[2] is compared
        // with the player's tooltip by placeBid.
        item.intSlots[0] = packetReader.readInt();
        item.intSlots[2] = packetReader.readByte();
        item.objectSlots[0] = packetReader.readString();
        item.intSlots[12] = packetReader.readByte();
        item.intSlots[3] = packetReader.readInt();
        item.intSlots[4] = packetReader.readInt();
        item.intSlots[10] = packetReader.readInt();
        item.intSlots[11] = packetReader.readByte();
        item.intSlots[6] = packetReader.readInt();
        item.intSlots[7] = packetReader.readInt();
        item.intSlots[5] = packetReader.readInt();
        item.intSlots[8] = packetReader.readInt();
        // the current price never stays below the starting price
        if (item.intSlots[8] < item.intSlots[6]) {
            // Example: a starting price of 100 and a sent current price of 0 leave 100 in slot 8.
            item.intSlots[8] = item.intSlots[6];
        }
        item.objectSlots[1] = packetReader.readString();
        item.objectSlots[2] = packetReader.readString();
        item.objectSlots[3] = packetReader.readString();
        return item;
    }
    
    /**
     * Sends packet 110 to list an item: item id, start price and cap price as ints, then duration
     * as a byte. fee is only compared with Player.instance.rank and is never sent. A larger fee
     * shows a dialog and returns false, as does any exception while sending; otherwise the method
     * returns true.
     */
    public static boolean sendBid(final int itemId, final int startPrice, final int buyoutPrice, final int duration, final int fee) {
        if (fee > Player.instance.rank) {
            UIManager.showDialogDefault("Thiếu tiền xu trong ba lô!", (short)(-1), null, null, false);
            return false;
        }
        try {
            final Packet writer = Packet.obtain((short)110);
            writer.writeInt(itemId);
            writer.writeInt(startPrice);
            writer.writeInt(buyoutPrice);
            writer.writeByte(duration);
            NetworkClient.send(writer);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    public static void addAuctionItem(final SlotArrays slotArrays) {
        if (AuctionManager.auctionItems == null) {
            AuctionManager.auctionItems = new Vector();
        }
        AuctionManager.auctionItems.addElement(slotArrays);
    }
    
    public static void requestAuctionList() {
        if (AuctionManager.auctionItems != null) {
            return;
        }
        NetworkClient.send(Packet.obtain((short)112));
    }
    
    public static void requestBidList() {
        if (AuctionManager.bidItems != null) {
            return;
        }
        NetworkClient.send(Packet.obtain((short)128));
    }
    
    /**
     * The checks run in order, and the first failure shows a three-second dialog instead of
     * sending. They reject a negative price, the player's own item, a price below the start, a
     * price below the current price, a price above a set cap, and a price above
     * Player.instance.rank. Example: with start 100, current 150 and cap 300, a bid of 120 fails,
     * 150 and 300 are sent, and 301 fails. With cap 0 there is no upper limit.
     */
    public static void placeBid(final SlotArrays slotArrays, final int price) {
        if (price < 0) {
            UIManager.createDialog("Giá bán đấu giá không thể ít hơn 0", 3000);
        }
        else if (slotArrays.objectSlots[2].equals(Player.instance.tooltip)) {
            UIManager.createDialog("Bạn không thể chào giá các mục bán đấu giá!", 3000);
        }
        else if (price < slotArrays.intSlots[6]) {
            UIManager.createDialog("Theo giá thấp hơn so với đánh giá", 3000);
        }
        else if (price < slotArrays.intSlots[8]) {
            UIManager.createDialog("Bằng một mức giá thấp hơn giá hiện tại", 3000);
        }
        else if (price <= slotArrays.intSlots[7] || slotArrays.intSlots[7] <= 0) {
            if (price <= Player.instance.rank) {
                bidPrice = price;
                final Packet writer = Packet.obtain((short)116);
                writer.writeInt(slotArrays.intSlots[0]);
                writer.writeInt(price);
                NetworkClient.send(writer);
                return;
            }
            UIManager.createDialog("Không có tiền xu đủ vàng", 3000);
            return;
        }
        else {
            UIManager.createDialog("Giá lớn hơn hoặc bằng giá", 3000);
        }
    }
    
    /**
     * Bids exactly the slot-7 cap through placeBid, so all of placeBid's checks still apply. With
     * no cap set, it only shows a dialog.
     */
    public static void bidAtCurrentPrice(final SlotArrays slotArrays) {
        if (slotArrays == null) {
            return;
        }
        if (slotArrays.intSlots[7] <= 0) {
            UIManager.createDialog("Bán đấu giá không được thiết lập một mức giá", 3000);
            return;
        }
        placeBid(slotArrays, slotArrays.intSlots[7]);
    }
    
    /**
     * Packet 119 fields go in this order: category, subcategory, keyword, min and max written as
     * bytes, page size, offset as an int, then sort key and order.
     */
    public static void sendListing(final String keyword, final int minValue, final int maxValue, final byte category, final byte subCategory, final int offset, final byte sortKey, final byte sortOrder) {
        final Packet writer = Packet.obtain((short)119);
        writer.writeByte(category);
        writer.writeByte(subCategory);
        writer.writeString(keyword);
        writer.writeByte(minValue);
        writer.writeByte(maxValue);
        // The page size is always sent here rather than taken as a parameter.
        writer.writeByte(AuctionManager.pageSize);
        writer.writeInt(offset);
        writer.writeByte(sortKey);
        writer.writeByte(sortOrder);
        NetworkClient.send(writer);
    }
    
    /**
     * Packet 126 carries only the auction id; no local cache changes here.
     */
    public static void sendCancel(final int auctionId) {
        final Packet writer = Packet.obtain((short)126);
        writer.writeInt(auctionId);
        NetworkClient.send(writer);
    }
    
    /**
     * Emptying and nulling every cache makes the next requestAuctionList or requestBidList fetch
     * again.
     */
    public static void clearAuctionData() {
        if (AuctionManager.auctionItems != null) {
            AuctionManager.auctionItems.removeAllElements();
            AuctionManager.auctionItems = null;
        }
        if (AuctionManager.bidItems != null) {
            AuctionManager.bidItems.removeAllElements();
            AuctionManager.bidItems = null;
        }
        if (AuctionManager.pendingItems != null) {
            AuctionManager.pendingItems.removeAllElements();
            AuctionManager.pendingItems = null;
        }
    }
    
    /**
     * Builds a one-line summary from slot 8, slot 7, objectSlots 2 and 3, slot 12 and objectSlots
     * 1. A cap of 0 or less prints a fixed word instead of a number.
     */
    public static String describeItem(final SlotArrays slotArrays) {
        return new StringBuffer("Giá hiện tại:").append(slotArrays.intSlots[8]).append(" Một giá:").append((slotArrays.intSlots[7] <= 0) ? "Không" : "".concat(String.valueOf(String.valueOf(slotArrays.intSlots[7])))).append(" Bán đấu giá:").append(slotArrays.objectSlots[2]).append(" Giá thầu hiện tại:").append(slotArrays.objectSlots[3]).append(" Cấp độ:").append(slotArrays.intSlots[12]).append(" Thời gian còn lại:").append(slotArrays.objectSlots[1]).toString();
    }
}
