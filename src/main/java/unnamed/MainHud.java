/*
 * Draws the in-game overlay each frame and handles the field input and server packets that feed
 * it. paint() draws a red two-line notice while Player.dying is set, icons chosen by flagBits, the
 * header, buff icons, a status bar per team entry other than the player's own, and a reward icon
 * with a countdown. Static helpers keep three shared displays: a right-to-left ticker
 * (messageQueue), a capped block of coloured texts that each expire on a timer
 * (pendingTexts/Colors/Times), and four banner slots. update() computes the layout and registers
 * for packets 312, 1320 and 1422, which handlePacket turns into a position or map change, flagBits
 * and remainingTime; tick() unregisters them. release() reads keys each frame and routes the
 * action key by the target's direction to the invite Menu, a skill or moveToTarget; the Menu's ids
 * come back through setMode, and the flower-count form through commandAction, which sends the
 * packet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

/**
 * The constructor stores itself in instance, so the most recently built MainHud is the one
 * getInstance returns.
 */
public final class MainHud extends UiScreen implements TaskHandler, CommandListener {
    private static int bottomY;
    private static int panelWidth;
    private int panelHeight;
    /**
     * Left x of the first ticker message; renderMessages moves it 3 px left per call and sets it
     * back to panelWidth once the ticker is empty.
     */
    private static int scrollX;
    public static int messageTop;

    /**
     * Prepended by addMessage only; enqueueMessage adds its ticker texts without it.
     */
    private static String messagePrefix = "/Y0xff0000[系]y/";
    private static Vector messageQueue = new Vector();

    /**
     * pendingTexts, pendingColors and pendingTimes are parallel: index i of each belongs to the
     * same text, so every add and remove must touch all three together.
     */
    private static Vector pendingTexts = new Vector();
    private static Vector pendingColors = new Vector();
    private static int headerY;
    /**
     * Caps how many pending texts are kept by enqueueMessage and how many renderPendingTexts
     * measures and draws.
     */
    private static byte maxLines = (byte) 4;
    /**
     * Height cap of the pending-text band, kept equal to maxLines * lineHeight by update and
     * setMaxLines.
     */
    private static int maxHeight;
    /**
     * Height of the pending block from the last render; renderMessages subtracts it so the ticker
     * sits just above that block.
     */
    private static int textHeight;
    private static Vector pendingTimes = new Vector();
    /**
     * Four banner slots, filled lazily by addEffect and painted in order by renderEffects.
     */
    private static MessageBanner[] effectSlots = new MessageBanner[4];
    public static MainHud instance;
    private int targetId;
    /**
     * -1 shows no reward icon and makes claimReward refuse; packet 1422 sets it, each paint with a
     * positive value lowers it by one, and 0 shows the blinking claimable icon.
     */
    private int remainingTime = -1;
    /**
     * Bits 1, 2 and 4 each switch on one icon in paint; packet 1320 sets or clears them.
     */
    public static byte flagBits = 0;
    private int blinkCounter;

    public static MainHud getInstance() {
        if (MainHud.instance == null) {
            MainHud.instance = new MainHud(true);
        }
        return MainHud.instance;
    }

    /**
     * Marks the screen visible and publishes it as the shared instance, replacing any earlier one.
     */
    public MainHud(boolean flag) {
        super();
        super.visible = true;
        instance = this;
    }

    @Override
    public final void tick() {
        // Undoes the three registrations made in update(), so the two must be called in pairs to
        // avoid a stale or missing handler.
        MessageBus.unregisterHandler((short) 312, this);
        MessageBus.unregisterHandler((short) 1320, this);
        MessageBus.unregisterHandler((short) 1422, this);
    }

