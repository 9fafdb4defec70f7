// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the NPC shop, mall, recharge, auction and warehouse requests
// from the money, mall points (Phôi), items, listings and warehouse it keeps, and changes them as asked.
// Recharge is a payment: every payment is answered as unpaid and nothing is ever credited.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandinServer.Msg;
import standin.StandinServer.Session;

public final class ShopJobs implements StandinServer.Jobs {

    /** Talk id of the warehouse keeper (750/751); its one leaf (760) opens the warehouse (882). */
    public static final int KEEPER = 140, KEEPER_LEAF = 141;
    /** Mall items the client itself points at: foster food (HorseStableScreen, -520), the activation charm, the skill reset potion (-480), horse feed. */
    public static final int FOSTER_FOOD = 1670, CHARM = 1690, RESET_POTION = 1698, FEED = 1671;
    /** Warehouse cells at first and per expansion; expansion prices in Phôi (0 = the limit is reached). */
    static final int WAREHOUSE = 6;
    static final int[] EXPANSION = {20, 40, 0};

    /** A good of a shop or mall group: the item made on purchase and its price (money in a shop, Phôi in the mall). */
    static final class Good {
        final World.Item proto;
        final int cost;
        final String model;                                        // mall mounts: the horse's model name (.hmb)
        Good(World.Item proto, int cost, String model) { this.proto = proto; this.cost = cost; this.model = model; }
    }

    /** A shop (700/707) or a mall group (1170). Shop ids and mall codes do not overlap, so 711 tells them apart. */
    static final class Shop {
        final int id;
        final String name;
        final boolean mall;
        final List<Good> goods = new ArrayList<>();
        Shop(int id, String name, boolean mall) { this.id = id; this.name = name; this.mall = mall; }
    }

    /** An auction lot: the item taken out of the seller's bag, its prices and the highest bidder. */
    public static final class Lot {
        public final int id, start, buyout, count;
        public final World.Item item;
        public final World.Hero seller;
        public final long ends;
        public int price;
        public World.Hero bidder;
        Lot(int id, World.Hero seller, World.Item item, int count, int start, int buyout, long ends) {
            this.id = id; this.seller = seller; this.item = item; this.count = count; this.start = start; this.buyout = buyout;
            this.ends = ends; this.price = start;
        }
    }

    /** What the stand-in keeps per character for these jobs. */
    public static final class Stash {
        public int points = 50;                                    // mall points (Phôi), Player.tickCount on the client
        public World.Item[] warehouse = new World.Item[WAREHOUSE];
        public int expansions;
        public final List<String> payments = new ArrayList<>();    // every recharge asked for, all unpaid
        int cost() { return EXPANSION[Math.min(expansions, EXPANSION.length - 1)]; }
    }

    static final List<Shop> SHOPS = new ArrayList<>();
    public static final List<Lot> LOTS = new ArrayList<>();
    private static final Map<World.Hero, Stash> STASHES = new WeakHashMap<>();
    private static int nextSerial = 3000005, nextLot = 1;

