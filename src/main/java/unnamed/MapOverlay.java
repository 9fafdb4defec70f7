/*
 * Draws two views of one map image decoded from Camera.packedFlags. paintMap draws a small clipped
 * window in the top-right corner with entity pins and a status text block, and paintBanner draws a
 * larger framed copy centred on the screen with a few markers. The image is static, but its size
 * is stored on the single instance the constructor records, so a MapOverlay must exist before
 * loadImage runs. loadImage consumes the byte array, so each array is decoded once, and reset()
 * drops the image and tries again with whatever array is present.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapOverlay {
   /**
    * Shared by both paint methods. It stays null until loadImage succeeds, and paintBanner draws
    * nothing while it is null.
    */
   private static Image backgroundImage;

   /**
    * Number of frames for which tile coordinates are shown in place of the map name; paintMap
    * lowers it by one per call while it is positive.
    */
   public static int hintTimer = 0;
   public static boolean visible;
   /**
    * Size of the corner window in pixels. The image is clipped to it, or centred inside it when
    * the image is smaller.
    */
   private int boxWidth = 70;
   /**
    * Filled from the decoded image by loadImage.
    */
   private int imageWidth;
   private int imageHeight;
   private int boxHeight = 70;
   /**
    * Top-left corner where the image was last drawn in the window; the pins are placed relative to
    * it.
    */
   private int drawX;
   private int drawY;

   private static MapOverlay instance;

   public MapOverlay() {
      instance = this;
   }

   public static void reset() {
      backgroundImage = null;
      loadImage();
   }

   public static void paintMap(Graphics graphics) {
      if (Player.instance == null) {
         return;
      }

      MapOverlay overlay = instance;
      Graphics canvas = graphics;
      MapOverlay map = overlay;

      // Without an image, one decode is attempted and the window is skipped for this frame. The
      // head part and status text below are still drawn.
      if (backgroundImage == null) {
         loadImage();
      } else {
         // The window's right edge sits 5 px from the screen edge and its top at y 21, so bottom
         // is 21 + 70 + 1 = 92 with the default box. The image is offset by the camera position
         // divided by 8, the same scale the pins use.
         int clipWidth = Math.min(map.boxWidth, map.imageWidth);
         int clipHeight = Math.min(map.boxHeight, map.imageHeight);
         int top = 21;
         int right = GameScreen.screenWidth - 5;
         int bottom = top + map.boxHeight + 1;
         int left = right - clipWidth;

         map.drawX = (Camera.cameraX >> 3) + left;
         map.drawY = (Camera.cameraY >> 3) + 21;

         // Keep the image reaching the box's right and bottom edges
         if (map.drawX + map.imageWidth < right) {
            // For example, with right at 235 and an image 200 wide, a drawX of 20 would end at
            // 220, so it is moved to 35.
            map.drawX = right - map.imageWidth;
         }
         if (map.drawY + map.imageHeight < bottom) {
            map.drawY = bottom - map.imageHeight;
         }

         // Handle small map sizes
         if (map.imageWidth < map.boxWidth) {
            // A map narrower than the window is centred in it and the clip starts at the image.
            // With right 235, box 70 and image 50, drawX = 235 - 10 - 50 = 175, so the visible
            // strip runs from 175 to 225.
            map.drawX = right - ((map.boxWidth - map.imageWidth) / 2) - map.imageWidth;
            left = map.drawX;
         }
         if (map.imageHeight < map.boxHeight) {
            map.drawY = bottom - ((map.boxHeight - map.imageHeight) / 2) - map.imageHeight;
            top = map.drawY;
         }

         // This clip limits both the image and the pins to the window. It is reset to the design
         // size once the pins are done.
         canvas.setClip(left, top, clipWidth, clipHeight + 1);
         canvas.drawImage(backgroundImage, map.drawX, map.drawY, 20);

         // --- Draw Radar Pins ---
         if (Player.instance != null) {
            for (Enumeration sprites = SpriteManager.sprites.elements(); sprites.hasMoreElements();) {
               Drawable2 drawable;
               // Each pin takes its horizontal place from posY and its vertical place from width,
               // both divided by 8 to match the image. The pin is then shifted 1 px up and left.
               int pinX = (drawable = (Drawable2) sprites.nextElement()).posY >> 3;
               int pinY = drawable.width >> 3;

               pinX = map.drawX + pinX - 1;
               pinY = map.drawY + pinY - 1;

               canvas.setColor(0);
               // direction selects the pin style. Cases ending in break fall through to the shared
               // 4x4 fill after the switch, while cases ending in continue, and any unlisted
               // value, skip it.
               switch (drawable.direction) {
                  case 1: // Character
                     Character character = (Character) drawable;

                     // --- Character Pin ---
                     canvas.setColor(0);
                     canvas.drawRect(pinX, pinY, 3, 3);
                     // The player's own character, matched by slot, gets a green centre; any other
                     // character gets a red one.
                     if ((character.slot == Player.instance.slot)) {
                        canvas.setColor(0x00ff00);
                     } else {
                        canvas.setColor(0xff0000);

                     }
                     canvas.fillRect(pinX + 3 - 2, pinY + 3 - 2, 2, 2);

                     // --- Team Indicator ---
                     if (TeamManager.teams != null && TeamManager.isTeamMember(character.slot)) {
                        canvas.drawRect(pinX - 1, pinY - 1, 5, 5);
                        canvas.setColor(GameScreen.frameCount % 10 < 5 ? 0x00FF00 : 0xFF00FF);
                     } else {
                        continue;
                     }
                     break;
                  case 2: { // Task node
                     TaskNode node = (TaskNode) drawable;
                     // Task nodes with a layer of 0 or below draw nothing. Others also get a
                     // status icon sprite when statusIcon is zero or above.
                     if (node.layer > 0) {
                        canvas.drawRect(pinX, pinY, 3, 3);
                        if (node.statusIcon >= 0) {
                           SpriteDrawer.drawSprite((byte) 10, canvas, pinX, pinY, -1, 36, node.statusIcon, true);
                        }

                        // Acceptable target: blue pin, else red
                        if (Player.isAcceptableTarget(node.team)) {
                           canvas.setColor(0x8888ff);
                        } else {
                           canvas.setColor(0xff0000);
                        }
                        canvas.fillRect(pinX + 3 - 2, pinY + 3 - 2, 2, 2);
                     }
                     continue;
                  }
                  case 3: // Actor sprite
                     if (((ActorSprite) drawable).highlighted) {
                        canvas.drawRect(pinX, pinY, 3, 3);
                        canvas.setColor(0xFFD600);
                        canvas.fillRect(pinX + 3 - 2, pinY + 3 - 2, 2, 2);
                     }
                     continue;
                  case 4: // Green square
                     canvas.drawRect(pinX, pinY, 6, 6);
                     canvas.setColor(0x00ff00);
                     canvas.fillRect(pinX + 1, pinY + 1, 5, 5);
                     continue;
                  case 8: // White square
                     // Type 8 draws a 5x5 outline and then takes the shared white fill.
                     canvas.drawRect(pinX - 1, pinY - 1, 5, 5);
                     canvas.setColor(0xffffff);
                     break;
                  default:
                     continue;
               }

               // --- Fill Inner Pin Square ---
               canvas.fillRect(pinX + 3 - 3, pinY + 3 - 3, 4, 4);
            }
         }
         canvas.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
      }

      // --- Drawn even without a map image ---
      graphics.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
      GameResources.headParts[3].draw(graphics, GameScreen.centerX, GameScreen.designHeight >> 1, 20, false);

      // --- Draw Status Panel Text ---
      canvas = graphics;
      overlay = instance;
      MapOverlay map2 = overlay;
      // The status text is clipped to a strip that starts at x 160, is as wide as the window and
      // is 30 px taller than it.
      canvas.setClip(160, 0, map2.boxWidth, map2.boxHeight + 30);

      int labelX = GameScreen.designWidth - 40;
      // hintTimer counts down once per paint. While it is positive, or while moving, the tile
      // coordinates are shown instead of the map name.
      if (hintTimer > 0) {
         hintTimer--;
      }

      // The coordinates are shown around a comma at labelX. The x value is right-aligned 3 px to
      // its left and the y value left-aligned 3 px to its right. Otherwise the player's title is
      // centred at labelX.
      if (Player.moving || hintTimer > 0 || MoveController.isMoving()) {
         GraphicUtil.drawShadowText(canvas, ",", labelX, 1, 0xFC9B02, 0, 17);
         // Shifting by 4 divides by 16, so an x of 320 shows as 20.
         GraphicUtil.drawShadowText(canvas, String.valueOf(Player.instance.posY >> 4), labelX - 3, 1, 0xFC9B02, 0, 24);
         GraphicUtil.drawShadowText(canvas, String.valueOf(Player.instance.width >> 4), labelX + 3, 1, 0xFC9B02, 0, 20);
      } else {
         GraphicUtil.drawShadowText(canvas, Player.instance.title, labelX, 1, 0xFC9B02, 0, 17);
      }

      canvas.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
      // A sprite and GameScreen.statusText are drawn below the window, 50 px in from the right
      // edge of the screen.
      SpriteDrawer.drawSprite((byte) 10, canvas, GameScreen.screenWidth - 50, 87, -1, 40, 30, true);
      GraphicUtil.drawShadowText(canvas, GameScreen.statusText, GameScreen.screenWidth - 50, 91, 0xFC9B02, 0, 36);
   }

   /**
    * Decodes only when no image is held and the byte array is non-empty. The array is cleared
    * before decoding, so the same bytes are not decoded twice. Any exception is swallowed and
    * leaves the image null.
    */
   private static void loadImage() {
      if (backgroundImage == null) {
         if (Camera.packedFlags == null || Camera.packedFlags.length == 0) {
            return;
         }

         try {
            InputStream stream = new ByteArrayInputStream(Camera.packedFlags);
            Camera.packedFlags = null;
            backgroundImage = Image.createImage(stream);
            stream.close();
            instance.imageWidth = backgroundImage.getWidth();
            instance.imageHeight = backgroundImage.getHeight();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Draws the whole image with its top at y 50 and frames it in black, light blue and darker blue
    * lines, adding an optional corner frame. Markers are drawn only for sprites of type 8 and 4,
    * at the same 1/8 scale as paintMap but measured from the image's own corner with no camera
    * offset.
    */
   public static void paintBanner(Graphics graphics) {
      if (backgroundImage == null) {
         return;
      }

      // Left edge of the horizontally centered image
      int screenWidth = GameScreen.screenWidth;
      int screenHeight = GameScreen.screenHeight;
      // drawImage anchors the image's top centre at half the screen width, so its left edge is,
      // for example, (240 >> 1) - (100 >> 1) = 70.
      int centerX = (screenWidth >> 1) - (backgroundImage.getWidth() >> 1);

      // Adjust player coordinates for radar scaling
      int radarPlayerX = (Player.instance.posY / 8);
      int radarPlayerY = (Player.instance.width / 8);

      // Set clipping to full screen
      graphics.setClip(0, 0, screenWidth, screenHeight);

      // Draw banner background
      graphics.drawImage(backgroundImage, screenWidth >> 1, 50, 17);

      // --- Draw thin border rectangle (black outline) ---
      int boxWidth = backgroundImage.getWidth();
      int boxHeight = backgroundImage.getHeight();
      int boxX = centerX;
      int boxY = 50;

      // Top & bottom decorative lines
      graphics.setColor(0x000000);
      graphics.drawLine(boxX + 2, boxY - 4, boxX + boxWidth - 2, boxY - 4); // Top line
      graphics.drawLine(boxX + 2, boxY + boxHeight + 4, boxX + boxWidth - 2, boxY + boxHeight + 4); // Bottom line

      // Main rectangle border (black)
      graphics.drawRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4);
      graphics.drawRect(boxX, boxY, boxWidth, boxHeight);

      // Light blue frame
      graphics.setColor(0xE7FF);
      graphics.drawRect(boxX - 1, boxY - 3, boxWidth + 2, boxHeight + 6);

      // Darker blue lines above and below the image
      graphics.setColor(0x13AEFF);
      graphics.drawLine(boxX - 1, boxY - 1, boxX + boxWidth, boxY - 1); // Top
      graphics.drawLine(boxX - 1, boxY + boxHeight + 1, boxX + boxWidth, boxY + boxHeight + 1); // Bottom

      // --- Draw black dashes over the blue lines ---
      graphics.setColor(0x000000);
      // Dashes are 2 px long and start every 5 px from 2 px inside the left edge, leaving 3 px of
      // blue between them.
      for (int x = centerX + 2; x < centerX + boxWidth; x += 5) {
         // Top dashes
         graphics.drawLine(x, boxY - 1, x + 1, boxY - 1);
         // Bottom dashes
         graphics.drawLine(x, boxY + boxHeight + 1, x + 1, boxY + boxHeight + 1);
      }

      // --- Draw corner frame decoration (if available) ---
      Image frame;
      // Texture frame 56 is used only when it exists, and the clip is reset after the corner frame
      // is drawn.
      if ((frame = GameResources.backModel.textures[0].getFrame(56)) != null) {
         GraphicUtil.drawCornerFrame(graphics, frame, centerX - 3, boxY - 5, boxWidth + 6 + 1, boxHeight + 10 + 1);
         graphics.setClip(0, 0, GameScreen.designWidth, GameScreen.designHeight);
      }

      // --- Draw entity radar icons ---
      for (Enumeration enumeration = SpriteManager.sprites.elements(); enumeration.hasMoreElements();) {
         Drawable2 drawable;
         int pinX = (drawable = (Drawable2) enumeration.nextElement()).posY >> 3;
         int pinY = drawable.width >> 3;

         int entityX = boxX + pinX - 1;
         int entityY = boxY + pinY - 1;

         // The 7x7 player marker is redrawn once for each type-8 sprite. A type-4 sprite gets a
         // 4x4 green square inside a 6x6 black one, and all other types are not shown here.
         if (drawable.direction == 8) {
            // Black square at the player's position, white square at the entity
            graphics.setColor(0x0);
            graphics.fillRect(radarPlayerX + boxX - 1, radarPlayerY + boxY - 1, 7, 7);
            graphics.setColor(0xffffff);
            graphics.fillRect(entityX + 3 - 2, entityY + 3 - 2, 5, 5);
         } else if (drawable.direction == 4) {
            // Green square with black border
            graphics.setColor(0x000000);
            graphics.fillRect(entityX - 1, entityY - 1, 6, 6);
            graphics.setColor(0x00ff00);
            graphics.fillRect(entityX, entityY, 4, 4);
         }
      }
   }

}
