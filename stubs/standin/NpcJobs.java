// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the NPC, quest and server-driven screen jobs: talk (750/760),
// quests (81..95, 71, 72, 1140), teleport (790/793), server lists (940), dialogs and notices (220, 225,
// 430, 881, 3000, 1166, 1370, 400), achievements, titles, cultivation, check-in, battlefield, loot roll, buffs, the election (910).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandinServer.Msg;
import standin.StandinServer.Session;

/**
 * Every answer comes from the per-character state below (State) and the world. Server-driven screens
 * are reached through the village chief's talk tree: each leaf with an icon is sent back as 760 and the
 * stand-in answers it by pushing that screen (3000, 220, 430, 881, 1180, 1370, 130, 225, 870, 400).
 */
public final class NpcJobs implements StandinServer.Jobs {

    /** Reply opcodes and list ids the stand-in hands to the client in 220, 881, 870 and 940 (server-chosen, unused by the client). */
    static final int BATTLE_ANSWER = 4100, QUIZ_ANSWER = 4101, LETTER = 4102, RANKING = 4103, RANKING_VIEW = 4104, NICKNAME = 4105,
        GUILDS = 4106, ELECTION = 4107;
    /** The exp one training with the chief gives (three take a new character to level 25, the guild's). */
    static final int TRAINING = 10000;

    /** A quest: its reward money/exp, fixed items and items to choose one of, its goal and the quest it opens. */
    static final class Quest {
        final int id, prev, level, money, exp, goalType, goalKey;
        final String name, offer, doing, done, tip, goal;
        final Object[][] fixed, choice;                               // {type, id, count, name}
        Quest(int id, int prev, String name, String offer, String doing, String done, String tip, int level, int money, int exp,
                int goalType, int goalKey, String goal, Object[][] fixed, Object[][] choice) {
            this.id = id; this.prev = prev; this.name = name; this.offer = offer; this.doing = doing; this.done = done; this.tip = tip;
            this.level = level; this.money = money; this.exp = exp; this.goalType = goalType; this.goalKey = goalKey; this.goal = goal;
            this.fixed = fixed; this.choice = choice;
        }
    }

    /** Goal 1: hear the chief's rumor (talk node goalKey); goal 2: enter the town's outskirts (area town + 1). */
    static final Quest[] QUESTS = {
        new Quest(1, 0, "Tin đồn trong thôn", "Trong thôn có chuyện lạ, hãy hỏi ta về tin đồn.", "Hãy hỏi ta về tin đồn.",
            "Ngươi đã nghe tin đồn, nhận thưởng đi.", "Hỏi Trưởng thôn về tin đồn trong thôn.", 1, 50, 20, 1, 102, "Nghe tin đồn",
            new Object[][] {{0, 1, 2, "Bình máu"}}, new Object[][] {{2, 201, 1, "Mũ vải"}, {2, 202, 1, "Giày vải"}}),
        new Quest(2, 1, "Thăm Ngoại ô", "Hãy ra Ngoại ô xem tình hình.", "Ra Ngoại ô xem tình hình.", "Ngươi đã về, tốt lắm.",
            "Đi qua cửa ra Ngoại ô rồi về báo Trưởng thôn.", 1, 80, 30, 2, 0, "Đến Ngoại ô", new Object[0][], new Object[0][]),
    };

    /** Achievements: {id, group, quest that completes it (0 = level 10), points}; reward one item each. */
    static final Object[][] ACHIEVEMENTS = {
        {1, "Nhiệm vụ", 1, 10, "Hoàn thành Tin đồn trong thôn", 301, "Huy hiệu tân thủ"},
        {2, "Nhiệm vụ", 2, 10, "Hoàn thành Thăm Ngoại ô", 302, "Huy hiệu lữ hành"},
        {3, "Trưởng thành", 0, 20, "Đạt cấp 10", 303, "Huy hiệu cao thủ"},
    };

