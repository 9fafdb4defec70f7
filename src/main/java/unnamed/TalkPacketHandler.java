/*
 * Updates the talk ids stored on task sprites from server packets. Opcode 363 adds ids and opcode
 * 364 removes them. Each body is a run of 6-byte records, an int npc id then a short talk id.
 * Every record is applied to each sprite in SpriteManager.sprites whose direction is 2 and whose
 * targetId equals the npc id.
 */
package unnamed;

import java.util.Enumeration;

public final class TalkPacketHandler implements TaskHandler {

    public TalkPacketHandler() {
        MessageBus.registerHandler((short) 363, this);
        MessageBus.registerHandler((short) 364, this);
    }

    public final void onEvent(int event, Object data) {
    }

    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 363: {
                PacketReader input = packet;
                // The record count comes from the unread length divided by 6; a trailing partial
                // record is not read.
                int count = input.remaining() / 6;

                for (int i = 0; i < count; ++i) {
                    int npcId = input.readInt();
                    short talkId = input.readShort();

                    Enumeration sprites;
                    for (sprites = SpriteManager.sprites.elements(); sprites
                            .hasMoreElements(); ) {
                        Drawable2 sprite;
                        TaskNode node;
                        if ((sprite = (Drawable2) sprites.nextElement()).direction == 2
                                && (node = (TaskNode) sprite).targetId == npcId) {
                            if (node.rewardIds == null) {
                                node.rewardIds = new int[1];
                            } else {
                                // Grows the array by one per added id; a repeated record adds the
                                // id again.
                                int[] grown = new int[node.rewardIds.length + 1];
                                System.arraycopy(node.rewardIds, 0, grown, 0, node.rewardIds.length);
                                node.rewardIds = grown;
                            }

                            node.rewardIds[node.rewardIds.length - 1] = talkId;
                        }
                    }
                }
            }
            // no break: falls through into case 364
            case 364: {
                PacketReader input = packet;
                int count = input.remaining() / 6;

                for (int i = 0; i < count; ++i) {
                    int npcId = input.readInt();
                    short talkId = input.readShort();
                    System.out.println("TalkManager.closeTalk() npc id " + npcId
                            + " talkId " + talkId);

                    Enumeration sprites;
                    for (sprites = SpriteManager.sprites.elements(); sprites
                            .hasMoreElements(); ) {
                        Drawable2 sprite;
                        TaskNode node;
                        if ((sprite = (Drawable2) sprites.nextElement()).direction == 2
                                && (node = (TaskNode) sprite).targetId == npcId
                                && node.rewardIds != null) {
                            // TaskManager.removeId returns the array that replaces the old one.
                            node.rewardIds = TaskManager.removeId(
                                    node.rewardIds, talkId);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

    }
}
