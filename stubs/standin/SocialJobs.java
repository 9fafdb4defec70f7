// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the social jobs: chat, mail, friends, nearby players,
// teams, instance reset and guilds, from state it keeps per world, and delivers between characters.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandinServer.Msg;
import standin.StandinServer.Session;
import standin.World.Hero;

/**
 * Residents (stand-in-held players, World.Area.residents) have no client: they keep mail and
 * relations like anyone, and they say yes to team and guild invites.
 */
final class SocialJobs implements StandinServer.Jobs {

    /** Item ids the client names: 210 = world-channel horn (GameEventHandler -300), 558 = guild charter (BangManager). */
    static final int HORN = 210, CHARTER = 558, GUILD_LEVEL = 25, TEAM_SIZE = 5, MAILBOX = 20, FRIENDS = 50;
    /** Guild stat items in BangManager.statIds order, and what each guild level needs of them to upgrade. */
    static final int[] STAT_ITEMS = {572, 584, 596, 608};
    static final int MAX_GUILD_LEVEL = 5;

    static final class Mail {
        int id, fromId, state, money;                      // state 0 new, 1 read (535), 2 kept (533)
        String from, title, body, sent;
        World.Item item;
    }

    static final class Team {
        final List<Hero> members = new ArrayList<>();     // the captain first
    }

    static final class Guild {
        int id, level = 1, activity;
        String name, notice = "";
        final int[] stats = new int[4];
        final List<Hero> members = new ArrayList<>();     // the leader first, as the client keeps it
        final Map<Hero, Integer> rank = new HashMap<>();  // 0 member .. 4 leader (GuildRank)
        final List<Hero> applicants = new ArrayList<>();
    }

    /** Everything this file keeps for one world. */
    static final class State {
        int nextMail = 1, nextGuild = 1;
        final Map<Hero, List<Mail>> mails = new HashMap<>();
        final Map<Hero, Map<Hero, Character>> relations = new HashMap<>(); // 'F' friend, 'B' blocked
        final Map<Hero, byte[]> chatTables = new HashMap<>();
        final Map<Hero, Integer> campShouts = new HashMap<>();
        final Map<Hero, Team> teams = new HashMap<>();
        final Map<Hero, Hero> teamInvites = new HashMap<>();  // invitee -> inviter
        final Map<Hero, Guild> guilds = new HashMap<>();
        final Map<Hero, Hero> guildInvites = new HashMap<>(); // invitee -> inviter
        final List<Guild> allGuilds = new ArrayList<>();
    }

    private static final Map<World, State> states = new WeakHashMap<>();

    static State state(World w) {
        synchronized (states) {
            return states.computeIfAbsent(w, k -> new State());
        }
    }

    public boolean handle(Session s, short op, DataInputStream in) throws IOException {
        State st = state(s.world());
        switch (op) {
            case 800: chat(s, st, in); return true;
            case 803: chatSettings(s, st, in); return true;
            case 520: case 523: sendMail(s, st, op, in); return true;
            case 524: case 525: case 530: case 532: mailAction(s, st, op, in.readInt()); return true;
            case 527: clearMail(s, st); return true;
            case 516: s.send(friendList(s.hero, st)); return true;
            case 512: addRelation(s, st, in.readUTF(), in.readByte()); return true;
            case 514: removeRelation(s, st, in.readInt()); return true;
            case 440: s.event(-58); return true;            // "teleport to spouse": the stand-in keeps no spouses
            case 1160: nearby(s); return true;
            case 1162: viewPlayer(s, in.readInt()); return true;
            case 500: teamInvite(s, st, in); return true;
            case 503: teamAnswer(s, st, in.readInt(), in.readByte() == 1); return true;
            case 504: teamLeave(s, st, in.readByte(), in.readInt()); return true;
            case 507: teamDisband(s, st); return true;
            case 508: teamCaptain(s, st, in.readInt()); return true;
            case 510: teamStats(st, s.hero); return true;
            case 410: instanceReset(s, st); return true;
            case 370: guildOpen(s, st); return true;
            case 372: guildCreate(s, st, in.readUTF()); return true;
            case 375: guildInvite(s, st, in); return true;
            case 377: guildAnswer(s, st, in); return true;
            case 379: guildRank(s, st, in.readInt(), in.readInt(), in.readByte()); return true;
            case 381: guildApplicant(s, st, in.readInt(), in.readByte()); return true;
            case 383: guildKick(s, st, in.readInt()); return true;
            case 385: guildLeave(s, st); return true;
            case 387: guildLeader(s, st, in.readInt()); return true;
            case 390: guildDonate(s, st, in.readInt(), in.readInt()); return true;
            case 393: guildUpgrade(s, st); return true;
            case 395: guildApply(s, st, in.readInt()); return true;
            case 396: guildApplicants(s, st); return true;
            case 398: guildNotice(s, st, in.readUTF()); return true;
            case 369: guildInfo(s, st, in.readInt()); return true;
        }
        return false;
    }

