/*
 * Keeps the client's view of the local player's party and reacts to party-related server packets.
 * The constructor registers this object for eleven message codes, and handlePacket reads each
 * payload to build, reorder or clear the shared static teams array, pushing member stats onto
 * sprites. Static methods build outgoing requests (invite, leave, kick, appoint captain, list
 * queries) as opcode Packets sent through NetworkClient. The boolean onEvent receives dialog
 * answers and sends replies or starts shop, map or exit actions, while the two-argument onEvent
 * reacts to task and repair notices. The constructor must run before packets arrive, because it
 * both registers the handlers and sets instance, which promptShopPurchase uses as the dialog
 * callback.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import nox.midlet.JuiceMIDlet;

/**
 * Handles incoming packets and dialog answers, while static methods serve callers that have no
 * reference to the object.
 */
public final class TeamManager implements Callback, TaskHandler {
    // Members of the own team; index 0 is the captain, empty places are null.
    public static SlotArrays[] teams;
    /**
     * Id of the current captain; set by onJoin, onTeamCreated and onLeaderChanged, and set to -1
     * when the server disbands the team. disband leaves it unchanged, so leaveTeam can still send
     * it.
     */
    public static int captainId;
    /**
     * Name from the last invitation (opcode 502), reused by later 501 failure results 2 to 4,
     * whose payloads carry no name.
     */
    private String inviterName = "";
    /**
     * Filled, together with rankX and rankY, from the trailer of the list read by loadTeamList.
     */
    public static int battleId;
    public static int rankX;
    public static int rankY;
    /**
     * Replaced wholesale by loadTeamList and searched by clearMemberEquips.
     */
    public static Vector<ServerGroup> groups = new Vector<>(0);
    /**
     * Set by the constructor; promptShopPurchase passes it as the dialog callback, so it is null
     * until one TeamManager exists.
     */
    public static TeamManager instance;

    public TeamManager() {
        // Only these codes reach this object; handlePacket ignores any opcode that has no case.
        MessageBus.registerHandler((short) 501, this);
        MessageBus.registerHandler((short) 502, this);
        MessageBus.registerHandler((short) 506, this);
        MessageBus.registerHandler((short) 505, this);
        MessageBus.registerHandler((short) 411, this);
        MessageBus.registerHandler((short) 509, this);
        MessageBus.registerHandler((short) -1200, this);
        MessageBus.registerHandler((short) 105, this);
        MessageBus.registerHandler((short) -435, this);
        MessageBus.registerHandler((short) 1501, this);
        MessageBus.registerHandler((short) 1491, this);
        instance = this;
    }
    
