// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file holds its in-memory state: accounts, characters, positions, items, maps.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/** All state of the stand-in server. Every method locks the world; the server handles one request at a time under the same lock. */
public final class World {

    /** Server list of packet 10000: display name, name, address, status (0 maintenance, 1 good, 6 recommended). */
    public static final String[][] SERVERS = {
        {"Máy chủ 1", "s1", "127.0.0.1:5001", "6"},
        {"Máy chủ 2", "s2", "127.0.0.1:5001", "1"},
        {"Máy chủ 3", "s3", "127.0.0.1:5001", "0"},
    };

    public static final class Account {
        public final String name;
        public String password, securityCode;                  // securityCode: set through menu 362 (1280), null = none
        public final List<Hero> heroes = new ArrayList<>();
        Account(String name, String password) { this.name = name; this.password = password; }
    }

    /** A character. Its id is both the role id and the sprite slot on the wire. */
    public static final class Hero {
        public final int id;
        public final String account, name;
        public final int gender, race, sect; // race = camp: 0 Wu, 1 Yao; sect = job 0..3
        public int level = 1, exp, money = 100, hp = 100, mp = 50, maxHp = 100, maxMp = 50;
        public int map, x, y;
        public int pathTarget = -1;                              // target id of the auto path (13) being walked
        public volatile int pathAsked = -1;                      // target id of the last 13, kept after the walk (tests)
        public int playersShown = 20, modelDownload;             // traffic settings (1155, 1156), sent back in 2
        public int attrPoints = 3, skillPoints = 2, flowers, status; // WorldJobs: unspent points, flowers got, 850 bits
        public final int[] attrs = {5, 5, 5, 5};                 // strength, intelligence, agility, constitution
        public String tag = "";                                  // title shown under the name (137, 2)
        public final List<Item> items = new ArrayList<>();     // worn (wornSlot >= 0) and bag items
        public final int[][] shortcuts = new int[21][];          // {type, source, id} or null
        public Object online;                                    // the session playing it, null when not in game
        public int forge;                                        // forging level and known recipes (ItemJobs)
        public final List<Integer> recipes = new ArrayList<>();
        Hero(int id, String account, String name, int gender, int race, int sect) {
            this.id = id; this.account = account; this.name = name; this.gender = gender; this.race = race; this.sect = sect;
        }
        /** b dir of packet 100: gender in bits 6-7, job in bits 3-5, camp in bits 0-2. */
        public int dirByte() { return gender << 6 | (sect & 7) << 3 | (race & 7); }
    }

    /** An item. type 0 consumable, 1 weapon (worn in slot 7), 2 other equipment. */
    public static final class Item {
        public final int type, id, serial;
        public final String name, desc;
        public int count = 1, bagSlot = -1, wornSlot = -1, level = 1, attack;
        // ItemJobs: kind 5 = gem; grade = job (4 all); holes, stars, gems (hole -> gem or null), aptitude {tier, value, bonus, attribute}
        public int kind, subType, reqLevel = 1, grade = 4, quality, price, dur, maxDur, attr, heal, holes, maxHoles, stars;
        public int[] aptitude;
        public String engraved;
        public final List<Item> gems = new ArrayList<>();
        public Item(int type, int id, int serial, String name, String desc) {
            this.type = type; this.id = id; this.serial = serial; this.name = name; this.desc = desc;
        }
    }

    /** A map sprite of packet 80: type 2 NPC, 5 monster, 4 door. */
    public static final class Thing {
        public final int type, targetId, slot, model;
        public int x, y;                                          // monsters and NPCs walk (WorldJobs.push)
        public final String name;
        public int hp = 80, maxHp = 80, level = 1;               // a herb's level is its gathering time in seconds
        public int destMap, destX, destY, faction = 2;            // doors only
        public String title = "", hint = "";                       // NPCs only
        public int[] gives = {}, takes = {}, talks = {}, shops = {}; // NPCs: task ids given / handed in here, talk ids (750), shop ids (700)
        public boolean teleporter, auction;                        // NPCs: teleport (-103) and auction (-107) services
        Thing(int type, int targetId, int slot, String name, int x, int y, int model) {
            this.type = type; this.targetId = targetId; this.slot = slot; this.name = name; this.x = x; this.y = y; this.model = model;
        }
    }

    public static final class Area {
        public final int id;
        public final String name;
        public final List<Thing> things = new ArrayList<>();
        public final List<Hero> residents = new ArrayList<>();    // other players that are always there
        Area(int id, String name) { this.id = id; this.name = name; }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Hero> heroes = new LinkedHashMap<>();
    public final Map<Integer, Area> areas = new LinkedHashMap<>();
    public final List<String> questions = new ArrayList<>(), reports = new ArrayList<>(); // 35 and 7, "account: text"
    private int nextHeroId = 10001, nextSlot = 900001, nextSerial = 1;

