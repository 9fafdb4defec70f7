// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the bag, equipment, item detail, forging, gem and repair requests
// from the items each World.Hero holds, and changes them as asked.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandinServer.Msg;
import standin.StandinServer.Session;

final class ItemJobs implements StandinServer.Jobs {

    /** Bag cells (600's size byte). */
    static final int BAG = 30;
    /** Item ids of the punch, inlay, remove, star and quality tokens: 848, the client's default tiers. */
    static final int PUNCH = 938, INLAY = 950, REMOVE = 962, STAR = 974, QUALITY = 986;
    /** The text that enables engraving (GameItemManager.isUnsealed) and is replaced by it (819). */
    static final String UNSEALED = "Không niêm phong cắt";
    /** Gold asked by punching, inlaying, removing and the two identifications. */
    static final int HOLE_GOLD = 10, GEM_GOLD = 10, REMOVE_GOLD = 5, STAR_GOLD = 20, QUALITY_GOLD = 20;

    private static int nextSerial = 1000000;

    /** A forging recipe: needs {type, id, count}, makes one of the result item. */
    static final class Recipe {
        final int id, cost, cap, chance;
        final String name;
        final int[][] needs;
        final World.Item result;
        Recipe(int id, String name, int cost, int cap, int chance, int[][] needs, World.Item result) {
            this.id = id; this.name = name; this.cost = cost; this.cap = cap; this.chance = chance;
            this.needs = needs; this.result = result;
        }
    }

    static final List<World.Item> CATALOG = new ArrayList<>();
    static final List<Recipe> RECIPES = new ArrayList<>();

    static {
        World.Item ore = proto(0, 411, "Quặng sắt", "Nguyên liệu rèn");
        ore.price = 2;
        World.Item steel = proto(1, 103, "Kiếm thép", "Vũ khí rèn từ quặng sắt");
        steel.attack = 9; steel.dur = steel.maxDur = 60; steel.maxHoles = 2; steel.price = 30;
        World.Item helm = proto(2, 213, "Mũ sắt", "Mũ rèn từ quặng sắt");
        helm.subType = 1; helm.level = 5; helm.dur = helm.maxDur = 40; helm.maxHoles = 2; helm.price = 20;
        RECIPES.add(new Recipe(1, "Kiếm thép", 20, 5, 500, new int[][] {{0, 411, 3}}, steel));
        RECIPES.add(new Recipe(2, "Mũ sắt", 10, 3, 800, new int[][] {{0, 411, 2}}, helm));
    }

    private static World.Item proto(int type, int id, String name, String desc) {
        World.Item it = new World.Item(type, id, 0, name, desc);
        CATALOG.add(it);
        return it;
    }

    /** A new item of the hero's from a prototype, in the given bag cell. */
    private static World.Item make(World.Hero h, World.Item p, int count, int bagSlot) {
        World.Item it = new World.Item(p.type, p.id, nextSerial++, p.name, p.desc);
        it.kind = p.kind; it.subType = p.subType; it.reqLevel = p.reqLevel; it.grade = p.grade; it.quality = p.quality;
        it.price = p.price; it.dur = p.dur; it.maxDur = p.maxDur; it.attr = p.attr; it.heal = p.heal;
        it.maxHoles = p.maxHoles; it.level = p.level; it.attack = p.attack;
        it.count = count;
        it.bagSlot = bagSlot;
        h.items.add(it);
        return it;
    }

    private static World.Item give(World.Hero h, int type, int id, String name, String desc, int count) {
        World.Item it = make(h, new World.Item(type, id, 0, name, desc), count, freeSlot(h));
        it.price = 1;
        return it;
    }

