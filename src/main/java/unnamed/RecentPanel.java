/*
 * Shows a titled, paged list of up to 10 recently added strings for pasting, newest first. The
 * history is static and shared by all instances; addHistory puts a string at the front. update
 * rebuilds the list from the history. release sends mode 8000 or 7000 to the listener for keys 9
 * and 10, passes input to the list, then clears all keys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RecentPanel extends UiScreen {
	private FrameWindow title;
	public PagedMenu list;
	private Widget2 listener;
	private static Vector history=new Vector();
	public RecentPanel() {
	}

	public RecentPanel(Widget2 ws) {
		this.listener = ws;
	}

	public final void tick() {
	}

	public final void setMode(final int mode) {
	}

	public final void paint(Graphics g) {
		title.paint(g);
		g.setColor(0xF5E2A8);
		list.paintAll(g);
	}

	public final void update() {
		title = new FrameWindow((byte) 38, "黏贴发言");
		list = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth,
				GraphicUtil.contentHeight, 2, buildHistoryItems());
        list.directNav = true;
    }
    
	public final void release() {
		if (KeyState.consumeKey(9, true) && this.listener != null) {
			this.listener.setMode(8000);
		}
		if (KeyState.consumeKey(10, true) && this.listener != null) {
			this.listener.setMode(7000);
		}
		list.handleInput();
		// Clearing the keys after the list has handled input keeps the same presses from reaching
		// other screens in this frame.
		KeyState.clearKeys();
	}
	public static void addHistory(String str)
	{
		history.insertElementAt(str, 0);
		if(history.size()>10)
		{
			// Keeps only the 10 newest entries and drops the oldest from the end.
			history.setSize(10);
		}
	}
	private static StringSlots[] buildHistoryItems() {
		StringSlots[] dis = new StringSlots[history.size()];
		for (int i = 0; i < history.size(); i++) {
			dis[i] = new StringSlots();
			// A null history entry still takes up a row; its title is left unset.
			if(history==null||history.elementAt(i)==null)
				continue;
			dis[i].title = String.valueOf(history.elementAt(i));
		}
		return dis;
	}
}
