// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the mount requests of HorseManager and HorseStableScreen
// from the stable it keeps per character, and serves the mounts' .hmb models (73 type 5).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandinServer.Msg;
import standin.StandinServer.Session;

public final class HorseJobs implements StandinServer.Jobs {

    /** The developed skills a mount can learn; a reset moves each unlocked one to the next. */
    static final String[] SKILLS = {"Phi nước đại", "Bền bỉ", "Dũng mãnh", "Linh hoạt", "Hộ chủ"};
    /** Satiety below this cannot carry a rider (HorseManager.mountHorse asks the same). */
    static final int HUNGRY = 11;

    /** A mount. Its id is the client's Bag.count. */
    public static final class Horse {
        public final int id;
        public final String name, model;
        public int satiety = 50, level = 1, exp, speed = 240, hours;
        public boolean fostered, expired;
        public String note = "";
        public final World.Item[] gear = new World.Item[5];
        public final int[] skills = {0, 1, -1, -1, -1};          // index into SKILLS, -1 = none
        public final int[] locks = new int[5];                    // 1 = kept by a reset
        Horse(int id, String name, String model) { this.id = id; this.name = name; this.model = model; }
    }

    /** A character's stable: its mounts, the one ridden (-1 none) and the room it has. */
    public static final class Stable {
        public final List<Horse> horses = new ArrayList<>();
        public int riding = -1, room = 4;
        boolean given;
        public Horse horse(int id) {
            for (Horse h : horses) if (h.id == id) return h;
            return null;
        }
    }

    private static final Map<World.Hero, Stable> STABLES = new WeakHashMap<>();
    private static final Map<String, byte[]> MODELS = new HashMap<>();
    private static int nextHorse = 70001;

    public static synchronized Stable stable(World.Hero h) {
        return STABLES.computeIfAbsent(h, k -> new Stable());
    }

    public boolean handle(Session s, short op, DataInputStream in) throws IOException {
        World.Hero h = s.hero;
        Stable st = stable(h);
        switch (op) {
            case 1022: ride(s, st, -1); return true;
            case 1000: mount(s, st, in.readInt()); return true;
            case 1002: activate(s, st, in.readInt()); return true;
            case 1032: { Horse x = horse(s, st, in.readInt()); World.Item it = ItemJobs.bagAt(h, in.readByte()); if (x != null && it != null) equip(s, x, (byte) it.serial); return true; }
            case 1038: { Horse x = horse(s, st, in.readInt()); byte b = in.readByte(); if (x != null) equip(s, x, b); return true; }
            case 1042: reset(s, st, in.readInt()); return true;
            case 1046: lock(s, st, in.readInt(), in.readByte(), in.readByte()); return true;
            case 1050: feed(s, st, in.readInt()); return true;
            case 1070: foster(s, st, in.readInt(), in.readByte()); return true;
            case 1083: endFoster(s, st, in.readInt()); return true;
            case 1090: release(s, st, in.readInt()); return true;
        }
        return false;
    }

    /**
     * After 2: a new character's stable (three mounts: a fed one, a hungry one, an expired one) and what
     * they need in the bag (feed, foster food, a saddle); then the stable (1026). A new login rides nothing.
     */
    public void entered(Session s) {
        World.Hero h = s.hero;
        Stable st = stable(h);
        if (!st.given) {
            st.given = true;
            Horse brown = add(st, "Ngựa nâu", "ma1");
            brown.satiety = 60;
            brown.level = 2;
            add(st, "Ngựa gầy", "ma1").satiety = 5;
            Horse old = add(st, "Ngựa già", "ma1");
            old.expired = true;
            old.note = "Hết hạn";
            ShopJobs.give(h, ShopJobs.proto(ShopJobs.FEED), 3);
            ShopJobs.give(h, ShopJobs.proto(ShopJobs.FOSTER_FOOD), 2);
            ShopJobs.give(h, ShopJobs.proto(811), 1);
        }
        st.riding = -1;
        Msg m = new Msg(1026).b(st.horses.size()).b(st.room);
        for (Horse x : st.horses) info(m, x);
        s.send(m);
    }

    private static Horse add(Stable st, String name, String model) {
        Horse x = new Horse(nextHorse++, name, model);
        st.horses.add(x);
        return x;
    }

    /** A mall mount joins the stable (1030); a full stable refuses it (-460). */
    static boolean add(Session s, World.Hero h, String name, String model) {
        Stable st = stable(h);
        if (st.horses.size() >= st.room) {
            s.event(-460);
            return false;
        }
        Msg m = new Msg(1030);
        info(m, add(st, name, model));
        s.send(m);
        return true;
    }

    private static Horse horse(Session s, Stable st, int id) {
        Horse x = st.horse(id);
        if (x == null) s.event(-510);
        return x;
    }

    // ---- the wire forms (HorseManager.readHorseInfo) ----