    /** What the stand-in keeps per character for these jobs. */
    public static final class State {
        public final Map<Integer, int[]> quests = new LinkedHashMap<>();    // quest id -> {1 accepted / 2 complete / 3 done, progress}
        public final List<Integer> claimed = new ArrayList<>();              // achievement ids whose reward was taken
        public final List<Object[]> titles = new ArrayList<>();              // {id, name, text}
        public int currentTitle = -1;
        public int checkinDays;
        public LocalDate checkinDate;
        public boolean inBattle;
        public final Map<Integer, long[]> rolls = new LinkedHashMap<>();     // roll id -> {item id, deadline ms}
        public final List<Object[]> buffs = new ArrayList<>();               // {id, name, text}
        public final List<String> letters = new ArrayList<>(), answers = new ArrayList<>();
        public String nickname = "";
        public boolean voted;
        State() {
            titles.add(new Object[] {1, "Tân thủ", "Người mới vào giang hồ"});
            titles.add(new Object[] {2, "Hiệp khách", "Hành hiệp trượng nghĩa"});
        }
        public int status(int quest) { int[] q = quests.get(quest); return q == null ? 0 : q[0]; }
    }

    private static final Map<World.Hero, State> STATES = new WeakHashMap<>();
    private static int nextRoll = 1;

    public static synchronized State state(World.Hero h) {
        return STATES.computeIfAbsent(h, k -> new State());
    }

    public boolean handle(Session s, short op, DataInputStream in) throws IOException {
        World.Hero h = s.hero;
        State st = state(h);
        switch (op) {
            case 750: { int n = in.readByte(); int[] ids = new int[n]; for (int i = 0; i < n; i++) ids[i] = in.readInt(); talkTree(s, ids); return true; }
            case 760: pick(s, st, in.readInt(), in.readInt()); return true;
            case 81: { int n = in.readByte(); Msg m = new Msg(82).b(n); for (int i = 0; i < n; i++) task(m, s, in.readInt()); s.send(m); return true; }
            case 83: accept(s, st, in.readInt()); return true;
            case 86: finish(s, st, in.readInt(), in.readByte()); return true;
            case 92: abandon(s, st, in.readInt()); return true;
            case 1140: moveTask(s, in.readInt()); return true;
            case 790: s.send(destinations(s, in.readInt())); return true;
            case 793: teleport(s, in.readInt(), in.readByte()); return true;
            case 320: case 885: case 1143: case RANKING: case GUILDS: case ELECTION: list(s, st, op); return true;
            case 910: vote(s, st); return true;
            case RANKING_VIEW: { World.Hero p = s.world().find(in.readInt(), ""); notice(s, p == null ? "Không tìm thấy" : p.name + ": cấp " + p.level); return true; }
            case BATTLE_ANSWER: if (in.readByte() == 1) battle(s, st, true); return true;
            case QUIZ_ANSWER: quiz(s, st, in.readByte(), in.readUTF(), in.readUTF()); return true;
            case LETTER: { in.readInt(); String to = in.readUTF(); st.letters.add(to + ": " + in.readUTF()); notice(s, "Thư đã gửi đến " + to); return true; }
            case NICKNAME: if (in.readByte() == 1) { in.readUTF(); st.nickname = in.readUTF(); notice(s, "Biệt danh: " + st.nickname); } return true;
            case 1500: achievements(s, st); return true;
            case 1490: claim(s, st, in.readInt()); return true;
            case 1510: titles(s, st); return true;
            case 1512: case 1514: case 1516: title(s, st, op, in.readInt()); return true;
            case 1550: cultivation(s, st); return true;
            case 2100: checkinList(s, st); return true;
            case 2102: checkin(s, st); return true;
            case 1253: st.inBattle = false; return true;
            case 131: roll(s, st, in.readInt(), in.readByte()); return true;
            case 1182: buff(s, st, in.readInt()); return true;
        }
        return false;
    }

    /** After 2: the character's quest log (95) and the quest mode (89). */
    public void entered(Session s) {
        Msg m = new Msg(95);
        List<Quest> log = new ArrayList<>();
        State st = state(s.hero);
        for (Quest q : QUESTS) if (st.status(q.id) == 1 || st.status(q.id) == 2) log.add(q);
        m.b(log.size());
        for (Quest q : log) task(m, s, q.id);
        s.send(m);
        s.send(new Msg(89).b(0));
    }

