/*
 * Parses one item description from a packet into display lines wrapped in /Y…y/ markers. A first
 * byte of 0 only sets noData. Otherwise readFrom reads a name, one attribute line per level, the
 * current level and then info lines. Each line's marker is chosen from a flag or from comparing
 * the current level with that line's requirement.
 */
package unnamed;

public final class ItemDescriptor
{
    public String name;
    public byte levelCount;
    public byte level;
    public String[] attributeLines;
    public String[] infoLines;
    public boolean noData;
    
    public ItemDescriptor() {
        super();
    }
    
    public final void readFrom(final PacketReader packetReader) {
        final byte status;
        if ((status = packetReader.readByte()) == 0) {
            this.noData = true;
        }
        else {
            // This int is read and dropped only to keep the later reads aligned.
            packetReader.readInt();
            this.name = packetReader.readString();
            this.levelCount = packetReader.readByte();
            this.attributeLines = new String[this.levelCount];
            final String prefix = this.name.concat(" ");
            // Each attribute line is the name, a space and the read text. A flag of 1 gives a
            // different marker from any other value.
            for (int i = 0; i < this.levelCount; ++i) {
                final byte active = packetReader.readByte();
                final String s = prefix.concat(packetReader.readString());
                final StringBuffer sb;
                if (active == 1) {
                    (sb = new StringBuffer("/Y0xfff600")).append(s);
                    sb.append("y/");
                }
                else {
                    (sb = new StringBuffer("/Y0xbebebe")).append(s);
                    sb.append("y/");
                }
                this.attributeLines[i] = sb.toString();
            }
            this.level = packetReader.readByte();
            final byte lineCount;
            this.infoLines = new String[lineCount = packetReader.readByte()];
            for (int j = 0; j < lineCount; ++j) {
                final byte required = packetReader.readByte();
                final String s2 = packetReader.readString();
                final StringBuffer sb3;
                final StringBuffer sb2 = sb3 = new StringBuffer();
                sb2.append(required);
                sb2.append("\u4ef6\uff1a");
                sb3.append(s2);
                final String s3 = sb3.toString();
                final StringBuffer sb;
                // A line is marked as met when level is at least its requirement. Example: at
                // level 3, requirements 2 and 3 are marked as met and requirement 4 is not.
                if (this.level >= required) {
                    (sb = new StringBuffer("/Y0x54ff00")).append(s3);
                    sb.append("y/");
                }
                else {
                    (sb = new StringBuffer("/Y0xbebebe")).append(s3);
                    sb.append("y/");
                }
                this.infoLines[j] = sb.toString();
            }
        }
    }
}