    private static void info(Msg m, Horse x) {
        m.i(0).i(x.id).str(x.note).b(x.expired ? 1 : 0).b(x.expired ? 1 : 0).str(x.name).b(0).i(0);
        m.i(x.exp).i(100 * x.level).b(x.level).b(x.satiety).b(0).s(x.speed).str("Hiền lành").b(x.fostered ? 1 : 0);
        m.str("").str(x.model).b(0);
        attributes(m, x);
        for (World.Item it : x.gear) {
            m.i(it == null ? 0 : it.serial);
            if (it == null) continue;
            m.b(it.type).i(it.id).str(it.name).b(0).b(0).s(0).b(0).b(it.quality).b(it.grade).b(it.level).b(0).str(it.desc).b(it.reqLevel);
            ItemJobs.details(m, it, true);
        }
        links(m, x);
        skills(m, x);
    }

    /** readAttributeMap with bit 1 (strength): 5, and 3 more for each piece of gear. */
    private static void attributes(Msg m, Horse x) {
        int str = 5;
        for (World.Item it : x.gear) if (it != null) str += 3;
        m.s(1).s(str);
    }

    /** readSlotLinks: the innate skills, one of its own and one for each piece of gear. */
    private static void links(Msg m, Horse x) {
        List<String> names = new ArrayList<>();
        names.add("Thiên phú");
        for (World.Item it : x.gear) if (it != null) names.add(it.name);
        m.b(names.size());
        for (int i = 0; i < names.size(); i++) m.i((20 + i) << 16 | 1 << 8 | 1).str(names.get(i)).str("Kỹ năng bẩm sinh: " + names.get(i));
    }

    /** readSkillSlots: five slots, b 1 then the skill and its lock, or b 0. */
    private static void skills(Msg m, Horse x) {
        m.b(5);
        for (int i = 0; i < 5; i++) {
            if (x.skills[i] < 0) {
                m.b(0);
                continue;
            }
            m.b(1).i((10 + x.skills[i]) << 16 | 1 << 8 | x.level).str(SKILLS[x.skills[i]]).str("Kỹ năng phát triển: " + SKILLS[x.skills[i]]).b(x.locks[i]);
        }
    }

    // ---- riding ----

    /** 1010 to the rider and the map: i id, i mount (-1 none), then S model, b for a mount. */
    private static void ride(Session s, Stable st, int id) {
        Horse x = st.horse(id);
        st.riding = x == null ? -1 : id;
        Msg m = new Msg(1010).i(s.hero.id).i(st.riding);
        if (x != null) m.str(x.model).b(0);
        s.send(m);
        s.broadcastFrom(s.hero, m);
    }

    /** 1000: -510 unknown, -500 in foster care, 1028 too hungry, else ridden (1010). */
    private void mount(Session s, Stable st, int id) {
        Horse x = horse(s, st, id);
        if (x == null) return;
        if (x.fostered) {
            s.event(-500);
        } else if (x.satiety < HUNGRY) {
            s.send(new Msg(1028));
        } else if (!x.expired) {
            ride(s, st, id);
        }
    }

    /** 1002: an expired mount takes a charm from the bag (1003 b 0, 1004); without one 1003 b 1 names it. */
    private void activate(Session s, Stable st, int id) {
        Horse x = horse(s, st, id);
        if (x == null || !x.expired) return;
        boolean has = ItemJobs.count(s.hero, 0, ShopJobs.CHARM) > 0;
        if (has) {
            ItemJobs.take(s, s.hero, 0, ShopJobs.CHARM, 1);
            x.expired = false;
            x.note = "Còn 30 ngày";
        }
        s.send(new Msg(1003).i(id).b(x.expired ? 1 : 0).i(ShopJobs.CHARM).b(1).str("Phù kích hoạt"));
        if (has) s.send(new Msg(1004).i(id).b(0).str(x.note));
    }

    // ---- care ----

    /** 1050: one feed from the bag raises satiety by 30 (1060); no feed: -440. */
    private void feed(Session s, Stable st, int id) {
        Horse x = horse(s, st, id);
        if (x == null) return;
        if (ItemJobs.count(s.hero, 0, ShopJobs.FEED) == 0) {
            s.event(-440);
            return;
        }
        ItemJobs.take(s, s.hero, 0, ShopJobs.FEED, 1);
        x.satiety = Math.min(100, x.satiety + 30);
        x.exp += 10;
        s.send(new Msg(1060).i(id).b(x.satiety));
    }

    /** 1070 i mount, b hours: one foster food an hour (-520 when short) -> 1080 b 1, 1004 with the note. */
    private void foster(Session s, Stable st, int id, int hours) {
        Horse x = horse(s, st, id);
        if (x == null || hours <= 0) return;
        if (x.fostered || st.riding == id) {
            s.send(new Msg(1080).i(id).b(0));
            return;
        }
        if (ItemJobs.count(s.hero, 0, ShopJobs.FOSTER_FOOD) < hours) {
            s.event(-520);
            return;
        }
        ItemJobs.take(s, s.hero, 0, ShopJobs.FOSTER_FOOD, hours);
        x.fostered = true;
        x.hours = hours;
        x.note = "Nuôi dưỡng " + hours + " giờ";
        s.send(new Msg(1080).i(id).b(1));
        s.send(new Msg(1004).i(id).b(0).str(x.note));
    }