    static {
        Shop store = shop(1, "Tạp hóa", false);
        good(store, 0, 1, "Bình máu", "Hồi 50 máu", 10, null).heal = 50;
        good(store, 1, 104, "Kiếm đồng", "Vũ khí bằng đồng", 60, null).attack = 5;
        good(store, 2, 214, "Giày gấm", "Giày quý", 500, null).subType = 4;
        good(store, 0, FEED, "Cỏ khô", "Thức ăn của thú cưỡi", 5, null);
        good(store, 0, SocialJobs.CHARTER, "Lệnh bài lập bang", "Dùng để lập bang hội", 50, null);
        good(store, 0, 572, "Trân châu", "Cống hiến cho bang hội", 5, null);     // the guild's donations (BangManager.statIds)
        good(store, 0, 584, "Ngọc bích", "Cống hiến cho bang hội", 5, null);
        good(store, 0, 596, "Huy chương", "Cống hiến cho bang hội", 5, null);
        good(store, 0, 608, "Vương miện", "Cống hiến cho bang hội", 5, null);
        good(store, 0, 12733, "Bùa truyền tống", "Đi đến nơi trên bản đồ thế giới", 10, null);   // world map travel (875)
        Shop props = shop(101, "Đạo cụ", true);
        good(props, 0, FOSTER_FOOD, "Thức ăn nuôi dưỡng", "Một giờ nuôi dưỡng thú cưỡi", 5, null);
        good(props, 0, CHARM, "Phù kích hoạt", "Kích hoạt thú cưỡi hết hạn", 10, null);
        good(props, 0, RESET_POTION, "Thuốc vận mệnh", "Thiết lập lại kỹ năng thú cưỡi", 10, null);
        Shop mounts = shop(102, "Gắn kết", true);                 // the label ShopData.isBondQuest looks for
        good(mounts, 2, 801, "Xuanbing mã", "Thú cưỡi", 30, "ma2");
        good(mounts, 2, 802, "Lừa xám", "Thú cưỡi", 20, "ma3");
        World.Item saddle = good(mounts, 2, 811, "Yên ngựa", "Trang bị của thú cưỡi", 15, null);
        saddle.subType = 11;                                        // GoodsInfo.isPetItem: type 2 with sub type above 10
        saddle.level = 1;
    }

    private static Shop shop(int id, String name, boolean mall) {
        Shop s = new Shop(id, name, mall);
        SHOPS.add(s);
        return s;
    }

    private static World.Item good(Shop shop, int type, int id, String name, String desc, int cost, String model) {
        World.Item it = new World.Item(type, id, 0, name, desc);
        it.price = Math.max(1, cost / 2);                           // what a shop pays back for it
        shop.goods.add(new Good(it, cost, model));
        return it;
    }

    static World.Item proto(int id) {
        for (Shop s : SHOPS) for (Good g : s.goods) if (g.proto.id == id) return g.proto;
        return null;
    }

    static Shop shopById(int id) {
        for (Shop s : SHOPS) if (s.id == id) return s;
        return null;
    }

    public static synchronized Stash stash(World.Hero h) {
        return STASHES.computeIfAbsent(h, k -> new Stash());
    }

    public boolean handle(Session s, short op, DataInputStream in) throws IOException {
        World.Hero h = s.hero;
        Stash st = stash(h);
        switch (op) {
            case 750: return keeper(s, in);
            case 760: return keeperLeaf(s, in);
            case 700: shops(s, in); return true;
            case 707: goods(s, in.readInt()); return true;
            case 711: buy(s, h, st, in.readInt(), in.readInt(), in.readInt()); return true;
            case 715: sell(s, h, in.readByte(), in.readByte()); return true;
            case 1170: mall(s, h, st); return true;
            case 435: preview(s, in.readInt()); return true;
            case 17300: pay(s, st, in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt()); return true;
            case 17420: s.send(new Msg(17430).b(2).str("alipay").str("Alipay").str("yeepay").str("Thẻ Yeepay")); return true;
            case 17460: s.send(new Msg(17470).b(0)); return true;   // the credited recharges: none, ever
            case 110: list(s, h, in.readInt(), in.readInt(), in.readInt(), in.readByte()); return true;
            case 112: mySales(s, h); return true;
            case 116: bid(s, h, in.readInt(), in.readInt()); return true;
            case 119: search(s, in); return true;
            case 126: details(s, in.readInt()); return true;
            case 128: s.send(lots(new Msg(129), l -> l.bidder == h)); return true;
            case 142: s.send(points(h, st)); s.send(warehouse(st)); return true;
            case 144: store(s, h, st, in.readByte()); return true;
            case 145: takeOut(s, h, st, in.readByte()); return true;
            case 147: expand(s, h, st); return true;
            case 210: swap(s, st, in.readByte(), in.readByte()); return true;
            case 211: sortWarehouse(st); s.send(warehouse(st)); return true;
        }
        return false;
    }

