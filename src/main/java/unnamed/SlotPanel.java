/*
 * Draws four character panels from the menu model and keeps them in a ring that can be rotated.
 * setSlots fills the panels from a list of Faction entries and marks which are in use; paint
 * places them by the layout and animates the one at the highlighted index, layout 1 index 0 or
 * layout 0 index 2. shiftForward and shiftBack rotate the panels together with their filled flags,
 * changing which one sits at the highlighted index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SlotPanel {

    private AnimatedNode[] panels;
    /**
     * Per-panel x and y pairs; layout 0 uses only the y value and computes x itself.
     */
    private int[][] positions;
    private boolean[] filled = new boolean[4];
    ModelFile menu;
    public byte selected = 0;
    public byte layout;
    private int baseX;

    public SlotPanel(int[][] positions, int baseX, int extra) {
        this.baseX = baseX;
        this.positions = positions;
        this.panels = new AnimatedNode[4];

        for (int i = 0; i < this.panels.length; ++i) {
            this.panels[i] = new AnimatedNode();
            this.filled[i] = false;
        }

        this.menu = new ModelFile();
        this.menu.loadFromPath("/login.mdl");
    }

    public final void setSlots(Vector slots) {
        // At most four entries are supported, since element i goes into panels[i].
        int length = slots.size();

        int i;
        for (i = 0; i < 4; ++i) {
            // Clearing all flags first means panels past the list size draw as empty, though they
            // keep their old sprites.
            this.filled[i] = false;
        }

        for (i = 0; i < length; ++i) {
            Faction slot;
            if ((slot = (Faction) slots.elementAt(i)) != null) {
                AnimatedNode node;
                (node = this.panels[i]).setSpriteSet(GameResources.getArtistModel(slot.slot));
                node.ensureLayer();
                ((Widget) node.layer).faction = slot;

                for (int k = 0; k < slot.skills.length; ++k) {
                    GoodsInfo item;
                    if ((item = slot.skills[k]) == null) {
                        // Position 1 with no item falls back to the faction's tier and slot.
                        if (k == 1) {
                            node.layer.setFactionSlot(slot.tier, slot.slot);
                        }
                    } else {
                        Widget layer = node.layer;
                        byte equipSlot = item.equipSlot;
                        byte enhanceLevel = item.enhanceLevel;
                        byte reqLevel = item.reqLevel;
                        // The item's own equip slot is checked, which may differ from k.
                        if (slot.skills[equipSlot] == null) {
                            if (equipSlot == 1) {
                                layer.setFactionSlot(slot.tier, slot.slot);
                            }
                        } else {
                            layer.setEntry(layer.resolveEntry(equipSlot, enhanceLevel, reqLevel));
                        }
                    }
                }

                this.filled[i] = true;
            }
        }

    }

    public final void paint(Graphics canvas) {
        ModelFile model = this.menu;
        byte action = this.selected;
        // Draws the background action chosen by selected, 16 pixels lower in layout 1.
        model.actions[action].drawFrame(canvas, this.baseX, 94 + (this.layout == 1 ? 16 : 0), 0, false);
        model.actions[action].advance();
        canvas.setColor(0);
        int columnX = 4;

        for (int i = 0; i < this.panels.length; ++i) {
            if (this.panels[i] != null) {
                int x = this.positions[i][0];
                int y = this.positions[i][1];
                columnX += 40;
                if (this.layout == 0) {
                    // In layout 0, x grows by 40 per panel: 44, 84, 124, then 164 plus 16 for the
                    // last panel, which gives 180.
                    x = columnX;
                    y -= 3;
                    if (i == 3) {
                        x += 16;
                    }
                }

                if (this.filled[i]) {
                    if (this.layout == 1 && i == 0 || this.layout == 0 && i == 2) {
                        // Only the highlighted panel advances its animation; the others are held
                        // at frame 0 each paint.
                        this.panels[i].update();
                        this.menu.actions[2].drawFrame(canvas, x, y, 0, false);
                    } else {
                        this.panels[i].frameIndex = 0;
                        this.menu.actions[3].drawFrame(canvas, x, y, 0, false);
                    }

                    this.panels[i].draw(canvas, x, y, false);
                } else {
                    this.menu.actions[3].drawFrame(canvas, x, y, 0, false);
                }

                // selection marker over the highlighted slot
                if (this.layout == 1 && i == 0 || this.layout == 0 && i == 2) {
                    this.menu.actions[4].drawFrame(canvas, x, y, 0, false);
                    this.menu.actions[4].advance();
                }
            }
        }

    }

    public final void shiftForward() {
        AnimatedNode lastPanel = this.panels[3];
        boolean lastFilled = this.filled[3];

        // Rotates right: [a, b, c, d] becomes [d, a, b, c].
        for (int i = 3; i > 0; --i) {
            this.panels[i] = this.panels[i - 1];
            this.filled[i] = this.filled[i - 1];
        }

        this.panels[0] = lastPanel;
        this.filled[0] = lastFilled;
    }

    public final void shiftBack() {
        AnimatedNode firstPanel = this.panels[0];
        boolean firstFilled = this.filled[0];

        // Rotates left: [a, b, c, d] becomes [b, c, d, a].
        for (int i = 0; i <= 2; ++i) {
            this.panels[i] = this.panels[i + 1];
            this.filled[i] = this.filled[i + 1];
        }

        this.panels[3] = firstPanel;
        this.filled[3] = firstFilled;
    }
}
