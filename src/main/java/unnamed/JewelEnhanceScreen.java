/*
 * Runs the equipment enhancement panel: the player picks a piece of equipment, then punches holes,
 * inlays or removes gems, and requests two kinds of detection, each through a quote, confirm and
 * commit exchange with the server. The byte field state drives everything. It is 3 while the
 * equipment picker is open, 5 while the gem picker is open, and 1 once curEquip is chosen. It
 * becomes 7, 9, 13 or 15 after a commit packet is sent. Popup menu codes reach setMode,
 * confirmation dialogs come back through onEvent(boolean, int, Object), and the ten registered
 * opcodes arrive at handlePacket, which updates the cached StarInfo in
 * GameItemManager.bonusByItemId. update builds the widgets that paint and release use, and tick
 * undoes the constructor's registrations.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 宝石增强面板
public final class JewelEnhanceScreen extends UiScreen implements Callback, TaskHandler {
    /**
     * The three level constants are the bytes sendRecognitionLevel writes for the star detection
     * submenu entries; entry 1450 passes a literal 0, which equals LEVEL_COMMON.
     */
    private static byte LEVEL_COMMON = 0;
    private static byte LEVEL_MIDDLE = 1;
    private static byte LEVEL_ADVANCED = 2;
    /**
     * Main frame window created in update; setAltFrame is applied while a popup menu is up and
     * setBaseFrame restores it, both from setMode and at the end of every dialog callback in
     * onEvent.
     */
    private FrameWindow menu;
    private BagPicker equipDialog; // 3
    private BagPicker selectDialog; // 5
    /**
     * Starts at 3 so the first release call opens the equipment picker; update switches it to 1
     * instead when curEquip was assigned beforehand.
     */
    private byte state = 3;
    /**
     * Public so a caller can preselect the equipment before update runs; every request packet sent
     * from this screen identifies the item by its extraValue.
     */
    public GoodsInfo curEquip = null;
    /**
     * Only set from the equipment picker's code 14000 in state 3; paint draws the tooltip only
     * once this is non-null.
     */
    private GoodsInfo tipEquip = null;
    /**
     * Cached hole, gem and detection data for curEquip taken from GameItemManager.bonusByItemId;
     * when null, paint skips the hole row and the detection lines.
     */
    private StarInfo curJewel = null;
    /**
     * Four frames of sheet 15 filled in update: 1 and 0 are drawn for punched and unpunched hole
     * slots, 2 and 3 for star positions below and at or above curJewel.stars.
     */
    private Image[] icons = null;
    /**
     * Gates the per-state key handling in release; cleared when an inlay or removal request
     * leaves, and set again by the 835 and 843 handlers or by a declined dialog, so the cursor
     * cannot move while those requests are pending.
     */
    private boolean inputEnabled = true;
    /**
     * Hole cursor moved by keys 2 and 3 in state 1; it also indexes curJewel.descriptions and the
     * effect lines, and is sent as the slot byte of opcode 834.
     */
    private byte selectedIndex;
    /**
     * Top-left anchor of the equipment panel; every position drawn in paint's state 1 and 7 block
     * is an offset from it, except the effect lines.
     */
    private int originX = GraphicUtil.margin;
    private int originY = GraphicUtil.bottomInset - 15;
    /**
     * Item text box placed in update at (25, 170), 190 by 120 pixels, and painted only in states 3
     * and 5.
     */
    private TextPager tooltip;

    /**
     * Registers for exactly the opcodes handlePacket switches on; tick unregisters the same ten,
     * so the two lists must change together.
     */
    public JewelEnhanceScreen() {
        MessageBus.registerHandler((short) 831, this);
        MessageBus.registerHandler((short) 833, this);
        MessageBus.registerHandler((short) 829, this);
        MessageBus.registerHandler((short) 835, this);
        MessageBus.registerHandler((short) 837, this);
        MessageBus.registerHandler((short) 839, this);
        MessageBus.registerHandler((short) 841, this);
        MessageBus.registerHandler((short) 843, this);
        MessageBus.registerHandler((short) 846, this);
        MessageBus.registerHandler((short) 852, this);
    }

    /**
     * Tears down what the constructor and update set up: drops every packet registration and gives
     * input back to the player, which update disabled.
     */
    public final void tick() {
        MessageBus.unregisterHandler((short) 831, this);
        MessageBus.unregisterHandler((short) 833, this);
        MessageBus.unregisterHandler((short) 829, this);
        MessageBus.unregisterHandler((short) 835, this);
        MessageBus.unregisterHandler((short) 837, this);
        MessageBus.unregisterHandler((short) 839, this);
        MessageBus.unregisterHandler((short) 841, this);
        MessageBus.unregisterHandler((short) 843, this);
        MessageBus.unregisterHandler((short) 846, this);
        MessageBus.unregisterHandler((short) 852, this);
        Player.instance.enableInput();
    }

    /**
     * Receives popup menu codes and picker result codes and dispatches them by state. Codes 25000
     * and 27000 act on the picker's current selection, 26000 leaves the picker, 14000 refreshes
     * the tooltip in states 3 and 5, and the four-digit codes come from the popup menu built in
     * release. Codes with no branch for the current state are ignored.
     */
    public final void setMode(int code) {
        if (this.state == 1) {
            // In state 1 the equipment picker can still be open after option 1500, so its confirm
            // codes run showEnhanceInfo again to switch curEquip.
            if (code == 25000) {
                this.showEnhanceInfo();
                UIManager.removeScreen(this.equipDialog);
                return;
            }

            if (code == 27000) {
                this.showEnhanceInfo();
                UIManager.removeScreen(this.equipDialog);
                return;
            }

            if (code == 26000) {
                UIManager.removeScreen(this.equipDialog);
                return;
            }

            // Code 0 only restores the base frame and changes nothing else.
            if (code == 0) {
                this.menu.setBaseFrame();
                return;
            }

            switch (code) {
                // Opens a submenu of three star detection levels whose codes 1450 to 1470 come
                // back into this method; the alt frame stays until a dialog callback in onEvent
                // restores it.
                case 1420:
                    JewelEnhanceScreen screen = this;
                    if (this.curEquip != null) {
                        int[] ids = new int[]{1450, 1460, 1470};
                        String[] texts = new String[]{"Ph\u1ed5 bi\u1ebfn nh\u1eadn d\u1ea1ng",
                                "Trung c\u1ea5p nh\u1eadn d\u1ea1ng", "N\u00e2ng cao nh\u1eadn d\u1ea1ng"};
                        Menu popup;
                        UIManager.pushScreen(popup = new Menu(ids, texts, screen, (byte) 0));
                        screen.menu.setAltFrame();
                    }
                    break;
                case 1430:
                    // Sends opcode 828 for the gem highlighted in selectDialog, the same request
                    // the gem picker's confirm codes send in state 5.
                    this.sendRecognize();
                    break;
                case 1440:
                    // Asks for the removal quote of the gem in the hole under the cursor: opcode
                    // 840 carries the equipment's extraValue and the entry's index, and the 841
                    // reply builds the confirmation. Input stays off until the removal round trip
                    // ends or its dialog is declined.
                    screen = this;
                    if (this.curEquip != null) {
                        if (screen.curJewel != null && screen.curJewel.descriptions.size() != 0) {
                            screen.inputEnabled = false;
                            ListEntry entry;
                            // elementAt uses selectedIndex directly, so the cursor must lie inside
                            // the descriptions vector; a null element is a hole without a gem and
                            // ends the action with a message, restoring input.
                            if ((entry = (ListEntry) screen.curJewel.descriptions.elementAt(screen.selectedIndex)) == null) {
                                UIManager.createDialog("\u1ede \u0111\u00e2y c\u00f3 \u0111\u00e1 qu\u00fd, kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf.", 3000);
                                screen.inputEnabled = true;
                                break;
                            }

                            Packet packet;
                            (packet = Packet.obtain((short) 840)).writeInt(screen.curEquip.extraValue);
                            packet.writeInt(entry.index);
                            NetworkClient.send(packet);
                            break;
                        }

                        // Reached when curJewel is null or its description vector is empty.
                        UIManager.createDialog("Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb, \u0111\u00e1 qu\u00fd kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf", 2000);
                        break;
                    }
                    break;
                case 1450:
                    // Each level entry sends opcode 851 with the level byte; the 852 reply shows
                    // the costs and passes the level on as the dialog argument.
                    this.sendRecognitionLevel((byte) 0);
                    break;
                case 1460:
                    this.sendRecognitionLevel(LEVEL_MIDDLE);
                    break;
                case 1470:
                    this.sendRecognitionLevel(LEVEL_ADVANCED);
                    break;
                case 1480:
                    this.viewEquip();
                    break;
                case 1490:
                    this.showEnhanceInfo();
                    break;
                case 1500:
                    // Reopens the equipment picker, refreshing an existing one instead of building
                    // a new one; state stays 1, so its results arrive through the state 1 branch
                    // above.
                    if (this.equipDialog == null) {
                        this.equipDialog = new BagPicker(this, (byte) 1);
                    } else {
                        this.equipDialog.refresh();
                    }

                    UIManager.addScreen(this.equipDialog);
                    break;
                case 1520:
                    this.viewEquip();
                    break;
                default:
                    break;
                case 1530:
                    screen = this;
                    // Opens the gem picker over the type 3 item list and moves to state 5, where
                    // the state 5 branch handles its codes; with no such items a message appears
                    // and state returns to 1.
                    if (this.curEquip != null) {
                        JewelEnhanceScreen screen2 = screen;
                        Slot[] cells;
                        // Gem candidates come from list type 3, while the first equipment picker
                        // in release checks list type 2.
                        if ((cells = GameItemManager.getItemList((byte) 3)) != null && cells.length != 0) {
                            if (screen2.selectDialog == null) {
                                screen2.selectDialog = new BagPicker(screen2, (byte) 2);
                            } else {
                                // A reused picker is given the new item array directly, so it
                                // shows the current gems rather than the list from its first
                                // opening.
                                screen2.selectDialog.list.items = cells;
                            }
                            UIManager.addScreen(screen2.selectDialog);
                            screen2.state = 5;
                            break;
                        }
                        UIManager.createDialog("B\u1ea1n l\u00e0m kh\u00f4ng \u0111\u00e1 qu\u00fd", 3000);
                        screen2.state = 1;
                        this.refreshTitle();
                    }
                    break;
                case 1580:
                    // Counts five material kinds, one per tier limit in GameItemManager, and shows
                    // them in one dialog with one count per line.
                    int holeCount = GameItemManager.countItems((byte) 0, GameItemManager.tierOneLimit);
                    int inlayCount = GameItemManager.countItems((byte) 0, GameItemManager.tierTwoLimit);
                    int removeCount = GameItemManager.countItems((byte) 0, GameItemManager.tierThreeLimit);
                    int starCount = GameItemManager.countItems((byte) 0, GameItemManager.tierFourLimit);
                    int qualityCount = GameItemManager.countItems((byte) 0, GameItemManager.tierFiveLimit);
                    UIManager.showDialog(
                            (new StringBuffer()).append("\u6253\u5b54\u7b26X").append(holeCount).append("\n\u9576\u5d4c\u7b26X").append(inlayCount)
                                    .append("\n\u6458\u9664\u7b26X").append(removeCount)
                                    .append("\n\u661f\u7ea7\u9274\u5b9a\u7b26X").append(starCount)
                                    .append("\n\u8d44\u8d28\u9274\u5b9a\u7b26X")
                                    .append(qualityCount).toString(),
                            -1);
                    break;
                case 1590:
                    screen = this;
                    if (this.curEquip == null) {
                        System.err.println("curEquip is null");
                        break;
                    }

                    // Refuses locally when every slot is already punched, e.g. holes 3 with
                    // maxHoles 3; otherwise opcode 830 asks for the quote and the 831 reply builds
                    // the confirmation.
                    if (screen.curJewel != null && screen.curJewel.holes >= screen.curJewel.maxHoles) {
                        UIManager.createDialog("Gem K\u00f4ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn tr\u1ea7n nh\u00e0, kh\u00f4ng th\u1ec3 ti\u1ebfp t\u1ee5c \u0111\u1ea5m.", -1);
                        break;
                    }

                    Packet packet;
                    (packet = Packet.obtain((short) 830)).writeInt(screen.curEquip.extraValue);
                    NetworkClient.send(packet);
                    break;
                case 1600:
                    screen = this;
                    if (this.curEquip != null) {
                        // Opens a submenu of three detection options: 1610 asks the server for a
                        // quote first, while 1620 and 1630 go straight to a notice dialog carrying
                        // a preset byte.
                        int[] ids = new int[]{1610, 1630, 1620};
                        String[] texts = new String[]{"H\u01b0\u1edbng d\u1eabn x\u00e1c \u0111\u1ecbnh c\u1ee7a",
                                "X\u00e1c \u0111\u1ecbnh \u0111\u1ec3 xu\u1ea5t s\u1eafc",
                                "X\u00e1c \u0111\u1ecbnh \u0111\u1ec3 ho\u00e0n thi\u1ec7n"};

                        for (int i = 0; i < texts.length; ++i) {
                            GraphicUtil.measureText(texts[i]);
                        }

                        Menu popup;
                        UIManager.pushScreen(popup = new Menu(ids, texts, screen, (byte) 0));
                        screen.menu.setAltFrame();
                    }
                    break;
                case 1610:
                    screen = this;
                    if (this.curEquip == null) {
                        System.err.println("curEquip is null");
                        break;
                    }

                    (packet = Packet.obtain((short) 845)).writeInt(screen.curEquip.extraValue);
                    NetworkClient.send(packet);
                    break;
                case 1620:
                    // 1620 and 1630 differ only in the byte passed, 4 or 3, which onEvent case 17
                    // writes as the first field of opcode 838.
                    this.showAutoNotice(new Byte((byte) 4));
                    break;
                case 1630:
                    this.showAutoNotice(new Byte((byte) 3));
            }

            // The submenu openers and their entries keep the alt frame because each leads to a
            // dialog whose callback in onEvent resets it; every other code resets it here.
            if (code != 1420 && code != 1600 && code != 1450 && code != 1460 && code != 1470 && code != 1610
                    && code != 1620 && code != 1630) {
                this.menu.setBaseFrame();
                return;
            }

            return;
        } else {
            // In state 3 the equipment picker is the active screen, and this screen reacts only to
            // the picker's codes.
            if (this.state == 3) {
                switch (code) {
                    case 14000: {
                        Slot cell;
                        if ((cell = this.equipDialog.list.getSelectedItem()) != null) {
                            // Equipment is found by the picker cell's index in itemsById; an item
                            // with a count of zero leaves the previous tooltip text in place.
                            this.tipEquip = (GoodsInfo) GameItemManager.itemsById.get(new Integer(cell.index));
                            if (this.tipEquip != null && this.tipEquip.count > 0) {
                                this.tooltip
                                        .setText(ItemInfoPanel.describeItemDetail(this.tipEquip));
                                return;
                            }
                        }

                        return;
                    }
                    case 25000:
                        this.showEnhanceInfo();
                        UIManager.removeScreen(this.equipDialog);
                        return;
                    case 26000:
                        UIManager.removeScreen(this.equipDialog);
                        // Cancelling the picker in state 3 closes this screen as well as the
                        // picker.
                        UIManager.removeScreen(this);
                        return;
                    case 27000:
                        this.showEnhanceInfo();
                        UIManager.removeScreen(this.equipDialog);
                        return;
                }
            } else {
                if (this.state == 5) {
                    switch (code) {
                        case 14000: {
                            Slot cell;
                            // Gems are looked up by cell index in the ownedItems array, whereas
                            // equipment is found through the itemsById table.
                            if ((cell = this.selectDialog.list.getSelectedItem()) != null) {
                                GoodsInfo item;
                                if ((item = GameItemManager.ownedItems[cell.index]) != null && item.count > 0) {
                                    this.tooltip.setText(ItemInfoPanel.describeItemBrief(item));
                                }

                                return;
                            }

                            return;
                        }
                        case 25000:
                            // Confirming a gem sends the 828 request and returns to state 1 at
                            // once; the 829 reply then raises the inlay confirmation.
                            this.sendRecognize();
                            UIManager.removeScreen(this.selectDialog);
                            this.state = 1;
                            return;
                        case 26000:
                            // Cancel returns to state 1 only when a gem picker exists; otherwise
                            // nothing happens.
                            if (this.selectDialog != null) {
                                UIManager.removeScreen(this.selectDialog);
                                this.state = 1;
                                return;
                            }
                            break;
                        case 27000:
                            this.sendRecognize();
                            UIManager.removeScreen(this.selectDialog);
                            this.state = 1;
                    }
                }

            }
        }
    }

    /**
     * Builds the notice for an automatic detection, choosing one of two middle phrases by whether
     * level is 4. It shows the notice as a code 17 dialog whose argument is the same Byte, which
     * onEvent case 17 later writes into opcode 838.
     */
    private void showAutoNotice(Byte level) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Nh\u1eadn d\u1ea1ng t\u1ef1 \u0111\u1ed9ng n\u00e0y c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c x\u00e1c \u0111\u1ecbnh");
        if (level.byteValue() == 4) {
            buffer.append("Ho\u00e0n h\u1ea3o");
        } else {
            buffer.append("Tuy\u1ec7t v\u1eddi");
        }

        buffer.append("Ti\u00eau th\u1ee5 trong l\u1edbp, m\u1eb7c d\u00f9 qu\u00e1 tr\u00ecnh bi\u1ec3u t\u01b0\u1ee3ng x\u00e1c \u0111\u1ecbnh tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n v\u00e0 c\u00e1c \u0111\u1ed3ng ti\u1ec1n v\u00e0ng kh\u00f4ng ch\u1eafc ch\u1eafn, nh\u01b0ng b\u1ea1n c\u00f3 th\u1ec3 l\u00e0m gi\u1ea3m s\u1ed1 l\u01b0\u1ee3ng c\u00e1c ho\u1ea1t \u0111\u1ed9ng.");
        UIManager.showDialogDefault(buffer.toString(), (short) 17, level, this, true);
    }

    /**
     * Writes opcode 851 as the equipment's extraValue int followed by the level byte; the submenu
     * that leads here is opened only when curEquip is set.
     */
    private void sendRecognitionLevel(byte level) {
        Packet packet;
        (packet = Packet.obtain((short) 851)).writeInt(this.curEquip.extraValue);
        packet.writeByte(level);
        NetworkClient.send(packet);
    }

    /**
     * Requests item details for whichever item the current state points at: the highlighted
     * equipment in state 3, the highlighted gem in state 5 (sent with type 0 and extra value -1),
     * or curEquip in state 1. Any other state, or a missing selection, sends nothing.
     */
    private void viewEquip() {
        if (this.state == 3) {
            Slot cell;
            if (this.equipDialog != null && (cell = this.equipDialog.list.getSelectedItem()) != null) {
                GoodsInfo item;
                if ((item = (GoodsInfo) GameItemManager.itemsById.get(new Integer(cell.index))) != null) {
                    GameItemManager.requestItemDetail(item.itemType, item.itemId, item.extraValue);
                }
                return;
            }

        } else if (this.state == 5) {
            Slot cell;
            if ((cell = this.selectDialog.list.getSelectedItem()) != null) {
                GoodsInfo item;
                if ((item = GameItemManager.ownedItems[cell.index]) != null) {
                    GameItemManager.requestItemDetail((byte) 0, item.itemId, -1);
                }
                return;
            }

        } else {
            if (this.state == 1 && this.curEquip != null) {
                GameItemManager.requestItemDetail(this.curEquip.itemType, this.curEquip.itemId,
                        this.curEquip.extraValue);
            }

        }
    }

    /**
     * Adopts the equipment picker's highlighted cell as curEquip, loads its StarInfo by the same
     * cell index and switches to state 1; equipDialog must already exist. A missing cell or item
     * only prints a console line and leaves state unchanged.
     */
    private void showEnhanceInfo() {
        Slot cell;
        if ((cell = this.equipDialog.list.getSelectedItem()) == null) {
            System.out.println("UIJewelMgr.showEnhanceInfo() griditem not found");
            return;
        }

        this.curEquip = (GoodsInfo) GameItemManager.itemsById.get(new Integer(cell.index));
        if (this.curEquip == null) {
            System.out.println("UIJewelMgr.showEnhanceInfo() equip not found");
            return;
        }

        this.curJewel = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(cell.index));
        this.state = 1;
        this.refreshTitle();
    }

    /**
     * Draws the frame first, then the equipment panel in states 1 and 7, the tooltip in states 3
     * and 5, and a status title in states 7, 9 and 13. Anchor 20 is TOP|LEFT and 17 is HCENTER|TOP
     * in MIDP Graphics.
     */
    public final void paint(Graphics graphics) {
        this.menu.paint(graphics);
        switch (this.state) {
            case 1:
            case 7:
                if (this.curEquip == null) {
                    break;
                }

                Graphics canvas = graphics;
                JewelEnhanceScreen screen = this;
                SpriteDrawer.drawSprite((byte) 10, canvas, screen.originX, screen.originY, -1, 20, 35, true);
                // Qualities 1 to 3 get a border frame from sprite set 3 numbered 7 plus the
                // quality, e.g. quality 2 draws frame 9; other qualities get no border.
                if (screen.curEquip.quality == 1 || screen.curEquip.quality == 2 || screen.curEquip.quality == 3) {
                    SpriteDrawer.drawSprite((byte) 3, canvas, screen.originX + 1, screen.originY + 1, -1, 20,
                            7 + screen.curEquip.quality, true);
                }

                SpriteDrawer.drawSprite(screen.curEquip.getCategoryCode(), canvas, screen.originX + 1,
                        screen.originY + 1, -1, 20,
                        screen.curEquip.sortKey, true);
                GoodsInfo equip;
                // The name takes the colour GoodsInfo gives the item's quality and sits 30 pixels
                // to the right of the icon cell.
                int qualityColor = GoodsInfo.getQualityColor((equip = screen.curEquip).quality);
                Graphics canvasCopy = canvas;
                canvas.setColor(qualityColor);
                drawString(canvas, screen.curEquip.itemName, screen.originX + 30, screen.originY, 20);
                Graphics pen = graphics;
                JewelEnhanceScreen screen2 = this;
                int offsetX = 30;
                if (screen2.curJewel != null) {
                    // One 30 pixel slot per possible hole: the first holes slots use icons[1], the
                    // rest up to maxHoles use icons[0]. With holes 2 and maxHoles 4, icons[1] is
                    // drawn at offsets 30 and 60 and icons[0] at 90 and 120.
                    for (int i = 0; i < screen2.curJewel.maxHoles; ++i) {
                        if (i < screen2.curJewel.holes) {
                            drawImage(pen, screen2.icons[1], screen2.originX + offsetX, screen2.originY + 21, 20);
                        } else {
                            drawImage(pen, screen2.icons[0], screen2.originX + offsetX, screen2.originY + 21, 20);
                        }

                        // The animated cursor frame marks the slot at selectedIndex and advances
                        // one step on each paint.
                        if (i == screen2.selectedIndex) {
                            Sprite frame;
                            (frame = GameResources.getFrame(8)).drawFrame(pen,
                                    screen2.originX + offsetX - 1, screen2.originY + 20, 20, false);
                            frame.advance();
                        }

                        offsetX += 30;
                    }

                    // Gem entries overlay the hole row at the same 30 pixel spacing; a null entry
                    // still advances entryX, so each gem stays above its own slot index.
                    int entryX = 0;
                    if (screen2.curJewel.descriptions != null && screen2.curJewel.descriptions.size() > 0) {
                        Enumeration enumeration = screen2.curJewel.descriptions.elements();

                        while (enumeration.hasMoreElements()) {
                            ListEntry entry;
                            if ((entry = (ListEntry) enumeration.nextElement()) == null) {
                                entryX += 30;
                            } else {
                                SpriteDrawer.drawSprite((byte) 12, pen, screen2.originX + entryX + 30,
                                        screen2.originY + 21, -1, 20, entry.state, true);
                                entryX += 30;
                            }
                        }
                    }
                }

                if (this.curJewel != null) {
                    Graphics canvasStars = graphics;
                    JewelEnhanceScreen screen3 = this;
                    int starColor = 16554754;
                    Graphics canvasStarsCopy = canvasStars;
                    canvasStars.setColor(starColor);
                    drawString(canvasStars, "Sao x\u00e1c \u0111\u1ecbnh", screen3.originX, screen3.originY + 50, 20);
                    // Values start right after the label, with every character counted as
                    // wideCharWidth wide.
                    int textX = GraphicUtil.wideCharWidth * "Sao x\u00e1c \u0111\u1ecbnh".length() + screen3.originX;
                    // Three cases: equipment that is not usable shows a refusal text, a star count
                    // of 0 or less shows a red text, otherwise eight star positions are drawn.
                    if (!screen3.curEquip.usable) {
                        drawString(canvasStars, "Kh\u00f4ng cho ph\u00e9p", textX, screen3.originY + 50, 20);
                    } else if (screen3.curJewel.stars <= 0) {
                        int dimColor = 16711680;
                        Graphics canvasDim = canvasStars;
                        canvasStars.setColor(dimColor);
                        drawString(canvasStars, "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh", textX, screen3.originY + 50, 20);
                    } else {
                        // Always eight positions: with stars 3, the first three use icons[2] and
                        // the other five icons[3], each step being icons[2]'s width plus one
                        // pixel.
                        for (int slot = 0; slot < 8; ++slot) {
                            if (slot < screen3.curJewel.stars) {
                                drawImage(canvasStars, screen3.icons[2], textX, screen3.originY + 50 + 5, 20);
                            } else {
                                drawImage(canvasStars, screen3.icons[3], textX, screen3.originY + 50 + 5, 20);
                            }

                            textX += screen3.icons[2].getWidth() + 1;
                        }
                    }

                    Graphics canvasLevel = graphics;
                    JewelEnhanceScreen screen4 = this;
                    int levelColor = 16554754;
                    Graphics canvasLevelCopy = canvasLevel;
                    canvasLevel.setColor(levelColor);
                    drawString(canvasLevel, "Tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n x\u00e1c \u0111\u1ecbnh", screen4.originX, screen4.originY + 70, 20);
                    int levelTextX = GraphicUtil.wideCharWidth * "Tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n x\u00e1c \u0111\u1ecbnh".length() + screen4.originX;
                    // Extras are listed only for unique equipment, one per line, 20 pixels apart
                    // starting at originY + 90; a null extras vector shows a red text on the label
                    // line instead.
                    if (!screen4.curEquip.unique) {
                        drawString(canvasLevel, "Kh\u00f4ng cho ph\u00e9p", levelTextX, screen4.originY + 70, 20);
                    } else {
                        int levelGreen = '\uff00';
                        Graphics canvasGreen = canvasLevel;
                        canvasLevel.setColor(levelGreen);
                        Vector extras;
                        if ((extras = screen4.curJewel.extras) != null) {
                            Enumeration enumeration = extras.elements();
                            int extraY = screen4.originY + 90;

                            while (enumeration.hasMoreElements()) {
                                drawString(canvasLevel, enumeration.nextElement().toString(),
                                        screen4.originX, extraY, 20);
                                extraY += 20;
                            }
                        } else {
                            int redColor = 16711680;
                            Graphics canvasRed = canvasLevel;
                            canvasLevel.setColor(redColor);
                            drawString(canvasLevel, "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh", levelTextX, screen4.originY + 70, 20);
                        }
                    }

                    Graphics canvasEffects = graphics;
                    JewelEnhanceScreen screen5 = this;
                    // Gem effect lines start at x 30, y 185 in absolute coordinates, not relative
                    // to the panel origin.
                    Vector effects = this.curJewel.effects;
                    boolean noEffects = true;
                    int i = 185;
                    if (effects != null) {
                        Enumeration enumeration = effects.elements();
                        int effectIndex = 0;
                        while (enumeration.hasMoreElements()) {
                            String s1 = (String) enumeration.nextElement();
                            // effectIndex counts every element, including skipped blank ones, so
                            // the highlighted line belongs to the hole under the cursor.
                            if (effectIndex == screen5.selectedIndex) {
                                int highlight = 16776192;
                                Graphics canvasEffectsCopy = canvasEffects;
                                canvasEffects.setColor(highlight);
                            } else {
                                int dimText = 11184640;
                                Graphics canvasEffectsDim = canvasEffects;
                                canvasEffects.setColor(dimText);
                            }

                            // Blank strings and the literal text null mark empty slots; they are
                            // neither drawn nor given a row.
                            if (StringUtil.isBlank(s1) || s1.equals("null")) {
                                ++effectIndex;
                                continue;
                            }

                            if (noEffects) {
                                noEffects = false;
                            }

                            drawString(canvasEffects, s1, 30, i, 20);
                            i += 20;
                            ++effectIndex;
                        }
                    } else {
                        int emptyColor = 16711680;
                        Graphics canvasEmpty = canvasEffects;
                        canvasEffects.setColor(emptyColor);
                        drawString(canvasEffects, "Ch\u01b0a l\u1eafp, \u0111\u00e1 qu\u00fd", 30, 185, 20);
                    }

                    // If no line was drawn, the placeholder goes where the next line would have
                    // gone; with a null effects vector i is still 185, the same spot as the
                    // placeholder drawn above.
                    if (noEffects) {
                        int emptyColor = 16711680;
                        Graphics canvasEmptyCopy = canvasEffects;
                        canvasEffects.setColor(emptyColor);
                        drawString(canvasEffects, "Ch\u01b0a l\u1eafp, \u0111\u00e1 qu\u00fd", 30, i, 20);
                    }
                }
        }

        Graphics canvas = graphics;
        JewelEnhanceScreen screen = this;
        // The tooltip appears only while a picker state is active and after an equipment selection
        // has filled tipEquip.
        if (this.tipEquip != null) {
            switch (screen.state) {
                case 3:
                    screen.tooltip.paint(canvas);
                    break;
                case 5:
                    screen.tooltip.paint(canvas);
            }
        }

        Graphics canvasText = graphics;
        JewelEnhanceScreen screenText = this;
        // States 7, 9 and 13 are set by onEvent when the inlay, 832 and 842 commits are sent;
        // state 15 gets no title.
        switch (this.state) {
            case 7:
                screenText.drawTitle(canvasText, "L\u00e0 kh\u1ea3m ...");
                break;
            case 9:
                screenText.drawTitle(canvasText, "\u0110\u01b0\u1ee3c \u0111\u1ea5m ...");
                break;
            case 13:
                screenText.drawTitle(canvasText, "\u0110ang \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf ...");
        }
    }

    /**
     * Draws the status text centred on GameScreen.centerX at y 160.
     */
    private void drawTitle(Graphics graphics, String text) {
        int color = 16771584;
        Graphics canvas = graphics;
        graphics.setColor(color);
        drawString(graphics, text, GameScreen.centerX, 160, 17);
    }

    /**
     * Builds the icons, frame and tooltip, then picks the starting state: 3 so the next release
     * opens the equipment picker, or 1 with curJewel loaded when curEquip was preset. Player input
     * stays disabled until tick re-enables it.
     */
    public final void update() {
        this.icons = new Image[4];
        this.icons[0] = GameResources.sheets[15].getFrame(0);
        this.icons[1] = GameResources.sheets[15].getFrame(1);
        this.icons[2] = GameResources.sheets[15].getFrame(2);
        this.icons[3] = GameResources.sheets[15].getFrame(3);
        this.menu = new FrameWindow((byte) 55, "Thi\u1ebft b\u1ecb \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng");
        this.menu.text = "C\u00e1c ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 m\u1edf menu";
        this.refreshTitle();
        this.tooltip = new TextPager();
        this.tooltip.x = 25;
        this.tooltip.y = 170;
        this.tooltip.width = 190;
        this.tooltip.height = 120;
        if (this.curEquip == null) {
            this.state = 3;
        } else {
            // A preset item's StarInfo is looked up by its extraValue, while the picker path in
            // showEnhanceInfo uses the cell index.
            this.curJewel = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(this.curEquip.extraValue));
            this.state = 1;
            this.refreshTitle();
        }

        Player.instance.disableInput();
    }

    private void refreshTitle() {
        this.menu.title = "Thi\u1ebft b\u1ecb \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng";
    }

    /**
     * Per-frame input. The per-state handling runs only while inputEnabled is set, but the action
     * menu, the back key and the final clearKeys run regardless, so keys read in this frame are
     * dropped before the next one.
     */
    public final void release() {
        if (this.inputEnabled) {
            Slot[] cells;
            switch (this.state) {
                case 1:
                    if (KeyState.consumeKey(2, true)) {
                        --this.selectedIndex;
                    } else if (KeyState.consumeKey(3, true)) {
                        ++this.selectedIndex;
                    }

                    if (this.curJewel != null) {
                        // Wraps the cursor within 0 to maxHoles - 1, e.g. with maxHoles 4,
                        // stepping down from 0 gives 3 and stepping up from 3 gives 0; without
                        // curJewel the cursor is not bounded.
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = (byte) (this.curJewel.maxHoles - 1);
                        } else if (this.selectedIndex >= this.curJewel.maxHoles) {
                            this.selectedIndex = 0;
                        }
                    }
                    break;
                default:
                    break;
                case 3:
                    // The picker is created only once; with no type 2 items a message is shown
                    // instead, equipDialog stays null, and this branch runs again on the next
                    // frame.
                    if (this.equipDialog == null) {
                        if ((cells = GameItemManager.getItemList((byte) 2)) != null && cells.length != 0) {
                            this.equipDialog = new BagPicker(this, (byte) 1);
                            this.equipDialog.prompt = "T\u00f9y ch\u1ecdn thi\u1ebft b\u1ecb";
                            UIManager.addScreen(this.equipDialog);
                        } else {
                            UIManager.createDialog("B\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c trang b\u1ecb", 3000);
                        }
                    }
                    break;
                case 5:
                    // Re-creates the gem picker when state 5 is active without one.
                    if (this.selectDialog == null) {
                        this.selectDialog = new BagPicker(this, (byte) 2);
                        UIManager.addScreen(this.selectDialog);
                    }
            }
        }

        // Keys 9 and 4 open the action menu. Its eight entries map to setMode codes, and the flags
        // array is indexed in the same order, e.g. flags[2] belongs to 1530 and flags[3] to 1440.
        if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
            JewelEnhanceScreen screen = this;
            Menu popup;
            (popup = new Menu(8, screen)).addItem("Xem thi\u1ebft b\u1ecb", 1480, false);
            popup.addItem("\u0110\u01b0\u1ee3c trang b\u1ecb v\u1edbi c\u00fa \u0111\u1ea5m", 1590, false);
            popup.addItem("\u0110\u00e1 thi\u1ebft l\u1eadp", 1530, false);
            popup.addItem("\u0110\u00e1 qu\u00fd b\u1ecb lo\u1ea1i b\u1ecf", 1440, false);
            popup.addItem("Sao x\u00e1c \u0111\u1ecbnh", 1420, false);
            popup.addItem("Tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n x\u00e1c \u0111\u1ecbnh", 1600, false);
            popup.addItem("Thay th\u1ebf thi\u1ebft b\u1ecb", 1500, false);
            popup.addItem("Ch\u1ea5t li\u1ec7u xem", 1580, false);
            // For equipment of subType 10, the first label changes and a fixed pattern sets the
            // flags of entries 1, 6 and 7.
            if (screen.curEquip != null && screen.curEquip.subType == 10) {
                popup.labels[0] = "Xem v\u0169 kh\u00ed k\u1ef3 di\u1ec7u";
                popup.setFlags(new byte[]{0, 1, 0, 0, 0, 0, 1, 1});
            }

            // flags[3] is set by default. With curJewel present, a cursor on a punched hole whose
            // entry has a positive index sets flags[2] and clears flags[3], and a cursor beyond
            // the punched holes sets both; a punched hole without such an entry keeps the default.
            popup.flags[3] = 1;
            if (screen.curJewel != null) {
                if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.curJewel.holes) {
                    ListEntry entry;
                    if (screen.selectedIndex < screen.curJewel.descriptions.size() && (entry = (ListEntry) screen.curJewel.descriptions.elementAt(
                            screen.selectedIndex)) != null && entry.index > 0) {
                        popup.flags[2] = 1;
                        popup.flags[3] = 0;
                    }
                } else {
                    popup.flags[2] = 1;
                    popup.flags[3] = 1;
                }
            }

            popup.computeLayout();
            UIManager.pushScreen(popup);
            screen.menu.setAltFrame();
        }

        // Key 10 closes the screen from state 1 or when nothing is chosen; in any other state with
        // equipment chosen it returns to state 1 instead.
        if (KeyState.consumeKey(10, true)) {
            if (this.state == 1) {
                this.closeScreen();
            } else if (this.curEquip == null) {
                this.closeScreen();
            } else {
                this.state = 1;
                this.refreshTitle();
            }
        }

        KeyState.clearKeys();
    }

    /**
     * Sends opcode 828 with the equipment's extraValue and the highlighted gem's cell index as a
     * byte. Input is switched off before the selection is checked, and the 829 reply reads the
     * same highlighted gem to build its prompt.
     */
    private void sendRecognize() {
        if (this.curEquip == null) {
            System.err.println("curEquip is null");
        } else {
            this.inputEnabled = false;
            Slot cell;
            if ((cell = this.selectDialog.list.getSelectedItem()) == null) {
                return;
            }

            Packet packet;
            (packet = Packet.obtain((short) 828)).writeInt(this.curEquip.extraValue);
            packet.writeByte(cell.index);
            NetworkClient.send(packet);
        }
    }

    /**
     * This overload ignores its arguments; dialog results arrive at the boolean overload below.
     */
    public final void onEvent(int eventId, Object eventData) {}

    /**
     * Handles each registered opcode. 829, 831, 841, 846 and 852 are quotes turned into
     * confirmation dialogs whose codes lead back to onEvent. 833, 835, 837, 839 and 843 are
     * results that update the cached StarInfo, and all but 837 set state back to 1. Every read
     * must follow the packet's field order.
     */
    public final void handlePacket(PacketReader reader) {
        byte result;
        switch (reader.opcode) {
            case 829: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                Slot cell;
                GoodsInfo item;
                // Builds the inlay prompt from the gem still highlighted in selectDialog, so that
                // picker must exist; the packet supplies a byte then an int. Confirming the code
                // 11 dialog reaches onEvent case 11.
                if ((cell = this.selectDialog.list.getSelectedItem()) != null && (item = GameItemManager.ownedItems[cell.index]) != null) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append("\u9576\u5d4c/Z");
                    // The /Z segment embeds 22 followed by sortKey + 10 as text, e.g. sortKey 3
                    // gives 2213.
                    buffer.append(new StringBuffer().append("22").append(item.sortKey + 10).toString());
                    buffer.append("z/[");
                    buffer.append(item.itemName);
                    buffer.append("]\uff0c\u5c06\u6d88\u8017\u5b9d\u77f3\u9576\u5d4c\u7b26X");
                    buffer.append(input.readByte());
                    buffer.append(", Ti\u1ec1n v\u00e0ng");
                    buffer.append(input.readInt());
                    buffer.append(". Cho d\u00f9 b\u1ee9c tranh?");
                    // slotIndex 2 appends an extra sentence; the 831 and 846 prompts make the same
                    // check, and 852 makes it only when its flag byte is 0.
                    if (screen.curEquip.slotIndex == 2) {
                        buffer.append("(L\u01b0u \u00fd r\u1eb1ng thi\u1ebft b\u1ecb s\u1ebd b\u1ecb r\u00e0ng bu\u1ed9c trong tranh)");
                    }

                    UIManager.showDialogDefault(buffer.toString(), (short) 11, null, screen, true);
                }
                break;
            }
            case 831: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("\u672c\u6b21\u6253\u5b54\u6d88\u8017\u6253\u5b54\u7b26X");
                buffer.append(input.readByte());
                buffer.append(", Ti\u1ec1n v\u00e0ng");
                buffer.append(input.readInt());
                buffer.append(". T\u1ef7 l\u1ec7 khoan th\u00e0nh c\u00f4ng");
                buffer.append(input.readByte());
                buffer.append("% B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn b\u1ea1n \u0111\u1ea5m?");
                if (screen.curEquip.slotIndex == 2) {
                    buffer.append("(L\u01b0u \u00fd r\u1eb1ng thi\u1ebft b\u1ecb s\u1ebd b\u1ecb r\u00e0ng bu\u1ed9c trong nh\u1eefng c\u00fa \u0111\u1ea5m)");
                }

                UIManager.showDialogDefault(buffer.toString(), (short) 9, null, screen, true);
                break;
            }
            case 833: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                // On result 0, the StarInfo for the returned id gains one hole, capped at
                // maxHoles: holes 2 of 3 becomes 3, while 3 of 3 stays 3. Other results go to
                // showErrorCode, and state returns to 1 either way.
                if ((result = input.readByte()) == 0) {
                    int id = input.readInt();
                    StarInfo info;
                    if ((info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(id))) == null) {
                        info = new StarInfo();
                    }

                    if (info.holes < info.maxHoles) {
                        ++info.holes;
                    }

                    screen.curEquip.stackable = true;
                    UIManager.createDialog("Xin ch\u00fac m\u1eebng! B\u1ea1n \u0111\u1ea5m, b\u1ea1n c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng s\u1ed1 l\u01b0\u1ee3ng l\u1ed7 \u0111\u00e1 qu\u00fd. +1", 3000);
                } else {
                    showErrorCode(result);
                }

                screen.state = 1;
                this.refreshTitle();
                break;
            }
            case 835: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                // On success the packet carries the slot, the item id, then the gem entry's
                // fields; an unknown item id returns before the reset below, leaving inputEnabled
                // and state as they were.
                if ((result = input.readByte()) == 0) {
                    byte slot = input.readByte();
                    int id = input.readInt();
                    StarInfo info;
                    if ((info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(id))) == null) {
                        return;
                    }

                    int entryId = input.readInt();
                    ListEntry entry;
                    (entry = new ListEntry(entryId)).mapId = input.readInt();
                    entry.level = input.readInt();
                    entry.nickname = input.readString();
                    entry.state = input.readByte();
                    // Grows the vector so that slot is a valid index, padding with nulls; e.g.
                    // size 2 and slot 3 gives size 4 with a null at index 2.
                    if (slot >= info.descriptions.size()) {
                        info.descriptions.setSize(slot + 1);
                    }

                    info.descriptions.setElementAt(entry, slot);
                    // Effects are rebuilt from the updated descriptions so that paint's gem lines
                    // follow the change.
                    info.effects = info.getGemLines();
                    screen.curEquip.stackable = true;
                    // As in the removal message, the /Z segment is 22 followed by entry.state +
                    // 10, e.g. state 4 gives 2214.
                    UIManager.createDialogWithoutId((new StringBuffer()).append("\u606d\u559c\u60a8\uff01\u60a8\u6210\u529f\u9576\u5d4c\u4e86/Z22").append(entry.state + 10)
                            .append("z/[").append(entry.nickname).append("]\u3002").toString());
                    // Message -800 is posted on MessageBus with no payload after each successful
                    // change in these handlers.
                    MessageBus.enqueue((short) -800, null);
                } else {
                    showErrorCode(result);
                }

                screen.inputEnabled = true;
                screen.state = 1;
                this.refreshTitle();
                break;
            }
            case 837: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                // On success, reads the id, the star count byte and an item table; the star count
                // is stored, and the success text shown, only when a StarInfo already exists for
                // that id.
                if ((result = input.readByte()) == 0) {
                    int id = input.readInt();
                    byte stars = input.readByte();
                    // The item table is read into the cached GoodsInfo before the star count is
                    // applied to its bonus info.
                    GameItemManager.readItemTable(input,
                            (GoodsInfo) GameItemManager.itemsById.get(new Integer(id)));
                    StarInfo info;
                    if ((info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(id))) == null) {
                        new StarInfo();
                    } else {
                        info.stars = stars;
                        GameItemManager.bonusByItemId.put(new Integer(id), info);
                        UIManager.createDialogWithoutId((new StringBuffer()).append("X\u00e1c \u0111\u1ecbnh th\u00e0nh c\u00f4ng l\u00e0").append(stars).append("Sao").toString());
                    }

                    screen.curEquip.stackable = true;
                    MessageBus.enqueue((short) -800, null);
                } else {
                    showErrorCode(result);
                }
                break;
            }
            // 0x0347: 装备资质评定结果?
            case 839: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                // Result 0 is a finished detection: kind 1 reads bonus data into the cached
                // StarInfo and shows its notes, and any other kind goes to showDetectError. Result
                // 1 carries kind, a cost byte, a short, the id and bonus data: kind 1 reports
                // success with the costs, and cost 0 is a plain error. Otherwise, reasons 27 and
                // 29 append a clause to a summary shown through the shop prompt or a plain dialog.
                if ((result = input.readByte()) == 0) {
                    byte kind;
                    if ((kind = input.readByte()) == 1) {
                        int id = input.readInt();
                        StarInfo info;
                        if ((info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(id))) == null) {
                            return;
                        }

                        GameItemManager.readBonusData(input, info);
                        String text;
                        UIManager.createDialog(text = (new StringBuffer()).append("Xin ch\u00fac m\u1eebng! Thi\u1ebft b\u1ecb t\u1ef1 \u0111\u1ed9ng x\u00e1c \u0111\u1ecbnh k\u1ebft qu\u1ea3 x\u00e1c \u0111\u1ecbnh tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n ")
                                .append(info.notes).toString(), -1);
                        MessageBus.enqueue((short) -800, null);
                    } else {
                        showDetectError(kind);
                    }
                } else if (result == 1) {
                    byte kind = input.readByte();
                    byte cost = input.readByte();
                    short gold = input.readShort();
                    int id = input.readInt();
                    StarInfo info;
                    if ((info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(id))) == null) {
                        return;
                    }

                    GameItemManager.readBonusData(input, info);
                    if (kind == 1) {
                        String text;
                        UIManager.createDialog(text = (new StringBuffer()).append("Xin ch\u00fac m\u1eebng! Thi\u1ebft b\u1ecb tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n x\u00e1c \u0111\u1ecbnh k\u1ebft qu\u1ea3 l\u00e0 ")
                                .append(info.describeGems()).append("\u5171\u8ba1\u6d88\u8017 \u8d44\u8d28\u9274\u5b9a\u7b26X").append(cost)
                                .append("\u00a0V\u00e0ng").append(gold).toString(), -1);
                        MessageBus.enqueue((short) -800, null);
                    } else if (cost == 0) {
                        showDetectError(kind);
                    } else {
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("Ch\u1ea5m d\u1ee9t vi\u1ec7c x\u00e1c \u0111\u1ecbnh t\u1ef1 \u0111\u1ed9ng");
                        switch (kind) {
                            case 27:
                                buffer.append("Thi\u1ebfu bi\u1ec3u t\u01b0\u1ee3ng x\u00e1c \u0111\u1ecbnh tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n,");
                                break;
                            case 29:
                                buffer.append("V\u00e0ng \u00edt h\u01a1n");
                        }

                        buffer.append("Thi\u1ebft b\u1ecb tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n x\u00e1c \u0111\u1ecbnh k\u1ebft qu\u1ea3 l\u00e0 ");
                        buffer.append(info.describeGems());
                        buffer.append("\u5171\u8ba1\u6d88\u8017 \u8d44\u8d28\u9274\u5b9a\u7b26X");
                        buffer.append(cost);
                        buffer.append("\u00a0V\u00e0ng");
                        buffer.append(gold);
                        switch (kind) {
                            case 27:
                                TeamManager.promptShopPurchase(buffer.toString(),
                                        new int[]{0, GameItemManager.tierFiveLimit});
                                break;
                            case 29:
                                UIManager.createDialogWithoutId(buffer.toString());
                        }
                    }
                }

                // Reached by every outcome except an unknown id, which returns earlier.
                screen.state = 1;
                break;
            }
            case 841: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                ListEntry entry;
                // Quotes removal of the gem under the cursor; the packet's byte is always printed,
                // the int amount only when it is above 0. Confirming the code 13 dialog reaches
                // onEvent case 13.
                if (screen.curJewel != null && (entry = (ListEntry) screen.curJewel.descriptions.elementAt(
                        screen.selectedIndex)) != null) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append("\u6458\u9664/Z");
                    buffer.append(22);
                    buffer.append(entry.state + 10);
                    buffer.append("z/[");
                    buffer.append(entry.nickname);
                    buffer.append("]\uff0c\u5c06\u6d88\u8017\u6458\u9664\u7b26X");
                    buffer.append(input.readByte());
                    int price;
                    if ((price = input.readInt()) > 0) {
                        buffer.append(", Ti\u1ec1n v\u00e0ng");
                        buffer.append(price);
                    }

                    buffer.append(". N\u00f3 lo\u1ea1i b\u1ecf?");
                    UIManager.showDialogDefault(buffer.toString(), (short) 13, null, screen, true);
                }
                break;
            }
            case 843: {
                this.onRemoveGemResult(reader);
                break;
            }
            case 846: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("\u6d88\u8017\u8d44\u8d28\u9274\u5b9a\u7b26X");
                buffer.append(input.readByte());
                buffer.append(", Ti\u1ec1n v\u00e0ng");
                buffer.append(input.readShort());
                buffer.append("Cho d\u00f9 \u0111\u1ec3 ti\u1ebfn h\u00e0nh v\u1edbi nh\u1eadn d\u1ea1ng?");
                if (screen.curEquip.slotIndex == 2) {
                    buffer.append("(L\u01b0u \u00fd r\u1eb1ng vi\u1ec7c x\u00e1c \u0111\u1ecbnh c\u00e1c thi\u1ebft b\u1ecb s\u1ebd b\u1ecb r\u00e0ng bu\u1ed9c)");
                }

                UIManager.showDialogDefault(buffer.toString(), (short) 17,
                        new Byte((byte) -1), screen, true);
                break;
            }
            case 852: {
                PacketReader input = reader;
                JewelEnhanceScreen screen = this;
                // Field order: level kind, a cost byte, an int amount, two more bytes, then a flag
                // byte, and flag 1 adds two ints shown before the main cost text. Kinds outside 0
                // to 2 leave the label empty, and the kind is passed as the dialog argument so
                // onEvent case 19 sends it back with opcode 836.
                byte kind = input.readByte();
                StringBuffer buffer = new StringBuffer();
                switch (kind) {
                    case 0:
                        buffer.append("Ph\u1ed5 bi\u1ebfn nh\u1eadn d\u1ea1ng");
                        break;
                    case 1:
                        buffer.append("Trung c\u1ea5p nh\u1eadn d\u1ea1ng");
                        break;
                    case 2:
                        buffer.append("N\u00e2ng cao nh\u1eadn d\u1ea1ng");
                }

                byte starCost = input.readByte();
                int price = input.readInt();
                byte chance = input.readByte();
                byte stars = input.readByte();
                if ((result = input.readByte()) == 1) {
                    buffer.append(",");
                    int extraCount = input.readInt();
                    int extraCost = input.readInt();
                    buffer.append("C\u00e1c thi\u1ebft b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c x\u00e1c \u0111\u1ecbnh sao");
                    buffer.append(extraCount);
                    buffer.append("\u6b21\uff0c\u9700\u8981\u6d88\u8017/Y0x00ff00\u4e8c\u6b21\u9274\u5b9a\u7b26 X ");
                    buffer.append(extraCost);
                    buffer.append("y/");
                    buffer.append(",");
                }

                buffer.append("\u6d88\u8017/Y0x00ff00\u661f\u7ea7\u9274\u5b9a\u7b26 X ");
                buffer.append(starCost);
                buffer.append("y/");
                buffer.append("/Y0x00ff00");
                buffer.append(", Ti\u1ec1n v\u00e0ng");
                buffer.append(price);
                buffer.append("y/");
                buffer.append("C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c x\u00e1c \u0111\u1ecbnh");
                buffer.append("/Y0x00ff00");
                buffer.append(chance);
                buffer.append("y/");
                buffer.append("Sao \u0111\u1ec3");
                buffer.append("/Y0x00ff00");
                buffer.append(stars);
                buffer.append("y/");
                buffer.append("Ng\u00f4i sao c\u1ee7a thi\u1ebft b\u1ecb.");
                if (result == 0 && screen.curEquip.slotIndex == 2) {
                    buffer.append("/Y0xff0000\uff08\u9274\u5b9a\u540e\u8be5\u88c5\u5907\u4f1a\u7ed1\u5b9a\uff09y/");
                }

                UIManager.showDialogDefault(buffer.toString(), (short) 19, new Byte(kind), screen,
                        true);
                break;
            }
        }

    }

    /**
     * Maps result bytes from the hole, inlay, removal and star replies to messages. Codes 1, 5, 9
     * and 19 offer a shop purchase filtered by tier limits one to four, the other listed codes
     * show a 3 second dialog, and unlisted codes such as 2 show nothing.
     */
    private static void showErrorCode(byte code) {
        switch (code) {
            case 1:
                TeamManager.promptShopPurchase("Thi\u1ebfu c\u00fa \u200b\u200b\u0111\u1ea5m \u0111i\u1ec1u h\u00e0nh", new int[]{0, GameItemManager.tierOneLimit});
                break;
            default:
                break;
            case 3:
                UIManager.createDialog("V\u00e0ng kh\u00f4ng th\u1ec3 \u0111\u1ee5c l\u1ed7.", 3000);
                break;
            case 4:
                UIManager.createDialog("Pro, kh\u00f4ng may, kh\u00f4ng \u0111\u1ee5c l\u1ed7 c\u1ee7a b\u1ea1n! Xin vui l\u00f2ng v\u00e0o n\u00f3!", 3000);
                break;
            case 5:
                TeamManager.promptShopPurchase("Thi\u1ebfu nh\u00e2n v\u1eadt kh\u1ea3m", new int[]{0, GameItemManager.tierTwoLimit});
                break;
            case 7:
                UIManager.createDialog("V\u00e0ng c\u00f3 th\u1ec3 kh\u00f4ng \u0111\u01b0\u1ee3c kh\u1ea3m.", 3000);
                break;
            case 8:
                UIManager.createDialog("\u0110\u00e1 qu\u00fd n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp, xin vui l\u00f2ng ch\u1ecdn m\u1ed9t th\u1ec3 lo\u1ea1i kh\u00e1c nhau.", 3000);
                break;
            case 9:
                TeamManager.promptShopPurchase("Gem lo\u1ea1i b\u1ecf c\u00e1c nh\u00e2n v\u1eadt \u00edt h\u01a1n", new int[]{0, GameItemManager.tierThreeLimit});
                break;
            case 11:
                UIManager.createDialog("V\u00e0ng kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf.", 3000);
                break;
            case 13:
                UIManager.createDialog("Ba l\u00f4 l\u00e0 kh\u00f4ng \u0111\u1ee7 kh\u00f4ng gian \u0111\u1ec3 \u0111\u1eb7t \u0111\u00e1, lo\u1ea1i b\u1ecf th\u1ea5t b\u1ea1i", 3000);
                break;
            case 15:
                UIManager.createDialog("Xin l\u1ed7i, c\u00e1c thi\u1ebft b\u1ecb kh\u00f4ng th\u1ec3 l\u00e0 m\u1ed9t nh\u1eadn d\u1ea1ng ng\u00f4i sao.", 3000);
                break;
            case 17:
                UIManager.createDialog("Thi\u1ebft b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c x\u00e1c \u0111\u1ecbnh, kh\u00f4ng th\u1ec3 l\u1eb7p l\u1ea1i vi\u1ec7c x\u00e1c \u0111\u1ecbnh.", 3000);
                break;
            case 19:
                TeamManager.promptShopPurchase("Sao x\u00e1c \u0111\u1ecbnh nh\u00e2n v\u1eadt", new int[]{0, GameItemManager.tierFourLimit});
                break;
            case 21:
                UIManager.createDialog("Kh\u00f4ng c\u00f3 \u0111\u1ee7 v\u00e0ng \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh ng\u00f4i sao.", 3000);
        }

    }

    /**
     * On result 0, reads the item id and the removed entry id, nulls the first description whose
     * index matches, and rebuilds effects; the trailing byte and string are read afterwards for
     * the message. State, inputEnabled and the title are reset whatever the result.
     */
    private void onRemoveGemResult(PacketReader reader) {
        byte result;
        if ((result = reader.readByte()) == 0) {
            int id = reader.readInt();
            int entryId = reader.readInt();
            StarInfo info;
            Enumeration enumeration;
            if ((info = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(id))) != null && info.descriptions != null && info.descriptions.size() > 0) {
                enumeration = info.descriptions.elements();
                int index = 0;

                while (enumeration.hasMoreElements()) {
                    ListEntry entry;
                    if ((entry = (ListEntry) enumeration.nextElement()) != null && entry.index == entryId) {
                        // Storing null instead of removing the element keeps later entries at
                        // their hole positions, which paint and selectedIndex depend on.
                        info.descriptions.setElementAt(null, index);
                        break;
                    }
                    ++index;
                }
            }

            if (info != null) {
                info.effects = info.getGemLines();
            }
            MessageBus.enqueue((short) -800, null);
            // The /Z segment is 22 followed by the trailing byte plus 10, e.g. byte 5 gives 2215.
            UIManager.createDialog((new StringBuffer()).append("\u606d\u559c\u60a8\uff01\u6458\u9664\u5b9d\u77f3/Z22").append(reader.readByte() + 10)
                    .append("z/[").append(reader.readString()).append("]\u6210\u529f\u3002").toString(), 3000);
        } else {
            showErrorCode(result);
        }

        this.inputEnabled = true;
        this.state = 1;
        this.refreshTitle();
    }

    /**
     * Handles detection error kinds 23, 25, 27 and 29: 27 offers a shop purchase filtered by the
     * fifth tier limit, the others show a 3 second dialog, and unlisted kinds show nothing.
     */
    private static void showDetectError(byte code) {
        switch (code) {
            case 23:
                UIManager.createDialog("Xin l\u1ed7i, thi\u1ebft b\u1ecb kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c x\u00e1c \u0111\u1ecbnh \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n.", 3000);
                break;
            default:
                break;
            case 25:
                UIManager.createDialog("H\u00e3y l\u00e0m cho vi\u1ec7c x\u00e1c \u0111\u1ecbnh ng\u00f4i sao, m\u1ed9t l\u1ea7n n\u1eefa tr\u00ecnh \u0111\u1ed9 nh\u1eadn d\u1ea1ng.", 3000);
                break;
            case 27:
                TeamManager.promptShopPurchase("Kh\u00f4ng \u0111\u1ee7 tr\u00ecnh \u0111\u1ed9 nh\u1eadn d\u1ea1ng Fu", new int[]{0, GameItemManager.tierFiveLimit});
                break;
            case 29:
                UIManager.createDialog("V\u00e0ng kh\u00f4ng \u0111\u1ee7 tr\u00ecnh \u0111\u1ed9 chuy\u00ean m\u00f4n x\u00e1c \u0111\u1ecbnh.", 3000);
        }

    }

    /**
     * Receives confirmation dialog results by dialog code: 9 sends 832, 11 sends 834, 13 sends
     * 842, 17 sends 838 and 19 sends 836. All but 19 also set a pending state (9, 7, 13 and 15)
     * that paint and later replies use. A declined dialog only restores inputEnabled, and both
     * outcomes reset the menu frame.
     */
    public final void onEvent(boolean success, int code, Object arg) {
        if (success) {
            switch (code) {
                case 9: {
                    JewelEnhanceScreen screen = this;
                    if (this.curEquip == null) {
                        System.err.println("curEquip is null");
                        break;
                    } else if (screen.curJewel != null && screen.curJewel.holes >= screen.curJewel.maxHoles) {
                        UIManager.createDialog("Gem l\u1ed7 \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n tr\u00ean, c\u00e1c thi\u1ebft b\u1ecb c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c \u0111\u1ea5m.", 2000);
                        break;
                    } else {
                        Packet packet;
                        (packet = Packet.obtain((short) 832)).writeInt(screen.curEquip.extraValue);
                        NetworkClient.send(packet);
                        screen.state = 9;
                    }
                    break;
                }
                case 11: {
                    JewelEnhanceScreen screen = this;
                    if (this.curEquip != null) {
                        Packet packet;
                        (packet = Packet.obtain((short) 834)).writeByte(screen.selectedIndex);
                        packet.writeInt(screen.curEquip.extraValue);
                        packet.writeByte(screen.selectDialog.list.getSelectedItem().index);
                        NetworkClient.send(packet);
                        screen.state = 7;
                    }
                    break;
                }
                case 13: {
                    JewelEnhanceScreen screen = this;
                    if (this.curEquip != null && screen.curJewel != null) {
                        ListEntry entry;
                        // The entry under the cursor is looked up again at commit time rather than
                        // taken from the quote.
                        if ((entry = (ListEntry) screen.curJewel.descriptions.elementAt(
                                screen.selectedIndex)) == null) {
                            UIManager.createDialog("\u1ede \u0111\u00e2y c\u00f3 \u0111\u00e1 qu\u00fd, kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf.", 3000);
                            break;
                        }

                        Packet packet;
                        (packet = Packet.obtain((short) 842)).writeInt(screen.curEquip.extraValue);
                        packet.writeInt(entry.index);
                        NetworkClient.send(packet);
                        screen.state = 13;
                    }
                    break;
                }
                case 17: {
                    // The argument is the Byte given when the dialog was built: -1 from the 846
                    // quote, or 3 or 4 from showAutoNotice.
                    byte value = (Byte) arg;
                    JewelEnhanceScreen screen = this;
                    if (this.curEquip != null) {
                        Packet packet;
                        (packet = Packet.obtain((short) 838)).writeByte(value);
                        packet.writeInt(screen.curEquip.extraValue);
                        NetworkClient.send(packet);
                        screen.state = 15;
                    }
                    break;
                }
                case 19: {
                    // The Byte is the level kind that the 852 handler passed as the dialog
                    // argument, written after the equipment's extraValue.
                    byte value = (Byte) arg;
                    Packet packet;
                    (packet = Packet.obtain((short) 836)).writeInt(this.curEquip.extraValue);
                    packet.writeByte(value);
                    NetworkClient.send(packet);
                    break;
                }
                default:
                    break;
            }
        } else {
            this.inputEnabled = true;
        }

        // Resets the frame that the popup switched, on both the accepted and the declined path.
        this.menu.setBaseFrame();
    }
}