    /** After 2: the recharge amount labels (291) and the money and Phôi (138 0x80000 | 0x400000). */
    public void entered(Session s) {
        Msg m = new Msg(291).b(0).b(0).str("");
        for (int v : new int[] {10, 20, 30, 50, 100, 300, 500, 1000, 10000}) m.str(v + " nghìn đồng");
        s.send(m);
        s.send(points(s.hero, stash(s.hero)));
    }

    static Msg points(World.Hero h, Stash st) {
        return new Msg(138).i(0x80000 | 0x400000).i(h.money).i(st.points);
    }

    // ---- bag helpers (the item forms are ItemJobs') ----

    /** A new item from a prototype in the bag: type 0 joins a stack of the same item, anything else takes a free cell. */
    static World.Item give(World.Hero h, World.Item p, int count) {
        for (World.Item it : h.items) {
            if (p.type == 0 && it.bagSlot >= 0 && it.type == 0 && it.id == p.id && it.count + count <= 99) {
                it.count += count;
                return it;
            }
        }
        int cell = ItemJobs.freeSlot(h);
        if (cell < 0) return null;
        World.Item it = new World.Item(p.type, p.id, serial(), p.name, p.desc);
        it.subType = p.subType; it.level = p.level; it.attack = p.attack; it.heal = p.heal; it.price = p.price;
        it.quality = p.quality; it.kind = p.kind;
        it.count = count;
        it.bagSlot = cell;
        h.items.add(it);
        return it;
    }

    /** Serials whose low byte is 0..4 are skipped: 1038 carries a serial's low byte or a mount slot 0..4. */
    static int serial() {
        do nextSerial++; while ((nextSerial & 0xFF) < 5);
        return nextSerial;
    }

    // ---- NPC shop (SellScreen "UIStore", ShopManager) ----

    /** 700: b n, n x i shop id -> 705: b n, n x (i id, S name) for the shops that exist. */
    private void shops(Session s, DataInputStream in) throws IOException {
        List<Shop> found = new ArrayList<>();
        for (int n = in.readByte(); n > 0; n--) {
            Shop shop = shopById(in.readInt());
            if (shop != null && !shop.mall) found.add(shop);
        }
        Msg m = new Msg(705).b(found.size());
        for (Shop shop : found) m.i(shop.id).str(shop.name);
        s.send(m);
    }

    /** 707 -> 709: i id, then ShopManager.readEntries (b 1, b n, rewards). */
    private void goods(Session s, int id) {
        Shop shop = shopById(id);
        Msg m = new Msg(709).i(id);
        if (shop == null) m.b(0);
        else rewards(m, shop);
        s.send(m);
    }

    /** readEntries: b 1, b n, n x (b type, i id, S name, b icon sheet, b icon, b quality, b price mask, price). */
    private static void rewards(Msg m, Shop shop) {
        m.b(1).b(shop.goods.size());
        for (Good g : shop.goods) {
            m.b(g.proto.type).i(g.proto.id).str(g.proto.name).b(0).b(0).b(g.proto.quality);
            if (shop.mall) m.b(2).s(g.cost);                       // Phôi (Reward.prestige)
            else m.b(1).i(g.cost);                                  // money
        }
    }

    /** 711: i shop, i index, i count. A shop answers 714 (b 1 bought, 0 not), the mall 717 (1 paid, 3 too few Phôi, 0 error). */
    private void buy(Session s, World.Hero h, Stash st, int id, int index, int count) {
        Shop shop = shopById(id);
        int reply = shop != null && shop.mall ? 717 : 714;
        if (shop == null || index < 0 || index >= shop.goods.size() || count <= 0 || count > 99) {
            s.send(new Msg(reply).b(0));
            return;
        }
        Good g = shop.goods.get(index);
        int cost = g.cost * count;
        if (shop.mall ? st.points < cost : h.money < cost) {
            s.send(new Msg(reply).b(shop.mall ? 3 : 0));
            return;
        }
        if (g.model != null) {
            if (!HorseJobs.add(s, h, g.proto.name, g.model)) {      // the stable is full: -460, nothing paid
                s.send(new Msg(reply).b(0));
                return;
            }
        } else if (give(h, g.proto, count) == null) {              // the bag is full
            s.send(new Msg(reply).b(0));
            return;
        }
        if (shop.mall) st.points -= cost;
        else h.money -= cost;
        s.send(points(h, st));
        s.send(ItemJobs.bag(h));
        s.send(new Msg(reply).b(1));
    }

