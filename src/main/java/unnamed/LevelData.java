/*
 * Plain holder for a tile grid, layer, origin, payload and TileMap kind.
 */
package unnamed;

public final class LevelData {
    public short[][] tiles;
    public int layer;
    public int originX, originY;

    public byte[] payload;
    public TileMap kind;
}
