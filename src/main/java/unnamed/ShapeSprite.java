/*
 * Draws one solid-colour line, outline rectangle or filled rectangle, placed at the given point
 * plus the frame's offsetX and offsetY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapeSprite extends SpriteFrame
{

    public byte shapeType; // 图形类型
    public int color; // 颜色
    public short width; // 宽度
    public short height; // 高度

    public ShapeSprite()
    {
    }

    /**
     * 绘制图形精灵
     */
    public final void drawSprite(Graphics g, int x, int y, int anchor, boolean reverse)
    {
        int finalX = x + offsetX; // 最终X坐标
        int finalY = y + offsetY; // 最终Y坐标
        g.setColor(color);
        // Any other shapeType draws nothing, although the colour has already been set on g.
        switch(shapeType)
        {
        case 0: // 线段
            // width and height serve as the end-point delta, so negative values draw leftward or
            // upward.
            g.drawLine(finalX, finalY, finalX + width, finalY + height);
            return;

        case 1: // 矩形框
            g.drawRect(finalX, finalY, width, height);
            return;

        case 2: // 填充矩形
            g.fillRect(finalX, finalY, width, height);
            break;
        }
    }
}
