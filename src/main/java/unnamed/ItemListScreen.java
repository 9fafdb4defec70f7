/*
 * Keeps a server-fed list of UserInfo records and shows them in a paged menu, each with its
 * nickname and a label for the current one. update registers for opcodes 1511, 1513, 1515 and
 * 1517, sends request 1510 and builds the menu; tick unregisters them and re-enables input. The
 * replies append records, mark one current, remove one or clear the mark, and each rebuilds the
 * menu rows from the Vector. Command 11000 opens a four-action popup whose choices come back
 * through setMode and either send 1512, 1514 or 1516 with the selected record's rank or show its
 * motto.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends UiScreen implements TaskHandler {
	private PagedMenu menu;
	/**
	 * Menu rows are rebuilt from this Vector in the same order, which lets selectedItem use the
	 * menu cursor as a Vector index.
	 */
	private Vector items = new Vector(1);

	public final void onEvent(int i, Object obj) {
	
	}

	public final void handlePacket(PacketReader reader) {
		switch (reader.opcode) {

			case 1511 : {
				PacketReader packet = reader;
				ItemListScreen screen = this;
				byte count = 0;
				// The count byte is signed, so zero or less adds nothing, yet the menu is still
				// rebuilt and the loading dialog closed; records are appended to those already
				// held.
				if ((count = packet.readByte()) > 0) {
					for (int index = 0; index < count; index++) {
						UserInfo info = new UserInfo();
						info.rank = packet.readInt();
						info.gender = packet.readByte();
						info.nickname = packet.readString();
						info.motto = packet.readString();
						screen.items.addElement(info);
					}
				}

				if (screen.menu != null)
					screen.menu.setItems(screen.buildItems());
				UIManager.closeLoading();
				return;
			}

			case 1513 : {
				PacketReader packet = reader;
				ItemListScreen screen = this;

				int id = packet.readInt();
				Enumeration entries = screen.items.elements();

				while (entries.hasMoreElements()) {
					UserInfo entry;
					if ((entry = (UserInfo) entries.nextElement()) != null) {
						// Records whose rank matches the id get gender 1 and every other record
						// gets 0.
						if (entry.rank == id) {
							entry.gender = (byte) 1;
							continue;
						}
						entry.gender = (byte) 0;
					}

				}

				screen.menu.setItems(screen.buildItems());
				break;
			}

			case 1515 : {
				ItemListScreen screen = this;
				PacketReader packet = reader;

				int id = packet.readInt();
				Enumeration entries = screen.items.elements();

				while (entries.hasMoreElements()) {
					UserInfo entry = (UserInfo) entries.nextElement();

					if (null != entry && entry.rank == id) {
						// Removing during the enumeration is followed by break, so only the first
						// matching record is dropped.
						screen.items.removeElement(entry);
						break;
					}
				}

				screen.menu.setItems(screen.buildItems());
				return;
			}

			case 1517 : {
				PacketReader packet = reader;
				ItemListScreen screen = this;

				int id = packet.readInt();
				Enumeration entries = screen.items.elements();

				while (entries.hasMoreElements()) {
					UserInfo entry;
					if ((entry = (UserInfo) entries.nextElement()) != null) {
						if (entry.rank == id) {
							entry.gender = 0;
							break;
						}
					}
				}

				screen.menu.setItems(screen.buildItems());
				break;
			}

			default : {
				return;
			}
		}
	}

	private final StringSlots[] buildItems() {
		int size = 0;

		// Returns null rather than an empty array when there are no records, which paint then
		// treats as the empty case.
		if (null == items || (size = items.size()) == 0) return null;

		StringSlots[] result = new StringSlots[size];

		for (int index = 0; index < size; index++) {
			UserInfo info;
			StringSlots slots;
			(slots = new StringSlots()).allocSlots(3);

			if ((info = (UserInfo) items.elementAt(index)) != null) {
				slots.selected = info.rank;
				slots.setSlot(0, info.nickname);
				// Column 1 gets a fixed label only when gender is 1, else an empty string; the
				// third allocated slot is not filled here.
				slots.setSlot(1, info.gender == 1 ? "Hiện tại" : "");
				result[index] = slots;
			}
		}

		return result;
	}

	private FrameWindow title;

	public final void update() {
		title = new FrameWindow((byte) 39, "Tiêu đề quản lý");

		int listX = GraphicUtil.margin;
		int listY = GraphicUtil.bottomInset;
		int listWidth = GraphicUtil.contentWidth + 3;
		int listHeight = 160;
		int rowWidth = GraphicUtil.contentWidth;
		int rowHeight = 22;

		int[] x = {
				30, 180, 220
		};

		int[] colors = {
				0xFC9B02, 0x00FF00, 0xFC9B02
		};

		int[] sizes = {
				150, 40, 10
		};

		byte[] icons = {
				0, 0, 0
		};

		menu = new PagedMenu(listX, listY, listWidth, listHeight, rowWidth, rowHeight,
				buildItems(), this);
		menu.setColumnData(x, colors, sizes, icons);

		menu.showMarker = true;

		Player.instance.disableInput();
		// Handlers are registered before request 1510 goes out, so the 1511 reply finds them; tick
		// unregisters all four.
		MessageBus.registerHandler((short) 1511, this);
		MessageBus.registerHandler((short) 1513, this);
		MessageBus.registerHandler((short) 1515, this);
		MessageBus.registerHandler((short) 1517, this);

		Packet request;
		NetworkClient.send(request = Packet.obtain((short) 1510));

		UIManager.showMainScene();
	}

	public final void release() {
		if (menu != null)
			menu.handleInput();

		if (KeyState.consumeKey(10, true))
			closeScreen();

		KeyState.clearKeys();
		return;
	}

	private UserInfo selectedItem() {
		PagedMenu current = menu;
		int index;

		// Any cursor outside the Vector, including -1, gives null.
		if ((index = current.selected) < 0 || index >= items.size())
			return null;

		return (UserInfo) items.elementAt(index);
	}

	public final void paint(Graphics g) {
		title.paint(g);

		if (null != menu) {
			PagedMenu current = menu;

			if (current.items != null && current.items.length > 0) {
				menu.paint(g);

			} else
				GraphicUtil.drawPlainText(g, "Không có tiêu đề",
						GameScreen.centerX, GraphicUtil.bottomInset, 17);

			if (menu.pageCount > 1)
				TextRow.drawFrame(g, GameScreen.screenWidth >> 2,
						GraphicUtil.contentHeight + 5, menu.page,
						menu.pageCount);
		}

		return;
	}

	public final void tick() {
		MessageBus.unregisterHandler((short) 1511, this);
		MessageBus.unregisterHandler((short) 1513, this);
		MessageBus.unregisterHandler((short) 1515, this);
		MessageBus.unregisterHandler((short) 1517, this);
		Player.instance.enableInput();
	}

	public final void setMode(int i) {
		switch (i) {
			case 0 :
				title.setBaseFrame();
				break;

			case 2120 : {
				ItemListScreen screen = this;
				title.setBaseFrame();
				UserInfo item;

				if ((item = screen.selectedItem()) != null) {
					Packet request;

					(request = Packet.obtain((short) 1516)).writeInt(item.rank);
					NetworkClient.send(request);
					return;
				}

				break;
			}

			case 2170 : {
				ItemListScreen screen = this;
				title.setBaseFrame();
				UserInfo item;

				if ((item = screen.selectedItem()) != null) {
					Packet request;

					(request = Packet.obtain((short) 1512)).writeInt(item.rank);
					NetworkClient.send(request);
					return;
				}

				break;
			}

			case 2180 : {
				title.setBaseFrame();
				UserInfo item = selectedItem();

				if (item != null) {
					String motto = item.motto;

					UIManager.createDialogWithoutId(motto);
				}

				break;
			}

			case 2190 : {
				ItemListScreen screen = this;
				title.setBaseFrame();
				UserInfo item;

				if ((item = screen.selectedItem()) != null) {
					Packet request;

					(request = Packet.obtain((short) 1514)).writeInt(item.rank);
					NetworkClient.send(request);
					return;
				}

				break;
			}

			case 11000 : {
				ItemListScreen screen = this;
				title.setAltFrame();
				UserInfo item;

				if ((item = screen.selectedItem()) != null) {
					int[] actions = {
							2170, 2180, 2190, 2120
					};

					String[] labels = {
							"Việc sử dụng", "Xem", "Phế", "Dỡ dưới"
					};

					byte[] flags = {
							0, 0, 0, 0
					};

					// Gender 1 sets the flag of the first action, 2170, and gender 0 that of the
					// last, 2120; any other value sets none.
					if (item.gender == 1) {
						flags[0] = 1;

					} else if (item.gender == 0)
						flags[3] = 1;

					Menu popup;

					(popup = new Menu(actions, labels, screen, (byte) 0)).flags = flags;
					UIManager.pushScreen(popup);
					return;
				}
			}
		}

		return;
	}
}
