package unnamed;

/**
 * Describes one ranked player entry and renders its tag line as marked-up text.
 */
public final class PlayerTag {

    public int rank;
    public String playerName;
    public String guild;
    public String titleText;
    public byte camp;
    public int score;
    public String prefix = "";
    public ItemAmount reward;
    public String note;

    public final String toString() {
        // The sum of camp and rank picks the tag: a positive sum chooses the first tag, and camp 0
        // with rank 0 gives 0, choosing the second.
        String tag = (this.camp + this.rank) > 0 ? "/Y0xffffff[玩家]y/" : "/Y0xff0000[系统]y/";
        String head = tag + "/Y0xfc9b02(" + this.playerName
                + ")";
        // The guild text is appended directly after the closing parenthesis, before the final y/
        // marker.
        return head + this.guild + "y/";
    }
}
