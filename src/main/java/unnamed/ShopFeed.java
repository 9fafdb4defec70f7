/*
 * Handles form-submission, list and link packets and keeps the results in static fields for other
 * code. Creating an instance subscribes it to opcodes 17410, 17430, 17470 and 18000. handlePacket
 * then rebuilds recordText, replaces the last ItemDef in shopList, reports submission results or
 * shows a link, posting bus codes 32000, 32100 or 32200 along the way. submitForm sends a form as
 * packet 17300, and getShop, getPayName and getLabel are lookups over shopList, type codes and the
 * label fields.
 */
package unnamed;

import java.util.Vector;

import nox.midlet.JuiceMIDlet;

public final class ShopFeed implements Callback, TaskHandler {
    /**
     * ItemDef entries read by getShop by index; opcode 17430 replaces the last entry.
     */
    public static Vector shopList;
    /**
     * Rebuilt from scratch by buildRecordText for each 17470 packet.
     */
    public static String recordText;
    /**
     * These label fields are returned by getLabel for their matching amounts.
     */
    public static String labelTen;
    public static String labelTwenty;
    public static String labelThirty;
    public static String labelFifty;
    public static String labelHundred;
    public static String labelThreeHundred;
    public static String labelFiveHundred;
    public static String labelThousand;
    public static String labelTenThousand;
    
    public ShopFeed()
    {
        super();
        // Constructing an instance is what subscribes it to the four opcodes handled in handlePacket.
        MessageBus.registerHandler((short)17410, this);
        MessageBus.registerHandler((short)17430, this);
        MessageBus.registerHandler((short)17470, this);
        MessageBus.registerHandler((short)18000, this);
    }
    
    /**
     * Bus events are ignored; only handlePacket and the three-argument onEvent act.
     */
    public final void onEvent(final int eventCode, final Object param) {
    }
    
    /**
     * Fields go out in a different order from the parameters: cardNumber, cardPassword, port,
     * cardLast4, then amount as an int.
     */
    public static void submitForm(final int amount, final String port, final String cardLast4, final String cardPassword, final String cardNumber) {
        final Packet buf = Packet.obtain((short)17300);
        buf.writeString(cardNumber);
        buf.writeString(cardPassword);
        buf.writeString(port);
        buf.writeString(cardLast4);
        buf.writeInt(amount);
        NetworkClient.send(buf);
    }
    
    /**
     * Returns null when there is no list or type is at or past its size.
     */
    public static ItemDef getShop(final int type) {
        if (ShopFeed.shopList == null) {
            return null;
        }
        if (ShopFeed.shopList.size() <= type) {
            return null;
        }
        return (ItemDef)ShopFeed.shopList.elementAt(type);
    }
    
    /**
     * Maps four type codes to name strings; any other code returns null.
     */
    public static String getPayName(final byte type) {
        String iconName = null;
        switch (type) {
            case 1: {
                iconName = "alipay";
                break;
            }
            case 8: {
                iconName = "SZX";
                break;
            }
            case 16: {
                iconName = "UNICOM";
                break;
            }
            case 32: {
                iconName = "TELECOM";
                break;
            }
        }
        return iconName;
    }
    
    /**
     * Amounts without a case, such as 40, return the empty string.
     */
    static String getLabel(final int amount) {
        String text = "";
        switch (amount) {
            case 10: {
                text = ShopFeed.labelTen;
                break;
            }
            case 20: {
                text = ShopFeed.labelTwenty;
                break;
            }
            case 30: {
                text = ShopFeed.labelThirty;
                break;
            }
            case 50: {
                text = ShopFeed.labelFifty;
                break;
            }
            case 100: {
                text = ShopFeed.labelHundred;
                break;
            }
            case 300: {
                text = ShopFeed.labelThreeHundred;
                break;
            }
            case 500: {
                text = ShopFeed.labelFiveHundred;
                break;
            }
            case 1000: {
                text = ShopFeed.labelThousand;
                break;
            }
            case 10000: {
                text = ShopFeed.labelTenThousand;
                break;
            }
        }
        return text;
    }
    
