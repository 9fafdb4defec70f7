/*
 * Applies server sync packets to client state. Opcode 94 updates a sprite's or the player's stats,
 * opcode 96 updates one slot of the owned-items bag, and opcode 1130 updates a horse's attributes.
 * The constructor registers the instance with MessageBus for these opcodes, and handlePacket
 * dispatches each packet by opcode to the matching reader. Each reader takes fields from the
 * PacketReader in a fixed order, so every field must be read in turn, including ignored ones.
 * After a change, the handler enqueues negative event codes on MessageBus so that other parts can
 * refresh.
 */
package unnamed;

public final class DataSyncHandler
        implements TaskHandler {

    public DataSyncHandler() {
        MessageBus.registerHandler((short) 94, this);
        MessageBus.registerHandler((short) 1130, this);
        MessageBus.registerHandler((short) 96, this);
    }

    /**
     * This does nothing; the handler reacts only to packets.
     */
    public final void onEvent(int paramInt, Object paramObject) {
    }

    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 94: {
                updateAttData(packet);
                break;
            }
            case 96: {
                // Layout: slot byte, then type byte. Type 0 empties the slot. Type 1 is followed
                // by a skipped byte, a count byte and the item data.
                byte slotIndex = packet.readByte();
                byte itemType = packet.readByte();
                GoodsInfo[] bag = GameItemManager.ownedItems;
                // A missing bag or an out-of-range slot stops here, before the remaining bytes are
                // read and without any of the refresh steps below.
                if (bag == null || slotIndex < 0 || slotIndex >= bag.length) {
                    break;
                }
                if (itemType == 0) {
                    bag[slotIndex] = null;
                } else if (itemType == 1) {
                    // The byte is read and discarded so that the following fields line up.
                    packet.readByte();
                    byte count = packet.readByte();
                    GoodsInfo item;
                    // An empty slot gets a new GoodsInfo, with equipSlot set to the slot index.
                    if ((item = bag[slotIndex]) == null) {
                        item = new GoodsInfo();
                        bag[slotIndex] = item;
                        item.equipSlot = slotIndex;
                    }

                    // The old count is saved before it is overwritten so that the gain can be
                    // worked out below.
                    byte oldCount = (byte) item.count;
                    item.count = count;
                    GameItemManager.readItem(packet, item);
                    // Wearable items carry extra detail fields and are indexed in itemsById by
                    // extraValue. For pet items the map stores the result of copy() instead of the
                    // bag object.
                    if (item.isWearable()) {
                        GameItemManager.readItemDetails(packet, item);
                        if (item.isPetItem()) {
                            GameItemManager.itemsById.put(new Integer(item.extraValue), item.copy());
                        } else {
                            GameItemManager.itemsById.put(new Integer(item.extraValue), item);
                        }
                        MessageBus.enqueue((short) -800, null);
                    }
                    byte gained;
                    // Counts are bytes. Old 3 and new 5 give a gain of 2, which is written as 12
                    // because the codes in the effect string are offset by 10.
                    if ((gained = (byte) (count - oldCount)) > 0) {
                        MainHud.addEffect(new StringBuffer().append("/X").append(item.getCategoryCode() + 10).append(item.sortKey + 10).append(gained + 10).append(item.quality).append("x/").append(item.itemName).toString(), (byte) 1);
                    }
                }
                // Every valid slot ends here, whatever its type byte: a -1100 event is enqueued,
                // slot type 1 is cleared and the owned count is recomputed.
                MessageBus.enqueue((short) -1100, null);
                SlotManager.removeType((byte) 1);
                GameItemManager.ownedCount = GameItemManager.countOwnedItems();
                break;
            }
            case 1130: {
                updateAttributes(packet);
            }
        }
    }

    private void updateAttData(PacketReader packet) {
        // Layout: type short, target id int, then delta int and value int. A non-positive id
        // targets the player. If the target is unknown, delta and value are left unread.
        short type = packet.readShort();
        int targetId;
        MapMarker target;
        if ((targetId = packet.readInt()) > 0) {
            target = (MapMarker) SpriteManager.sprites.get(new Integer(targetId));
        } else {
            target = Player.instance;
        }
        if (target != null) {
            int delta = packet.readInt();
            int value = packet.readInt();
            switch (type) {
                // Type 10: a positive delta shows effect style 2. A negative delta on the player
                // starts a 15-tick countdown, but only if none is pending. Any nonzero delta is
                // shown as text.
                case 10: {
                    target.setLayer(value);
                    SpriteManager.removeIfDead(target);
                    int effect = 0;
                    if (delta > 0) {
                        effect = 2;
                    } else if (delta < 0 && target == Player.instance && GameScreen.pendingTicks == 0) {
                        GameScreen.pendingTicks = 15;
                    }
                    if (delta != 0) {
                        target.panel.spawnEffect(String.valueOf(delta), (byte) effect);
                    }
                    break;
                }
                // Type 12 sets the level. A gain shows effect style 4, and slot availability is
                // refreshed unless a progress bar is running.
                case 12: {
                    target.setLevel(value);
                    if (delta > 0) {
                        target.panel.spawnEffect(String.valueOf(delta), (byte) 4);
                    }
                    if (!ProgressBar.isActive()) {
                        SlotManager.updateAvailability();
                    }
                    break;
                }
                // Types 90 and 92 always write to the player, whichever target the id named.
                case 90: {
                    Player.instance.scaleX = value;
                    break;
                }
                case 92: {
                    Player.instance.scaleY = value;
                    break;
                }
                // Type 154 stores the value. When direction is 8, it also posts a level-up message
                // and a -700 event. Every target gets a level-up animation from magicModels[2]
                // added to its panel.
                case 154: {
                    target.extraX = value;
                    if (target.direction == 8) {
                        MainHud.addMessage(new StringBuffer().append("恭喜您升级到了").append(value).append("级").toString());
                        MessageBus.enqueue((short) -700, null);
                    }
                    AnimatedNode levelUpEffect = new AnimatedNode();
                    levelUpEffect.setSpriteSet(GameResources.magicModels[2]);
                    levelUpEffect.setState(0);
                    levelUpEffect.pendingState = -10;
                    target.panel.children.addElement(levelUpEffect);
                    break;
                }
                default: {
                    // Unknown sync types are only logged.
                    System.out.println(new StringBuffer().append("DataSyncManager.updateAttData() 未处理的同步类型").append(type).toString());
                }
            }
        }
    }

    private void updateAttributes(PacketReader packet) {
        // Layout: type short, horse id int, a skipped int, then value int. Packets for an unknown
        // horse are read but ignored.
        short attrType = packet.readShort();
        int horseId = packet.readInt();
        packet.readInt();
        int value = packet.readInt();
        Bag horse;
        if ((horse = HorseManager.findHorseById(horseId)) != null) {
            switch (attrType) {
                // These four types are kept in the horse's attributes map, keyed by type.
                case 2:
                case 4:
                case 6:
                case 8: {
                    horse.attributes.put(new Integer(attrType), new Integer(value));
                    break;
                }
                // Type 94 stores the horse's new level as a byte, clears slot type 2 and posts a
                // congratulation message.
                case 94: {
                    horse.kind = (byte) value;
                    SlotManager.removeType((byte) 2);
                    MainHud.addMessage(new StringBuffer().append("恭喜您，坐驾/Y0x00ff00").append(horse.title).append("y/升级到").append(horse.kind).append("级。").toString());
                    break;
                }
                case 95: {
                    horse.timer = value;
                    if (Player.instance.rideHorseId == horseId) {
                        // The speed gets the horse timer divided by 30, so 900 gives 30. This
                        // happens only when the player rides this horse.
                        Player.instance.setSpeed(horse.timer / 30);
                    }
                    break;
                }
                case 96: {
                    horse.price = value;
                    break;
                }
                case 97: {
                    horse.total = value;
                    break;
                }
                case 98: {
                    // The bonus is worked out before the overwrite, so 40 followed by 55 reports
                    // an increase of 15; a drop shows nothing.
                    final int oldQuality = horse.quality;
                    final int bonus = value - oldQuality;
                    horse.quality = (byte) value;
                    if (bonus > 0) {
                        UIManager.createDialogWithoutId(new StringBuffer().append("坐驾饱食度增加/Y0x00ff00").append(bonus).append("y/").toString());
                    }
                }

            }
        }
    }
}
