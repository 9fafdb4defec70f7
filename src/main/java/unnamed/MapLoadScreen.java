/*
 * Runs a map change as a state machine, with state driven from release and from handlePacket. The
 * target comes from selectedSlot or from a 311 reply to a door request. Map and flag bytes are
 * read from bundled resources or the map cache, or requested over the network. The map bytes are
 * decompressed into a new TileMap2 scene, and the player is placed in it. paint shows a message
 * and a progress value for each state. closeScreen reports entry to the server, unless the load
 * ended in the error state 88.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

public final class MapLoadScreen
  extends UiScreen
  implements TaskHandler
{
  /**
   * Starts at 1. State 88 is the error state, and 65 or 78 closes the screen on the next release.
   */
  private byte state = 1;
  private String message = "";
  private String mapFileName;
  /**
   * Progress shown while waiting in state 10. paint raises it and stops at 90.
   */
  private int progress;
  
  /**
   * Drops the 311 handler registered by update. Input is re-enabled only if a player exists.
   */
  public final void tick()
  {
    MessageBus.unregisterHandler((short)311, this);
    if (Player.instance != null) {
      Player.instance.enableInput();
    }
  }
  
  public final void setMode(int amount) {}
  
  public final void paint(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    Sprite sprite;
    (sprite = GameResources.loadingBModel.actions[0]).drawFrame(graphics, 129, 100, 0, false);
    sprite.advance();
    
    int j = 99;
    switch (state)
    {
    case 1: 
    case 5: 
      message = "Là truyền tải các yêu cầu";
      j = 10;
      break;
    case 7: 
      message = "Đang kiểm tra các nguồn tài nguyên bản đồ";
      j = 30;
      break;
    case 43: 
    case 54: 
      message = "Đang xây dựng bản đồ";
      j = 80;
      break;
    case 88: 
      if (GameScreen.lastError != null) {
        message = GameScreen.lastError;
      }
      j = 100;
      break;
    case 10: 
      // Grows by one on every third frame while below 90, so starting from 0 it reaches 90 after
      // about 270 frames.
      if ((progress < 90) && (GameScreen.frameCount % 3 == 0)) {
        progress += 1;
      }
      message = "Tải bản đồ";
      j = progress;
      break;
    case 65: 
      message = "Đang bước vào cảnh";
      j = 100;
      break;
    default: 
      message = new StringBuffer().append("Nhà nước giao diện:").append(state).toString();
    }
    String str = message;
    
    graphics.setColor(16777215);
    int k = GameScreen.screenWidth / 2;
    graphics.drawString(str, k, 200, 17);
    // statusLine and statusDetail hold the two strings read from the last 311 reply.
    if (statusLine != null)
    {
      graphics.setColor(16776960);
      int m = 240 + GraphicUtil.lineHeight;
      graphics.drawString(statusLine, k, m, 17);
      m += GraphicUtil.lineHeight;
      graphics.drawString(statusDetail, k, m, 17);
    }
    SplashScreen.drawProgress(graphics, GameScreen.centerX, GameScreen.screenHeight, 220, j);
  }
  
  /**
   * Names the screen, resets the battlefield phase and registers for packet 311, which
   * handlePacket reads.
   */
  public final void update()
  {
    name = "UIChangeMap";
    BattlefieldScreen.phase = 0;
    MessageBus.registerHandler((short)311, this);
  }
  
  /**
   * Moves one step per call. After the switch, a non-null packedTiles means map data is ready, and
   * state is routed on from there.
   */
  public final void release()
  {
    Packet localPacketWriter;
    byte[] arrayOfByte;
    switch (state)
    {
    case 7: 
      String str1;
      // The map file takes the id's high bits: slot 515 (0x0203) gives "2.mz", and the low byte 3
      // later picks the area. The flag file below uses the full id, "515.mp".
      mapFileName = String.valueOf(Player.instance.selectedSlot >> 8).concat(".mz");
      
      // bundled resource first, then the local map cache
      if ((arrayOfByte = ResourceLoader.readBytes(new StringBuffer().append('/').append(mapFileName).toString())) == null) {
        arrayOfByte = ResourceLoader.mapCache.get(mapFileName);
      }
      if (arrayOfByte != null) {
        Camera.packedTiles = arrayOfByte;
      }
      else {
        mapFileName = null;
        Camera.packedTiles = null;
        
        // State 10 waits after requesting the map with packet 73 and byte 1. It is left through
        // the check after the switch once packedTiles becomes non-null.
        state = 10;
        
        (localPacketWriter = Packet.obtain((short)73)).writeByte(1);
        localPacketWriter.writeInt(Player.instance.selectedSlot);
        NetworkClient.send(localPacketWriter);
      }
      // Flag data missing here is requested again in state 54.
      str1 = new StringBuffer().append(Player.instance.selectedSlot).append(".mp").toString();
      if ((arrayOfByte = ResourceLoader.readBytes(new StringBuffer().append('/').append(str1).toString())) == null) {
        arrayOfByte = ResourceLoader.mapCache.get(str1);
      }
      if (arrayOfByte != null) {
        Camera.packedFlags = arrayOfByte;
      }
      else {
        Camera.packedFlags = null;
      }
      break;
    
    case 65: 
    case 78: 
      closeScreen();
      break;
    
    case 88: 
      // Key 10 acknowledges the error, and state 78 closes the screen on the next call.
      if (KeyState.consumeKey(10, true)) {
        state = 78;
      }
      break;
    
    case 32: 
      // Reached when the loaded map data is empty.
      UIManager.createDialogWithoutId("It! Con đường này đã bị phá hủy bởi địa ngục, họ phải thông báo cho GM của Thiên Chúa, ta khi bạn sửa chữa ~ ~");
      GameController.resetInput();
      closeScreen();
      break;
    
    case 43: 
      // State 43 only steps to 54, and the check after the switch leaves 54 alone. The build
      // therefore runs one call after the data arrives, while paint shows the same building
      // message for both states.
      state = 54;
      break;
    
    case 1: 
      // A positive selectedSlot means the target is already known. Otherwise the active door's
      // slot is sent in packet 310, and state 5 waits for the 311 reply. With no door, loading
      // goes on to state 7 regardless.
      if ((Player.instance.selectedSlot > 0) || (DoorSprite.activeDoor == null))
      {
        state = 7;
      } else
      {
        (localPacketWriter = Packet.obtain((short)310)).writeInt(DoorSprite.activeDoor.slot);
        NetworkClient.send(localPacketWriter);
        state = 5; }
      break;
    
    case 54: 
      if (Camera.packedTiles != null)
      {
        // Moves the coordinates that handlePacket parked in petId and mountId into posY and width.
        // Only positive parked values are applied, and -1 marks them as used.
        if (Player.instance.petId > 0)
        {
          Player.instance.posY = Player.instance.petId;
          Player.instance.width = Player.instance.mountId;
          
          Player.instance.mountId = (Player.instance.petId = -1);
          
          Player.instance.lastSentX = Player.instance.posY;
          Player.instance.lastSentY = Player.instance.width;
        }
        try {
          arrayOfByte = Decompressor.decompress(Camera.packedTiles);
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
          NetworkClient.sendChat("OOME:" + System.getProperty("microedition.platform"));
          NetworkClient.send(Packet.obtain((short)150));
          
          Alert localAlert2 = new Alert("Tôi xin lỗi", "Ra khỏi bộ nhớ.", null, AlertType.ALARM);
          
          JuiceMIDlet.showAlert(localAlert2);
          JuiceMIDlet.inst.notifyDestroyed();
          
          break;
        } catch (Throwable localThrowable) {
          NetworkClient.sendChat(localThrowable.toString() + " packedMapBytesLen " + Camera.packedTiles.length);
          Alert localAlert1 = new Alert("Tôi xin lỗi", "Bản đồ các lỗi trong trò chơi sửa chữa màn hình đăng nhập và thử lại.", null, AlertType.ALARM);
          
          JuiceMIDlet.showAlert(localAlert1);
          JuiceMIDlet.inst.notifyDestroyed();
          
          Camera.packedTiles = null;
          state = 88;
          break;
        }
        if (arrayOfByte != null)
        {
          ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
          try {
            // The old scene is released before the new one is loaded.
            Camera localCamera = Camera.instance;
            localCamera.scene.release();
            TileMap2 localTileMap;
            (localTileMap = new TileMap2()).load(localByteArrayInputStream);
            localCamera.scene = localTileMap;
            TileCache.cachedId = -32768;
            TileCache.clear();
            // the low byte of the map id selects the area inside the map file
            int i;
            if (((i = Player.instance.selectedSlot & 0xff) >= 0) && (i < localCamera.scene.levels.length))
            {
              localCamera.scene.level = localCamera.scene.levels[i];
              Camera.mapWidth = localCamera.scene.level.originX;
              Camera.mapHeight = localCamera.scene.level.originY;
              localCamera.scene.loadEvents();
              TileCache.reset();
              Camera.updateCamera();
            }
            // Only the player is kept in the sprite list for the new map.
            SpriteManager.sprites.clear();
            SpriteManager.addSprite((SpriteObject)Player.instance);
            GameResources.flushCache();
            Camera.packedTiles = null;
          }
          catch (Exception localException) {
            localException.printStackTrace();
            GameScreen.lastError = "Xây dựng một lỗi bản đồ.";
            Camera.packedTiles = null;
            state = 88;
          }
          try
          {
            localByteArrayInputStream.close();
          } catch (IOException localIOException) {} }
      }
      byte[] flags = Camera.packedFlags;
      
      MapOverlay.reset();
      // Flags missing from both the resources and the cache are requested with packet 73 and byte
      // 4.
      if (flags == null)
      {
        (localPacketWriter = Packet.obtain((short)73)).writeByte(4);
        localPacketWriter.writeInt(Player.instance.selectedSlot);
        NetworkClient.send(localPacketWriter);
      }
      GameController.resetState();
      // A build error keeps state 88, so paint goes on showing the error.
      if (state != 88) {
        state = 65;
      }
      break;
    
    case 0: 
      System.out.println("UIChangeMap.update() this should not occur.");
      closeScreen();
    }
    // Empty map bytes lead to state 32. Any other bytes move the machine to 43 unless it is
    // already at 54. The early return skips clearKeys for that call.
    if (Camera.packedTiles != null)
    {
      if (Camera.packedTiles.length == 0)
      {
        state = 32;
        Camera.packedTiles = null;
      }
      else if (state != 54)
      {
        state = 43;
        return;
      }
    }
    KeyState.clearKeys();
  }
  
  /**
   * State 88 skips the entry report. Otherwise packet 16 sends the slot and screen size, the map
   * bookkeeping is updated, the position is sent and packet 314 follows.
   */
  public final void closeScreen() {
    MessageBus.unregisterHandler((short)311, this);
    if (state != 88)
    {
      Packet localPacketWriter;
      (localPacketWriter = Packet.obtain((short)16)).writeInt(Player.instance.slot);
      localPacketWriter.writeShort(GameScreen.screenWidth);
      localPacketWriter.writeShort(GameScreen.screenHeight);
      NetworkClient.send(localPacketWriter);
      
      // mapId records the map just entered. handlePacket compares it to spot a move within the
      // same map.
      Player.instance.title = Player.instance.nickname;
      Player.instance.mapId = Player.instance.selectedSlot;
      // With selectedSlot at -1, the next load's state 1 test depends on an active door.
      Player.instance.selectedSlot = -1;
      Player.instance.sendPosition();
      
      NetworkClient.send(Packet.obtain((short)314));
    }
    super.closeScreen();
  }
  
  /**
   * Static, so the last status lines stay until the next 311 reply replaces them.
   */
  public static String statusLine = "";
  public static String statusDetail = "";
  
  public final void onEvent(int eventId, Object eventData) {}

  /**
   * Only opcode 311 is handled; it carries the target map id, a name, two coordinates and two
   * status lines.
   */
  public final void handlePacket(PacketReader paramPacketReader) {
    switch (paramPacketReader.opcode)
    {
    case 311: 
      int i;
      // A negative id means the move failed. The server text is shown, keys are cleared, the door
      // is marked not ready, and the screen closes in state 88, so closeScreen skips the entry
      // report.
      if ((i = paramPacketReader.readInt()) < 0)
      {
        String str2 = paramPacketReader.readString();
        message = "Truyền dẫn không, phím bất kỳ để trở về giao diện đi bộ";
        state = 88;
        ChatChannel localMessageOverlay;
        (localMessageOverlay = UIManager.showDialogDefault(str2, (short)0, null, null, false)).enabled = false;
        KeyState.heldKeys = (KeyState.pendingKeys = 0L);
        DoorSprite.activeDoor.ready = false;
        GameController.resetState();
        closeScreen();
        return;
      }
      String str1 = paramPacketReader.readString();
      short s1 = paramPacketReader.readShort();
      short s2 = paramPacketReader.readShort();
      
      // same map as before: only reposition the player
      if (i == Player.instance.mapId)
      {
        Player.instance.selectedSlot = i;
        Player.instance.posY = s1;
        Player.instance.width = s2;
        TileCache.reset();
        Camera.updateCamera();
        GameController.resetState();
        state = 65;
        return;
      }
      Player.instance.selectedSlot = (short)i;
      Player.instance.nickname = str1;
      // The new coordinates are parked here until state 54 moves them into posY and width.
      Player.instance.petId = s1;
      Player.instance.mountId = s2;
      statusLine = paramPacketReader.readString();
      statusDetail = paramPacketReader.readString();
      
      // State 7 then resolves the map and flag files for the new id.
      state = 7;
    }
  }
}
