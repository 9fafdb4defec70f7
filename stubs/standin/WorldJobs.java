// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the in-game world, combat, skill, attribute and world-map requests
// from the state it keeps in World and in the fighters below.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.StandinServer.Msg;
import standin.StandinServer.Session;

public final class WorldJobs implements StandinServer.Jobs {

    /** A skill as packet 20 describes it; level 1.. values grow with the level. */
    static final class Skill {
        final int id, castType, slot, castMs, cost, cooldown, tier, reqLevel, reqPoints, damage, range, buffSec;
        final boolean active;
        final String name;
        Skill(int id, String name, int castType, boolean active, int slot, int castMs, int cost, int cooldown,
              int tier, int reqLevel, int reqPoints, int damage, int range, int buffSec) {
            this.id = id; this.name = name; this.castType = castType; this.active = active; this.slot = slot;
            this.castMs = castMs; this.cost = cost; this.cooldown = cooldown; this.tier = tier; this.reqLevel = reqLevel;
            this.reqPoints = reqPoints; this.damage = damage; this.range = range; this.buffSec = buffSec;
        }
        int cost(World.Hero h, int lvl) { return cost == 0 ? 0 : cost + (lvl - 1) * 2 + h.level - 1; }
        int damage(World.Hero h, int lvl) { return damage + (lvl - 1) * 10 + (castMs > 0 ? h.attrs[1] : h.attrs[0]) - 5; }
        int reqLevel(int nextLvl) { return reqLevel + (nextLvl - 1) * 2; }
    }

    /** The basic attack of job 0..3 has the job's id (the client's default skill is its job index). */
    static final String[] BASIC = {"Đánh thường", "Chém thường", "Bắn thường", "Pháp kích"};
    static final Skill[] SKILLS = {
        new Skill(10, "Trảm kích", 1, true, 1, 0, 20, 2000, 3, 1, 1, 30, 100, 0),
        new Skill(11, "Hỏa cầu", 1, true, 1, 1500, 10, 2000, 3, 1, 1, 40, 120, 0),
        new Skill(12, "Cường thân", 0, false, 0, 0, 0, 0, 3, 5, 1, 0, 0, 0),
        new Skill(13, "Hộ thể", 1, true, 0, 0, 10, 4000, 1, 1, 0, 0, 0, 2),
    };
    static final int[] START_LEVEL = {1, 0, 0, 1};
    static final int REVIVE_OP = 281, TOWN_X = 240, TOWN_Y = 240;
    /** Seconds between online rewards, and the money each gives. */
    public static int rewardSeconds = 3, rewardMoney = 50;

    /** What the stand-in keeps per character beyond World.Hero: skill levels, cooldowns, a running cast or gather. */
    static final class Fighter {
        final Map<Integer, Integer> levels = new java.util.TreeMap<>();   // by id: the job's basic attack first
        final Map<Integer, Long> ready = new ConcurrentHashMap<>();
        Object pending;                                           // a running cast (int[] {skill, target}) or gather (Thing)
        String killer;
        long rewardAt;
        int casts, pongs;
        int level(int id) { return levels.getOrDefault(id, 0); }
    }