    /** 715: b cell, b count -> 716 b 1 sold, or b 0 then b 0 (too few) / b 1 (cannot be sold). */
    private void sell(Session s, World.Hero h, int cell, int count) {
        World.Item it = ItemJobs.bagAt(h, cell);
        if (it == null || count <= 0 || count > it.count) {
            s.send(new Msg(716).b(0).b(0));
            return;
        }
        if (it.price <= 0) {
            s.send(new Msg(716).b(0).b(1));
            return;
        }
        h.money += it.price * count;
        it.count -= count;
        if (it.count == 0) h.items.remove(it);
        s.send(points(h, stash(h)));
        s.send(ItemJobs.bag(h));
        s.send(new Msg(716).b(1));
    }

    // ---- mall (ShopScreen "mall", ShopData) ----

    /** 1170 -> the Phôi (138), then 1171: b n, n x (i code, S label, b, readEntries). */
    private void mall(Session s, World.Hero h, Stash st) {
        s.send(points(h, st));
        List<Shop> groups = new ArrayList<>();
        for (Shop shop : SHOPS) if (shop.mall) groups.add(shop);
        Msg m = new Msg(1171).b(groups.size());
        for (Shop shop : groups) {
            m.i(shop.id).str(shop.name).b(0);
            rewards(m, shop);
        }
        s.send(m);
    }

    /** 435 i item (DownloadScreen): a mall mount's model path -> 436 i item, S "/<model>.hmb" (then 73 type 5). */
    private void preview(Session s, int id) {
        for (Shop shop : SHOPS) {
            for (Good g : shop.goods) if (shop.mall && g.proto.id == id && g.model != null) s.send(new Msg(436).i(id).str("/" + g.model + ".hmb"));
        }
    }

    // ---- recharge (RechargeScreen "UIYeePay", ShopFeed) ----

    /**
     * 17300: four strings, then i amount. The first is the pay type ("alipay" for the card-less way,
     * ShopFeed.getPayName(1)); a card payment carries the card number and password in the third and
     * fourth. The stand-in takes no payment: a card-less one gets the pay page (18000), a card one
     * gets "not paid" (17410), and no Phôi are credited either way.
     */
    private void pay(Session s, Stash st, String type, String channel, String card, String password, int amount) {
        st.payments.add(type + " " + channel + " " + card + " " + amount + ": unpaid");
        if (type.equals("alipay")) {
            s.send(new Msg(18000).str("Chưa thanh toán " + amount + ". Mở trang thanh toán?").str("http://pay.example/" + amount));
        } else {
            s.send(new Msg(17410).b(1).str("Thẻ chưa được thanh toán, không cộng Phôi."));
        }
    }

    // ---- warehouse keeper (talk tree) ----

    /** 750 with the keeper's talk id only: one root whose leaf (icon, sent back as 760) opens the warehouse. */
    private boolean keeper(Session s, DataInputStream in) throws IOException {
        in.mark(64);
        int n = in.readByte();
        boolean mine = n == 1 && in.readInt() == KEEPER;
        in.reset();
        if (!mine) return false;
        s.send(new Msg(751).b(1).str("Kho hàng").i(KEEPER).str("Ta giữ đồ giúp ngươi.").b(1)
            .str("Mở kho").i(KEEPER_LEAF).str("Mở kho hàng.").b(0xC0));
        return true;
    }

    /** 760 i root, i leaf: the keeper's leaf pushes the warehouse (882). */
    private boolean keeperLeaf(Session s, DataInputStream in) throws IOException {
        in.mark(64);
        boolean mine = in.readInt() == KEEPER;
        in.reset();
        if (!mine) return false;
        s.send(new Msg(882));
        return true;
    }

