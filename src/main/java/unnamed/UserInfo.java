/*
 * Holds a user's rank, nickname, gender byte and motto, which starts empty rather than null.
 */
package unnamed;

public final class UserInfo {
    public int rank;
    public String nickname;
    public byte gender;
    public String motto = "";
}