    /** After 80: the chain quests this character has opened at the map's NPCs (71), and the goal "enter the outskirts". */
    public void scene(Session s) {
        State st = state(s.hero);
        List<World.Thing> npcs = new ArrayList<>();
        List<int[]> extra = new ArrayList<>();
        for (World.Thing t : s.world().areas.get(s.hero.map).things) {
            if (t.gives.length == 0) continue;
            List<Integer> ids = new ArrayList<>();
            for (Quest q : QUESTS) if (q.prev != 0 && st.status(q.prev) == 3 && st.status(q.id) != 3) ids.add(q.id);
            if (ids.isEmpty()) continue;
            npcs.add(t);
            extra.add(ids.stream().mapToInt(Integer::intValue).toArray());
        }
        if (!npcs.isEmpty()) {
            Msg m = new Msg(71).b(npcs.size());
            for (int i = 0; i < npcs.size(); i++) m.i(npcs.get(i).targetId).ids(extra.get(i)).ids(extra.get(i));
            s.send(m);
        }
        for (Quest q : QUESTS) if (q.goalType == 2 && st.status(q.id) == 1 && s.hero.map == town(s.hero) + 1) progress(s, st, q);
    }

    // ---- talk ----

    /** Talk ids of packet 80 -> one root each: 790 the repair service, 100 the chief's talk tree. */
    private static void talkTree(Session s, int[] ids) {
        List<Object[]> roots = new ArrayList<>();
        for (int id : ids) {
            if (id == 790) roots.add(node("Sửa chữa", 790, "Sửa trang bị.", 0x40));
            if (id == 100) roots.add(node("Trò chuyện", 100, "Ngươi muốn hỏi gì?", 0,
                node("Tin đồn", 101, "Chuyện trong thôn.", 0, node("Chuyện lạ", 102, "Đêm qua có bóng người ở Ngoại ô.", 0xC0)),
                node("Điểm danh", 110, "Điểm danh mỗi ngày.", 0xC0),
                node("Chiến trường", 111, "Tham gia chiến trường.", 0xC0),
                node("Câu đố", 112, "Trả lời câu đố.", 0xC0),
                node("Hướng dẫn", 113, "Xem hướng dẫn.", 0xC0),
                node("Gửi thư", 114, "Gửi thư cho Trưởng thôn.", 0xC0),
                node("Chúc phúc", 115, "Nhận chúc phúc.", 0xC0),
                node("Thông báo", 116, "Thông báo của thôn.", 0xC0),
                node("Kho báu", 117, "Chia kho báu.", 0xC0),
                node("Cửa hàng", 118, "Mua trong Mall.", 0xC0),
                node("Bảng xếp hạng", 119, "Xem xếp hạng.", 0xC0),
                node("Bang hội", 123, "Xem các bang hội.", 0xC0),
                node("Bầu cử", 124, "Bầu cử trong thôn.", 0xC0),
                node("Rời khỏi", 120, "Rời khỏi thế giới.", 0xC0),
                node("Biệt danh", 121, "Đặt biệt danh.", 0xC0),
                node("Tu luyện", 122, "Luyện công với ta.", 0xC0)));
        }
        Msg m = new Msg(751).b(roots.size());
        for (Object[] r : roots) writeNode(m, r);
        s.send(m);
    }

    /** {name, id, text, mark (0x80 icon: sent back as 760, 0x40 leaf), children...}. */
    private static Object[] node(String name, int id, String text, int mark, Object[]... kids) {
        return new Object[] {name, id, text, mark, kids};
    }

    private static void writeNode(Msg m, Object[] n) {
        Object[][] kids = (Object[][]) n[4];
        m.str((String) n[0]).i((Integer) n[1]).str((String) n[2]).b((Integer) n[3] | kids.length);
        for (Object[] k : kids) writeNode(m, k);
    }

