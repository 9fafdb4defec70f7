/*
 * Runs the character-creation screen, where the player picks one of four row choices (a slot panel
 * plus portrait), one of four class columns and a name, then sends them to the server. The
 * constructor builds the panel and registers for server reply 306 and name-check events -610 to
 * -650, and tick removes those same six registrations. update seeds the indices from
 * SpriteManager, release turns keys into index and focus changes, and paint draws from those
 * indices. createCharacter packs them into packet 303, handlePacket reads the reply, and error
 * dialogs call back into this screen to reopen the name form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

// 玩家创建角色类
public final class CharacterCreateScreen extends UiScreen implements Callback, TaskHandler, CommandListener {
   /**
    * Highest rowIndex before it wraps to 0; update sets it to 3, so there are four row choices
    * (0..3).
    */
   private byte maxRow;
   private byte maxColumn;
   /**
    * Which area has keyboard focus: 0 is the slot-panel row, 1 is the class columns, 2 is the name
    * box, which only key 4 can reach.
    */
   private byte focusField;
   private byte rowIndex;
   private byte columnIndex;
   /**
    * Created lazily by ensureNameField, so paint must null-check it and onEvent(boolean, ...)
    * needs it already built.
    */
   private CustomForm nameField;
   /**
    * Holds the last name confirmed in the form; it stays "" until a non-blank confirm, and
    * createCharacter refuses to send while it is blank.
    */
   private String characterName = "";
   private Vector items = null;
   /**
    * Frame index for sprite sheet 3 in each of the four class columns drawn by paint.
    */
   private byte[] columnOffsets = new byte[]{0, 3, 6, 5};
   /**
    * Set to the screen height in update; the name line is drawn 55 pixels above it.
    */
   private int baseY;
   /**
    * Indexed [rowIndex / 2][columnIndex], so rows 0 and 1 share the first set and rows 2 and 3
    * share the second.
    */
   private String[][] descriptions = new String[][]{
      {
         "Lành mạnh, và các cuộc tấn công bạo lực.",
         "Hiểu biết về các thao tác của pháp luật của vũ trụ, nghệ thuật của cơ thể trừ tà cho.",
         "Con số ánh sáng và thanh lịch, hành động là thông minh và nhanh nhẹn.",
         "Hai nhân vật, hoặc Xuanhujishi, hoặc phẫu thuật điên rồ giết người."
      },
      {
         "Linh hồn là mạnh mẽ, hút tinh thần trái đất ác và của chính nó số lượng.",
         "Thiết lập hào quang thiên đàng và trái đất của phù thủy vào mảng, và hiểu được những biến thái khó hiểu của pháp luật.",
         "Nơi ở của những bóng ma đã đi không một dấu vết.",
         "Đồng hành không thể sửa ở eo hẹp, sẽ thiết lập các kẻ thù cho đến chết."
      }
   };
   private SlotPanel menu;
   private FrameWindow helpLabel;
   private ModelFile portraitSprite;

   // 构造方法
   public CharacterCreateScreen(boolean flag) {
      // 初始化位置数组,创建 SlotPanel 实例
      int[][] slotPositions = new int[][]{{20, 118}, {60, 118}, {100, 118}, {140, 118}};
      // Four slot centres, 40 pixels apart on y = 118, anchored near the horizontal screen centre.
      this.menu = new SlotPanel(slotPositions, GameScreen.screenWidth / 2 + 1, 99);
      // 初始化, 加载资源
      this.items = new Vector(4);
      // Four (tier, slot) entries in the order (1,0), (1,1), (0,0), (0,1), handed to the panel as
      // its slots.
      this.addItem(1, 0);
      this.addItem(1, 1);
      this.addItem(0, 0);
      this.addItem(0, 1);
      this.menu.setSlots(this.items);
      // 加载肖像模型资源
      this.portraitSprite = GameResources.loadModel("/raceWord.mdl");
      // The screen starts hidden.
      super.visible = false;
      // Each of these six registrations must be matched in tick, or the bus keeps calling this
      // screen after it closes.
      MessageBus.registerHandler((short)-610, this);
      MessageBus.registerHandler((short)-620, this);
      MessageBus.registerHandler((short)-630, this);
      MessageBus.registerHandler((short)-640, this);
      MessageBus.registerHandler((short)-650, this);
      MessageBus.registerHandler((short)306, this);
   }

   private void addItem(int tierValue, int slotValue) {
      Faction faction;
      (faction = new Faction()).tier = (byte)tierValue;
      faction.slot = (byte)slotValue;
      this.items.addElement(faction);
   }

