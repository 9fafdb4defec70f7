/*
 * Offers three repair choices and sends a repair request for the chosen one. update pushes a Menu
 * with the codes 1850, 1860 and 1870 and disables player input; tick enables it again. setMode
 * maps a chosen code to a repair kind, checks the local inventory, and sends packet 104 with the
 * kind byte if there is something to repair; otherwise it shows a dialog for 3000 ms. Codes 0,
 * 1850, 1860 and 1870 close the screen at once; any other code returns without closing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RepairScreen extends UiScreen {
	private byte stage;

	static private byte KIND_WORN = 0;

	static private byte KIND_BAG = 1;

	static private byte KIND_ANY = 2;

	public final void update() {
		int[] prefixs = {1850, 1860, 1870};
		String[] texts = {"Sửa chữa của mình thiết bị", "Ba lô thiết bị sửa chữa", "Tất cả các thiết bị sửa chữa"};
		Menu menu = new Menu(prefixs, texts, this);
		UIManager.pushScreen(menu);
		Player.instance.disableInput();
	}

	public final void release() {
		// stage becomes 1 only when repairKind found nothing to repair; the screen then closes on
		// the next release.
		if (stage == 1) {
			closeScreen();
		}
	}

	public final void paint(Graphics g) {
	}

	public final void tick() {
		Player.instance.enableInput();
	}

	public final void setMode(int prefix) {
		switch (prefix) {
		case 0:
			break;
		case 1850:
			repairKind(KIND_WORN);
			break;
		case 1860:
			repairKind(KIND_BAG);
			break;
		case 1870:
			repairKind(KIND_ANY);
			break;
		default:
			return;
		}
		closeScreen();
	}

	private void repairKind(byte kind) {
		boolean bl = false;
		if (kind == 0) {
			bl = hasEquippedItem();
			if (!bl) {
				UIManager.createDialog("Cơ thể của bạn không được trang bị, bạn muốn tôi làm thế nào bạn sửa chữa nó!",3000);
			}
		} else if (kind == KIND_BAG) {
			bl = hasBagItem();
			if (!bl) {
				UIManager.createDialog("Thiết bị trong ba lô của bạn, bạn muốn tôi để sửa chữa những gì!",3000);
			}
		} else if (kind == KIND_ANY) {
			// The any-kind check passes if either the equipped or the bag check finds an item.
			bl = hasEquippedItem() || hasBagItem();
			if (!bl) {
				UIManager.createDialog("Bạn không có thiết bị, không cần tôi để sửa chữa của bạn.",3000);
			}
		}
		if (!bl) {
			stage = 1;
			return;
		}
		Packet fg = Packet.obtain((short) 104);
		fg.writeByte((int) kind);
		NetworkClient.send(fg);
	}

	private static boolean hasBagItem() {
		if (GameItemManager.ownedItems == null || GameItemManager.ownedItems.length == 0)
			return false;
		for (int i = 0; i < GameItemManager.ownedItems.length; i++) {
			GoodsInfo item = GameItemManager.ownedItems[i];
			// Bag items count only if they are wearable and have a positive count; equipped slots
			// need only a positive count.
			if (item != null && item.count > 0 && item.isWearable()) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasEquippedItem() {
		if (GameItemManager.slotItems == null || GameItemManager.slotItems.length == 0)
			return false;
		for (int i = 0; i < GameItemManager.slotItems.length; i++) {
			GoodsInfo item = GameItemManager.slotItems[i];
			if (item != null && item.count > 0) {
				return true;
			}
		}
		return false;
	}
}