    /** 760: i root, i chosen (a leaf with an icon of the talk tree). */
    private void pick(Session s, State st, int root, int id) {
        switch (id) {
            case 102: for (Quest q : QUESTS) if (q.goalType == 1 && q.goalKey == id && st.status(q.id) == 1) progress(s, st, q); return;
            case 110: s.send(new Msg(3000).str("UICheckin")); return;
            case 111: s.send(new Msg(220).b(0).str("").str("Ngươi muốn vào chiến trường không?").s(BATTLE_ANSWER).b(1).s(30)); return;
            case 112: s.send(new Msg(220).b(2).str("Hai cộng ba bằng mấy?").str("Câu đố").s(QUIZ_ANSWER).b(1).s(60).b(3).str("4").str("5").str("6")); return;
            case 113: s.send(new Msg(430).str("Hướng dẫn").str("Bấm phím 1 để mở trình đơn.\nBấm # để mở hộp công cụ.")); return;
            case 114: s.send(new Msg(881).s(LETTER).str("Gửi thư").str("Nội dung").str("Trưởng thôn").i(s.hero.id)); return;
            case 115: {
                st.buffs.removeIf(b -> (Integer) b[0] == 7);
                st.buffs.add(new Object[] {7, "Chúc phúc", "Tăng 10% kinh nghiệm trong 10 phút"});
                s.send(new Msg(1180).i(7).b(3).str("Chúc phúc").i(600000).b(1));
                return;
            }
            case 116: s.send(new Msg(1370).s(60).str("Lễ hội|Tối nay có lễ hội trong thôn").i(0xFFFF00)); return;
            case 117: {
                int rid = nextRoll++;
                st.rolls.put(rid, new long[] {203, System.currentTimeMillis() + 4500});   // 4 s on the client's clock, and some grace
                s.send(new Msg(130).i(rid).b(2).i(203).i(0).b(0).str("Ngọc bội").b(4).b(2).b(0));
                return;
            }
            case 118: s.send(new Msg(225).str("Bình máu lớn").b(0).i(20)); return;
            case 119: s.send(new Msg(870).s(RANKING)); return;
            case 123: s.send(new Msg(870).s(GUILDS)); return;
            case 124: s.send(new Msg(870).s(ELECTION)); return;
            case 120: s.send(new Msg(400)); s.leaveGame(); return;    // "you are offline": the character leaves the world
            case 121: s.send(new Msg(220).b(1).str("Biệt danh").str("Ngươi muốn đặt biệt danh không?").s(NICKNAME).b(1).s(60)); return;
            case 122: WorldJobs.gainExp(s, s.hero, TRAINING); return;
        }
    }

    // ---- quests ----

    static Quest quest(int id) {
        for (Quest q : QUESTS) if (q.id == id) return q;
        return null;
    }

    /** The town (area 0 of the map file) the character is in: its chief gives and takes the quests. */
    private static int town(World.Hero h) { return h.map & ~0xFF; }

    private static World.Thing chief(Session s) {
        for (World.Thing t : s.world().areas.get(town(s.hero)).things) if (t.gives.length > 0) return t;
        return null;
    }

    private static int priority(State st, Quest q) {
        int status = st.status(q.id);
        if (status == 0) return q.prev == 0 || st.status(q.prev) == 3 ? -126 : -127;
        return status == 1 ? -125 : status == 2 ? -123 : -122;
    }

    /** One task record of 82/95 (TaskManager.readTask); an unknown id goes out as a removed task (-127). */
    private static void task(Msg m, Session s, int id) {
        State st = state(s.hero);
        Quest q = quest(id);
        if (q == null) {
            m.i(id).str("").str("").str("").str("").str("").i(0).i(0).b(0).b(0).b(1).b(-127).i(0).i(0).b(0).b(0).b(0).b(0).b(0).b(0);
            return;
        }
        World.Thing npc = chief(s);
        int npcId = npc == null ? 0 : npc.targetId;
        m.i(q.id).str(q.name).str(q.offer).str(q.doing).str(q.done).str(q.tip).i(npcId).i(npcId).b(0).b(0).b(q.level).b(priority(st, q));
        body(m, s, q);
        m.b(3).b(1);                                                  // state 3: kept as done once finished; visible
    }

