/*
 * Shows a fixed grid of 20 frames from sprite sheet 6 under a title bar, with an animated cursor
 * framing one cell. update must run before paint, because it sets the origin, cell size, column
 * count, title bar and cursor that paint reads. release turns keys 9 or 4 into mode 8000 and key
 * 10 into mode 7000 on the controller, or closes the screen when no controller was given. It then
 * moves the cursor by a row or a cell and clamps it to 0..19.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGridScreen extends UiScreen
{

    /**
     * Row-major cell index, kept within 0..19 by release.
     */
    int cursorIndex; // 光标所在格子
    private byte columns; // 物品网格列数
    private int drawX; // 绘制X坐标
    private int drawY; // 绘制Y坐标
    private int cellWidth; // 单元格宽度
    private int cellHeight; // 单元格高度
    private int originX; // 网格起始X坐标
    private int originY; // 网格起始Y坐标
    private Sprite cursor; // 光标动画
    private Widget2 screenController;
    private FrameWindow titleBar;

    public ItemGridScreen(Widget2 controller)
    {
        screenController = controller;
    }

    /**
     * 更新逻辑
     */
    public final void tick()
    {
    }

    /**
     * 设置模式
     */
    public final void setMode(int mode)
    {
    }

    /**
     * 绘制物品网格
     */
    public final void paint(Graphics g)
    {
        titleBar.paint(g);
        drawX = originX;
        drawY = originY;
        g.setColor(0xff0000);
        // Cells are drawn row-major; drawX moves one cell right and wraps to originX after each
        // columns-th cell.
        for(int i = 0; i < 20; i++)
        {
            drawImage(g, GameResources.sheets[6].getFrame(i), drawX, drawY, 20);
            if(i == cursorIndex)
            {
                cursor.drawFrame(g, drawX - 1, drawY - 1, 0, false);
                // The cursor animation advances only while it is drawn, one step per paint call.
                cursor.advance();
            }
            drawX += cellWidth;
            // With 4 columns, cells 3, 7, 11, 15 and 19 end a row, giving five rows of four.
            if((i + 1) % columns == 0)
            {
                drawX = originX;
                drawY += cellHeight;
            }
        }
    }

    /**
     * 更新UI布局
     */
    public final void update()
    {
        drawX = 30;
        originX = 30;
        drawY = originY = GraphicUtil.bottomInset;
        cellHeight = 50;
        columns = 4;
        titleBar = new FrameWindow((byte)38, "\u63D2\u5165\u8868\u60C5");
        titleBar.text = "按Pad键可直接插入表情";
        // For example, a designWidth of 240 gives 240 / 4 - 5 = 55 pixels per cell.
        cellWidth = GameScreen.designWidth / columns - 5;
        cursor = GameResources.getFrame(8);
    }

    /**
     * 处理按键输入
     */
    public final void release()
    {
        if(KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true))
        {
            if(screenController != null)
            {
                screenController.setMode(8000);
            } else
            {
                closeScreen();
            }
        } else
        if(KeyState.consumeKey(10, true))
        {
            if(screenController != null)
            {
                screenController.setMode(7000);
            } else
            {
                closeScreen();
            }
        }
        // 方向键控制光标移动
        if(KeyState.consumeKey(0, true))
        {
            // Keys 0 and 1 move a whole row; with 4 columns, index 2 minus 4 gives -2, which the
            // clamp below raises to 0 instead of wrapping.
            cursorIndex -= columns;
        } else
        if(KeyState.consumeKey(1, true))
        {
            cursorIndex += columns;
        } else
        if(KeyState.consumeKey(2, true))
        {
            // Keys 2 and 3 move one cell and cross row ends, so index 4 decremented becomes 3, the
            // last cell of the row above.
            cursorIndex--;
        } else
        if(KeyState.consumeKey(3, true))
        {
            cursorIndex++;
        }
        // Clamping rather than wrapping keeps the index inside the 20 cells that paint draws.
        if(cursorIndex >= 20)
        {
            cursorIndex = 19;
        }
        if(cursorIndex < 0)
        {
            cursorIndex = 0;
        }
    }
}