    static final Map<World.Hero, Fighter> FIGHTERS = new ConcurrentHashMap<>();
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-world");
        t.setDaemon(true);
        return t;
    });

    /** The stand-in's record of a character: skills, cooldowns, casts (created with its starter skills and reset items). */
    static Fighter fighter(World w, World.Hero h) {
        return FIGHTERS.computeIfAbsent(h, k -> {
            Fighter f = new Fighter();
            f.levels.put(h.sect, 1);
            for (int i = 0; i < SKILLS.length; i++) f.levels.put(SKILLS[i].id, START_LEVEL[i]);
            f.rewardAt = System.currentTimeMillis() + rewardSeconds * 1000L;
            if (h.shortcuts[1] == null) h.shortcuts[1] = new int[] {0, 0, 10};
            give(w, h, 1700, "Thanh lộ tẩy tủy tán", "Tẩy điểm kỹ năng");
            give(w, h, 1702, "Vô cực càn khôn tán", "Tẩy điểm thuộc tính");
            return f;
        });
    }

    /** One of an item (kind 0) into the lowest free bag cell; false when the bag is full. */
    public static boolean give(World w, World.Hero h, int id, String name, String desc) {
        int slot = ItemJobs.freeSlot(h);
        if (slot >= 0) w.item(h, 0, id, name, desc).bagSlot = slot;
        return slot >= 0;
    }

    /** One of an item (kind 0) out of the bag, the client told the changed cell (96); false when there is none. */
    static boolean take(Session s, int id) {
        if (ItemJobs.count(s.hero, 0, id) == 0) return false;
        ItemJobs.take(s, s.hero, 0, id, 1);
        return true;
    }

    public static int skillLevel(World.Hero h, int id) { return FIGHTERS.containsKey(h) ? FIGHTERS.get(h).level(id) : 0; }

    public static int casts(World.Hero h) { return FIGHTERS.containsKey(h) ? FIGHTERS.get(h).casts : 0; }

    public static int pongs(World.Hero h) { return FIGHTERS.containsKey(h) ? FIGHTERS.get(h).pongs : 0; }

    static Skill skill(World.Hero h, int id) {
        if (id == h.sect) return new Skill(id, BASIC[h.sect & 3], 1, false, 1, 0, 0, 1000, 1, 1, 0, 10, 100, 0);
        for (Skill s : SKILLS) if (s.id == id) return s;
        return null;
    }

    /** After the map's sprites: the HUD's broken-equipment icon (1320 bit 2) from the worn items' durability. */
    @Override
    public void scene(Session s) {
        boolean broken = false;
        for (World.Item it : s.hero.items) broken |= it.wornSlot >= 0 && it.maxDur > 0 && it.dur == 0;
        s.send(new Msg(1320).b(2).b(broken ? 1 : 0));
    }

    /** On entering (after 2, before the bag and shortcuts of 314): the skill list (20) and the online reward countdown (1422). */
    @Override
    public void entered(Session s) {
        World w = s.world();
        Fighter f = fighter(w, s.hero);
        s.send(skillList(s.hero, f));
        long left = Math.max(0, f.rewardAt - System.currentTimeMillis());
        s.send(new Msg(1422).i((int) (left * 13 / 1000)));           // MainHud counts 13 paints a second
    }

    @Override
    public boolean handle(Session s, short op, DataInputStream in) throws IOException {
        World w = s.world();
        World.Hero h = s.hero;
        Fighter f = fighter(w, h);
        switch (op) {
            case 4: equipment(s, w, in.readInt()); return true;
            case 1220: f.pongs++; return true;
            case 21: { int target = in.readInt(); cast(s, w, f, in.readShort(), target, false); return true; }
            case 42: { int id = in.readShort(); cast(s, w, f, id, in.readInt(), true); return true; }
            case 41: cancel(s, f); return true;
            case 40: gather(s, w, f, in.readInt()); return true;
            case 23: learn(s, h, f, in.readInt() >> 16); return true;
            case 25: resetSkills(s, w, h, f); return true;
            case REVIVE_OP: if (in.readByte() == 1) revive(s, w, f); else TIMER.schedule(() -> deathPrompt(s, f.killer), 3, TimeUnit.SECONDS); return true;
            case 302: if (in.readInt() == h.id) s.send(stats(new Msg(2).b(1).i(h.id).i(h.id).str(h.name), h)); return true;
            case 5: s.send(derived(h)); return true;
            case 330: assign(s, h, in); return true;
            case 332: resetAttributes(s, w, h); return true;
            case 875: travel(s, w, h, in.readInt()); return true;
            case 1300: flowers(s, w, h, in.readInt(), in.readInt()); return true;
            case 1420: reward(s, h, f); return true;
        }
        return false;
    }

    // ---- world view ----

    static void toMap(World w, int map, Msg m) {
        for (World.Hero o : w.playersIn(map)) if (o.online instanceof Session) ((Session) o.online).send(m);
    }

    static void toOthers(World w, World.Hero h, Msg m) {
        for (World.Hero o : w.playersIn(h.map)) if (o != h && o.online instanceof Session) ((Session) o.online).send(m);
    }

    /** 4 -> 651: the worn items of the character with that slot (type, slot, level[, enhance]). */
    private static void equipment(Session s, World w, int slot) {
        for (World.Hero o : w.playersIn(s.hero.map)) {
            if (o.id != slot) continue;
            Msg m = new Msg(651).i(o.id);
            int n = 0;
            for (World.Item it : o.items) if (it.wornSlot >= 0) n++;
            m.b(n);
            for (World.Item it : o.items) {
                if (it.wornSlot < 0) continue;
                m.b(it.type).b(it.wornSlot).b(it.level);
                if (it.type == 1) m.b(0);
            }
            s.send(m);
        }
    }

    /**
     * A change the world makes on its own (no client asked): a player or map sprite walks, is placed, leaves,
     * comes back or changes. The state is changed by the caller; this tells every client in the map.
     */
    public static void push(StandinServer srv, World.Hero h, int op) {
        World w = srv.state();
        synchronized (w) {
            Msg m = new Msg(op).i(h.id);
            switch (op) {
                case 1: case 9: m.s(h.x).s(h.y).b(0); break;             // walks / is placed (anim 0)
                case 102: break;                                          // leaves
                case 137: m.i(1 | 0x8000000).i(h.hp).str(h.tag); break;   // hp and title
                case 850: m.b(h.status); break;                           // status bits (2 silence, 8 stun)
                case 55: m.str(h.tag); break;                             // floating text over the player
                default: throw new IllegalArgumentException("op " + op);
            }
            if (op == 102 || op == 9) {
                World.Area a = w.areas.get(h.map);
                if (a.residents.contains(h) && op == 102) a.residents.remove(h);
                else if (h.online == null && op == 9 && !a.residents.contains(h)) a.residents.add(h);
            }
            toOthers(w, h, m);
        }
    }

    /** A map sprite walks to its x, y: 44 for monsters, 65 for NPCs. */
    public static void push(StandinServer srv, World.Thing t, int map) {
        World w = srv.state();
        synchronized (w) {
            toMap(w, map, new Msg(t.type == 5 ? 44 : 65).i(t.slot).s(t.x).s(t.y));
        }
    }

    /** The server checks a client is there: 1210, answered by 1220. */
    public static void ping(StandinServer srv, World.Hero h) {
        if (h.online instanceof Session) ((Session) h.online).send(new Msg(1210));
    }

    static Msg spriteMsg(World.Thing t) {
        Msg m = new Msg(80).s(1).b(t.type).i(t.targetId).i(t.slot).str(t.name).s(t.x).s(t.y).s(0).s(t.model);
        if (t.type == 5) m.i(t.hp).i(t.maxHp).i(0).i(0).b(t.level);
        else m.b(0).b(t.level);                                      // gatherable: no task ids, seconds
        return m;
    }

    /** A dead monster or a gathered herb comes back after a while, at full strength. */
    static void respawn(World w, int map, World.Thing t, int sec) {
        TIMER.schedule(() -> {
            synchronized (w) {
                t.hp = t.maxHp;
                w.areas.get(map).things.add(t);
                toMap(w, map, spriteMsg(t));
            }
        }, sec, TimeUnit.SECONDS);
    }

    // ---- combat ----

    static World.Thing thing(World w, World.Hero h, int slot, int type) {
        for (World.Thing t : w.areas.get(h.map).things) if (t.slot == slot && t.type == type) return t;
        return null;
    }

    /** 21 (i target, s skill) or 42 (s skill, i target): checks, then the hit now or when the cast bar ends. */
    private static void cast(Session s, World w, Fighter f, int id, int target, boolean timed) {
        World.Hero h = s.hero;
        Skill sk = skill(h, id);
        int lvl = f.level(id);
        long now = System.currentTimeMillis();
        if (h.hp <= 0) return;
        if (sk == null || lvl <= 0 || sk.castType != 1) {
            s.send(new Msg(10).b(10));                                    // not a skill it can use
            return;
        }
        if (now < f.ready.getOrDefault(id, 0L)) {
            s.send(new Msg(10).b(5));                                     // cooling down
            return;
        }
        if (h.mp < sk.cost(h, lvl)) {
            s.send(new Msg(10).b(4).i(id));                               // too little MP
            return;
        }
        World.Thing t = null;
        if (sk.slot == 1) {
            t = thing(w, h, target, 5);
            if (t == null) {
                boolean player = false;
                for (World.Hero o : w.playersIn(h.map)) player |= o.id == target;
                s.event(player ? -12 : -10);                              // not an enemy / already dead
                return;
            }
            if (Math.abs(t.x - h.x) + Math.abs(t.y - h.y) > sk.range * 3 / 2 + 20) {
                s.event(-791);                                            // too far
                return;
            }
        }
        f.casts++;
        f.ready.put(id, now + sk.cooldown - 200);                     // the client's own count starts with the request
        if (!timed) {
            hit(s, w, f, sk, lvl, t);
            return;
        }
        final World.Thing victim = t;
        final Object cast = new int[] {id, target};
        f.pending = cast;
        TIMER.schedule(() -> {
            synchronized (w) {
                if (f.pending == cast) {
                    f.pending = null;
                    hit(s, w, f, sk, lvl, victim);
                }
            }
        }, sk.castMs, TimeUnit.MILLISECONDS);
    }

    /** MP spent (137), damage shown (10), the target's hp (137) or death (45, exp 138), and its blow back. */
    static void hit(Session s, World w, Fighter f, Skill sk, int lvl, World.Thing t) {
        World.Hero h = s.hero;
        h.mp -= sk.cost(h, lvl);
        s.send(new Msg(137).i(h.id).i(2).i(h.mp));
        toOthers(w, h, new Msg(1151).i(h.id).b(0).b(0));                // the cast flash others see
        if (t == null) {                                                 // a buff on oneself
            s.send(new Msg(1180).i(sk.id).b(0).str(sk.name).i(sk.buffSec * 1000).b(lvl));
            TIMER.schedule(() -> s.send(new Msg(1181).i(sk.id)), sk.buffSec, TimeUnit.SECONDS);
            return;
        }
        if (!w.areas.get(h.map).things.contains(t)) {
            s.event(-10);                                                 // died meanwhile
            return;
        }
        int dmg = Math.min(t.hp, sk.damage(h, lvl));
        if (t.hp == t.maxHp) toMap(w, h.map, new Msg(79).i(t.slot).i(h.id));   // first blow: the monster is this player's
        t.hp -= dmg;
        s.send(new Msg(10).b(0).i(h.id).i(t.slot).i(dmg).b(-1).b(-1));
        toOthers(w, h, new Msg(15).i(h.id).i(t.slot).b(0));            // others see the blow land
        toMap(w, h.map, new Msg(137).i(t.slot).i(1).i(t.hp));
        if (t.hp <= 0) {
            w.areas.get(h.map).things.remove(t);
            toMap(w, h.map, new Msg(45).i(t.slot));
            respawn(w, h.map, t, 5);
            gainExp(s, h, t.level * 20);
            return;
        }
        int blow = 10 * t.level;                                         // the monster strikes back
        h.hp = Math.max(0, h.hp - blow);
        s.send(new Msg(10).b(0).i(t.slot).i(h.id).i(blow).b(-1).b(-1));
        toMap(w, h.map, new Msg(137).i(h.id).i(1).i(h.hp));
        if (h.hp == 0) {
            f.killer = t.name;
            s.send(new Msg(280).i(h.id).b(1).str(t.name));
            deathPrompt(s, t.name);
        }
    }

    /** 220 type 0: a yes/no box whose answer comes back as REVIVE_OP [b yes]. */
    static void deathPrompt(Session s, String killer) {
        s.send(new Msg(220).b(0).str("").str("Bạn đã bị " + killer + " đánh bại. Hồi sinh tại thôn?").s(REVIVE_OP).b(1).s(0));
    }

    /** Back at the spawn point with full hp and mp (101 to everyone there), every shortcut timer reset (542). */
    static void revive(Session s, World w, Fighter f) {
        World.Hero h = s.hero;
        if (h.hp > 0) return;
        h.hp = h.maxHp;
        h.mp = h.maxMp;
        h.x = TOWN_X;
        h.y = TOWN_Y;
        f.ready.clear();
        toMap(w, h.map, new Msg(101).i(h.id).s(h.x).s(h.y).s(h.hp));
        s.send(new Msg(137).i(h.id).i(2).i(h.mp));
        for (int[] sc : h.shortcuts) if (sc != null) s.send(new Msg(542).b(sc[0]).i(sc[2]));
    }

    /** 138: exp, and for each level's need reached a level up with 3 attribute points and 1 skill point; 19: new costs. */
    static void gainExp(Session s, World.Hero h, int exp) {
        h.exp += exp;
        if (h.exp < h.level * 100) {
            s.send(new Msg(138).i(0x200000).i(h.exp));
            return;
        }
        for (; h.exp >= h.level * 100; h.level++) {
            h.exp -= h.level * 100;
            h.attrPoints += 3;
            h.skillPoints += 1;
        }
        h.hp = h.maxHp;
        s.send(new Msg(138).i(0x10000 | 0x20000 | 0x40000 | 0x200000).b(h.level).i(h.level * 100)
            .s(h.attrPoints).s(h.skillPoints).i(h.exp));
        s.send(new Msg(137).i(h.id).i(1).i(h.hp));
        Fighter f = FIGHTERS.get(h);
        Msg costs = new Msg(19).b(f.levels.size());
        for (Map.Entry<Integer, Integer> e : f.levels.entrySet()) {
            Skill sk = skill(h, e.getKey());
            costs.b(1).i(sk.id).s(sk.cost(h, Math.max(1, e.getValue()))).s(sk.cost(h, e.getValue() + 1));
        }
        s.send(costs);
    }

    /** 41: stops a running cast (-86) or gather (-76). */
    private static void cancel(Session s, Fighter f) {
        Object p = f.pending;
        f.pending = null;
        if (p instanceof World.Thing) s.event(-76);
        else if (p != null) s.event(-86);
    }

    /** 40 on a herb: after its seconds it is gone from the map (102), the herb is in the bag; -77 when already taken. */
    private static void gather(Session s, World w, Fighter f, int slot) {
        World.Hero h = s.hero;
        World.Thing t = thing(w, h, slot, 3);
        if (t == null) {
            s.event(-77);
            return;
        }
        f.pending = t;
        int map = h.map;
        TIMER.schedule(() -> {
            synchronized (w) {
                if (f.pending != t) return;
                f.pending = null;
                if (!w.areas.get(map).things.remove(t)) {
                    s.event(-77);
                    return;
                }
                toMap(w, map, new Msg(102).i(t.slot));
                s.send(new Msg(30).b(0).str(give(w, h, 2, t.name, "Nguyên liệu") ? "Nhận được " + t.name : "Túi đã đầy"));
                respawn(w, map, t, 10);
            }
        }, t.level * 1000L, TimeUnit.MILLISECONDS);
    }

    // ---- skills ----

    /** 20: every skill of the character with the current level's and the next level's numbers. */
    static Msg skillList(World.Hero h, Fighter f) {
        Msg m = new Msg(20).b(f.levels.size());
        for (Map.Entry<Integer, Integer> e : f.levels.entrySet()) {
            Skill sk = skill(h, e.getKey());
            int lvl = e.getValue(), cur = Math.max(1, lvl);
            m.i(sk.id << 16 | sk.id << 8 | lvl).s(sk.reqLevel(lvl + 1) << 8 | sk.reqPoints);
            m.b(sk.castType << 7 | (sk.active ? 1 << 6 : 0)).b(0).b(0);
            m.str(sk.name).str(desc(sk, cur)).str(desc(sk, lvl + 1));
            m.i(sk.castMs).s(sk.cost(h, cur)).i(sk.cooldown).i(sk.castMs).s(sk.cost(h, lvl + 1)).i(sk.cooldown);
            m.b(sk.tier).b(sk.slot).s(sk.range).b(0).b(0);
        }
        return m;
    }

    static String desc(Skill sk, int lvl) {
        return sk.castType == 0 ? "Tăng " + lvl * 10 + " máu tối đa" : sk.damage > 0 ? "Sát thương " + (sk.damage + (lvl - 1) * 10) : "Hộ thể " + sk.buffSec + " giây";
    }

    /** 23: one level more for a skill point (24 with the next level's numbers, 1150: ready at once), or -770/-780/-790. */
    private static void learn(Session s, World.Hero h, Fighter f, int id) {
        Skill sk = skill(h, id);
        if (sk == null || !f.levels.containsKey(id)) return;
        int lvl = f.level(id);
        if (lvl >= sk.tier) s.event(-770);
        else if (h.level < sk.reqLevel(lvl + 1)) s.event(-780);
        else if (h.skillPoints < sk.reqPoints) s.event(-790);
        else {
            h.skillPoints -= sk.reqPoints;
            f.levels.put(id, ++lvl);
            Msg m = new Msg(24).i(id << 16 | sk.reqPoints).b(sk.reqLevel(lvl + 1)).b(sk.reqPoints);
            m.str(desc(sk, lvl)).str(desc(sk, lvl + 1)).i(sk.castMs).s(sk.cost(h, lvl)).i(sk.cooldown);
            s.send(m.i(sk.castMs).s(sk.cost(h, lvl + 1)).i(sk.cooldown).s(sk.range));
            s.send(new Msg(1150).i(id));
        }
    }

    /** 25 (after the client asked to use a skill reset item): levels back to the start, points refunded. */
    private static void resetSkills(Session s, World w, World.Hero h, Fighter f) {
        if (!take(s, 1700)) {
            s.send(new Msg(30).b(0).str("Thiếu Thanh lộ tẩy tủy tán"));
            return;
        }
        for (int i = 0; i < SKILLS.length; i++) {
            Skill sk = SKILLS[i];
            for (int l = f.level(sk.id); l > START_LEVEL[i]; l--) h.skillPoints += sk.reqPoints;
            f.levels.put(sk.id, START_LEVEL[i]);
        }
        s.send(skillList(h, f));
        s.send(new Msg(138).i(0x40000).s(h.skillPoints));
    }

    // ---- attributes ----

    /**
     * The numbers of packet 2 after the name (SpriteManager case 2): exp, next exp, money, fame, ling-yu, level,
     * hp/mp, the four attributes, position, attribute and skill points, attack ranges, forging level, settings, title.
     */
    static Msg stats(Msg m, World.Hero h) {
        m.i(h.exp).i(h.level * 100).i(h.money).s(0).i(0).i(h.level);
        m.i(h.hp).i(h.mp).i(h.maxHp).i(h.maxMp);
        m.i(h.attrs[0]).i(h.attrs[1]).i(h.attrs[2]).i(h.attrs[3]);
        m.s(h.x).s(h.y).i(h.attrPoints).i(h.skillPoints);
        m.s(h.attrs[0] - 3).s(h.attrs[0] + 1).s(h.attrs[1] - 4).s(h.attrs[1] - 2).s(h.forge);   // attack ranges, forging
        return m.b(h.playersShown).b(h.modelDownload).str(h.tag);
    }

    /** 6: armour, reductions, accuracy, dodge, then eleven rates in tenths of a percent, from the four attributes. */
    static Msg derived(World.Hero h) {
        int str = h.attrs[0], in = h.attrs[1], agi = h.attrs[2], con = h.attrs[3];
        Msg m = new Msg(6).s(con * 2).s(con).s(agi * 2).s(agi);
        m.s(str * 10).s(agi * 5).s(agi * 8).s(agi * 6).s(str * 4).s(con * 3).s(in * 2).s(con * 2).s(con * 2).s(con * 2).s(in * 3);
        return m;
    }

    /** 138 with the four attributes and both attack ranges. */
    static Msg attrMsg(World.Hero h, int more) {
        Msg m = new Msg(138).i(0x100 | 0x200 | 0x400 | 0x800 | 0x1000 | 0x2000 | 0x4000 | 0x8000 | more);
        m.i(h.attrs[0]).i(h.attrs[1]).i(h.attrs[2]).i(h.attrs[3]);
        m.i(h.attrs[0] - 3).i(h.attrs[0] + 1).i(h.attrs[1] - 4).i(h.attrs[1] - 2);
        return more != 0 ? m.s(h.attrPoints) : m;
    }

    /** 330 (four counts): spent when the points suffice (331 b 1 with the points left, 138), else 331 b 0. */
    private static void assign(Session s, World.Hero h, DataInputStream in) throws IOException {
        int[] add = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        int sum = 0;
        boolean ok = true;
        for (int v : add) {
            sum += v;
            ok &= v >= 0;
        }
        if (!ok || sum > h.attrPoints) {
            s.send(new Msg(331).b(0).s(h.attrPoints));
            return;
        }
        for (int i = 0; i < 4; i++) h.attrs[i] += add[i];
        h.attrPoints -= sum;
        s.send(new Msg(331).b(1).s(h.attrPoints));
        s.send(attrMsg(h, 0));
        s.send(derived(h));
    }

    /** 332: all spent points back for one reset item (-720), -715 when none are spent, -710 without the item. */
    private static void resetAttributes(Session s, World w, World.Hero h) {
        int spent = 0;
        for (int v : h.attrs) spent += v - 5;
        if (spent == 0) {
            s.event(-715);
            return;
        }
        if (!take(s, 1702)) {
            s.event(-710);
            return;
        }
        java.util.Arrays.fill(h.attrs, 5);
        h.attrPoints += spent;
        s.send(attrMsg(h, 0x20000));
        s.send(derived(h));
        s.event(-720);
    }

    // ---- world map, flowers, online reward ----

    /** 875 (map id): with a travel charm (item 12733) 876 closes the map and 312 moves the player; 877 without one. */
    private static void travel(Session s, World w, World.Hero h, int map) {
        World.Area a = w.areas.get(map);
        if (a == null) {
            s.send(new Msg(30).b(0).str("Không thể đến nơi này"));
            return;
        }
        if (!take(s, 12733)) {
            s.send(new Msg(877));
            return;
        }
        toOthers(w, h, new Msg(102).i(h.id));
        h.map = map;
        h.x = TOWN_X;
        h.y = TOWN_Y;
        s.send(new Msg(876));
        s.send(new Msg(312).i(map).str(a.name).s(h.x).s(h.y));
    }

    /** 1300 (role id, count): the receiver's count grows (1340 to it), the map sees it (55); 99 and more are announced. */
    private static void flowers(Session s, World w, World.Hero h, int to, int count) {
        World.Hero o = null;
        for (World.Hero p : w.playersIn(h.map)) if (p.id == to && p != h) o = p;
        if (o == null || count <= 0) {
            s.send(new Msg(30).b(0).str("Không tìm thấy người nhận"));
            return;
        }
        o.flowers += count;
        if (o.online instanceof Session) ((Session) o.online).send(new Msg(1340).i(o.flowers));
        toMap(w, h.map, new Msg(55).i(o.id).str("+" + count + " hoa"));
        s.send(new Msg(30).b(0).str("Đã tặng " + count + " hoa cho " + o.name));
        if (count >= 99) toMap(w, h.map, new Msg(30).b(0).str(h.name + " tặng " + o.name + " " + count + " hoa"));
    }

    /** 1420: the reward when its time has come (money 138, next countdown 1422); otherwise only the countdown. */
    private static void reward(Session s, World.Hero h, Fighter f) {
        long now = System.currentTimeMillis();
        if (now >= f.rewardAt) {
            h.money += rewardMoney;
            s.send(new Msg(138).i(0x80000).i(h.money));
            f.rewardAt = now + rewardSeconds * 2000L;
        }
        s.send(new Msg(1422).i((int) ((f.rewardAt - now) * 13 / 1000)));
    }
}