    // ---- warehouse (WarehouseScreen) ----

    /** 143: S name, s expansion price, b cells, b n, n x (i count, b cell, item). */
    static Msg warehouse(Stash st) {
        Msg m = new Msg(143).str("Kho hàng").s(st.cost()).b(st.warehouse.length);
        int n = 0;
        for (World.Item it : st.warehouse) if (it != null) n++;
        m.b(n);
        for (int i = 0; i < st.warehouse.length; i++) {
            if (st.warehouse[i] == null) continue;
            m.i(st.warehouse[i].count).b(i);
            ItemJobs.item(m, st.warehouse[i]);
        }
        return m;
    }

    /** 146 for one warehouse cell: b cell, b 0 (empty) or b 1, b, b count, item. */
    private static Msg cell(Stash st, int i) {
        World.Item it = st.warehouse[i];
        Msg m = new Msg(146).b(i);
        if (it == null) return m.b(0);
        m.b(1).b(0).b(it.count);
        ItemJobs.item(m, it);
        return m;
    }

    /** 144 b bag cell: the item goes to the first free warehouse cell; a full warehouse keeps it (30 says so). */
    private void store(Session s, World.Hero h, Stash st, int bagCell) {
        World.Item it = ItemJobs.bagAt(h, bagCell);
        if (it == null) return;
        int free = -1;
        for (int i = st.warehouse.length - 1; i >= 0; i--) if (st.warehouse[i] == null) free = i;
        if (free < 0) {
            s.send(new Msg(30).b(0).str("Kho hàng đã đầy"));
            return;
        }
        h.items.remove(it);
        it.bagSlot = -1;
        st.warehouse[free] = it;
        s.send(cell(st, free));
        s.send(ItemJobs.bag(h));
    }

    /** 145 b warehouse cell: back to a free bag cell; a full bag keeps it there (30 says so). */
    private void takeOut(Session s, World.Hero h, Stash st, int i) {
        if (i < 0 || i >= st.warehouse.length || st.warehouse[i] == null) return;
        int free = ItemJobs.freeSlot(h);
        if (free < 0) {
            s.send(new Msg(30).b(0).str("Ba lô đã đầy"));
            return;
        }
        World.Item it = st.warehouse[i];
        st.warehouse[i] = null;
        it.bagSlot = free;
        h.items.add(it);
        s.send(cell(st, i));
        s.send(ItemJobs.bag(h));
    }

    /** 147: pays the expansion price in Phôi -> 148 (i next price, i Phôi left, i cells added); too few Phôi: 30. */
    private void expand(Session s, World.Hero h, Stash st) {
        int cost = st.cost();
        if (cost <= 0) {
            s.send(new Msg(30).b(0).str("Kho mở rộng đã đạt đến trần nhà."));
            return;
        }
        if (st.points < cost) {
            s.send(new Msg(30).b(0).str("Không đủ Phôi để mở rộng kho"));
            return;
        }
        st.points -= cost;
        st.expansions++;
        World.Item[] grown = new World.Item[st.warehouse.length + WAREHOUSE];
        System.arraycopy(st.warehouse, 0, grown, 0, st.warehouse.length);
        st.warehouse = grown;
        s.send(points(h, st));
        s.send(new Msg(148).i(st.cost()).i(st.points).i(WAREHOUSE));
    }

    /** 210 b from, b to: the two warehouse cells change places (146 for each). */
    private void swap(Session s, Stash st, int from, int to) {
        if (from < 0 || to < 0 || from >= st.warehouse.length || to >= st.warehouse.length) return;
        World.Item it = st.warehouse[from];
        st.warehouse[from] = st.warehouse[to];
        st.warehouse[to] = it;
        s.send(cell(st, from));
        s.send(cell(st, to));
    }

