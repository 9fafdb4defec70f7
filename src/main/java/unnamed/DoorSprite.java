/*
 * A world door that stops the player on its trigger square and either opens a transition or
 * explains why entry is refused. The constructor loads one shared door model lazily. reset runs
 * the trigger test: it re-arms the door while the player stands outside the square, and inside it
 * checks faction and level in turn. Passing every check sets game state 9. draw paints the model
 * three times in a row whose direction comes from rotation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Door placed in the world as sprite type 4. It checks faction and level when the player steps
 * into its 50x50 trigger square.
 */
public final class DoorSprite extends SpriteObject
{
    /**
     * Model shared by every door; only the first constructor call loads it from /door.mdl, and
     * later instances reuse its first action.
     */
    private static Sprite doorModel;
    private AnimatedNode modelSprite;
    /**
     * Re-armed only while the player is outside the trigger square. It is cleared after each
     * refusal, so a refusal message shows once per entry into the square rather than on every
     * call.
     */
    public boolean ready = false;
    public byte rotation = 0;
    public byte minLevel;
    public byte maxLevel;
    public byte faction;
    /**
     * Set before the faction and level checks run, so it names the last door the player triggered
     * even when entry was refused.
     */
    public static DoorSprite activeDoor;
    
    public DoorSprite() {
        super();
        this.modelSprite = new AnimatedNode();
        if (DoorSprite.doorModel == null) {
            final ModelFile mdl = new ModelFile();
            mdl.loadFromPath("/door.mdl");
            DoorSprite.doorModel = mdl.actions[0];
        }
        this.modelSprite.currentSprite = DoorSprite.doorModel;
        super.direction = 4;
    }
    
    public final void reset() {
        this.modelSprite.update();
        // The player's posY and width are tested against a 50 by 50 square that starts 25 below
        // this door's posY and width values.
        final boolean locked = Player.instance != null && GraphicUtil.isInRect(Player.instance.posY, Player.instance.width, this.posY - 25, this.width - 25, 50, 50);
        if (locked) {
            // Entry is only judged while the game state is 0, the door is armed, and
            // MoveController reports this door at its target.
            if (GameController.getState() != 0 || !this.ready || !MoveController.isAtTarget(this)) {
                return;
            }
            if (Player.instance != null) {
                DoorSprite.activeDoor = this;
                // Faction 2 admits every category and faction 3 refuses all of them. Any other
                // value admits only a player whose categoryIndex equals it.
                if (Player.instance.categoryIndex != this.faction && this.faction != 2 || this.faction == 3) {
                    String faName = "";
                    // Only factions 0 and 1 get a name, so other refused factions show the message
                    // with an empty name.
                    if (this.faction == 0) {
                        faName = "Wu gia đình";
                    }
                    else if (this.faction == 1) {
                        faName = "Yaozu";
                    }
                    final ChatChannel msg = UIManager.createDialog("Đây là" + faName + "Tắt hạn, bạn không thể đi ~~", 3000);
                    msg.enabled = false;
                    this.ready = false;
                    return;
                }
                // Both level bounds are inclusive. With minLevel 10 and maxLevel 20, extraX 9 and
                // 21 are refused, while 10 and 20 pass.
                if (Player.instance.extraX < this.minLevel) {
                    final ChatChannel msg2 = UIManager.createDialog(new StringBuffer().append("Nơi này là nguy hiểm cho đến khi bạn sửa chữa để nâng cấp lên").append(this.minLevel).append("Cấp trước khi họ bước vào ~").toString(), 3000);
                    msg2.enabled = false;
                    this.ready = false;
                    return;
                }
                if (Player.instance.extraX > this.maxLevel) {
                    final ChatChannel msg3 = UIManager.createDialog(new StringBuffer().append("Bạn đã vượt quá").append(this.maxLevel).append("Mức độ thực hành là không phù hợp ở đây ~").toString(), 3000);
                    msg3.enabled = false;
                    this.ready = false;
                    return;
                }
                GameController.setState((byte)9);
            }
        }
        else {
            this.ready = true;
        }
    }
    
    public final void draw(final Graphics g, final int ax, final int ay) {
        // The tooltip sits 40 pixels above the door's anchor at ax + posY, ay + width.
        if (this.tooltip != null) {
            GraphicUtil.drawShadowText(g, this.tooltip, ax + this.posY, ay + super.width - 40, 16776960, 0, 17);
        }
        final int cx = ax + this.posY;
        final int cy = ay + super.width;
        int deltaX = 0;
        int deltaY = 0;
        // Picks the step between the three copies. Rotation 0 gives a horizontal row at x-20, x,
        // x+20. Rotation 1 gives a vertical column. Rotation 2 gives a diagonal from (x+20, y-20)
        // to (x-20, y+20), and rotation 3 gives the opposite diagonal. Any other value leaves both
        // steps at 0, so all three copies overlap.
        switch (this.rotation) {
            case 0: {
                deltaX = 20;
                break;
            }
            case 1: {
                deltaY = 20;
                break;
            }
            case 2: {
                deltaX = -20;
                deltaY = 20;
                break;
            }
            case 3: {
                deltaX = 20;
                deltaY = 20;
                break;
            }
        }
        this.paintPart(g, cx - deltaX, cy - deltaY);
        this.paintPart(g, cx, cy);
        this.paintPart(g, cx + deltaX, cy + deltaY);
    }
    
    private void paintPart(final Graphics g, final int x, final int y) {
        if (this.modelSprite != null) {
            this.modelSprite.draw(g, x, y, false);
        }
    }
}
