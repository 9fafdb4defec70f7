/*
 * Base for drawable objects holding direction, position and width; subclasses implement draw and
 * may override the empty reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable2 {
    public static int NO_INDEX;
    public byte direction;
    public short posX;
    public short posY;
    public short width;
    
    public void reset() {
    }
    
    public abstract void draw(final Graphics p0, final int p1, final int p2);
    
    static {
        Drawable2.NO_INDEX = -1;
    }
}