    /**
     * Dispatches by opcode. Each case reads its payload fields in the exact order the server
     * writes them, so a read can't be dropped or reordered without shifting every later field.
     */
    public final void handlePacket(final PacketReader packetReader) {
        switch (packetReader.opcode) {
            case 105: {
                // Signed repair cost: positive means the repair was paid, negative is the unpaid
                // amount (for example -30 is shown as 30), and zero shows nothing.
                final short cost = packetReader.readShort();
                if (cost > 0) {
                    UIManager.createDialog("Xin ch\u00fac m\u1eebng, s\u1eeda ch\u1eefa thi\u1ebft b\u1ecb c\u1ee7a b\u1ea1n \u0111\u01b0\u1ee3c ho\u00e0n th\u00e0nh! Vi\u1ec7c s\u1eeda ch\u1eefa b\u1ea1n ph\u1ea3i tr\u1ea3 cho" + cost + "Ti\u1ec1n.", 5000);
                    return;
                }
                if (cost != 0) {
                    UIManager.createDialog("Th\u1eadt kh\u00f4ng may, vi\u1ec7c s\u1eeda ch\u1eefa ph\u1ea3i tr\u1ea3" + (-cost) + "Ti\u1ec1n b\u1ea1c, ti\u1ec1n c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 trang tr\u1ea3i c\u00e1c chi ph\u00ed s\u1eeda ch\u1eefa.", 5000);
                }
                return;
            }
            case 411: {
                try {
                    // Result code: 0 is success and -151 to -153 are known errors; any other value
                    // returns without showing a dialog.
                    final short result = packetReader.readShort();
                    String message;
                    switch (result) {
                        case -153: {
                            message = "Xin vui l\u00f2ng \u0111\u1ec3 l\u1ea1i m\u1ed9t b\u1ea3n sao";
                            break;
                        }
                        case -152: {
                            message = "B\u1ea3n sao c\u1ee7a t\u1ea5t c\u1ea3 c\u00e1c c\u1ea7u th\u1ee7 \u0111\u1ec3 x\u00e1c l\u1eadp l\u1ea1i";
                            break;
                        }
                        case -151: {
                            message = "Ch\u1ec9 c\u00f3 c\u00e1c nh\u00e0 l\u00e3nh \u0111\u1ea1o nh\u00f3m nghi\u00ean c\u1ee9u \u0111\u1ec3 thi\u1ebft l\u1eadp l\u1ea1i b\u1ea3n sao c\u1ee7a";
                            break;
                        }
                        case 0: {
                            message = "M\u1ed9t b\u1ea3n sao \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp l\u1ea1i";
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    UIManager.createDialogWithoutId(message);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            case 1491: {
                clearMemberEquips(packetReader);
                return;
            }
            case 1501: {
                loadTeamList(packetReader);
                return;
            }
            case 501: {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // Result of joining a team: 1 builds the team from the rest of the payload, 0
                    // and 2 to 4 are failures, and 5 and 6 read a player name from the packet.
                    // Other values are ignored.
                    switch (packetReader.readByte()) {
                        case 0: {
                            UIManager.createDialog("Nh\u00f3m kh\u00f4ng, ki\u1ec3m tra t\u00ecnh tr\u1ea1ng m\u1ea1ng v\u00e0 th\u1eed l\u1ea1i!", 3000);
                            break;
                        }
                        case 1: {
                            onTeamCreated(packetReader);
                            break;
                        }
                        case 2: {
                            UIManager.createDialog("/Y0x00ff00" + this.inviterName + "y/已离线，您加入队伍的行为失败。", 3000);
                            break;
                        }
                        case 3: {
                            UIManager.createDialog("/Y0x00ff00" + this.inviterName + "y/的队伍已经满，您加入队伍的行为失败。", 3000);
                            break;
                        }
                        case 4: {
                            UIManager.createDialog("/Y0x00ff00" + this.inviterName + "y/已加入其他队伍，您加入队伍的行为失败。", 3000);
                            break;
                        }
                        case 5: {
                            UIManager.createDialog("/Y0x00ff00" + packetReader.readString() + "y/已加入您的队伍", 3000);
                            break;
                        }
                        case 6: {
                            UIManager.createDialog("/Y0x00ff00" + packetReader.readString() + "y/拒绝了您的队伍邀请", 3000);
                            break;
                        }
                    }
                }
                catch (IOException ex2) {
                    System.out.println("TeamManager.joinedTeam()");
                    ex2.printStackTrace();
                }
                return;
            }
            case 502: {
                // The inviter id is boxed into a type-1 dialog that stays open for 120000 ms. The
                // answer comes back through onEvent case 1, which sends opcode 503 with this id
                // and the accept flag.
                final int inviterId = packetReader.readInt();
                this.inviterName = packetReader.readString();
                UIManager.showDialogWithType("/Y0x00ff00" + this.inviterName + "y/邀请您加入队伍, 是否同意？", (short) 1, new Integer(inviterId), this, (byte) 2, 120000);
                return;
            }
            case 505: {
                // Result of the local player's own invitation. Only cases 1, 3, 4 and 5 read a
                // name, so the other codes consume nothing beyond the byte.
                switch (packetReader.readByte()) {
                    case 0: {
                        UIManager.createDialog("M\u1ee5c ti\u00eau l\u00e0", 3000);
                        return;
                    }
                    case 1: {
                        UIManager.createDialog("/Y0x00ff00" + packetReader.readString() + "y/已处于您的队伍", 3000);
                        return;
                    }
                    case 2: {
                        UIManager.createDialog("B\u1ea1n kh\u00f4ng th\u1ec3 m\u1eddi ng\u01b0\u1eddi ch\u01a1i b\u01b0\u1edbc v\u00e0o h\u00e0ng ng\u0169 c\u1ee7a c\u00e1c tr\u1ea1i kh\u00e1c nhau.", 3000);
                        return;
                    }
                    case 3: {
                        UIManager.createDialog("/Y0x00ff00" + packetReader.readString() + "y/已将您屏蔽。", 3000);
                        return;
                    }
                    case 4: {
                        UIManager.createDialog("/Y0x00ff00" + packetReader.readString() + "y/已加入其他队伍", 3000);
                        return;
                    }
                    case 5: {
                        UIManager.createDialog("对/Y0x00ff00" + packetReader.readString() + "y/的组队请求尚未返回", 3000);
                        return;
                    }
                }
                return;
            }
            case 506: {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // Membership change sub-codes: 1 join, 0 leave, 4 new leader, 2 team
                    // dissolved; any other value does nothing.
                    switch (packetReader.readByte()) {
                        case 1: {
                            this.onJoin(packetReader);
                            break;
                        }
                        case 0: {
                            this.onLeave(packetReader);
                            break;
                        }
                        case 4: {
                            this.onLeaderChanged(packetReader);
                            break;
                        }
                        case 2: {
                            // The captain is cleared even with no local team, but the message and
                            // disband run only when a team exists.
                            TeamManager.captainId = -1;
                            if (TeamManager.teams != null) {
                                MainHud.addMessage("Nh\u00f3m c\u1ee7a b\u1ea1n \u0111\u00e3 b\u1ecb gi\u1ea3i th\u1ec3");
                                disband();
                                break;
                            }
                            break;
                        }
                    }
                }
                catch (IOException ex3) {
                    System.out.println("TeamManager.updateTeam()");
                    ex3.printStackTrace();
                }
                // Runs after every 506 packet, including one that threw, so team views are
                // refreshed.
                UIManager.dispatchKey(16000);
                return;
            }
            case 509: {
                // Without a team the payload is left unread.
                if (TeamManager.teams != null) {
                    int i = packetReader.readShort();
                    // A nonzero value is a single attribute id followed by one field; zero means a
                    // full stat record follows.
                    if (i != 0) {
                        final int memberId = packetReader.readInt();
                        final SlotArrays member = findTeamByPlayer(memberId);
                        // Unknown members return here, before the refresh at the end of the case.
                        if (member == null) {
                            return;
                        }
                        // Single attribute update, keyed by attribute id
                        switch (i) {
                            case 1: {
                                member.intSlots[6] = packetReader.readByte();
                                break;
                            }
                            case 10: {
                                member.intSlots[1] = packetReader.readInt();
                                break;
                            }
                            case 12: {
                                member.intSlots[2] = packetReader.readInt();
                                break;
                            }
                            case 90: {
                                member.intSlots[4] = packetReader.readInt();
                                break;
                            }
                            case 92: {
                                member.intSlots[5] = packetReader.readInt();
                                break;
                            }
                            case 154: {
                                member.intSlots[3] = packetReader.readByte();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        applyMemberStats(member, memberId);
                    }
                    else {
                        // Full record order: layer, level, scaleX, scaleY as ints, then extraX,
                        // subIndex and the slot-7 value as bytes.
                        final int memberId = packetReader.readInt();
                        final SlotArrays member = findTeamByPlayer(memberId);
                        if (member != null) {
                            member.intSlots[1] = packetReader.readInt();
                            member.intSlots[2] = packetReader.readInt();
                            member.intSlots[4] = packetReader.readInt();
                            member.intSlots[5] = packetReader.readInt();
                            member.intSlots[3] = packetReader.readByte();
                            member.intSlots[6] = packetReader.readByte();
                            member.intSlots[7] = packetReader.readByte();
                            applyMemberStats(member, memberId);
                        }
                    }
                    UIManager.dispatchKey(16000);
                }
                return;
            }
        }
    }
    
    /**
     * Only shuts down the game screen; team state is not touched here.
     */
    public static void reset() {
        GameScreen.shutdown();
    }
    
    /**
     * Reads one id and, in each group, empties the item list of the first node whose price field
     * equals that id. The break leaves only the inner loop, so every group is searched.
     */
    private static void clearMemberEquips(final PacketReader packetReader) {
        final int memberId = packetReader.readInt();
        final Enumeration<ServerGroup> elements = TeamManager.groups.elements();
        while (elements.hasMoreElements()) {
            final Achievement[] nodes;
            for (int length = (nodes = elements.nextElement().nodes).length, i = 0; i < length; ++i) {
                final Achievement itemInfo5;
                if ((itemInfo5 = nodes[i]).price == memberId) {
                    itemInfo5.subItems = new GoodsInfo[0];
                    break;
                }
            }
        }
    }
    
    /**
     * The sprite is cast to Character. When no sprite exists, the stats stay only in the slot
     * until a later update finds one.
     */
    private static void applyMemberStats(final SlotArrays slotArrays, final int n) {
        final Character character;
        if ((character = (Character) SpriteManager.getSprite(n)) == null) {
            return;
        }
        // Slot layout: 1 is layer, 2 level, 4 scaleX, 5 scaleY, 3 extraX, 6 subIndex. Slot 7 is
        // shown in the team menu but not copied to the sprite.
        character.layer = slotArrays.intSlots[1];
        character.setLevel(slotArrays.intSlots[2]);
        character.scaleX = slotArrays.intSlots[4];
        character.scaleY = slotArrays.intSlots[5];
        character.extraX = slotArrays.intSlots[3];
        character.subIndex = (byte)slotArrays.intSlots[6];
    }
    
    /**
     * Linear scan that skips empty places, matching on int slot 0, which createTeamSlot fills with
     * the player id.
     */
    public static SlotArrays findTeamByPlayer(final int n) {
        if (TeamManager.teams == null) {
            return null;
        }
        for (int i = 0; i < TeamManager.teams.length; ++i) {
            if (TeamManager.teams[i] != null && TeamManager.teams[i].intSlots[0] == n) {
                return TeamManager.teams[i];
            }
        }
        return null;
    }
    
    /**
     * Same scan as findTeamByPlayer, returning only whether a match exists.
     */
    public static boolean isTeamMember(final int i) {
        if (TeamManager.teams == null) {
            return false;
        }
        for (int j = 0; j < TeamManager.teams.length; ++j) {
            if (TeamManager.teams[j] != null && TeamManager.teams[j].intSlots[0] == i) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reads the new captain id. A negative id or a missing team returns before any sprite refresh
     * or UI dispatch.
     */
    private void onLeaderChanged(final PacketReader packetReader) {
        TeamManager.captainId = packetReader.readInt();
        final int captainId = TeamManager.captainId;
        if (captainId < 0 || TeamManager.teams == null) {
            return;
        }
        // A team whose first place is empty is treated as broken and cleared.
        if (TeamManager.teams[0] == null) {
            disband();
        }
        else {
            SlotArrays slotArrays = null;
            // The old captain takes the new captain's place, and the new captain is written into
            // place 0 only after the messages, which still read the old captain from teams[0].
            // Example: [A,B,C] with new captain C becomes [C,B,A].
            for (int n = 0; n < TeamManager.teams.length; ++n) {
                if (TeamManager.teams[n] != null && TeamManager.teams[n].intSlots[0] == captainId) {
                    // Swap the new captain into the first place
                    slotArrays = TeamManager.teams[n];
                    TeamManager.teams[n] = TeamManager.teams[0];
                    refreshMember(TeamManager.teams[n].intSlots[0]);
                    break;
                }
            }
            if (slotArrays != null) {
                if (slotArrays.intSlots[0] == Player.instance.slot) {
                    MainHud.addMessage("您被/Y0x00ff00" + TeamManager.teams[0].objectSlots[0] + "y/提升成为了队长！");
                }
                else if (TeamManager.teams[0].intSlots[0] == Player.instance.slot) {
                    MainHud.addMessage("/Y0x00ff00" + slotArrays.objectSlots[0] + "y/已被您提升为了队长");
                }
                else {
                    MainHud.addMessage("您所在队伍的队长变更为/Y0x00ff00" + slotArrays.objectSlots[0] + "y/");
                }
                TeamManager.teams[0] = slotArrays;
            }
            else {
                // The named captain isn't in the local team, so the local team is cleared.
                disband();
            }
        }
        // Refreshes the new captain's sprite, which may show a captain marker.
        refreshMember(captainId);
        UIManager.dispatchKey(16000);
    }
    
    /**
     * The member id is read only when a team exists. The local player leaving clears the whole
     * team.
     */
    private void onLeave(final PacketReader packetReader) {
        if (TeamManager.teams == null) {
            return;
        }
        final int memberId = packetReader.readInt();
        if (memberId < 0) {
            return;
        }
        if (memberId == Player.instance.slot) {
            disband();
            return;
        }
        // Scans five places, the size every teams array gets in this class.
        for (int n = 0; n < 5; ++n) {
            if (TeamManager.teams[n] != null && TeamManager.teams[n].intSlots[0] == memberId) {
                MainHud.addMessage("/Y0x00ff00" + TeamManager.teams[n].objectSlots[0] + "y/离开队伍！");
                // Close the gap left by the member
                int n2 = n;
                // Shifts later members left and empties the last place. Removing B from
                // [A,B,C,D,null] gives [A,C,D,null,null].
                while (n2 < TeamManager.teams.length) {
                    if (n2 + 1 == TeamManager.teams.length) {
                        TeamManager.teams[n2] = null;
                        break;
                    }
                    TeamManager.teams[n2] = TeamManager.teams[n2 + 1];
                    ++n2;
                }
                break;
            }
        }
        // The sprite is refreshed even when the id was not found in the team.
        refreshMember(memberId);
    }
    
    /**
     * Does nothing for players without a sprite on screen.
     */
    private static void refreshMember(final int n) {
        final SpriteObject sprite;
        if ((sprite = SpriteManager.getSprite(n)) != null) {
            sprite.updateState();
        }
    }
    
    /**
     * Each member id is set to -1 before its sprite is updated, so while updateState runs, a
     * lookup by the old id no longer finds the entry.
     */
    private static void disband() {
        if (TeamManager.teams != null) {
            for (int i = 0; i < TeamManager.teams.length; ++i) {
                if (TeamManager.teams[i] != null) {
                    final int n = TeamManager.teams[i].intSlots[0];
                    TeamManager.teams[i].intSlots[0] = -1;
                    final SpriteObject sprite;
                    if ((sprite = SpriteManager.getSprite(n)) != null) {
                        sprite.updateState();
                    }
                }
            }
        }
        TeamManager.teams = null;
    }
    
    /**
     * The first join creates the array, with the leader taken from the payload. Later joins read
     * and drop the leader fields so the reader reaches the member fields.
     */
    private void onJoin(final PacketReader packetReader) {
        if (TeamManager.teams == null) {
            TeamManager.teams = new SlotArrays[5];
            final int leaderId = packetReader.readInt();
            final String leaderName = packetReader.readString();
            TeamManager.teams[0] = createTeamSlot(leaderId, leaderName);
            TeamManager.captainId = leaderId;
        }
        else {
            packetReader.readInt();
            packetReader.readString();
        }
        final int memberId;
        // A negative or already present id returns before its name is read.
        if ((memberId = packetReader.readInt()) < 0) {
            return;
        }
        if (findTeamByPlayer(memberId) != null) {
            return;
        }
        final String memberName = packetReader.readString();
        // Takes the first free place from 1 onward. With all five places filled the member is not
        // stored.
        for (int n = 1; n < TeamManager.teams.length; ++n) {
            if (TeamManager.teams[n] == null) {
                TeamManager.teams[n] = createTeamSlot(memberId, memberName);
                refreshMember(memberId);
                // No message when the joiner is the local player.
                if (TeamManager.teams[n].intSlots[0] != Player.instance.slot) {
                    MainHud.addMessage("/Y0x00ff00" + TeamManager.teams[n].objectSlots[0] + "y/已加入您的队伍");
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Requires a target of type 1 and a controller that is not busy. The target is invited by id
     * with an empty name.
     */
    public static void startTargetTeam() {
        if (Player.target == null) {
            UIManager.createDialog("Xin vui l\u00f2ng ch\u1ecdn c\u00e1c c\u1ea7u th\u1ee7 \u0111\u1ed9i m\u1ee5c ti\u00eau m\u1eddi", -1);
            return;
        }
        if (Player.target.direction != 1) {
            UIManager.createDialog("Nh\u00f3m m\u1ee5c ti\u00eau ch\u1ec9 c\u00f3 th\u1ec3 l\u00e0 m\u00e1y nghe nh\u1ea1c", -1);
            return;
        }
        if (GameController.isBusy()) {
            UIManager.createDialog("Offline, b\u1ea1n kh\u00f4ng th\u1ec3 b\u1eaft \u0111\u1ea7u nh\u00f3m nghi\u00ean c\u1ee9u", -1);
            return;
        }
        // The id is never negative here, so inviteMember sends no name.
        inviteMember(Player.target.slot, "");
    }
    
    /**
     * Invites by id, or by name when the id is negative.
     */
    public static void inviteMember(final int n, final String str) {
        // Rejects the local player, matched by id or by name.
        if (n == Player.instance.slot || str.equals(Player.instance.tooltip)) {
            UIManager.createDialog("Kh\u00f4ng th\u1ec3 m\u1eddi \u0111\u1ed9i b\u00f3ng c\u1ee7a ri\u00eang b\u1ea1n", 3000);
            return;
        }
        // Checks run only when a team exists: the sender must be captain and fewer than five
        // places may be filled.
        if (TeamManager.teams != null) {
            if (TeamManager.teams[0] != null) {
                if (TeamManager.captainId != Player.instance.slot) {
                    UIManager.createDialog("B\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 m\u1ed9t \u0111\u1ed9i tr\u01b0\u1edfng, ch\u1ec9 c\u00f3 c\u00e1c nh\u00e0 l\u00e3nh \u0111\u1ea1o nh\u00f3m c\u00f3 th\u1ec3 m\u1eddi ng\u01b0\u1eddi ch\u01a1i kh\u00e1c", 3000);
                    return;
                }
            }
            int length = 0;
            if (TeamManager.teams != null) {
                for (int i = 0; i < TeamManager.teams.length; ++i) {
                    if (TeamManager.teams[i] != null) {
                        ++length;
                    }
                }
            }
            if (length >= 5) {
                UIManager.createDialog("\u0110\u1ed9i tuy\u1ec3n c\u1ee7a b\u1ea1n l\u00e0 \u0111\u1ea7y \u0111\u1ee7, b\u1ea1n kh\u00f4ng th\u1ec3 m\u1eddi ng\u01b0\u1eddi ch\u01a1i nhi\u1ec1u h\u01a1n", 3000);
                return;
            }
        }
        final Packet packetWriter;
        (packetWriter = Packet.obtain((short) 500)).writeInt(n);
        // Players without a known id are invited by name
        if (n < 0) {
            packetWriter.writeString(str);
        }
        NetworkClient.send(packetWriter);
    }
    
    /**
     * Payload order: leader id and name, a member count byte, then one id and name pair per
     * member.
     */
    private void onTeamCreated(final PacketReader packetReader) {
        final int leaderId = packetReader.readInt();
        final SlotArrays teamSlot = createTeamSlot(leaderId, packetReader.readString());
        byte memberCount;
        // The leader slot is built before this check. With zero or a negative count,
        // teams keeps its previous value.
        if ((memberCount = packetReader.readByte()) <= 0) {
            UIManager.createDialog("Nh\u00f3m kh\u00f4ng, c\u00f3 l\u00e0 \u0111\u1ed9i b\u00f3ng kh\u00f4ng c\u00f3!", 3000);
            return;
        }
        // Replaces any previous array without running disband on it.
        TeamManager.teams = new SlotArrays[5];
        if (teamSlot != null) {
            TeamManager.teams[0] = teamSlot;
        }
        int n = 1;
        for (int i = 0; i < memberCount; ++i) {
            final int memberId = packetReader.readInt();
            final String memberName = packetReader.readString();
            // Non-positive ids and duplicates, including a repeat of the leader already in place
            // 0, are skipped. Members beyond place 4 are read but dropped.
            if (memberId > 0 && findTeamByPlayer(memberId) == null) {
                SlotArrays memberSlot;
                if (n < TeamManager.teams.length && (memberSlot = createTeamSlot(memberId, memberName)) != null) {
                    TeamManager.teams[n] = memberSlot;
                    ++n;
                }
            }
        }
        // Place 0 is always set here, because createTeamSlot never returns null.
        TeamManager.captainId = TeamManager.teams[0].intSlots[0];
        for (int i = 0; i < TeamManager.teams.length; ++i) {
            if (TeamManager.teams[i] != null) {
                refreshMember(TeamManager.teams[i].intSlots[0]);
            }
        }
        // Opcode 510 is sent after the team is built and before the success message.
        NetworkClient.send(Packet.obtain((short) 510));
        MainHud.addMessage("组队成功!可以到/Y0x00ff00队伍管理y/菜单查看队伍信息。");
        UIManager.dispatchKey(16000);
    }
    
    /**
     * Other int slots stay zero until a 509 packet fills them; slot 6 starts at -1.
     */
    private static SlotArrays createTeamSlot(final int i, final String s) {
        // Int slot 0 holds the player id, object slot 0 the player name
        final SlotArrays slotArrays = new SlotArrays(8, 1);
        slotArrays.intSlots[6] = -1;
        slotArrays.intSlots[0] = i;
        slotArrays.objectSlots[0] = s;
        return slotArrays;
    }
    
    /**
     * n is the dialog type and b the player's answer. Each case expects the payload type that its
     * dialog was opened with.
     */
    public final void onEvent(final boolean b, final int n, final Object o) {
        switch (n) {
            // Answer to the invitation dialog opened for opcode 502; o is the boxed inviter id.
            case 1: {
                final Packet packetWriter = Packet.obtain((short) 503);
                packetWriter.writeInt((Integer) o);
                packetWriter.writeByte(b ? 1 : 0);
                NetworkClient.send(packetWriter);
                return;
            }
            case 40: {
                // For this dialog type, o holds the opcode of the reply packet itself.
                final Packet packetWriter = Packet.obtain((short)o);
                packetWriter.writeByte(b ? 1 : 0);
                NetworkClient.send(packetWriter);
                return;
            }
            case 15: {
                if (b) {
                    try {
                        final int[] array;
                        // o is an int pair from promptShopPurchase's caller: shop type first, then
                        // an id. A cast or index failure is only printed.
                        UIManager.showShop((byte) (array = (int[])o)[0], array[1]);
                        return;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                break;
            }
            case 50: {
                if (b) {
                    // Opens a web page on yes; the screen shuts down on either answer.
                    JuiceMIDlet.openURL("http://sh.game.example/wap");
                }
                GameScreen.shutdown();
                break;
            }
            case 3: {
                if (b) {
                    // o is the task level boxed by the -1200 task dialog, used as the map to
                    // travel to.
                    MoveController.sendEnterMap((int)o);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Clears local state before sending sub-code 0 of opcode 504 with the captain id. Returns
     * false, and sends nothing, when there is no team.
     */
    public static boolean leaveTeam() {
        if (TeamManager.teams != null) {
            disband();
            final Packet packetWriter;
            (packetWriter = Packet.obtain((short) 504)).writeByte(0);
            packetWriter.writeInt(TeamManager.captainId);
            NetworkClient.send(packetWriter);
            return true;
        }
        return false;
    }
    
    /**
     * Builds one five-column row per member: captain icon, name, state icon, race icon and level
     * text. Returns null without a team.
     */
    public static StringSlots[] buildTeamMenuEntries() {
        if (TeamManager.teams == null) {
            return null;
        }
        int j = 0;
        int i = 0;
        final StringSlots[] array2 = new StringSlots[5];
        while (i < 5) {
            SlotArrays member;
            StringSlots entry;
            (entry = new StringSlots()).allocSlots(5);
            if ((member = TeamManager.teams[i]) != null) {
                entry.selected = member.intSlots[0];
                byte level;
                byte state;
                byte race;
                // For the local player, live Player fields are used instead of the slot copies,
                // which may lag.
                if (member.intSlots[0] == Player.instance.slot) {
                    level = (byte)Player.instance.extraX;
                    state = Player.instance.state;
                    race = Player.instance.subIndex;
                }
                else {
                    level = (byte)member.intSlots[3];
                    state = (byte)member.intSlots[7];
                    race = (byte)member.intSlots[6];
                }
                // Icon 28 marks the captain and 29 any other member.
                entry.setSlot(0, "/Z20" + (((member.intSlots[0] != TeamManager.captainId) ? 1 : 0) + 18 + 10) + "z/");
                entry.setSlot(1, (String)member.objectSlots[0]);
                // State 0 gives icon 42 and any other state icon 41.
                entry.setSlot(2, "/Z20" + (((state == 0) ? 1 : 0) + 31 + 10) + "z/");
                entry.setSlot(3, "/Z13" + (Faction.mapSlotCode(race) + 10) + "z/");
                entry.setSlot(4, level + "C\u1ea5p");
                array2[j++] = entry;
            }
            ++i;
        }
        // Packs the filled rows into an array of exactly j entries, keeping team order.
        final StringSlots[] array = new StringSlots[j];
        int k = 0;
        int index = 0;
        while (k < array2.length) {
            if (array2[k] != null) {
                array[index] = new StringSlots();
                array[index++] = array2[k];
            }
            ++k;
        }
        return array;
    }
    
    /**
     * Like buildTeamMenuEntries, but with name and race columns only, and members without a sprite
     * on screen are left out.
     */
    public static StringSlots[] buildTeamSelectEntries() {
        if (TeamManager.teams == null) {
            return null;
        }
        int j = 0;
        int i = 0;
        final StringSlots[] array2 = new StringSlots[5];
        while (i < 5) {
            SlotArrays member;
            StringSlots entry;
            (entry = new StringSlots()).allocSlots(3);
            if ((member = TeamManager.teams[i]) != null) {
                final SpriteObject sprite;
                if ((sprite = SpriteManager.getSprite(member.intSlots[0])) != null) {
                    entry.selected = member.intSlots[0];
                    byte race;
                    if (member.intSlots[0] == Player.instance.slot) {
                        race = Player.instance.subIndex;
                    }
                    else {
                        race = (byte)member.intSlots[6];
                    }
                    entry.setSlot(0, "/Z13" + (Faction.mapSlotCode(race) + 10) + "z/");
                    final StringBuffer sb = new StringBuffer();
                    // Red when dead, green when in range, grey otherwise
                    if (sprite.layer <= 0) {
                        sb.append("/Y0xff0000");
                    }
                    else if (GraphicUtil.approxDistance(Player.instance.posY, Player.instance.width, sprite.posY, sprite.width) <= 110) {
                        sb.append("/Y0x00ff00");
                    }
                    else {
                        sb.append("/Y0xA290BD");
                    }
                    sb.append(member.objectSlots[0]);
                    sb.append("y/");
                    entry.setSlot(1, sb.toString());
                    array2[j++] = entry;
                }
            }
            ++i;
        }
        final StringSlots[] array = new StringSlots[j];
        int k = 0;
        int index = 0;
        while (k < array2.length) {
            if (array2[k] != null) {
                array[index] = new StringSlots();
                array[index++] = array2[k];
            }
            ++k;
        }
        return array;
    }
    
    /**
     * True only when a team exists with a first place and the stored captain id is the local
     * player's.
     */
    public static boolean isCaptain() {
        if (TeamManager.teams != null && TeamManager.teams[0] != null) {
            if (TeamManager.captainId == Player.instance.slot) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sub-code 1 of opcode 504 removes a member; non-positive ids are not sent.
     */
    public static void kickMember(final int n) {
        if (n <= 0) {
            return;
        }
        final Packet packetWriter;
        (packetWriter = Packet.obtain((short) 504)).writeByte(1);
        packetWriter.writeInt(n);
        NetworkClient.send(packetWriter);
    }
    
    /**
     * The reply is expected as opcode 1501, handled by loadTeamList.
     */
    public static void requestTeamList() {
        NetworkClient.send(Packet.obtain((short) 507));
    }
    
    /**
     * Negative ids and the local player's own id are rejected before opcode 508 is sent.
     */
    public static void appointCaptain(final int n) {
        if (n < 0) {
            System.out.println("TeamManager.authCaptain() 设队长参数 instID<0");
            return;
        }
        if (n == Player.instance.slot) {
            MainHud.addMessage("Kh\u00f4ng c\u00f2n c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp ri\u00eang c\u1ee7a h\u1ecd nh\u01b0 l\u00e0 \u0111\u1ed9i tr\u01b0\u1edfng");
            return;
        }
        final Packet packetWriter;
        (packetWriter = Packet.obtain((short) 508)).writeInt(n);
        NetworkClient.send(packetWriter);
    }
    
    public static void requestTeamInfo() {
        NetworkClient.send(Packet.obtain((short) 410));
    }
    
    /**
     * -1200 carries a task id; a visible task opens a type-3 dialog whose payload, the task level,
     * is used by the boolean onEvent case 3.
     */
    public final void onEvent(final int n, final Object o) {
        switch (n) {
            case -1200: {
                final UnitInfo task = TaskManager.findTask((int)o);
                if (task != null && task.visible) {
                    UIManager.showDialogWithType("亲，任务/Y0x00ff00" + task.label + "y/已完成, 是否自动寻路回去提交？", (short) 3, new Integer(task.level), this, (byte) 1, -1);
                    return;
                }
                break;
            }
            case -435: {
                UIManager.createDialog("Thi\u1ebft b\u1ecb c\u1ee7a b\u1ea1n \u0111\u00fang c\u00e1ch, kh\u00f4ng s\u1eeda ch\u1eefa n\u00f3 Oh!", 3000);
                break;
            }
        }
    }
    
    /**
     * Opens a type-15 dialog; o must be the int pair that onEvent case 15 reads.
     */
    public static void promptShopPurchase(final String str, final Object o) {
        UIManager.showDialogDefault(str + "N\u1ebfu b\u1ea1n nh\u1eadp v\u00e0o c\u00e1c trung t\u00e2m mua s\u1eafm \u0111\u1ec3 mua?", (short) 15, o, TeamManager.instance, true);
    }
    
    /**
     * Reads a group count byte, then per group a name, two shorts, a node count and the nodes with
     * their item lists, then three trailer ints.
     */
    private void loadTeamList(final PacketReader packetReader) {
        TeamManager.groups.removeAllElements();
        // A negative count reads no groups.
        for (int groupCount = packetReader.readByte(), i = 0; i < groupCount; ++i) {
            final ServerGroup group;
            (group = new ServerGroup()).name = packetReader.readString();
            group.completed = packetReader.readShort();
            group.total = packetReader.readShort();
            // A negative count is clamped to zero, so no nodes are read.
            final int nodeCount = Math.max(0, packetReader.readInt());
            final Vector<Achievement> nodes = new Vector<>(0);
            for (int k = 0; k < nodeCount; ++k) {
                final Achievement itemInfo5;
                (itemInfo5 = new Achievement()).price = packetReader.readInt();
                itemInfo5.description = packetReader.readString();
                itemInfo5.enabled = (packetReader.readByte() == 1);
                itemInfo5.unit = packetReader.readString();
                itemInfo5.category = packetReader.readShort();
                // A negative item count gives an empty array.
                final GoodsInfo[] array = new GoodsInfo[Math.max(0, packetReader.readByte())];
                for (int l = 0; l < array.length; ++l) {
                    final GoodsInfo gameItem;
                    (gameItem = new GoodsInfo()).itemId = packetReader.readInt();
                    gameItem.itemName = packetReader.readString();
                    gameItem.sortKey = packetReader.readByte();
                    gameItem.count = packetReader.readByte();
                    array[l] = gameItem;
                }
                itemInfo5.subItems = array;
                nodes.addElement(itemInfo5);
            }
            group.nodes = new Achievement[nodes.size()];
            nodes.copyInto(group.nodes);
            TeamManager.groups.addElement(group);
        }
        // These ints follow the last group, so all group data must be read first.
        TeamManager.rankX = packetReader.readInt();
        TeamManager.rankY = packetReader.readInt();
        TeamManager.battleId = packetReader.readInt();
        // Posts message 11500 once the new list and trailer values are stored.
        MessageBus.enqueue((short)11500, null);
    }
}
