/*
 * Fetches a three-level list from the server and lets the user browse it: groups (Category), their
 * entries (Dialogue), and each entry's choices (MailTemplate). update registers for opcode 1540
 * and sends 1550; handlePacket fills items and clears loading. mode picks the level. release moves
 * the selection there and goes up or down a level through setMode2. paint draws that level's
 * current page with status labels and the selected row's text. Command 407 from setMode sends the
 * chosen index through MoveController and closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskListScreen extends UiScreen implements TaskHandler {
   /**
    * selectedItem, selectedSub and selectedLeaf index the group, entry and choice levels; mode 0,
    * 1 or 2 says which one is shown.
    */
   private int selectedItem = 0;
   private int selectedSub = 0;
   private int selectedLeaf = 0;
   private int mode = 0;
   private FrameWindow title;
   private TextPager textPanel;
   private MapLayer icon;
   private boolean loading = false;
   private String titleText;
   private Category[] items = null;

   public final void tick() {
      // Undoes the 1540 registration made in update before giving input back to the player.
      MessageBus.unregisterHandler((short)1540, this);
      Player.instance.enableInput();
   }

   public final void setMode(int command) {
      // At modes 0 and 1, commands 11000 and 29000 go one level deeper; at mode 2 they open the
      // choice menu, and 407 acts as well; other commands do nothing.
      switch(this.mode) {
      case 0:
         switch(command) {
         case 11000:
         case 29000:
            this.setMode2(1);
         default:
            return;
         }
      case 1:
         switch(command) {
         case 11000:
         case 29000:
            this.setMode2(2);
         default:
            return;
         }
      case 2:
         switch(command) {
         case 11000:
         case 29000:
            this.openSelected();
            return;
         case 407:
            // auto path-finding to the selected task
            MailTemplate task;
            // Acts only when a choice is selected: it sends that choice's index, clears
            // Player.target, then closes.
            if((task = this.getSelectedTask()) != null) {
               MoveController.sendEnterMap(task.index);
               Player.target = null;
               this.closeScreen();
            }
         default:
         }
      default:
      }
   }

   /**
    * The three selections must lie within their arrays; a null group or a null entry yields null.
    */
   private MailTemplate getSelectedTask() {
      Category group;
      if((group = this.items[this.selectedItem]) == null) {
         return null;
      } else {
         Dialogue sub;
         if((sub = group.entries[this.selectedSub]) == null) {
            return null;
         } else {
            return sub.choices[this.selectedLeaf];
         }
      }
   }

   private void openSelected() {
      MailTemplate task;
      // Only a choice with index above zero gets the menu, and only mode 2 builds a command, so
      // other modes push nothing.
      if((task = this.getSelectedTask()) != null && task.index > 0) {
         int[] commands = null;
         String[] labels = null;
         switch(this.mode) {
         case 2:
            commands = new int[]{407};
            labels = new String[]{"Tự động tìm đường"};
            break;
         default:
            break;
         }

         if(commands != null) {
            UIManager.pushScreen(new Menu(commands, labels, this, (byte)0));
         }

      }
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      fillRect(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      this.title.paint(graphics);
      // Until handlePacket has parsed a 1540 reply, only the waiting message is drawn, so items may
      // still be null here.
      if(this.loading) {
         graphics.setColor(16773120);
         graphics.drawString("Mạng là để có được dữ liệu, xin vui lòng kiên nhẫn", GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17);
      } else {
         switch(this.mode) {
         case 0: {
            // Mode 0 lists the groups themselves.
            int count = this.items.length;
            int listTop = GraphicUtil.bottomInset + GraphicUtil.lineHeight;
            int listBottom = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3);
            // perPage is how many lineHeight rows fit between listTop and listBottom.
            int perPage = computeSpacing(listTop, listBottom, GraphicUtil.lineHeight);
            // The arrow mark appears only when the groups need more than one page; e.g. 10 groups
            // at 7 per page need 2.
            if(ceilDiv(count, perPage) > 1) {
               GraphicUtil.drawArrowMark(graphics, (byte)1, GameScreen.designWidth >> 1, GraphicUtil.bottomInset, listBottom - listTop + 10);
            }

            int visible;
            // visible is the smaller of perPage and count: the rows in one full page.
            if(perPage > count) {
               visible = count;
            } else {
               visible = perPage;
            }

            // offsetY grows by lineHeight for each drawn row and sets that row's y below
            // bottomInset.
            int offsetY = 0;
            // first row of the page that holds the selection
            int first = (this.selectedItem / visible) * visible;
            // The page starts at a multiple of visible; e.g. with 7 visible, selectedItem 9 gives
            // first 7, so rows 7 to 13 are drawn, stopping early at count.
            if(this.selectedItem % visible == 0) {
               offsetY = 0;
            }

            graphics.setColor(16776960);
            int iconY = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3);
            this.icon.draw(graphics, GameScreen.centerX, iconY, 0, false);

            // The loop ends at the page size or at the last group, whichever comes first.
            for(int i = 0; i < visible && first + i < count; ++i) {
               graphics.setColor(16773120);
               Category group = this.items[first + i];
               int rowY = GraphicUtil.bottomInset + offsetY;
               // Anchor 20 is TOP|LEFT and 24 below is TOP|RIGHT, so names sit at the left margin
               // and status labels against the right.
               graphics.drawString(group.name, GraphicUtil.margin + 5, rowY, 20);
               int rightX = GameScreen.screenWidth - GraphicUtil.margin - 5;
               // flags -1, 0 and 1 each pick one of three status labels; any other value shows
               // none.
               switch(group.flags) {
               case -1:
                  graphics.drawString("Không mở cửa", rightX, rowY, 24);
                  break;
               case 0:
                  graphics.drawString("Chưa xong", rightX, rowY, 24);
                  break;
               case 1:
                  graphics.drawString("Hoàn thành", rightX, rowY, 24);
                  break;
               default:
                  break;
               }

               if(this.selectedItem == first + i) {
                  GraphicUtil.drawYellowFrame(graphics, GraphicUtil.margin - 6, rowY, GraphicUtil.contentWidth + 10, GraphicUtil.lineHeight);
               }

               // The pager is given the selected group's description during paint, so its text
               // follows the selection every frame.
               if(this.selectedItem == first + i) {
                  graphics.setColor(16773120);
                  this.textPanel.setText(group.description);
                  this.textPanel.paint(graphics);
               }

               offsetY += GraphicUtil.lineHeight;
            }
            break;
         }
         case 1: {
            // Mode 1 uses the same layout as mode 0 moved up 17 pixels, with the group name as
            // heading and the group's entries as rows one line below it.
            Category group = this.items[this.selectedItem];
            graphics.drawString(group.name, GraphicUtil.margin, GraphicUtil.bottomInset - 17, 20);
            int count = group.entries.length;
            int listTop = GraphicUtil.bottomInset + GraphicUtil.lineHeight - 17;
            int listBottom = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3) - 17;
            int perPage = computeSpacing(listTop, listBottom, GraphicUtil.lineHeight);
            if(ceilDiv(count, perPage) > 1) {
               GraphicUtil.drawArrowMark(graphics, (byte)1, GameScreen.designWidth >> 1, GraphicUtil.bottomInset - 17, listBottom - listTop + 10);
            }

            int visible;
            if(perPage > count) {
               visible = count;
            } else {
               visible = perPage;
            }

            int offsetY = 0;
            // visible is 0 when the group has no entries; this guard keeps the page maths from
            // dividing by zero.
            int first = visible == 0 ? 0 : (this.selectedSub / visible) * visible;
            if(visible == 0 || this.selectedSub % visible == 0) {
               offsetY = 0;
            }

            graphics.setColor(16776960);
            int iconY = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3);
            this.icon.draw(graphics, GameScreen.centerX, iconY, 0, false);

            for(int i = 0; i < visible && first + i < count; ++i) {
               graphics.setColor(16773120);
               Dialogue sub = group.entries[first + i];
               // Rows begin one lineHeight below the heading; e.g. bottomInset 40 and lineHeight
               // 20 put the first row at 43.
               int rowY = GraphicUtil.bottomInset + offsetY + GraphicUtil.lineHeight - 17;
               graphics.drawString(sub.speaker, GraphicUtil.margin + 5, rowY, 20);
               int rightX = GameScreen.screenWidth - GraphicUtil.margin - 5;
               switch(sub.flags) {
               case -1:
                  graphics.drawString("Không mở cửa", rightX, rowY, 24);
                  break;
               case 0:
                  graphics.drawString("Chưa xong", rightX, rowY, 24);
                  break;
               case 1:
                  graphics.drawString("Hoàn thành", rightX, rowY, 24);
                  break;
               default:
                  break;
               }

               if(this.selectedSub == first + i) {
                  GraphicUtil.drawYellowFrame(graphics, GraphicUtil.margin - 6, rowY, GraphicUtil.contentWidth + 10, GraphicUtil.lineHeight);
               }

               offsetY += GraphicUtil.lineHeight;
               if(this.selectedSub == first + i) {
                  graphics.setColor(16773120);
                  this.textPanel.setText(sub.text);
                  this.textPanel.paint(graphics);
               }
            }
            break;
         }
         case 2: {
            // Mode 2 lists the selected entry's choices under the entry's speaker; status comes
            // from each choice's type instead of flags.
            Category group = this.items[this.selectedItem];
            Dialogue sub = group.entries[this.selectedSub];
            graphics.drawString(sub.speaker, GraphicUtil.margin, GraphicUtil.bottomInset - 17, 20);
            int count = sub.choices.length;
            int listTop = GraphicUtil.bottomInset + GraphicUtil.lineHeight - 17;
            int listBottom = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3) - 17;
            int perPage = computeSpacing(listTop, listBottom, GraphicUtil.lineHeight);
            if(ceilDiv(count, perPage) > 1) {
               GraphicUtil.drawArrowMark(graphics, (byte)1, GameScreen.designWidth >> 1, GraphicUtil.bottomInset - 17, listBottom - listTop + 10);
            }

            int visible;
            if(perPage > count) {
               visible = count;
            } else {
               visible = perPage;
            }

            int offsetY = 0;
            int first = (this.selectedLeaf / visible) * visible;
            if(this.selectedLeaf % visible == 0) {
               offsetY = 0;
            }

            graphics.setColor(16776960);
            int iconY = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3);
            this.icon.draw(graphics, GameScreen.centerX, iconY, 0, false);

            for(int i = 0; i < visible && first + i < count; ++i) {
               graphics.setColor(16773120);
               MailTemplate task = sub.choices[first + i];
               int rowY = GraphicUtil.bottomInset + offsetY + GraphicUtil.lineHeight - 17;
               graphics.drawString(task.text, GraphicUtil.margin + 5, rowY, 20);
               int rightX = GameScreen.screenWidth - GraphicUtil.margin - 5;
               switch(task.type) {
               case -1:
                  graphics.drawString("Không mở cửa", rightX, rowY, 24);
                  break;
               case 0:
                  graphics.drawString("Chưa xong", rightX, rowY, 24);
                  break;
               case 1:
                  graphics.drawString("Hoàn thành", rightX, rowY, 24);
                  break;
               default:
                  break;
               }

               if(this.selectedLeaf == first + i) {
                  GraphicUtil.drawYellowFrame(graphics, GraphicUtil.margin - 6, rowY, GraphicUtil.contentWidth + 10, GraphicUtil.lineHeight);
               }

               offsetY += GraphicUtil.lineHeight;
               if(this.selectedLeaf == first + i) {
                  graphics.setColor(16773120);
                  // A choice's label, not its text, fills the pager.
                  this.textPanel.setText(task.label);
                  this.textPanel.paint(graphics);
               }
            }
            break;
         }
         default:
         }
      }
   }

   /**
    * The cases fall through: mode 0 resets both entry and choice selections and mode 1 only the
    * choice selection. So a deeper level opens at its first row, while going back keeps the
    * parent's selection.
    */
   private void setMode2(int newMode) {
      this.mode = newMode;
      switch(this.mode) {
      case 0:
         this.selectedSub = 0;
      case 1:
         this.selectedLeaf = 0;
      default:
      }
   }

   /**
    * Integer division drops a partial row; e.g. 145 pixels at 20 per line give 7.
    */
   private static int computeSpacing(int top, int bottom, int step) {
      return (bottom - top) / step;
   }

   /**
    * Rounds the quotient up; e.g. 10 items at 7 per page give 2 pages, and 14 give 2.
    */
   private static int ceilDiv(int value, int divisor) {
      int result;
      if(value % divisor == 0) {
         result = value / divisor;
      } else {
         result = value / divisor + 1;
      }

      return result;
   }

   /**
    * Registers for 1540 before sending request 1550, so a handler exists before the reply can
    * arrive. loading stays true until handlePacket runs.
    */
   public final void update() {
      this.textPanel = new TextPager();
      this.textPanel.x = (short)(GraphicUtil.margin - 2);
      // The pager starts one line below the icon's y; e.g. a 320-high screen with 20-pixel lines
      // gives 160 + 40 + 20 = 220.
      this.textPanel.y = (short)((GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 3) + GraphicUtil.lineHeight);
      this.textPanel.width = (short)GraphicUtil.contentWidth;
      this.textPanel.height = (short)GraphicUtil.contentHeight;
      // This height is the one that stays: half the screen minus an eighth minus three lines; e.g.
      // 320 high with 20-pixel lines gives 160 - 40 - 60 = 60.
      this.textPanel.height = (short)((GameScreen.screenHeight >> 1) - (GameScreen.screenHeight >> 3) - 3 * GraphicUtil.lineHeight);
      this.title = new FrameWindow((byte)37, "Trồng trọt tinh chế");
      // Bone 36 of the shared back model is used as the icon drawn under every list.
      this.icon = GameResources.backModel.bones[36];
      MessageBus.registerHandler((short)1540, this);
      NetworkClient.send(Packet.obtain((short)1550));
      this.loading = true;
   }

   /**
    * Wraps below zero to max; e.g. index 0 with max 4 gives 4.
    */
   private static int previousIndex(int index, int max) {
      if(--index < 0) {
         index = max;
      }

      return index;
   }

   /**
    * Wraps past max to 0; e.g. index 4 with max 4 gives 0.
    */
   private static int nextIndex(int index, int max) {
      if(++index > max) {
         index = 0;
      }

      return index;
   }

   public final void release() {
      int last = 0;
      Category group;
      Dialogue sub;
      switch(this.mode) {
      case 0:
         // last stays 0 while items is null, so up and down keep selectedItem at 0 until the reply
         // arrives.
         if(this.items != null) {
            last = this.items.length - 1;
         }

         // Each branch consumes its key and breaks, so at most one action runs per call.
         if(KeyState.consumeKey(10, true)) {
            this.closeScreen();
            break;
         }

         if(KeyState.consumeKey(0, true)) {
            this.selectedItem = previousIndex(this.selectedItem, last);
            break;
         }

         if(KeyState.consumeKey(1, true)) {
            this.selectedItem = nextIndex(this.selectedItem, last);
            break;
         }

         // Going into mode 1 needs a received list, and key 9 or 4 confirms.
         if(this.items == null || !KeyState.consumeKey(9, true) && !KeyState.consumeKey(4, true)) {
            break;
         }

         this.setMode2(1);
         break;
      case 1:
         group = this.items[this.selectedItem];
         last = group.entries.length - 1;
         // Here key 10 goes back a level instead of closing, and setMode2(0) clears the entry
         // selection.
         if(KeyState.consumeKey(10, true)) {
            this.setMode2(0);
            break;
         }

         if(KeyState.consumeKey(0, true)) {
            this.selectedSub = previousIndex(this.selectedSub, last);
            break;
         }

         if(KeyState.consumeKey(1, true)) {
            this.selectedSub = nextIndex(this.selectedSub, last);
            break;
         }

         // last is -1 for a group with no entries, which blocks going into mode 2.
         if(last < 0 || !KeyState.consumeKey(9, true) && !KeyState.consumeKey(4, true)) {
            break;
         }

         this.setMode2(2);
         break;
      case 2:
         sub = (group = this.items[this.selectedItem]).entries[this.selectedSub];
         last = sub.choices.length - 1;
         // Backing out with setMode2(1) clears the choice selection but keeps selectedSub.
         if(KeyState.consumeKey(10, true)) {
            this.setMode2(1);
            break;
         }

         if(KeyState.consumeKey(0, true)) {
            this.selectedLeaf = previousIndex(this.selectedLeaf, last);
            break;
         }

         if(KeyState.consumeKey(1, true)) {
            this.selectedLeaf = nextIndex(this.selectedLeaf, last);
            break;
         }

         if(!KeyState.consumeKey(9, true) && !KeyState.consumeKey(4, true)) {
            break;
         }

         // Confirming at mode 2 opens the same choice menu as commands 11000 and 29000.
         this.openSelected();
      }

      // The pager advances and keys are cleared after the switch on every call, whichever branch
      // ran.
      this.textPanel.advance();
      KeyState.clearKeys();
   }

   public final void onEvent(int eventId, Object eventData) {}

   public final void handlePacket(PacketReader reader) {
      // Fields are read in a fixed order that must match the sender. Per group: a skipped int,
      // name, description, a flags byte and an entry count. Per entry: a skipped int, speaker,
      // text, flags, a skipped int and a choice count. Per choice: a skipped int, text, label, two
      // skipped ints, type and index. The title string comes after all groups.
      switch(reader.opcode) {
      case 1540:
         // The count is a signed byte, so at most 127 groups fit; a negative value makes the array
         // allocation throw.
         byte groupCount = reader.readByte();
         this.items = new Category[groupCount];

         for(int i = 0; i < groupCount; ++i) {
            Category group = new Category();
            reader.readInt();
            group.name = reader.readString();
            group.description = reader.readString();
            group.flags = reader.readByte();
            Dialogue[] subs = new Dialogue[reader.readByte()];
            group.entries = subs;

            for(int j = 0; j < subs.length; ++j) {
               Dialogue sub = new Dialogue();
               reader.readInt();
               sub.speaker = reader.readString();
               sub.text = reader.readString();
               sub.flags = reader.readByte();
               reader.readInt();
               MailTemplate[] tasks = new MailTemplate[reader.readByte()];
               sub.choices = tasks;

               for(int k = 0; k < tasks.length; ++k) {
                  MailTemplate task = new MailTemplate();
                  reader.readInt();
                  task.text = reader.readString();
                  task.label = reader.readString();
                  reader.readInt();
                  reader.readInt();
                  task.type = reader.readByte();
                  task.index = reader.readInt();
                  tasks[k] = task;
               }

               group.entries[j] = sub;
            }

            this.items[i] = group;
         }

         this.titleText = reader.readString();
         // loading is cleared last, so paint switches to the lists only once items and the title
         // are both filled.
         this.title.text = this.titleText;
         this.loading = false;
      }

   }
}
