/*
 * Plays a short sprite effect whose model is chosen by the static surfaceType when the object is
 * built, then removes itself. Each model file is loaded once and shared by all later instances.
 * Every instance gets a negative id from the shared NO_INDEX counter, and draw() uses that id to
 * remove the object from SpriteManager.sprites after eight draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapObject extends Drawable2 {

    public int particleId;
    private Sprite sprite;
    private byte frame;

    public static byte surfaceType = 0;
    private static ModelFile waterModel;
    private static ModelFile dustModel;
    private static ModelFile sandModel;

    public MapObject() {
        // surfaceType 0 loads no model and leaves sprite unset.
        if (this.sprite == null) {
            switch (surfaceType) {
                case 0:
                    break;

                case 1:
                    if (dustModel == null) {
                        dustModel = GameResources.loadModel("/footPrintDust.mdl");
                    }

                    this.sprite = dustModel.actions[0];
                    break;

                case 2:
                    if (waterModel == null) {
                        waterModel = GameResources.loadModel("/footPrintWater.mdl");
                    }

                    this.sprite = waterModel.actions[0];
                    break;

                case 3:
                    if (sandModel == null) {
                        sandModel = GameResources.loadModel("/footPSand.mdl");
                    }

                    this.sprite = sandModel.actions[0];
            }
        }

        // Ids count down from NO_INDEX; if the counter reaches zero or above it restarts at -1, so
        // ids stay negative.
        this.particleId = NO_INDEX--;
        if (NO_INDEX >= 0) {
            NO_INDEX = -1;
        }

        this.direction = 10;
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        if (this.frame == -1) {
            SpriteManager.sprites.remove(new Integer(this.particleId));
        } else {
            // Each of the four sprite frames is shown for two draws: frame 0 to 7 maps to 0 to 3.
            // At 8 it becomes -1, and the next draw removes the object.
            this.sprite.frameIndex = this.frame / 2;
            this.sprite.drawFrame(g, this.posY + offsetX, this.width + 10 + offsetY, 0, false);
            ++this.frame;
            if (this.frame == 8) {
                this.frame = -1;
            }

        }
    }

}
