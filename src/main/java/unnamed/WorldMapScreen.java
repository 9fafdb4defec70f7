/*
 * World-map travel screen. update loads the map image once, reads the position and label tables
 * for the player's category, selects the entry for the player's current map and registers for
 * messages 876 and 877; tick unregisters them. Each position row holds a map index, x and y
 * coordinates, and four neighbour links that the arrow keys follow through chooseExit and
 * followLink. paint scrolls the image around the selection and draws markers and a tooltip. The
 * menu's single option sends travel request 875, and handlePacket reacts to the replies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMapScreen extends UiScreen implements TaskHandler {

    // 地图坐标表
    private short[][] positions = null;
    // 地图信息表
    private String[][] labels = null; // info
    /**
     * Label tables cached for categories 0 and 1; labels points at one of them.
     */
    private String[][] labelsA = null;
    private String[][] labelsB = null;
    // 地图文件信息
    private int mode;
    private Image mapImage = null;
    /**
     * Row width of each position entry: column 0 is the map index, 1 and 2 are the x and y
     * coordinates, and 3 to 6 are neighbour links.
     */
    private int columns = 7;
    private int labelColumns = 2;
    /**
     * Set by loadPositions; it bounds the rows of both positions and the label tables.
     */
    private int count = 0;
    // 当前选中的地图编号
    private int selected = 0;
    private int offsetX;
    private int offsetY;
    /**
     * Diameter of the selected marker. It grows by one per paint and is reset when it reaches a
     * multiple of 10, so after the first frame it cycles 1 to 10.
     */
    private int pulse = 0;

    /**
     * Undoes the registrations made in update, so replies stop reaching this screen.
     */
    public final void tick() {
        // 取消消息回调
        MessageBus.unregisterHandler((short) 876, this);
        MessageBus.unregisterHandler((short) 877, this);
    }

    public final void setMode(int mode) {
        switch (mode) {
            // 移动事件
            case 399: {
                // The row's map index is shifted left by 8 to form a map id, which update reverses
                // with >> 8. Index 3, for example, becomes 768. If that equals the player's map,
                // the player is already there and the screen just closes.
                int selectedMapId = positions[selected][0] << 8;
                // 玩家当前地图位置 = 选中的地图位置
                if (selectedMapId == Player.instance.mapId) {
                    closeScreen();
                } else {
                    // 请求移动地图
                    Packet pw = Packet.obtain((short) 875);
                    pw.writeInt(selectedMapId);
                    NetworkClient.send(pw);
                }
                break;
            }
            case 29000: {
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void paint(Graphics g) {
        // 清屏
        g.setColor(0);
        setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        fillRect(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // 绘制地图
        if (mapImage != null) {
            // The image scrolls only when it is wider than the design width. The offset centres
            // the selected point and is clamped to the range 0 to (image width - design width).
            // For example, with width 400, design width 240 and x 380: 380 - 120 = 260, which is
            // clamped to 160. Otherwise offsetX keeps its previous value, which starts at 0.
            if (mapImage.getWidth() > GameScreen.designWidth) {
                offsetX = positions[selected][1] - (GameScreen.designWidth >> 1);
                if (offsetX > mapImage.getWidth() - GameScreen.designWidth) {
                    offsetX = mapImage.getWidth() - GameScreen.designWidth;
                } else if (offsetX < 0) {
                    offsetX = 0;
                }
            }

            if (mapImage.getHeight() > GameScreen.designHeight) {
                offsetY = positions[selected][2] - (GameScreen.designHeight >> 1);
                if (offsetY > mapImage.getHeight() - GameScreen.designHeight) {
                    offsetY = mapImage.getHeight() - GameScreen.designHeight;
                } else if (offsetY < 0) {
                    offsetY = 0;
                }
            }

            g.drawImage(mapImage, 0 - offsetX, 0 - offsetY, Graphics.TOP | Graphics.LEFT);
        }

        // 绘制地图点
        for (int i = 0; i < count; i++) {
            if (i == selected) {
                g.setColor(0xff00ff);
                // The selected marker is centred on its point and shifted down 10 pixels, the same
                // shift that the 6-pixel dots for the other points use.
                g.fillArc(positions[i][1] - offsetX - (pulse >> 1), positions[i][2] - offsetY - (pulse >> 1) + 10,
                        pulse, pulse, 0, 360);
                if (pulse % 10 == 0) {
                    pulse = 0;
                }
            } else {
                g.setColor(0);
                g.fillArc(positions[i][1] - offsetX - 3, positions[i][2] - offsetY - 3 + 10, 6, 6, 0, 360);
            }
        }// for

        pulse++;

        // 绘制 Tips
        if (positions != null) {
            // 地图点 x, y 坐标
            int x = positions[selected][1] - offsetX;
            // The tooltip anchor uses the same 10-pixel shift as the markers.
            int y = positions[selected][2] - offsetY + 10;

            y += 5;
            // Label column 1 is an optional second line; column 0 is the line always drawn.
            String s0 = labels[selected][1]; // 1st desc
            String s1 = labels[selected][0]; // map name
            GraphicUtil.font.stringWidth(s1);
            // width is computed from line heights (one or two lines) and height from text width
            // (the longest line plus 12). They are passed in that order to the box and text calls.
            int width, height;
            if (s0 == null || s0.equals("")) {
                width = GraphicUtil.lineHeight + 5;
                height = GraphicUtil.font.stringWidth(s1) + 12;
            } else {
                width = GraphicUtil.lineHeight << 1;
                if (GraphicUtil.font.stringWidth(s1) >= GraphicUtil.font.stringWidth(s0)) {
                    height = GraphicUtil.font.stringWidth(s1) + 12;
                } else {
                    height = GraphicUtil.font.stringWidth(s0) + 12;
                }
            }
            // 图片底部下 Tips 边框
            if (y + 6 + width >= GameScreen.designHeight) {
                GraphicUtil.drawItemMessageBoxAt(g, GameResources.tipSheet,
                        x - 11, y + 6 - width - 18, height, width,
                        false, 1);

                // 文字
                g.setColor(0);
                TextRenderer.drawText(g, s1,
                        x - 5, y + 8 - width - 18, height);
                if (s0 != null && !s0.equals("")) {
                    TextRenderer.drawText(g, s0,
                            x - 5, y + 8 + GraphicUtil.lineHeight - width - 18, height);
                }
            } else if (x - 11 + height >= GameScreen.designWidth) {
                // 图片右侧下 Tips 边框
                GraphicUtil.drawItemMessageBoxAt(g, GameResources.tipSheet,
                        x - 11 - height + 20, y + 6, height, width,
                        false, 2);
                // 文字
                g.setColor(0);
                TextRenderer.drawText(g, s1,
                        x - 5 - height + 20, y + 8, height);
                if (s0 != null && !s0.equals("")) {
                    TextRenderer.drawText(g, s0,
                            x - 5 - height + 20, y + 8 + GraphicUtil.lineHeight, height);
                }
            } else {
                GraphicUtil.drawItemMessageBox(g, GameResources.tipSheet,
                        x - 11, y + 6, height, width, false);
                // 文字
                g.setColor(0);
                TextRenderer.drawText(g, s1,
                        x - 5, y + 8, height);
                if (s0 != null && !s0.equals("")) {
                    TextRenderer.drawText(g, s0,
                            x - 5, y + 8 + GraphicUtil.lineHeight, height);
                }
            }
        }

        // 绘制底部文字
        GraphicUtil.drawShadowText(g, "Trình đơn", GraphicUtil.lineHeight >> 1,
                GameScreen.screenHeight - 3, 0xfc9b02, 0x0, Graphics.LEFT | Graphics.BOTTOM);
        GraphicUtil.drawShadowText(g, "Quay trở lại", GameScreen.screenWidth - (GraphicUtil.lineHeight >> 1),
                GameScreen.screenHeight - 3, 0xfc9b02, 0x0, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * The category is taken from the player when present; labels is reassigned only for categories
     * 0 and 1.
     */
    public final void update() {
        if (Player.instance != null) {
            mode = Player.instance.categoryIndex;
        }

        if (mapImage == null) {
            mapImage = loadMapImage();
        }
        // 加载坐标和信息数据
        positions = loadPositions(mode);
        if (mode == 0) {
            labels = labelsA;
        } else if (mode == 1) {
            labels = labelsB;
        }

        // 设置当前地图id为选中的地图块
        if (Player.instance != null) {
            // Reverses the << 8 used when sending. If no row matches, the selection falls back to
            // 0.
            int mapIdx = Player.instance.mapId >> 8;
            selected = 0;
            if (positions != null) {
                for (int i = 0; i < count; i++) {
                    if (mapIdx == positions[i][0]) {
                        selected = i;
                        break;
                    }
                }
            }
        }

        // 注册消息回调
        MessageBus.registerHandler((short) 876, this);
        MessageBus.registerHandler((short) 877, this);
    }

    public final void release() {
        // Each key check returns, so at most one key is acted on per call. Keys 0 to 3 are turned
        // into exits through chooseExit.
        if (KeyState.consumeKey(10, true)) {
            closeScreen();
            return;
        }

        if (KeyState.consumeKey(0, true)) {
            chooseExit(2);
            return;
        }
        if (KeyState.consumeKey(1, true)) {
            chooseExit(3);
            return;
        }
        if (KeyState.consumeKey(2, true)) {
            chooseExit(0);
            return;
        }
        if (KeyState.consumeKey(3, true)) {
            chooseExit(1);
            return;
        }

        if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
            // A new single-option menu is built on each press; choosing it reaches setMode with
            // 399.
            int[] ids = {399};
            String[] options = {"Truyền"};
            Menu menu = new Menu(ids, options, this, (byte) 0);
            UIManager.pushScreen(menu);
        }
    }

    /**
     * Reads /posInfo<index + 1>.data, so category 0 reads /posInfo1.data. The file holds an int
     * count, then for each entry seven shorts followed by two UTF strings. Setting count is a side
     * effect that paint and followLink rely on. On an IOException, the rows read so far stay in
     * the array, or the result is null if it failed before allocation.
     */
    private short[][] loadPositions(int index) {
        short[][] posInfo = null;
        // 获取 InputStream
        InputStream is = null;
        // 获取 DataInputStream
        DataInputStream dis = null;
        try {
            String path = "/posInfo" + (index + 1) + ".data";
            is = ResourceLoader.getResourceStream(path);
            dis = new DataInputStream(is);
            // 读取地图数量
            count = dis.readInt();
            // posinfo 是坐标表
            posInfo = new short[count][columns];
            String[][] labels = new String[count][labelColumns];
            // 读取地图坐标
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < columns; j++) { // columns => posInfo
                    posInfo[i][j] = dis.readShort();
                }
                for (int k = 0; k < labelColumns; k++) { // labelColumns => labels
                    labels[i][k] = dis.readUTF();
                }
            }
            // 保存地图信息表
            if (index == 0) {
                this.labelsA = labels;
            } else if (index == 1) {
                this.labelsB = labels;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return posInfo;
    }

    /**
     * Follows link column i of the selected row. A positive value is a map index, looked up in
     * column 0; if nothing matches, the selection is unchanged. A negative value raises a warning
     * dialog that names an area chosen by mode. Zero does nothing.
     */
    private void followLink(int i) {
        if (positions == null) {
            return;
        }

        // 当前地图点存在下一个地图点
        if (positions[selected][i] > 0) {
            for (int j = 0; j < count; j++) {
                if (positions[selected][i] == positions[j][0]) {
                    selected = j;
                    break;
                }
            }

            return;
        }

        // 弹出警告信息
        if (positions[selected][i] < 0) {
            String areaName;
            if (mode == 0) {
                areaName = "Yaozu";
            } else if (mode == 1) {
                areaName = "Wu gia đình";
            } else {
                areaName = "Họ";
            }
            String s = "Pro, có nhưng" + areaName
                    + "Site Oh, Vì sự an toàn của bạn, hoặc không đi!";

            UIManager.createDialogWithoutId(s);
        }
    }

    /**
     * Maps exit 0 to link column 5, exit 1 to column 6, exit 2 to column 3 and exit 3 to column 4.
     * Any other value does nothing.
     */
    private void chooseExit(int i) {
        switch (i) {
            case 0: {
                followLink(5);
                break;
            }
            case 1: {
                followLink(6);
                break;
            }
            case 2: {
                followLink(3);
                break;
            }
            case 3: {
                followLink(4);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns null on failure, and paint then skips drawing the image.
     */
    private static Image loadMapImage() {
        Image image = null;
        try {
            image = Image.createImage("/worldmap.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return image;
    }

    public final void onEvent(int eventId, Object eventData) {}

    /**
     * Reply 876 closes the screen; reply 877 opens a purchase prompt with a fixed message and the
     * int pair given.
     */
    public final void handlePacket(PacketReader p) {
        switch (p.opcode) {
            // 返回
            case 876: {
                closeScreen();
                break;
            }
            case 877: {
                String info = "Thiếu nhân vật chuyển tiếp Mirage";
                TeamManager.promptShopPurchase(info, new int[]{0, 12733});
                break;
            }
            default: {
                break;
            }
        }
    }
}