    public final void handlePacket(final PacketReader msg) {
        switch (msg.opcode) {
            case 17470: {
                buildRecordText(msg);
                break;
            }
            case 18000: {
                final PacketReader buf = msg;
                final ShopFeed handler = this;
                // Reads a title and then a URL; a null or empty title opens the URL at once,
                // otherwise a confirmation dialog carries the URL to onEvent.
                final String title = buf.readString();
                final String url = buf.readString();
                if (title == null || title.equals("")) {
                    JuiceMIDlet.openURL(url);
                    break;
                }
                UIManager.showDialogDefault(title, (short)(-1), url, handler, true);
                break;
            }
            case 17430: {
                final PacketReader buf = msg;
                final ItemDef def = new ItemDef();
                // The count byte sizes every array; each entry reads its label before its name.
                final byte amount = buf.readByte();
                def.code = 64;
                def.names = new String[amount];
                def.values = new byte[amount];
                def.flags = new byte[amount];
                def.ids = new int[amount];
                def.labels = new String[amount];
                def.kind = 2;
                for (int idx = 0; idx < amount; ++idx) {
                    def.names[idx] = new String();
                    def.labels[idx] = new String();
                    def.labels[idx] = buf.readString();
                    def.names[idx] = buf.readString();
                    // Entries whose label equals the name getPayName gives for type 1 get value 1,
                    // all others get 4; every flag is 10.
                    if (def.labels[idx].equals("alipay")) {
                        def.values[idx] = 1;
                    }
                    else {
                        def.values[idx] = 4;
                    }
                    def.flags[idx] = 10;
                }
                // the received entry replaces the last one in the list
                ShopFeed.shopList.removeElementAt(ShopFeed.shopList.size() - 1);
                // Inserting at size() after the removal appends, so the list keeps its length and
                // def ends up last; code 32000 is posted afterwards.
                ShopFeed.shopList.insertElementAt(def, ShopFeed.shopList.size());
                MessageBus.enqueue((short)32000, null);
                break;
            }
            case 17410: {
                final byte respType = msg.readByte();
                // Response 0 shows a fixed message with the dialog's enabled flag cleared; any
                // other response reads its message text from the packet. Both paths post 32100.
                if (respType == 0) {
                    final ChatChannel instance = UIManager.createDialogWithoutId("\u5145\u503c\u7533\u8bf7\u63d0\u4ea4\u6210\u529f\u3002\u8bf7\u7a0d\u540e\u67e5\u6536\u90ae\u4ef6\uff0c\u83b7\u5f97\u5145\u503c\u7ed3\u679c\u3002");
                    instance.enabled = false;
                    MessageBus.enqueue((short)32100, null);
                    break;
                }
                final String title = msg.readString();
                UIManager.createDialogWithoutId(title);
                MessageBus.enqueue((short)32100, null);
                break;
            }
        }
    }
    
    /**
     * Each entry appends a marker, a string, a separator, an int and a fixed suffix ending in a
     * newline, so two entries give two such lines. A count of 0 replaces the text with a fixed
     * message, and 32200 is posted either way.
     */
    private static void buildRecordText(final PacketReader buff) {
        ShopFeed.recordText = "";
        final byte count = buff.readByte();
        for (int idx = 0; idx < count; ++idx) {
            ShopFeed.recordText = new StringBuffer().append(ShopFeed.recordText).append("/Y0xfff000").toString();
            ShopFeed.recordText = new StringBuffer().append(ShopFeed.recordText).append(buff.readString()).toString();
            ShopFeed.recordText = new StringBuffer().append(ShopFeed.recordText).append("---").toString();
            ShopFeed.recordText = new StringBuffer().append(ShopFeed.recordText).append(buff.readInt()).append("\u5143y/\n").toString();
        }
        if (count == 0) {
            ShopFeed.recordText = "\u60a8\u5c1a\u672a\u4efb\u4f55\u5145\u503c\u8bb0\u5f55\u3002";
        }
        MessageBus.enqueue((short)32200, null);
    }
    
    /**
     * Confirming the dialog from opcode 18000 opens the URL it carried; cancelling does nothing.
     */
    public final void onEvent(final boolean confirm, final int eventCode, final Object param) {
        if (confirm) {
            JuiceMIDlet.openURL((String)param);
        }
    }
}
