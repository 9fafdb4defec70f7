/*
 * Marker sprite that walks toward a target along a precomputed straight path and draws status
 * animations picked by bits of flags2. setPosition2 stores the target and fills points through
 * buildLine, starting from posY and width as the current coordinates, which draw also uses as the
 * paint offset. reset advances the panel animation and removes the sprite from SpriteManager once
 * the panel reports state -11.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapMarker extends SpriteObject {

    public boolean selected = false;  //是否选中
    /**
     * Bits 1, 2, 4 and 8 each switch on one animation in drawMark.
     */
    public byte flags2;
    public byte kind;
    public byte categoryIndex;
    public byte subIndex;
    /**
     * buildLine records a point every this many steps; it is used as a modulus, so zero would
     * throw.
     */
    public byte spacing;
    public short x;  // 目标横坐标
    public short y;  //目标纵坐标
    /**
     * Elements are short[]{x, y}; null until the first setPosition2, then cleared and reused.
     */
    public Vector points;

    // 名称表，按 categoryIndex 和 subIndex 索引
    private static String[][] nameTable = new String[][]{
            {"Khá phù thủy", "Wu phương pháp", "Ling Wu", "Witch Doctor"},
            {"Demon ác", "Yaofa", "Demon cắn", "Demon muốn"}
    };

    //初始化路径参数并创建动画面板
    public MapMarker() {
        this.spacing = (byte) 5;
        this.x = (-1);  //初始化X坐标
        this.y = (-1);  //初始化Y坐标
        this.panel = new AnimatedNode();
    }

    //保存结束坐标并调用buildLine计算 移动过程的各坐标 存入points
    public void setPosition2(short destX, short destY) {
        this.x = destX;
        this.y = destY;
        if (this.points == null) {
            this.points = new Vector();  //路径点
        } else {
            this.points.removeAllElements();
        }
        // Negative targets are stored but leave points empty.
        if (destX >= 0 && destY >= 0) {
            this.buildLine(this.posY, this.width, destX, destY, this.spacing);
        }
    }

    //沿起点到目标点的直线每隔 interval 步记录一个点坐标，存入points
    private void buildLine(short startX, short startY, short destX, short destY, byte interval) {
        // Bresenham-style walk: m is the longer axis, n the shorter, and s starts at m/2. Each
        // step adds n to s; reaching m moves both axes by incX/incY, otherwise only the major axis
        // moves via usX2/usY2. Before each step the position is recorded when i is a nonzero
        // multiple of interval. Example (0,0) to (10,3), interval 5: points (5,2) and (10,3).
        int dx = destX - startX;
        int dy = destY - startY;
        int incX = 0;
        int incY = 0;
        int usX2 = 0;
        int usY2 = 0;

        if (dx < 0) {
            incX = -1;
        } else {
            if (dx > 0)
                incX = 1;
        }

        if (dy < 0) {
            incY = -1;
        } else {
            if (dy > 0)
                incY = 1;
        }

        if (dx < 0) {
            usX2 = -1;
        } else {
            if (dx > 0) {
                usX2 = 1;
            }
        }
        int m = Math.abs(dx);
        int n = Math.abs(dy);

        // Equal lengths take the y-major branch.
        if (m <= n) {
            m = Math.abs(dy);
            n = Math.abs(dx);
            if (dy < 0) {
                usY2 = -1;
            } else {
                if (dy > 0) {
                    usY2 = 1;
                }
            }
            usX2 = 0;
        }
        // Start equals target, so there are no points to record.
        if (m == 0) return;

        int s = m >> 1;
        for (int i = 0; i <= m; i++) {
            if (i % interval == 0 && i != 0) {
                this.points.addElement(new short[]{startX, startY});//记录  移动路径中的 各个点
            }
            s += n;
            if (s >= m) {
                s -= m;
                startX += incX;
                startY += incY;
            } else {
                startX += usX2;
                startY += usY2;
            }
        }
    }

    //  按 flags2 的各个位绘制对应的动画
    public void draw(Graphics g, int cx, int cy) {
        // Bit 1 is painted last and so on top; bit 16 matches no case in drawMark and draws
        // nothing.
        this.drawMark(g, cx, cy, (byte) 16);
        this.drawMark(g, cx, cy, (byte) 8);
        this.drawMark(g, cx, cy, (byte) 4);
        this.drawMark(g, cx, cy, (byte) 2);
        this.drawMark(g, cx, cy, (byte) 1);
    }

    //若 flags2 含有该标志位则绘制对应的标记动画
    private void drawMark(Graphics g, int cx, int cy, byte flag) {
        if ((this.flags2 & flag) != 0) {
            switch (flag) {
                case 1:
                    GameResources.magicModels[2].actions[1].drawFrame(g, cx + this.posY, cy + this.width, 0, false);
                    break;
                case 8:
                    // Actions 3 and 4 are drawn 60 pixels higher with anchor 17.
                    GameResources.magicModels[2].actions[3].drawFrame(g, cx + this.posY, cy + this.width - 60, 17, false);
                    break;
                case 4:
                    GameResources.magicModels[2].actions[4].drawFrame(g, cx + this.posY, cy + this.width - 60, 17, false);
                    break;
                case 2:
                    GameResources.magicModels[2].actions[2].drawFrame(g, cx + this.posY, cy + this.width, 0, false);
                    break;
                default:
                    break;
            }
        }
    }

    //  更新动画 状态为 -11 时移除对应slot的sprite
    public void reset() {
        this.panel.update();
        if (this.panel.pendingState == -11) {
            SpriteManager.removeSprite(this.slot);  //移除动画
        }
        this.panel.updateParticles();   //更新动画参数
    }

    public final String getName() {
        // categoryIndex must be 0 or 1 and subIndex 0 to 3, else the lookup throws.
        return nameTable[this.categoryIndex][this.subIndex];
    }
}
