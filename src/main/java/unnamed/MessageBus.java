/*
 * Routes network packets and internal events to game code through one first-in, first-out queue.
 * dispatchPacket handles some opcodes at once. Unless its case returns, it then wraps the reader
 * under key 32767 and queues it. enqueue queues internal events under their own opcode.
 * processQueue later drains everything queued before the call, handling a few opcodes inline and
 * passing the rest to the per-opcode handler lists kept by registerHandler and unregisterHandler;
 * all of this state is static and shared by every caller.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MessageBus {
    /**
     * Holds ShortObjectPair entries plus, while processQueue runs, the sentinel; entries are taken
     * from index 0, so delivery order is arrival order.
     */
    private static Vector queue = new Vector();
    /**
     * Marker compared by identity, so it can never be mistaken for a queued pair.
     */
    private static Object sentinel = new Object();
    /**
     * Maps a boxed Short opcode to a Vector of TaskHandler; Short's value equality lets a freshly
     * boxed key find the stored list.
     */
    private static Hashtable handlers = new Hashtable();
    /** The name packet 280 carries for the respawn prompt; nothing reads it yet. */
    public static String killerName;

    /**
     * Adds handler to the list for opcode, creating a list of capacity 1 on first use; a handler
     * already present (by equals) is not added again, so it is never called twice for one message.
     */
    public static void registerHandler(short opcode, TaskHandler handler) {
        Short key = new Short(opcode);
        Vector list;
        if ((list = (Vector) handlers.get(key)) == null) {
            list = new Vector(1);
            handlers.put(key, list);
        } else if (list.indexOf(handler) >= 0) {
            return;
        }
        list.addElement(handler);
    }

    /**
     * Drains the queue up to the sentinel; messages queued while draining, such as event 519
     * posted by case 1350, land after the sentinel and wait for the next call.
     */
    public static void processQueue() {
        // the sentinel marks the end of the messages queued before this call
        queue.addElement(sentinel);
        while (true) {
            Object message = queue.elementAt(0);
            queue.removeElementAt(0);
            if (message == sentinel) {
                return;
            }
            ShortObjectPair pair;
            short opcode = (pair = (ShortObjectPair) message).key;
            PacketReader packet = null;
            // Key 32767 marks a queued packet, whose routing opcode comes from the reader.
            if (pair.key == 32767) {
                opcode = (packet = (PacketReader) pair.value).opcode;
                // Opcode -1 means the routing opcode sits in the payload: the first short is
                // skipped, the second is used and written back into pair.key, so the default
                // branch then calls onEvent(opcode, reader) rather than handlePacket.
                if (opcode == -1) {
                    packet.readShort();
                    opcode = packet.readShort();
                    pair.key = opcode;
                }
            }
            // The inline cases that read data take it from packet, which is set only for entries
            // queued with key 32767.
            switch (opcode) {
                case 44:
                    SpriteManager.instance.setTargetPosition(packet);
                    break;
                case 55:
                    SpriteManager.dispatchKeyEvent(packet);
                    break;
                case 436:
                    // With no current download screen the id and path are left unread.
                    if (DownloadScreen.current != null) {
                        int id = packet.readInt();
                        DownloadScreen current = DownloadScreen.current;
                        String path = packet.readString();
                        int i = id;
                        DownloadScreen scr = current;
                        // Only a reply whose id matches the screen's pending downloadId is acted
                        // on.
                        if (i == scr.downloadId) {
                            ModelFile model;
                            // A cached model is applied at once and moves the screen to state 40;
                            // otherwise the loader is asked to fetch path into the screen's image
                            // loader.
                            if ((model = GameResources.getCachedModel(path)) == null) {
                                ResourceLoader.requestResource(scr.imageLoader.layer, path, scr.imageLoader);
                            } else {
                                scr.imageLoader.setSpriteSet(model);
                                scr.imageLoader.setState(1);
                                scr.state = 40;
                            }
                        }
                    }
                    break;
                case 1340: {
                    Player.nextId = packet.readInt();
                    break;
                }
                case 1350: {
                    // The event 519 posted here runs on the next processQueue call, because it
                    // lands behind the sentinel.
                    FriendManager.currentPlayer = null;
                    Player.lastMessage = "\u65e0";
                    enqueue((short) 519, null);
                    break;
                }
                case 3000: {
                    String name;
                    UIManager.openUI(name = packet.readString());
                    break;
                }
                default: {
                    // Any other opcode goes to each handler registered for it; with none
                    // registered the message is dropped.
                    Vector list = (Vector) handlers.get(new Short(opcode));
                    if (list == null) {
                        break;
                    }
                    // Size is read once, so a handler registered during this loop is not called
                    // for this message.
                    int count = list.size();
                    for (int i = 0; i < count; ++i) {
                        TaskHandler handler = (TaskHandler) list.elementAt(i);
                        // A handler's exception is caught and dropped so the remaining handlers
                        // still run.
                        try {
                            if (pair.key == 32767) {
                                handler.handlePacket(packet);
                            } else {
                                handler.onEvent(pair.key, pair.value);
                            }
                        } catch (Exception exception) {
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Queues an internal event for the next processQueue call, behind anything already queued.
     */
    public static void enqueue(short opcode, Object data) {
        ShortObjectPair pair = new ShortObjectPair();
        pair.key = opcode;
        pair.value = data;
        queue.addElement(pair);
    }

    /**
     * Handles opcodes that act as soon as they are read. Cases that return end here. The others,
     * and unknown opcodes, go on to queue the same reader, whose position is already past the
     * fields read here, so queued handlers see only the rest.
     */
    public static void dispatchPacket(PacketReader packet) {
        switch (packet.opcode) {
            case 180: {
                int spriteId;
                SpriteObject sprite = SpriteManager.getSprite(spriteId = packet.readInt());
                // The facing byte is read only for an existing sprite with direction 1; otherwise
                // it stays unread.
                if (sprite != null && sprite.direction == 1) {
                    Character character = (Character) sprite;
                    character.facing = packet.readByte();
                }
                break;
            }
            case 181: {
                int spriteId = packet.readInt();
                int teamId = packet.readInt();
                SpriteObject sprite = SpriteManager.getSprite(spriteId);
                if (sprite != null) {
                    sprite.team = teamId;
                }
                break;
            }
            case 280: {
                int spriteId = packet.readInt();
                // Sprite id and count are read only to step past them to the name.
                byte count = packet.readByte();
                String killerName;
                MessageBus.killerName = killerName = packet.readString();
                return;
            }
            case 291: {
                // Field order: two bytes, one skipped string, then nine label strings assigned in
                // this fixed order.
                SpriteManager.stateByte = packet.readByte();
                SpriteManager.modeByte = packet.readByte();
                packet.readString();
                String label;
                ShopFeed.labelTen = label = packet.readString();
                label = packet.readString();
                ShopFeed.labelTwenty = label;
                ShopFeed.labelThirty = label = packet.readString();
                ShopFeed.labelFifty = label = packet.readString();
                label = packet.readString();
                ShopFeed.labelHundred = label;
                label = packet.readString();
                ShopFeed.labelThreeHundred = label;
                ShopFeed.labelFiveHundred = label = packet.readString();
                label = packet.readString();
                ShopFeed.labelThousand = label;
                ShopFeed.labelTenThousand = label = packet.readString();
                return;
            }
            case 400: {
                // Resources are released before the dialog is shown; returning keeps this packet
                // off the queue.
                GameController.releaseResources();
                UIManager.closeLoading();
                ChatChannel dialog;
                (dialog = UIManager.createDialog("\u60a8\u5df2\u6389\u7ebf\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01", 3000)).enabled = false;
                GameController.setState((byte) 10);
                return;
            }
            case 430: {
                String title = packet.readString();
                String text = packet.readString();
                // The screen is pushed first and its help text filled afterwards on the same
                // object.
                HelpScreen ptOwner;
                (ptOwner = new HelpScreen()).title = title;
                UIManager.pushScreen(ptOwner);
                String s3 = text;
                HelpScreen helpScreen = ptOwner;
                helpScreen.helpText.setText(s3);
                break;
            }
            case 450: {
                SpriteManager.addParticleEffect(packet);
                return;
            }
            case 451: {
                SpriteManager.removeParticleEffect(packet);
                return;
            }
            case 818: {
                int itemId = packet.readInt();
                String label = packet.readString();
                int targetId = itemId;
                // Updates the first owned item whose extraValue equals the id; null slots are
                // skipped, and a null array leaves the packet without effect.
                GoodsInfo[] items = GameItemManager.ownedItems;
                if (items != null) {
                    for (GoodsInfo gameItem : items) {
                        GoodsInfo item;
                        if ((item = gameItem) != null && item.extraValue == targetId) {
                            item.description = label;
                            break;
                        }
                    }
                }
                break;
            }
            case 870: {
                short statusId = packet.readShort();
                postStatus(statusId);
                return;
            }
            case 881: {
                PacketReader packet2 = packet;
                // Field order: short target id, header, placeholder, recipient name, then int
                // message code.
                short type = packet.readShort();
                String header = packet2.readString();
                String placeholder = packet2.readString();
                String label = packet2.readString();
                int shortcutId = packet2.readInt();
                PrivateMessageForm form;
                (form = new PrivateMessageForm()).title = header;
                form.label = placeholder;
                form.targetId = type;
                form.recipientName = label;
                form.messageCode = shortcutId;
                UIManager.pushScreen(form);
                return;
            }
            case 882: {
                WarehouseScreen shopping;
                UIManager.pushScreen(shopping = new WarehouseScreen());
                break;
            }
            default:
                break;
        }
        // packets not fully consumed above are also queued for the registered handlers
        ShortObjectPair pair;
        (pair = new ShortObjectPair()).key = 32767;
        // Key 32767 tells processQueue to take the opcode from this reader.
        pair.value = packet;
        queue.addElement(pair);
    }

    /**
     * Pushes a new WayfindingScreen for statusId; packet 870 reaches it too.
     */
    public static void postStatus(short statusId) {
        WayfindingScreen status;
        UIManager.pushScreen(status = new WayfindingScreen(statusId));
    }

    /**
     * Removes handler by equals; an emptied list stays in the table and just matches no handler.
     */
    public static void unregisterHandler(short opcode, TaskHandler handler) {
        Short key = new Short(opcode);
        Vector list;
        if ((list = (Vector) handlers.get(key)) != null) {
            list.removeElement(handler);
        }
    }
}
