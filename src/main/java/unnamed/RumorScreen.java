/*
 * Lets the user browse a tree of NPC rumors, with the static currentNpc marking the node being
 * viewed and npcs holding the top level. update must run before paint and release: it stores the
 * TaskNode target and builds the title bar and text pager they use. On confirm, release moves
 * currentNpc to the chosen node and shows its description. For nodes flagged hasIcon it sends a
 * 760 packet with the root and chosen ids. It then closes on a leaf or refills the menu from the
 * new node's children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RumorScreen extends UiScreen implements TaskHandler {
   private FrameWindow titleBar;
   private PagedMenu menu;
   public static TreeNode[] npcs;
   public static TreeNode currentNpc = null;
   private TextPager textPanel;
   private TaskNode dialog = null;

   public RumorScreen() {
      // Built from currentNpc as it is when the screen is made; with no node or no children the
      // menu holds one back entry.
      StringSlots[] items = buildItems();
      this.menu = new PagedMenu(15, 160, 200, 260, 20, items);
   }

   /**
    * Hands input back to the player and rechecks its target.
    */
   public final void tick() {
      (Player.instance).enableInput();
      Player.checkTarget();
   }

   public final void setMode(int command) {
   }

   public final void paint(Graphics graphics) {
      int left = 30;
      int top = 60;
      this.titleBar.paint(graphics);
      // With no node chosen the list is labelled for the NPCs; inside a node the list starts ten
      // pixels lower with an empty header.
      if(currentNpc == null) {
         this.drawList("Dưới đây là tin đồn của NPC", npcs, left, top, graphics);
      } else {
         this.drawList("", currentNpc.children, left, (top = 70), graphics);
      }

      int color = 16114344;
      graphics.setColor(color);
      this.textPanel.paint(graphics);
      // dialog is set only by update, so this needs update to have run; model and tooltip are
      // drawn only when the target has a model.
      if(((TaskNode) this.dialog).model != null) {
         ((TaskNode) this.dialog).drawModel(graphics, 50, 110);
         color = 16554754;
         graphics.setColor(color);
         GraphicUtil.drawShadowText(graphics, this.dialog.tooltip, 47, 120, 16554754, 0, 17);
      }

   }

   private void drawList(String header, TreeNode[] list, int left, int top, Graphics graphics) {
      int maxWidth = GameScreen.screenWidth - 60;
      graphics.setColor(16554754);
      TextRenderer.drawText(graphics, header, 30, top, maxWidth);
      // A null list draws just the header and skips the menu.
      if(list == null) {
         return;
      }

      graphics.setColor(16771584);
      this.menu.paintSelected(graphics);
   }

   public final void update() {
      // Needs a TaskNode as the current target; otherwise the screen closes at once.
      if(!(Player.target instanceof TaskNode)) {
         this.closeScreen();
      } else {
         this.dialog = (TaskNode)Player.target;
         this.titleBar = new FrameWindow((byte)68, "");
         this.textPanel = new TextPager();
         // Reads currentNpc.description, so a node must be current when the screen opens.
         this.textPanel.setText(currentNpc.description);
         // The pager runs from 25 pixels left of the design centre to 20 pixels short of the right
         // edge; e.g. a 240-wide design gives x 95 and width 125.
         this.textPanel.x = (short)((GameScreen.designWidth >> 1) - 25);
         this.textPanel.y = 55;
         this.textPanel.width = (short)(GameScreen.designWidth - this.textPanel.x - 20);
         this.textPanel.height = 90;
      }
   }

   public final void release() {
      if(this.dialog == null) {
         this.closeScreen();
      } else {
         this.textPanel.advance();
         this.menu.handleInput();
         if(KeyState.consumeKey(10, true)) {
            this.closeScreen();
            return;
         }

         // selected indexes npcs at the top level and currentNpc.children below it.
         int selected = this.menu.selected;
         if(KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
            if(currentNpc == null) {
               currentNpc = npcs[selected];
            } else {
               // A node without children closes the screen on confirm instead of descending.
               if(currentNpc.children == null || currentNpc.children.length <= 0) {
                  this.closeScreen();
                  return;
               }

               // The menu selection is reset to the first row because the list is about to change
               // level.
               currentNpc = currentNpc.children[selected];
               (this.menu).setSelected(0);
            }

            this.textPanel.setText(currentNpc.description);
            // Only nodes flagged hasIcon report the choice to the server.
            if(currentNpc.hasIcon) {
               TreeNode chosen;
               TreeNode root;
               // walk up to the top-level rumor
               for(chosen = root = currentNpc; root.parent != null; root = root.parent) {
                  ;
               }

               // The packet holds the root id, then the chosen node's id; e.g. choosing node 7
               // under root 3 writes 3, then 7.
               Packet packet;
               (packet = Packet.obtain((short)760)).writeInt(root.id);
               packet.writeInt(chosen.id);
               // Only under the root whose id equals this literal is the dialog's slot appended as
               // a third int.
               if(root.id == '\u04e8') {
                  packet.writeInt(this.dialog.slot);
               }

               NetworkClient.send(packet);
            }

            // A leaf closes after its description and packet are handled; otherwise the menu is
            // refilled with the new node's children.
            if(currentNpc.leaf) {
               this.closeScreen();
               return;
            }

            (this.menu).setItems(buildItems());
         }

         // Keys are cleared after each handled call so no key state carries into the next one.
         KeyState.clearKeys();
      }
   }

   private static StringSlots[] buildItems() {
      StringSlots[] items;
      int index;
      // No node, null children and an empty array all fall back to a single back entry, so the
      // menu is never given an empty list.
      if(currentNpc != null && currentNpc.children != null && currentNpc.children.length != 0) {
         items = new StringSlots[currentNpc.children.length];

         for(index = 0; index < items.length; ++index) {
            items[index] = new StringSlots();
            (items[index]).title = currentNpc.children[index].name;
         }

         return items;
      } else {
         items = new StringSlots[1];
         (items[0] = new StringSlots()).title = "Quay trở lại";
         return items;
      }
   }

   public final void handlePacket(PacketReader reader) {
   }

   public final void onEvent(int id, Object data) {
   }
}