    /** On login: the chat table the character saved, its mailbox, its guild; friends and guild mates hear it is online. */
    public void entered(Session s) {
        State st = state(s.world());
        Hero h = s.hero;
        byte[] table = st.chatTables.get(h);
        if (table != null) s.send(bytes(new Msg(804), table));
        for (Mail m : st.mails.getOrDefault(h, new ArrayList<>())) s.send(mailMsg(m));
        for (Map.Entry<Hero, Map<Hero, Character>> e : st.relations.entrySet()) {
            if (e.getValue().get(h) != null && e.getValue().get(h) == 'F') send(e.getKey(), new Msg(511).i(h.id).b(0).b(h.level));
        }
        Guild g = st.guilds.get(h);
        if (g != null) {
            s.send(guildMsg(new Msg(374), g));
            for (Hero o : g.members) if (o != h) send(o, new Msg(389).i(h.id).b(1));
        }
    }

    // ---- helpers ----

    private static boolean present(Hero h) { return h.online != null || h.account.isEmpty(); }

    private static void send(Hero h, Msg m) {
        if (h.online instanceof Session) ((Session) h.online).send(m);
    }

    private static Msg bytes(Msg m, byte[] b) {
        for (byte v : b) m.b(v);
        return m;
    }

    private static World.Item bagItem(Hero h, int id) {
        for (World.Item it : h.items) if (it.bagSlot >= 0 && it.type == 0 && it.id == id) return it;
        return null;
    }

    private static int count(Hero h, int id) {
        World.Item it = bagItem(h, id);
        return it == null ? 0 : it.count;
    }

    private static void take(Hero h, World.Item it, int n) {
        if (n >= it.count) h.items.remove(it);
        else it.count -= n;
    }

    private static int freeSlot(Hero h) {
        for (int slot = 0; slot < 30; slot++) {
            boolean used = false;
            for (World.Item it : h.items) used |= it.bagSlot == slot;
            if (!used) return slot;
        }
        return -1;
    }

    /** 138 with bit 0x80000: the character's money (Player.rank). */
    private static void money(Session s) { s.send(new Msg(138).i(0x80000).i(s.hero.money)); }

    // ---- chat: 800 -> 801 ----

    /** 800: S text, b channel (0 team, 1 area, 2 guild, 3 camp, 4 world, 5 private), [i to], b link, [b bag slot | i task]. */
    private void chat(Session s, State st, DataInputStream in) throws IOException {
        String text = in.readUTF();
        int type = in.readByte();
        int to = type == 5 ? in.readInt() : -1;
        int link = in.readByte();
        int linkId = link == 0 ? in.readByte() : link == 1 ? in.readInt() : -1;
        Hero h = s.hero;
        World w = s.world();
        if (text.trim().isEmpty()) return;
        List<Hero> hear = new ArrayList<>();
        Msg m = new Msg(801).b(type).str(h.name).i(h.id).b(-1);
        switch (type) {
            case 0:
                Team t = st.teams.get(h);
                if (t == null) return;
                hear.addAll(t.members);
                break;
            case 1:
                hear.addAll(w.playersIn(h.map));
                break;
            case 2:
                Guild g = st.guilds.get(h);
                if (g == null) {
                    s.event(-301);
                    return;
                }
                hear.addAll(g.members);
                break;
            case 3:
                int left = st.campShouts.getOrDefault(h, 10) - 1;
                if (left < 0) return;
                st.campShouts.put(h, left);
                for (Hero o : w.everyone()) if (o.race == h.race) hear.add(o);
                m.s(left);
                break;
            case 4:
                World.Item horn = bagItem(h, HORN);
                if (horn == null) {
                    s.event(-300);
                    return;
                }
                take(h, horn, 1);
                s.bagAndShortcuts();
                hear.addAll(w.everyone());
                m.b(h.race);
                break;
            case 5:
                Hero target = w.find(to, null);
                if (target == null || !present(target)) {
                    s.event(-310);
                    return;
                }
                hear.add(h);
                hear.add(target);
                m.str(target.name);
                send(target, new Msg(518).i(h.id).str(h.name).b(0));
                s.send(new Msg(518).i(target.id).str(target.name).b(0));
                break;
            default:
                return;
        }
        m.str(text);
        World.Item item = null;
        for (World.Item it : h.items) if (link == 0 && it.bagSlot == linkId) item = it;
        if (item != null) {
            m.b(0).b(item.type).i(item.id).i(item.serial).b(0).b(0).str(item.name).b(0);
        } else if (link == 1) {
            m.b(1).str("Nhiệm vụ " + linkId).i(linkId);
        } else {
            m.b(-1);
        }
        for (Hero o : hear) {
            Map<Hero, Character> rel = st.relations.get(o);
            if (rel == null || rel.get(h) == null || rel.get(h) != 'B') send(o, m);
        }
    }