    public World() {
        // Start maps per camp (TutorialOverlay knows 5632 and 1536); area 1 of each map file lies behind a door.
        String[] towns = {"Thôn Vu tộc", "Thôn Yêu tộc"};
        int[] starts = {5632, 1536};
        for (int camp = 0; camp < 2; camp++) {
            int town = starts[camp], field = town + 1;
            Area a = area(town, towns[camp]), b = area(field, "Ngoại ô");
            Thing npc = thing(a, 2, "Trưởng thôn", 200, 180, 1);
            npc.title = "Trưởng thôn";
            npc.hint = "Chào mừng!";
            npc.gives = npc.takes = new int[] {1};                 // the quest chain's start (NpcJobs.QUESTS)
            npc.talks = new int[] {100, 790};                      // chief's talk tree and the repair service
            npc.shops = new int[] {1};
            npc.teleporter = npc.auction = true;
            thing(a, 5, "Sói hoang", 300, 300, 2).level = 2;
            door(a, 400, 240, field, 120, 120);
            Hero bot = new Hero(nextHeroId++, "", camp == 0 ? "Lữ khách" : "Du hiệp", 1, camp, 2);
            bot.map = town; bot.x = 260; bot.y = 200; bot.level = 5;
            a.residents.add(bot);
            item(bot, 1, 102, "Kiếm sắt", "Vũ khí").wornSlot = 7;
            thing(a, 3, "Thảo dược", 180, 320, 4).level = 2;
            Thing keeper = thing(a, 2, "Thủ kho", 440, 440, 1);     // the warehouse (ShopJobs), off the others' ways
            keeper.title = "Thủ kho";
            keeper.talks = new int[] {ShopJobs.KEEPER};
            thing(b, 5, "Nhện độc", 200, 200, 3).level = 3;
            door(b, 80, 120, town, 360, 240);
        }
        // The places of the client's world map (/posInfo1.data and 2 name map files 1..3), reached by travel (875).
        for (int file = 1; file <= 3; file++) area(file << 8, "Map " + file);
    }

    private Area area(int id, String name) { Area a = new Area(id, name); areas.put(id, a); return a; }

    private Thing thing(Area a, int type, String name, int x, int y, int model) {
        Thing t = new Thing(type, a.id << 16 | (a.things.size() + 1), nextSlot++, name, x, y, model);
        a.things.add(t);
        return t;
    }

    private void door(Area a, int x, int y, int dest, int dx, int dy) {
        Thing d = thing(a, 4, "Đến " + areas.get(dest).name, x, y, 0);
        d.destMap = dest; d.destX = dx; d.destY = dy;
    }

    // ---- accounts (replies 206 / 202 use the codes the client's LoginScreen reads) ----

    /** 206 code: 1 ok, 0 empty name, 2 name taken, 5 empty password, 6 passwords differ; -640/-650/-670/-680 are length events. */
    public synchronized int register(String name, String pw, String pw2) {
        if (name.trim().isEmpty()) return 0;
        if (name.length() > 16) return -640;
        if (name.length() < 2) return -650;
        if (pw.isEmpty()) return 5;
        if (pw.length() > 16) return -670;
        if (pw.length() < 2) return -680;
        if (!pw.equals(pw2)) return 6;
        if (accounts.containsKey(key(name))) return 2;
        accounts.put(key(name), new Account(name, pw));
        return 1;
    }

    /** 202 code: 10 ok, 7 unknown account, 8 wrong password (both reshow the login form). */
    public synchronized int login(String name, String pw) {
        Account a = accounts.get(key(name));
        return a == null ? 7 : a.password.equals(pw) ? 10 : 8;
    }

    public synchronized Account account(String name) { return accounts.get(key(name)); }

    /** Menu 362 (1270 -> 1271): the same length rule as register; false leaves the password as it was. */
    public synchronized boolean changePassword(String name, String pw) {
        Account a = accounts.get(key(name));
        if (a == null || pw.length() < 2 || pw.length() > 16) return false;
        a.password = pw;
        return true;
    }

    private static String key(String name) { return name.toLowerCase(); }

    public synchronized boolean accountExists(String name) { return accounts.containsKey(key(name)); }

    public synchronized List<Hero> characters(String account) {
        Account a = accounts.get(key(account));
        return a == null ? new ArrayList<>() : new ArrayList<>(a.heroes);
    }

    public synchronized Hero hero(int id) { return heroes.get(id); }

    // ---- characters ----

