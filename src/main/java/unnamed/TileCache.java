package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map background: the ground tiles and the still sprites of the collision layer, drawn into an
 * image one tile larger than the screen and drawn again only when the camera crosses a tile edge.
 * cachedId holds the tile column (high 16 bits) and row (low 16 bits) the image starts at.
 */
public final class TileCache {
	public static int cachedId = -32768;
	// Set while the image is drawn; TileMap2 then draws the collision layer and skips animations.
	public static boolean updating;
	private static Image image;
	private static int originX;
	private static int originY;

	public static void update() {
		TileMap2 scene = Camera.instance.scene;
		int col = -Camera.cameraX >> 4;
		int row = -Camera.cameraY >> 4;
		if (scene.level == null || cachedId == (col << 16 | row & 0xFFFF)) {
			return;
		}
		int cols = ((GameScreen.screenWidth + 15) >> 4) + 1;
		int rows = ((GameScreen.screenHeight + 15) >> 4) + 1;
		if (image == null) {
			image = Image.createImage(cols << 4, rows << 4);
		}
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, cols << 4, rows << 4);
		originX = col << 4;
		originY = row << 4;
		updating = true;
		scene.level.kind.draw(g, col, cols, row, rows, 0, 0);
		scene.drawLayers(g, -originX, -originY, TileMap2.collisionLayer, TileMap2.collisionLayer + 1);
		updating = false;
		cachedId = col << 16 | row & 0xFFFF;
	}

	public static void draw(Graphics g) {
		if (image != null) {
			g.drawImage(image, originX + Camera.cameraX, originY + Camera.cameraY, 20);
		}
	}

	// Draws the image again at the next update.
	public static void reset() {
		cachedId = -32768;
	}

	public static void clear() {
		image = null;
	}
}