    /** 803: 6 x (b closed, b colour, b quiet); kept for the character and echoed in 804. */
    private void chatSettings(Session s, State st, DataInputStream in) throws IOException {
        byte[] table = new byte[18];
        in.readFully(table);
        st.chatTables.put(s.hero, table);
        s.send(bytes(new Msg(804), table));
    }

    // ---- mail ----

    /**
     * 520: S to, S title, S body, attachment; 523 (reply): i to, S title, S body, attachment. The
     * attachment is b 0, or b 1, b kind (2: i bag slot, i count; 1: i money). Result 521.
     */
    private void sendMail(Session s, State st, short op, DataInputStream in) throws IOException {
        Hero h = s.hero;
        int toId = op == 523 ? in.readInt() : -1;
        String toName = op == 520 ? in.readUTF() : null;
        String title = in.readUTF(), body = in.readUTF();
        int kind = in.readByte() == 1 ? in.readByte() : 0, slot = -1, amount = 0;
        if (kind == 2) {
            slot = in.readInt();
            amount = in.readInt();
        } else if (kind == 1) {
            amount = in.readInt();
        }
        Hero to = s.world().find(toId, toName);
        World.Item item = null;
        for (World.Item it : h.items) if (kind == 2 && it.bagSlot == slot) item = it;
        int fee = kind == 0 ? 30 : 200;
        int code = to == null ? 0 : to == h ? 3 : to.race != h.race ? 4
            : st.relations.getOrDefault(to, new HashMap<>()).get(h) != null && st.relations.get(to).get(h) == 'B' ? 7
            : st.mails.getOrDefault(to, new ArrayList<>()).size() >= MAILBOX ? 6
            : h.money < fee + (kind == 1 ? amount : 0) ? 8
            : kind == 2 && (item == null || amount <= 0 || amount > item.count) ? 5 : 1;
        if (code != 1) {
            s.send(new Msg(521).b(code));
            return;
        }
        Mail m = new Mail();
        m.id = st.nextMail++;
        m.fromId = h.id;
        m.from = h.name;
        m.title = title;
        m.body = body;
        m.sent = new SimpleDateFormat("dd/MM HH:mm").format(new Date());
        h.money -= fee;
        if (kind == 1) {
            h.money -= amount;
            m.money = amount;
        } else if (kind == 2) {
            m.item = s.world().item(h, item.type, item.id, item.name, item.desc);
            h.items.remove(m.item);
            m.item.count = amount;
            m.item.attack = item.attack;
            m.item.level = item.level;
            take(h, item, amount);
            s.bagAndShortcuts();
        }
        st.mails.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        s.send(new Msg(521).b(1).i(fee));
        money(s);
        s.send(new Msg(534));
        send(to, mailMsg(m));
    }

    /**
     * 522: i id, i sender (0 = system), S sender, S title, S body, S sent, b attachment kind, b state,
     * [S expiry unless kept], then kind 2: b type, i id, i serial, b bound, b icon, i count, S name,
     * b quality; kind 1: i money.
     */
    private static Msg mailMsg(Mail m) {
        int kind = m.item != null ? 2 : m.money > 0 ? 1 : 0;
        Msg msg = new Msg(522).i(m.id).i(m.fromId).str(m.from).str(m.title).str(m.body).str(m.sent).b(kind).b(m.state);
        if (m.state != 2) msg.str("30 ngày");
        if (kind == 2) msg.b(m.item.type).i(m.item.id).i(m.item.serial).b(0).b(0).i(m.item.count).str(m.item.name).b(0);
        else if (kind == 1) msg.i(m.money);
        return msg;
    }