    /** The kit every new character starts with, besides World.createHero's potion and two swords. */
    static void starterKit(World.Hero h) {
        for (World.Item it : h.items) {
            it.price = 5;
            if (it.type == 0) {
                it.heal = 50;
                continue;
            }
            it.maxDur = 50;
            it.dur = it.wornSlot >= 0 ? 30 : 50;                // the worn sword is worn down: something to repair
            it.maxHoles = 3;
        }
        World.Item cap = give(h, 2, 211, "Mũ da", "Mũ da thô. " + UNSEALED, 1);
        cap.subType = 1; cap.level = 3; cap.dur = cap.maxDur = 30; cap.maxHoles = 3;
        World.Item mail = give(h, 2, 212, "Giáp sắt", "Giáp nặng cho người từ cấp 10", 1);
        mail.subType = 2; mail.level = 8; mail.reqLevel = 10; mail.dur = mail.maxDur = 60; mail.maxHoles = 2;
        World.Item ruby = give(h, 0, 311, "Hồng ngọc", "Đá quý: sức mạnh +3", 2);
        ruby.kind = 5; ruby.attr = 3;
        give(h, 0, 411, "Quặng sắt", "Nguyên liệu rèn", 6);
        give(h, 0, PUNCH, "Bùa đục lỗ", "Dùng để đục lỗ đá quý", 3);
        give(h, 0, INLAY, "Bùa khảm", "Dùng để khảm đá quý", 3);
        give(h, 0, REMOVE, "Bùa gỡ đá", "Dùng để gỡ đá quý", 3);
        give(h, 0, STAR, "Bùa xác định sao", "Dùng để xác định sao", 3);
        give(h, 0, QUALITY, "Bùa xác định tư chất", "Dùng để xác định tư chất", 3);
        World.Item charm = make(h, new World.Item(2, 251, 0, "Linh phù", "Pháp khí sơ cấp"), 1, -1);
        charm.subType = 10; charm.wornSlot = 2; charm.attr = 2; charm.dur = charm.maxDur = 20;
        h.recipes.add(1);
        h.recipes.add(2);
    }

    public boolean handle(Session s, short op, DataInputStream in) throws IOException {
        World.Hero h = s.hero;
        switch (op) {
            case 88: s.send(bag(h)); s.send(worn(h)); return true;
            case 93: use(s, h, in.readByte()); return true;
            case 97: discard(s, h, in.readByte()); return true;
            case 98: equip(s, h, in.readByte()); return true;
            case 99: unequip(s, h, in.readByte()); return true;
            case 106: sort(h); s.send(bag(h)); return true;
            case 108: move(s, h, in.readByte(), in.readByte()); return true;
            case 2000: charm(s, h, in.readInt()); return true;
            case 90: detail(s, h, in.readByte(), in.readInt(), in.readInt()); return true;
            case 1360: setInfo(s, h, in); return true;
            case 819: engrave(s, h, in.readInt()); return true;
            case 104: repair(s, h, in.readByte()); return true;
            case 820: recipes(s, h); return true;
            case 823: recipe(s, h, in.readInt()); return true;
            case 825: forget(s, h, in.readInt()); return true;
            case 826: forge(s, h, in.readInt()); return true;
            case 830: punch(s, h, in.readInt(), true); return true;
            case 832: punch(s, h, in.readInt(), false); return true;
            case 828: { int serial = in.readInt(); inlay(s, h, freeHole(bySerial(h, serial)), serial, in.readByte(), true); return true; }
            case 834: inlay(s, h, in.readByte(), in.readInt(), in.readByte(), false); return true;
            case 840: unset(s, h, in.readInt(), in.readInt(), true); return true;
            case 842: unset(s, h, in.readInt(), in.readInt(), false); return true;
            case 851: starPrice(s, h, in.readInt(), in.readByte()); return true;
            case 836: star(s, h, in.readInt(), in.readByte()); return true;
            case 845: qualityPrice(s, h, in.readInt()); return true;
            case 838: int level = in.readByte(); quality(s, h, in.readInt(), level); return true;
        }
        return false;
    }

    // ---- the wire forms of items ----