    /** Rewards, goal and path targets: the part 82 and 1141 share (TaskManager.readHeader/readRewards/readTargets). */
    private static void body(Msg m, Session s, Quest q) {
        State st = state(s.hero);
        m.i(q.money).i(q.exp);
        slots(m, q.fixed);
        slots(m, q.choice);
        int[] progress = st.quests.get(q.id);
        m.b(1).b(q.goalType).i(goalKey(s, q)).i(progress == null ? 0 : progress[1]).i(1).str(q.goal).str(q.goal);
        World.Thing npc = chief(s), door = null;
        for (World.Thing t : s.world().areas.get(town(s.hero)).things) if (t.type == 4 && t.destMap == town(s.hero) + 1) door = t;
        if (q.goalType == 2 && door != null) m.b(2).i(door.targetId).str(door.name);
        else m.b(1);
        m.i(npc == null ? 0 : npc.targetId).str(npc == null ? "" : npc.name);
    }

    private static int goalKey(Session s, Quest q) { return q.goalType == 2 ? town(s.hero) + 1 : q.goalKey; }

    private static void slots(Msg m, Object[][] items) {
        m.b(items.length);
        for (Object[] it : items) m.b((Integer) it[0]).b(0).b(0).i((Integer) it[2]).i((Integer) it[1]).b(0).str((String) it[3]);
    }

    /** 83: take a quest that is open to the character -> 84 ok, else 84 refused (client event -1091). */
    private void accept(Session s, State st, int id) {
        Quest q = quest(id);
        boolean ok = q != null && priority(st, q) == -126 && s.hero.level >= q.level;
        if (ok) st.quests.put(id, new int[] {1, 0});
        s.send(new Msg(84).i(id).b(ok ? 1 : 0));
    }

    /** 85: the goal is reached, the quest is complete (-123). */
    private void progress(Session s, State st, Quest q) {
        st.quests.put(q.id, new int[] {2, 1});
        s.send(new Msg(85).i(q.id).b(q.goalType).i(goalKey(s, q)).b(-123));
    }

    /** 86: hand in a complete quest with the chosen item -> rewards, 87 with the next quest linked; else 87 refused. */
    private void finish(Session s, State st, int id, int choice) {
        Quest q = quest(id);
        if (q == null || st.status(id) != 2 || (q.choice.length > 0 && (choice < 0 || choice >= q.choice.length))) {
            s.send(new Msg(87).i(id).b(0));
            return;
        }
        st.quests.put(id, new int[] {3, 1});
        s.hero.money += q.money;
        s.hero.exp += q.exp;
        for (Object[] it : q.fixed) give(s, it);
        if (q.choice.length > 0) give(s, q.choice[choice]);
        Msg m = new Msg(87).i(id).b(1);
        World.Thing npc = chief(s);
        List<Quest> next = new ArrayList<>();
        for (Quest n : QUESTS) if (n.prev == id && npc != null) next.add(n);
        m.b(next.size());
        for (Quest n : next) {
            m.i(npc.targetId).i(npc.targetId).i(n.id).b(1);
            task(m, s, n.id);
        }
        s.send(m);
        money(s);
        s.bagAndShortcuts();
    }

    /** 92: the client drops the quest at once; the stand-in forgets it and tells the giver's node it is open again (72). */
    private void abandon(Session s, State st, int id) {
        if (st.status(id) == 1 || st.status(id) == 2) st.quests.remove(id);
        World.Thing npc = chief(s);
        Quest q = quest(id);
        if (npc != null && q != null) s.send(new Msg(72).i(id).i(npc.targetId).b(priority(st, q)));
    }

    /** 1140: a quest's description (1141, TaskManager.readMoveTask). */
    private void moveTask(Session s, int id) {
        Quest q = quest(id);
        if (q == null) return;
        Msg m = new Msg(1141).i(q.id).str(q.name).str(q.tip);
        body(m, s, q);
        s.send(m);
    }

    private static void give(Session s, Object[] it) {
        int slot = 0;
        for (World.Item i : s.hero.items) slot = Math.max(slot, i.bagSlot + 1);
        World.Item item = s.world().item(s.hero, (Integer) it[0], (Integer) it[1], (String) it[3], "");
        item.count = (Integer) it[2];
        item.bagSlot = slot;
    }