// 移除事件监听器
   public final void tick() {
      MessageBus.unregisterHandler((short)-610, this);
      MessageBus.unregisterHandler((short)-620, this);
      MessageBus.unregisterHandler((short)-630, this);
      MessageBus.unregisterHandler((short)-640, this);
      MessageBus.unregisterHandler((short)-650, this);
      MessageBus.unregisterHandler((short)306, this);
   }

   public final void setMode(int mode) {
   }

   public final void paint(Graphics graphics) {
      this.helpLabel.paint(graphics);
      setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      // 设置起始x坐标和步长
      int x = 35;
      int step = GameScreen.screenWidth / 5;
      this.menu.paint(graphics);

      // Four class columns start at x = 35 and are spaced a fifth of the screen width apart; only
      // the column equal to columnIndex gets its name and the frame-8 highlight.
      for(int i = 0; i <= 3; ++i) {
         SpriteDrawer.drawSprite((byte)10, graphics, x, 160, -1, 20, 35, true);
         SpriteDrawer.drawSprite((byte)3, graphics, x + 1, 161, -1, 20, this.columnOffsets[i], true);
         if (this.columnIndex == i) {
            GraphicUtil.drawShadowText(graphics, Faction.NAMES[this.rowIndex / 2][this.columnIndex], x, 182, 16554754, 0, 20);
            Sprite frame;
            (frame = GameResources.getFrame(8)).drawFrame(graphics, x, 160, 0, false);
            // The highlight frame advances, and so animates, only while focus is on the class
            // columns.
            if (this.focusField == 1) {
               frame.advance();
            }
         }

         x += step;
      }

      // The portrait picks its bone by the full rowIndex (0..3), unlike the text tables, which use
      // rowIndex / 2.
      this.portraitSprite.bones[this.rowIndex].draw(graphics, 135, 93, 0, false);
      graphics.setColor(16776960);
      String fieldText = "";
      if (this.nameField != null) {
         fieldText = this.nameField.getFieldText(0);
      }

      GraphicUtil.drawPlainText(graphics, "Tên:", 25, this.baseY - 55, 20);
      // Emptiness is judged by the form's current text, but the text drawn in the else branch is
      // characterName.
      if (fieldText.equals("")) {
         graphics.setColor(16711680);
      } else {
         graphics.setColor(16776960);
      }

      if (fieldText.equals("")) {
         GraphicUtil.drawShadowText(graphics, "Bấm phím 5 để nhập vào một tên", 70, this.baseY - 55, 16711680, 0, 20);
      } else {
         GraphicUtil.drawShadowText(graphics, this.characterName, 70, this.baseY - 55, 16114344, 0, 20);
      }

      setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.setColor(16777215);
      graphics.setColor(16771584);
      // Wraps the description for the current row pair and column into the screen width minus 60.
      GraphicUtil.drawWrappedText(graphics, this.descriptions[this.rowIndex / 2][this.columnIndex], 25, 205, 20, GameScreen.screenWidth - 60);
      graphics.setColor(16770560);
      // Each focus area gets five nested rectangles that shrink by one pixel per side per step.
      // With focus 0, i = 0 draws (15, 30, designWidth - 30, 125) and i = 4 draws (19, 34,
      // designWidth - 38, 117).
      if (this.focusField == 0) {
         drawImage(graphics, GameResources.sheets[10].getFrame(49), 195, 200, 20);

         for(int i = 0; i < 5; ++i) {
            drawRect(graphics, i + 15, i + 30, GameScreen.designWidth - 30 - (i << 1), 125 - i * 2);
         }
      } else if (this.focusField == 1) {
         drawImage(graphics, GameResources.sheets[10].getFrame(49), 195, 90, 20);

         for(int i = 0; i < 5; ++i) {
            drawRect(graphics, i + 15, i + 150, GameScreen.designWidth - 30 - (i << 1), 105 - i * 2);
         }
      } else if (this.focusField == 2) {
         drawImage(graphics, GameResources.sheets[10].getFrame(49), 195, 90, 20);
         drawImage(graphics, GameResources.sheets[10].getFrame(49), 195, 200, 20);

         for(int i = 0; i < 5; ++i) {
            drawRect(graphics, i + 15, i + 250, GameScreen.designWidth - 30 - (i << 1), 44 - i * 2);
         }
      }

   }

   // 初始化创建角色画面的状态
   public final void update() {
      // Called before the screen is used: it resets focus and limits, builds the title window and
      // restores the previous choices.
      this.baseY = GameScreen.screenHeight;
      this.focusField = 0;
      this.maxRow = 3;
      this.maxColumn = 3;
      this.helpLabel = new FrameWindow((byte)63, "Tạo nhân vật");
      this.helpLabel.text = "Nhấn nút để bấm các phím mũi tên trái và bên phải có thể được thay thế chủng tộc và giới tính có thể thay đổi nghề nghiệp";
      // The panel is shifted back once per step of rowIndex, matching the single shiftBack that
      // each right press makes, so panel and index start in step.
      this.rowIndex = SpriteManager.stateByte;

      for(int i = 0; i < this.rowIndex; ++i) {
         this.menu.shiftBack();
      }

      // No range check here; a value outside 0..3 would index past the four-entry tables in paint.
      this.columnIndex = SpriteManager.modeByte;
   }

   // 处理按键输入
   public final void release() {
      // Keys 0 and 1 cycle focus only between 0 and 1. From focus 2, key 0 gives 1 and key 1 gives
      // 3, which wraps to 0.
      if (KeyState.consumeKey(0, true)) {
         this.focusField = (byte)(this.focusField - 1);
         if (this.focusField < 0) {
            this.focusField = 1;
         }

         if (this.focusField == 0) {
            this.helpLabel.text = "Nhấn nút để bấm các phím mũi tên trái và bên phải có thể được thay thế chủng tộc và giới tính có thể thay đổi nghề nghiệp";
         } else {
            this.helpLabel.text = "Nhấn phím mũi tên trái và phải để chọn công việc, báo chí 5 Nhập tên";
         }
      } else if (KeyState.consumeKey(1, true)) {
         this.focusField = (byte)(this.focusField + 1);
         if (this.focusField > 1) {
            this.focusField = 0;
         }

         if (this.focusField == 0) {
            this.helpLabel.text = "Nhấn nút để bấm các phím mũi tên trái và bên phải có thể được thay thế chủng tộc và giới tính có thể thay đổi nghề nghiệp";
         } else {
            this.helpLabel.text = "Nhấn phím mũi tên trái và phải để chọn công việc, báo chí 5 Nhập tên";
         }
      } else if (KeyState.consumeKey(3, true)) {
         switch(this.focusField) {
            case 0:
               // The panel moves in the same step as rowIndex; wrapping below or above the range
               // happens afterwards.
               this.rowIndex = (byte)(this.rowIndex + 1);
               this.menu.shiftBack();
               break;
            case 1:
               // Falls through to an empty default, so no other effect follows.
               this.columnIndex = (byte)(this.columnIndex + 1);
            default:
         }
      } else if (KeyState.consumeKey(2, true)) {
         switch(this.focusField) {
            case 0:
               this.rowIndex = (byte)(this.rowIndex - 1);
               this.menu.shiftForward();
               break;
            case 1:
               this.columnIndex = (byte)(this.columnIndex - 1);
            default:
         }
      }

      // Wrap rules: -1 becomes 3 and 4 becomes 0, for both rowIndex and columnIndex.
      if (this.rowIndex < 0) {
         this.rowIndex = this.maxRow;
      }

      if (this.rowIndex > this.maxRow) {
         this.rowIndex = 0;
      }

      if (this.columnIndex < 0) {
         this.columnIndex = this.maxColumn;
      }

      if (this.columnIndex > this.maxColumn) {
         this.columnIndex = 0;
      }

      if (KeyState.consumeKey(16, true)) {
         this.ensureNameField();
      }

      // Key 9 opens name entry while no name has been confirmed, and otherwise submits.
      if (KeyState.consumeKey(9, true)) {
         if (StringUtil.isBlank(this.characterName)) {
            this.ensureNameField();
         } else {
            this.createCharacter();
         }
      }

      // With no name, key 4 steps focus 0, 1, 2; one more press opens the name form and returns
      // focus to 0.
      if (KeyState.consumeKey(4, true)) {
         if (StringUtil.isBlank(this.characterName)) {
            this.focusField = (byte)(this.focusField + 1);
            if (this.focusField > 2) {
               this.ensureNameField();
               this.focusField = 0;
            }
         } else {
            this.createCharacter();
         }
      }

      if (KeyState.consumeKey(10, true)) {
         this.closeScreen();
      }

      // Drops any keys not consumed above, so they do not carry into the next frame.
      KeyState.clearKeys();
   }

   // 创建角色,和服务器交互
   private void createCharacter() {
      if (!StringUtil.isBlank(this.characterName)) {
         String name = this.characterName;
         Packet createCharacterPacket;
         (createCharacterPacket = Packet.obtain((short)303)).writeString(name);
         // rowIndex 的奇偶位与高位分别作为两个选项发送
         createCharacterPacket.writeByte((this.rowIndex + 2) % 2 == 0 ? 0 : 1);
         createCharacterPacket.writeByte(this.rowIndex > 1 ? 1 : 0);
         createCharacterPacket.writeByte((int)this.columnIndex);
         NetworkClient.send(createCharacterPacket);
         // The waiting dialog is kept in view so handlePacket or showError can remove it when a
         // reply or name-check event arrives.
         this.view = UIManager.createDialogWithoutId("Đang tạo nhân vật");
      } else {
         UIManager.createDialogWithoutId("Vui lòng nhập tên nhân vật");
      }
   }

   private void ensureNameField() {
      // If the form already holds text, its field is reset to the last confirmed name, so edits
      // that were never confirmed are lost. Otherwise a fresh form is built with a seven-character
      // field and this screen as listener.
      if (this.nameField != null && this.nameField.getFieldText(0) != null && !this.nameField.getFieldText(0).equals("")) {
         this.nameField.setFieldText(0, this.characterName);
      } else {
         this.nameField = new CustomForm("tên nhân vật");
         this.nameField.addConfirmCommand();
         this.nameField.addBackCommand();
         this.nameField.appendTextField("tên nhân vật(không sử dụng mạng để vô hiệu hóa các từ khóa và các ký hiệu đặc biệt, lên đến 7 ký tự)", "", 7, 0);
         this.nameField.setCommandListener(this);
      }

      this.showDisplayable(this.nameField);
   }

   // 处理创建角色的服务器响应
   public final void handlePacket(PacketReader packetReader) {
      // Handles only reply 306. The waiting dialog is always removed, and the result byte picks
      // the outcome: 0 closes the screen, unknown codes do nothing beyond that.
      switch(packetReader.opcode) {
        case 306:
            UIManager.removeScreen(super.view);
            switch(packetReader.readByte()) {
                case -27:
                    // Passes a null callback, so unlike showError this dialog does not reopen the
                    // name form.
                    UIManager.showDialogDefault("Hệ thống báo lỗi không tạo ra nhân vật", (short)-1, null, null, false);
                    return;
                case -25:
                    this.showError("Tên nhân vật quá dài, không nhiều hơn 8");
                    return;
                case -20:
                    this.showError("Tên nhân vật đã được sử dụng");
                    return;
                case 0:
                    // 创建成功,关闭当前界面
                    this.closeScreen();
                    return;
                default:
                    return;
            }
        default:
      }
   }

   // 名字校验失败的提示
   public final void onEvent(int eventId, Object data) {
      // Each name-check code maps to its own message; codes not listed are ignored.
      switch(eventId) {
        case -650:
            // 名字太短
            this.showError("Tên nhân vật quá ngắn, không ít hơn 2");
            break;
        case -640:
            this.showError("tên quá dài, không nhiều hơn 16 từ");
            break;
        case -630:
            this.showError("Tên nhân vật không thể để trống");
            break;
        case -620:
            this.showError("Tên nhân vật không thể chứa các từ nhạy cảm");
            break;
        case -610:
            this.showError("Tên nhân vật không thể chứa các ký tự bất hợp pháp");
      }
   }

   private void showError(String message) {
      UIManager.removeScreen(super.view);
      // Passing this as the callback makes closing the dialog reach onEvent(boolean, ...), which
      // shows the name form again.
      UIManager.showDialogDefault(message, (short)-1, null, this, false);
   }

   public final void commandAction(Command command, Displayable displayable) {
      String text;
      // Only a confirm with non-blank text replaces characterName; back, or a blank confirm, keeps
      // the previous name. Either way, display returns to the core thread.
      if (this.nameField.isConfirmCommand(command) && !StringUtil.isBlank(text = this.nameField.getFieldText(0))) {
         this.characterName = text;
      }

      UiScreen.showDisplayable(JuiceMIDlet.coreThread);
   }

   // 提示框关闭后重新显示名字输入框
   public final void onEvent(boolean flag, int eventId, Object data) {
      this.showDisplayable(this.nameField);
   }
}
