/*
 * Draws up to two non-negative numbers as digit sprites from sheet 14 at fixed positions, a value
 * of -1 hiding that number and reset hiding both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreDisplay
{

    public static int leftValue = -1;
    public static int rightValue = -1;

    public static void drawValues(Graphics g, int x, int y)
    {
        if(leftValue < 0 && rightValue < 0)
        {
            return;
        } else
        {
            if(leftValue >= 0)
                drawDigits(g, 90, 30, leftValue + "", (byte)0);
            if(rightValue >= 0)
                drawDigits(g, 130, 30, rightValue + "", (byte)22);
            return;
        }
    }

    /**
     * 逐位绘制数字，帧号为基准帧加数字值
     */
    private static void drawDigits(Graphics g, int x, int y, String s, byte baseFrame)
    {
        char chars[] = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            // Each character minus '0' is the digit offset, so 37 with base frame 22 draws frames
            // 25 and then 29.
            SpriteDrawer.drawSprite((byte)14, g, x, y, -1, 17, baseFrame + (chars[i] - 48), true);
            // Each digit sits 10 pixels right of the previous one.
            x += 10;
        }
    }

    public static void reset()
    {
        leftValue = -1;
        rightValue = -1;
    }
}