    /** 1083: care ends early, with the experience of the hours paid (1085 b 0, 1004). */
    private void endFoster(Session s, Stable st, int id) {
        Horse x = horse(s, st, id);
        if (x == null || !x.fostered) return;
        x.fostered = false;
        x.exp += 20 * x.hours;
        x.hours = 0;
        x.note = "";
        s.send(new Msg(1085).i(id).b(0));
        s.send(new Msg(1004).i(id).b(0).str(x.note));
    }

    /** 1090: -550 while ridden, -560 in care, else the mount is gone (1100). */
    private void release(Session s, Stable st, int id) {
        Horse x = horse(s, st, id);
        if (x == null) return;
        if (st.riding == id) {
            s.event(-550);
        } else if (x.fostered) {
            s.event(-560);
        } else {
            for (World.Item it : x.gear) if (it != null) return;   // HorseManager.releaseHorse asks the same
            st.horses.remove(x);
            s.send(new Msg(1100).i(id));
        }
    }

    // ---- gear and skills ----

    /**
     * 1038 i mount, b: a mount slot 0..4 holding gear takes it off to the bag; otherwise the byte is the
     * low byte of a bag item's serial (the work panel's Slot.index, cut by HorseManager.trainHorse), put on
     * in the first free slot; -421 when the gear's level is above the mount's. Then 1036 and 1005.
     */
    private static void equip(Session s, Horse x, byte b) {
        World.Hero h = s.hero;
        int slot = -1;
        World.Item it = null;
        if (b >= 0 && b < 5 && x.gear[b] != null) {
            int cell = ItemJobs.freeSlot(h);
            if (cell < 0) {
                s.send(new Msg(30).b(0).str("Ba lô đã đầy"));
                return;
            }
            slot = b;
            x.gear[slot].bagSlot = cell;
            h.items.add(x.gear[slot]);
            x.gear[slot] = null;
        } else {
            for (World.Item i : h.items) if (i.bagSlot >= 0 && i.type == 2 && i.subType > 10 && (byte) i.serial == b) it = i;
            if (it == null) return;
            if (it.level > x.level) {
                s.event(-421);
                return;
            }
            for (int i = 4; i >= 0; i--) if (x.gear[i] == null) slot = i;
            if (slot < 0) return;
            h.items.remove(it);
            it.bagSlot = -1;
            x.gear[slot] = it;
        }
        s.send(ItemJobs.bag(h));
        Msg m = new Msg(1036).i(x.id).i(it == null ? 0 : it.serial).b(slot);
        attributes(m, x);
        s.send(m);
        Msg k = new Msg(1005).i(x.id);
        links(k, x);
        skills(k, x);
        s.send(k);
    }

    /** 1042: a reset potion from the bag moves every unlocked skill on (1044); no potion: -480. */
    private void reset(Session s, Stable st, int id) {
        Horse x = horse(s, st, id);
        if (x == null) return;
        if (ItemJobs.count(s.hero, 0, ShopJobs.RESET_POTION) == 0) {
            s.event(-480);
            return;
        }
        ItemJobs.take(s, s.hero, 0, ShopJobs.RESET_POTION, 1);
        for (int i = 0; i < 5; i++) if (x.skills[i] >= 0 && x.locks[i] == 0) x.skills[i] = (x.skills[i] + 2) % SKILLS.length;
        Msg m = new Msg(1044).i(id);
        skills(m, x);
        s.send(m);
    }

    /** 1046 i mount, b slot, b lock now: the lock flips (1048 b slot, b lock). */
    private void lock(Session s, Stable st, int id, int slot, int now) {
        Horse x = horse(s, st, id);
        if (x == null || slot < 0 || slot >= 5) return;
        x.locks[slot] = now == 1 ? 0 : 1;
        s.send(new Msg(1048).i(id).b(slot).b(x.locks[slot]));
    }

    // ---- models ----

    /**
     * A mount model "/<model>.hmb" for 73 type 5, or null when the name is not a mount's: ModelFile
     * .readFromStream's layout, b texture count, the sheets, a model body, b root bone. The stand-in has
     * no art of its own; it packs the client's blank sheet and its mounted body model.
     */
    public static synchronized byte[] model(String name) {
        if (!name.matches("/ma\\d\\.hmb")) return null;
        return MODELS.computeIfAbsent(name, n -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(1);
            byte[] sheet = resource("/blank.blz"), body = resource("/NanQi.mdl");
            if (sheet == null || body == null) return null;
            out.write(sheet, 0, sheet.length);
            out.write(body, 0, body.length);
            out.write(-1);
            return out.toByteArray();
        });
    }

    /** A client resource from the classpath, or from the source tree when the stand-in runs alone (README). */
    private static byte[] resource(String path) {
        InputStream found = HorseJobs.class.getResourceAsStream(path);
        try (InputStream in = found != null ? found : new java.io.FileInputStream("src/main/resources" + path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
