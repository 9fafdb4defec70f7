/*
 * Runs a screen that lists the entries held in Inventory.entries, shows the material and result
 * rows of the selected one, and sends requests through Inventory, GameItemManager and UIManager.
 * update() registers this object on MessageBus for ids 827, -590 and -580, asks Inventory for the
 * list and waits in mode 10. The -590 event fills the paged list and switches to mode 0, and the
 * action key on a selected entry moves to the detail view in mode 1. release() reads keys per
 * mode, setMode() runs menu action codes, and handlePacket() turns opcode 827 result codes into
 * dialogs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CounterfeitScreen extends UiScreen implements TaskHandler {

  /**
   * Screen state, which paint and release switch on: 10 while the list is loading (set in update),
   * 0 for the list view (set by the -590 event or the back key in the detail view), and 1 for the
   * detail view (set by action 1400).
   */
  private byte mode;
  
  private FrameWindow titleBar;
  
  /**
   * Option menu for the list view; release builds it the first time it is needed and reuses it
   * afterwards.
   */
  private Menu optionMenu;
  
  private PagedMenu itemList;
  
  /**
   * Cursor in the detail view. Values 0 to skills.length - 1 point at a material row, and
   * skills.length points at the result block, which setMode(1550) and drawDetails treat as
   * equipment[0].
   */
  private byte selectedIndex;

  /**
   * Undoes update(): the three ids it registered are dropped and the shared entry list is emptied,
   * so a later open starts with no entries. enableInput is then called on the player.
   */
  public final void tick() {
    MessageBus.unregisterHandler((short) 827, this);
    MessageBus.unregisterHandler((short) -590, this);
    MessageBus.unregisterHandler((short) -580, this);
    Inventory.entries.removeAllElements();
    Player.instance.enableInput();
  }

  /**
   * Runs an action code. The codes are the ones in the int arrays handed to Menu in release, plus
   * 1400 and 1550 from the action key. Cases that need a selected entry return early when there is
   * none.
   */
  public final void setMode(int action) {
    CharacterData data = getSelectedItem();
    switch (action) {
      case 0:
        this.titleBar.toggle();
        break;
      case 1400:
        if (data == null) {
          return;
        }
        // Passes the entry to Inventory.requestIfEmpty and switches to the detail view at once.
        // Until the entry's equipment array is set, paint shows a waiting message in mode 1.
        Inventory.requestIfEmpty(data);
        this.mode = 1;
        break;
      case 1410:
        if (data == null) {
          return;
        }
        // The entry is identified to Inventory by its hp value, here and in the 1570 case.
        Inventory.removeEntry(data.hp);
        break;
      case 1550:
        if (data != null && data.skills != null) {
          int level;
          byte kind;
          // The position past the last material row selects the result block, so equipment[0]
          // supplies kind and level. For example, with 3 skills a selectedIndex of 3 reads
          // equipment[0].
          if (this.selectedIndex >= data.skills.length) {
            level = data.equipment[0].level;
            kind = data.equipment[0].kind;
          } else {
            level = data.skills[this.selectedIndex].level;
            kind = data.skills[this.selectedIndex].kind;
          }
          GameItemManager.requestItemDetail(kind, level, -1);
        }
        break;
      case 1560:
        UIManager.showShop((byte) 0, 3220);
        break;
      case 1570:
        if (data == null) {
          return;
        }
        Inventory.requestDetail(data.hp);
        break;
      case 1571:
        UIManager.showShop((byte) 0, data.skills[this.selectedIndex].level);
    }
  }

  public final void paint(Graphics graphics) {
    this.titleBar.paint(graphics);
    switch (this.mode) {
      case 10:
        // Anchor 17 is TOP|HCENTER, so the loading heading is centred on the screen near the top.
        // The list, still empty, is drawn under it.
        graphics.drawString("L\u1ea5y danh s\u00e1ch c\u00f4ng th\u1ee9c", GameScreen.centerX, 80, 17);
        // no break: the list is drawn as well
      case 0:
        // Player.instance.speedBonus is shown as the player's level here. The same value gates the
        // list titles in onEvent and the chance line in mode 1.
        graphics.drawString("Gi\u1ea3 m\u1ea1o C\u1ea5p:" + Player.instance.speedBonus, GraphicUtil.margin, GraphicUtil.bottomInset, 20);
        PagedMenu list;
        // An unselected list (selected below 0) is moved to its first row before painting, so
        // getSelectedItem has a row to read.
        if ((list = this.itemList).selected < 0) {
          this.itemList.setSelected(0);
        }

        this.itemList.paint(graphics);
        // The page marker appears only when there is more than one page. The clip is reset to the
        // whole screen before the marker is drawn at a quarter of the width, below the content
        // area.
        if (this.itemList.pageCount > 1 && (list = this.itemList).selected >= 0) {
          setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
          TextRow.drawFrame(graphics, GameScreen.screenWidth >> 2, GraphicUtil.contentHeight + 4, (byte) this.itemList.page,
              (byte) this.itemList.pageCount);
          return;
        }

        return;
      case 1:
        Graphics canvas = graphics;
        CharacterData data;
        // The detail view is drawn only once the selected entry has an equipment array; otherwise
        // a waiting message is centred near the top.
        if ((data = this.getSelectedItem()) != null && data.equipment != null) {
          this.drawDetails(canvas);
          canvas.setColor(16114344);
          int lineY = GameScreen.screenHeight - 75;
          canvas.drawString("\u0110\u00e1nh gi\u00e1 gi\u1ea3 m\u1ea1o hi\u1ec7n t\u1ea1i:" + Player.instance.speedBonus, 25, lineY, 20);
          int nextY = lineY + GraphicUtil.lineHeight;
          String label = "T\u0103ng c\u01b0\u1eddng c\u00e1c c\u01a1 h\u1ed9i:";
          String text;
          // The chance line is green and shows data.job as a percent only while speedBonus is
          // below data.gender. With integer math a job of 250 gives 250*100/1000 = 25, shown as
          // 25%, and any job under 10 shows 0%. Otherwise the line is grey with a fixed message.
          if (Player.instance.speedBonus < data.gender) {
            canvas.setColor(65280);
            text = label + data.job * 100 / 1000 + "%";
          } else {
            canvas.setColor(11184810);
            text = label + "Kh\u00f4ng th\u1ec3 n\u00e2ng c\u1ea5p";
          }

          canvas.drawString(text, 25, nextY, 20);
        } else {
          canvas.drawString("Nh\u1eadn \u0111\u01b0\u1ee3c th\u00f4ng tin chi ti\u1ebft", GameScreen.centerX, 40, 17);
        }
    }

  }

  /**
   * Lays out the detail view from the top down at x 22: a material heading with the exp count, one
   * row per skills record, an optional money row, then a result heading and one row per equipment
   * record. Each record row advances y by lineHeight + 4.
   */
  private void drawDetails(Graphics graphics) {
    CharacterData data;
    if ((data = this.getSelectedItem()) == null) {
      return;
    }
    PlayerRecord2[] skills;
    if ((skills = data.skills) == null) {
      return;
    }
    graphics.drawString("Ch\u1ea5t li\u1ec7u:", 22, 40, 20);
    // The count beside the heading is grey when exp is zero or below and orange otherwise.
    if (data.exp <= 0) {
      graphics.setColor(11184810);
    } else {
      graphics.setColor(16554754);
    }

    graphics.drawString("Ngo\u00e0i ra gi\u1ea3 m\u1ea1o" + data.exp, 174, 40, 17);
    int y = 40 + (GraphicUtil.lineHeight + 4);

    for (int i = 0; i < skills.length; ++i) {
      PlayerRecord2 rec;
      // Each row stacks three sprites at the same spot: a fixed frame, a frame chosen by
      // GoodsInfo.mapPetSlot from the record's rank, then the record's own group and team image.
      SpriteDrawer.drawSprite((byte) 10, graphics, 22, y, -1, 20, 35, true);
      SpriteDrawer.drawSprite((byte) 3, graphics, 22, y, -1, 20, GoodsInfo.mapPetSlot((rec = skills[i]).rank), true);
      SpriteDrawer.drawSprite(rec.group, graphics, 22, y, -1, 20, rec.team, true);
      graphics.setColor(16554754);
      graphics.drawString(rec.name, 46, y, 20);
      // The row's count is grey when index is below slot and green otherwise. It is drawn as index
      // right-aligned at 170, a slash centred at 174 and slot left-aligned at 178, so the pair
      // lines up on the slash.
      if (rec.index < rec.slot) {
        graphics.setColor(11184810);
      } else {
        graphics.setColor(65280);
      }

      graphics.drawString(String.valueOf(rec.index), 170, y, 24);
      graphics.drawString("/", 174, y, 17);
      graphics.drawString(String.valueOf(rec.slot), 178, y, 20);
      // The border marks the material row under the cursor and spans x 16 to 224.
      if (i == this.selectedIndex) {
        GraphicUtil.drawBorderBox(graphics, 16, y - 2, 208, 22);
      }

      y += GraphicUtil.lineHeight + 4;
    }

    graphics.setColor(16554754);
    // The money row appears only when data.mp is positive and turns grey when Player.instance.rank
    // is below it. Orange is restored afterwards for the result heading. This row steps y by
    // lineHeight alone, and the following y += 4 adds the gap.
    if (data.mp > 0) {
      if (Player.instance.rank < data.mp) {
        graphics.setColor(11184810);
      }

      SpriteDrawer.drawSprite((byte) 10, graphics, 22, y, -1, 20, 0, true);
      drawString(graphics, "Ti\u1ec1n", 46, y, 20);
      graphics.drawString(String.valueOf(Player.instance.rank), 170, y, 24);
      graphics.drawString("/", 174, y, 17);
      graphics.drawString(String.valueOf(data.mp), 178, y, 20);
      graphics.setColor(16554754);
      y += GraphicUtil.lineHeight;
    }

    y += 4;
    graphics.drawString("K\u1ebft qu\u1ea3:", 22, y, 20);
    y += GraphicUtil.lineHeight + 4;
    PlayerRecord2[] equipment = data.equipment;

    for (int i = 0; i < equipment.length; ++i) {
      PlayerRecord2 rec2;
      SpriteDrawer.drawSprite((byte) 10, graphics, 22, y, -1, 20, 35, true);
      SpriteDrawer.drawSprite((byte) 3, graphics, 22, y, -1, 20, GoodsInfo.mapPetSlot((rec2 = equipment[i]).rank), true);
      SpriteDrawer.drawSprite(rec2.group, graphics, 22, y, -1, 20, rec2.team, true);
      graphics.drawString(rec2.name, 46, y, 20);
      graphics.drawString(String.valueOf(rec2.slot), 170, y, 17);
      // Every result row gets the border when the cursor is one past the last material row, so the
      // whole result block is highlighted as one selection.
      if (this.selectedIndex == data.skills.length) {
        GraphicUtil.drawBorderBox(graphics, 16, y - 2, 208, 22);
      }

      y += GraphicUtil.lineHeight + 4;
    }

  }

  /**
   * Registers for the three ids that tick() later drops and asks Inventory for the list. It then
   * builds the title bar and an empty paged list with this screen as its handler, and waits in
   * mode 10 for the -590 event.
   */
  public final void update() {
    MessageBus.registerHandler((short) 827, this);
    MessageBus.registerHandler((short) -590, this);
    MessageBus.registerHandler((short) -580, this);
    Inventory.requestList();
    this.titleBar = new FrameWindow((byte) 37, "Gi\u1ea3 m\u1ea1o c\u00e1c thi\u1ebft b\u1ecb");
    this.itemList = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset + 24, GraphicUtil.contentWidth + 3, 136,
        GraphicUtil.contentWidth + 3, 20, null, this);
    this.mode = 10;
  }

  /**
   * Handles one frame of keys for the current mode and clears all keys at the end, so none carry
   * into the next frame. With no Player.instance the screen closes instead.
   */
  public final void release() {
    if (Player.instance == null) {
      this.closeScreen();
    } else {
      switch (this.mode) {
        case 0:
          // In the list view, key 9 opens the option menu for the selected entry and key 10 closes
          // the screen. The action key opens the detail view through setMode(1400). The list then
          // handles its own navigation keys.
          if (KeyState.consumeKey(9, true)) {

            CharacterData data;
            if ((data = this.getSelectedItem()) == null) {
              return;
            }
            CounterfeitScreen screen = this;
            // The option menu offers ids 1400 and 1410, the setMode cases for the detail request
            // and for Inventory.removeEntry.
            if (this.optionMenu == null) {
              int[] imenu = new int[] { 1400, 1410 };
              String[] menu = new String[] { "Xem chi ti\u1ebft", "Lang qu\u00ean" };
              screen.optionMenu = new Menu(imenu, menu, screen, (byte) 0);
            }

            UIManager.pushScreen(this.optionMenu);
            this.titleBar.toggle();
          }

          if (KeyState.consumeKey(10, true)) {
            this.closeScreen();
          }

          if (this.isActionPressed()) {
            this.setMode(1400);
          }

          this.itemList.handleInput();
          break;
        case 1:
          // In the detail view, key 9 builds a new menu each time with ids 1570, 1550 and 1560.
          // The action key requests item info through setMode(1550), and key 10 returns to the
          // list.
          if (KeyState.consumeKey(9, true)) {
            CounterfeitScreen screen = this;

            CharacterData data;
            if ((data = this.getSelectedItem()) != null) {
              int[] menu = new int[]{1570, 1550, 1560};
              String[] str = new String[]{"Gi\u1ea3 m\u1ea1o", "Xem", "\u0110\u1ec3 nh\u1eadp c\u00e1c trung t\u00e2m mua s\u1eafm"};
              Menu menu2;
              UIManager.pushScreen(menu2 = new Menu(menu, str, screen, (byte) 0));
              this.titleBar.toggle();
            }
          }

          if (this.isActionPressed()) {
            this.setMode(1550);
          }

          if (KeyState.consumeKey(10, true)) {
            this.mode = 0;
          }

          CharacterData data2;
          if ((data2 = this.getSelectedItem()) != null && data2.skills != null) {
            // Keys 0 and 1 move the cursor over skills.length + 1 positions and wrap at both ends.
            // With 3 materials, up from 0 goes to 3 (the result block) and down from 3 goes back
            // to 0.
            if (KeyState.consumeKey(0, true)) {
              --this.selectedIndex;
            } else if (KeyState.consumeKey(1, true)) {
              ++this.selectedIndex;
            }

            if (this.selectedIndex < 0) {
              this.selectedIndex = (byte) getSelectedItem().skills.length;
            }

            if (this.selectedIndex > data2.skills.length) {
              this.selectedIndex = 0;
            }
          }
          break;
        case 10:
          if (KeyState.consumeKey(10, true)) {
            this.closeScreen();
          }
          break;
      }

      KeyState.clearKeys();
    }
  }

  /**
   * Maps the list selection onto Inventory.entries. It returns null when the list is empty or the
   * selected index is negative or past the end, and callers check for that before using the entry.
   */
  private CharacterData getSelectedItem() {
    if (Inventory.entries.size() <= 0) {
      return null;
    } else {
      PagedMenu list;
      int index;
      return (index = (list = this.itemList).selected) >= 0 && index < Inventory.entries.size() ? (CharacterData) Inventory.entries.elementAt(index) : null;
    }
  }

  /**
   * Only opcode 827 is handled. It carries a short result code, and each failure code shows a
   * dialog. Codes -203 and -202 also carry a string, which is read; -202 puts it into its dialog.
   */
  public final void handlePacket(PacketReader packet) {
    switch (packet.opcode) {
      case 827:
        PacketReader reader;
        short code;
        switch (code = (reader = packet).readShort()) {
          case -211:
            UIManager.createDialogWithoutId("Th\u1eadt kh\u00f4ng may, s\u1ef1 t\u1ed5ng h\u1ee3p c\u1ee7a s\u1ef1 th\u1ea5t b\u1ea1i!");
            return;
          case -209:
            UIManager.createDialogWithoutId("Kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 x\u00e2y d\u1ef1ng nh\u00e2n v\u1eadt");
            return;
          case -208:
            UIManager.createDialogWithoutId("Thi\u1ebfu nguy\u00ean li\u1ec7u,");
            return;
          case -207:
            UIManager.createDialogWithoutId("Thi\u1ebfu gi\u00e1 tr\u1ecb n\u0103ng l\u01b0\u1ee3ng");
            return;
          case -206:
            UIManager.createDialogWithoutId("V\u00e0ng \u00edt h\u01a1n");
            return;
          case -205:
            UIManager.createDialogWithoutId("Kh\u00f4ng x\u00e1c \u0111\u1ecbnh c\u00f4ng th\u1ee9c");
            return;
          case -204:
            PagedMenu list;
            CharacterData data;
            // On success, the entry under the list cursor is taken straight from Inventory.entries
            // and its first result name goes into the dialog. The trailing short then becomes the
            // new speedBonus before Inventory.recalculateAll runs. That short is read only when
            // the entry has equipment.
            if ((data = (CharacterData) Inventory.entries.elementAt((list = this.itemList).selected)) != null && data.equipment != null) {
              UIManager.showDialogWithFlag("B\u1ea1n \u0111\u00e3 th\u00e0nh c\u00f4ng trong c\u1ea3i ti\u1ebfn [" + data.equipment[0].name + "\u3011",
                  (short) -1, null, null, false, 2000);
              Player.instance.speedBonus = reader.readShort();
              Inventory.recalculateAll();
              return;
            }

            return;
          case -203:
            reader.readString();
            UIManager.showDialogWithFlag("C\u00f4ng th\u1ee9c c\u1ee7a b\u1ea1n l\u00e0 tr\u1ed1ng r\u1ed7ng", (short) -1, null, null, false, 2000);
            return;
          case -202:
            String name = reader.readString();
            UIManager.showDialogWithFlag("B\u1ea1n \u0111\u00e3 qu\u00ean m\u1ea5t c\u00f4ng th\u1ee9c: [" + name + "\u3011\u3002", (short) -1, null, null, false, 2000);
            return;
          case -201:
            UIManager.createDialogWithoutId("\u79d8\u65b9\u662fnull");
            return;
          case -200:
            UIManager.createDialogWithoutId("Kh\u00f4ng c\u00f3 b\u00ed m\u1eadt");
          default:
        }
      default:
    }
  }

  /**
   * Event -590 means the list has arrived in Inventory.entries: one row is built per entry and the
   * screen moves to the list view. Event -580 removes this screen's view, but only while it is in
   * mode 0.
   */
  public final void onEvent(int id, Object payload) {
    switch (id) {
      case -590:
        int next = 0;
        StringSlots[] slots;
        int total = (slots = new StringSlots[Inventory.entries.size()]).length;

        for (int i = 0; i < total; ++i) {
          CharacterData data = (CharacterData) Inventory.entries.elementAt(i);
          StringSlots slot = new StringSlots();
          // This is the same test as the chance line in paint. Entries whose gender is above
          // speedBonus keep a plain title, and the others get the markup prefix and suffix around
          // their name.
          if (Player.instance.speedBonus < data.gender) {
            slot.title = data.name;
          } else {
            slot.title = "/Y0xAAAAAA" + data.name + "y/";
          }

          slots[next] = slot;
          ++next;
        }

        this.itemList.setItems(slots);
        this.mode = 0;
        return;
      case -580:
        if (this.mode == 0) {
          UIManager.removeScreen(super.view);
        }
      default:
    }
  }
}