    /**
     * What the client's menus make of these (MailScreen): 524 on opening a new mail (-> 535 read),
     * 525 delete (-> 526), 530 take the attachment (-> 531), 532 keep it (-> 533, no expiry).
     */
    private void mailAction(Session s, State st, short op, int id) {
        Hero h = s.hero;
        List<Mail> box = st.mails.getOrDefault(h, new ArrayList<>());
        Mail m = null;
        for (Mail x : box) if (x.id == id) m = x;
        if (m == null) return;
        if (op == 524 && m.state == 0) {
            m.state = 1;
            s.send(new Msg(535).i(id));
        } else if (op == 525) {
            box.remove(m);
            s.send(new Msg(526).i(id));
        } else if (op == 530 && (m.item != null || m.money > 0)) {
            if (m.item != null) {
                int slot = freeSlot(h);
                if (slot < 0) return;
                m.item.bagSlot = slot;
                h.items.add(m.item);
                m.item = null;
                s.bagAndShortcuts();
            }
            h.money += m.money;
            m.money = 0;
            money(s);
            s.send(new Msg(531).i(id));
        } else if (op == 532) {
            m.state = 2;
            s.send(new Msg(533).i(id));
        }
    }

    /** 527: empties the mailbox (528 b 1). */
    private void clearMail(Session s, State st) {
        st.mails.remove(s.hero);
        s.send(new Msg(528).b(1));
    }

    // ---- friends and block list ----

    /** Entry (FriendManager.readFriendEntry): i id, S name, b list (70 'F' / 66 'B'), b 0 online/1 off, b level, b gender, b camp, b job. */
    private static Msg entry(Msg m, Hero o, char type) {
        return m.i(o.id).str(o.name).b(type == 'F' ? 70 : 66).b(present(o) ? 0 : 1).b(o.level).b(o.gender).b(o.race).b(o.sect);
    }

    /** 517: i n, n x (b 1, entry). */
    private static Msg friendList(Hero h, State st) {
        Map<Hero, Character> rel = st.relations.getOrDefault(h, new LinkedHashMap<>());
        Msg m = new Msg(517).i(rel.size());
        for (Map.Entry<Hero, Character> e : rel.entrySet()) entry(m.b(1), e.getKey(), e.getValue());
        return m;
    }

    /**
     * 512: S name, b 'F'|'B' -> 513: b list (66 block, 70 friend), b ok, b code, [S name, entry].
     * Codes (FriendManager.showMessage): -55 friend added, -54 blocked, -56 list full, -53 oneself,
     * -52 other camp, -51 no such player, -50 already on the list.
     */
    private void addRelation(Session s, State st, String name, int flag) {
        Hero h = s.hero;
        char type = flag == 'B' ? 'B' : 'F';
        Hero o = s.world().find(-1, name);
        Map<Hero, Character> rel = st.relations.computeIfAbsent(h, k -> new LinkedHashMap<>());
        int code = o == null ? -51 : o == h ? -53 : type == 'F' && o.race != h.race ? -52
            : rel.get(o) != null && rel.get(o) == type ? -50 : rel.size() >= FRIENDS ? -56 : 0;
        Msg m = new Msg(513).b(type == 'B' ? 66 : 70);
        if (code != 0) {
            s.send(m.b(0).b(code));
            return;
        }
        rel.remove(o);
        rel.put(o, type);
        s.send(entry(m.b(1).b(type == 'F' ? -55 : -54).str(o.name), o, type));
    }

    /** 514: i id -> 515: S name, b list (0 block list, 1 friends), b ok. */
    private void removeRelation(Session s, State st, int id) {
        Map<Hero, Character> rel = st.relations.getOrDefault(s.hero, new LinkedHashMap<>());
        for (Map.Entry<Hero, Character> e : rel.entrySet()) {
            if (e.getKey().id == id) {
                rel.remove(e.getKey());
                s.send(new Msg(515).str(e.getKey().name).b(e.getValue() == 'B' ? 0 : 1).b(1));
                return;
            }
        }
    }

    // ---- nearby players, view a player ----

    /** 1161: b n, n x (i id, i slot, S name, b level, b gender, b camp, b 0 online). */
    private void nearby(Session s) {
        List<Hero> list = s.world().playersIn(s.hero.map);
        list.remove(s.hero);
        Msg m = new Msg(1161).b(list.size());
        for (Hero o : list) m.i(o.id).i(o.id).str(o.name).b(o.level).b(o.gender).b(o.race).b(0);
        s.send(m);
    }

