/*
 * Draws a one-line text band at a vertical offset from MainHud.messageTop. show stores the text
 * and takes a SlotTable timer slot. paint measures the text on its first frame and draws the band
 * each frame. Once the slot's value drops to zero or below, paint frees the slot and moves the
 * band right until it passes the screen edge, then reset clears the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Slides a message in from the right, holds it until its timer runs out, then slides it back out.
public final class MessageBanner {
   /**
    * Copied once when the class initializes, so a later change to GameScreen.screenWidth is not
    * seen here.
    */
   private static int screenWidth = GameScreen.screenWidth;
   private static byte stateIn = 0;
   private static byte stateOut = 1;
   private int x;
   private int yOffset;
   private int height;
   private int width;
   private int backgroundColor;
   private byte phase;
   private int timerSlot;
   private byte speed;
   private String text;
   private int textColor;

   public MessageBanner(int yOffset, int index) {
      this.timerSlot = -1;
      this.yOffset = yOffset;
      this.height = 18;
      this.reset();
   }

   public final void paint(Graphics graphics) {
      if (text != null) {
         // Only show sets width below zero, so measuring runs once per message; e.g. a 58-pixel
         // text gives width 63, which is over 60, so speed is 3.
         if (width < 0) {
            width = TextRenderer.measureWidth(this.text) + 5;
            if (width > 60) {
               speed = 3;
            } else {
               speed = 1;
            }

            x = screenWidth - width;
         }

         int top = MainHud.messageTop - 18 + yOffset;
         graphics.setClip(x, top, screenWidth - x, height + 8);
         GraphicUtil.fillColorBand(graphics, x, top, width, height, backgroundColor);
         graphics.setClip(x, top, screenWidth - x, height + 8);
         TextRenderer.drawText(graphics, text, x, top, width, textColor);
         graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         if (SlotTable.getSlot(this.timerSlot) <= 0) {
            if (this.timerSlot >= 0) {
               SlotTable.freeSlot(this.timerSlot);
               this.timerSlot = -1;
            }

            // x starts at screenWidth - width, so the visible span already equals width and phase
            // turns to stateOut on the first frame after the timer runs out.
            if (phase != stateIn || screenWidth - x >= width) {
               phase = stateOut;
            } else {
               x -= speed;
            }

            if (phase == stateOut) {
               // The band must pass screenWidth before reset; timerSlot is already -1 by then, so
               // reset frees nothing.
               if (x > screenWidth) {
                  this.reset();
               } else {
                  x += speed;
               }
            }

         }
      }
   }

   /**
    * Measurement is left to the next paint. A held slot (index 0 or above) is released before a
    * new one is taken.
    */
   public final void show(String message) {
      this.text = message;
      width = -1;
      phase = stateIn;
      if (this.timerSlot >= 0) {
         SlotTable.freeSlot(this.timerSlot);
      }

      this.timerSlot = SlotTable.allocSlot(2000);
   }

   public final void reset() {
      this.text = null;
      textColor = 16776960;
      backgroundColor = -1879048192;
      width = 0;
      x = screenWidth;
      if (this.timerSlot >= 0) {
         SlotTable.freeSlot(this.timerSlot);
      }

      this.timerSlot = -1;
      speed = 1;
   }
}
