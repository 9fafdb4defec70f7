/*
 * Shows a centered text popup, optionally with an icon footer and a timeout, and reports how it
 * was closed. The constructors only store the text and may reserve a timer slot. The first paint
 * splits the text on newlines and measures it to fix the popup's position and size, and later
 * paints reuse that layout. release is the per-frame input step: it closes the popup when the
 * timer slot has run down or on certain keys. Closing goes through dismissWith, which closes the
 * screen and then hands the result, action code and callback data to listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatChannel extends UiScreen
{
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * Index of this popup's countdown in SlotTable, or -1 when it has no timeout; release
         * reads it and frees it when the countdown ends.
         */
        public int handle;
        public boolean hidden;
        public boolean enabled;
        /**
         * When set and hidden is true, paint draws only this component instead of the popup text,
         * and release clears it on every call.
         */
        public ItemInfoPanel subComponent;
        private String[] lines;
        private String text;
        public byte style;
        private Image icon;
        private Image iconFrame;
        /**
         * RGB color set before each text line is drawn; the constructor makes it 0xFFFF00.
         */
        private int highlightColor;
        /**
         * Stays -1 unless the five-argument constructor supplies a value, and it is passed
         * unchanged to listener on close.
         */
        private int actionCode;
        private Object callbackData;
        public Callback listener;

        /**
         * Delegates to the two-argument constructor first, so the timer slot, null-text handling
         * and layout marker are set before actionCode, callbackData and style are stored; style
         * picks the footer icons in paint.
         */
        public ChatChannel(String str, short actionCode, Object obj, byte style, int duration) {
                this(str, duration);
                this.actionCode = actionCode;
                this.callbackData = obj;
                this.style = style;
        }

        /**
         * A duration of zero or less reserves no slot, so the popup never times out and only a key
         * can close it.
         */
        public ChatChannel(String str, int duration) {
                this.handle = -1;
                this.hidden = false;
                this.enabled = true;
                this.highlightColor = 16776960;
                this.actionCode = -1;
                if (duration > 0) {
                        this.handle = SlotTable.allocSlot(duration);
                }
                if (str == null) {
                        str = "";
                }
                this.text = str;
                // A negative height tells paint that layout has not been computed yet.
                this.height = -1;
        }

        /**
         * Releases the timer slot but leaves handle unchanged.
         */
        public final void tick() {
                SlotTable.freeSlot(this.handle);
        }

        public final void setMode(int mode) {
        }

        public void paint(Graphics g) {
                // Layout is computed lazily on the first paint
                if (this.height < 0) {
                        ChatChannel panel = this;
                        ChatChannel panel2 = this;
                        // The frame images come from the shared back model, so it is loaded on
                        // demand before its first texture sheet is read.
                        if (GameResources.backModel == null) {
                                GameResources.loadBackModel();
                        }
                        final SpriteSheet frameSet = GameResources.backModel.textures[0];
                        // Only styles 1 and 2 pick footer images; any other style leaves icon and
                        // iconFrame null.
                        if (panel2.style == 1) {
                                panel2.icon = frameSet.getFrame(20);
                                panel2.iconFrame = frameSet.getFrame(49);
                        }
                        else if (panel2.style == 2) {
                                panel2.icon = frameSet.getFrame(53);
                                panel2.iconFrame = frameSet.getFrame(54);
                        }
                        // The starting width is four fifths of the design width; for example, a
                        // design width of 240 gives (240 << 2) / 5 = 192.
                        panel.width = (GameScreen.designWidth << 2) / 5;
                        // Character code 10 is a newline, so multi-line text is split into one
                        // entry per line; otherwise the whole text is a single line.
                        if (panel.text.indexOf(10) >= 0) {
                                final Vector vector;
                                final Vector split = vector = StringUtil.split(panel.text, "\n");
                                panel.lines = new String[vector.size()];
                                split.copyInto(panel.lines);
                        }
                        else {
                                panel.lines = new String[1];
                                panel.lines[0] = panel.text;
                        }
                        int max = 0;
                        for (int i = 0; i < panel.lines.length; ++i) {
                                final int lineWidth;
                                if ((lineWidth = TextRenderer.measureWidth(panel.lines[i])) > max) {
                                        max = lineWidth;
                                }
                        }
                        if (max < panel.width) {
                                panel.width = max;
                        }
                        panel.height = 0;
                        // Each line's height is measured at the final width, so lines wider than
                        // the limit are counted with their wrapped height.
                        for (int j = 0; j < panel.lines.length; ++j) {
                                panel.height += TextRenderer.measureHeight(panel.lines[j], panel.width);
                        }
                        // Styled popups reserve room for the footer icon plus 7 pixels and are at
                        // least 100 pixels wide, so the footer bar drawn by paintFrame fits.
                        if (panel.style > 0) {
                                if (panel.icon != null) {
                                        panel.height += panel.icon.getHeight() + 7;
                                }
                                if (panel.width < 100) {
                                        panel.width = 100;
                                }
                        }
                        panel.x = (GameScreen.screenWidth - panel.width) / 2;
                        // The subtraction binds before the shift, so this centers the popup
                        // vertically. Text taller than the screen gives a negative value, for
                        // example (320 - 400) >> 1 = -40, and the popup is then placed at y 10.
                        panel.y = GameScreen.screenHeight - panel.height >> 1;
                        if (panel.y < 0) {
                                panel.y = 10;
                        }
                }
                // Layout is still computed above, so the popup keeps its size while the
                // sub-component is shown instead.
                if (this.hidden && this.subComponent != null) {
                        this.subComponent.paint(g);
                        return;
                }
                this.paintFrame(g);
                ChatChannel panel3 = this;
                final Graphics graphics = g;
                if (panel3.lines == null) {
                        panel3.height = GraphicUtil.lineHeight;
                        panel3.width = GraphicUtil.measureText("\u6ca1\u6709\u63cf\u8ff0") + 5;
                        if (panel3.width < 100) {
                                panel3.width = 100;
                        }
                        panel3.x = (GameScreen.screenWidth - panel3.width) / 2;
                        panel3.y = GameScreen.screenHeight - panel3.height >> 1;
                        GraphicUtil.drawWrappedText(graphics, "\u6ca1\u6709\u63cf\u8ff0", panel3.x, panel3.y, 20, panel3.width);
                        TextRenderer.drawText(graphics, "\u6ca1\u6709\u63cf\u8ff0", panel3.x + 4, panel3.y, panel3.width);
                }
                else {
                        if (panel3.y < 0) {
                                panel3.y = 10;
                        }
                        // drawText returns the height it used, and adding it to lineY stacks each
                        // line, wrapped parts included, below the previous one.
                        int lineY = panel3.y;
                        for (int i = 0; i < panel3.lines.length; ++i) {
                                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                                graphics.setColor(panel3.highlightColor);
                                lineY += TextRenderer.drawText(graphics, panel3.lines[i], panel3.x, lineY, panel3.width);
                        }
                }
        }

        /**
         * The shadow panel reaches 2 pixels past each side of the text area. For any non-zero
         * style, the footer bar is drawn just below the text at y + height.
         */
        protected final void paintFrame(final Graphics graphics) {
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                GraphicUtil.drawShadowPanel(graphics, this.x - 2, this.y, this.width + 4, this.height + 1);
                if (this.style != 0) {
                        GraphicUtil.drawFooterBar(graphics, this.icon, this.iconFrame, this.x, this.y + this.height, this.width);
                }
        }

        public final void update() {
        }

        /**
         * Checks are made in this order: timeout first, then the keys. Key state is cleared on
         * every path, so a key press affects only one frame.
         */
        public void release() {
                if (this.subComponent != null) {
                        this.subComponent.clear();
                }
                // Timed popups close themselves once the timer runs out
                if (this.handle >= 0 && SlotTable.getSlot(this.handle) <= 0) {
                        this.dismissWith(false);
                        SlotTable.freeSlot(this.handle);
                        this.handle = -1;
                        KeyState.clearKeys();
                        return;
                }
                // Key 9 or key 4 confirms and key 10 cancels. consumeKey is short-circuited, so
                // key 4 is not consumed when key 9 was already taken.
                if (!KeyState.consumeKey(9, true) && !KeyState.consumeKey(4, true)) {
                        if (KeyState.consumeKey(10, true)) {
                                this.dismissWith(false);
                        }
                        else if (this.enabled && KeyState.hasKeys()) {
                                // Any other key closes an enabled popup only when nobody listens
                                // for the result; with a listener, only keys 9, 4 and 10 or the
                                // timer close it.
                                if (this.listener == null) {
                                        this.dismissWith(false);
                                }
                        }
                }
                else {
                        this.dismissWith(true);
                }
                KeyState.clearKeys();
        }

        /**
         * The screen is closed before the listener is notified, with true for a confirm and false
         * for a cancel or timeout.
         */
        private void dismissWith(final boolean confirmed) {
                this.closeScreen();
                if (this.listener != null) {
                        this.listener.onEvent(confirmed, this.actionCode, this.callbackData);
                }
        }
}