    /** GameItemManager.readItem, then readItemDetails for equipment (types 1 and 2). */
    static void item(Msg m, World.Item it) {
        m.b(it.type).i(it.id).i(it.serial).str(it.name).b(0);               // sort key = icon frame
        m.b(it.price > 0 ? 1 : 0).s(it.price).s(0).b(it.price > 0 ? 1 : 0); // sellable, sell price, fee, sellable
        m.b(it.kind).b(0);                                                 // kind (5 gem), not bound
        if (it.kind == 5) m.s(0);
        m.b(it.quality).b(0).b(it.grade).b(it.reqLevel).str(description(it)).s(0).b(it.type == 0 ? 99 : 1).b(0);
        if (it.type == 1 || it.type == 2) details(m, it, true);
    }

    /** readItemDetails: the equipment values, durability, flags (1 star-, 2 quality-identifiable), gem data. */
    static void details(Msg m, World.Item it, boolean extras) {
        m.i(0);
        if (it.type == 2) m.b(it.subType).i(it.level);
        else m.b(0).s(it.attack + 3).s(it.attack).s(0).s(0);
        m.s(it.dur).s(it.maxDur).b(3).b(extras ? 1 : 0);
        if (!extras) return;
        if (it.attr > 0) m.s(1).s(it.attr);                                // attribute map: bit 1 = strength (2)
        else m.s(0);
        m.b(it.holes).b(it.maxHoles).b(it.stars);
        aptitude(m, it);
        int n = 0;
        for (World.Item g : it.gems) if (g != null) n++;
        m.b(n);
        for (int i = 0; i < it.gems.size(); i++) {
            World.Item g = it.gems.get(i);
            if (g != null) m.b(i).i(g.serial).i(2).i(g.attr).str(g.name).b(0);
        }
    }

    /** readBonusData: b n, n x (b tier, b value, i bonus, i attribute). */
    private static void aptitude(Msg m, World.Item it) {
        if (it.aptitude == null) m.b(0);
        else m.b(1).b(it.aptitude[0]).b(it.aptitude[1]).i(it.aptitude[2]).i(it.aptitude[3]);
    }

    private static String description(World.Item it) {
        return it.engraved == null ? it.desc : it.desc.replace(UNSEALED, "Đã khắc: " + it.engraved);
    }

    /** 600: b size, b n, n x (i count, b cell, item). */
    static Msg bag(World.Hero h) {
        Msg m = new Msg(600).b(BAG);
        int n = 0;
        for (World.Item it : h.items) if (it.bagSlot >= 0) n++;
        m.b(n);
        for (World.Item it : h.items) {
            if (it.bagSlot < 0) continue;
            m.i(it.count).b(it.bagSlot);
            item(m, it);
        }
        return m;
    }

    /** 650 for the player: all 12 worn slots, type -1 for an empty one (SpriteManager.readAnimFrames). */
    static Msg worn(World.Hero h) {
        Msg m = new Msg(650).i(h.id).b(12);
        for (int slot = 0; slot < 12; slot++) {
            World.Item it = wornAt(h, slot);
            m.b(it == null ? -1 : it.type).b(slot);
            if (it == null) continue;
            m.i(it.id).i(it.serial).str(it.name).b(0).b(it.price > 0 ? 1 : 0).s(it.price).b(0);
            m.b(it.quality).b(0).b(it.grade).b(it.reqLevel).str(description(it)).b(it.level);
            details(m, it, true);
        }
        return m;
    }

    /** 848: the item ids of the five token kinds. */
    static Msg tiers() {
        return new Msg(848).i(PUNCH).i(INLAY).i(REMOVE).i(STAR).i(QUALITY);
    }

    /** 96 for one bag cell: b cell, b 0 (empty) or b 1, b, b count, item. */
    private static void cell(Session s, World.Hero h, int slot) {
        World.Item it = bagAt(h, slot);
        Msg m = new Msg(96).b(slot);
        if (it == null) {
            m.b(0);
        } else {
            m.b(1).b(0).b(it.count);
            item(m, it);
        }
        s.send(m);
    }

