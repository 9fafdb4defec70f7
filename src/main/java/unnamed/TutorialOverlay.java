/*
 * Draws tutorial hints as a text panel, an animated hand and an arrow model, only for early
 * players on two map ids. onHide checks whether the overlay applies and moves a small state
 * machine forward. Case 0 picks the target name, id and hand model for the player's category. The
 * spawn state waits for the player to move. After that the overlay follows Quest or MapLoadScreen
 * entries on UIManager.uiStack. draw reads that state along with TaskManager's active ids and the
 * player's target to choose the message and where the markers go. onShow resets the state to 0 so
 * the setup step runs again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TutorialOverlay implements Drawable {

    private Sprite handModel;
    /**
     * Player position stored in the spawn state; -1 means none yet, and onShow does not clear it.
     */
    private int mapX = -1;
    private int mapY = -1;
    private ModelFile arrowModel;
    private boolean active = false;
    /**
     * 0 means the target and hand model are not chosen yet; the other values are the STATE_
     * constants.
     */
    private byte state;
    private String targetName;
    private static final byte STATE_AT_SPAWN = 10;
    private static final byte STATE_TARGET_SELECTED = 20;
    private static final byte STATE_QUEST_OPEN = 30;
    private static final byte STATE_MAP_PENDING = 40;
    /**
     * Quest screen found on the UI stack while in STATE_QUEST_OPEN; draw reads its screenState,
     * selectedQuest and popup.
     */
    private Quest currentTask;
    private int targetId;
    private String attackTargetName;

    /**
     * Draws nothing while inactive or with no player, and loads the arrow model lazily on the
     * first draw.
     */
    public final void draw(Graphics g) {
        if (!this.active || Player.instance == null) return;

        if (this.arrowModel == null) {
            ModelFile arrow = new ModelFile();
            arrow.loadFromPath("/arrow.mdl");
            this.arrowModel = arrow;
        }

        int screenW = 235;
        // Bottom line of the spawn message. With a lineHeight of 16, y is 266 and the box is 32
        // high, so the panel covers y 234 to 266 at x 5. The text starts at x 10 and wraps at 220,
        // and the hand is drawn at (40, 298).
        int y = 250 + GraphicUtil.lineHeight;

        switch (this.state) {
            case STATE_AT_SPAWN:
                int msgY = y;
                int msgX = 10;

                int boxH = 2 * GraphicUtil.lineHeight;
                drawPanel(g, 5, msgY - boxH, 230, boxH, false);

                g.setColor(0xFFFFFF);
                TextRenderer.drawText(g, "\u6b22\u8fce\u6765\u5230\u5c71\u6d77\u4e16\u754c\uff0c\u6309/Y0x00ff18\u65b9\u5411\u952ey/\u79fb\u52a8\u5230" + this.targetName + "G"
                        + "\u1ea7n \u0111\u00f3.", msgX, msgY - boxH, screenW - 15);

                drawHandArrow(g, msgX + 30, msgY + boxH, false);
                break;

            case STATE_TARGET_SELECTED:
                msgX = 10;
                int textWidth = 200;

                UnitInfo targetNpc = (UnitInfo) TaskManager.tasks.get(new Integer(this.targetId));
                StringBuffer infoText = new StringBuffer();

                // The message is built from the first matching case. With no target and no known
                // NPC, or with the tutorial id not among the active ids, it repeats the move hint.
                // When id 138 or 166 is active, it shows one of two lines depending on how near
                // the player is to two fixed points. When there are active ids and a known NPC,
                // the NPC's priority decides.
                if (Player.target == null && targetNpc == null) {
                    infoText.append("\u6b22\u8fce\u6765\u5230\u5c71\u6d77\u4e16\u754c\uff0c\u6309/Y0x00ff18\u65b9\u5411\u952ey/\u79fb\u52a8\u5230");
                    infoText.append(this.targetName);
                    infoText.append("G" + "\u1ea7n \u0111\u00f3." + "");
                } else if (!isTargetInList()) {
                    infoText.append("\u6b22\u8fce\u6765\u5230\u5c71\u6d77\u4e16\u754c\uff0c\u6309/Y0x00ff18\u65b9\u5411\u952ey/\u79fb\u52a8\u5230");
                    infoText.append(this.targetName);
                    infoText.append("G" + "\u1ea7n \u0111\u00f3." + "");
                    if (Player.target != null
                            && Player.isAcceptableTarget(Player.target.team)) {
                        infoText.append("\u6309/Y0x00ff185\u952ey/\u6216/Y0x00ff18\u786e\u8ba4\u952ey/\u4e0e\u5176\u5bf9\u8bdd\u3002");
                    }
                } else if (hasMarkedTarget()) {
                    // isNear is given the player's posY and width values against the points (659,
                    // 389) and (678, 554), with a range of 50.
                    if (GraphicUtil.isNear(Player.instance.posY, Player.instance.width, 659, 389, 50)
                            || GraphicUtil.isNear(Player.instance.posY, Player.instance.width, 678, 554, 50)) {
                        infoText.append("Thời gian thực sự bay, tôi để lại. Tuy nhiên, cuộc gặp gỡ định mệnh, tôi sẽ giảm lời tạm biệt." + "");
                    } else {
                        infoText.append("/Y0x00ff18\u706f\u7b3c\u9c7cy/\u5c06\u6307\u5f15\u60a8\u79bb\u5f00\u6b64\u5730\uff0c\u6cbf\u7740\u5730\u4e0a/Y0x00ff18\u7bad\u5934\u65b9\u5411y/\u5373\u53ef\u79bb\u5f00\u3002");
                    }
                } else if (TaskManager.activeIds != null && TaskManager.activeIds.length > 0
                        && targetNpc != null) {
                    // Priority -125 gives three messages: one asks the player to choose a target,
                    // one asks them to move to the attack target, and one gives the attack text.
                    // That last one is narrowed to 12 wide characters.
                    if (targetNpc.priority == -125) {
                        if (Player.target == null) {
                            infoText.append("\u6309/Y0x00ff18*y/\u952e\u9009\u62e9\u76ee\u6807\u3002");
                        } else if (Player.isAcceptableTarget(Player.target.team)) {
                            infoText.append("\u6309/Y0x00ff18\u65b9\u5411\u952ey/\u79fb\u52a8\u5230");
                            infoText.append(this.attackTargetName);
                            infoText.append("G" + "\u1ea7n \u0111\u00f3." + "");
                        } else {
                            infoText.append("\u6309/Y0x00ff185\u952ey/\u6216/Y0x00ff18\u786e\u8ba4\u952ey/\u653b\u51fb");
                            infoText.append(this.attackTargetName);
                            infoText.append("\u3002");
                            textWidth = 12 * GraphicUtil.wideCharWidth;
                        }
                    } else if (targetNpc.priority == -123) {
                        if (Player.target != null
                                && Player.isAcceptableTarget(Player.target.team)) {
                            infoText.append("\u6309/Y0x00ff185\u952ey/\u6216/Y0x00ff18\u786e\u8ba4\u952ey/\u4e0e");
                            infoText.append(this.targetName);
                            infoText.append("\u5bf9\u8bdd\u3002");
                        } else {
                            infoText.append("\u8d70\u5230\u5934\u4e0a\u5192\u6709/Z");
                            infoText.append(20);
                            infoText.append(48);
                            infoText.append("z/\u7684");
                            infoText.append(this.targetName);
                            infoText.append("G" + "\u1ea7n qua nhi\u1ec7m v\u1ee5.");
                        }
                    }
                } else if (isTargetInList() || targetNpc == null
                        || targetNpc.priority == -122) {
                    infoText.append("Tiếp cận");
                    infoText.append(this.targetName);
                    infoText.append("\uff0c\u6309/Y0x00ff185\u952ey/\u6216/Y0x00ff18\u786e\u5b9a\u952ey/\u4e0e\u5176\u5bf9\u8bdd\uff0c\u63a5\u53d7\u65b0\u4efb\u52a1\u3002");
                }

                // An empty message draws nothing. Otherwise the panel sits 5 px above and left of
                // text drawn at (10, 200), and the hand goes below it. For example, a 48 px text
                // gives a 210 by 58 panel at (5, 195) and a hand at (40, 288).
                String msg = infoText.toString();
                if (msg.length() > 0) {
                    int textH = TextRenderer.measureHeight(msg, textWidth);
                    drawHandArrow(g, 40, 200 + textH + 40, false);
                    drawPanel(g, 5, 200 - 5,
                            textWidth + 10, textH + 10, false);
                    g.setColor(0xFFFFFF);
                    TextRenderer.drawText(g, msg, 10, 200,
                            textWidth);
                }
                break;

            case STATE_QUEST_OPEN:
                msgY = 200;
                msgX = 20;
                boolean flipHand = false;

                // Falls back to STATE_TARGET_SELECTED when no quest screen was recorded; the
                // message for that state appears from the next draw onward.
                if (this.currentTask == null) {
                    this.state = STATE_TARGET_SELECTED;
                } else {
                    String msg2 = "";
                    textWidth = 0;
                    switch (this.currentTask.screenState) {
                        // In screen state 15, a non-empty quest list gives the view hint with a
                        // blinking frame at (20, 155, 200, 35) and an arrow at (190, 160). With no
                        // quests, the close hint is shown instead. If the tutorial target is not
                        // active and its NPC has priority -122, the approach-and-accept text
                        // replaces either message.
                        case 15:
                            flipHand = true;
                            if (Quest.questList != null && Quest.questList.size() > 0) {
                                if (Quest.questList != null) {
                                    msg2 = "/Y0x00ff18\u5de6\u8f6f\u952ey/\u6216/Y0x00ff18\u786e\u8ba4\u952ey/\u67e5\u770b\u4efb\u52a1\u5185\u5bb9\u3002";
                                    textWidth = 180;
                                    drawFrame(g, 20, 155, 200, 35);
                                    drawArrowModel(g, 200 - 10, 155 + 5, true);
                                }
                            } else {
                                msg2 = "\u6309/Y0x00ff18\u786e\u5b9a\u952ey/\u5173\u95ed\u3002";
                                textWidth = 6 * GraphicUtil.wideCharWidth + 15;
                            }
                            targetNpc = (UnitInfo) TaskManager.tasks.get(new Integer(this.targetId));
                            if (!isTargetInList() && targetNpc != null
                                    && targetNpc.priority == -122) {
                                msg2 = "Tiếp cận" + this.targetName + "\uff0c\u6309/Y0x00ff185\u952ey/\u6216/Y0x00ff18\u786e\u5b9a\u952ey/\u4e0e\u5176\u5bf9\u8bdd\uff0c\u63a5\u53d7\u65b0\u4efb\u52a1\u3002";
                            }
                            break;

                        // In screen state 30, the text moves to (80, 160). With active ids, the
                        // selected quest's priority can swap the message. Once the quest's popup
                        // is active, the text is dropped and only a frame, the arrow and a hand at
                        // (136, 238) are drawn higher up. Otherwise the frame and arrow mark the
                        // bottom-left area at (14, 245).
                        case 30:
                            flipHand = true;
                            msgY -= 40;
                            msgX += 60;
                            msg2 = "/Y0x00ff18\u5de6\u8f6f\u952ey/\u63a5\u53d7\u4efb\u52a1\u3002";
                            textWidth = 8 * GraphicUtil.wideCharWidth;
                            if (TaskManager.activeIds != null && TaskManager.activeIds.length > 0) {
                                UnitInfo selected;
                                if ((selected = this.currentTask.selectedQuest) != null) {
                                    if (selected.priority == -123) {
                                        msg2 = "/Y0x00ff18\u5de6\u8f6f\u952ey/\u5b8c\u6210\u4efb\u52a1\u3002";
                                    } else if (selected.priority == -126) {
                                        msg2 = "/Y0x00ff18\u5de6\u8f6f\u952ey/\u63a5\u53d7\u4efb\u52a1\u3002";
                                    }
                                }

                                if (this.currentTask.popup == null || !this.currentTask.popup.active) {
                                    drawFrame(g, 14, 245, 50, 25);
                                    drawArrowModel(g, 71 + 4, 241 + 4, true);
                                    break;
                                }
                                msg2 = null;
                                msgY += 40;
                                textWidth = 135;
                                drawFrame(g, 18, 195, 50, 25);
                                drawArrowModel(g, 71 + 4, 201 + 4, true);
                                drawHandArrow(g, 124 + 12, 234 + 4, true);
                                break;
                            }
                            drawFrame(g, 14, 245, 50, 25);
                            drawArrowModel(g, 71 + 4, 241 + 4, true);
                    }

                    if (msg2 != null && !msg2.equals("")) {
                        // This first draw at x -200, left of the visible area, only gets the
                        // wrapped height. The hand, the right-hand tailed panel and the visible
                        // text are then placed from that height.
                        int textH = TextRenderer.drawText(g, msg2, -200, msgY, textWidth);
                        drawHandArrow(g, msgX + textWidth - 30, msgY + 30 + 10 + textH, flipHand);
                        drawPanel(g, msgX - 5, msgY - 5, textWidth + 10, textH + 10, true);

                        g.setColor(0xFFFFFF);
                        TextRenderer.drawText(g, msg2, msgX, msgY,
                                textWidth);
                    }
                }
                break;
        }
    }

    /**
     * Sends the next onHide call back to the setup step.
     */
    public final void onShow() {
        this.state = 0;
    }

    /**
     * Called repeatedly to move the tutorial forward. It deactivates the overlay when there is no
     * player, when extraX is above 7, when the map id is neither 5632 nor 1536, or when fewer than
     * two sprites exist. Only the no-player case also resets the state. States 10 and 20 fall
     * through to the stack scan at the end; the other states return early.
     */
    public final void onHide() {
        UiScreen screen;

        if (Player.instance == null) {
            this.active = false;
            this.state = 0;
            return;
        }
        if (Player.instance.extraX > 7) {
            this.active = false;
            return;
        }
        if (Player.instance.mapId != 5632 && Player.instance.mapId != 1536) {
            this.active = false;
            return;
        }
        if (SpriteManager.sprites.size() < 2) {
            this.active = false;
            return;
        }

        this.active = true;

        switch (this.state) {
            case 0:
                // Category 0 and category 1 each get their own target name, NPC id (152 or 124),
                // attack target name and hand model file. Any other category gets the second name
                // and loads no model file.
                this.targetName = Player.instance.categoryIndex == 0 ? "/Y0x00ff18\u67f3\u5ae3\u7136y/" : "/Y0x00ff18\u542b\u70dfy/";
                ModelFile models = new ModelFile();
                if (Player.instance.categoryIndex == 0) {
                    models.loadFromPath("/huLu.mdl");
                    this.targetId = 152;
                    this.attackTargetName = "/Y0x00ff18\u5080\u5121\u7af9y/";
                } else if (Player.instance.categoryIndex == 1) {
                    models.loadFromPath("/huDie.mdl");
                    this.targetId = 124;
                    this.attackTargetName = "/Y0x00ff18\u5080\u5121\u5a03\u5a03y/";
                }
                this.handModel = models.actions[0];
                this.state = STATE_AT_SPAWN;
                return;

            case STATE_AT_SPAWN:
                // Remember the starting position; leave this state once the player moves
                if (this.mapX == -1) {
                    this.mapX = Player.instance.posY;
                    this.mapY = Player.instance.width;
                    break;
                }
                if (this.mapX == Player.instance.posY && this.mapY == Player.instance.width) {
                    break;
                }
                this.state = 20;
                break;

            case STATE_TARGET_SELECTED:

                break;

            case STATE_QUEST_OPEN:
                if (this.currentTask == null) {
                    this.state = 20;
                } else if (UIManager.uiStack.indexOf(this.currentTask) < 0) {
                    this.state = 20;
                }
                return;

            // Each stacked screen is checked. A MapLoadScreen turns the overlay off, and any other
            // screen moves the state back to 20. With an empty stack, nothing changes.
            case STATE_MAP_PENDING:

                int n = UIManager.uiStack.size();
                for (int i = 0; i < n; i++) {
                    if ((screen = (UiScreen) UIManager.uiStack.elementAt(i)) instanceof MapLoadScreen) {
                        this.active = false;
                    } else {
                        this.state = 20;
                    }
                }
                return;

            default:
                return;
        }

        // Follow an open quest screen or a map-loading screen
        int n = UIManager.uiStack.size();
        // The first Quest on the stack wins and stops the scan; a MapLoadScreen before it only
        // sets 40, which the Quest then overrides with 30. Because state 10 also reaches this
        // scan, opening a quest before moving jumps straight to 30.
        for (int i = 0; i < n; i++) {
            if ((screen = (UiScreen) UIManager.uiStack.elementAt(i)) instanceof Quest) {
                this.currentTask = (Quest) screen;
                this.state = 30;
                break;
            }
            if (screen instanceof MapLoadScreen) {
                this.state = 40;
            }
        }
    }

    /**
     * Linear search of TaskManager.activeIds for targetId; returns false when the array is null or
     * empty.
     */
    private boolean isTargetInList() {
        if (TaskManager.activeIds == null) {
            return false;
        }
        for (int i = 0; i < TaskManager.activeIds.length; i++) {
            if (this.targetId == TaskManager.activeIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when id 138 or id 166 is among the active ids; draw checks this only after the tutorial
     * target itself is found active.
     */
    private static boolean hasMarkedTarget() {
        if (TaskManager.activeIds == null) {
            return false;
        }
        for (int i = 0; i < TaskManager.activeIds.length; i++) {
            if (138 == TaskManager.activeIds[i]
                    || 166 == TaskManager.activeIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Category 1 flips every hand vertically, on top of the flip the caller asks for. The clip is
     * reset to the full design area because drawPanel narrows it. Each call also steps the hand
     * animation by one frame.
     */
    private void drawHandArrow(Graphics g, int anchorX, int anchorY, boolean flipY) {
        // Camp 1 inverts the vertical flip for every hand drawn.
        if (Player.instance.categoryIndex == 1) {
            flipY = !flipY;
        }
        g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
        this.handModel.drawFrame(g, anchorX, anchorY, 20, flipY);
        this.handModel.advance();
    }

    /**
     * Draws action 0 of the arrow model unflipped, anchored by its top-left corner (anchor 20),
     * and steps its animation.
     */
    private void drawArrowModel(Graphics g, int anchorX, int anchorY, boolean flipY) {
        g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
        this.arrowModel.actions[0].drawFrame(g, anchorX, anchorY, 20, false);
        this.arrowModel.actions[0].advance();
    }

    /**
     * Does nothing when the tip sheet is not loaded. It clips to the box plus one pixel up and
     * left, fills and borders it, and then draws the tip image as a tail at the bottom edge. The
     * tail uses transform 1 at x + 35, or transform 3 at x + w - 38 when flipX is set.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h, boolean flipX) {
        SpriteSheet panel = GameResources.tipSheet;
        if (panel == null) {
            return;
        }
        g.setClip(x - 1, y - 1, w + 1, h + 1);
        GraphicUtil.fillColorBandFramed(g, x + 1, y + 2, w - 1, h - 3, -1073741824, 0);
        GraphicUtil.drawBorderLines(g, panel, x, y, w, h);

        int transform = 1;
        int anchorX = x + 35;
        if (flipX) {
            transform = 3;
            anchorX = x + w - 38;
        }
        Image arrow = GameResources.tipImage;
        g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), transform, anchorX, y + h - 2, 20);
    }

    /**
     * Resets the clip to the full design area before drawing a blinking frame around the given
     * box.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
        GraphicUtil.drawBlinkFrame(g, x, y, w, h);
    }


}