    /** 211: items packed to the front, ordered by type and id. */
    private static void sortWarehouse(Stash st) {
        List<World.Item> items = new ArrayList<>();
        for (World.Item it : st.warehouse) if (it != null) items.add(it);
        items.sort(Comparator.comparingInt((World.Item it) -> it.type).thenComparingInt(it -> it.id));
        java.util.Arrays.fill(st.warehouse, null);
        for (int i = 0; i < items.size(); i++) st.warehouse[i] = items.get(i);
    }

    // ---- auction (AuctionScreen "UIAuction", AuctionManager) ----

    /** Two lots of a resident seller, so that a market exists before anyone sells. */
    static synchronized void seed(World w) {
        if (!LOTS.isEmpty()) return;
        World.Hero seller = null;
        for (World.Hero r : w.everyone()) if (r.account.isEmpty()) { seller = r; break; }
        World.Item jade = new World.Item(0, 321, serial(), "Ngọc bội", "Vật phẩm quý");
        jade.quality = 2;
        World.Item armor = new World.Item(2, 215, serial(), "Giáp da", "Giáp nhẹ");
        armor.subType = 2; armor.reqLevel = 3;
        long day = System.currentTimeMillis() + 24 * 3600_000L;
        LOTS.add(new Lot(nextLot++, seller, jade, 1, 20, 60, day));
        LOTS.add(new Lot(nextLot++, seller, armor, 1, 30, 0, day));
    }

    /** One lot in AuctionManager.readAuctionItem order. */
    private static void lot(Msg m, Lot l) {
        World.Item it = l.item;
        long hours = Math.max(0, (l.ends - System.currentTimeMillis()) / 3600_000L);
        m.i(l.id).b(it.type).str(it.name).b(it.reqLevel).i(it.id).i(it.serial).i(0).b(it.quality);
        m.i(l.start).i(l.buyout).i(l.count).i(l.price);
        m.str(hours + " giờ").str(l.seller == null ? "" : l.seller.name).str(l.bidder == null ? "" : l.bidder.name);
    }

    private static Msg lots(Msg m, java.util.function.Predicate<Lot> which) {
        List<Lot> found = new ArrayList<>();
        for (Lot l : LOTS) if (which.test(l)) found.add(l);
        m.b(found.size());
        for (Lot l : found) lot(m, l);
        return m;
    }

    private static Lot lotById(int id) {
        for (Lot l : LOTS) if (l.id == id) return l;
        return null;
    }

    /**
     * 110: i start, i buyout, i count, b bag cell (AuctionScreen builds {start, buyout, count, cell, fee};
     * the fee is checked by the client and not sent). The count leaves the bag -> 111 with the lot.
     */
    private void list(Session s, World.Hero h, int start, int buyout, int count, int cell) {
        seed(s.world());
        World.Item it = ItemJobs.bagAt(h, cell);
        if (it == null) {
            s.event(-830);
            return;
        }
        if (count <= 0) {
            s.event(-820);
            return;
        }
        if (count > it.count) {
            s.event(-860);
            return;
        }
        World.Item sold = it;
        if (count < it.count) {                                     // part of a stack: a new item for the lot
            it.count -= count;
            sold = new World.Item(it.type, it.id, serial(), it.name, it.desc);
            sold.quality = it.quality; sold.reqLevel = it.reqLevel; sold.price = it.price; sold.heal = it.heal;
        } else {
            h.items.remove(it);
        }
        sold.count = count;
        sold.bagSlot = -1;
        Lot l = new Lot(nextLot++, h, sold, count, start, buyout, System.currentTimeMillis() + 24 * 3600_000L);
        LOTS.add(l);
        s.send(ItemJobs.bag(h));
        Msg m = new Msg(111);
        lot(m, l);
        s.send(m);
    }

    /** 112 -> 113 the player's lots, then 124 the ids of those that have a bid. */
    private void mySales(Session s, World.Hero h) {
        s.send(lots(new Msg(113), l -> l.seller == h));
        List<Integer> bid = new ArrayList<>();
        for (Lot l : LOTS) if (l.seller == h && l.bidder != null) bid.add(l.id);
        s.send(new Msg(124).ids(bid.stream().mapToInt(Integer::intValue).toArray()));
    }