    /**
     * 1163: i id (-1 = not in game), i slot, S name, b level, b camp, b job, S guild, b gender, b n,
     * n x S, i slot, then the worn items (SpriteManager.readAnimFrames).
     */
    private void viewPlayer(Session s, int id) {
        Hero o = s.world().find(id, null);
        if (o == null || !present(o)) {
            s.send(new Msg(1163).i(-1));
            return;
        }
        Guild g = state(s.world()).guilds.get(o);
        Msg m = new Msg(1163).i(o.id).i(o.id).str(o.name).b(o.level).b(o.race).b(o.sect).str(g == null ? "" : g.name).b(o.gender);
        m.b(1).str(s.world().areas.get(o.map).name).i(o.id);
        List<World.Item> worn = new ArrayList<>();
        for (World.Item it : o.items) if (it.wornSlot >= 0) worn.add(it);
        m.b(worn.size());
        for (World.Item it : worn) {
            m.b(it.type).b(it.wornSlot).i(it.id).i(it.serial).str(it.name).b(0).b(0).s(1).b(0).b(0).b(0).b(0).b(0);
            m.str(it.desc).b(1).i(0);
            if (it.type == 2) m.b(0).i(it.level);
            else if (it.type == 1) m.b(0).s(0).s(it.attack).s(0).s(0);
            m.s(0).s(0).b(0).b(0);
        }
        s.send(m);
    }

    // ---- team ----

    /** 500: i id, [S name when id < 0]. Refusals 505: b 0 not here, 1 already yours, 2 other camp, 3 blocked you, 4 in a team, 5 asked already. */
    private void teamInvite(Session s, State st, DataInputStream in) throws IOException {
        int id = in.readInt();
        Hero h = s.hero, o = s.world().find(id, id < 0 ? in.readUTF() : null);
        Team mine = st.teams.get(h);
        if (o == null || o == h || !present(o)) {
            s.send(new Msg(505).b(0));
        } else if (mine != null && mine.members.contains(o)) {
            s.send(new Msg(505).b(1).str(o.name));
        } else if (o.race != h.race) {
            s.send(new Msg(505).b(2));
        } else if (st.relations.getOrDefault(o, new HashMap<>()).get(h) != null && st.relations.get(o).get(h) == 'B') {
            s.send(new Msg(505).b(3).str(o.name));
        } else if (st.teams.get(o) != null) {
            s.send(new Msg(505).b(4).str(o.name));
        } else if (st.teamInvites.get(o) == h) {
            s.send(new Msg(505).b(5).str(o.name));
        } else if (mine == null || mine.members.get(0) == h && mine.members.size() < TEAM_SIZE) {
            st.teamInvites.put(o, h);
            if (o.account.isEmpty()) teamAnswer(st, o, h, true);
            else send(o, new Msg(502).i(h.id).str(h.name));
        }
    }

    private void teamAnswer(Session s, State st, int inviterId, boolean yes) {
        teamAnswer(st, s.hero, s.world().find(inviterId, null), yes);
    }

    /**
     * 503: i inviter, b yes. No: the inviter hears 501 b 6. Yes: 501 b 2 inviter gone, b 3 team full,
     * b 4 inviter now in someone else's team; else the joiner gets the team (501 b 1), the others
     * 506 b 1, and the inviter 501 b 5.
     */
    private void teamAnswer(State st, Hero h, Hero inviter, boolean yes) {
        if (inviter == null || st.teamInvites.get(h) != inviter) return;
        st.teamInvites.remove(h);
        Team t = st.teams.get(inviter);
        Msg refusal = !present(inviter) ? new Msg(501).b(2) : t != null && t.members.size() >= TEAM_SIZE ? new Msg(501).b(3)
            : t != null && t.members.get(0) != inviter ? new Msg(501).b(4) : st.teams.get(h) != null ? new Msg(501).b(4) : null;
        if (!yes) {
            send(inviter, new Msg(501).b(6).str(h.name));
            return;
        }
        if (refusal != null) {
            send(h, refusal);
            return;
        }
        boolean fresh = t == null;
        if (fresh) {
            t = new Team();
            t.members.add(inviter);
            st.teams.put(inviter, t);
        }
        t.members.add(h);
        st.teams.put(h, t);
        Hero lead = t.members.get(0);
        Msg whole = new Msg(501).b(1).i(lead.id).str(lead.name).b(t.members.size() - 1);
        for (Hero o : t.members) if (o != lead) whole.i(o.id).str(o.name);
        for (Hero o : t.members) {
            if (o == h || fresh) send(o, whole);
            else send(o, new Msg(506).b(1).i(lead.id).str(lead.name).i(h.id).str(h.name));
        }
        if (!fresh) for (Hero o : t.members) if (o != h) teamStats(st, o);   // the joiner asks by 510 itself
        send(inviter, new Msg(501).b(5).str(h.name));
    }

