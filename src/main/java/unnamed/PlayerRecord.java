/*
 * List entry with id and race at -1 and an empty title; other fields stay zero, false or null
 * until set.
 */
package unnamed;

public final class PlayerRecord {
    public int id;
    public String guildName;
    public byte rank;
    public byte job;
    public String title;
    public boolean online;
    public int level;
    public byte race;

    public PlayerRecord() {
        this.id = -1;
        this.race = -1;
        this.title = "";
    }
}
