/*
 * Holds an id, name, rank byte and level, and turns the rank byte into a display title.
 */
package unnamed;

public final class GuildRank {

    public int id;
    public String name;
    public byte rank;
    public byte level;

    public final String getRankTitle() {
        // Any rank outside 0 to 4, including negative bytes, keeps this default, so it gets the
        // same title as rank 0.
        String title = "Bang phó";
        switch (rank) {
            case 0: {
                title = "Bang phó";
                break;
            }
            case 1: {
                title = "Elite";
                break;
            }
            case 2: {
                title = "Anh Cả";
                break;
            }
            case 3: {
                title = "Quản lí";
                break;
            }
            case 4: {
                title = "Bang chủ";
                break;
            }
        }
        return title;
    }
}
