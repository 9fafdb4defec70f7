/*
 * Teleport list screen. update registers four message ids and builds the title and a three-column
 * PagedMenu. On its first call, release requests the list with opcode 790 and mapId, then handles
 * confirm and back keys each call. A 791 reply appends TeleportEntry rows and refreshes the menu,
 * and confirming sends 793 with mapId and the selected row. tick unregisters the same ids, sets
 * mapId to -1 and re-enables player input, so mapId must be set before the screen is used again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 驿站传送界面
 */
public final class TeleportScreen extends UiScreen implements TaskHandler {

	private FrameWindow title;
	public static int mapId;

	private PagedMenu list;

	/**
	 * 1 means the list has not been requested yet; release sets it to 2 after sending.
	 */
	private byte state = 1;
	
    /**
     * Each 791 reply appends rows and nothing clears them, so a repeated reply lists entries
     * twice.
     */
    private Vector entries = new Vector();

    private int titleX;
    
    private int titleY;

	/**
	 * Must register the same ids that tick unregisters.
	 */
	public final void update() {
		MessageBus.registerHandler((short) 791, this);
		MessageBus.registerHandler((short) 794, this);
		MessageBus.registerHandler((short) -920, this);
		MessageBus.registerHandler((short) -930, this);
		title = new FrameWindow((byte) 38,  "\u9a7f\u7ad9");
		titleY=70;
		titleX = 30;
		
		int ox = GraphicUtil.margin;
		int oy = GraphicUtil.bottomInset+20;
		int _listWidth = GraphicUtil.contentWidth+5;
		int _listHeight = GraphicUtil.contentHeight-100;
		int mimiu=20;
		
		list = new PagedMenu(ox,oy,_listWidth,_listHeight
				,mimiu
				, buildEntries()
				);
		// Columns start at x 30, 120 and 185 with widths 90, 60 and 50, all use arrangement 0, and
		// all share color 16773120.
		int[] columnPsotion = {30,120,185 };
		byte[] arrange=    {0,0,0};
		int[] ccolumnWidth = {90,60,50
		};
		int ch=16773120;
		int[] columnColor=    {ch,ch,ch};
		
		list.setColumnData(columnPsotion, columnColor, ccolumnWidth ,arrange);
		
	}

	public final void setMode(int v) {
		// Only 29000 and 11000 trigger a teleport request.
		if (v == 29000
				||
				v == 11000
				) {
			sendTeleport();
		}
	}
	
	public final void paint(Graphics g) {

		title.paint(g);
		
		int color=0xffea00;
		g.setColor(color);
		
		// The header is drawn 25 pixels above titleY, at y 45.
		drawString(g, "\u573a\u666f   -  \u9700\u91d1\u94b1   -  \u9700\u7b49\u7ea7", titleX,
				(titleY - 25)
				, 20);

		list.paint(g);
	}
	
	private void sendTeleport() {
		// list is null until update has run.
		if (list == null) {
			return;
		}
		final Packet w = Packet
				.obtain((short) 793);
		w.writeInt(mapId);
		// The selected row index is written as a single byte.
		w.writeByte(list.selected);
		NetworkClient.send(w);
	}

	public final void release() {
		// Runs only on the first call, so the list is requested once per screen.
		if (state == 1) {
			final Packet w = Packet.obtain((short) 790);
			w.writeInt(mapId);
			NetworkClient.send(w);
			state = 2;
			System.out.println("UITelepoint.update() request tele list.");
		}
		// Keys 9 and 4 both confirm, and key 10 closes the screen.
		if (KeyState.consumeKey(9, true)) {
			sendTeleport();
		} else if (KeyState.consumeKey(4, true)) {
			sendTeleport();
		}
		if (KeyState.consumeKey(10, true)) {
			closeScreen();
		}
		list.handleInput();
		// Clears keys the list left unconsumed so they do not carry into the next frame.
		KeyState.clearKeys();
	}

	public final void tick() {
		// mapId is static, so it must be set again before the next update.
		mapId = -1;
		MessageBus.unregisterHandler((short) 791, this);
		MessageBus.unregisterHandler((short) 794, this);
		MessageBus.unregisterHandler((short) -920, this);
		MessageBus.unregisterHandler((short) -930, this);
		Player.instance.enableInput();
		System.out.println("UITelepoint.destroy()");
	}

	private StringSlots[] buildEntries() {
		if (entries == null) {
			return null;
		}
		int size = entries.size();
		StringSlots[] it = new StringSlots[size];
		for (int i = 0; i < size; i++) {
			TeleportEntry t = (TeleportEntry)
			entries.elementAt(i);
			StringSlots item = new StringSlots();
			// Three columns: name, minLevel, maxLevel.
			item.allocSlots(3);
			item.setSlot(0, t.name);
			item.setSlot(1, String.valueOf(t.minLevel));
			item.setSlot(2, String.valueOf(t.maxLevel));
			it[i] = item;
		}
		return it;
	}

	public final void handlePacket(PacketReader reader) {
		switch (reader.opcode) {
		case (short) 791:
			final byte count = reader.readByte();
			for (int i = 0; i < count; i++) {
				final TeleportEntry it = new TeleportEntry();
				it.name = reader.readString();
				it.minLevel = reader.readShort();
				it.maxLevel = reader.readShort();
				entries.addElement(it);
			}
			// list must already exist, so update has to run before the 791 reply arrives.
			list.setItems(buildEntries());
			break;
		case (short) 794:
			closeScreen();
			break;
		}
	}

	public final void onEvent(int tag, Object content) {
		switch (tag) {
		// These two ids arrive through onEvent, not handlePacket.
		case -930:
			UIManager.createDialog("\u60a8\u4fee\u884c\u4e0d\u8db3\uff0c\u7b49\u60a8\u4fee\u884c\u591f\u4e86\u518d\u6765\u627e\u6211\u5427~" ,3000);
			break;
		case -920:
			UIManager.createDialog("\u60a8\u91d1\u94b1\u4e0d\u8db3\uff0c\u6211\u4e0d\u80fd\u9001\u60a8\u8fc7\u53bb~" ,3000);
			break;
		}
	}

}