    /** 138 with only the money bit (0x80000). */
    private static void money(Session s, World.Hero h) {
        s.send(new Msg(138).i(0x80000).i(h.money));
    }

    // ---- lookups ----

    static World.Item bagAt(World.Hero h, int slot) {
        for (World.Item it : h.items) if (it.bagSlot == slot && slot >= 0) return it;
        return null;
    }

    static World.Item wornAt(World.Hero h, int slot) {
        for (World.Item it : h.items) if (it.wornSlot == slot && slot >= 0) return it;
        return null;
    }

    static World.Item bySerial(World.Hero h, int serial) {
        for (World.Item it : h.items) if (it.serial == serial) return it;
        return null;
    }

    /** The lowest empty bag cell, or -1 when the bag is full. */
    static int freeSlot(World.Hero h) {
        for (int slot = 0; slot < BAG; slot++) if (bagAt(h, slot) == null) return slot;
        return -1;
    }

    static int count(World.Hero h, int type, int id) {
        int n = 0;
        for (World.Item it : h.items) if (it.bagSlot >= 0 && it.type == type && it.id == id) n += it.count;
        return n;
    }

    /** Takes n of an item from the bag, cell by cell, and tells the client each changed cell. */
    static void take(Session s, World.Hero h, int type, int id, int n) {
        for (World.Item it : new ArrayList<>(h.items)) {
            if (n == 0) return;
            if (it.bagSlot < 0 || it.type != type || it.id != id) continue;
            int k = Math.min(n, it.count);
            it.count -= k;
            n -= k;
            int slot = it.bagSlot;
            if (it.count == 0) h.items.remove(it);
            cell(s, h, slot);
        }
    }

    /** GoodsInfo.getEquipPos: weapons go to 7, other equipment by its part. */
    static int equipPos(World.Item it) {
        if (it.type == 1) return 7;
        int[] pos = {8, 1, 3, 0, 9, 10, 5, 6, 4, 11, 2};
        return it.subType >= 0 && it.subType < pos.length ? pos[it.subType] : 0;
    }

    // ---- bag and equipment ----

    /** 93: a potion heals (94 type 10 = hp) and is used up; anything else cannot be used (-100). */
    private void use(Session s, World.Hero h, int slot) {
        World.Item it = bagAt(h, slot);
        if (it == null) return;
        if (it.heal <= 0) {
            s.event(-100);
            return;
        }
        if (it.reqLevel > h.level) {
            s.event(-760);
            return;
        }
        int before = h.hp;
        h.hp = Math.min(h.maxHp, h.hp + it.heal);
        s.send(new Msg(94).s(10).i(0).i(h.hp - before).i(h.hp));
        if (--it.count == 0) h.items.remove(it);
        cell(s, h, slot);
    }

    /** 97: the item in the cell is thrown away. */
    private void discard(Session s, World.Hero h, int slot) {
        World.Item it = bagAt(h, slot);
        if (it == null) return;
        h.items.remove(it);
        cell(s, h, slot);
    }

    /** 98: the equipment in the cell is worn; what was worn there takes its cell. -420 level, -430 job. */
    private void equip(Session s, World.Hero h, int slot) {
        World.Item it = bagAt(h, slot);
        if (it == null) return;
        if (it.type != 1 && it.type != 2) {
            s.event(-100);
            return;
        }
        if (it.reqLevel > h.level) {
            s.event(-420);
            return;
        }
        if (it.grade != 4 && it.grade != h.sect) {
            s.event(-430);
            return;
        }
        int pos = equipPos(it);
        World.Item old = wornAt(h, pos);
        if (old != null) {
            old.wornSlot = -1;
            old.bagSlot = slot;
        }
        it.bagSlot = -1;
        it.wornSlot = pos;
        cell(s, h, slot);
        s.send(worn(h));
    }

