/*
 * Lets the player view and edit per-channel chat settings kept in GameEventHandler's shared static
 * arrays: for each of six channels there is an enabled flag, a notify flag (0 means on) and a
 * color category that indexes categoryColors. In mode 0, paint lists the channels and release
 * moves a row cursor and opens a Menu whose chosen id comes back through setMode. Id 1275 copies
 * the row into editor fields and switches to mode 1, where release edits those copies. On confirm
 * it writes them back, makes every channel's color distinct and calls sendTypeTable. update has to
 * run before paint or setMode, because it creates titleLabel and the icons they use.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatSettingsScreen extends UiScreen {
    /**
     * 0 shows the channel list and 1 shows the detail editor for the selected channel; paint and
     * release both switch on it.
     */
    private byte mode;
    private String[] channelNames = new String[]{"[Đội]", "[khu vực]", "[bang]", "[Trại]", "[Thế giới]", "[pm]"};
    /**
     * Row cursor in the channel list, kept in 0..channelNames.length-1 by wrapping in release, and
     * also the channel the editor writes back to.
     */
    private byte selectedIndex;
    private FrameWindow titleLabel;
    /**
     * Editor copies of enabledTypes and notifyTypes for the selected channel; true stands for a
     * stored 0, and nothing is written back until the editor is confirmed.
     */
    private boolean option1Enabled;
    private boolean option2Enabled;
    /**
     * Editor focus: 0 is the first checkbox, 1 the second, 2 the color grid; key 21 cycles through
     * 0, 1, 2 and back to 0.
     */
    private byte subPage;
    private Image publicIcon;
    private Image onIcon;
    /**
     * Index into categoryColors chosen in the grid, clamped to that array's bounds rather than
     * wrapped.
     */
    private byte colorIndex;
    private String[] hints = new String[]{"Bấm phím # để chuyển đổi mục nhập, ← → để mở và đóng", "Bấm # để chuyển đổi mục ↑ ↓ ← → Chọn để thiết lập màu sắc"};
    /**
     * Drawing cursor for the swatch grid; paint moves it while drawing and restores it from
     * previewX/previewY at the start of every mode 1 frame.
     */
    private int initialX = 20;
    private int initialY = 180;
    private int swatchWidth = 20;
    private int swatchHeight = 20;
    private int previewX = this.initialX;
    private int previewY = this.initialY;
    /**
     * Distance between swatch origins; with 20-pixel swatches this leaves a 10-pixel gap.
     */
    private int stepX = 30;
    private int stepY = 30;

    public final void tick() {
    }

    /**
     * Menu callback. 1271 turns every channel on and 1273 turns every channel off, each sending
     * the table at once; 1275 opens the editor on the current row.
     */
    public final void setMode(int key) {
        int n = key;
        switch (n) {
            case 1271: {
                ChatSettingsScreen.setAllFlags((byte) 0);
                GameEventHandler.sendTypeTable();
                break;
            }
            case 1273: {
                ChatSettingsScreen.setAllFlags((byte) 1);
                GameEventHandler.sendTypeTable();
                break;
            }
            case 1275: {
                this.mode = 1;
                this.subPage = 0;
                this.titleLabel.text = this.hints[0];
                this.titleLabel.setFrame((byte) 54);
                // Each copy is guarded by a length check, so if an array is shorter than the row
                // index the editor keeps the value left from an earlier edit.
                if (GameEventHandler.enabledTypes.length > this.selectedIndex) {
                    this.option1Enabled = GameEventHandler.enabledTypes[this.selectedIndex] == 0;
                }
                if (GameEventHandler.notifyTypes.length > this.selectedIndex) {
                    this.option2Enabled = GameEventHandler.notifyTypes[this.selectedIndex] == 0;
                }
                if (GameEventHandler.typeCategories.length > this.selectedIndex) {
                    this.colorIndex = GameEventHandler.typeCategories[this.selectedIndex];
                }
                break;
            }
        }
    }

    /**
     * Loops over enabledTypes' length but also writes notifyTypes, so notifyTypes must be at least
     * as long.
     */
    private static void setAllFlags(byte value) {
        for (int i = 0; i < GameEventHandler.enabledTypes.length; ++i) {
            GameEventHandler.enabledTypes[i] = value;
            GameEventHandler.notifyTypes[i] = value;
        }
    }

    public final void paint(Graphics g) {
        this.titleLabel.paint(g);
        switch (this.mode) {
            case 0: {
                g.setColor(16773120);
                drawString(g, "Tên kênh để mở thủ thuật", 30, 50, 20);
                for (int i = 0; i < this.channelNames.length; ++i) {
                    // Rows are 20 pixels apart from y = 120, so row 3 is drawn at y = 180.
                    int y = 120 + i * 20;
                    if (i == this.selectedIndex) {
                        GraphicUtil.drawBorderBox(g, 30, y, GameScreen.screenWidth - 60, this.swatchHeight);
                    }
                    // The channel name is tinted with its own color category, so typeCategories
                    // must hold at least six entries and each value must be a valid index into
                    // categoryColors.
                    g.setColor(GameEventHandler.categoryColors[GameEventHandler.typeCategories[i]]);
                    drawString(g, String.valueOf(this.channelNames[i]), 30, y, 20);
                    // Columns at x = 110 and x = 160 show the enabled and notify flags; 0 selects
                    // the first label and any other value the second.
                    if (GameEventHandler.enabledTypes.length > i) {
                        drawString(g, GameEventHandler.enabledTypes[i] == 0 ? "M\u01a1\u0309" : "Đóng", 110, y, 20);
                    }
                    if (GameEventHandler.notifyTypes.length > i) {
                        drawString(g, GameEventHandler.notifyTypes[i] == 0 ? "M\u01a1\u0309" : "Đóng", 160, y, 20);
                    }
                }
                return;
            }
            case 1: {
                if (this.channelNames.length > this.selectedIndex) {
                    drawText(g, this.channelNames[this.selectedIndex], 28, 40, 15774976, 0, 20);
                }
                drawText(g, "Kênh mở", 52, 60, 15774976, 0, 20);
                drawText(g, "Nhắc nhở để mở", 52, 100, 15774976, 0, 20);
                SpriteDrawer.drawSprite((byte) 10, g, 28, 61, -1, 20, 35, true);
                SpriteDrawer.drawSprite((byte) 10, g, 28, 100, -1, 20, 35, true);
                // publicIcon inside a checkbox frame marks an enabled option; onIcon marks which
                // row has focus.
                if (this.option1Enabled) {
                    drawImage(g, this.publicIcon, 33, 65, 20);
                }
                if (this.option2Enabled) {
                    drawImage(g, this.publicIcon, 33, 105, 20);
                }
                if (this.subPage == 0) {
                    drawImage(g, this.onIcon, 26, 59, 20);
                } else if (this.subPage == 1) {
                    drawImage(g, this.onIcon, 26, 98, 20);
                }
                // Without this reset the cursor would keep going from where the last frame
                // stopped, and the grid would drift down the screen.
                this.initialX = this.previewX;
                this.initialY = this.previewY;
                drawText(g, "Font màu sắc", this.initialX + 10, this.initialY - 20, 15774976, 0, 20);
                // Color swatches laid out in rows that wrap at the screen edge
                for (int i = 0; i < GameEventHandler.categoryColors.length; ++i) {
                    g.setColor(GameEventHandler.categoryColors[i]);
                    fillRect(g, this.initialX, this.initialY, this.swatchWidth - 1, this.swatchHeight - 1);
                    g.setColor(0);
                    drawRect(g, this.initialX, this.initialY, this.swatchWidth - 1, this.swatchHeight - 1);
                    if (this.colorIndex == i && this.subPage == 2) {
                        drawImage(g, this.onIcon, this.initialX - 2, this.initialY - 2, 20);
                    }
                    this.initialX += this.stepX;
                    // Wraps once the next origin passes screenWidth - 30. On a 240-pixel screen, x
                    // runs 20, 50, … 200, then 230 > 210 wraps, so seven swatches fit per row;
                    // that is the row length the ±7 step in release moves by.
                    if (this.initialX > GameScreen.screenWidth - 30) {
                        this.initialX = 20;
                        this.initialY += this.stepY;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the title and both marker icons; onIcon is taken from the loaded sheet before
     * releaseAll is called on it.
     */
    public final void update() {
        this.titleLabel = new FrameWindow((byte) 52, "Cài đặt Trò chuyện");
        this.publicIcon = GameResources.getSheet(9).getFrame(5);
        SpriteSheet sheet = loadBlz("publicImg");
        this.onIcon = sheet.getFrame(1);
        sheet.releaseAll();
    }

    public final void release() {
        switch (this.mode) {
            case 0: {
                // Keys 9 and 4 both open the action menu; the ids are paired with the labels by
                // position and come back through setMode.
                if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
                    int[] actions = new int[]{1275, 1271, 1273};
                    String[] labels = new String[]{"Chi tiết cài đặt", "Tất cả mở", "Tất cả đóng cửa"};
                    UIManager.pushScreen(new Menu(actions, labels, this, (byte) 0));
                } else if (KeyState.consumeKey(10, true)) {
                    closeScreen();
                }
                if (KeyState.consumeKey(0, true)) {
                    this.selectedIndex--;
                } else if (KeyState.consumeKey(1, true)) {
                    this.selectedIndex++;
                }
                // selectedIndex is a byte, so stepping up from 0 gives -1, which wraps to the last
                // row (5), and stepping past 5 wraps to 0.
                if (this.selectedIndex > this.channelNames.length - 1) {
                    this.selectedIndex = 0;
                    break;
                }
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) (this.channelNames.length - 1);
                }
                return;
            }
            case 1: {
                // Cancel goes back to the list without writing the editor copies, so those edits
                // are dropped.
                if (KeyState.consumeKey(10, true)) {
                    this.mode = 0;
                    this.titleLabel.setFrame((byte) 54);
                    this.titleLabel.setFrame((byte) 52);
                    this.titleLabel.text = null;
                } else if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
                    if (GameEventHandler.enabledTypes.length > this.selectedIndex) {
                        // Confirm writes true as 0 and false as 1, the same encoding setMode read
                        // from.
                        GameEventHandler.enabledTypes[this.selectedIndex] = this.option1Enabled ? (byte) 0 : (byte) 1;
                    }
                    if (GameEventHandler.notifyTypes.length > this.selectedIndex) {
                        GameEventHandler.notifyTypes[this.selectedIndex] = this.option2Enabled ? (byte) 0 : (byte) 1;
                    }
                    byte channel = this.selectedIndex;
                    byte other = 0;
                    // Color keys already clamp at 0; this keeps a negative value out of
                    // typeCategories in any case.
                    if (this.colorIndex < 0) {
                        this.colorIndex = 0;
                    }
                    if (GameEventHandler.typeCategories.length > channel) {
                        GameEventHandler.typeCategories[channel] = this.colorIndex;
                        byte category = GameEventHandler.typeCategories[channel];
                        // Any other channel that shares the color gets a new random one, then the scan restarts
                        while (other < GameEventHandler.typeCategories.length) {
                            // channel is the slot whose color has just been fixed and is skipped;
                            // every other slot is compared against its color.
                            if (channel == other) {
                                other++;
                                continue;
                            }
                            if (other >= GameEventHandler.typeCategories.length) {
                                other--;
                            }
                            if (category == GameEventHandler.typeCategories[other]) {
                                // When the clash is with the channel the user edited, the current
                                // channel is re-rolled instead, so the user's chosen color always
                                // survives.
                                if (other == this.selectedIndex) {
                                    other = channel;
                                }
                                // New category is 0..length-1 of typeCategories. Example: colors
                                // [2,0,1,3,4,5] with channel 0 set to 1 gives [1,0,1,3,4,5];
                                // channel 2 clashes, gets a random value, becomes the new channel,
                                // and the scan restarts from 0 until no two match.
                                category = (byte) Math.abs(new Random().nextInt() % GameEventHandler.typeCategories.length);
                                GameEventHandler.typeCategories[other] = category;
                                channel = other;
                                // Set to -1 so the increment below restarts the scan at index 0
                                // for the new channel.
                                other = -1;
                            }
                            other++;
                        }
                    }
                    // Sent only after the loop finishes, so the table that goes out has no
                    // duplicate colors.
                    GameEventHandler.sendTypeTable();
                    this.titleLabel.setFrame((byte) 52);
                    this.mode = 0;
                    this.titleLabel.text = null;
                }
                // Checking mode again skips the focus keys on a frame where confirm or cancel has
                // just gone back to the list.
                if (this.mode == 1 && KeyState.consumeKey(21, true)) {
                    this.subPage++;
                    int index = 0;
                    // The second hint, for the color grid, is shown only when focus lands on
                    // subpage 2; the other two subpages share the first hint.
                    if (this.subPage == 2) {
                        index = 1;
                    }
                    this.titleLabel.text = this.hints[index];
                    if (this.subPage > 2) {
                        this.subPage = 0;
                    }
                }
                if (this.subPage == 0) {
                    // Both left and right toggle the focused checkbox; there is no separate on or
                    // off key.
                    if (KeyState.consumeKey(2, true) || KeyState.consumeKey(3, true)) {
                        this.option1Enabled = !this.option1Enabled;
                    }
                    return;
                }
                if (this.subPage == 1) {
                    if (KeyState.consumeKey(2, true) || KeyState.consumeKey(3, true)) {
                        this.option2Enabled = !this.option2Enabled;
                    }
                    return;
                }
                if (this.subPage == 2) {
                    if (KeyState.consumeKey(2, true)) {
                        this.colorIndex--;
                    } else if (KeyState.consumeKey(3, true)) {
                        this.colorIndex++;
                    }
                    // Up and down move one grid row by assuming seven swatches per row; from index
                    // 3, down gives 10 before the clamp below.
                    if (KeyState.consumeKey(0, true)) {
                        this.colorIndex -= 7;
                    } else if (KeyState.consumeKey(1, true)) {
                        this.colorIndex += 7;
                    }
                    // Clamps instead of wrapping, so moving past either end of the grid stays on
                    // the first or last swatch.
                    if (this.colorIndex > GameEventHandler.categoryColors.length - 1) {
                        this.colorIndex = (byte) (GameEventHandler.categoryColors.length - 1);
                    }
                    if (this.colorIndex < 0) {
                        this.colorIndex = 0;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