    @Override
    public final void paint(Graphics graphics) {
        // Later code reads Player.instance.slot, so nothing is drawn until a player exists.
        if(Player.instance == null) return;
        if (Player.dying) {
            // Each string is drawn in black 1 px right and down, then in red, for a shadow; anchor
            // 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP, so the title ends just above y 60 and
            // the hint starts just below it.
            String title = "Treo trong";
            graphics.setColor(0);
            graphics.drawString(title, GameScreen.centerX + 1, 61, 33);
            graphics.setColor(0xff0000);
            graphics.drawString(title, GameScreen.centerX, 60, 33);
            String hint = "Nhấn để hủy bỏ";
            graphics.setColor(0);
            graphics.drawString(hint, GameScreen.centerX + 1, 61, 17);
            graphics.setColor(0xff0000);
            graphics.drawString(hint, GameScreen.centerX, 60, 17);
        }
        graphics.setColor(255);
        if (MapOverlay.visible) {
            MapOverlay.paintBanner(graphics);
        }

        Graphics canvas;
        Sprite frame;
        if (GameResources.ready) {
            canvas = graphics;
            // Bit 1 draws an animated frame and steps it once per paint, so the animation speed
            // follows the frame rate.
            if ((flagBits & 1) == 1) {
                (frame = GameResources.getFrame(14)).drawFrame(graphics, GameScreen.screenWidth - 55, 105, 24, false);
                frame.advance();
            }

            if ((flagBits & 2) == 2) {
                SpriteDrawer.drawSprite((byte) 10, canvas, GameScreen.screenWidth - 30, 96, -1, 24, 52, true);
            }

            if ((flagBits & 4) == 4) {
                SpriteDrawer.drawSprite((byte) 10, canvas, GameScreen.screenWidth - 10, 96, -1, 24, 51, true);
            }
        }

        HudPainter.drawHeader(graphics);
        GuildListCanvas.drawBuffIcons(graphics, 38, 30);
        if (Player.target != null) {
            HudPainter.drawFloatingLabel(graphics);
        }

        canvas = graphics;
        int barOffset = 0;
        SlotArrays entry;
        // Bars stack 30 px apart from y 70, and the offset only grows for drawn bars; teams [A,
        // null, own, B] put A at 70 and B at 100 with no gaps.
        if(TeamManager.teams!=null) {
            for (int index = 0; index < TeamManager.teams.length; ++index) {
                SlotArrays[] teams = TeamManager.teams;
                if ((entry = teams[index]) == null) {
                    continue;}
                int memberIndex = 0;
                // the own character gets no status bar
                if (entry.intSlots[memberIndex] != Player.instance.slot) {
                    HudPainter.drawStatusBars(canvas, 17, barOffset + 50 + 20, entry);
                    barOffset += 30;
                }
            }
        }

        ScoreDisplay.drawValues(graphics, 90, 30);
        int iconX = GameScreen.designWidth - 30;
        int iconY = 100;
        canvas = graphics;
        MainHud hud = this;
        if (this.remainingTime >= 0) {
            if (this.remainingTime == 0) {
                ++hud.blinkCounter;
                // blinkCounter runs 1, 2, 3, 4, 5 and then resets to 0; the yellow square is
                // filled at 2 and 3 only, so it shows on 2 of every 5 paints.
                if (hud.blinkCounter % 4 >= 2) {
                    canvas.setColor(16773120);
                    canvas.fillRect(iconX, iconY, 18, 18);
                }

                if (hud.blinkCounter > 4) {
                    hud.blinkCounter = 0;
                }

                SpriteDrawer.drawSprite((byte) 2, canvas, iconX, iconY, -1, 20, 28, true);
                canvas.setColor(16777215);
                canvas.drawString("# 0 chìa khóa để nhận được", iconX, iconY + 18, 17);
            } else {
                // countdown shown as hours:minutes:seconds
                --hud.remainingTime;
                // 13 units make one displayed second; 47000 gives 3615 s and the text 1:0:15, with
                // no zero padding.
                int seconds = hud.remainingTime / 13;
                int hours = seconds / 3600;
                seconds %= 3600;
                int minutes = seconds / 60;
                seconds %= 60;
                SpriteDrawer.drawSprite((byte) 2, canvas, iconX, iconY, -1, 20, 28, true);
                canvas.setColor(16777215);
                canvas.drawString(new StringBuffer().append(hours).append(':').append(minutes).append(':')
                        .append(seconds).toString(), iconX, iconY + 18, 17);
            }
        }
    }

