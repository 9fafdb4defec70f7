package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Browses a rumor tree held in the static npcs and currentNpc, which outlive this screen. A null
 * currentNpc means the top-level list.
 */
public final class RumorScreen extends BaseScreen implements Handler {
   private Banner titleBar;
   private ScrollMenu menu;
   public static Npc[] npcs;
   public static Npc currentNpc = null;
   private ScrollPanel textPanel;
   private NpcDialogState dialog = null;

   /**
    * The menu is built from currentNpc as it stands when the screen is created.
    */
   public RumorScreen() {
      ListItem[] items = buildItems();
      this.menu = new ScrollMenu(15, 160, 200, 260, 20, items);
   }

   public final void tick() {
      (GameContext.instance).enableInput();
      GameContext.checkTarget();
   }

   public final void setMode(int command) {
   }

   public final void paint(Graphics graphics) {
      int left = 30;
      int top = 60;
      this.titleBar.paint(graphics);
      if(currentNpc == null) {
         this.drawList("Dưới đây là tin đồn của NPC", npcs, left, top, graphics);
      } else {
         // Child lists are drawn without a header and 10 px lower than the top-level list.
         this.drawList("", currentNpc.children, left, (top = 70), graphics);
      }

      int color = 16114344;
      graphics.setColor(color);
      this.textPanel.paint(graphics);
      if(((NpcDialogState) this.dialog).model != null) {
         ((NpcDialogState) this.dialog).model.draw(graphics, 50, 110, false, false);
         color = 16554754;
         graphics.setColor(color);
         Collision.drawShadowText(graphics, this.dialog.text, 47, 120, 16554754, 0, 17);
      }

   }

   private void drawList(String header, Npc[] list, int left, int top, Graphics graphics) {
      int maxWidth = Config2.screenWidth - 60;
      graphics.setColor(16554754);
      TextDraw.drawWrapped(graphics, header, 30, top, maxWidth);
      if(list == null) {
         return;
      }

      graphics.setColor(16771584);
      this.menu.paintSelected(graphics);
   }

   public final void update() {
      // Needs an NpcDialogState as the current target; otherwise the screen closes at once.
      if(!(GameContext.target instanceof NpcDialogState)) {
         this.closeScreen();
      } else {
         this.dialog = (NpcDialogState)GameContext.target;
         this.titleBar = new Banner((byte)68, "");
         this.textPanel = new ScrollPanel();
         this.textPanel.setText(currentNpc.description);
         this.textPanel.x = (short)((Config2.designWidth >> 1) - 25);
         this.textPanel.y = 55;
         this.textPanel.width = (short)(Config2.designWidth - this.textPanel.x - 20);
         this.textPanel.height = 90;
      }
   }

   public final void release() {
      if(this.dialog == null) {
         this.closeScreen();
      } else {
         this.textPanel.advance();
         // Menu input runs before the select key is read, so selected already reflects this pass's
         // movement.
         this.menu.handleInput();
         if(KeyInput.consumeKey(10, true)) {
            this.closeScreen();
            return;
         }

         int selected = this.menu.selected;
         if(KeyInput.consumeKey(9, true) || KeyInput.consumeKey(4, true)) {
            if(currentNpc == null) {
               currentNpc = npcs[selected];
            } else {
               // A node with no children closes the screen instead of descending.
               if(currentNpc.children == null || currentNpc.children.length <= 0) {
                  this.closeScreen();
                  return;
               }

               currentNpc = currentNpc.children[selected];
               (this.menu).setSelected(0);
            }

            this.textPanel.setText(currentNpc.description);
            if(currentNpc.hasIcon) {
               Npc chosen;
               Npc root;
               // walk up to the top-level rumor
               for(chosen = root = currentNpc; root.parent != null; root = root.parent) {
                  ;
               }

               Packet packet;
               (packet = Packet.obtain((short)760)).writeInt(root.id);
               packet.writeInt(chosen.id);
               if(root.id == '\u04e8') {
                  packet.writeInt(this.dialog.slot);
               }

               PacketSender.send(packet);
            }

            // A leaf node ends the dialog. Any other node lists its children, or a single back
            // entry when it has none.
            if(currentNpc.leaf) {
               this.closeScreen();
               return;
            }

            (this.menu).setItems(buildItems());
         }

         KeyInput.clearKeys();
      }
   }

   private static ListItem[] buildItems() {
      ListItem[] items;
      int index;
      if(currentNpc != null && currentNpc.children != null && currentNpc.children.length != 0) {
         items = new ListItem[currentNpc.children.length];

         for(index = 0; index < items.length; ++index) {
            items[index] = new ListItem();
            (items[index]).mainText = currentNpc.children[index].name;
         }

         return items;
      } else {
         items = new ListItem[1];
         (items[0] = new ListItem()).mainText = "Quay trở lại";
         return items;
      }
   }

   public final void readData(PacketReader reader) {
   }

   public final void onEvent(int id, Object data) {
   }
}
