// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code (the real server is not available). It speaks the client's framing on a loopback port
// and answers each request from the in-memory state in World.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wire: client to server = u16 length (opcode + body), s16 opcode, body; server to client = s32 length
 * including the 6 header bytes, s16 opcode, body. Strings are DataOutputStream.writeUTF. The client opens
 * with the raw bytes 0x36 0x39, then a 40-byte frame of zeros (read here as opcode 0).
 */
public final class StandinServer {

    /** The later jobs' handlers, each in its own file: handle returns true when it took the opcode. */
    interface Jobs {
        boolean handle(Session s, short op, DataInputStream in) throws IOException;

        /** Called once a character has entered the game (after 2), for state the server pushes on login. */
        default void entered(Session s) {
        }

        /** Called after the map's sprites (80) went out, for what the server adds to them for this character. */
        default void scene(Session s) {
        }
    }

    static final Jobs[] JOBS = {
        new ItemJobs(),
        new ShopJobs(), new HorseJobs(),                           // before NpcJobs: the warehouse keeper's 750/760
        new NpcJobs(),
        new SocialJobs(),
        new SystemJobs(),
        new WorldJobs(),
    };

    public final World world = new World();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<Integer, Session> byToken = new ConcurrentHashMap<>();
    private volatile ServerSocket listener;
    private int nextToken = 1;
    private final long startTime = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        int port = new StandinServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 5001);
        System.out.println("[standin] stand-in game server (not the real one) on 127.0.0.1:" + port);
        Thread.currentThread().join();                                 // the accept thread is a daemon
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "standin-accept");
        t.setDaemon(true);
        t.start();
        return listener.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
    }

    public World state() { return world; }

    /** Closes every client's socket, as a lost network would; the characters stay bound for 10005. */
    public void dropConnections() {
        for (Session s : sessions) s.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Session s = new Session(listener.accept());
                sessions.add(s);
                Thread t = new Thread(s, "standin-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException stopped) {
        }
    }

    /** One outgoing packet: the body is built with b/s/i/str, send() adds the header. */
    static final class Msg {
        final int op;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Msg(int op) { this.op = op; }
        Msg b(int v) { buf.write(v); return this; }
        Msg s(int v) { return b(v >> 8).b(v); }
        Msg i(int v) { return s(v >> 16).s(v); }
        Msg ids(int[] v) {
            b(v.length);
            for (int x : v) i(x);
            return this;
        }
        Msg str(String v) {
            try {
                new DataOutputStream(buf).writeUTF(v);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    final class Session implements Runnable {
        private final Socket socket;
        private OutputStream out;
        String server, version, account;
        World.Hero hero;
        int token, screenW, screenH;

        Session(Socket socket) { this.socket = socket; }

        World world() { return world; }

        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                if (in.readUnsignedByte() != 0x36 || in.readUnsignedByte() != 0x39) return;
                while (true) {
                    byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    if (data.length < 2) continue;
                    short op = (short) (data[0] << 8 | data[1] & 0xFF);
                    if (op == 151) return;                         // disconnect
                    DataInputStream body = new DataInputStream(new ByteArrayInputStream(data, 2, data.length - 2));
                    try {
                        synchronized (world) {
                            handle(op, body);
                        }
                    } catch (EOFException e) {
                        System.out.println("[standin] short body for opcode " + op);
                    }
                }
            } catch (IOException closed) {
            } finally {
                close();
            }
        }

        synchronized void send(Msg m) {
            byte[] body = m.buf.toByteArray();
            byte[] frame = new byte[body.length + 6];
            int n = frame.length;
            frame[0] = (byte) (n >> 24); frame[1] = (byte) (n >> 16); frame[2] = (byte) (n >> 8); frame[3] = (byte) n;
            frame[4] = (byte) (m.op >> 8); frame[5] = (byte) m.op;
            System.arraycopy(body, 0, frame, 6, body.length);
            try {
                out.write(frame);
                out.flush();
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        /** Server opcode -1 wraps an event code: one short skipped, then the code (MessageBus.processQueue). */
        void event(int code) { send(new Msg(-1).s(0).s(code)); }

        /** The character stays bound to this session (for 10005) but is shown as gone to the others. */
        void close() {
            sessions.remove(this);
            synchronized (world) {
                if (hero != null && hero.online == this) {
                    hero.online = null;
                    broadcastFrom(hero, new Msg(102).i(hero.id));
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        // ---- the opcode switch: one case per client request ----
        private void handle(short op, DataInputStream in) throws IOException {
            switch (op) {
                case 0: return;                                    // rest of the handshake: 40 zero bytes
                case 33: version = in.readUTF(); return;
                case 9999: serverList(); return;                   // "flz"
                case 10001: pickServer(in.readUTF()); return;      // + 40 zero bytes, unused
                case 203: register(in.readUTF(), in.readUTF(), in.readUTF()); return;
                case 170: login(in.readUTF(), in.readUTF()); return;
                case 10005: resume(in.readInt()); return;
            }
            if (account == null) {
                System.out.println("[standin] opcode " + op + " before login, ignored");
                return;
            }
            switch (op) {
                case 301: characterList(); return;
                case 303: create(in.readUTF(), in.readByte(), in.readByte(), in.readByte()); return;
                case 309: delete(in.readInt()); return;
                case 308: enter(in.readInt()); return;
            }
            if (hero == null) {
                System.out.println("[standin] opcode " + op + " outside the game, ignored");
                return;
            }
            switch (op) {
                case 1: position(in); return;
                case 73: resource(in); return;
                case 16: in.readInt(); screenW = in.readShort(); screenH = in.readShort(); scene(); return;
                case 314: bagAndShortcuts(); return;
                case 310: door(in.readInt()); return;
                case 13: path(in.readInt()); return;
                case 56: hero.pathTarget = -1; return;
                case 3: player(in.readInt()); return;
                case 540: shortcut(in); return;
                case 150: leaveGame(); characterList(); return;
            }
            for (Jobs j : JOBS) if (j.handle(this, op, in)) return;
            System.out.println("[standin] unhandled opcode " + op);
        }

        // ---- connect, login ----

        private void serverList() {
            Msg m = new Msg(10000).b(World.SERVERS.length);
            for (String[] s : World.SERVERS) m.str(s[0]).str(s[1]).str(s[2]).b(Integer.parseInt(s[3]));
            send(m);
        }

        private void pickServer(String name) {
            boolean ok = false;
            for (String[] s : World.SERVERS) ok |= s[1].equals(name) && !s[3].equals("0");
            if (ok) server = name;
            send(new Msg(10002).b(ok ? 1 : 0));
        }

        private void register(String name, String pw, String pw2) {
            int code = world.register(name, pw, pw2);
            if (code < 0) {
                event(code);
                return;
            }
            if (code == 1) account = name;
            send(new Msg(206).b(code));
        }

        private void login(String name, String pw) {
            int code = server == null ? 9 : world.login(name, pw);
            if (code == 10) account = name;
            for (Session o : sessions) {                           // the same account elsewhere is logged out: 400
                if (code == 10 && o != this && name.equalsIgnoreCase(o.account)) {
                    byToken.remove(o.token);
                    o.leaveGame();
                    o.account = null;
                    o.send(new Msg(400));
                }
            }
            String[] text = {"Chưa chọn máy chủ", "Tài khoản không tồn tại", "Mật khẩu không đúng"};
            send(new Msg(202).b(code).str(code == 9 ? text[0] : code == 7 ? text[1] : code == 8 ? text[2] : ""));
        }

        /** 10005 carries the token last sent in 10004 (NetworkClient.lastErrorCode): the new socket takes over. */
        private void resume(int oldToken) {
            Session old = oldToken > 0 ? byToken.remove(oldToken) : null;
            if (old == null || old.hero == null) {
                send(new Msg(10004).i(-1));
                send(new Msg(400));                                // "you are offline"
                return;
            }
            account = old.account;
            hero = old.hero;
            old.hero = null;
            boolean wasOffline = hero.online == null;
            hero.online = this;
            if (wasOffline) broadcast(playerMsg(hero));
            giveToken();
        }

        private void giveToken() {
            token = nextToken++;
            byToken.put(token, this);
            send(new Msg(10004).i(token));
        }

        // ---- characters ----

        /** 300 then 299 (the client fills the equipment of the list it got in 300). */
        private void characterList() {
            List<World.Hero> list = world.characters(account);
            Msg m = new Msg(300).b(list.size());
            Msg eq = new Msg(299).b(list.size());
            for (World.Hero h : list) {
                m.i(h.id).str(h.name).b(h.gender).i(h.level).b(h.race).b(h.sect).str("");
                int worn = 0;
                for (World.Item it : h.items) if (it.wornSlot >= 0) worn++;
                eq.b(worn);
                for (World.Item it : h.items) {
                    if (it.wornSlot < 0) continue;
                    eq.b(it.type).b(it.wornSlot).b(it.level);
                    if (it.type == 1) eq.b(0);                     // enhance level
                }
            }
            send(m);
            send(eq);
        }

        private void create(String name, int gender, int race, int sect) {
            int code = world.createHero(account, name, gender, race, sect);
            if (code <= -600) {
                event(code);
                return;
            }
            send(new Msg(306).b(code));
            if (code == 0) characterList();
        }

        private void delete(int id) {
            boolean ok = world.deleteHero(account, id);
            send(new Msg(307).b(ok ? 1 : 0).i(id));
        }

        /** 308 -> 2 type 0, exactly in SpriteManager case 2 order. */
        private void enter(int id) {
            World.Hero h = world.hero(id);
            if (h == null || !h.account.equalsIgnoreCase(account)) {
                event(-940);                                        // "this character does not exist"
                return;
            }
            leaveGame();
            hero = h;
            h.online = this;
            World.Area area = world.areas.get(h.map);
            Msg m = new Msg(2).b(0).i(h.id).i(h.id).str(h.name);
            m.i(h.map).str(area.name).b(h.gender).b(h.race).b(h.sect);
            m.i((int) (System.currentTimeMillis() - startTime)).str("").str("");
            send(WorldJobs.stats(m, h));                           // the numbers, shared with 302's refresh (type 1)
            giveToken();
            for (Jobs j : JOBS) j.entered(this);
        }

        /** Takes the character out of the world (others see 102); the state keeps its map and position. */
        void leaveGame() {
            World.Hero h = hero;
            if (h == null) return;
            hero = null;
            h.pathTarget = -1;
            if (h.online == this) {
                h.online = null;
                broadcastFrom(h, new Msg(102).i(h.id));
            }
        }

        // ---- in game ----

        /** After 16 (map built): the map's sprites (80) and the other players (100); others see this one. */
        private void scene() {
            World.Area area = world.areas.get(hero.map);
            Msg m = new Msg(80).s(area.things.size());
            for (World.Thing t : area.things) {
                m.b((t.auction ? 13 : t.type) | (t.teleporter ? 0x80 : 0)).i(t.targetId).i(t.slot).str(t.name).s(t.x).s(t.y).s(0).s(t.model);
                if (t.type == 5) {
                    m.i(t.hp).i(t.maxHp).i(0).i(0).b(t.level);
                } else if (t.type == 4) {
                    m.b(0).b(0).b(127).b(t.faction);             // rotation, min level, max level, camp (2 = all)
                } else if (t.type == 3) {
                    m.b(0).b(t.level);                             // herb: no task ids, gathering seconds
                } else {                                           // NPC: task, talk and shop ids; same camp as the player
                    m.ids(t.gives).ids(t.takes).ids(t.talks).ids(t.shops).i(100).i(100).i(0).i(0).b(hero.race);
                    m.str(t.title).str(t.hint).b(t.level);
                }
            }
            send(m);
            for (Jobs j : JOBS) j.scene(this);
            int shown = 0;                                         // no more than the hero's "players shown" (1155)
            for (World.Hero h : world.playersIn(hero.map)) if (h != hero && shown++ < hero.playersShown) send(playerMsg(h));
            broadcast(playerMsg(hero));
        }

        private void player(int id) {
            for (World.Hero h : world.playersIn(hero.map)) if (h.id == id && h != hero) send(playerMsg(h));
        }

        /** 314: the bag (600, GameItemManager.readItem order) then the shortcuts (541, which reads the bag). */
        void bagAndShortcuts() {
            send(ItemJobs.bag(hero));                              // the item forms are ItemJobs'
            send(ItemJobs.worn(hero));                             // 650: the worn slots (GameItemManager.slotItems)
            send(ItemJobs.tiers());                                // 848: the gem token item ids
            Msg s = new Msg(541).b(hero.shortcuts.length);
            for (int[] sc : hero.shortcuts) {
                if (sc == null) {
                    s.b(-1);
                    continue;
                }
                String label = null;
                for (World.Item it : hero.items) if (sc[0] == 1 && it.type == sc[1] && it.id == sc[2]) label = it.name;
                s.b(0).b(sc[0]).b(sc[1]).i(sc[2]).b(label == null ? -1 : 0);
                if (label != null) s.str(label);
            }
            send(s);
        }

        /** 540: b slot, b type (-1 clears), b source, i id. */
        private void shortcut(DataInputStream in) throws IOException {
            int slot = in.readByte(), type = in.readByte();
            if (slot < 0 || slot >= hero.shortcuts.length) return;
            hero.shortcuts[slot] = type < 0 ? null : new int[] {type, in.readByte(), in.readInt()};
        }

        /** 310 door slot -> 311: i map, S name, s x, s y, S, S; or i -1, S refusal. */
        private void door(int slot) {
            for (World.Thing t : world.areas.get(hero.map).things) {
                if (t.type != 4 || t.slot != slot) continue;
                if (t.faction != 2 && t.faction != hero.race) break;
                broadcastFrom(hero, new Msg(102).i(hero.id));
                hero.map = t.destMap;
                hero.x = t.destX;
                hero.y = t.destY;
                send(new Msg(311).i(hero.map).str(world.areas.get(hero.map).name).s(hero.x).s(hero.y).str("").str(""));
                return;
            }
            send(new Msg(311).i(-1).str("Không thể đi qua cửa này"));
        }

        /** 13 target id -> 14: points, then (map, target) entries to ask again on arrival in another map. */
        private void path(int targetId) {
            World.Thing t = world.findTarget(targetId);
            hero.pathTarget = targetId;
            hero.pathAsked = targetId;
            if (t != null && t.targetId >> 16 == hero.map) {
                send(new Msg(14).s(1).s(t.x).s(t.y).b(0));
                return;
            }
            if (t != null) {
                for (World.Thing d : world.areas.get(hero.map).things) {
                    if (d.type == 4 && d.destMap == t.targetId >> 16) {
                        send(new Msg(14).s(1).s(d.x).s(d.y).b(1).i(d.destMap).i(targetId));
                        return;
                    }
                }
            }
            hero.pathTarget = -1;
            send(new Msg(14).s(1).s(hero.x).s(hero.y).b(0));      // no way: stay
        }

        /**
         * 1 (Player.sendPosition): s x, s y, b animation state; the position is kept and the other players
         * in the map get 1 (i id, s x, s y, b anim).
         */
        private void position(DataInputStream in) throws IOException {
            hero.x = in.readShort();
            hero.y = in.readShort();
            broadcast(new Msg(1).i(hero.id).s(hero.x).s(hero.y).b(in.readByte()));
        }

        /**
         * 73 -> 74 (ResourceLoader.handleMapData): b 1 i map = the map file (.mz) holding the map's area,
         * b 4 i map = its minimap (.mp); b 2 s id = the model of a map sprite, asked while the model
         * download is on (SystemJobs.model); b 5 S name = a mount's .hmb (HorseJobs.model). The stand-in ships
         * no art: other models and textures come back with length -1, which the client reads as "none".
         */
        private void resource(DataInputStream in) throws IOException {
            int type = in.readByte();
            Msg m = new Msg(74).b(type);
            if (type == 1 || type == 4) {
                int map = in.readInt();
                byte[] data = type == 1 ? world.mapFile(map >> 8) : world.minimap(map);
                m.s(map).str(world.areas.get(map).name).i(data.length);
                m.buf.write(data, 0, data.length);
            } else if (type == 2) {
                short id = in.readShort();
                byte[] mdl = SystemJobs.model(world, id);
                m.s(id).i(mdl == null ? -1 : mdl.length);
                if (mdl != null) m.buf.write(mdl, 0, mdl.length);
            } else {
                String name = in.readUTF();
                byte[] hmb = type == 5 ? HorseJobs.model(name) : null;   // a mount's .hmb
                m.str(name).i(hmb == null ? -1 : hmb.length);
                if (hmb != null) m.buf.write(hmb, 0, hmb.length);
            }
            send(m);
        }

        /** 100: i id, i slot, S name, b gender/job/camp, s x, s y, i hp, i mp, i max hp, i max mp, b, S guild, b level, S tag. */
        private Msg playerMsg(World.Hero h) {
            return new Msg(100).i(h.id).i(h.id).str(h.name).b(h.dirByte()).s(h.x).s(h.y)
                .i(h.hp).i(h.mp).i(h.maxHp).i(h.maxMp).b(0).str("").b(h.level).str("");
        }

        private void broadcast(Msg m) { broadcastFrom(hero, m); }

        void broadcastFrom(World.Hero from, Msg m) {
            for (Session s : sessions) {
                if (s != this && s.hero != null && s.hero.map == from.map) s.send(m);
            }
        }
    }
}