    /**
     * 116 i lot, i price: the money is held from the bidder and the one outbid gets it back (118 to them).
     * A bid at the buyout ends the lot: the item goes to the bidder's bag, the money to the seller.
     */
    private void bid(Session s, World.Hero h, int id, int price) {
        Lot l = lotById(id);
        if (l == null) { s.event(-830); return; }
        if (l.seller == h) { s.event(-880); return; }
        if (price < l.start) { s.event(-890); return; }
        if (price < l.price || l.bidder != null && price == l.price) { s.event(-910); return; }
        if (price > h.money) { s.send(new Msg(117).i(-1)); return; }
        World.Hero outbid = l.bidder;
        if (outbid != null) {
            outbid.money += l.price;
            if (outbid.online instanceof Session && outbid != h) {
                Session o = (Session) outbid.online;
                o.send(new Msg(118).i(l.id));
                o.send(points(outbid, stash(outbid)));
            }
        }
        h.money -= price;
        l.price = price;
        l.bidder = h;
        if (l.buyout > 0 && price >= l.buyout) {
            LOTS.remove(l);
            if (l.seller != null) l.seller.money += price;
            World.Item got = give(h, l.item, l.count);
            if (got == null) {                                      // no room in the bag: the bid is undone, the lot stays
                h.money += price;
                l.bidder = null;
                l.price = l.start;
                LOTS.add(l);
                s.send(new Msg(30).b(0).str("Ba lô đã đầy"));
                return;
            }
            s.send(ItemJobs.bag(h));
        }
        s.send(points(h, stash(h)));
        s.send(new Msg(117).i(l.id));
    }

    /**
     * 119: b type (-1 all, 0 goods, 1 arms, 2 armor), b quality (-1 all), S keyword, b min level, b max
     * level (-1 none), b page size, i page (from 1), b sort (1 level, 2 price, 3 time), b order (1 up,
     * -1 down) -> 120: i pages, b n, n x lot.
     */
    private void search(Session s, DataInputStream in) throws IOException {
        seed(s.world());
        int type = in.readByte(), quality = in.readByte();
        String key = in.readUTF().toLowerCase();
        int min = in.readByte(), max = in.readByte(), size = Math.max(1, (int) in.readByte()), page = in.readInt();
        int sort = in.readByte(), order = in.readByte();
        List<Lot> found = new ArrayList<>();
        for (Lot l : LOTS) {
            World.Item it = l.item;
            if (type >= 0 && it.type != type || quality >= 0 && it.quality != quality) continue;
            if (!it.name.toLowerCase().contains(key)) continue;
            if (min >= 0 && it.reqLevel < min || max >= 0 && it.reqLevel > max) continue;
            found.add(l);
        }
        Comparator<Lot> by = sort == 1 ? Comparator.comparingInt(l -> l.item.reqLevel)
            : sort == 2 ? Comparator.comparingInt(l -> l.price) : Comparator.comparingLong(l -> l.ends);
        found.sort(order < 0 ? by.reversed() : by);
        int pages = Math.max(1, (found.size() + size - 1) / size);
        int from = Math.min(found.size(), (Math.max(1, page) - 1) * size), to = Math.min(found.size(), from + size);
        Msg m = new Msg(120).i(pages).b(to - from);
        for (Lot l : found.subList(from, to)) lot(m, l);
        s.send(m);
    }

    /** 126 i lot (menu 1020 "details") -> 127: S time left, S seller, S bidder, b level. */
    private void details(Session s, int id) {
        Lot l = lotById(id);
        if (l == null) {
            s.event(-830);
            return;
        }
        long hours = Math.max(0, (l.ends - System.currentTimeMillis()) / 3600_000L);
        s.send(new Msg(127).str(hours + " giờ").str(l.seller == null ? "" : l.seller.name)
            .str(l.bidder == null ? "" : l.bidder.name).b(l.item.reqLevel));
    }
}