    /** 99: the worn item goes to the first free cell; a full bag refuses (-13). */
    private void unequip(Session s, World.Hero h, int pos) {
        World.Item it = wornAt(h, pos);
        if (it == null) return;
        int slot = freeSlot(h);
        if (slot < 0) {
            s.event(-13);
            return;
        }
        it.wornSlot = -1;
        it.bagSlot = slot;
        cell(s, h, slot);
        s.send(worn(h));
    }

    /** 106: the bag is packed into the first cells, ordered by type and id. */
    private static void sort(World.Hero h) {
        List<World.Item> bag = new ArrayList<>();
        for (World.Item it : h.items) if (it.bagSlot >= 0) bag.add(it);
        bag.sort(Comparator.comparingInt((World.Item it) -> it.type).thenComparingInt(it -> it.id).thenComparingInt(it -> it.bagSlot));
        for (int i = 0; i < bag.size(); i++) bag.get(i).bagSlot = i;
    }

    /** 108: the two cells swap their contents, then 109. */
    private void move(Session s, World.Hero h, int from, int to) {
        World.Item a = bagAt(h, from), b = bagAt(h, to);
        if (a != null && to >= 0 && to < BAG) {
            a.bagSlot = to;
            if (b != null) b.bagSlot = from;
            cell(s, h, from);
            cell(s, h, to);
        }
        s.send(new Msg(109));
    }

    /** 2000 (a worn charm) -> 2001: i level, i experience, i experience to the next level, S stage, b n, n x (i attribute, i value). */
    private void charm(Session s, World.Hero h, int serial) {
        World.Item it = bySerial(h, serial);
        if (it == null) return;
        s.send(new Msg(2001).i(it.level).i(0).i(100).str(it.name).b(1).i(2).i(it.attr));
    }

    // ---- item details ----

    /** 90 b type, i id, i extra (-1 = any of that id) -> 91, or the event -320 for an unknown item. */
    private void detail(Session s, World.Hero h, int type, int id, int extra) {
        World.Item it = extra != -1 ? bySerial(h, extra) : null;
        for (World.Item c : h.items) if (it == null && extra == -1 && c.type == type && c.id == id) it = c;
        for (World.Item c : CATALOG) if (it == null && c.type == type && c.id == id) it = c;
        if (it == null) it = ShopJobs.proto(id);                            // a shop's or the mall's good
        if (it == null || it.type != type || it.id != id) {
            s.event(-320);
            return;
        }
        Msg m = new Msg(91).b(type).i(id).i(extra).str(it.name).str(description(it));
        if (type == 0) {
            m.b(it.kind).b(0).b(it.quality).b(it.price > 0 ? 1 : 0).s(it.price);
        } else {
            m.b(0).b(0).b(0).b(it.quality).b(it.reqLevel).b(it.grade).b(it.price > 0 ? 1 : 0).s(it.price);
            details(m, it, extra != -1);
        }
        s.send(m);
    }

    /** 1360 b source (1 worn slot, 2 bag cell: s; 3: b type, i id; 4: i role, s slot) -> 1361: no set (b 0), i stars<<16 | gems. */
    private void setInfo(Session s, World.Hero h, DataInputStream in) throws IOException {
        int source = in.readByte();
        World.Item it = null;
        if (source == 1) it = wornAt(h, in.readShort());
        else if (source == 2) it = bagAt(h, in.readShort());
        else if (source == 3) {
            int type = in.readByte(), id = in.readInt();
            for (World.Item c : h.items) if (it == null && c.type == type && c.id == id) it = c;
        }
        int gems = 0;
        if (it != null) for (World.Item g : it.gems) if (g != null) gems++;
        s.send(new Msg(1361).b(0).i(it == null ? 0 : it.stars << 16 | gems));
    }

    /** 819 i extra: an unsealed item is engraved with the hero's name; 818 gives its new description. */
    private void engrave(Session s, World.Hero h, int serial) {
        World.Item it = bySerial(h, serial);
        if (it == null || it.engraved != null || !it.desc.contains(UNSEALED)) return;
        it.engraved = h.name;
        s.send(new Msg(818).i(serial).str(description(it)));
    }

