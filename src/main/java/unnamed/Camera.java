package unnamed;

/**
 * 摄像机类 / Camera class
 * 控制游戏视角移动 / Controls game view movement
 */
public final class Camera {
	/** 单例实例 / Singleton instance */
	public static Camera instance;
	/** 摄像机X坐标 / Camera X position */
	public static int cameraX;
	/** 摄像机Y坐标 / Camera Y position */
	public static int cameraY;
	/** 地图宽度（像素） / Map width in pixels */
	public static int mapWidth;
	/** 地图高度（像素） / Map height in pixels */
	public static int mapHeight;

	public static byte[] packedTiles;
	public static byte[] packedFlags;

	/** 场景 / Scene */
	public TileMap2 scene;

	public static ItemRecord currentItem;

	public Camera() {
		instance = this;
		this.scene = new TileMap2();
		new MapOverlay();
	}

	/**
	 * 更新摄像机位置（跟随玩家） / Update camera position (follow player)
	 */
	public static void updateCamera() {
		short scaledHeight = GameScreen.screenHeight;
		// Direction 4 tests x (posY), and every other direction tests y (width). When the tested coordinate
		// mod 25 is below 6 and spawning is on, a new MapObject is added 7 px above the player on
		// every call.
		int i = Player.instance.direction - 3 == 1 ? 1 : 0;
		int j = 0;
		if (i != 0) {
			j = Player.instance.posY % 25 < 6 ? 1 : 0;
		} else {
			j = Player.instance.width % 25 < 6 ? 1 : 0;
		}
		if (j != 0 && MapObject.surfaceType != 0) {
			MapObject gemSprite2 = new MapObject();
			gemSprite2.posY = Player.instance.posY;
			gemSprite2.width = (short) (Player.instance.width - 7);
			SpriteManager.sprites.put(new Integer(gemSprite2.particleId), gemSprite2);
		}
		// A map smaller than the screen is centred. Otherwise the player is centred and the offset
		// is clamped to [screen - map, 0]. For example, with screen 240 and map 1000, player x 100
		// gives 20, clamped to 0. Player x 950 gives -830, clamped to -760.
		if (GameScreen.screenWidth > mapWidth) {
			cameraX = (GameScreen.screenWidth - mapWidth) / 2;
		} else {
			cameraX = GameScreen.screenWidth / 2 - Player.instance.posY;
			cameraX = Math.min(0, cameraX);
			cameraX = Math.max(GameScreen.screenWidth - mapWidth, cameraX);
		}
		if (GameScreen.screenHeight > mapHeight) {
			cameraY = (GameScreen.screenHeight - mapHeight) / 2;
		} else {
			cameraY = scaledHeight / 2 - Player.instance.width;
			cameraY = Math.min(0, cameraY);
			cameraY = Math.max(scaledHeight - mapHeight, cameraY);
		}
		TileCache.update();
	}
}
