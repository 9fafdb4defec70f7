/*
 * Runs the game's main canvas: a fixed-rate loop thread, frame painting and key handling. The
 * constructor loads the splash image and fixes a 240x320 layout. run() ticks the controller,
 * progress bar and modules, then repaints synchronously before sleeping out the rest of an 80 ms
 * budget. paint() shows the splash while phase is 1, and otherwise draws the world, overlays, UI
 * and any current item banner. Most of the state is static and shared with the other game classes,
 * and shutdown() ends the loop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

import nox.midlet.JuiceMIDlet;

public final class GameScreen extends GameCanvas implements Runnable {
   public static int frameCount;
   public static short screenWidth;
   public static short centerX;
   public static short screenHeight;
   public static boolean running = false;
   private int frameTime;
   public static int elapsedTime;
   public static int pendingTicks;
   public static String statusText = "";
   public static byte phase = 1;
   public static String lastError = null;
   public static int designWidth = 240;
   public static int designHeight = 320;
   private Image splashImage;

   public GameScreen() {
      super(false);
      this.setFullScreenMode(true);

      try {
         InputStream stream;
         // A missing resource or a failed read leaves splashImage null, and paint then shows only
         // the white background.
         if((stream = ResourceLoader.getResourceStream("/c.png")) != null) {
            this.splashImage = Image.createImage(stream);
            stream.close();
         }
      } catch (IOException e) {
      }

      screenWidth = 240;
      screenHeight = 320;
      designWidth = 240;
      designHeight = 320;
      // Every coordinate is fixed at 240x320 here, whatever size the device reports.
      centerX = (short)(screenWidth / 2);
   }

   public final void run() {
      running = true;
      GameModules.startAll();

      while(running) {
         // The status text is refreshed on frame 0 and then every 720 frames, about once a minute
         // at 80 ms per frame.
         if(frameCount % 720 == 0) {
            statusText = GameController.currentTime();
         }

         long frameStart = System.currentTimeMillis();
         GameController.tick();
         ProgressBar.tick();
         GameModules.updateAll();
         this.repaint();
         // serviceRepaints blocks until paint has finished, so frameTime covers both the update
         // and the drawing.
         this.serviceRepaints();
         ++frameCount;
         this.frameTime = (int)(System.currentTimeMillis() - frameStart);
         // Game time always moves 80 ms per frame, even when a frame ran longer, so timers follow
         // the frame count rather than the wall clock.
         elapsedTime += 80;
         // each frame is budgeted 80 ms
         int frameBudget = 80;
         if(SlotTable.slots != null) {
            for(int i = 0; i < SlotTable.slots.length; ++i) {
               if(SlotTable.slots[i] >= 0) {
                  // A slot stops counting once it goes negative: a slot at 50 becomes -30 and is
                  // left alone after that.
                  SlotTable.slots[i] -= 80;
               }
            }
         }

         long sleepTime;
         // A frame that took 30 ms sleeps 50 ms; a frame that took 95 ms gives a negative value
         // and skips the sleep.
         if((sleepTime = (long)(frameBudget - this.frameTime)) > 0L) {
            try {
               Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }

   public static void shutdown() {
      // Clearing the flag lets run() exit after its current frame.
      running = false;
      NetworkClient.disconnect();

      try {
         JuiceMIDlet.inst.destroyApp(true);
         JuiceMIDlet.inst.notifyDestroyed();
      } catch (MIDletStateChangeException e) {
         e.printStackTrace();
      }

   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.setFont(GraphicUtil.font);
      if(phase == 1) {
         // splash screen: white background with the logo centered
         g.setColor(16777215);
         g.fillRect(0, 0, (int)screenWidth, (int)screenHeight);
         Image splash;
         if((splash = this.splashImage) != null) {
            int splashY = (screenHeight - splash.getHeight()) / 2;
            // Anchor 17 is HCENTER|TOP, so the logo is centered horizontally with its top edge at
            // splashY.
            g.drawImage(splash, (int)centerX, splashY, 17);
         }
      } else {
         System.currentTimeMillis();
         Camera camera;
         if(GameController.inputEnabled && (camera = Camera.instance) != null) {
            if(camera.scene != null && camera.scene.level != null) {
               g.setClip(0, 0, (int)screenWidth, (int)screenHeight);
               TileCache.draw(g);
               g.setClip(0, 0, (int)screenWidth, (int)screenHeight);
               camera.scene.drawLayers(g, Camera.cameraX, Camera.cameraY, 0, TileMap2.collisionLayer);
               g.setColor(15658734);
               camera.scene.registerEvents();
               SpriteManager.paint(g, Camera.cameraX, Camera.cameraY);
               camera.scene.drawLayers(g, Camera.cameraX, Camera.cameraY, TileMap2.collisionLayer + 1, -1);
               camera.scene.updateSprites();
               int border;
               // black bars when the map is smaller than the screen
               if(Camera.mapWidth < screenWidth) {
                  g.setColor(0);
                  // A map 200 px wide gives a 20 px bar on each side.
                  border = (screenWidth - Camera.mapWidth) / 2;
                  g.fillRect(0, 0, border, screenHeight);
                  g.fillRect(screenWidth - border, 0, border, screenHeight);
               }

               if(Camera.mapHeight < screenHeight) {
                  g.setColor(0);
                  border = (screenHeight - Camera.mapHeight) / 2;
                  g.fillRect(0, 0, screenWidth, border);
                  g.fillRect(0, screenHeight - border, screenWidth, border);
               }
            }

            if(GameResources.ready) {
               MapOverlay.paintMap(g);
            }

            if(GameResources.magicModels != null && GameResources.magicModels[2] != null) {
               for(int i = 1; i < 5; ++i) {
                  GameResources.magicModels[2].actions[i].advance();
               }
            }
         }

         UIManager.paint(g);
         GameModules.renderAll(g, Camera.cameraX, Camera.cameraY);
         ItemRecord item;
         if((item = Camera.currentItem) != null) {
            // The item's level value is used as the text color.
            g.setColor(item.level);
            short textX = centerX;
            int textY = screenHeight / 5;
            g.setFont(Font.getFont(0, 1, 16));
            if(item.description != null) {
               // Two lines move up by half a line height from screenHeight/5 (64 px), so the pair
               // stays centered on the same point.
               textY -= GraphicUtil.lineHeight / 2;
            }

            GraphicUtil.drawShadowText(g, item.title, textX, textY, item.level, 0, 33);
            if(item.description != null) {
               int secondLineY = textY + GraphicUtil.lineHeight;
               GraphicUtil.drawShadowText(g, item.description, textX, secondLineY, item.level, 0, 33);
            }

            g.setFont(GraphicUtil.font);
         }

         ProgressBar.draw(g);
      }

   }

   protected final void keyPressed(int keyCode) {
      // Negative key codes are mapped the same way as positive ones.
      int absCode = Math.abs(keyCode);
      int keyIndex = KeyState.keyToIndex(absCode);
      KeyState.pressKey(keyIndex);
   }

   protected final void keyReleased(int keyCode) {
      int absCode = Math.abs(keyCode);
      int keyIndex;
      if((keyIndex = KeyState.keyToIndex(absCode)) >= 0) {
         // each key owns two bits in the pending mask
         KeyState.pendingKeys &= ~(3L << (keyIndex << 1));
      }

   }
}