    // ---- repair ----

    /** 104 b kind (0 worn, 1 bag, 2 all) -> 105 s cost paid, or -cost when the money is short; -435 when all is whole. */
    private void repair(Session s, World.Hero h, int kind) {
        List<World.Item> list = new ArrayList<>();
        int cost = 0;
        for (World.Item it : h.items) {
            boolean in = kind == 0 ? it.wornSlot >= 0 : kind == 1 ? it.bagSlot >= 0 : true;
            if (in && it.dur < it.maxDur) {
                list.add(it);
                cost += it.maxDur - it.dur;
            }
        }
        if (cost == 0) {
            s.event(-435);
            return;
        }
        if (h.money < cost) {
            s.send(new Msg(105).s(-cost));
            return;
        }
        h.money -= cost;
        for (World.Item it : list) {
            it.dur = it.maxDur;
            s.send(new Msg(103).b(it.wornSlot >= 0 ? 0 : 1).b(it.wornSlot >= 0 ? it.wornSlot : it.bagSlot).s(it.dur));
        }
        money(s, h);
        s.send(new Msg(105).s(cost));
    }

    // ---- forging ----

    static Recipe recipe(int id) {
        for (Recipe r : RECIPES) if (r.id == id) return r;
        return null;
    }

    /** 820 -> 821: b n, n x (i recipe, S name, i, i money, s the forging level up to which it still teaches). */
    private void recipes(Session s, World.Hero h) {
        Msg m = new Msg(821).b(h.recipes.size());
        for (int id : h.recipes) {
            Recipe r = recipe(id);
            m.i(r.id).str(r.name).i(0).i(r.cost).s(r.cap);
        }
        s.send(m);
    }

    /** 823 i recipe -> 824: i recipe, i, i, s cap, s chance (per mille), materials, results. */
    private void recipe(Session s, World.Hero h, int id) {
        Recipe r = recipe(id);
        if (r == null || !h.recipes.contains(id)) return;
        Msg m = new Msg(824).i(r.id).i(0).i(0).s(r.cap).s(r.chance).b(r.needs.length);
        for (int[] need : r.needs) {
            World.Item p = null;
            for (World.Item c : CATALOG) if (c.type == need[0] && c.id == need[1]) p = c;
            m.b(need[2]).b(need[0] + 2).b(0).i(need[1]).b(need[0]).str(p.name).b(p.quality);
        }
        m.b(1).b(1).b(r.result.type + 2).b(0).i(r.result.id).b(r.result.type).str(r.result.name).b(r.result.quality);
        s.send(m);
    }

    /** 825 i recipe: forgotten; 827 -202 S name (or -205 for a recipe the hero does not know). */
    private void forget(Session s, World.Hero h, int id) {
        Recipe r = recipe(id);
        if (r == null || !h.recipes.remove((Integer) id)) {
            s.send(new Msg(827).s(-205));
            return;
        }
        s.send(new Msg(827).s(-202).str(r.name));
    }

    /**
     * 826 i recipe: the materials and money are taken and the result goes into the bag; 827 -204 s forging
     * level (raised by one while below the recipe's cap). Refusals: -205 unknown, -208 materials, -206 money,
     * -209 no cell for the result.
     */
    private void forge(Session s, World.Hero h, int id) {
        Recipe r = recipe(id);
        if (r == null || !h.recipes.contains(id)) {
            s.send(new Msg(827).s(-205));
            return;
        }
        for (int[] need : r.needs) {
            if (count(h, need[0], need[1]) < need[2]) {
                s.send(new Msg(827).s(-208));
                return;
            }
        }
        if (h.money < r.cost) {
            s.send(new Msg(827).s(-206));
            return;
        }
        if (freeSlot(h) < 0) {
            s.send(new Msg(827).s(-209));
            return;
        }
        for (int[] need : r.needs) take(s, h, need[0], need[1], need[2]);
        int slot = freeSlot(h);
        h.money -= r.cost;
        money(s, h);
        make(h, r.result, 1, slot);
        cell(s, h, slot);
        if (h.forge < r.cap) h.forge++;
        s.send(new Msg(827).s(-204).s(h.forge));
    }