    /** 138 with the money bit. */
    private static void money(Session s) { s.send(new Msg(138).i(0x80000).i(s.hero.money)); }

    // ---- teleport ----

    /** The destinations of a teleporter NPC: the other areas of the map files whose town has a teleporter; {area id, money, level}. */
    private static List<int[]> stops(Session s, int npc) {
        List<int[]> list = new ArrayList<>();
        World.Thing t = s.world().findTarget(npc);
        if (t == null || !t.teleporter) return list;
        int here = t.targetId >> 16;
        for (int a : s.world().areas.keySet()) {
            World.Area town = s.world().areas.get(a & ~0xFF);
            if (a == here || town == null || town.things.stream().noneMatch(x -> x.teleporter)) continue;
            boolean sameFile = a >> 8 == here >> 8;
            list.add(new int[] {a, sameFile ? 10 : (a & 0xFF) == 0 ? 500 : 20, sameFile || (a & 0xFF) == 0 ? 1 : 10});
        }
        return list;
    }

    private static Msg destinations(Session s, int npc) {
        List<int[]> stops = stops(s, npc);
        Msg m = new Msg(791).b(stops.size());
        for (int[] d : stops) m.str(s.world().areas.get(d[0]).name).s(d[1]).s(d[2]);
        return m;
    }

    /** 793: i npc, b row -> too little money -920, too low a level -930; else pay, move, 794 and 312. */
    private void teleport(Session s, int npc, int row) {
        List<int[]> stops = stops(s, npc);
        if (row < 0 || row >= stops.size()) return;
        int[] d = stops.get(row);
        if (s.hero.money < d[1]) {
            s.event(-920);
            return;
        }
        if (s.hero.level < d[2]) {
            s.event(-930);
            return;
        }
        s.hero.money -= d[1];
        money(s);
        s.broadcastFrom(s.hero, new Msg(102).i(s.hero.id));         // gone from the old map
        s.hero.map = d[0];
        s.hero.x = World.AREA_W / 2;
        s.hero.y = World.AREA_H / 2;
        s.send(new Msg(794));
        s.send(new Msg(312).i(d[0]).str(s.world().areas.get(d[0]).name).s(s.hero.x).s(s.hero.y));
    }

    // ---- server-built lists (940) ----

    private void list(Session s, State st, int id) {
        List<Object[]> rows = new ArrayList<>();                      // {id, text, third column or null}
        String title;
        String[] heads;
        int action;
        if (id == 320) {
            title = "Cảnh chuyển hướng";
            heads = new String[] {"STT", "Tên"};
            action = 4;
            for (World.Thing t : s.world().areas.get(s.hero.map).things) rows.add(new Object[] {t.targetId, t.name, null});
        } else if (id == 1143) {
            title = "Nhiệm vụ có thể nhận";
            heads = new String[] {"STT", "Nhiệm vụ"};
            action = 4;
            World.Thing npc = chief(s);
            for (Quest q : QUESTS) if (npc != null && priority(st, q) == -126) rows.add(new Object[] {npc.targetId, q.name, null});
        } else if (id == 885) {
            title = "Kẻ thù danh sách";                              // no PK in the stand-in: nobody killed this character
            heads = new String[] {"STT", "Tên", "Cấp"};
            action = 1;
        } else if (id == GUILDS) {                                    // apply (395) and manifesto (369) read the row's id
            title = "Bang hội";
            heads = new String[] {"STT", "Tên", "Cấp"};
            SocialJobs.State social = SocialJobs.state(s.world());
            action = social.guilds.get(s.hero) == null ? 7 : 5;
            for (SocialJobs.Guild g : social.allGuilds) rows.add(new Object[] {g.id, g.name, g.level});
        } else if (id == ELECTION) {
            title = "Bầu cử";
            heads = new String[] {"STT", "Tên", "Cấp"};
            action = 10;
            for (World.Hero p : s.world().everyone()) rows.add(new Object[] {p.id, p.name, p.level});
        } else {
            title = "Bảng xếp hạng";
            heads = new String[] {"Hạng", "Tên", "Cấp"};
            action = 15;
            List<World.Hero> all = s.world().everyone();
            all.sort((a, b) -> b.level - a.level);
            for (World.Hero p : all) rows.add(new Object[] {p.id, p.name, p.level});
        }
        Msg m = new Msg(940).str(title).b(heads.length);
        for (String h : heads) m.str(h);
        m.str("").s(rows.size());
        for (Object[] r : rows) {
            m.i((Integer) r[0]).str((String) r[1]);
            if (heads.length > 2) m.i(r[2] == null ? 0 : (Integer) r[2]);
        }
        m.b(action);
        if (action == 15) m.b(1).str("Xem").s(RANKING_VIEW);
        s.send(m);
    }

