/*
 * Shows one background frame from the shared GameResources.backModel.bones array, with a title on
 * top and an optional text line along the bottom that scrolls when it is too wide. The frame can
 * come from a byte table of bone indices, which update() steps through with keys 2 and 3, or be
 * set directly by bone index. setFrame loads backModel lazily, so toggle, setAltFrame and
 * setBaseFrame assume it has already run. In autoMode, update() instead turns keys into mode codes
 * sent to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameWindow {

    public String title;
    public String text;
    public byte frameIndex;
    private byte[] frameTable;
    private Widget2 listener;
    private int centerX;
    public int centerY;
    /**
     * Starting marquee position copied into each new window's scrollX, so changing it only affects
     * windows created afterwards.
     */
    public static byte defaultScroll = 90;
    public int scrollX;
    public boolean autoMode;
    private MapLayer frame;
    private byte stateIndex;
    private boolean toggleState;

    public FrameWindow(byte[] table, byte defaultIndex, String title,
                       Widget2 listener) {
        this.scrollX = defaultScroll;
        this.autoMode = false;
        this.toggleState = true;
        this.title = title;
        this.frameIndex = defaultIndex;
        this.frameTable = table;
        this.listener = listener;
        // Maps the table entry to a bone; an index outside the table leaves frame null, and paint
        // then logs and draws nothing.
        this.loadFrame(this.frameIndex);
        this.centerX = GameScreen.designWidth >> 1;
        this.centerY = GameScreen.designHeight >> 1;
    }

    public FrameWindow(byte[] table, byte tableIndex, String title) {
        this.scrollX = defaultScroll;
        this.autoMode = false;
        this.toggleState = true;
        this.title = title;
        this.frameIndex = 0;
        this.frameTable = table;
        this.loadFrame(this.frameIndex);
        this.centerX = GameScreen.designWidth >> 1;
        this.centerY = GameScreen.designHeight >> 1;
    }

    public FrameWindow(byte tableIndex, String title) {
        this.scrollX = defaultScroll;
        this.autoMode = false;
        this.toggleState = true;
        // Takes a bone index directly rather than a position in a table, so frameTable stays null
        // and update() ignores keys 2 and 3.
        this.setFrame(tableIndex);
        this.title = title;
        this.centerX = GameScreen.designWidth >> 1;
        this.centerY = GameScreen.designHeight >> 1;
    }

    private void loadFrame(byte table) {
        // An index at or past the table length is ignored and the current frame is kept.
        if (this.frameTable != null && this.frameTable.length > table) {
            this.setFrame(this.frameTable[table]);
        }
    }

    public final void setFrame(byte frameIndex) {
        // Kept so toggle and the alt/base setters can switch between bones[stateIndex] and
        // bones[stateIndex + 1].
        this.stateIndex = frameIndex;
        if (GameResources.backModel == null) {
            GameResources.loadBackModel();
        }
        this.frame = GameResources.backModel.bones[frameIndex];
    }

    public final void toggle() {
        this.toggleState = !this.toggleState;
        if (this.toggleState) {
            this.frame = GameResources.backModel.bones[this.stateIndex];
            return;
        }

        // The alternate look is the next bone after the base one, so the base index must not be
        // the last bone.
        this.frame = GameResources.backModel.bones[this.stateIndex + 1];
    }

    public final void setAltFrame() {
        this.toggleState = false;
        this.frame = GameResources.backModel.bones[this.stateIndex + 1];
    }

    public final void setBaseFrame() {
        this.toggleState = true;
        this.frame = GameResources.backModel.bones[this.stateIndex];
    }

    public final void paint(Graphics canvas) {
        if (this.frame == null) {
            System.out.println("UIWinBack.showBack() frame null ");
            return;
        }

        this.frame.draw(canvas, this.centerX, this.centerY, 20, false);

        GraphicUtil.drawShadowText(canvas, this.title,
                GameScreen.designWidth >> 1, 3, 16554754, 0, 17);
        Graphics g = canvas;
        FrameWindow window = this;
        if (!StringUtil.isBlank(window.text)) {
            int textWidth;
            // Scrolls only when the text is wider than the design width less 150; narrower text is
            // drawn centred and fixed.
            if ((textWidth = GraphicUtil.measureText(window.text)) > GameScreen.designWidth - 150) {
                // text too wide: scroll it leftward and wrap back to the right edge
                window.scrollX -= 3;
                // Moves 3 pixels per paint and restarts at designWidth - 20 once the text end
                // passes x = 40; for a 300-pixel text that happens when scrollX drops below -260.
                if (window.scrollX < -textWidth + 40) {
                    window.scrollX = GameScreen.designWidth - 20;
                }

                // Clips to a band 40 pixels high at the bottom, leaving 80 pixels free on each
                // side.
                g.setClip(80, GameScreen.designHeight - 40, GameScreen.designWidth - 160, 40);
                TextRenderer.drawText(g, window.text, window.scrollX, GameScreen.designHeight - 25, 1000, 16711680);
            } else {
                g.setClip(80, GameScreen.designHeight - 40, GameScreen.designWidth - 160, 40);
                GraphicUtil.drawOutlinedText(g, window.text, GameScreen.designWidth / 2,
                        GameScreen.designHeight - 25, 16711680, 0, 17, 200);
            }

            // Restores the full design-area clip so later drawing is not cut to the text band.
            g.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
        }

    }

    public final void update() {
        if (this.autoMode) {
            // Only the first matching key is consumed per call because of the else-if chain;
            // listener is used without a null check here, so autoMode needs a window built with a
            // listener.
            if (KeyState.consumeKey(12, true)) {
                this.listener.setMode(20000);
            } else if (KeyState.consumeKey(14, true)) {
                this.listener.setMode(21000);
            } else if (KeyState.consumeKey(18, true)) {
                this.listener.setMode(22000);
            } else if (KeyState.consumeKey(20, true)) {
                this.listener.setMode(23000);
            }
        } else if (this.frameTable != null) {
            if (KeyState.consumeKey(2, true)) {
                // Wraps below zero to the last entry: with a 4-entry table, index 0 becomes 3.
                --this.frameIndex;
                if (this.frameIndex < 0) {
                    this.frameIndex = (byte) (this.frameTable.length - 1);
                }

                this.loadFrame(this.frameIndex);
                if (this.listener != null) {
                    this.listener.setMode(28000);
                }
            }

            // Checked separately from key 2, so both keys can act in the same call and cancel out.
            if (KeyState.consumeKey(3, true)) {
                ++this.frameIndex;
                if (this.frameIndex >= this.frameTable.length) {
                    this.frameIndex = 0;
                }

                this.loadFrame(this.frameIndex);
                if (this.listener != null) {
                    this.listener.setMode(28000);
                }
            }
        }

    }

    public final byte getFrameIndex() {
        return this.frameIndex;
    }
}
