/*
 * Mutable message record; slot starts at -1, count at 0 and name at "!!!".
 */
package unnamed;

public final class ChatMessage {
    public byte type;
    public String name;
    public int slot = -1;
    public int count = 0;
    public String description;
    public String title;
    public Object payload;

    public ChatMessage() {
        name = "!!!";
    }
}