    /** 504: b 0 (leave; i = the captain the client knew) or b 1 i member (the captain kicks). Everyone in it hears 506 b 0. */
    private void teamLeave(Session s, State st, int kick, int id) {
        Team t = st.teams.get(s.hero);
        if (t == null) return;
        Hero gone = kick == 1 ? s.world().find(id, null) : s.hero;
        if (kick == 1 && t.members.get(0) != s.hero || gone == null || !t.members.contains(gone)) return;
        for (Hero o : t.members) send(o, new Msg(506).b(0).i(gone.id));
        boolean captain = t.members.get(0) == gone;
        t.members.remove(gone);
        st.teams.remove(gone);
        if (t.members.size() < 2) {
            teamDrop(st, t);
        } else if (captain) {
            for (Hero o : t.members) send(o, new Msg(506).b(4).i(t.members.get(0).id));
        }
    }

    private static void teamDrop(State st, Team t) {
        for (Hero o : t.members) {
            send(o, new Msg(506).b(2));
            st.teams.remove(o);
        }
        t.members.clear();
    }

    /** 507: the captain disbands the team (506 b 2 to all). */
    private void teamDisband(Session s, State st) {
        Team t = st.teams.get(s.hero);
        if (t != null && t.members.get(0) == s.hero) teamDrop(st, t);
    }

    /** 508: i member; the captain hands over (506 b 4 i new captain to all). */
    private void teamCaptain(Session s, State st, int id) {
        Team t = st.teams.get(s.hero);
        Hero o = s.world().find(id, null);
        if (t == null || t.members.get(0) != s.hero || o == null || !t.members.contains(o)) return;
        t.members.remove(o);
        t.members.add(0, o);
        for (Hero m : t.members) send(m, new Msg(506).b(4).i(o.id));
    }

    /**
     * 510 (sent once the team is built), and to the others when someone joins: 509 s 0, i id, i hp, i mp, i max hp,
     * i max mp, b level, b job, b state per other member.
     */
    private static void teamStats(State st, Hero to) {
        Team t = st.teams.get(to);
        if (t == null) return;
        for (Hero o : t.members) {
            if (o != to) send(to, new Msg(509).s(0).i(o.id).i(o.hp).i(o.mp).i(o.maxHp).i(o.maxMp).b(o.level).b(o.sect).b(0));
        }
    }

    /** 410 "reset the instance" -> 411: -151 only the captain may; else 0 (the stand-in keeps no instance maps, so none is left). */
    private void instanceReset(Session s, State st) {
        Team t = st.teams.get(s.hero);
        s.send(new Msg(411).s(t != null && t.members.get(0) != s.hero ? -151 : 0));
    }

    // ---- guild ----

    private static int[] needs(Guild g) { return new int[] {2 * g.level, 2 * g.level, g.level, g.level}; }

    /** The body of 374 (BangManager.loadBang), also after 373 b 1. */
    private static Msg guildMsg(Msg m, Guild g) {
        Hero lead = g.members.get(0);
        m.i(g.id).b(g.level).b(10 + 10 * g.level).str(g.name).str(g.notice);
        for (int v : g.stats) m.i(v);
        m.i(g.activity).i(g.id).i(0).i(0);                   // activity, ranking, last week, this week
        int[] need = needs(g);
        m.b(need.length);
        for (int v : need) m.i(v);
        m.i(0).b(MAX_GUILD_LEVEL).b(g.members.size());
        for (Hero o : g.members) m.i(o.id).str(o.name).b(g.rank.get(o)).b(present(o) ? 1 : 0);
        return m;
    }

    private static void toGuild(Guild g, Msg m) {
        for (Hero o : g.members) send(o, m);
    }

    private static int rank(Guild g, Hero h) { return g.rank.getOrDefault(h, -1); }

    /** 370 -> 371: b 1 opens the guild screen; b 0 + code 7 has a guild, 5 level too low, 6 no charter. */
    private void guildOpen(Session s, State st) {
        Hero h = s.hero;
        int code = st.guilds.get(h) != null ? 7 : h.level < GUILD_LEVEL ? 5 : count(h, CHARTER) <= 0 ? 6 : -1;
        s.send(code < 0 ? new Msg(371).b(1) : new Msg(371).b(0).b(code));
    }

    /** 372: S name -> 373 b 1 + the guild, or b 0 + code (BangManager.showErrorMessage); empty name = event -630. */
    private void guildCreate(Session s, State st, String name) {
        Hero h = s.hero;
        name = name.trim();
        if (name.isEmpty()) {
            s.event(-630);
            return;
        }
        boolean taken = false;
        for (Guild g : st.allGuilds) taken |= g.name.equalsIgnoreCase(name);
        int code = name.length() < 2 ? 0 : name.length() > 7 ? 1 : taken ? 4 : st.guilds.get(h) != null ? 7
            : h.level < GUILD_LEVEL ? 5 : count(h, CHARTER) <= 0 ? 6 : -1;
        if (code >= 0) {
            s.send(new Msg(373).b(0).b(code));
            return;
        }
        take(h, bagItem(h, CHARTER), 1);
        Guild g = new Guild();
        g.id = st.nextGuild++;
        g.name = name;
        g.members.add(h);
        g.rank.put(h, 4);
        st.allGuilds.add(g);
        st.guilds.put(h, g);
        s.send(guildMsg(new Msg(373).b(1), g));
        s.bagAndShortcuts();
    }

