/*
 * Displays the player's horses from HorseManager.horses, first as a list paged four at a time
 * (mode 0) and then as a detail view of one horse (mode 1) with five equipment slots and two rows
 * of five skill slots. release() reads keys each frame, moves selectedIndex or cursor, and opens
 * Menu screens; the command id chosen in a menu comes back through setMode. setMode then changes
 * local view state, calls HorseManager, sends a Packet, or opens a confirmation whose answer
 * returns through onResult or the three-argument onEvent. update() must run first, because it
 * registers the message handlers and builds the widgets that paint and release dereference; tick()
 * removes those registrations. Server messages handled in handlePacket change the shared horse
 * objects in place.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

public final class HorseStableScreen extends UiScreen implements ActionHandler, Callback, TaskHandler {

    /**
     * Frame whose frame id and title switch between 72 (list), 48 (detail) and 57 (equipping). It
     * is toggled once when a menu opens and again by setMode after the command.
     */
    private FrameWindow tabBar;
    /**
     * Static index into HorseManager.horses, so it keeps its value between openings of the screen.
     * Most commands and the dialog callbacks read it at the time they run rather than capturing
     * the horse.
     */
    public static byte selectedIndex;
    /**
     * Input box created on the first use of command 1760 and reused after that; onResult reads its
     * text.
     */
    private ConfirmBox nameInput;
    /**
     * One row panel per list position on the current page, addressed as horse index minus the
     * page's first index.
     */
    private TextRow[] horseInfoPanels = new TextRow[4];
    /**
     * Paged text panel for the detail view; key 21 advances its page.
     */
    private TextRow detailPanel;
    /**
     * Page of four horses shown in mode 0, recomputed from selectedIndex in release.
     */
    private byte listPage;
    /**
     * 0 shows the list and 1 the detail view; command 1710 sets 1 and the back key returns to 0.
     */
    private byte mode;
    // 0-4: equipment slots, 5-9: developed skills, 10-14: innate skills
    private byte cursor;
    /**
     * Screen x,y of the five equipment slots, alternating between a left column (x 43) and a right
     * column (x 180) with rows 15 px apart. The up/down moves in release and the tooltip flipping
     * depend on this zigzag order.
     */
    private int[][] slotPositions = new int[][]{{43, 50}, {180, 65}, {43, 80}, {180, 95}, {43, 110}};
    /**
     * Item detail popup, filled by command 1780 and drawn on top while showPopup is set.
     */
    private ItemInfoPanel popupManager;
    /**
     * Origin of the skill rows, set to 90,160 in update. The developed row is drawn at listY+3 and
     * the innate row at listY+26, with 22 px between slots.
     */
    private int listX;
    private int listY;
    /**
     * True while the BagPicker is shown for equipping; paint and release then hand off to
     * workPanel.
     */
    private boolean working;
    private boolean showPopup;
    /**
     * Animated model of the selected horse, created by command 1710.
     */
    private AnimatedNode horseView;
    /**
     * Created once with argument 4 and refreshed on later uses instead of being rebuilt.
     */
    private BagPicker workPanel;

    /**
     * Undoes the five registrations made in update and re-enables player input. The ids must match
     * those in update, or the screen stays registered for the ones left out.
     */
    public final void tick() {
        MessageBus.unregisterHandler((short) 1060, this);
        MessageBus.unregisterHandler((short) 1080, this);
        MessageBus.unregisterHandler((short) 1100, this);
        MessageBus.unregisterHandler((short) 1120, this);
        MessageBus.unregisterHandler((short) -421, this);
        Player.instance.enableInput();
    }

    /**
     * Runs a command id chosen from a Menu built in release. Ids of 10000 and above finish or
     * cancel the equipping panel. After the switch, any id below 10000 other than 0 toggles tabBar
     * again, to pair with the toggle done when the menu opened. Branches that return early skip
     * that toggle.
     */
    public final void setMode(int command) {
        switch (command) {
            case 0:
                this.tabBar.setBaseFrame();
                break;
            // Switches to the detail view. If the model is already cached it is applied
            // immediately with state 1; otherwise it is requested and delivered later to
            // horseView.
            case 1710:
                this.mode = 1;
                this.tabBar.setFrame((byte) 48);
                this.tabBar.title = "Con ng\u1ef1a b\u1ea5t \u0111\u1ed9ng s\u1ea3n";
                this.horseView = new AnimatedNode();
                this.horseView.ensureLayer();
                Bag viewedHorse;
                // An empty slot returns here, which also skips the closing tabBar toggle.
                if ((viewedHorse = HorseManager.horses[selectedIndex]) == null) {
                    return;
                }

                String modelPath;
                ModelFile model;
                // The model path is built from the horse's label, so a label "h1" gives "/h1.hmb".
                if ((model = GameResources.getCachedModel(modelPath = "/" + viewedHorse.label + ".hmb")) == null) {
                    ResourceLoader.requestResource(this.horseView.layer, modelPath, this.horseView);
                } else {
                    this.horseView.setSpriteSet(model);
                    this.horseView.setState(1);
                }
                break;
            case 1720:
                byte index = selectedIndex;
                if (HorseManager.horses != null && HorseManager.horses.length >= index) {
                    HorseManager.mountHorse(HorseManager.horses[index]);
                } else {
                    UIManager.createDialog("H\u00e3y ch\u1ecdn con ng\u1ef1a", 3000);
                }
                break;
            case 1730:
                HorseManager.dismount();
                break;
            case 1732:
                index = selectedIndex;
                if (HorseManager.horses != null && HorseManager.horses.length >= index) {
                    HorseManager.activateHorse(HorseManager.horses[index]);
                } else {
                    UIManager.createDialog("H\u00e3y ch\u1ecdn con ng\u1ef1a", 3000);
                }
                break;
            // Feeding is refused with a dialog when quality is already 100. Otherwise packet 1050
            // carries the horse's count as its id; handlePacket case 1060 later writes a new
            // quality value from the server.
            case 1740:
                Bag horse;
                if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length && (horse = HorseManager.horses[selectedIndex]) != null) {
                    if (horse.quality == 100) {
                        UIManager.createDialog("Ng\u1ef1a c\u1ee7a b\u1ea1n c\u00f3 \u0111\u1ea7y \u0111\u1ee7 r\u1ea5t", 3000);
                    } else {
                        Packet packet;
                        (packet = Packet.obtain((short) 1050)).writeInt(horse.count);
                        NetworkClient.send(packet);
                    }
                }
                break;
            case 1750:
                UIManager.openUI("UISetShortCut");
                break;
            // Fostering is refused for the horse being ridden, which is the one whose count equals
            // rideHorseId. Otherwise the number of hours is requested through nameInput.
            case 1760:
                if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length) {
                    if ((horse = HorseManager.horses[selectedIndex]) != null && horse.count == Player.instance.rideHorseId) {
                        UIManager.createDialog("C\u01b0\u1ee1i ng\u1ef1a trong ch\u0103m s\u00f3c nu\u00f4i d\u01b0\u1ee1ng, l\u1ea7n \u0111\u1ea7u ti\u00ean d\u01b0\u1edbi \u0111i xe", 3000);
                        break;
                    }

                    int maxHours = GameItemManager.countItems((byte) 0, 1670);
                    if (this.nameInput == null) {
                        this.nameInput = new ConfirmBox("Xin vui l\u00f2ng nh\u1eadp nu\u00f4i d\u01b0\u1ee1ng ch\u0103m s\u00f3c (gi\u1edd, 1" + maxHours + ")", "1", 2, 2, this);
                    }

                    // Shows the native input box; onResult switches the display back and sends the
                    // request.
                    this.showDisplayable(this.nameInput);
                } else {
                    UIManager.createDialogWithoutId("Kh\u00f4ng t\u00ecm th\u1ea5y con ng\u1ef1a");
                    return;
                }
                break;
            // Asks for confirmation with dialog id 23; a positive answer calls
            // HorseManager.endFoster in onEvent.
            case 1763:
                if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length && (horse = HorseManager.horses[selectedIndex]) != null) {
                    UIManager.showDialogDefault("/Y0x00ff00" + horse.title + "y/\u7684\u5bc4\u517b\u65f6\u95f4\u672a\u5230\uff0c\u60a8\u82e5\u63d0\u524d\u9886\u53d6\uff0c\u60a8\u5c06\u65e0\u6cd5\u5f97\u5230\u5168\u90e8\u5bc4\u517b\u7ecf\u9a8c\uff0c\u4e0d\u8db31\u5c0f\u65f6\u7684\u90e8\u5206\u5c06\u65e0\u5bc4\u517b\u7ecf\u9a8c\u3002\u60a8\u662f\u5426\u7ee7\u7eed\uff1f", (short) 23, null, this, true);
                }
                break;
            // A ridden horse and a fostering horse (state 1) each post their own bus event instead
            // of asking. Any other horse gets confirmation dialog 21, which leads to releaseHorse.
            case 1770:
                if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length && (horse = HorseManager.horses[selectedIndex]) != null) {
                    if (horse.count == Player.instance.rideHorseId) {
                        MessageBus.enqueue((short) -550, null);
                    } else if (horse.state == 1) {
                        MessageBus.enqueue((short) -560, null);
                    } else {
                        UIManager.showDialogDefault("\u60a8\u771f\u7684\u8981\u5c06\u60a8\u7684/Y0x00ff00" + horse.title + "y/\u653e\u751f\uff1f\u4e00\u65e6\u653e\u751f\uff0c\u60a8\u5c06\u6c38\u8fdc\u5931\u53bb\u5b83\uff01\u4f60\u786e\u5b9a\u8981\u653e\u751f\uff1f", (short) 21, null, this, true);
                    }
                }
                break;
            // The action depends on the cursor region. 0-4 fill and open the item popup. 5-9 show
            // the developed skill at cursor-5. 10-14 show the innate skill at cursor-10, so cursor
            // 12 shows slotLinks[2]. An empty slot gets a short generic dialog.
            case 1780:
                GoodsInfo item;
                if (this.cursor < 5) {
                    if ((item = this.getSelectedItem()) != null) {
                        this.popupManager.setItem(item, (byte) -1);
                        this.showPopup = true;
                    }
                } else if (getSelectedHorse() != null && this.cursor < 10 && getSelectedHorse().slotItems[this.cursor - 5] != null) {
                    UIManager.createDialogWithoutId(getSelectedHorse().slotItems[this.cursor - 5].description);
                } else if (getSelectedHorse() != null && this.cursor >= 10 && getSelectedHorse().slotLinks[this.cursor - 10] != null) {
                    UIManager.createDialogWithoutId(getSelectedHorse().slotLinks[this.cursor - 10].description);
                } else {
                    UIManager.createDialogWithoutId("Kh\u00f4ng.");
                }
                break;
            // Opens the picker over the detail view. Setting working makes paint and release hand
            // off to it until finishWork or command 26000 clears the flag.
            case 1790:
                this.working = true;
                this.tabBar.setFrame((byte) 57);
                this.tabBar.title = "M\u1eb7c khai th\u00e1c";
                if (this.workPanel == null) {
                    this.workPanel = new BagPicker(this, (byte) 4);
                } else {
                    this.workPanel.refresh();
                }

                UIManager.pushScreen(this.workPanel);
                break;
            // Passes the current equipment slot as the second argument, whereas finishWork passes
            // the picker's chosen index.
            case 1800:
                HorseManager.trainHorse(selectedIndex, this.cursor);
                break;
            // Acts only on developed-skill positions, so cursor 7 unlocks or locks skill 2. The
            // case then falls into default, which just breaks.
            case 1810:
                if (this.cursor > 4 && this.cursor < 10) {
                    HorseManager.unlockSkill(selectedIndex, (byte) (this.cursor - 5));
                }
            default:
                break;
            // Asks for confirmation with dialog id 25; a positive answer calls
            // HorseManager.resetSkills.
            case 1820:
                if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length && (horse = HorseManager.horses[selectedIndex]) != null) {
                    UIManager.showDialogDefault("/Y0x00ff00" + horse.title + "y/\u8eab\u4e0a\u6240\u6709\u672a\u9501\u5b9a\u7684\u611f\u609f\u6280\u80fd\u5c06\u4f1a\u88ab\u91cd\u7f6e\uff0c\u60a8\u662f\u5426\u7ee7\u7eed\uff1f", (short) 25, null, this, true);
                }
                break;
            // These four ids, like 25000 and 27000, end the picker and apply its selection.
            case 12000:
            case 13000:
                this.finishWork();
                break;
            case 25000:
            case 27000:
                this.finishWork();
                break;
            // Closes the picker without calling trainHorse and restores the detail frame and
            // title.
            case 26000:
                UIManager.removeScreen(this.workPanel);
                this.tabBar.setFrame((byte) 48);
                this.tabBar.title = "Con ng\u1ef1a b\u1ea5t \u0111\u1ed9ng s\u1ea3n";
                this.working = false;
        }

        // Ids of 10000 and above come from the picker, not a menu, so they skip the toggle.
        if (command < 10000 && command != 0) {
            this.tabBar.toggle();
        }

    }

    /**
     * Resolves the equipment item under the cursor: it reads the id at slotIds[cursor] and looks
     * it up in GameItemManager.itemsById with an Integer key. It returns null when the horse list,
     * the horse, the slot array or the item map is missing. It is only called for cursor 0-4.
     */
    private GoodsInfo getSelectedItem() {
        if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length && HorseManager.horses[selectedIndex] != null) {
            Bag horse;
            if ((horse = HorseManager.horses[selectedIndex]).slotIds != null && horse.slotIds.length >= this.cursor) {
                int itemId = horse.slotIds[this.cursor];
                if (GameItemManager.itemsById == null) {
                    return null;
                } else {
                    return (GoodsInfo) GameItemManager.itemsById.get(new Integer(itemId));
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Clears working before anything else, so the detail view resumes even if no picker exists.
     * The picker's selection is read after the picker is removed and is then passed to trainHorse
     * for the selected horse.
     */
    private void finishWork() {
        this.working = false;
        if (this.workPanel == null) {
            return;
        }

        UIManager.removeScreen(this.workPanel);
        int chosen = this.workPanel.selectedIndex();
        this.tabBar.setFrame((byte) 48);
        this.tabBar.title = "Con ng\u1ef1a b\u1ea5t \u0111\u1ed9ng s\u1ea3n";
        HorseManager.trainHorse(selectedIndex, (byte) chosen);
    }

    /**
     * Draws tabBar first, then either the paged list or the detail view, depending on mode.
     */
    public final void paint(Graphics g) {
        this.tabBar.paint(g);
        byte firstIndex;
        int endIndex;
        Image arrow;
        int savedColor;
        switch (this.mode) {
            case 0:
                if (HorseManager.horses != null) {
                    // The page bounds are multiples of four; listPage 1 gives firstIndex 4 and
                    // endIndex 8, because the addition binds before the shift.
                    firstIndex = (byte) (this.listPage << 2);
                    endIndex = this.listPage + 1 << 2;

                    for (int index = firstIndex; index < endIndex && index < HorseManager.horses.length; ++index) {
                        // Rows are reset every frame, so the four panels can be reused for any
                        // page.
                        this.horseInfoPanels[index - firstIndex].reset();
                        TextRow panel = this.horseInfoPanels[index - firstIndex];
                        Bag horse;
                        if (HorseManager.horses[index] != null) {
                            horse = HorseManager.horses[index];
                            // Horses with flagA 1 show a fixed text instead of note, then a red
                            // (flagB 0) or green (flagB 1) status line. highlightColor is saved
                            // and restored so the colour does not carry into later rows. Other
                            // horses show riding, fostering or idle.
                            panel.drawPair(g, horse.title, horse.flagA == 1 ? "Ng\u00e0y h\u1ebft h\u1ea1n" : horse.note);
                            panel.drawPair(g, "\u0110\u00e1nh gi\u00e1", "" + horse.kind);
                            panel.drawPair(g, "S\u01b0\u0323 tho\u0309a ma\u0309n \u0111\u1ed9", "" + horse.quality);
                            if (horse.flagA == 1) {
                                savedColor = panel.highlightColor;
                                if (horse.flagB == 0) {
                                    panel.highlightColor = 16711680;
                                    panel.drawPair(g, "", "Kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t");
                                    panel.highlightColor = savedColor;
                                } else if (horse.flagB == 1) {
                                    panel.highlightColor = 65280;
                                    panel.drawPair(g, "", "C\u00f3 th\u1ec3 k\u00edch ho\u1ea1t");
                                    panel.highlightColor = savedColor;
                                }
                            } else {
                                panel.drawPair(g, "", horse.count == Player.instance.rideHorseId ? "Ng\u1ed3i trong" : (horse.state == 1 ? "Nu\u00f4i d\u01b0\u1ee1ng ch\u0103m s\u00f3c trong" : "Nh\u00e0n r\u1ed7i"));
                            }

                            // Draws the slot frame, then the horse icon, whose frame comes from
                            // rarity.
                            SpriteDrawer.drawSprite((byte) 10, g, panel.resetX - 25, panel.baseY + 10, -1, 20, 35, true);
                            SpriteDrawer.drawSprite(GoodsInfo.mapSocketIndex((byte) 0), g, panel.resetX - 24, panel.baseY + 11, -1, 20, HorseManager.horses[index].rarity, true);
                            if (selectedIndex == index) {
                                GraphicUtil.drawBorderBox(g, panel.resetX - 30, panel.baseY, GameScreen.screenWidth - 40, 40);
                            }
                        }
                    }

                    int horseCount;
                    // Arrows appear only with five or more horses. With 9 horses, horseCount/4 is
                    // 2. At selectedIndex 2 the down arrow is drawn at the bottom, since 0+1 < 2.
                    // At selectedIndex 5 the same image is drawn flipped (transform 1, mirrored
                    // and rotated 180) near the top, since 1+1 >= 2. Anchor 17 centres it
                    // horizontally at its top edge.
                    if ((horseCount = HorseManager.horses.length) / 4 > 0 && horseCount != 4) {
                        if ((arrow = GameResources.backModel.textures[0].getFrame(32)) != null && selectedIndex / 4 + 1 < horseCount / 4) {
                            g.drawImage(arrow, GameScreen.designWidth >> 1, GameScreen.designHeight - 40, 17);
                        } else if (arrow != null && selectedIndex / 4 + 1 >= horseCount / 4) {
                            g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 1, GameScreen.designWidth >> 1, 45, 17);
                        }
                    }
                }

                g.setColor(16773120);
                // Shows the number of horses (0 when the list is null) over
                // HorseManager.horseSlotIndex.
                g.drawString(new StringBuffer().append("Stables ti\u1ec3u bang:").append(HorseManager.horses == null ? 0 : HorseManager.horses.length).append("/").append(HorseManager.horseSlotIndex).toString(), GameScreen.designWidth >> 1, 30, 17);
                break;
            case 1:
                // While equipping, only the picker is drawn over the tab frame.
                if (this.working && this.workPanel != null) {
                    this.workPanel.paint(g);
                } else if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length) {
                    if (this.horseView != null) {
                        this.horseView.draw(g, GameScreen.screenWidth >> 1, this.listY - 40, true);
                    }

                    Bag horse = HorseManager.horses[selectedIndex];
                    this.paintHorseInfo(g, horse);
                    this.paintSkillPanel(g, horse);
                    this.paintSlots(g);
                    int cursorX = 0;
                    int cursorY = 0;
                    // Maps the cursor to screen coordinates. Equipment slots use slotPositions;
                    // skills use 22 px steps from listX. For example, cursor 7 gives x = 90 + 2*22
                    // + 10 = 144 and y = 160 + 3 = 163.
                    if (this.cursor < 5) {
                        cursorX = this.slotPositions[this.cursor][0];
                        cursorY = this.slotPositions[this.cursor][1];
                    } else if (this.cursor < 10) {
                        cursorX = this.listX + (this.cursor - 5) * 22 + 10;
                        cursorY = this.listY + 3;
                    } else if (this.cursor < 15) {
                        cursorX = this.listX + (this.cursor - 10) * 22 + 10;
                        cursorY = this.listY + 26;
                    }

                    Sprite cursorSprite;
                    (cursorSprite = GameResources.getFrame(8)).drawFrame(g, cursorX, cursorY, 20, false);
                    cursorSprite.advance();
                }

                // The popup is painted last so it covers the detail view.
                if (this.showPopup) {
                    this.popupManager.paint(g);
                }
                break;
            default:
        }

    }

    /**
     * Draws all five equipment slots, with an icon for each slot whose id is not zero. Only the
     * slot under the cursor sets the tooltip. With no match, the tooltip is still drawn, with
     * empty text at -100,-100.
     */
    private void paintSlots(Graphics g) {
        Bag horse = HorseManager.horses[selectedIndex];
        String tip = "";
        int tipX = -100;
        int tipY = -100;

        for (int slot = 0; slot < this.slotPositions.length; ++slot) {
            SpriteDrawer.drawSprite((byte) 10, g, this.slotPositions[slot][0], this.slotPositions[slot][1], -1, 20, 35, true);
            if (horse.slotIds[slot] != 0) {
                GoodsInfo item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(horse.slotIds[slot]));
                int iconX = this.slotPositions[slot][0] + 1;
                int iconY = this.slotPositions[slot][1] + 1;
                if (item != null) {
                    SpriteDrawer.drawSprite(GoodsInfo.mapSocketIndex(item.itemType), g, iconX, iconY, -1, 20, item.sortKey, true);
                }
                if (this.cursor == slot && item != null) {
                    tip = item.itemName;
                    tipX = this.slotPositions[slot][0] + 10;
                    tipY = this.slotPositions[slot][1] + 27;
                }
            }
        }

        this.drawTooltip(g, tip, tipX, tipY);
    }

    /**
     * The box width is the character count times wideCharWidth plus 10, so 6 characters at width
     * 12 give 82. Right-column slots (cursor 1 and 3) always flip and move 32 px left, and
     * left-column slots never flip. Skill positions flip only when the box would pass the right
     * edge of the screen.
     */
    private void drawTooltip(Graphics g, String text, int x, int y) {
        int width = text.length() * GraphicUtil.wideCharWidth + 10;
        int height = GraphicUtil.lineHeight;
        boolean flipped;
        if (this.cursor == 1 || this.cursor == 3) {
            flipped = true;
            x -= 32;
        } else if (this.cursor != 0 && this.cursor != 2 && this.cursor != 4) {
            flipped = x + width > GameScreen.screenWidth;
        } else {
            flipped = false;
        }

        GraphicUtil.drawItemMessageBox(g, GameResources.tipSheet, x, y, width, height, flipped);
        g.setColor(0);
        // Anchor 20 is top-left; the 4 px offset keeps the text inside the box.
        this.drawString(g, text, x + 4, y, 20);
    }

    /**
     * Draws the two skill rows under right-anchored labels (anchor 24) that end at listX. Each
     * developed slot with slotCounts 1 gets an extra marker sprite. A skill under the cursor in
     * either row sets the tooltip, which is drawn once at the end.
     */
    private void paintSkillPanel(Graphics g, Bag horse) {
        int textColor = 16771584;
        g.setColor(textColor);
        this.drawString(g, "\u0110\u1ec3 ph\u00e1t tri\u1ec3n k\u1ef9 n\u0103ng", this.listX, this.listY + 4, 24);
        this.drawString(g, "B\u1ea9m sinh k\u1ef9 n\u0103ng", this.listX, this.listY + 28, 24);
        int tipX = -100;
        int tipY = -100;
        String tip = "";
        int slot;
        int slotX;
        SkillInfo skill;
        if (horse.slotItems != null) {
            for (slot = 0; slot < horse.slotItems.length; ++slot) {
                slotX = this.listX + slot * 22 + 10;
                SpriteDrawer.drawSprite((byte) 10, g, slotX, this.listY + 3, -1, 20, 35, true);
                if ((skill = horse.slotItems[slot]) != null) {
                    SpriteDrawer.drawFramedSprite((byte) 19, g, slotX + 1, this.listY + 5, -1, 20, skill.rank, true, (byte) skill.level);
                }

                if (horse.slotCounts[slot] == 1) {
                    SpriteDrawer.drawSprite((byte) 10, g, slotX + 10, this.listY + 12, -1, 20, 48, true);
                }

                // cursor-5 equals a developed slot index only for cursor 5-9; the innate row below
                // tests cursor-10.
                if (skill != null && this.cursor - 5 == slot) {
                    tip = skill.skillName;
                    tipX = slotX;
                    tipY = this.listY;
                }
            }
        }

        if (horse.slotLinks != null) {
            for (slot = 0; slot < horse.slotLinks.length; ++slot) {
                slotX = this.listX + slot * 22 + 10;
                SpriteDrawer.drawSprite((byte) 10, g, slotX, this.listY + 26, -1, 20, 35, true);
                if ((skill = horse.slotLinks[slot]) != null) {
                    SpriteDrawer.drawFramedSprite((byte) 19, g, slotX + 1, this.listY + 27, -1, 20, skill.rank, true, (byte) skill.level);
                }

                if (skill != null && this.cursor - 10 == slot) {
                    tip = skill.skillName;
                    tipX = slotX;
                    tipY = this.listY + 24;
                }
            }
        }

        // The offsets move the tooltip from the slot's top-left corner to below its middle.
        this.drawTooltip(g, tip, tipX + 10, tipY + 28);
    }

    /**
     * Fills detailPanel in a fixed order: name, text, kind, quality, price over total, and a blank
     * spacer row. One row per attribute follows, in the order given by the Hashtable's
     * enumeration. The page indicator at the bottom reflects the pages that key 21 moves through.
     */
    private void paintHorseInfo(Graphics g, Bag horse) {
        this.detailPanel.reset();
        this.detailPanel.drawPair(g, "T\u00ean", "" + horse.title);
        this.detailPanel.drawPair(g, "Nhi\u1ec1u", horse.text);
        this.detailPanel.drawPair(g, "\u0110\u00e1nh gi\u00e1", "" + horse.kind);
        this.detailPanel.drawPair(g, "V\u1eadt l\u00fd s\u1ee9c m\u1ea1nh", "" + horse.quality);
        this.detailPanel.drawPair(g, "Kinh nghi\u1ec7m", "" + horse.price + "/" + horse.total);
        this.detailPanel.drawPair(g, "", "");
        if (horse.attributes != null) {
            Enumeration keys = horse.attributes.keys();

            while (keys.hasMoreElements()) {
                Integer attrId = (Integer) keys.nextElement();
                this.detailPanel.drawPair(g, AttrNames.nameOf(attrId.intValue()), " " + horse.attributes.get(attrId));
            }
        }

        TextRow.drawFrame(g, GameScreen.screenWidth >> 2, GameScreen.screenHeight - 44, this.detailPanel.page, this.detailPanel.pageCount);
    }

    /**
     * Registers the same five ids that tick removes, and builds every widget that paint and
     * release use. The four list rows are placed 60 px apart.
     */
    public final void update() {
        MessageBus.registerHandler((short) 1060, this);
        MessageBus.registerHandler((short) 1080, this);
        MessageBus.registerHandler((short) 1100, this);
        MessageBus.registerHandler((short) 1120, this);
        MessageBus.registerHandler((short) -421, this);
        this.tabBar = new FrameWindow((byte) 72, "Qu\u1ea3n l\u00fd chu\u1ed3ng ng\u1ef1a");
        this.horseInfoPanels[0] = new TextRow(50, 60, 90, 0, (byte) 2);
        this.horseInfoPanels[1] = new TextRow(50, 120, 180, 0, (byte) 2);
        this.horseInfoPanels[2] = new TextRow(50, 180, 260, 0, (byte) 2);
        this.horseInfoPanels[3] = new TextRow(50, 240, 320, 0, (byte) 2);
        this.detailPanel = new TextRow(40, 220, 260, 0, (byte) 2);
        this.listX = 90;
        this.listY = 160;
        this.popupManager = new ItemInfoPanel();
    }

    /**
     * Handles input once per frame and always finishes by discarding the keys.
     */
    public final void release() {
        if (this.showPopup) {
            this.popupManager.clear();
        }

        // The back key closes one level at a time: popup, then picker, then detail view, then the
        // whole screen.
        if (KeyState.consumeKey(10, true)) {
            if (this.showPopup) {
                this.showPopup = false;
            } else if (this.mode == 1) {
                if (this.working) {
                    this.working = false;
                    this.tabBar.setFrame((byte) 48);
                    this.tabBar.title = "Con ng\u1ef1a b\u1ea5t \u0111\u1ed9ng s\u1ea3n";
                } else {
                    this.mode = 0;
                    this.tabBar.setFrame((byte) 72);
                    this.tabBar.title = "Qu\u1ea3n l\u00fd chu\u1ed3ng ng\u1ef1a";
                }
            } else {
                this.closeScreen();
            }
        }

        // Without a horse list, keys are discarded and nothing else happens.
        if (HorseManager.horses == null) {
            KeyState.clearKeys();
        } else {
            Menu menu;
            switch (this.mode) {
                case 0:
                    // Opens the action menu for the selected horse. For a horse with flagA 1, the
                    // first entry becomes activate (1732) and is flagged when flagB is 0. For a
                    // ridden horse it becomes dismount (1730). A fostering horse (state 1) gets
                    // the early-end command 1763 in place of foster.
                    if (KeyState.consumeKey(9, true) && HorseManager.horses != null && HorseManager.horses.length != 0 && HorseManager.horses[selectedIndex] != null) {
                        int[] commands = new int[]{1720, 1740, 1710, 1750, 1760, 1770};
                        String[] labels = new String[]{"C\u01b0\u1ee1i ng\u1ef1a", "Horse th\u1ee9c \u0103n ch\u0103n nu\u00f4i", "Xem ng\u1ef1a", "H\u00e3y \u0111\u1ec3 c\u00e1c ph\u00edm t\u1eaft", "Ng\u1ef1a nu\u00f4i Care", "G\u1eafn k\u1ebft ph\u00e1t h\u00e0nh"};
                        byte[] flags = new byte[]{0, 0, 0, 0, 0, 0};
                        Bag horse;
                        if ((horse = HorseManager.horses[selectedIndex]) != null) {
                            if (horse.flagA == 1) {
                                commands[0] = 1732;
                                labels[0] = "K\u00edch ho\u1ea1t";
                                if (horse.flagB == 0) {
                                    flags[0] = 1;
                                }
                            } else if (HorseManager.isRidingHorse(horse.count)) {
                                commands[0] = 1730;
                                labels[0] = "Dismount \u0111i b\u1ed9";
                            }
                        }

                        // horse cannot be null here, because the outer condition already required
                        // a non-null entry.
                        if (horse.state == 1) {
                            commands[4] = 1763;
                            labels[4] = "Th\u00fac \u0111\u1ea9y ch\u1ea5m d\u1ee9t";
                        }

                        (menu = new Menu(commands, labels, this, (byte) 0)).setFlags(flags);
                        UIManager.addScreen(menu);
                        this.tabBar.toggle();
                    }

                    // Up and down step through horses with wrap-around. With 6 horses, going up
                    // from 0 gives -1 and then 5, and going down from 5 gives 6 and then 0.
                    if (KeyState.consumeKey(0, true)) {
                        --selectedIndex;
                    } else if (KeyState.consumeKey(1, true)) {
                        ++selectedIndex;
                    }

                    if (selectedIndex < 0) {
                        selectedIndex = (byte) (HorseManager.horses.length - 1);
                    } else if (selectedIndex >= HorseManager.horses.length) {
                        selectedIndex = 0;
                    }

                    // This equals selectedIndex/4 in both branches; for example, index 5 selects
                    // page 1.
                    if (selectedIndex > 3) {
                        this.listPage = (byte) (selectedIndex / 4);
                    } else {
                        this.listPage = 0;
                    }
                    break;
                case 1:
                    // Key 21 pages the detail text even while the popup or the picker is open.
                    if (KeyState.consumeKey(21, true)) {
                        this.detailPanel.advance();
                    }

                    // An open popup blocks all other detail-view keys; while equipping, keys go to
                    // the picker.
                    if (!this.showPopup) {
                        if (this.working) {
                            if (this.workPanel != null) {
                                this.workPanel.release();
                            }
                        } else {
                            if (this.horseView != null) {
                                this.horseView.update();
                            }

                            // Builds the menu for the cursor's region. An empty equipment slot
                            // offers equip (1790), and a filled slot offers view or 1800. A
                            // developed skill offers view, lock toggle or reset, with the label
                            // chosen by whether slotCounts is 0. An innate skill offers view only.
                            if (KeyState.consumeKey(9, true)) {
                                int[] commands = null;
                                String[] labels = null;
                                if (this.cursor < 5) {
                                    if (this.getSelectedItem() == null) {
                                        commands = new int[]{1790};
                                        labels = new String[]{"Thi\u1ebft b\u1ecb"};
                                    } else {
                                        commands = new int[]{1780, 1800};
                                        labels = new String[]{"Xem", "H\u1ee7y b\u1ecf c\u00e1c"};
                                    }
                                } else if (this.cursor < 10) {
                                    if (getSelectedHorse() != null && getSelectedHorse().slotCounts[this.cursor - 5] == 0) {
                                        commands = new int[]{1780, 1810, 1820};
                                        labels = new String[]{"Xem", "Kh\u00f3a", "Thi\u1ebft l\u1eadp l\u1ea1i"};
                                    } else {
                                        commands = new int[]{1780, 1810, 1820};
                                        labels = new String[]{"Xem", "M\u1edf kh\u00f3a", "Thi\u1ebft l\u1eadp l\u1ea1i"};
                                    }
                                } else if (this.cursor < 15) {
                                    commands = new int[]{1780};
                                    labels = new String[]{"Xem"};
                                }

                                menu = new Menu(commands, labels, this, (byte) 0);
                                UIManager.addScreen(menu);
                                this.tabBar.toggle();
                            }

                            // Key 4 opens the view action directly, without a menu.
                            if (KeyState.consumeKey(4, true)) {
                                this.setMode(1780);
                            }

                            // Left and right step through all 15 positions in order, crossing
                            // between regions.
                            if (KeyState.consumeKey(2, true)) {
                                --this.cursor;
                            } else if (KeyState.consumeKey(3, true)) {
                                ++this.cursor;
                            } else if (KeyState.consumeKey(0, true)) {
                                // Up follows the screen layout. From the skills, 5 and 7 go to 4,
                                // 9 goes to 3, and 6 goes to 4. Other skill positions move up a
                                // row, so 12 becomes 7. Equipment moves two back, and 0 gives -2,
                                // which wraps to 14.
                                if (this.cursor == 5) {
                                    --this.cursor;
                                } else if (this.cursor == 7) {
                                    this.cursor -= 3;
                                } else if (this.cursor == 9) {
                                    this.cursor -= 6;
                                } else if (this.cursor >= 5 && this.cursor != 6) {
                                    this.cursor -= 5;
                                } else {
                                    this.cursor -= 2;
                                }
                            } else if (KeyState.consumeKey(1, true)) {
                                // Down: 4 goes to 5 and 3 goes to 9. Other equipment positions
                                // move two on, and skills move a row down, so 12 gives 17, which
                                // wraps to 0.
                                if (this.cursor == 4) {
                                    ++this.cursor;
                                } else if (this.cursor == 3) {
                                    this.cursor += 6;
                                } else if (this.cursor < 5) {
                                    this.cursor += 2;
                                } else {
                                    this.cursor += 5;
                                }
                            }

                            // Keeps the cursor within the 15 positions after any move.
                            if (this.cursor >= 15) {
                                this.cursor = 0;
                            }

                            if (this.cursor < 0) {
                                this.cursor = 14;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Keys left unconsumed are discarded so they do not act in the next frame.
            KeyState.clearKeys();
        }
    }

    /**
     * Returns the horse at selectedIndex, or null when the list is missing.
     */
    private static Bag getSelectedHorse() {
        return HorseManager.horses != null && selectedIndex <= HorseManager.horses.length ? HorseManager.horses[selectedIndex] : null;
    }

    /**
     * Handles server messages by opcode. 1060 reads a horse id and a new quality. 1080 reads a
     * horse id and a result byte, stores the byte as state, and shows a dialog chosen by whether
     * it is 1. 1100 removes the horse with the given id. An unknown id in 1060 only prints to the
     * console.
     */
    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 1060:
                Bag fedHorse;
                if ((fedHorse = HorseManager.findHorseById(packet.readInt())) == null) {
                    System.out.println("UIHorseList.readFeedHorse()\u627e\u4e0d\u5230\u76f8\u5e94\u7684\u9a6c");
                } else {
                    fedHorse.quality = packet.readByte();
                }
                break;
            case 1080:
                Bag fosteredHorse;
                if ((fosteredHorse = HorseManager.findHorseById(packet.readInt())) != null) {
                    byte result = packet.readByte();
                    fosteredHorse.state = result;
                    UIManager.createDialogWithoutId(result == 1 ? "Th\u00fac \u0111\u1ea9y s\u1ef1 th\u00e0nh c\u00f4ng c\u1ee7a" : "Foster kh\u00f4ng");
                }
                break;
            case 1100:
                if (HorseManager.horses != null) {
                    int horseId = packet.readInt();

                    // Removal copies the last entry over the match and then drops the last slot;
                    // removing A from [A,B,C] gives [C,B,C] and then [C,B].
                    for (int i = 0; i < HorseManager.horses.length; ++i) {
                        if (HorseManager.horses[i].count == horseId) {
                            HorseManager.horses[i] = HorseManager.horses[HorseManager.horses.length - 1];
                            break;
                        }
                    }

                    Bag[] remaining;
                    System.arraycopy(HorseManager.horses, 0, remaining = new Bag[HorseManager.horses.length - 1], 0, HorseManager.horses.length - 1);
                    HorseManager.horses = remaining;
                    // After a removal, entries of type 2 are cleared from SlotManager and a
                    // success dialog is shown; the case then falls into default.
                    SlotManager.removeType((byte) 2);
                    UIManager.createDialog("Ph\u00e1t h\u00e0nh th\u00e0nh c\u00f4ng", 3000);
                }
            default:
        }
    }

    /**
     * Event -421 only shows a dialog; other ids are ignored.
     */
    public final void onEvent(int eventId, Object data) {
        switch (eventId) {
            case -421:
                UIManager.createDialogWithoutId("G\u1eafn k\u1ebft l\u1edbp l\u00e0 kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 l\u1eafp r\u00e1p");
            default:
        }
    }

    /**
     * Returns the display to the core thread first, on both confirm and cancel. The text must
     * parse as a byte: anything non-numeric or outside -128..127 shows the range dialog, and
     * values of 0 or less show a second dialog. Otherwise packet 1070 carries the horse id and the
     * hours, so "12" sends the id and then 12.
     */
    public final void onResult(boolean confirmed) {
        UiScreen.showDisplayable(JuiceMIDlet.coreThread);
        String text;
        if (confirmed && (text = this.nameInput.getString()) != null) {
            byte hours;
            try {
                hours = Byte.parseByte(text);
            } catch (NumberFormatException e) {
                UIManager.createDialog("S\u1ed1 l\u01b0\u1ee3ng b\u1ea1n nh\u1eadp v\u00e0o kh\u00f4ng \u0111\u00e1p \u1ee9ng c\u00e1c ph\u1ea1m vi", 3000);
                e.printStackTrace();
                return;
            }

            if (hours <= 0) {
                UIManager.createDialog("Xin vui l\u00f2ng nh\u1eadp l\u1edbn h\u01a1n 0 l\u00e0 m\u1ed9t s\u1ed1 nguy\u00ean", 3000);
            } else {
                int amount = hours;
                Packet request;
                (request = Packet.obtain((short) 1070)).writeInt(HorseManager.horses[selectedIndex].count);
                request.writeByte(amount);
                NetworkClient.send(request);
            }
        }

    }

    /**
     * Answers the confirmations opened in setMode: 21 releases the horse, 23 ends fostering and 25
     * resets skills. A cancel does nothing. The horse is looked up again through selectedIndex
     * when the answer arrives.
     */
    public final void onEvent(boolean confirmed, int dialogId, Object data) {
        if (confirmed) {
            if (dialogId == 21) {
                if (HorseManager.horses != null && selectedIndex < HorseManager.horses.length) {
                    Bag horse;
                    if ((horse = HorseManager.horses[selectedIndex]) != null) {
                        HorseManager.releaseHorse(horse);
                    }
                }
            } else if (dialogId == 23) {
                HorseManager.endFoster(selectedIndex);
            } else if (dialogId == 25) {
                HorseManager.resetSkills(selectedIndex);
            }
        }

    }
}