    // ---- dialogs and notices ----

    /** 1166: a plain notice dialog. */
    private static void notice(Session s, String text) { s.send(new Msg(1166).i(0).str(text)); }

    /** 910 (the election list's "Cuộc bầu cử"): one vote a character, told with the votes recorded; a second is refused. */
    private void vote(Session s, State st) {
        boolean first = !st.voted;
        st.voted = true;
        int votes = 0;
        synchronized (NpcJobs.class) {
            for (State o : STATES.values()) if (o.voted) votes++;
        }
        notice(s, (first ? "Đã bỏ phiếu" : "Ngươi đã bỏ phiếu rồi") + ". Số phiếu: " + votes);
    }

    /** 4101 (reply to the 220 quiz): b ok, S prompt, S chosen answer. */
    private void quiz(Session s, State st, int ok, String prompt, String answer) {
        if (ok != 1) return;
        st.answers.add(answer);
        notice(s, answer.equals("5") ? "Đúng rồi!" : "Sai rồi!");
    }

    // ---- battlefield ----

    /** Joins the character to the battlefield: 1250 the roster (character and residents), 1251 the camps' scores. */
    private void battle(Session s, State st, boolean join) {
        st.inBattle = join;
        List<World.Hero> roster = new ArrayList<>();
        roster.add(s.hero);
        for (World.Hero p : s.world().everyone()) if (p != s.hero && p.account.isEmpty()) roster.add(p);
        Msg m = new Msg(1250).b(roster.size());
        int[] camps = new int[2];
        for (World.Hero p : roster) {
            m.i(p.id).str(p.name).b(p.race == s.hero.race ? 0 : 1).i(0).i(0).i(0).i(0).i(0).i(0).i(p.level);
            camps[p.race & 1] += p.level;
        }
        s.send(m);
        s.send(new Msg(1251).i(camps[0]).i(camps[1]));
    }

    // ---- achievements, titles, cultivation, check-in ----

    private static boolean achieved(World.Hero h, State st, Object[] a) {
        int q = (Integer) a[2];
        return q == 0 ? h.level >= 10 : st.status(q) == 3;
    }