    // ---- gems and identification (the client asks the price first, then confirms) ----

    /** Checks a token and gold and, unless only the price is asked, pays them; else the client's error code for the missing one. */
    private static int pay(Session s, World.Hero h, int token, int tokens, int gold, int noToken, int noGold, boolean ask) {
        if (count(h, 0, token) < tokens) return noToken;
        if (h.money < gold) return noGold;
        if (ask) return 0;
        take(s, h, 0, token, tokens);
        h.money -= gold;
        money(s, h);
        return 0;
    }

    /**
     * 832 i extra -> 833 b 0 i extra (one more hole); 1 no token, 3 gold, 4 failed (no hole left). 830 (ask) i extra
     * -> 831 b tokens, i gold, b chance, or the same refusal.
     */
    private void punch(Session s, World.Hero h, int serial, boolean ask) {
        World.Item eq = bySerial(h, serial);
        int code = eq == null || eq.holes >= eq.maxHoles ? 4 : pay(s, h, PUNCH, 1, HOLE_GOLD, 1, 3, ask);
        if (code != 0 || ask) {
            s.send(code != 0 ? new Msg(833).b(code) : new Msg(831).b(1).i(HOLE_GOLD).b(100));
            return;
        }
        eq.holes++;
        s.send(new Msg(833).b(0).i(serial));
    }

    /**
     * 834 b hole, i extra, b gem cell -> 835 b 0, b hole, i extra, the gem entry (i id, i attribute, i value,
     * S name, b icon); 5 no token, 7 gold, 8 that gem is already set. A closed or taken hole gets 2 (no text).
     * 828 (ask) i extra, b gem cell -> 829 b tokens, i gold for the first free hole, or the same refusal.
     */
    private void inlay(Session s, World.Hero h, int hole, int serial, int gemSlot, boolean ask) {
        World.Item eq = bySerial(h, serial), gem = bagAt(h, gemSlot);
        int code = 0;
        if (eq == null || gem == null || gem.kind != 5 || hole < 0 || hole >= eq.holes
                || hole < eq.gems.size() && eq.gems.get(hole) != null) code = 2;
        else for (World.Item g : eq.gems) if (g != null && g.id == gem.id) code = 8;
        if (code == 0) code = pay(s, h, INLAY, 1, GEM_GOLD, 5, 7, ask);
        if (code != 0 || ask) {
            s.send(code != 0 ? new Msg(835).b(code) : new Msg(829).b(1).i(GEM_GOLD));
            return;
        }
        World.Item set = new World.Item(gem.type, gem.id, nextSerial++, gem.name, gem.desc);
        set.kind = gem.kind; set.attr = gem.attr; set.price = gem.price;
        while (eq.gems.size() <= hole) eq.gems.add(null);
        eq.gems.set(hole, set);
        if (--gem.count == 0) h.items.remove(gem);
        cell(s, h, gemSlot);
        s.send(new Msg(835).b(0).b(hole).i(serial).i(set.serial).i(2).i(set.attr).str(set.name).b(0));
    }

    /** The first opened hole of the equipment without a gem, or -1. */
    private static int freeHole(World.Item eq) {
        for (int i = 0; eq != null && i < eq.holes; i++) if (i >= eq.gems.size() || eq.gems.get(i) == null) return i;
        return -1;
    }

