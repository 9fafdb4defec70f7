/*
 * Parses two server messages into shared battlefield state. Opcode 1250 carries a byte count
 * followed by that many fixed-layout records, which are stored in the static entries array. It
 * then resets ScoreDisplay, sets BattlefieldScreen.phase to 2 and opens the "battlefield" UI.
 * Opcode 1251 carries two ints that become the left and right values of ScoreDisplay. The
 * constructor registers both opcodes, so an instance must exist before these messages arrive.
 */
package unnamed;

public final class BattlefieldLoader implements TaskHandler {

    /**
     * Each 1250 message replaces this array with a new one, so readers see only the latest list.
     */
    public static BattlefieldEntry[] entries;

    public BattlefieldLoader() {
        MessageBus.registerHandler((short) 1250, this);
        MessageBus.registerHandler((short) 1251, this);
    }

    public final void onEvent(int event, Object subId) {
    }

    // HANDLER METHOD
    public final void handlePacket(PacketReader p) {
        switch (p.opcode) {
            case 1250: {

                PacketReader reader = p;

                byte entryCount;
                // With a count of 0 the array is empty, the loop is skipped and the UI still
                // opens.
                entries = new BattlefieldEntry[entryCount = p.readByte()];
                for (int i = 0; i < entryCount; ++i) {
                    entries[i] = new BattlefieldEntry();
                    // The first int of each record is read and discarded to keep the stream
                    // aligned. The reads that follow must stay in this order because the reader is
                    // sequential.
                    reader.readInt();
                    entries[i].name = reader.readString();
                    entries[i].category = reader.readByte();
                    entries[i].count = reader.readInt();
                    entries[i].minValue = reader.readInt();
                    entries[i].maxValue = reader.readInt();
                    entries[i].width = reader.readInt();
                    entries[i].height = reader.readInt();
                    entries[i].posX = reader.readInt();
                    entries[i].posY = reader.readInt();
                }

                // Scores are reset before the phase change and UI opening, so the new screen
                // starts from cleared values.
                ScoreDisplay.reset();

                BattlefieldScreen.phase = 2;
                UIManager.openUI("battlefield");

                break;
            }

            // scores
            case 1251: {
                // The left value comes before the right, in the order the message lays them out.
                int leftPoint = p.readInt();
                int rightPoint = p.readInt();

                ScoreDisplay.leftValue = leftPoint;
                ScoreDisplay.rightValue = rightPoint;
                break;
            }
            default: {
                break;
            }
        }
    }
}
