// Stand-in for the game's server, NOT the real one: a small test double written from the client's
// reader code. This file answers the system menu's requests: traffic settings, the model
// download, customer service, account security, experience and the client's error reports.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The client reads no reply of its own to customer service (35), account security (1270, 1280, 1290)
 * or experience (1412): the stand-in answers with the server notices the client reads anyway, a
 * ticker line (30), a help page (430), a prompt (220) or a text form (881). The prompt and the form
 * come back on the opcode they carry; the stand-in picks 1271 and 1281, which the client sends for
 * nothing else.
 */
final class SystemJobs implements StandinServer.Jobs {
    static final short NEW_PASSWORD = 1271, SECURITY_CODE = 1281;

    public boolean handle(StandinServer.Session s, short op, DataInputStream in) throws IOException {
        World w = s.world();
        World.Hero h = s.hero;
        switch (op) {
            case 1155: h.playersShown = in.readByte(); return true;      // SettingsScreen: players shown
            case 1156: h.modelDownload = in.readByte(); return true;     // model download on/off (Player.channel)
            case 35: w.questions.add(s.account + ": " + in.readUTF()); return true;
            case 7:
                w.reports.add(s.account + ": " + in.readUTF());
                System.out.println("[standin] error report " + w.reports.get(w.reports.size() - 1));
                return true;
            case 1412:
                s.send(text("Kinh nghiệm: " + h.exp + "/" + h.level * 100 + ", cấp " + h.level));
                return true;
            case 1290: {
                World.Account a = w.account(s.account);
                s.send(new StandinServer.Msg(430).str("Tài khoản " + a.name).str("Nhân vật: " + a.heroes.size()
                    + "\nMật khẩu bảo mật: " + (a.securityCode == null ? "chưa đặt" : "đã đặt")));
                return true;
            }
            case 1280:                                                   // 220 type 2 with one text field
                s.send(new StandinServer.Msg(220).b(2).str("Mật khẩu bảo mật (4-8 ký tự)").str("Mật khẩu bảo mật")
                    .s(SECURITY_CODE).b(0).s(0).b(1).str("Mật khẩu"));
                return true;
            case SECURITY_CODE: {                                        // b result, S prompt, S text
                boolean ok = in.readByte() == 1;
                in.readUTF();
                String code = in.readUTF();
                ok &= code.length() >= 4 && code.length() <= 8;
                if (ok) w.account(s.account).securityCode = code;
                s.send(text(ok ? "Đã lưu mật khẩu bảo mật" : "Mật khẩu bảo mật không thay đổi"));
                return true;
            }
            case 1270:                                                   // 881: a text form sent back on 1271
                s.send(new StandinServer.Msg(881).s(NEW_PASSWORD).str("Thay đổi mật khẩu").str("Mật khẩu mới (2-16 ký tự)")
                    .str(s.account).i(h.id));
                return true;
            case NEW_PASSWORD: {                                         // i code, S account, S text
                in.readInt();
                in.readUTF();
                boolean ok = w.changePassword(s.account, in.readUTF());
                s.send(text(ok ? "Mật khẩu đã được thay đổi" : "Mật khẩu phải dài 2-16 ký tự"));
                return true;
            }
        }
        return false;
    }

    /** 30: a line in the HUD ticker. */
    private static StandinServer.Msg text(String line) {
        return new StandinServer.Msg(30).b(0).str(line);
    }

    /**
     * The .mdl of a model id some map sprite uses (73 type 2, asked while Player.channel is 1), or null.
     * No art: version 0, one texture named blank.blp (the client loads the jar's /blank.blz), one bone
     * of one tile and 27 one-part actions, the states the client's sprites take.
     */
    static byte[] model(World w, int id) {
        boolean used = false;
        for (World.Area a : w.areas.values()) for (World.Thing t : a.things) used |= t.type != 4 && t.model == id;
        if (!used) return null;
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(new byte[] {0, 1, 0, 9}, 0, 4);
        m.write("blank.blp".getBytes(), 0, 9);
        m.write(new byte[] {1, 1, 0, 0, 0, 0, 27}, 0, 7);
        for (int i = 0; i < 27; i++) m.write(new byte[] {1, 0, 0x40, 0}, 0, 4);
        return m.toByteArray();
    }
}