    private void join(State st, Guild g, Hero h) {
        st.guildInvites.remove(h);
        g.applicants.remove(h);
        if (st.guilds.get(h) != null || g.members.size() >= 10 + 10 * g.level) return;
        Msg added = new Msg(378).i(h.id).b(0).str(h.name).b(present(h) ? 1 : 0);
        toGuild(g, added);
        g.members.add(h);
        g.rank.put(h, 0);
        st.guilds.put(h, g);
        send(h, guildMsg(new Msg(374), g));
    }

    /** 375: i slot, [S name when slot < 0] -> the invitee gets 376 b 1 i inviter, S name, i guild, S guild; refusals 376 b 0 + code. */
    private void guildInvite(Session s, State st, DataInputStream in) throws IOException {
        int id = in.readInt();
        Hero h = s.hero, o = s.world().find(id, id < 0 ? in.readUTF() : null);
        Guild g = st.guilds.get(h);
        if (g == null) return;
        int code = rank(g, h) < 2 ? 13 : o == null || !present(o) ? 9 : o.race != h.race ? 10
            : g.members.size() >= 10 + 10 * g.level ? 12 : st.guilds.get(o) == g ? 20 : st.guilds.get(o) != null ? 22
            : st.relations.getOrDefault(o, new HashMap<>()).get(h) != null && st.relations.get(o).get(h) == 'B' ? 23
            : st.guildInvites.get(o) == h ? 24 : -1;
        if (code >= 0) {
            s.send(new Msg(376).b(0).b(code));
            return;
        }
        st.guildInvites.put(o, h);
        if (o.account.isEmpty()) join(st, g, o);
        else send(o, new Msg(376).b(1).i(h.id).str(h.name).i(g.id).str(g.name));
    }

    /** 377: b 1 i inviter i guild (yes) or b 0 i inviter (no: the inviter gets 376 b 0 b 21 S name). */
    private void guildAnswer(Session s, State st, DataInputStream in) throws IOException {
        boolean yes = in.readByte() == 1;
        Hero inviter = s.world().find(in.readInt(), null);
        if (inviter == null || st.guildInvites.get(s.hero) != inviter) return;
        Guild g = st.guilds.get(inviter);
        if (!yes || g == null) {
            st.guildInvites.remove(s.hero);
            send(inviter, new Msg(376).b(0).b(21).str(s.hero.name));
            return;
        }
        join(st, g, s.hero);
    }

    /** 379: i member, i guild, b 0 up / 1 down -> 380 i member, b rank to all; refusals 384 i -1 + code 13 / 15. */
    private void guildRank(Session s, State st, int id, int guild, int down) {
        Guild g = st.guilds.get(s.hero);
        Hero o = s.world().find(id, null);
        if (g == null || o == null || st.guilds.get(o) != g) return;
        int me = rank(g, s.hero), r = rank(g, o);
        int code = down == 0 && me < r + 2 || down == 1 && me < r + 1 ? 13 : down == 1 && r == 0 ? 15 : -1;
        if (code >= 0) {
            s.send(new Msg(384).i(-1).b(code));
            return;
        }
        g.rank.put(o, r + (down == 0 ? 1 : -1));
        toGuild(g, new Msg(380).i(o.id).b(g.rank.get(o)));
    }

    /** 396 (the client's "join requests" page) -> 397: i n, n x (b 0, i id, S name, b gender, b job, b 0 online). */
    private void guildApplicants(Session s, State st) {
        Guild g = st.guilds.get(s.hero);
        List<Hero> list = g == null || rank(g, s.hero) < 2 ? new ArrayList<>() : g.applicants;
        Msg m = new Msg(397).i(list.size());
        for (Hero o : list) m.b(0).i(o.id).str(o.name).b(o.gender).b(o.sect).b(present(o) ? 0 : 1);
        s.send(m);
    }

    /** 381: i applicant, b 0 approve / 1 refuse -> 382 i id (gone from the list), and 378/374 when approved. */
    private void guildApplicant(Session s, State st, int id, int refuse) {
        Guild g = st.guilds.get(s.hero);
        Hero o = s.world().find(id, null);
        if (g == null || o == null || rank(g, s.hero) < 2 || !g.applicants.contains(o)) return;
        g.applicants.remove(o);
        s.send(new Msg(382).i(o.id));
        if (refuse == 0) join(st, g, o);
    }