    /** 1500 -> 1501 (TeamManager.loadTeamList): groups of achievements, then done, total and points. */
    private void achievements(Session s, State st) {
        Map<String, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] a : ACHIEVEMENTS) groups.computeIfAbsent((String) a[1], k -> new ArrayList<>()).add(a);
        Msg m = new Msg(1501).b(groups.size());
        int done = 0, points = 0;
        for (Map.Entry<String, List<Object[]>> g : groups.entrySet()) {
            int n = 0;
            for (Object[] a : g.getValue()) if (achieved(s.hero, st, a)) n++;
            m.str(g.getKey()).s(n).s(g.getValue().size()).i(g.getValue().size());
            for (Object[] a : g.getValue()) {
                boolean ok = achieved(s.hero, st, a), taken = st.claimed.contains(a[0]);
                m.i((Integer) a[0]).str((String) a[4]).b(ok ? 1 : 0).str((String) a[4]).s((Integer) a[3]);
                if (taken) m.b(0);
                else m.b(1).i((Integer) a[5]).str((String) a[6]).b(0).b(1);
                if (ok) points += (Integer) a[3];
            }
            done += n;
        }
        s.send(m.i(done).i(ACHIEVEMENTS.length).i(points));
    }

    /** 1490: take the reward of a reached achievement -> 1491; not reached or taken -> a notice. */
    private void claim(Session s, State st, int id) {
        for (Object[] a : ACHIEVEMENTS) {
            if ((Integer) a[0] != id) continue;
            if (!achieved(s.hero, st, a) || st.claimed.contains(id)) break;
            st.claimed.add(id);
            give(s, new Object[] {2, a[5], 1, a[6]});
            s.send(new Msg(1491).i(id));
            s.bagAndShortcuts();
            return;
        }
        notice(s, "Chưa thể nhận thưởng thành tựu này");
    }

    private void titles(Session s, State st) {
        Msg m = new Msg(1511).b(st.titles.size());
        for (Object[] t : st.titles) m.i((Integer) t[0]).b((Integer) t[0] == st.currentTitle ? 1 : 0).str((String) t[1]).str((String) t[2]);
        s.send(m);
    }

    /** 1512 use (1513), 1514 discard (1515), 1516 take off (1517). */
    private void title(Session s, State st, int op, int id) {
        Object[] t = null;
        for (Object[] x : st.titles) if ((Integer) x[0] == id) t = x;
        if (t == null || (op == 1516 && st.currentTitle != id)) return;
        if (op == 1512) st.currentTitle = id;
        if (op == 1514) st.titles.remove(t);
        if (op != 1512 && st.currentTitle == id) st.currentTitle = -1;
        s.send(new Msg(op + 1).i(id));
    }

    /** 1550 -> 1540 (TaskListScreen): one realm, one stage, its tasks with the target to walk to. */
    private void cultivation(Session s, State st) {
        World.Thing npc = chief(s), wolf = null;
        for (World.Thing t : s.world().areas.get(town(s.hero)).things) if (t.type == 5) wolf = t;
        Msg m = new Msg(1540).b(1).i(1).str("Luyện khí").str("Cảnh giới đầu tiên.").b(0).b(1);
        m.i(1).str("Tầng một").str("Rèn luyện thân thể.").b(0).i(0).b(2);
        m.i(1).str("Hoàn thành Tin đồn").str("Nghe tin đồn của Trưởng thôn.").i(0).i(0).b(st.status(1) == 3 ? 1 : 0).i(npc == null ? 0 : npc.targetId);
        m.i(2).str("Săn sói").str("Đánh Sói hoang.").i(0).i(0).b(0).i(wolf == null ? 0 : wolf.targetId);
        s.send(m.str("Phàm nhân"));
    }

    /** 2100 -> 2101: days checked in, then one row per day of the five (its reward). */
    private void checkinList(Session s, State st) {
        Msg m = new Msg(2101).b(st.checkinDays).i(5);
        for (int d = 1; d <= 5; d++) m.i(2).str("Ngày " + d).str("Thưởng: " + d * 10 + " xu");
        s.send(m);
    }

    /** 2102: once a day: one more day and its money; already done today -> 2103 with the count unchanged. */
    private void checkin(Session s, State st) {
        LocalDate today = LocalDate.now();
        if (!today.equals(st.checkinDate) && st.checkinDays < 5) {
            st.checkinDate = today;
            st.checkinDays++;
            s.hero.money += st.checkinDays * 10;
            money(s);
        }
        s.send(new Msg(2103).b(st.checkinDays));
    }

    // ---- loot roll, buffs ----

    /** 131: i roll, b 1 need / 0 pass -> 132; a roll whose time ran out gives nothing (132 with -1). */
    private void roll(Session s, State st, int id, int choice) {
        long[] r = st.rolls.remove(id);
        if (r == null || System.currentTimeMillis() > r[1]) {
            s.send(new Msg(132).i(-1));
            return;
        }
        if (choice == 1) {
            give(s, new Object[] {2, (int) r[0], 1, "Ngọc bội"});
            s.bagAndShortcuts();
        }
        s.send(new Msg(132).i(id));
    }

    /** 1182: a buff's description -> 1183 (i id, S text), or i -1 and a refusal. */
    private void buff(Session s, State st, int id) {
        for (Object[] b : st.buffs) {
            if ((Integer) b[0] == id) {
                s.send(new Msg(1183).i(id).str((String) b[2]));
                return;
            }
        }
        s.send(new Msg(1183).i(-1).str("Không có trạng thái này"));
    }
}
