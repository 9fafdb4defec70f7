/*
 * Lets the player assign skills, items and horses to a row of shortcut slots, using two modes. In
 * mode 1 the item grid shows the current slots from SlotManager.buildItems. Confirming a slot
 * switches to mode 2, where a chooser grid lists the SlotManager.mergeLists entries. Confirming
 * there writes the choice through SlotManager.setSlot, rebuilds the slot grid and returns to mode
 * 1. Each Slot carries a Byte type in value (0 skill, 1 item, 2 horse) and an index whose meaning
 * depends on the mode. update must run before paint, release or setMode, because it creates the
 * grids, label and pager they dereference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShortcutScreen extends UiScreen {
    private String hintText;
    private ItemGridPanel skillGrid;
    private ItemGridPanel itemGrid;
    private ItemGridPanel shortcutGrid;
    /**
     * Current mode: 1 edits the slot row and 2 shows the chooser. It starts at 1, and only setMode
     * and release change it.
     */
    private byte mode;
    private FrameWindow hintLabel;
    private TextPager descPanel;
    /**
     * Anchor for the skill-row caption and the [I] to [III] labels, set in update.
     */
    private int panelX;
    private int panelY;

    public ShortcutScreen() {
        this.hintText = "Hãy để các phím tắt";
        this.mode = 1;
    }
    
    @Override
    public final void tick() {
        // Calls enableInput on every tick, while update calls disableInput once when it builds the
        // screen.
        Player.instance.enableInput();
    }

    /**
     * Codes 12000 and 13000 act alike as a confirm in both modes. Code 14000 clears the pager and
     * recomputes the description for the current selection. Any other code is ignored.
     */
    public final void setMode(int n) {
        if (mode == 1) {
            switch (n) {
                case 12000:
                case 13000: {
                    // Built only on the first opening and reused afterwards, so mergeLists is read
                    // only when the grid is created.
                    if (this.shortcutGrid == null) {
                        this.shortcutGrid = new ItemGridPanel( GraphicUtil.margin - 3, GraphicUtil.bottomInset + -5, GraphicUtil.contentWidth, 100, 20, 20, 8, SlotManager.mergeLists(), this);
                    }
                    this.shortcutGrid.focus();
                    this.shortcutGrid.showScrollBar = true;
                    this.shortcutGrid.setPadding(1);
                    this.mode = 2;
                    this.hintLabel.title = "Lựa chọn chức năng";
                    this.updateDescription();
                    break;
                }
                case 14000: {
                    this.descPanel.setText("");
                    this.updateDescription();
                    break;
                }
            }
        } else if (mode == 2) {
            switch (n) {
                case 12000:
                case 13000: {
                    Slot slot = this.shortcutGrid.items[this.shortcutGrid.selectedIndex];
                    // The target position is the slot grid's current selection, narrowed to a
                    // byte; for example, a selection on the third slot gives 2.
                    final byte byteValue = (byte)this.itemGrid.selectedIndex;
                    // An empty chooser cell passes type 0 with a null value for the target slot.
                    if (slot == null) {
                        SlotManager.setSlot((byte)0, null, (byte)byteValue);
                    }
                    else {
                        // In mode 2, slot.index is a position. For example, an entry of type 1
                        // with index 3 assigns GameItemManager.ownedItems[3], while type 2 treats
                        // the index as a horse id.
                        final byte byteValue2 = ((Byte)slot.value).byteValue();
                        if (byteValue2 == 0) {
                            SlotManager.setSlot(byteValue2, SkillHandler.activeSkills.elementAt(slot.index), byteValue);
                        }
                        else if (byteValue2 == 1) {
                            SlotManager.setSlot(byteValue2, GameItemManager.ownedItems[slot.index], byteValue);
                        }
                        else if (byteValue2 == 2) {
                            SlotManager.setSlot(byteValue2, HorseManager.findHorseById(slot.index), byteValue);
                        }
                    }
                    // Rebuilding from buildItems makes the slot grid show the new assignment
                    // before the screen returns to mode 1.
                    this.itemGrid.setItems(SlotManager.buildItems());
                    this.mode = 1;
                    this.hintLabel.title = this.hintText;
                    break;
                }
                case 14000: {
                    this.descPanel.setText("");
                    this.updateDescription();
                    break;
                }
            }
        }
    }
    
    /**
     * Takes the focused slot from the grid of the current mode and dispatches on its type byte.
     * Empty cells and types other than 0 to 2 leave the pager unchanged.
     */
    private void updateDescription() {
        Slot slot = null;
        byte byteValue = -1;
        if (this.mode == 1) {
            if ((slot = this.itemGrid.items[this.itemGrid.selectedIndex]) == null) {
                return;
            }
            byteValue = ((Byte)slot.value).byteValue();
        }
        else if (this.mode == 2) {
            // Only mode 2 checks the selection against the array length; mode 1 indexes itemGrid
            // directly.
            if (this.shortcutGrid.selectedIndex >= this.shortcutGrid.items.length) {
                return;
            }
            if ((slot = this.shortcutGrid.items[this.shortcutGrid.selectedIndex]) == null) {
                return;
            }
            byteValue = ((Byte)slot.value).byteValue();
        }
        final byte b = byteValue;
        if (b == 0) {
            final Slot slot2 = slot;
            final ShortcutScreen shortcutScreen = this;
            if (slot2 != null) {
                // In mode 1, slot.index is matched against skillId across allSkills, while in mode
                // 2 it is a position in activeSkills.
                if (shortcutScreen.mode == 1) {
                    for (int i = 0; i < SkillHandler.allSkills.size(); i++) {
                        final SkillInfo skillInfo = (SkillInfo)SkillHandler.allSkills.elementAt(i);
                        if (skillInfo.skillId == slot2.index) {
                            // The iconName field serves as a cache of the description followed by
                            // the cast info. It is built the first time it is empty and reused on
                            // later calls.
                            if (skillInfo.iconName.equals("")) {
                                final StringBuffer sb = new StringBuffer();
                                sb.append(skillInfo.description);
                                sb.append("\n");
                                skillInfo.appendCastInfo(sb);
                                skillInfo.iconName = sb.toString();
                                shortcutScreen.descPanel.setText(skillInfo.iconName);
                                break;
                            }
                            shortcutScreen.descPanel.setText(skillInfo.iconName);
                        }
                    }
                }
                else if (shortcutScreen.mode == 2 && slot2.index < SkillHandler.activeSkills.size()) {
                    final SkillInfo skillInfo2 = (SkillInfo)SkillHandler.activeSkills.elementAt(slot2.index);
                    if (skillInfo2 == null) {
                        return;
                    }
                    if (skillInfo2.iconName.equals("")) {
                        final StringBuffer sb2 = new StringBuffer();
                        sb2.append(skillInfo2.description);
                        sb2.append("\n");
                        skillInfo2.appendCastInfo(sb2);
                        skillInfo2.iconName = sb2.toString();
                        shortcutScreen.descPanel.setText(skillInfo2.iconName);
                    }
                    shortcutScreen.descPanel.setText(skillInfo2.iconName);
                }
            }
        }
        else if (b == 1) {
            this.showItemDesc(slot);
        }
        else if (b == 2) {
            this.showHorseDesc(slot);
        }
    }
    
    /**
     * Resolves the item in one of two ways: a search by itemId in mode 1, or a direct index with a
     * bounds check in mode 2. It then shows the text from describeTimedItem.
     */
    private void showItemDesc(final Slot slot) {
        if (slot == null) {
            System.out.println("UISetShortCut.initItemDesc() grid  null");
            return;
        }
        GoodsInfo item = null;
        if (this.mode == 1) {
            for (int i = 0; i < GameItemManager.ownedItems.length; ++i) {
                final GoodsInfo item2 = GameItemManager.ownedItems[i];
                if (item2 != null && item2.itemId == slot.index) {
                    item = item2;
                    break;
                }
            }
        }
        else if (this.mode == 2) {
            if (slot.index >= GameItemManager.ownedItems.length) {
                return;
            }
            item = GameItemManager.ownedItems[slot.index];
        }
        if (item == null) {
            System.out.println("UISetShortCut.initItemDesc()  item null");
            return;
        }
        this.descPanel.setText(ItemInfoPanel.describeTimedItem(item));
    }
    
    /**
     * In both modes, a horse is matched by comparing the Bag's count field to slot.index; if
     * nothing matches, the pager keeps its previous text.
     */
    private void showHorseDesc(final Slot slot) {
        if (slot == null) {
            System.out.println("UISetShortCut.initHorseDesc() grid null");
            return;
        }
        Bag horse = null;
        for (int i = 0; i < HorseManager.horses.length; ++i) {
            final Bag horse2 = HorseManager.horses[i];
            if (horse2 != null && horse2.count == slot.index) {
                horse = horse2;
                break;
            }
        }
        if (horse == null) {
            return;
        }
        this.descPanel.setText("/Y0xf5e2a8" + horse.text + "y/");
    }
    
    public final void paint(final Graphics graphics) {
        this.hintLabel.paint(graphics);
        // The hint label is drawn in every mode. Mode 1 adds the skill row, its labels and the
        // slot grid, while mode 2 adds only the pager and the chooser.
        if (this.mode == 1) {
            if (this.skillGrid != null) {
                this.skillGrid.paint(graphics);
                final ItemGridPanel skillGrid = this.skillGrid;
                final SpriteSheet sheet = GameResources.sheets[13];
                // Draws one icon from sheet 13 per placeholder. A one-column grid stacks them at y
                // + i*(cellHeight+padding) + 7 using frame i+1. A seven-column grid spreads them
                // at x + i*(cellWidth+padding) + 9 using frame i+2.
                for (int i = 0; i < skillGrid.items.length; ++i) {
                    if (skillGrid.columns == 1) {
                        UiScreen.drawImage(graphics, sheet.getFrame(i + 1), skillGrid.x + 10, skillGrid.y + i * skillGrid.cellHeight + i * skillGrid.padding + 7, 20);
                    }
                    else if (skillGrid.columns == 7) {
                        UiScreen.drawImage(graphics, sheet.getFrame(i + 2), skillGrid.x + i * skillGrid.cellWidth + 9 + skillGrid.padding * i, skillGrid.y + 7, 20);
                    }
                }
            }
            graphics.setColor(16771584);
            UiScreen.drawString(graphics, "thanh Kỹ năng", this.panelX, this.panelY + 5, 20);
            UiScreen.drawString(graphics, "[I]", this.panelX + 10, this.panelY + 25, 20);
            UiScreen.drawString(graphics, "[II]", this.panelX + 10, this.panelY + 48, 20);
            UiScreen.drawString(graphics, "[III]", this.panelX + 10, this.panelY + 72, 20);
            if (this.itemGrid != null) {
                // The pager is painted before the grid, so the grid draws over it where the two
                // overlap.
                this.paintDescPanel(graphics);
                this.itemGrid.paint(graphics);
            }
        }
        else if (this.mode == 2 && this.shortcutGrid != null) {
            this.paintDescPanel(graphics);
            this.shortcutGrid.paint(graphics);
        }
    }
    
    private void paintDescPanel(final Graphics graphics) {
        graphics.setColor(16114344);
        this.descPanel.paint(graphics);
    }
    
    @Override
    public final void update() {
        // Builds every widget fresh on each call. The skill row gets seven empty placeholder slots
        // and no selected cell, while the slot grid takes focus 20 pixels below the anchor.
        this.panelX = 20;
        this.panelY = 40;
        this.skillGrid = new ItemGridPanel(60, this.panelY, 24, 18, 23, 7, (Slot[])createSlots());
        this.skillGrid.showScrollBar = false;
        this.skillGrid.selectedIndex = -1;
        this.itemGrid = new ItemGridPanel(60, this.panelY + 20, 158, 70, 18, 23, 7, SlotManager.buildItems(), this);
        this.itemGrid.showScrollBar = false;
        this.itemGrid.focus();
        Player.instance.disableInput();
        this.hintLabel = new FrameWindow((byte)54, this.hintText);
        this.descPanel = new TextPager();
        this.descPanel.x = 25;
        this.descPanel.y = 155;
        // The pager starts 25 pixels from the left and is the design width minus 45 wide.
        this.descPanel.width = (short)(GameScreen.designWidth - 45);
        this.descPanel.height = 150;
        this.updateDescription();
    }
    
    /**
     * Returns seven empty slots, one for each placeholder cell in the skill row.
     */
    private static Slot[] createSlots() {
        final Slot[] array = new Slot[7];
        for (int i = 0; i < array.length; ++i) {
            array[i] = new Slot();
        }
        return array;
    }
    
    @Override
    public final void release() {
        // In each mode, the focused grid reads input first. Key code 10 then closes the screen in
        // mode 1, or goes back to mode 1 in mode 2.
        if (this.mode == 1) {
            if (this.itemGrid != null) {
                this.itemGrid.handleInput();
            }
            final ShortcutScreen shortcutScreen = this;
            if (KeyState.consumeKey(10, true)) {
                shortcutScreen.closeScreen();
            }
        }
        else if (this.mode == 2) {
            if (this.shortcutGrid != null) {
                this.shortcutGrid.handleInput();
            }
            if (KeyState.consumeKey(10, true)) {
                this.mode = 1;
                // Going back restores the title but keeps the chooser grid for the next opening.
                this.hintLabel.title = "Hãy để các phím tắt";
            }
        }
        // The pager advances and KeyState.clearKeys runs last, after the grids and the back key
        // have read this frame's input.
        this.descPanel.advance();
        KeyState.clearKeys();
    }
}
