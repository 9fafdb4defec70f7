/*
 * Holds socket and gem data for an item: hole counts, a star count, two parallel gem slots (level,
 * value, kind, bonus) and a vector of description entries. describeGems and joinDescriptions
 * render these as newline-separated text, and getHintLines and getGemLines split that text into
 * lines, returning null when it is blank. getBonus and sumEffect add up numbers by gem kind or by
 * entry map id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class StarInfo {
    public byte holes;
    public byte maxHoles;
    public byte stars;
    public byte gemLevels[];
    public byte gemValues[];
    public int gemBonuses[];
    public int gemKinds[];
    public Vector descriptions;
    public Vector effects = new Vector();
    public Vector extras = new Vector();
    public String notes = "";

    public StarInfo() {
        holes = 0;
        maxHoles = 0;
        stars = 0;
        // Each slot starts with level -1 to mark it empty, kind -1 and bonus 0.
        final int MAX_GEMS = 2;
        gemLevels = new byte[MAX_GEMS];
        gemValues = new byte[MAX_GEMS];
        gemKinds = new int[MAX_GEMS];
        gemBonuses = new int[MAX_GEMS];
        for (int i = 0; i < gemLevels.length; i++) {
            gemLevels[i] = -1;
            gemValues[i] = -1;
            gemKinds[i] = -1;
            gemBonuses[i] = 0;
        }
        descriptions = new Vector(5);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Lỗ:").append(holes).append("/").append(maxHoles).append(" Sao:").append(stars).
                append("Ngôi sao Trình độ chuyên môn xác định ").append(describeGems()).
                append("Gem: ").append(joinDescriptions());

        return sb.toString();
    }

    public final Vector getHintLines() {
        String s;
        if (StringUtil.isBlank(s = describeGems())) {
            return null;
        } else {
            return StringUtil.split(s, "\n");
        }
    }

    /**
     * Each slot with level >= 0 adds "kind: valueCấpgrade bonus\n". Value 3, level 2 and bonus 15
     * give "…: 3CấpTinh vi 15\n". An empty slot rolls back to prev, and a level above 4 reads
     * "Không".
     */
    public final String describeGems() {
        String s = "";
        for (int i = 0; i < gemLevels.length; i++) {
            String prev = s;
            s = new StringBuffer().append(s).append(AttrNames.nameOf(gemKinds[i])).append(": ").toString();
            if (gemLevels[i] >= 0) {
                String s2 = new StringBuffer().append(s).append(gemValues[i]).append("Cấp").toString();
                String s3, s1;
                switch (gemLevels[i]) {
                    case 0:
                        s3 = "Bình thường";
                        break;

                    case 1:
                        s3 = "Tuyệt vời";
                        break;

                    case 2:
                        s3 = "Tinh vi";
                        break;

                    case 3:
                        s3 = "Tuyệt vời";
                        break;

                    case 4:
                        s3 = "Hoàn hảo";
                        break;

                    default:
                        s3 = "Không";
                        break;
                }
                s1 = new StringBuffer().append(s2).append(s3).toString();
                s = new StringBuffer().append(s1).append(" ").append(gemBonuses[i]).append("\n").toString();
            } else {
                s = prev;
            }
        }

        return s;
    }

    public final Vector getGemLines() {
        String s;
        if (StringUtil.isBlank(s = joinDescriptions())) {
            return null;
        } else {
            return StringUtil.split(joinDescriptions(), "\n");
        }
    }

    /**
     * Each entry's string value is followed by a newline, and a blank result becomes "".
     */
    private String joinDescriptions() {
        String s = "";
        for (Enumeration e = descriptions.elements(); e.hasMoreElements();) {
            s = new StringBuffer().append(s).append(e.nextElement()).append("\n").toString();
        }

        if (StringUtil.isBlank(s)) {
            s = "";
        }

        return s;
    }

    /**
     * This returns the bonus of the first slot whose kind equals key, or 0 if there is none.
     */
    public final int getBonus(short key) {
        if (gemKinds == null || gemBonuses == null) {
            return 0;
        }
        for (int i = 0; i < gemKinds.length; i++) {
            if (gemKinds[i] == key) {
                return gemBonuses[i];
            }
        }

        return 0;
    }

    /**
     * Entries are cast to ListEntry, null entries are skipped, and the level of each entry whose
     * mapId matches is added up.
     */
    public final int sumEffect(short mapId) {
        if (descriptions == null) {
            return 0;
        }
        int sum = 0;
        Enumeration e = descriptions.elements();
        ListEntry e2 = null;
        while (e.hasMoreElements()) {
            e2 = null;
            if ((e2 = (ListEntry) e.nextElement()) != null && e2.mapId == mapId) {
                sum += e2.level;
            }
        }
        return sum;
    }
}
