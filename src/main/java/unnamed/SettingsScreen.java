package unnamed;

import javax.microedition.lcdui.Graphics;

// Traffic optimisation settings: the number of visible players and the
// shared-appearance option.
public final class SettingsScreen extends UiScreen {
    private FrameWindow titleLabel;
    private int drawX;
    private int drawY;
    /**
     * Used as the text block width and, plus 10, as the selection box width.
     */
    private int lineGap;
    // Which option is highlighted: 0 = visible players, 1 = appearance option.
    private byte selectedIndex;
    // Visible player count tiers, one per menu entry.
    private byte[] levelValues = {20, 15, 10, 5, 0};
    // Last value sent to the server; re-sent only on change (0x0483).
    private byte savedLevel;
    // Appearance option, toggled between 0 and 1 and written to Player.channel.
    private byte imageOption;

    // Create the title, copy the current settings in and pause the player.
    public final void update() {
        titleLabel = new FrameWindow((byte) 38, "流量优化");
        lineGap = GraphicUtil.contentWidth;
        // savedLevel starts from the current tier, so applyLevel sends only a real change.
        savedLevel = Player.tabIndex;
        imageOption = Player.channel;
        // Paired with the enableInput() in tick().
        Player.instance.disableInput();
    }

    public final void tick() {
        Player.instance.enableInput();
    }

    // A picked menu entry stores its player-count tier and sends it if changed.
    public final void setMode(int action) {
        switch (action) {
            case 2100 :
                // The i-th case takes levelValues[i]. The ids and labels in release() follow the
                // same order as this array.
                Player.tabIndex = levelValues[0];
                applyLevel();
                break;
            case 2110 :
                Player.tabIndex = levelValues[1];
                applyLevel();
                break;
            case 2120 :
                Player.tabIndex = levelValues[2];
                applyLevel();
                break;
            case 2130 :
                Player.tabIndex = levelValues[3];
                applyLevel();
                break;
            case 2140 :
                Player.tabIndex = levelValues[4];
                applyLevel();
                break;
        }
    }

    // Draw the title over the two text rows, boxing the selected one.
    public final void paint(Graphics g) {
        // Reset each frame because drawY grows by each block's height below.
        drawX = GraphicUtil.margin;
        drawY = GraphicUtil.bottomInset - 10;
        titleLabel.paint(g);

        g.setColor(0xFC9B02);
        int x = drawX;
        g.setColor(0xFC9B02);
        int height = TextRenderer.drawText(g,
                "\u89d2\u8272\u6570\u91cf\u8bbe\u7f6e\uff08/Y0x00ff00"
                        + savedLevel + "y/\u4eba\uff09\uff0c\u9009\u62e9\u53ef\u89c1\u73a9\u5bb6\u6570\u91cf\uff0c\u53ef\u4f18\u5316\u6d41\u91cf\u3002",
                x, drawY, lineGap);
        if (selectedIndex == 0) {
            // The box starts 5 pixels left of the text and is 10 wider, so it overhangs by 5 on
            // each side.
            int bx = x - 5;
            GraphicUtil.drawBorderBox(g, bx, drawY - 2, lineGap + 10,
                    height);
        }
        drawY += height;

        g.setColor(0xFC9B02);
        // The state shown is read from Player.channel, which release() updates together with
        // imageOption.
        height = TextRenderer.drawText(g,
                "Thiết lập hình ảnh tối ưu hóa ("
                        + (Player.channel == 0 ? "/Y0x00ff00开启y/）使用通用形象，不下载新形象"
                                : "/Y0xff0000关闭y/）不使用通用形象，下载新形象"),
                x, drawY, lineGap);
        if (selectedIndex == 1) {
            int bx2 = x - 5;
            GraphicUtil.drawBorderBox(g, bx2, drawY - 2, lineGap + 10,
                    height);
        }
    }

    public final void release() {
        // Key 10: send the appearance option (0x0484) and close the screen.
        if (KeyState.consumeKey(10, true)) {
            // 1156 is 0x0484. The appearance option is sent to the server only when leaving with
            // key 10.
            Packet pkt = Packet.obtain((short) 1156);
            pkt.writeByte(Player.channel);
            NetworkClient.send(pkt);
            closeScreen();
        }
        // Keys 0 and 1 move the selection between the two entries, wrapping.
        if (KeyState.consumeKey(0, true)) {
            // With two entries, both keys act as a toggle: 0 wraps to 1 and 1 wraps to 0.
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = (byte) 1;
            }
        } else if (KeyState.consumeKey(1, true)) {
            selectedIndex++;
            if (selectedIndex > 1) {
                selectedIndex = (byte) 0;
            }
        }

        // Keys 9 or 4 act on the selected entry:
        //   0 -> open a menu of player-count tiers
        //   1 -> toggle the appearance option
        switch (selectedIndex) {
            case 0 :
                // consumeKey(9) short-circuits, so key 4 is not consumed when 9 was pressed;
                // clearKeys drops it afterwards.
                if (KeyState.consumeKey(9, true)
                        || KeyState.consumeKey(4, true)) {
                    int[] ids = {2100, 2110, 2120, 2130, 2140};
                    String[] labels = {"Ch\u1ebf \u0111\u1ed9 b\u00ecnh th\u01b0\u1eddng: 20",
                            "Ch\u1ebf \u0111\u1ed9 ti\u1ebft ki\u1ec7m: 15",
                            "T\u1ed1i \u01b0u h\u00f3a ch\u1ebf \u0111\u1ed9: 10",
                            "Gi\u1edbi thi\u1ec7u t\u00f3m t\u1eaft ch\u1ebf \u0111\u1ed9:",
                            "Ch\u1ebf \u0111\u1ed9 Super-t\u1ec9nh: 0"};
                    // The ids match the cases in setMode; 2120 maps to levelValues[2] = 10.
                    Menu menu = new Menu(ids, labels, this);
                    UIManager.addScreen(menu);
                }
                break;
            case 1 :
                if (KeyState.consumeKey(9, true)
                        || KeyState.consumeKey(4, true)) {
                    // Toggle the appearance option between 0 and 1.
                    imageOption++;
                    if (imageOption > 1) {
                        imageOption = (byte) 0;
                    }
                    UIManager
                            .createDialogWithoutId("Thiết lập của bạn đã được lưu.");
                    // The value is only stored locally here. It reaches the server when leaving
                    // with key 10.
                    Player.channel = imageOption;
                }
                break;
        }
        // Clear the keys so each selection happens once, not on autorepeat.
        KeyState.clearKeys();
    }

    // Tell the user and send the changed player-count tier (0x0483) to the
    // server; if unchanged, do nothing.
    private void applyLevel() {
        // Picking the same tier again sends nothing and shows no dialog.
        if (savedLevel == Player.tabIndex) {
            return;
        }
        UIManager
                .createDialogWithoutId("B\u1ea1n c\u00f3 th\u1ec3 s\u1eeda \u0111\u1ed5i c\u00e1c c\u1ea7u th\u1ee7 xung quanh"
                        + Player.tabIndex
                        + "Ai ch\u1ecdn \u0111\u1ec3 quay tr\u1edf l\u1ea1i \u0111\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i.");
        savedLevel = Player.tabIndex;
        // 1155 is 0x0483. savedLevel is updated first, so the painted text shows the new tier.
        Packet pkt = Packet.obtain((short) 1155);
        pkt.writeByte(Player.tabIndex);
        NetworkClient.send(pkt);
    }
}
