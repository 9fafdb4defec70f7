/*
 * Plain holder for a slot index, a loaded flag and Reward tiles.
 */
package unnamed;

public final class MapData
{
  public int slotIndex;
  public boolean loaded = false;
  public Reward[] tiles;
}