    /**
     * Stacks up to maxLines pending texts so the block ends at headerY, drawn over a band whose
     * height is capped at maxHeight.
     */
    public static void renderPendingTexts(Graphics graphics) {
        if (pendingTexts == null || pendingTexts.size() == 0) {
            // An empty list leaves textHeight at 0, so the ticker drops back to messageTop.
            textHeight = 0;
        } else {
            int textY = headerY;
            int bandY = headerY;
            int count = pendingTexts.size();
            textHeight = 0;

            int index;
            for (index = 0; index < count && index != maxLines; ++index) {
                textHeight += TextRenderer.measureHeight((String) pendingTexts.elementAt(index), panelWidth);
            }

            // The text starts from the full measured height while the band is capped, so an
            // over-tall block loses its top lines to the clip; with lineHeight 16, maxHeight 64
            // and texts of 16, 32 and 32 px, text starts 80 px above headerY and the first 16 px
            // fall outside the band.
            textY -= textHeight;
            if (textHeight > maxHeight) {
                textHeight = maxHeight;
                bandY -= maxHeight;
            } else {
                bandY -= textHeight;
            }

            GraphicUtil.fillColorBand(graphics, 0, bandY, panelWidth, textHeight, Integer.MIN_VALUE);
            // Clipping to the band keeps over-tall text from spilling above it; the clip is
            // restored to the full screen afterwards.
            setClip(graphics, 0, bandY, panelWidth, textHeight);

            for (index = 0; index < count && index != maxLines; ++index) {
                graphics.setColor((Integer) pendingColors.elementAt(index));
                // drawText returns the height it used, which moves the next text down by exactly
                // that much.
                textY += TextRenderer.drawText(graphics, (String) pendingTexts.elementAt(index), 0, textY, panelWidth);
            }

            setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
    }

    public static void renderEffects(Graphics graphics) {
        for (int index = 0; index < effectSlots.length; ++index) {
            if (effectSlots[index] != null) {
                effectSlots[index].paint(graphics);
            }
        }
    }

    /**
     * Scrolls the ticker 3 px left per call, on a one-line band placed above the pending-text
     * block.
     */
    public static void renderMessages(Graphics graphics) {
        int count;
        if ((count = messageQueue.size()) == 0) {
            scrollX = panelWidth;
        } else {
            scrollX -= 3;
            graphics.setColor(16777215);
            GraphicUtil.fillColorBand(graphics, 0, messageTop - textHeight, panelWidth, GraphicUtil.lineHeight, -2136342528);
            int x = scrollX;
            int y = messageTop - textHeight;

            for (int index = 0; index < count; ++index) {
                String text = (String) messageQueue.elementAt(index);
                setClip(graphics, 0, 0, 260, 360);
                // TextRenderer.lastX holds the x where this message ended; the next message starts
                // 40 px after it.
                TextRenderer.drawText(graphics, text, x, y, 80000000);
                // a message that has scrolled off the left edge is dropped
                if ((x = TextRenderer.lastX) < 0) {
                    messageQueue.removeElementAt(0);
                    --index;
                    --count;
                    scrollX = x;
                } else if (x > 260) {
                    // A message ending past x 260 already fills the visible width, so later ones
                    // are not drawn this frame.
                    break;
                }

                x += 40;
            }

            setClip(graphics, 0, 0, GameScreen.designWidth, GameScreen.designHeight);
        }
    }

    public static void addMessage(String message) {
        messageQueue.addElement(new StringBuffer().append(messagePrefix).append(message).toString());
    }

    /**
     * Type 6 goes unprefixed to the ticker; any other type becomes a pending text coloured by
     * info.count with a timer slot from SlotTable.allocSlot(20000).
     */
    public static void enqueueMessage(ChatMessage info) {
        String text = info.description;
        if (info.type == 6) {
            messageQueue.addElement(text);
        } else {
            int color = info.count;
            pendingTexts.addElement(text);
            pendingColors.addElement(new Integer(color));
            int timerSlot = SlotTable.allocSlot(20000);
            pendingTimes.addElement(new Integer(timerSlot));
            // Over the cap the oldest entry goes from all three vectors, and its timer slot is
            // freed only if the stored value is not negative.
            if (pendingTexts.size() > maxLines) {
                pendingTexts.removeElementAt(0);
                pendingColors.removeElementAt(0);
                int droppedSlot = (Integer) pendingTimes.elementAt(0);
                pendingTimes.removeElementAt(0);
                if (droppedSlot >= 0) {
                    SlotTable.freeSlot(droppedSlot);
                }
            }

        }
    }

    @Override
    public final void update() {
        panelWidth = GameScreen.screenWidth;
        this.panelHeight = GameScreen.screenHeight;
        bottomY = this.panelHeight - GraphicUtil.lineHeight;
        scrollX = panelWidth;
        messageTop = bottomY - 35;
        MessageBus.registerHandler((short) 312, this);
        MessageBus.registerHandler((short) 1320, this);
        MessageBus.registerHandler((short) 1422, this);
        maxHeight = maxLines * GraphicUtil.lineHeight;
        headerY = bottomY - 15;
    }

    /**
     * Keeps maxHeight in step with the new line cap.
     */
    public static void setMaxLines(byte lines) {
        maxLines = lines;
        maxHeight = lines * GraphicUtil.lineHeight;
    }

    @Override
    public final void release() {
        if (Player.dying && Player.instance != null) {
            if (KeyState.consumeKey(10, true)) {
                Player.dying = false;
            } else if (KeyState.consumeKey(9, true)) {
                Player.dying = false;
            }

            boolean autoAct = false;
            if (Player.target != null && Player.target.direction != 3) {
                if (Player.target.team == 2) {
                    autoAct = true;
                }
            } else {
                Player.questState = 0;
            }

            if (autoAct) {
                // The checks are else-if in this order, so only the first match runs; frame 420 is
                // a multiple of both 60 and 84 but presses only key 13.
                if (GameScreen.frameCount % 36 == 1) {
                    this.performAction();
                } else if (GameScreen.frameCount % 60 == 0) {
                    KeyState.pressKey(13);
                } else if (GameScreen.frameCount % 84 == 0) {
                    KeyState.pressKey(14);
                } else if (GameScreen.frameCount % 108 == 0) {
                    KeyState.pressKey(15);
                }
            }
        }

        if (KeyState.consumeKey(4, true)) {
            this.performAction();
        } else if (KeyState.consumeKey(16, true)) {
            MainHud hud = this;
            if (Player.target != null) {
                boolean hasSlot = SlotManager.hasSlot((byte) 3);
                boolean slotFree = SlotManager.isSlotFree((byte) 3);
                if (!hasSlot || slotFree) {
                    switch (Player.target.direction) {
                        case 1:
                            if (Player.isAcceptableTarget(Player.target.team)) {
                                hud.showInviteMenu();
                            }
                            break;
                        case 2:
                            if (Player.isAcceptableTarget(Player.target.team)) {
                                Player.checkTarget();
                            }
                            break;
                        case 3:
                            moveToTarget();
                    }

                    if (!hasSlot) {
                        switch (Player.target.direction) {
                            case 1:
                                if (!Player.isAcceptableTarget(Player.target.team)) {
                                    SkillHandler.useDefaultSkill();
                                }
                                break;
                            case 2:
                                if (!Player.isAcceptableTarget(Player.target.team)) {
                                    SkillHandler.useDefaultSkill();
                                }
                        }
                    }
                }
            }
        } else if (Player.instance != null && Player.instance.layer > 0) {
            if (KeyState.consumeKey(10, true)) {
                if (MapOverlay.visible) {
                    MapOverlay.visible = false;
                } else {
                    SpriteManager.excludedIds.removeAllElements();
                    Player.instance.setTarget(null);
                }
            }
        }

        // drop at most one expired pending text per call
        if (pendingTexts != null && pendingTexts.size() != 0) {
            int count = pendingTimes.size();

            for (int index = 0; index < count; ++index) {
                int timerSlot;
                // A stored slot below 0 is never checked, so that text leaves only when
                // enqueueMessage pushes it out; returning after one removal also avoids the index
                // shift it would cause.
                if ((timerSlot = (Integer) pendingTimes.elementAt(index)) >= 0 && SlotTable.getSlot(timerSlot) <= 0) {
                    pendingTexts.removeElementAt(index);
                    pendingColors.removeElementAt(index);
                    pendingTimes.removeElementAt(index);
                    SlotTable.freeSlot(timerSlot);
                    return;
                }
            }
        }
    }

    /**
     * Does nothing while ProgressBar is active. Direction 1 opens the invite menu for acceptable
     * teams, direction 2 checks the target, and direction 3 goes to moveToTarget; other teams get
     * the default skill.
     */
    public final void performAction() {
        if (Player.target != null) {
            if (!ProgressBar.isActive()) {
                switch (Player.target.direction) {
                    case 1:
                        if (Player.isAcceptableTarget(Player.target.team)) {
                            this.showInviteMenu();
                            return;
                        }

                        SkillHandler.useDefaultSkill();
                        break;
                    case 2:
                        if (Player.isAcceptableTarget(Player.target.team)) {
                            Player.checkTarget();
                        } else {
                            SkillHandler.useDefaultSkill();
                        }
                        break;
                    case 3:
                        moveToTarget();
                }

            }
        }
    }

    /**
     * Beyond distance 35 it walks toward the target; within it, it animates, sends packet 40 with
     * the target slot and sets ProgressBar.duration from the target cast to ActorSprite.
     */
    private static void moveToTarget() {
        if (GraphicUtil.approxDistance(Player.instance.posY,
                Player.instance.width,
                Player.target.posY,
                Player.target.width) > 35) {
            MoveController.moveTo(35, (byte) 4, Player.target.posY, Player.target.width);
        } else {
            SkillHandler.moveAndAnimate(Player.target, Player.instance, false);
            Packet packet;
            (packet = Packet.obtain((short) 40)).writeInt(Player.target.slot);
            NetworkClient.send(packet);
            ProgressBar.duration = ((ActorSprite) Player.target).level2;
        }
    }

    /**
     * Uses the same 35 range check as moveToTarget. The menu ids line up one-to-one with the
     * labels and are the same values setMode switches on.
     */
    private void showInviteMenu() {
        if (GraphicUtil.approxDistance(Player.instance.posY,
                Player.instance.width,
                Player.target.posY,
                Player.target.width) > 35) {
            MoveController.moveTo(35, (byte) 4, Player.target.posY, Player.target.width);
        } else {
            int[] ids = new int[]{670, 690, 700, 710, 720, 740, 752};
            String[] labels = new String[]{"Mời đội", "Xem nhân vật", "Gửi tin nhắn", "Lời mời vào sự giúp đỡ", "Thêm vào làm bạn", "Bảo vệ người chơi", "Gửi hoa"};
            Menu menu;
            UIManager.pushScreen(menu = new Menu(ids, labels, this, (byte) 0));
        }
    }

    @Override
    public final void setMode(int mode) {
        switch (mode) {
            case 670:
                TeamManager.startTargetTeam();
                break;
            case 690:
                if (Player.target != null) {
                    EquipmentScreen.sessionId = Player.target.targetId;
                    UIManager.openUI("UIViewPlayer");
                }
                break;
            case 700:
                if (Player.target != null) {
                    SpriteObject target = Player.target;
                    showProfile(target);
                }
                break;
            case 710:
                BangManager.joinDefaultBang();
                break;
            case 720:
                if (Player.target != null) {
                    FriendManager.sendFriendRequest(Player.target.tooltip, 'F');
                }
                break;
            case 740:
                if (Player.target != null) {
                    FriendManager.sendFriendRequest(Player.target.tooltip, 'B');
                }
                break;
            case 752:
                if (Player.instance == null) {
                    return;
                }

                SpriteObject target;
                if ((target = Player.target) == null) {
                    UIManager.createDialogWithoutId("Hãy chọn những điểm đến");
                } else {
                    this.showFlowerDialog(target.targetId);
                }
        }

    }

    /**
     * Keeps the id for commandAction, which reads the count from the form's first text field,
     * prefilled with "1".
     */
    public final void showFlowerDialog(int id) {
        this.targetId = id;
        CustomForm form;
        (form = new CustomForm("Xin vui lòng nhập số lượng trái phiếu của hoa tình bạn")).addConfirmCommand();
        form.addBackCommand();
        form.appendTextField("", "1", 2, 2);
        form.appendStringItem("Khi trình bày tình huynh đệ hoa đến 99 tuyên truyền hệ thống bổ sung yo!", "");
        form.setCommandListener(this);
        showDisplayable(form);
    }

    /**
     * Opens a chat input view addressed to the target's tooltip and targetId, flagged for cleanup.
     */
    public static void showProfile(SpriteObject target) {
        ChatPhraseView view;
        (view = new ChatPhraseView()).needsCleanup = 1;
        UIManager.addScreen(view);
        view.openInput(false, target.tooltip, target.targetId);
    }

    public final void onEvent(int eventId, Object eventData) {}

    /**
     * The fields of each opcode are read in the order the server writes them.
     */
    public final void handlePacket(PacketReader reader) {
        switch (reader.opcode) {
            case 312:
                PacketReader in = reader;
                int mapId = reader.readInt();
                String mapName = in.readString();
                short x = in.readShort();
                short y = in.readShort();
                // On the same map the player is moved in place, the tile cache and camera are
                // refreshed and 314 is sent back; on another map the data is stored on the player
                // and UIChangeMap takes over.
                if (mapId == Player.instance.mapId) {
                    Player.instance.posY = x;
                    Player.instance.width = y;
                    TileCache.reset();
                    Camera.updateCamera();
                    Packet packet;
                    NetworkClient.send(packet = Packet.obtain((short) 314));
                } else {
                    Player.instance.selectedSlot = mapId;
                    Player.instance.nickname = mapName;
                    Player.instance.posY = x;
                    Player.instance.width = y;
                    UIManager.openUI("UIChangeMap");
                }
                break;
            case 1320:
                byte bits = reader.readByte();
                byte state;
                // State 1 ORs in the bits; any other state clears them, so flags 7 with bits 6 and
                // state 0 leave 1.
                if ((state = reader.readByte()) == 1) {
                    flagBits |= bits;
                } else {
                    flagBits = (byte) (flagBits & ~bits);
                }
                break;
            case 1422:
                this.remainingTime = reader.readInt();
        }

    }

    /**
     * Clears the shared HUD state. maxHeight becomes 0, so pending texts are clipped to nothing
     * until update or setMaxLines runs again; banners are reset in place rather than dropped.
     */
    public static void reset() {
        scrollX = panelWidth;
        messageTop = bottomY - 35;
        messageQueue.removeAllElements();
        clearEffects();
        pendingTexts = new Vector();
        pendingColors = new Vector();
        pendingTimes = new Vector();
        headerY = 0;
        maxHeight = 0;
        textHeight = 0;
        flagBits = 0;
    }

    /**
     * Only remainingTime == 0 sends the claim packet 1420; it stays 0 until a new 1422 arrives.
     */
    public final void claimReward() {
        if (this.remainingTime > 0) {
            UIManager.createDialogWithoutId("Để nhận được giải thưởng thời gian tới, sau đó.");
        } else if (this.remainingTime < 0) {
            UIManager.createDialogWithoutId("Không đủ điều kiện cho một phần thưởng.");
        } else {
            Packet packet;
            NetworkClient.send(packet = Packet.obtain((short) 1420));
        }
    }

    public static void clearEffects() {
        for (int index = 0; index < effectSlots.length; ++index) {
            if (effectSlots[index] != null) {
                effectSlots[index].reset();
            }
        }

    }

    /**
     * Slots outside 0..3 are ignored. A slot's banner is made once with offset -slot * 22 (slot 2
     * gives -44) and reused for later texts.
     */
    public static void addEffect(String text, byte slot) {
        if (slot >= 0 && slot <= 3) {
            if (effectSlots[slot] == null) {
                effectSlots[slot] = new MessageBanner(-slot * 22, 18);
            }

            effectSlots[slot].show(text);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        CustomForm form = null;
        if (displayable instanceof CustomForm) {
            form = (CustomForm) displayable;
        }

        // Only the flower CustomForm is handled here.
        if (form == null) {
            return;
        }

        // The back command skips straight to restoring the main display.
        if (form.isConfirmCommand(command)) {
            CustomForm source = form;
            MainHud hud = this;
            // targetId is cleared after a send, so a second confirm without reopening the dialog
            // gets the no-target message.
            if (hud.targetId <= 0) {
                UIManager.createDialogWithoutId("Bạn chọn mục tiêu không");
            } else if (source != null) {
                String input;
                if ((input = source.getFieldText(0)) != null && !input.equals("")) {
                    int amount = 0;

                    try {
                        amount = Integer.parseInt(input);
                    } catch (Exception e) {
                        // Input that is not a number returns to the main display without sending
                        // anything.
                        showDisplayable(JuiceMIDlet.coreThread);
                        return;
                    }

                    Packet packet;
                    (packet = Packet.obtain((short) 1300)).writeInt(hud.targetId);
                    packet.writeInt(amount);
                    NetworkClient.send(packet);
                    hud.targetId = 0;
                } else {
                    UIManager.createDialogWithoutId("Xin vui lòng nhập số");
                }
            }
        }

        showDisplayable(JuiceMIDlet.coreThread);
    }
}
