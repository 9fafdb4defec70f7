/*
 * Draws frames from the sheets in GameResources, either in color or as grayscale copies,
 * optionally with a count label or a border. drawSprite is the core method: it checks the sheet
 * and frame, builds grayscale images lazily through toGrayscale, caches them per sheet and frame
 * in grayCache, and reports the frame's width. clearGrayCache drops every cached copy so they are
 * rebuilt on demand.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDrawer {
   public static int cellWidth = 18;
   public static int cellHeight = 18;
   private static Image[][] grayCache;

   // The border color argument is ignored here; the sprite is always drawn without a border.
   public static void drawFramedSprite(byte sheet, Graphics g, int x, int y, int borderColor, int anchor, int frame, boolean colored, byte count) {
      drawSprite(sheet, g, x, y, -1, anchor, frame, colored);
      if (count > 0) {
         // The count is drawn at the bottom-right corner of the 18x18 cell, and drawLabelAt shifts
         // it 4 px to the left.
         drawLabelAt(g, x + cellWidth, y + cellHeight, count);
      }

   }

   public static void drawLabelAt(Graphics g, int x, int y, int value) {
      GraphicUtil.drawNumberIcons(g, x - 4, y, value);
   }

   // Draws a frame of a sprite sheet, in color or as a cached grayscale copy, and returns its width.
   public static int drawSprite(byte sheet, Graphics g, int x, int y, int borderColor, int anchor, int frame, boolean colored) {
      // A result of 0 means nothing was drawn: a negative frame, a missing sheet, an out-of-range
      // frame or a null frame image.
      if(frame < 0) {
         return 0;
      } else if(GameResources.sheets.length > sheet && GameResources.sheets[sheet] != null) {
         if(frame >= GameResources.sheets[sheet].frameCount) {
            return 0;
         } else {
            Image image;
            if((image = GameResources.sheets[sheet].getFrame(frame)) == null) {
               return 0;
            } else {
               if(colored) {
                  if(g != null) {
                     g.drawImage(image, x, y, anchor);
                  }
               } else {
                  // The outer cache array has five sheet slots, and each sheet's row is sized to
                  // that sheet's frameCount.
                  if(grayCache == null) {
                     (grayCache = new Image[5][])[sheet] = new Image[GameResources.sheets[sheet].frameCount];
                     grayCache[sheet][frame] = toGrayscale(image);
                  } else if(grayCache[sheet] == null) {
                     grayCache[sheet] = new Image[GameResources.sheets[sheet].frameCount];
                     grayCache[sheet][frame] = toGrayscale(image);
                  } else if(grayCache[sheet][frame] == null) {
                     grayCache[sheet][frame] = toGrayscale(image);
                  }

                  // A null Graphics still fills the cache and returns the width, so this can be
                  // used to prepare or measure a frame.
                  if(g != null) {
                     g.drawImage(grayCache[sheet][frame], x, y, anchor);
                  }
               }

               if(borderColor >= 0 && g != null) {
                  g.setColor(borderColor);
                  g.drawRect(x, y, cellWidth, cellHeight);
               }

               // The width is read from the color frame, which has the same size as its grayscale
               // copy.
               return image.getWidth();
            }
         }
      } else {
         return 0;
      }
   }

   public static int getSpriteWidth(int sheet, int frame) {
      Image image;
      // A missing frame falls back to the default 18 px cell size.
      return (image = GameResources.sheets[sheet].getFrame(frame)) == null?18:image.getWidth();
   }

   public static int getSpriteHeight(int sheet, int frame) {
      Image image;
      return (image = GameResources.sheets[sheet].getFrame(frame)) == null?18:GameResources.sheets[sheet].getFrame(frame).getHeight();
   }

   public static void clearGrayCache() {
      grayCache = (Image[][])null;
   }

   // Returns a grayscale copy keeping alpha, or the source image if the conversion fails.
   public static Image toGrayscale(Image source) {
      int width = source.getWidth();
      int height = source.getHeight();

      try {
         int[] pixels = new int[width * height];
         source.getRGB(pixels, 0, width, 0, 0, width, height);
         int length = pixels.length;

         int gray;
         for(int i = 0; i < length; ++i) {
            int argb;
            // The shift pair keeps the alpha byte, and the channels are weighted 0.3/0.59/0.11:
            // 0xFF804020 gives gray 79, which yields 0xFF4F4F4F.
            pixels[i] = ((argb = pixels[i]) >> 24 << 24) + ((gray = (int)((double)(argb >> 16 & 255) * 0.3D + (double)(argb >> 8 & 255) * 0.59D + (double)(argb & 255) * 0.11D)) << 16) + (gray << 8) + gray;
         }

         source = Image.createRGBImage(pixels, width, height, true);
      } catch (Error e) {
         // e.g. out of memory: fall back to the source image
      } catch (Exception e) {
         e.printStackTrace();
      }

      return source;
   }
}