    /**
     * 842 i extra, i gem id -> 843 b 0, i extra, i gem id, b icon, S name (the gem goes back to the bag); 9 token, 11 gold,
     * 13 bag full. 840 (ask) -> 841 b tokens, i gold, or the same refusal.
     */
    private void unset(Session s, World.Hero h, int serial, int gemId, boolean ask) {
        World.Item eq = bySerial(h, serial);
        int hole = -1;
        if (eq != null) for (int i = 0; i < eq.gems.size(); i++) if (eq.gems.get(i) != null && eq.gems.get(i).serial == gemId) hole = i;
        int code = hole < 0 ? 2 : freeSlot(h) < 0 ? 13 : pay(s, h, REMOVE, 1, REMOVE_GOLD, 9, 11, ask);
        if (code != 0 || ask) {
            s.send(code != 0 ? new Msg(843).b(code) : new Msg(841).b(1).i(REMOVE_GOLD));
            return;
        }
        World.Item gem = eq.gems.set(hole, null);
        gem.bagSlot = freeSlot(h);
        h.items.add(gem);
        cell(s, h, gem.bagSlot);
        s.send(new Msg(843).b(0).i(serial).i(gemId).b(0).str(gem.name));
    }

    /** The stars a star identification of level 0, 1, 2 gives. */
    private static int stars(int level) {
        return Math.min(8, 3 + 2 * level);
    }

    /** 851 i extra, b level -> 852 b level, b tokens, i gold, b chance, b stars, b 0 (or 1, i times, i extra tokens); 837 15 when it cannot be. */
    private void starPrice(Session s, World.Hero h, int serial, int level) {
        World.Item eq = bySerial(h, serial);
        if (eq == null) {
            s.send(new Msg(837).b(15));
            return;
        }
        Msg m = new Msg(852).b(level).b(1).i(STAR_GOLD).b(100).b(stars(level));
        if (eq.stars > 0) m.b(1).i(1).i(1);
        else m.b(0);
        s.send(m);
    }

    /** 836 i extra, b level -> 837 b 0, i extra, b stars, attribute map (strength = 2 x stars); 19 token, 21 gold. */
    private void star(Session s, World.Hero h, int serial, int level) {
        World.Item eq = bySerial(h, serial);
        int code = eq == null ? 15 : pay(s, h, STAR, eq.stars > 0 ? 2 : 1, STAR_GOLD, 19, 21, false);
        if (code != 0) {
            s.send(new Msg(837).b(code));
            return;
        }
        eq.stars = stars(level);
        eq.attr = 2 * eq.stars;
        s.send(new Msg(837).b(0).i(serial).b(eq.stars).s(1).s(eq.attr));
    }

    /** 845 i extra -> 846 b tokens, s gold; 839 b 0 with kind 25 while the stars are not identified. */
    private void qualityPrice(Session s, World.Hero h, int serial) {
        World.Item eq = bySerial(h, serial);
        if (eq == null || eq.stars == 0) {
            s.send(new Msg(839).b(0).b(eq == null ? 23 : 25));
            return;
        }
        s.send(new Msg(846).b(1).s(QUALITY_GOLD));
    }

    /**
     * 838 b level (-1 by hand, 3 or 4 automatic up to that tier), i extra -> 839: by hand b 0, b kind; automatic
     * b 1, b kind, b tokens used, s gold used. Kind 1 = done (i extra and the new aptitude follow), 25 no stars,
     * 27 no token, 29 gold.
     */
    private void quality(Session s, World.Hero h, int serial, int level) {
        World.Item eq = bySerial(h, serial);
        int kind = eq == null ? 23 : eq.stars == 0 ? 25 : pay(s, h, QUALITY, 1, QUALITY_GOLD, 27, 29, false);
        if (kind == 0) {
            kind = 1;
            eq.aptitude = new int[] {level < 0 ? 2 : level, 5, 5, 4};
        }
        Msg m = new Msg(839).b(level < 0 ? 0 : 1).b(kind);
        if (level >= 0) m.b(kind == 1 ? 1 : 0).s(kind == 1 ? QUALITY_GOLD : 0);
        if (level >= 0 || kind == 1) {
            m.i(serial);
            if (eq == null) m.b(0);
            else aptitude(m, eq);
        }
        s.send(m);
    }
}
