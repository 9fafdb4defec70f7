/*
 * Draws a window of a three-layer grid of 16-pixel tiles onto a Graphics. tiles and tileFlags are
 * indexed [row][col][layer]; a tileFlags value of -1 leaves that layer empty, and any other value
 * is the frame taken from the shared tileSets entry chosen by the tile byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    public byte[][][] tiles;
    public byte[][][] tileFlags;
    public static SpriteSheet[] tileSets;

    public final void draw(Graphics g, int startCol, int cols, int startRow, int rows, int x, int y)
    {
        // A start past the end clamps to the length, so the loops below draw nothing.
        int firstRow = Math.min(startRow, this.tiles.length);
        int firstCol = Math.min(startCol, this.tiles[0].length);
        if (firstRow < 0)
        {
            // A negative start moves the origin instead: startRow -2 adds 32 to y and begins at
            // row 0.
            y -= firstRow*16;
            firstRow = 0;
        }
        if (firstCol < 0)
        {
            x -= firstCol*16;
            firstCol = 0;
        }
        int endRow = Math.min(firstRow + rows, this.tiles.length);
        int endCol = Math.min(firstCol + cols, this.tiles[0].length);
        int drawY = y;
        int drawX = x;
        for (int row = firstRow; row < endRow; row++)
        {
            for (int col = firstCol; col < endCol; col++)
            {
                for (int layer = 0; layer < 3; layer++)
                {
                    if (this.tileFlags[row][col][layer] != -1)
                    {
                        // high nibble selects the tile set, low nibble the transform
                        byte tile = this.tiles[row][col][layer];
                        // The & 15 drops the sign extension from shifting a byte: tile 0xA3 gives
                        // set 10 and transform 3.
                        int setIndex = tile >> 4 & 15;
                        int transform = tile & 15;
                        Image image = TileMap.tileSets[setIndex].getFrame(this.tileFlags[row][col][layer]);
                        if (transform == 0)
                        {
                            g.drawImage(image, drawX, drawY, 0);
                        }
                        else
                        {
                            // Non-zero transforms go through drawRegion on the 16-by-16 area at
                            // the image origin; anchor 20 is TOP | LEFT.
                            g.drawRegion(image, 0, 0, 16, 16, transform, drawX, drawY, 20);
                        }
                    }
                }
                drawX += 16;
            }
            drawY += 16;
            drawX = x;
        }
    }
}
