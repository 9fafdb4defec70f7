/*
 * Runs a daily check-in screen. update() loads the star images, lays out five star slots,
 * registers this object for opcodes 2101 and 2103 on the MessageBus and sends request 2100.
 * handlePacket() stores the signed-day count and the per-slot text rows; paint() and
 * getStarImage() render from these. release() and setMode() either send sign request 2102 or close
 * once signedToday is set. update() must run before paint(), because paint() uses title,
 * signButton and the icon positions. tick() unregisters both handlers.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckInScreen extends UiScreen implements TaskHandler {
    private FrameWindow title;
    private int selectedIndex = 0;
    private byte signedDays;
    private boolean signedToday = false;
    private String[][] entries;
    private boolean loaded = false;
    private int[] iconX;
    private int[] iconY;
    private Image[] icons;

    private Image starSmallGray;
    private Image starLarge;

    private Image starSmallGray2;
    private Image starSmall;
    private MapLayer signButton;

    public final void onEvent(int eventId, Object eventData) {}

    /**
     * 响应消息
     */
    public final void handlePacket(PacketReader reader) {
        // Handles only the two opcodes registered in update(); any other opcode is ignored.
        switch (reader.opcode) {
            case 2101: {
                this.signedDays = reader.readByte();
                int count = reader.readInt();
                // A negative count stops parsing and leaves entries unchanged, but signedDays has
                // already been updated.
                if (count < 0) {
                    break;
                }

                // 安全创建二维数组
                Vector rows = new Vector();
                for (int i = 0; i < count; i++) {
                    // .1 获取每项成员数量
                    int innerCount = reader.readInt();
                    // A negative inner count returns from the whole method and drops the rows read
                    // so far, so entries keeps its previous value.
                    if (innerCount < 0) {
                        return;
                    }

                    // .2 逐个读取字符串数据
                    Vector row = new Vector();
                    for (int j = 0; j < innerCount; j++) {
                        String text = reader.readString();
                        row.addElement(text);
                    }

                    // .3 创建内层数组
                    String[] items = new String[row.size()];
                    row.copyInto(items);
                    rows.addElement(items);
                }
                String[][] loadedEntries = new String[rows.size()][];
                rows.copyInto(loadedEntries);
                this.entries = loadedEntries;

                // Preselects the slot for the next day to sign, clamped into the entry range. For
                // example, signedDays 7 with 5 entries gives 4. With zero entries, 0 - 1 = -1 is
                // raised back to 0, and paint() then stops at its bounds guard.
                this.selectedIndex = this.signedDays;
                if (this.selectedIndex >= loadedEntries.length) {
                    this.selectedIndex = loadedEntries.length - 1;
                }
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
            }
            break;
            case 2103: {
                // Reply to request 2102. Setting signedToday hides the sign button and makes the
                // next confirm close the screen.
                this.signedDays = reader.readByte();
                this.signedToday = true;
                break;
            }
        }
    }


    /**
     * 发送数据包
     *
     * @param opcode 操作码
     */
    private static void sendRequest(short opcode) {
        // The packet carries only the opcode, with no payload.
        Packet writer = Packet.obtain(opcode);
        NetworkClient.send(writer);
    }

    /**
     * 卸载回调，注销消息处理
     */
    public final void tick() {
        MessageBus.unregisterHandler((short) 2101, this);
        MessageBus.unregisterHandler((short) 2103, this);
    }

    /**
     * Only mode 29000 is handled. It acts like a confirm press in release(): it closes if already
     * signed, otherwise it sends the sign request.
     */
    public final void setMode(int mode) {
        switch (mode) {
            case 29000:
                if (this.signedToday) {
                    closeScreen();
                    return;
                }
                sendRequest((short) 2102);
        }
    }

    /**
     * 渲染回调
     */
    public final void paint(Graphics graphics) {
        this.title.paint(graphics);
        Graphics g = graphics;
        CheckInScreen checkInScreen = this;
        g.setColor(16773120);
        // The title is already painted, so an empty or out-of-range selection still shows the
        // frame but no stars, text or button.
        if (checkInScreen.entries == null || checkInScreen.selectedIndex < 0
                || checkInScreen.selectedIndex >= checkInScreen.entries.length
                || checkInScreen.entries[checkInScreen.selectedIndex] == null) {
            return;
        }

        if (checkInScreen.loaded) {
            // Always draws five star slots, whatever the number of entries. The selection box
            // appears only when selectedIndex is 0 to 4.
            for (int i = 0; i < 5; ++i) {
                Image image;
                int width = (image = checkInScreen.getStarImage(i)).getWidth();
                image.getHeight();

                // 绘制原始图像(右边部分)
                g.drawImage(image, checkInScreen.iconX[i] + width, checkInScreen.iconY[i], 36);

                // 绘制左边镜像部分
                int leftX = checkInScreen.iconX[i];

                // 绘制镜像效果（左边）
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        2, leftX, checkInScreen.iconY[i], 36);

                // 选中的星星加选择框
                if (i == checkInScreen.selectedIndex) {
                    int bx = checkInScreen.iconX[i];
                    int y = checkInScreen.iconY[i];
                    int w = image.getWidth() << 1;
                    int height = image.getHeight();
                    // Because the stars are bottom-anchored, the box extends upward from iconY by
                    // the image height.
                    g.drawRect(bx, y - height, w, height);
                }

            }
        }

        int centerX = GameScreen.screenWidth >> 1;
        int lineHeight = GraphicUtil.lineHeight;
        int startY = 130;

        Graphics g2 = g;

        CheckInScreen checkInScreen2 = this;
        if (this.entries != null && this.entries[checkInScreen2.selectedIndex] != null) {
            int lineCount = this.entries[checkInScreen2.selectedIndex].length;


            // startY grows before each draw, so the first line sits at 130 + lineHeight. Anchor 17
            // is TOP | HCENTER.
            for (int line = 0; line < lineCount; ++line) {
                startY += lineHeight;
                String text = this.entries[checkInScreen2.selectedIndex][line];
                g2.drawString(text, centerX, startY, 17);
            }

        }

        centerX = GameScreen.screenWidth >> 1;
        int buttonY = 230;
        Graphics g3 = g;
        checkInScreen2 = this;
        // The sign button and its label are shown only until a 2103 reply arrives.
        if (!checkInScreen2.signedToday) {
            checkInScreen2.signButton.draw(g3, centerX, buttonY, 17, false);
            GraphicUtil.drawShadowText(g3, "签 到", centerX, buttonY, 16554754, 0, 17);
        }


    }


    /**
     * Slots 2 and 4 use the large star and the others the small star. A gray copy is used for days
     * not yet signed.
     */
    private Image getStarImage(int index) {
        Image image = null;
        switch (index) {
            case 0:
            case 1:
            case 3:
                if (this.isSignedDay(index)) {
                    image = this.starSmall;
                } else {
                    image = this.starSmallGray2;
                }
                break;
            case 2:
            case 4:
                if (this.isSignedDay(index)) {
                    image = this.starLarge;
                } else {
                    image = this.starSmallGray;
                }
        }

        return image;
    }

    private boolean isSignedDay(int index) {
        // Slots below the signed count are lit. For example, signedDays 3 lights slots 0, 1 and 2.
        return index < this.signedDays;
    }

    /**
     * 初始化界面并请求签到数据
     */
    public final void update() {
       CheckInScreen checkInScreen = this;
        try {
            InputStream inputStream = ResourceLoader.getResourceStream("/StarL.png");
            try {
                // Images are decoded only on the first call; later calls open and close the
                // streams without decoding. The gray versions are derived from the decoded color
                // images.
                if (checkInScreen.starLarge == null) {
                    checkInScreen.starLarge = Image.createImage(inputStream);
                    checkInScreen.starSmallGray = SpriteDrawer.toGrayscale(checkInScreen.starLarge);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            inputStream = ResourceLoader.getResourceStream("/StarS.png");
            try {
                if (checkInScreen.starSmall == null) {
                    checkInScreen.starSmall = Image.createImage(inputStream);
                    checkInScreen.starSmallGray2 = SpriteDrawer.toGrayscale(checkInScreen.starSmall);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        checkInScreen.loaded = true;
        this.title = new FrameWindow((byte) 38, "每日签到");
        this.signButton = GameResources.backModel.bones[86];
        int gap = 5;
        int rowY = 110;
        int startX = 27;

        int x = startX;
        int y = rowY;

        this.iconX = new int[5];
        this.iconY = new int[5];
        this.icons = new Image[5];


        int itemWidth = 0;
        // Each slot's x is the previous x plus the previous slot width (twice its image width)
        // plus a spacing term. That term is 5 for slot 1 and 0 for slots 2 to 4, since gap equals
        // 5. Example with small width 10 and large width 16: x values are 27, 52, 72, 104 and 124.
        for (int i = 0; i < 5; i++) {
            Image img = this.getStarImage(i);
            // At this point getStarImage uses signedDays, which is still the default before any
            // 2101 reply. The layout depends only on image widths, and each color image has the
            // same size as its gray copy.
            int w = (img.getWidth()) << 1;
            int h = img.getHeight();

            switch (i) {
                case 1:
                    x += itemWidth + 5;
                    break;
                case 2:
                    x += itemWidth - gap + gap;
                    break;
                case 3:
                    x += itemWidth - 5 + gap;
                    break;
                case 4:
                    x += itemWidth - 5 + gap;
                    break;
                case 0:
                default:
                    break;
            }

            this.iconX[i] = x;
            this.iconY[i] = y;
            this.icons[i] = img;

            itemWidth = w;
        }

        /*
         * 注册回调
         */
        MessageBus.registerHandler((short) 2101, this);
        MessageBus.registerHandler((short) 2103, this);
        sendRequest((short) 2100);
    }


    /**
     * 处理按键输入
     */
    public final void release() {

        // The || short-circuits, so when key 9 is consumed, key 4 stays pending.
        boolean confirm = KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true);
        if (!confirm) {
            boolean cancel = KeyState.consumeKey(10, true);
            if (cancel) {
                closeScreen();
                return;
            }

            // Left and right wrap around the entry count. For example, with 5 entries, moving left
            // from 0 gives 4 and moving right from 4 gives 0.
            if (isLeftPressed()) {
                if (entries != null) {
                    int count = entries.length;
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = count - 1;
                    }
                }
            } else if (isRightPressed()) {
                if (entries != null) {
                    selectedIndex++;
                    int count = entries.length;
                    if (selectedIndex >= count) {
                        selectedIndex = 0;
                    }
                }
            }

            return;
        }
        // Confirm closes once signed; otherwise it sends sign request 2102, whose reply arrives as
        // opcode 2103.
        if (signedToday) {
            closeScreen();
            return;
        }
        sendRequest((short) 2102);
    }




}
