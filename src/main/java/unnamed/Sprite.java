/*
 * Animates by stepping frameIndex to the next frame once tickCount reaches the current frame's
 * duration, wrapping to frame 0. drawFrame draws whichever frame frameIndex names.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
   public PositionedDraw[] frames;
   public MapLayer[] icons;
   public int frameIndex = 0;
   int offset;
   public byte speed = 127;
   private boolean paused = false;
   private int tickCount;

   public final void drawFrame(Graphics graphics, int x, int y, int anchor, boolean flipped) {
      this.frames[this.frameIndex].draw(graphics, x, y, anchor, flipped);
   }

   public final void advance() {
      // An empty frame array leaves the counter and index untouched.
      if(this.frames.length != 0) {
         ++this.tickCount;
         // With duration 3, the third call moves to the next frame and restarts the count.
         if(this.tickCount >= this.frames[this.frameIndex].duration) {
            ++this.frameIndex;
            this.tickCount = 0;
            if(this.frameIndex >= this.frames.length) {
               this.frameIndex = 0;
            }
         }

      }
   }
}
