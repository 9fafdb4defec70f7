package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class NpcScene extends BaseScreen {

	private ScrollMenu npcListView;


	public final void update() {
		// These four arrays run in parallel, so index i of each describes the same one of the five
		// columns.
		int[] columnX = {20, 90, 110, 150, 185};
		byte[] columnType = new byte[]{0, 1, 0, 0, 0};
		int[] columnWidth = {55, 20, 40, 40, 40};
		int[] columnColor = {0xf5e2a8, 0x000000, 0xf5e2a8, 0xfc9b02, 0x000000};
		npcListView = new ScrollMenu(GameCanvas.margin-10, GameCanvas.bottomInset, GameCanvas.contentWidth+20, 170, GameCanvas.lineHeight, buildNpcArray());
		npcListView.setColumnData(columnX, columnColor, columnWidth, columnType);

		SpriteObject pNode;
		Enumeration enumeration = GameWorld.reserveList.elements();
		while(enumeration.hasMoreElements()){
			pNode = (SpriteObject)enumeration.nextElement();
			System.out.print("UISceneNPC.setup()" + pNode.extraX + pNode.tooltip);
			// Only entries with npcType 2 are cast to NpcDialogState, so that type must hold for
			// them.
			if (pNode.npcType == 2){
				System.out.println(((NpcDialogState)pNode).hint);
			}			
		}
	}

	/**
	 * The returned array has one slot per entry in reserveList.
	 */
	private static ListItem[] buildNpcArray() {
		int npcSize = GameWorld.reserveList.size();
		ListItem[] menuItems = new ListItem[npcSize];
		for (int i =0; i < npcSize; i++) {
            GameWorld.reserveList.elementAt(i);
            ListItem menuItem = new ListItem();
            menuItem.allocSlots(2);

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
