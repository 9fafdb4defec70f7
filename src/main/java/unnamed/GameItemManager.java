/*
 * Keeps the client's item state in static tables, fills those tables from server packets, and
 * builds UI slot lists from them. The one instance registers with MessageBus for ten opcodes, and
 * handlePacket decodes each payload into GoodsInfo, StarInfo, SkillSlot or StatBlock objects. The
 * object goes into the shared caches: item definitions by key, owned inventory by slot, equipment,
 * attribute tables and gem or star data by item id, and pending loot rolls. Request methods send
 * packets through NetworkClient and set refreshPending, which the matching reply (opcode 91 or
 * 2001) clears when it opens the item dialog. Most inventory accessors read ownedItems directly,
 * so the inventory packet (600) has to arrive before they are called.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GameItemManager implements TaskHandler {
   
   /**
    * Set by selectItem and requestItemDetail, and cleared by whichever reply or cache hit arrives
    * first. While it is true, the next item reply also refreshes the selection dialog.
    */
   private static boolean refreshPending = false;
   /**
    * The item the detail dialog works on. readRollInfo attaches its StatBlock here.
    */
   public static GoodsInfo selectedItem;

   /**
    * Cache of item definitions from opcode 91 replies, keyed by makeKey(type, id, extra).
    * requestItemDetail checks it before asking the server.
    */
   private static Hashtable itemsByKey = new Hashtable();
   /**
    * SkillSlot entries for open loot rolls, in arrival order. They are removed by result, by the
    * player's choice, or by expiry in getRollEntries.
    */
   public static Vector rolls = new Vector();

   /**
    * Owned inventory indexed by each item's equipSlot. Its length comes from the opcode 600 header
    * or from resizeOwned, and empty slots are null.
    */
   public static GoodsInfo[] ownedItems;
   /**
    * Cached result of countOwnedItems, recomputed whenever ownedItems is rebuilt or resized.
    */
   public static byte ownedCount;
   /**
    * The local player's equipment array. setSlotItem makes this the same array object as
    * Player.instance.equipment, so writes through either are seen by both.
    */
   public static GoodsInfo[] slotItems = null;

   /**
    * StarInfo (holes, stars, gem data) keyed by the item's extraValue as an Integer. It is filled
    * by readItemDetails and by opcode 1560.
    */
   public static Hashtable bonusByItemId = new Hashtable();
   /**
    * Attribute bonus tables from readAttributeMap, keyed by makeKey of the owning item.
    */
   public static Hashtable attributeTables = new Hashtable();
   /**
    * Wearable owned items keyed by extraValue. Pet items are stored as copies, not as the
    * inventory instance.
    */
   public static Hashtable itemsById = new Hashtable();

   public static GameItemManager instance;

   /**
    * The five tier limits default to values 12 apart and are replaced all together by opcode 848.
    */
   public static int tierOneLimit = 938;
   public static int tierTwoLimit = 950;
   public static int tierThreeLimit = 962;
   public static int tierFourLimit = 974;
   public static int tierFiveLimit = 986;

   private static byte defaultMode = 0;

   /**
    * Source code in opcode 103 meaning the durability update targets ownedItems; source 0 targets
    * slotItems.
    */
   private static byte sourceOwned = 1;
   /**
    * The same 15 attribute ids that readAttributeMap can produce as table keys, but in a different
    * order: here 90 and 92 follow 8, while the mask assigns them the two highest bits.
    */
   public static short[] attributeIds = new short[] {
      2, 4, 6, 8, 90, 92, 14, 16, 18, 20, 22, 28, 32, 36, 40
   };

   /**
    * Registers this object as the handler for every opcode it decodes and for event -320, then
    * publishes itself as instance. Building a second one re-registers and replaces instance.
    */
   public GameItemManager() {

      MessageBus.registerHandler((short) 91, this);
      MessageBus.registerHandler((short) 600, this);
      MessageBus.registerHandler((short) 130, this);
      MessageBus.registerHandler((short) 132, this);
      MessageBus.registerHandler((short) 103, this);
      MessageBus.registerHandler((short) -320, this);
      MessageBus.registerHandler((short) 1361, this);
      MessageBus.registerHandler((short) 848, this);
      MessageBus.registerHandler((short) 1560, this);
      MessageBus.registerHandler((short) 2001, this);
      instance = this;
   }

   /**
    * Drops cached definitions, inventory, equipment, rolls and bonus tables. It leaves
    * selectedItem, refreshPending, ownedCount and the tier limits unchanged.
    */
   public static void reset() {
      itemsByKey.clear();
      rolls.removeAllElements();
      ownedItems = null;
      slotItems = null;
      bonusByItemId.clear();
      attributeTables.clear();
      itemsById.clear();
   }

   /**
    * Dispatches on the opcode. Every branch reads fields in the exact order the server writes
    * them, so adding, removing or reordering a read misaligns every later field in that payload.
    */
   public final void handlePacket(PacketReader r) {
      switch(r.opcode) {
      // Item definition reply to the opcode 90 request. It is cached under its key and, if a
      // request is waiting, becomes the selected item.
      case 91:
         try {
            // the reads declare no IOException; this keeps the handler below legal
            if (false) {
               throw (IOException) null;
            }
            PacketReader reader = r;
            GoodsInfo item = new GoodsInfo();
            byte type = reader.readByte();
            int id = reader.readInt();
            int extra = reader.readInt();
            item.itemType = type;
            item.itemId = id;
            item.extraValue = extra;
            String key = makeKey(type, id, extra);
            String loadedName;
            // Type 0 definitions carry a packed flags byte (bit 0 bound, bit 1 stackable) and a
            // kind. Other types send bound and stackable as separate bytes and are followed by the
            // readItemDetails block.
            if(type == 0) {
               String name = reader.readString();
               item.itemName = name;
               item.description = reader.readString();
               item.kind = reader.readByte();
               item.sortKey = reader.readByte();
               item.quality = reader.readByte();
               byte flags = reader.readByte();
               item.bound = (flags & 1) != 0;
               item.stackable = (flags & 2) != 0;
               item.weight = reader.readShort();
               loadedName = name;
            } else {
               String name = reader.readString();
               item.itemName = name;
               item.description = reader.readString();
               item.sortKey = reader.readByte();
               item.stackable = reader.readByte() == 1;
               item.slotIndex = reader.readByte();
               item.quality = reader.readByte();
               item.rarity = reader.readByte();
               item.grade = reader.readByte();
               item.bound = reader.readByte() == 1;
               item.weight = reader.readShort();
               readItemDetails(reader, item);
               loadedName = name;
            }

            itemsByKey.put(key, item);
            // Only a reply with a non-null name completes a pending request. The flag is cleared
            // before refreshSelection so a later unrelated reply does not reopen the dialog.
            if(loadedName != null && refreshPending) {
               refreshPending = false;
               selectedItem = item;
               refreshSelection();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
         break;
      // Durability update for one slot. The first byte chooses the array (0 for equipment,
      // sourceOwned for inventory) and other sources are ignored.
      case 103: {
         byte source = r.readByte();
         byte slot = r.readByte();
         if(source == 0) {
            readSlotUse(r, slot, slotItems);
         } else if(source == sourceOwned) {
            readSlotUse(r, slot, ownedItems);
         }
         break;
      }
      // New loot roll. It is queued and the roll screen is opened only if it is not already
      // showing, so several rolls share one screen.
      case 130: {
         int rollId = r.readInt();
         SkillSlot roll = new SkillSlot(rollId);
         roll.rarity = r.readByte();
         roll.count = r.readInt();
         roll.price = r.readInt();
         roll.slot = r.readByte();
         roll.name = r.readString();
         roll.startTimer(r.readByte());
         roll.ownerSlot = r.readByte();
         roll.flags = r.readByte();
         // A flags value of 1 forces quality 12. Otherwise quality is derived from rarity through
         // GoodsInfo.mapSocketIndex.
         if(roll.flags == 1) {
            roll.quality = 12;
         } else {
            roll.quality = GoodsInfo.mapSocketIndex(roll.rarity);
         }

         rolls.addElement(roll);
         if(!UIManager.hasScreen("UIRoll")) {
            UIManager.openUI("UIRoll");
         }
         break;
      }
      // Roll result. An id of -1 removes nothing and is only logged.
      case 132: {
         int rollId = r.readInt();
         if(rollId != -1) {
            removeRoll(rollId);
         }

         System.out.println("GameItemManager.rollResult()" + rollId + "points");
         break;
      }
      // Full inventory load. The first byte is capacity and the second is how many items follow,
      // so capacity 40 with 3 items gives a 40-slot array with 3 filled.
      case 600: {
         byte len = r.readByte();
         System.out.println("GameItemManager.readOwenedItems() \u80cc\u5305\u5927\u5c0f" + len);
         // A negative capacity byte yields an empty array rather than a
         // NegativeArraySizeException.
         ownedItems = new GoodsInfo[len < 0 ? 0 : len];
         byte received = r.readByte();

         for(int i = 0; i < received; ++i) {
            GoodsInfo item = new GoodsInfo();
            item.count = r.readInt();
            item.equipSlot = r.readByte();
            readItem(r, item);
            // Only wearable items carry the detail block, so reading it for other items would
            // consume bytes belonging to the next item.
            if(item.isWearable()) {
               readItemDetails(r, item);
               if(item.isPetItem()) {
                  itemsById.put(new Integer(item.extraValue), item.copy());
               } else {
                  itemsById.put(new Integer(item.extraValue), item);
               }
            }

            // Items whose equipSlot falls outside the capacity are still parsed, which keeps the
            // stream aligned, but are not stored in ownedItems.
            if(item.equipSlot >= 0 && item.equipSlot < ownedItems.length) {
               ownedItems[item.equipSlot] = item;
            }
            ownedCount = countOwnedItems();
         }

         // Event -1100 is enqueued after the whole list is read, so listeners see the finished
         // inventory.
         MessageBus.enqueue((short) -1100, null);
         break;
      }
      // Replaces all five tier limits in one payload, always five ints in this order.
      case 848:
         tierOneLimit = r.readInt();
         tierTwoLimit = r.readInt();
         tierThreeLimit = r.readInt();
         tierFourLimit = r.readInt();
         tierFiveLimit = r.readInt();
         break;
      // Detail descriptor for the item shown in ItemInfoPanel. The packed stat int is read only
      // when a panel with an item exists.
      case 1361: {
         ItemDescriptor descriptor = new ItemDescriptor();
         descriptor.readFrom(r);
         ItemInfoPanel panel = ItemInfoPanel.instance;
         GoodsInfo item;
         if(panel != null && (item = panel.item) != null) {
            item.descriptor = descriptor;
            int packed = r.readInt();
            // Unpacks three stats from one int: the arithmetic shift keeps the high 16 bits, then
            // bits 8 to 15 and bits 0 to 7 are masked. For example, 0x00030A05 gives strength 3,
            // agility 10 and intelligence 5.
            item.strength = (short)(packed >> 16);
            item.agility = (short)(packed >> 8 & 255);
            item.intelligence = (short)(packed & 255);
            panel.setItem(item, (byte)-1);
         }
         break;
      }
      // Hole count update for the item in equipment slot 2. This expects slotItems to be set
      // already, and creates the StarInfo entry if the item had none.
      case 1560: {
         GoodsInfo equipped = slotItems[2];
         if(equipped != null) {
            byte holes = r.readByte();
            StarInfo info = (StarInfo)bonusByItemId.get(new Integer(equipped.extraValue));
            if(info == null) {
               info = new StarInfo();
               info.holes = holes;
               bonusByItemId.put(new Integer(equipped.extraValue), info);
            } else {
               info.holes = holes;
            }
         }
         break;
      }
      // Reply to selectItem's opcode 2000 request.
      case 2001:
         readRollInfo(r);
      }

   }

   /**
    * Builds a StatBlock from the opcode 2001 payload: level, max level, cost, name, then a count
    * followed by value and weight int pairs. The block is attached to selectedItem, and a pending
    * dialog is shown.
    */
   private static void readRollInfo(PacketReader reader) {
      StatBlock stats = new StatBlock();
      int level = reader.readInt();
      int maxLevel = reader.readInt();
      int cost = reader.readInt();
      String name = reader.readString();
      byte pairCount;
      // With a count of zero or less, values and weights stay unset on the StatBlock.
      if((pairCount = reader.readByte()) > 0) {
         int[] values = new int[pairCount];
         int[] weights = new int[pairCount];

         for(int i = 0; i < pairCount; ++i) {
            values[i] = reader.readInt();
            weights[i] = reader.readInt();
         }

         stats.values = values;
         stats.weights = weights;
      }

      stats.level = level;
      stats.maxLevel = maxLevel;
      stats.cost = cost;
      stats.name = name;
      if(selectedItem != null) {
         selectedItem.ownerRef = stats;
      }

      if(refreshPending) {
         refreshPending = false;
         UIManager.showEmptyDialog(-1);
      }

   }

   /**
    * Reads a new speed or durability value into one item. Missing arrays, out-of-range slots,
    * empty slots and non-wearable items return before the short is read.
    */
   private static void readSlotUse(PacketReader reader, byte slot, GoodsInfo[] items) {
      if(items != null && items.length != 0) {
         if(slot >= 0 && slot < items.length) {
            GoodsInfo item;
            if((item = items[slot]) == null || !item.isWearable()) {
               return;
            }

            item.bonusSpeed = reader.readShort();
            // A zero or negative value posts a HUD message naming the item and sets bit value 2 in
            // MainHud.flagBits.
            if(item.bonusSpeed <= 0) {
               MainHud.addMessage("C\u1ee7a b\u1ea1n[" + item.itemName + "]H\u01b0 h\u1ecfng, v\u1ed9i v\u00e0ng \u0111\u1ec3 c\u1eaft n\u00f3!");
               MainHud.flagBits |= 2;
            }
         }

      }
   }

   /**
    * Decodes the common item header shared by inventory entries. The extra bonusDefense short is
    * present only for money items, so isMoney must already be decidable from the fields read
    * before it.
    */
   public static void readItem(PacketReader reader, GoodsInfo item) {
      item.itemType = reader.readByte();
      item.itemId = reader.readInt();
      item.extraValue = reader.readInt();
      item.itemName = reader.readString();
      item.sortKey = reader.readByte();
      item.bound = reader.readByte() == 1;
      item.weight = reader.readShort();
      item.durability = reader.readShort();
      item.socketIndex = reader.readByte();
      item.kind = reader.readByte();
      item.stackable = reader.readByte() == 1;
      if(item.isMoney()) {
         item.bonusDefense = reader.readShort();
      }

      item.quality = reader.readByte();
      item.slotIndex = reader.readByte();
      item.grade = reader.readByte();
      item.rarity = reader.readByte();
      item.description = reader.readString();
      item.iconId = reader.readShort();
      item.stackSize = reader.readByte();
      item.ownerType = reader.readByte();
   }

   /**
    * Grows the inventory array while keeping existing slots in place. ownedItems must already
    * exist and size must be at least its current length, or arraycopy fails; ownedCount is
    * recomputed afterwards.
    */
   public static void resizeOwned(int size) {
      GoodsInfo[] resized = new GoodsInfo[size];
      System.arraycopy(ownedItems, 0, resized, 0, ownedItems.length);
      ownedItems = resized;
      ownedCount = countOwnedItems();
   }

   /**
    * Decodes the detail block of a wearable item. Type 2 adds a subtype and level, type 1 adds
    * enhancement and four combat stats, and all types then read speed, luck and a flags byte (bit
    * 0 usable, bit 1 unique, bit 2 tradable).
    */
   public static void readItemDetails(PacketReader reader, GoodsInfo item) {
      item.expValue = reader.readInt();
      if(item.itemType == 2) {
         item.subType = reader.readByte();
         item.level = reader.readInt();
      } else if(item.itemType == 1) {
         item.enhanceLevel = reader.readByte();
         item.defense = reader.readShort();
         item.attack = reader.readShort();
         item.bonusMp = reader.readShort();
         item.bonusHp = reader.readShort();
      }

      item.bonusSpeed = reader.readShort();
      item.bonusLuck = reader.readShort();
      byte flags = reader.readByte();
      item.usable = (flags & 1) != 0;
      item.unique = (flags & 2) != 0;
      item.tradable = (flags & 4) != 0;
      byte hasExtras;
      // An extras byte of 1 introduces the attribute table, the star and hole counts, gem data and
      // an indexed entry list; any other value ends the block.
      if((hasExtras = reader.readByte()) == 1) {
         readItemTable(reader, item);
         Integer key = new Integer(item.extraValue);
         StarInfo info;
         // The StarInfo is reused when the item id already has one, so repeated loads update it in
         // place rather than replace it.
         if((info = (StarInfo)bonusByItemId.get(key)) == null) {
            info = new StarInfo();
            bonusByItemId.put(key, info);
         }

         info.holes = reader.readByte();
         info.maxHoles = reader.readByte();
         info.stars = reader.readByte();
         readBonusData(reader, info);
         byte entryCount = reader.readByte();

         // Each entry names its own index, and the vector is grown to fit. For example, index 3
         // with size 1 calls setSize(4), which leaves slots 1 and 2 null. Negative indexes are
         // read but not stored.
         for(int i = 0; i < entryCount; ++i) {
            byte index = reader.readByte();
            int entryId = reader.readInt();
            ListEntry entry;
            (entry = new ListEntry(entryId)).mapId = reader.readInt();
            entry.level = reader.readInt();
            entry.nickname = reader.readString();
            entry.state = reader.readByte();
            if(info.descriptions.size() <= index) {
               info.descriptions.setSize(index + 1);
            }

            if(index >= 0) {
               info.descriptions.setElementAt(entry, index);
            }
         }

         // The derived text lines are rebuilt after every field is filled, because they are
         // computed from the holes, gems and entries just read.
         info.effects = info.getGemLines();
         info.extras = info.getHintLines();
         info.notes = info.describeGems();
      }
   }

   /**
    * Stores the item's attribute table under the same key makeKey gives getBonus. A zero mask
    * stores nothing and leaves any older table in place.
    */
   public static void readItemTable(PacketReader reader, GoodsInfo item) {
      Hashtable table;
      if((table = readAttributeMap(reader)) != null) {
         attributeTables.put(makeKey(item.itemType, item.itemId, item.extraValue), table);
      }

   }

   /**
    * The short mask says which attributes follow, one short each, read from the lowest bit up. For
    * example, mask 5 (bits 0 and 2) reads two shorts, stored under ids 2 and 6. Bits 13 and 14 map
    * to 90 and 92, and bit 15 is ignored.
    */
   public static Hashtable readAttributeMap(PacketReader reader) {
      short mask;
      if((mask = reader.readShort()) == 0) {
         return null;
      } else {
         Hashtable table = new Hashtable();
         if((mask & 1) == 1) {
            short value = reader.readShort();
            table.put(new Integer(2), new Integer(value));
         }

         if((mask & 2) == 2) {
            short value = reader.readShort();
            table.put(new Integer(4), new Integer(value));
         }

         if((mask & 4) == 4) {
            short value = reader.readShort();
            table.put(new Integer(6), new Integer(value));
         }

         if((mask & 8) == 8) {
            short value = reader.readShort();
            table.put(new Integer(8), new Integer(value));
         }

         if((mask & 16) == 16) {
            short value = reader.readShort();
            table.put(new Integer(14), new Integer(value));
         }

         if((mask & 32) == 32) {
            short value = reader.readShort();
            table.put(new Integer(16), new Integer(value));
         }

         if((mask & 64) == 64) {
            short value = reader.readShort();
            table.put(new Integer(18), new Integer(value));
         }

         if((mask & 128) == 128) {
            short value = reader.readShort();
            table.put(new Integer(20), new Integer(value));
         }

         if((mask & 256) == 256) {
            short value = reader.readShort();
            table.put(new Integer(22), new Integer(value));
         }

         if((mask & 512) == 512) {
            short value = reader.readShort();
            table.put(new Integer(28), new Integer(value));
         }

         if((mask & 1024) == 1024) {
            short value = reader.readShort();
            table.put(new Integer(32), new Integer(value));
         }

         if((mask & 2048) == 2048) {
            short value = reader.readShort();
            table.put(new Integer(36), new Integer(value));
         }

         if((mask & 4096) == 4096) {
            short value = reader.readShort();
            table.put(new Integer(40), new Integer(value));
         }

         if((mask & 8192) == 8192) {
            short value = reader.readShort();
            table.put(new Integer(90), new Integer(value));
         }

         if((mask & 16384) == 16384) {
            short value = reader.readShort();
            table.put(new Integer(92), new Integer(value));
         }

         return table;
      }
   }

   /**
    * Reads a count, then per gem a level byte, a value byte, a bonus int and a kind int, and
    * rebuilds the hint and description lines. A count of zero gives empty arrays.
    */
   public static void readBonusData(PacketReader reader, StarInfo info) {
      byte count = reader.readByte();
      info.gemLevels = new byte[count];
      info.gemValues = new byte[count];
      info.gemKinds = new int[count];

      for(int i = 0; i < count; ++i) {
         info.gemLevels[i] = reader.readByte();
         info.gemValues[i] = reader.readByte();
         info.gemBonuses[i] = reader.readInt();
         info.gemKinds[i] = reader.readInt();
      }

      info.extras = info.getHintLines();
      info.notes = info.describeGems();
   }

   /**
    * Puts an item into a character's equipment, creating a 12-slot array on first use. For the
    * local player that array also becomes slotItems.
    */
   public static void setSlotItem(Character owner, GoodsInfo item) {
      if(owner.equipment == null) {
         owner.equipment = new GoodsInfo[12];
         if(owner == Player.instance) {
            slotItems = owner.equipment;
         }
      }

      // An equipSlot outside 0 to 11 is ignored, and no update is drawn.
      if(item.equipSlot < 0 || item.equipSlot >= owner.equipment.length) {
         return;
      }

      byte previousLevel = -1;
      // Type -1 means the slot is being emptied. The removed item's reqLevel is passed on as
      // previousLevel, otherwise it stays -1.
      if(item.itemType == -1) {
         GoodsInfo previous;
         if((previous = owner.equipment[item.equipSlot]) != null) {
            previousLevel = previous.reqLevel;
         }

         owner.equipment[item.equipSlot] = null;
      } else {
         owner.equipment[item.equipSlot] = item;
      }

      owner.panel.layer.updateSlot(owner, item.equipSlot, item.enhanceLevel, previousLevel, item.reqLevel);
   }

   /**
    * Sends opcode 88 only while no inventory has been loaded, so repeated calls after a load send
    * nothing.
    */
   public static void ensureLoaded() {
      if(ownedItems != null) {
         ;
      } else {
         Packet request;
         NetworkClient.send(request = Packet.obtain((short) 88));
      }
   }

   /**
    * Returns one view per entry of the mode's array. Only modes 0 and 1 give arrays from
    * filterItems, and a null array gives null.
    */
   public static Slot[] getItemViews(byte mode) {
      GoodsInfo[] items;
      if((items = (GoodsInfo[])filterItems(mode)) == null) {
         return null;
      } else {
         Slot[] views = new Slot[items.length];

         for(int i = 0; i < views.length; ++i) {
            views[i] = new Slot();
         }

         fillItemViews(mode, views);
         return views;
      }
   }

   /**
    * Builds display rows for owned items with a positive count. Modes 0 and 4 walk ownedItems
    * directly, mode 0 keeping only type 0 items; other modes walk the Vector that filterItems
    * returns.
    */
   public static Slot[] getItemList(byte mode) {
      Vector list = new Vector();
      if(mode != 0 && mode != 4) {
         Vector items;
         if((items = (Vector)filterItems(mode)) == null) {
            return null;
         }

         for(int i = 0; i < items.size(); ++i) {
            GoodsInfo item;
            if((item = (GoodsInfo)items.elementAt(i)) != null && item.count > 0) {
               Slot view;
               (view = new Slot()).first.index = item.sortKey;
               // The row's index is what a selection refers back to: equipSlot in mode 3,
               // extraValue in mode 2, and in mode 5 extraValue for wearables or equipSlot for
               // money.
               if(mode == 3) {
                  view.index = item.equipSlot;
               } else if(mode == 2) {
                  view.index = item.extraValue;
               } else if(mode == 5) {
                  if(item.isWearable()) {
                     view.index = item.extraValue;
                  } else if(item.isMoney()) {
                     view.index = item.equipSlot;
                  }
               }

               view.first.row = item.getCategoryCode();
               // A stack count is shown only when the item can stack and holds more than one. For
               // example, 5 potions with stackSize 20 show 5, while a single one shows nothing.
               if(item.stackSize > 1 && item.count > 1) {
                  view.first.column = (byte)item.count;
               }

               view.name = item.itemName;
               if(mode == 2) {
                  view.value = ItemInfoPanel.describeItemDetail(item);
               } else if(mode == 3) {
                  view.value = ItemInfoPanel.describeItemBrief(item);
               } else if(mode == 5) {
                  if(item.isWearable()) {
                     view.value = ItemInfoPanel.describeItemDetail(item);
                  } else if(item.isMoney()) {
                     view.value = ItemInfoPanel.describeItemBrief(item);
                  }
               }

               view.second.row = 3;
               view.second.index = GoodsInfo.mapPetSlot(item.quality);
               list.addElement(view);
            }
         }
      } else {
         if(ownedItems == null) {
            return null;
         }

         for(int i = 0; i < ownedItems.length; ++i) {
            GoodsInfo item;
            if((item = ownedItems[i]) != null && item.count > 0 && (mode == 4 || item.itemType == 0)) {
               Slot view;
               (view = new Slot()).index = item.equipSlot;
               view.first.index = item.sortKey;
               view.first.row = item.getCategoryCode();
               if(item.stackSize > 1 && item.count > 1) {
                  view.first.column = (byte)item.count;
               }

               view.second.row = 3;
               view.second.index = GoodsInfo.mapPetSlot(item.quality);
               view.name = item.itemName;
               // Types 1 and 2 get the detailed description and every other type gets only a
               // title.
               if(item.itemType != 1 && item.itemType != 2) {
                  view.value = ItemInfoPanel.describeItemTitle(item);
               } else {
                  view.value = ItemInfoPanel.describeItemDetail(item);
               }

               list.addElement(view);
            }
         }
      }

      // Copies the Vector into an exactly sized array. An empty match gives a zero-length array,
      // not null, in this part.
      Slot[] result = new Slot[list.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (Slot)list.elementAt(i);
      }

      return result;
   }

   /**
    * Lists owned items with a positive count and a positive socketIndex, each tagged with value 1.
    * This needs ownedItems loaded, and returns an empty array when nothing matches.
    */
   public static Slot[] getSellableItems() {
      int count = 0;
      Slot[] all = new Slot[ownedItems.length];

      for(int i = 0; i < ownedItems.length; ++i) {
         GoodsInfo item;
         if((item = ownedItems[i]) != null && item.count > 0 && (item.socketIndex > 0 && item.socketIndex != 0)) {
            Slot view;
            (view = new Slot()).first.index = item.sortKey;
            view.first.row = item.getCategoryCode();
            if(item.stackSize > 1 && item.count > 1) {
               view.first.column = (byte)item.count;
            }

            view.name = item.itemName;
            view.index = item.equipSlot;
            view.value = new Byte((byte)1);
            all[count] = view;
            ++count;
         }
      }

      if(count == 0) {
         return new Slot[0];
      } else {
         Slot[] result = new Slot[count];
         System.arraycopy(all, 0, result, 0, result.length);
         return result;
      }
   }

   /**
    * Selects items by mode. Modes 0 and 1 return the live ownedItems or slotItems array; modes 2,
    * 3 and 5 return a new Vector of wearable, money, or either kind of owned item. Any other mode,
    * 4 included, returns null.
    */
   private static Object filterItems(byte mode) {
      Object result = null;
      switch(mode) {
      case 0:
         result = ownedItems;
         break;
      case 1:
         result = slotItems;
         break;
      case 2:
         result = new Vector();
         if(ownedItems != null) {
            for(int i = 0; i < ownedItems.length; ++i) {
               if(ownedItems[i] != null && ownedItems[i].isWearable()) {
                  ((Vector)result).addElement(ownedItems[i]);
               }
            }
         }
         break;
      case 3:
         result = new Vector();
         if(ownedItems != null) {
            for(int i = 0; i < ownedItems.length; ++i) {
               if(ownedItems[i] != null && ownedItems[i].isMoney()) {
                  ((Vector)result).addElement(ownedItems[i]);
               }
            }
         }
         break;
      case 5:
         result = new Vector();
         if(ownedItems != null) {
            for(int i = 0; i < ownedItems.length; ++i) {
               if(ownedItems[i] != null) {
                  // Money is tested first, so an item that is both money and wearable is added
                  // once.
                  if(ownedItems[i].isMoney()) {
                     ((Vector)result).addElement(ownedItems[i]);
                  } else if(ownedItems[i].isWearable()) {
                     ((Vector)result).addElement(ownedItems[i]);
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Overwrites each view with a fresh Slot built from the item at the same index. An empty slot
    * or a zero count gets a blank Slot, so the array never contains null afterwards.
    */
   public static void fillItemViews(byte mode, Slot[] views) {
      if(views == null) {
         ;
      } else {
         GoodsInfo[] items;
         if((items = (GoodsInfo[])filterItems(mode)) == null) {
            ;
         } else {
            int length = views.length;

            for(int i = 0; i < length; ++i) {
               Slot view = new Slot();
               Cursor cursor = view.first;
               GoodsInfo item;
               if((item = items[i]) != null && item.count > 0) {
                  view.name = item.itemName;
                  cursor.index = item.sortKey;
                  if(item.count > 1 && item.stackSize > 1) {
                     cursor.column = (byte)item.count;
                  }

                  cursor.row = item.getCategoryCode();
                  view.first = cursor;
                  view.index = item.itemId;
                  view.second.row = 3;
                  view.second.index = GoodsInfo.mapPetSlot(item.quality);
                  views[i] = view;
               } else {
                  Slot empty = new Slot();
                  views[i] = null;
                  views[i] = empty;
               }
            }

         }
      }
   }

   /**
    * Joins type, id and extra in hex with colons. For example, (1, 255, 16) gives "1:ff:10"; a
    * negative type such as -1 widens to int first and becomes "ffffffff".
    */
   public static String makeKey(byte type, int id, int extra) {
      return Integer.toHexString(type).concat(":").concat(Integer.toHexString(id)).concat(":").concat(Integer.toHexString(extra));
   }

   /**
    * Asks the server for roll or stat info about an owned item using its extraValue. The opcode
    * 2001 reply is attached to this item and opens the dialog, and null or empty items are
    * ignored.
    */
   public static void selectItem(GoodsInfo item) {
      if(item == null || item.count <= 0) {
         ;
      } else {
         refreshPending = true;
         selectedItem = item;
         Packet request;
         (request = Packet.obtain((short) 2000)).writeInt(item.extraValue);
         NetworkClient.send(request);
      }
   }

   /**
    * Shows an item definition, using the cache when possible. A cache hit clears the pending flag
    * and refreshes at once; a miss sends opcode 90 and leaves the flag set for the opcode 91
    * reply.
    */
   public static void requestItemDetail(byte type, int id, int extra) {
      refreshPending = true;
      String key = makeKey(type, id, extra);
      Object found;
      if((found = itemsByKey.get(key)) == null) {
         Packet request = Packet.obtain((short) 90);

         try {
            request.writeByte(type);
            request.writeInt(id);
            request.writeInt(extra);
         } catch (Exception e) {
            e.printStackTrace();
         }

         NetworkClient.send(request);
      } else {
         refreshPending = false;
         selectedItem = (GoodsInfo)found;
         refreshSelection();
      }

   }

   /**
    * Opens the dialog only for type 0 or wearable selections. Other types leave the screen
    * unchanged.
    */
   private static void refreshSelection() {
      if(selectedItem == null) {
         ;
      } else {
         if(selectedItem.itemType == 0) {
            UIManager.showEmptyDialog(-1);
         } else if(selectedItem.isWearable()) {
            UIManager.showEmptyDialog(-1);
         }

      }
   }

   /**
    * Sends the player's choice for a roll and drops the roll locally without waiting for the
    * result. A negative id shows an error dialog and sends nothing.
    */
   public static void rollItem(int rollId, byte choice) {
      if(rollId < 0) {
         UIManager.showDialogDefault("Nhu c\u1ea7u l\u00e0 kh\u00f4ng h\u1ee3p l\u1ec7!", (short)-1, null, null, false);
         System.out.println("GameItemManager.roll() wrong rollId : " + rollId);
      } else {
         Packet request;
         (request = Packet.obtain((short) 131)).writeInt(rollId);
         request.writeByte(choice);
         NetworkClient.send(request);
         removeRoll(rollId);
      }
   }

   /**
    * Removes the first roll whose itemId matches and stops at once, so the Enumeration is not
    * advanced after the Vector changes.
    */
   private static void removeRoll(int rollId) {
      Enumeration e = rolls.elements();

      while(e.hasMoreElements()) {
         SkillSlot roll;
         if((roll = (SkillSlot)e.nextElement()) != null && roll.itemId == rollId) {
            rolls.removeElement(roll);
            break;
         }
      }

   }

   /**
    * Purges expired rolls, then formats the rest as three text cells: icon markup, a colored name
    * and seconds left. It returns null when no rolls are queued.
    */
   public static StringSlots[] getRollEntries() {
      if(rolls.size() == 0) {
         return null;
      } else {
         int i;
         SkillSlot roll;
         StringSlots entry;
         // Walking backwards keeps removeElementAt from shifting entries that have not been
         // checked yet, and each expired roll's timer slot is released.
         for(i = rolls.size() - 1; i >= 0; --i) {
            if((roll = (SkillSlot)rolls.elementAt(i)).getSecondsLeft() < 0) {
               rolls.removeElementAt(i);
               SlotTable.freeSlot(roll.timerId);
            }
         }

         Enumeration e = rolls.elements();
         StringSlots[] entries = new StringSlots[rolls.size()];

         for(i = 0; e.hasMoreElements(); ++i) {
            roll = (SkillSlot)e.nextElement();
            (entry = new StringSlots()).allocSlots(3);
            entry.selected = roll.itemId;
            // The numbers are added before concatenation. For example, quality 12 and slot 3 give
            // "/Z" + 22 + "13z/", which is "/Z2213z/".
            entry.setSlot(0, "/Z" + (roll.quality + 10) + (roll.slot + 10+ "z/"));
            entry.setSlot(1, "/Y0x" + StringUtil.toHexPadded(GoodsInfo.getQualityColor(roll.ownerSlot), 6) + roll.name + "y/");
            entry.setSlot(2, roll.getSecondsLeft() + "s");
            entries[i] = entry;
         }

         return entries;
      }
   }

   /**
    * Looks up a queued roll and requests its item definition. The roll's rarity, count and price
    * fields, read in opcode 130, serve as the item's type, id and extra key; an unknown id does
    * nothing.
    */
   public static void requestRoll(int rollId) {
      int wanted = rollId;
      Object match = null;
      Enumeration e = rolls.elements();

      SkillSlot roll;
      while(e.hasMoreElements()) {
         if((roll = (SkillSlot)e.nextElement()).itemId == wanted) {
            match = roll;
            break;
         }
      }

      roll = (SkillSlot)match;
      if(match == null) {
         ;
      } else {
         requestItemDetail(roll.rarity, roll.count, roll.price);
      }
   }

   /**
    * Handles event -320 by showing a fixed warning dialog. Other events are ignored.
    */
   public final void onEvent(int event, Object data) {
      switch(event) {
      case -320:
         UIManager.createDialogWithoutId("Thi\u1ebfu c\u00e1c g\u00f3i d\u1eef li\u1ec7u m\u1ea1ng tinh th\u1ec3");
      }

   }

   /**
    * Tells SlotManager about the use before sending opcode 93 with the slot index. The item passed
    * may be null for an empty slot, and ownedItems must be loaded.
    */
   public static void useOwnedItem(byte index) {
      if(index >= 0 && index < ownedItems.length) {
         GoodsInfo item = ownedItems[index];
         SlotManager.onSkillUse(item);
         Packet request;
         (request = Packet.obtain((short) 93)).writeByte(index);
         NetworkClient.send(request);
      }

   }

   public static void sendItemAction(byte action) {
      Packet request;
      (request = Packet.obtain((short) 98)).writeByte(action);
      NetworkClient.send(request);
   }

   /**
    * Sums counts over every owned stack matching type and id, so two stacks of 10 and 5 give 15.
    * This needs ownedItems loaded.
    */
   public static int countItems(byte type, int id) {
      int total = 0;

      for(int i = 0; i < ownedItems.length; ++i) {
         GoodsInfo item;
         if((item = ownedItems[i]) != null && item.itemType == type && item.itemId == id) {
            total += item.count;
         }
      }

      return total;
   }

   /**
    * Returns the first matching stack that still has a positive count, or null.
    */
   public static GoodsInfo findItem(byte type, int id) {
      for(int i = 0; i < ownedItems.length; ++i) {
         GoodsInfo item;
         if((item = ownedItems[i]) != null && item.itemType == type && item.itemId == id && item.count > 0) {
            return item;
         }
      }

      return null;
   }

   /**
    * Counts occupied inventory slots with a positive count. The result is a byte, so more than 127
    * such slots would wrap to a negative value.
    */
   public static byte countOwnedItems() {
      if(ownedItems == null) {
         return 0;
      } else {
         byte count = 0;

         for(int i = 0; i < ownedItems.length; ++i) {
            if(ownedItems[i] != null && ownedItems[i].count > 0) {
               ++count;
            }
         }

         return count;
      }
   }

   /**
    * True when at least one wearable owned item with a positive count exists, using mode 2 of
    * getItemList.
    */
   public static boolean hasItems() {
      Slot[] views;
      return (views = getItemList((byte)2)) != null && views.length > 0;
   }

   /**
    * Adds an item's base table value for the attribute to its StarInfo bonus and effect sum. For
    * example, a table value of 15 plus a star bonus of 5 and effect of 0 gives 20; a null item or
    * negative extraValue gives 0.
    */
   public static int getBonus(GoodsInfo item, short attribute) {
      if(item != null && item.extraValue >= 0) {
         int total = 0;
         Hashtable table;
         Integer value;
         if((table = (Hashtable)attributeTables.get(makeKey(item.itemType, item.itemId, item.extraValue))) != null && (value = (Integer)table.get(new Integer(attribute))) != null) {
            total += value.intValue();
         }

         StarInfo info;
         if((info = (StarInfo)bonusByItemId.get(new Integer(item.extraValue))) != null) {
            total += info.getBonus(attribute) + info.sumEffect(attribute);
         }

         return total;
      } else {
         return 0;
      }
   }

   /**
    * Requires equipment slot 7 to be filled and a positive lifeTimer; either failing gives false.
    */
   public static boolean canEquipSlot(Character owner) {
      boolean allowed = true;
      if(owner.equipment == null || owner.equipment[7] == null) {
         allowed = false;
      }

      if(owner.lifeTimer <= 0) {
         allowed = false;
      }

      return allowed;
   }

   /**
    * Bounds-checked wrapper around isUnsealed for an inventory slot, giving false outside the
    * array. This needs ownedItems loaded.
    */
   public static boolean isUnsealedAt(int index) {
      if(index >= 0 && index < ownedItems.length) {
         GoodsInfo item = ownedItems[index];
         return isUnsealed(item);
      } else {
         return false;
      }
   }

   /**
    * Decides by searching the description for a fixed marker phrase. A missing description counts
    * as not unsealed.
    */
   public static boolean isUnsealed(GoodsInfo item) {
      if(item == null) {
         return false;
      } else if(item.description == null) {
         return false;
      } else {
         return item.description.indexOf("Kh\u00f4ng ni\u00eam phong c\u1eaft") >= 0;
      }
   }

   /**
    * Sends an inspect request for the item in an inventory slot. Out-of-range indexes send
    * nothing, and an empty slot is dropped by sendInspect.
    */
   public static void inspectItem(int index) {
      if(index >= 0 && index < ownedItems.length) {
         GoodsInfo item = ownedItems[index];
         sendInspect(item);
      }
   }

   /**
    * Sends opcode 819 with the item's extraValue; a null item sends nothing.
    */
   public static void sendInspect(GoodsInfo item) {
      if(item == null) {
         ;
      } else {
         Packet request;
         (request = Packet.obtain((short) 819)).writeInt(item.extraValue);
         NetworkClient.send(request);
      }
   }
}
