/*
 * Builds an NPC list screen from SpriteManager.reserveList. update creates a PagedMenu with one
 * two-slot row per reserved sprite and a five-column layout, then prints each sprite's fields to
 * standard output. release, paint, tick and setMode do nothing.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class NpcScene extends UiScreen {

	private PagedMenu npcListView;


	public final void update() {
		// The four column arrays are parallel, so index i of each describes column i; e.g. column
		// 1 starts at x 90, is 20 wide and has type 1.
		int[] columnX = {20, 90, 110, 150, 185};
		byte[] columnType = new byte[]{0, 1, 0, 0, 0};
		int[] columnWidth = {55, 20, 40, 40, 40};
		int[] columnColor = {0xf5e2a8, 0x000000, 0xf5e2a8, 0xfc9b02, 0x000000};
		npcListView = new PagedMenu(GraphicUtil.margin-10, GraphicUtil.bottomInset, GraphicUtil.contentWidth+20, 170, GraphicUtil.lineHeight, buildNpcArray());
		npcListView.setColumnData(columnX, columnColor, columnWidth, columnType);

		SpriteObject pNode;
		Enumeration enumeration = SpriteManager.reserveList.elements();
		while(enumeration.hasMoreElements()){
			pNode = (SpriteObject)enumeration.nextElement();
			System.out.print("UISceneNPC.setup()" + pNode.extraX + pNode.tooltip);
			// Only entries of type 2 are cast to TaskNode, so that type must hold for
			// them.
			if (pNode.direction == 2){
				System.out.println(((TaskNode)pNode).hint);
			}			
		}
	}

	/**
	 * Each row gets two empty slots, and an empty reserveList gives an empty array.
	 */
	private static StringSlots[] buildNpcArray() {
		int npcSize = SpriteManager.reserveList.size();
		StringSlots[] menuItems = new StringSlots[npcSize];
		for (int i =0; i < npcSize; i++) {
            SpriteManager.reserveList.elementAt(i);
            StringSlots menuItem = new StringSlots();
            menuItem.allocSlots(2);
            menuItems[i] = menuItem;

		}
		return menuItems;
	}

	public final void release() {
	}

	public final void paint(Graphics g) {
	}

	public final void tick() {
	}

	public final void setMode(int logicLength) {
	}
}