    /** 306 code: 0 ok, -20 name taken, -25 longer than 8, -27 no free slot; -630 empty and -650 too short are events. */
    public synchronized int createHero(String account, String name, int gender, int race, int sect) {
        name = name.trim();
        if (name.isEmpty()) return -630;
        if (name.length() > 8) return -25;
        if (name.length() < 2) return -650;
        for (Hero h : heroes.values()) if (h.name.equalsIgnoreCase(name)) return -20;
        Account a = accounts.get(key(account));
        if (a == null || a.heroes.size() >= 4) return -27;
        Hero h = new Hero(nextHeroId++, a.name, name, gender & 1, race & 1, sect & 3);
        h.map = race == 0 ? 5632 : 1536;
        h.x = 240; h.y = 240;
        Item potion = item(h, 0, 1, "Bình máu", "Hồi 50 máu");
        potion.count = 5; potion.bagSlot = 0;
        Item sword = item(h, 1, 101, "Kiếm gỗ", "Vũ khí tập luyện");
        sword.bagSlot = 1; sword.attack = 3;
        Item worn = item(h, 1, 102, "Kiếm sắt", "Vũ khí");
        worn.wornSlot = 7; worn.attack = 6;
        h.shortcuts[0] = new int[] {1, 0, 1};
        ItemJobs.starterKit(h);
        a.heroes.add(h);
        heroes.put(h.id, h);
        return 0;
    }

    Item item(Hero h, int type, int id, String name, String desc) {
        Item i = new Item(type, id, nextSerial++, name, desc);
        h.items.add(i);
        return i;
    }

    /** True when the account owned the character and it is gone. */
    public synchronized boolean deleteHero(String account, int id) {
        Hero h = heroes.get(id);
        if (h == null || !h.account.equalsIgnoreCase(account) || h.online != null) return false;
        heroes.remove(id);
        accounts.get(key(account)).heroes.remove(h);
        return true;
    }

    /** Players another client sees in an area: the residents and every character in game there. */
    public synchronized List<Hero> playersIn(int map) {
        List<Hero> list = new ArrayList<>();
        Area a = areas.get(map);
        if (a != null) list.addAll(a.residents);
        for (Hero h : heroes.values()) if (h.online != null && h.map == map) list.add(h);
        return list;
    }

    /** Every area is a plain field of this size in pixels (all cells walkable, no tiles drawn). */
    public static final int AREA_W = 480, AREA_H = 480;

    /**
     * The .mz file of a map file id (map id >> 8), in the format TileMap2.load reads, deflated with zlib
     * as Decompressor expects: one level per area (area = map id & 0xff), no tile sets and no sprites.
     */
    public synchronized byte[] mapFile(int file) {
        int levels = 0;
        while (areas.containsKey(file << 8 | levels)) levels++;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(raw);
        try {
            out.writeByte(levels);
            out.writeByte(0);                                     // tile sets << 4 | sprite count high bits
            out.writeByte(0);                                     // sprite count
            for (int i = 0; i < levels; i++) {
                out.writeShort(AREA_W);
                out.writeShort(AREA_H);
                out.writeByte(3);                                 // layers 0..2 (2 = the event layer), empty
                for (int l = 0; l < 3; l++) out.writeByte(0);
                for (int c = 0; c < (AREA_W >> 4) * (AREA_H >> 4); c++) {
                    out.write(new byte[] {0, 0, 0, -1, -1, -1}); // no tile in any of the 3 layers
                }
            }
            for (int i = 0; i < levels; i++) out.write(new byte[(AREA_W * AREA_H / 64 + 7) / 8]); // walk bits: 0 = free
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Deflater z = new Deflater();
        z.setInput(raw.toByteArray());
        z.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) packed.write(buf, 0, z.deflate(buf));
        return packed.toByteArray();
    }

    /** The .mp of a map: the minimap image MapOverlay shows, a PNG at 1/8 of the area. */
    public synchronized byte[] minimap(int map) {
        BufferedImage img = new BufferedImage(AREA_W / 8, AREA_H / 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x4a7a3a));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0xc8a060));
        for (Thing t : areas.get(map).things) if (t.type == 4) g.fillRect(t.x / 8 - 2, t.y / 8 - 2, 4, 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** Every character in game now, and the residents (stand-in-held players that are always there). */
    public synchronized List<Hero> everyone() {
        List<Hero> list = new ArrayList<>();
        for (Area a : areas.values()) list.addAll(a.residents);
        for (Hero h : heroes.values()) if (h.online != null) list.add(h);
        return list;
    }

    /** A character or resident by id or by name (case-insensitive), in game or not; null when none. */
    public synchronized Hero find(int id, String name) {
        for (Area a : areas.values()) for (Hero h : a.residents) if (h.id == id || h.name.equalsIgnoreCase(name)) return h;
        for (Hero h : heroes.values()) if (h.id == id || h.name.equalsIgnoreCase(name)) return h;
        return null;
    }

    /** A map sprite by its target id, in any area, or null. */
    public synchronized Thing findTarget(int targetId) {
        for (Area a : areas.values()) for (Thing t : a.things) if (t.targetId == targetId) return t;
        return null;
    }
}