    /** 395 (from a guild list): i guild, S message -> the character applies to join it. */
    private void guildApply(Session s, State st, int guild) {
        for (Guild g : st.allGuilds) {
            if (g.id == guild && st.guilds.get(s.hero) == null && !g.applicants.contains(s.hero)) g.applicants.add(s.hero);
        }
    }

    /** 369 (from a guild list): i guild -> 368 S name, S notice. */
    private void guildInfo(Session s, State st, int guild) {
        for (Guild g : st.allGuilds) if (g.id == guild) s.send(new Msg(368).str(g.name).str(g.notice));
    }

    /** 383: i member, i guild -> 384 i member to all (the member too); 384 i -1 b 13 without the rank. */
    private void guildKick(Session s, State st, int id) {
        Guild g = st.guilds.get(s.hero);
        Hero o = s.world().find(id, null);
        if (g == null || o == null || st.guilds.get(o) != g) return;
        if (rank(g, s.hero) < 2 || rank(g, s.hero) <= rank(g, o)) {
            s.send(new Msg(384).i(-1).b(13));
            return;
        }
        toGuild(g, new Msg(384).i(o.id));
        leave(st, g, o);
    }

    private static void leave(State st, Guild g, Hero o) {
        g.members.remove(o);
        g.rank.remove(o);
        st.guilds.remove(o);
    }

    /** 385: leave -> 386 i id to all (the leaver too); the leader may not (event -950). */
    private void guildLeave(Session s, State st) {
        Guild g = st.guilds.get(s.hero);
        if (g == null) return;
        if (rank(g, s.hero) == 4) {
            s.event(-950);
            return;
        }
        toGuild(g, new Msg(386).i(s.hero.id));
        leave(st, g, s.hero);
    }

    /** 387: i member; the leader hands over -> 388 i member to all; the old leader becomes rank 0. */
    private void guildLeader(Session s, State st, int id) {
        Guild g = st.guilds.get(s.hero);
        Hero o = s.world().find(id, null);
        if (g == null || o == null || rank(g, s.hero) != 4 || st.guilds.get(o) != g || o == s.hero) return;
        int i = g.members.indexOf(o);
        g.members.set(i, s.hero);
        g.members.set(0, o);
        g.rank.put(s.hero, 0);
        g.rank.put(o, 4);
        toGuild(g, new Msg(388).i(o.id));
    }

    /** 390: i item, i count -> 391 b 1 and 392 b 0 i item i count to all; 391 b 0 b 18 when it cannot be given. */
    private void guildDonate(Session s, State st, int itemId, int n) {
        Guild g = st.guilds.get(s.hero);
        int stat = -1;
        for (int i = 0; i < STAT_ITEMS.length; i++) if (STAT_ITEMS[i] == itemId) stat = i;
        World.Item it = bagItem(s.hero, itemId);
        if (g == null || stat < 0 || it == null || n <= 0 || n > it.count) {
            s.send(new Msg(391).b(0).b(18));
            return;
        }
        take(s.hero, it, n);
        g.stats[stat] += n;
        s.send(new Msg(391).b(1));
        toGuild(g, new Msg(392).b(0).i(itemId).i(n));
        s.bagAndShortcuts();
    }

    /** 393: the leader spends the stats the level needs -> 394 b 1 and the new guild (374) to all; else 394 b 0 + code. */
    private void guildUpgrade(Session s, State st) {
        Guild g = st.guilds.get(s.hero);
        if (g == null) return;
        int[] need = needs(g);
        boolean enough = true;
        for (int i = 0; i < need.length; i++) enough &= g.stats[i] >= need[i];
        int code = rank(g, s.hero) != 4 ? 13 : g.level >= MAX_GUILD_LEVEL ? 19 : !enough ? 18 : -1;
        if (code >= 0) {
            s.send(new Msg(394).b(0).b(code));
            return;
        }
        for (int i = 0; i < need.length; i++) g.stats[i] -= need[i];
        g.level++;
        s.send(new Msg(394).b(1));
        toGuild(g, guildMsg(new Msg(374), g));
    }

    /** 398: S notice (rank 3 and up) -> 399 S notice to all. */
    private void guildNotice(Session s, State st, String text) {
        Guild g = st.guilds.get(s.hero);
        if (g == null || rank(g, s.hero) < 3) return;
        g.notice = text;
        toGuild(g, new Msg(399).str(text));
    }
}
