/*
 * Maps numeric ids to display names through one static Hashtable keyed by Integer. The table
 * starts empty, so nameOf returns only fallback names until register has filled it, and ids that
 * register never adds still fall back afterwards.
 */
package unnamed;

import java.util.Hashtable;

public final class AttrNames {
    private static Hashtable names;

    static {
        names = new Hashtable();
    }

    public static String nameOf(int id) {

        String ret;
        // A fresh Integer finds the stored entry because Hashtable matches keys with equals and
        // hashCode, not by identity.
        if ((ret = (String)names.get(new Integer(id))) == null) {
            // Fallback is the fixed prefix followed by the id, so an unregistered id 3 gives the
            // prefix then "3".
            return "Bất động sản" + id;
        }
        return ret;
    }

    /**
     * put replaces any existing value, so calling this more than once leaves the same contents.
     */
    public static void register() {
        names.put(new Integer(2), "Lực");
        names.put(new Integer(4), "Trí");
        names.put(new Integer(6), "Nhanh");
        names.put(new Integer(8), "Aura");
        names.put(new Integer(10), "Khí máu giá trị");
        names.put(new Integer(12), "Tinh khí giá trị");
        names.put(new Integer(14), "t\u1EA5n c\u00F4ng");
        names.put(new Integer(16), "ph\u00F2ng th\u1EE7");
        names.put(new Integer(18), "Pháp công");
        names.put(new Integer(20), "pháp th\u1EE7");
        names.put(new Integer(22), "Thâm nhập giá trị");
        names.put(new Integer(24), "B\u1EA1o kích");
        names.put(new Integer(26), "Tỷ lệ vật chất kháng");
        names.put(new Integer(28), "Lượt Rating");
        names.put(new Integer(30), "Hit");
        names.put(new Integer(32), "Dodge Đánh giá");
        names.put(new Integer(34), "Dodge tỷ lệ");
        names.put(new Integer(36), "Crit Đánh giá");
        names.put(new Integer(38), "Crit tỷ lệ");
        names.put(new Integer(40), "Cấp miễn phí nổ");
        names.put(new Integer(42), "Tỷ lệ miễn phí bùng nổ");
        names.put(new Integer(44), "Giảm tốc độ kháng");
        names.put(new Integer(46), "Cơ thể kháng cự cố định");
        names.put(new Integer(48), "Chóng mặt sức đề kháng");
        names.put(new Integer(50), "Frantic kháng");
        names.put(new Integer(52), "Đóng cửa lời nguyền kháng");
        names.put(new Integer(86), "Khí máu phục hồi");
        names.put(new Integer(88), "Cốt phục hồi");
        // Ids 90, 92 and 102 repeat the texts of 10, 12 and 38; the keys differ, so both entries
        // of each pair are kept.
        names.put(new Integer(90), "Khí máu giá trị");
        names.put(new Integer(92), "Tinh khí giá trị");
        names.put(new Integer(102), "Crit tỷ lệ");
    }
}
