/*
 * Skill screen showing three rows of skill icons, filled by SkillHandler cast types 1, 0 and 2
 * into skillList, passiveList and bookList. update builds the layout, disables player input and
 * registers four server message codes, and tick undoes both. Each release reads keys to switch
 * rows, move the selection, open an action menu or send a use request. paint redraws all rows, the
 * selected item's name in detailPanel and the energy value. Menu choices and dialog replies return
 * through setMode and onEvent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel extends UiScreen implements Callback, TaskHandler {
	private int left;

	private int top;

	private int width;

	/**
	 * colX and rowY form a drawing cursor: paint resets rowY, renderTab moves it down per row and
	 * resets colX, and renderItem steps colX right per item.
	 */
	private int colX;

	private int rowY;

	private Vector skillList;

	private Vector passiveList;

	private Vector bookList;

	private int selectedIndex;

	/**
	 * 0, 1 or 2, selecting skillList, passiveList or bookList for input, highlighting and
	 * getSelectedSkill.
	 */
	private byte activeTab;

	/**
	 * colX restarts here after passing scrollLimit; update sets this to 50 and scrollLimit to
	 * screen width minus 50, so 190 on a 240-pixel screen.
	 */
	private int scrollStart;

	private int scrollLimit;

	private Image cellBackground;

	private FrameWindow tabPanel;

	private Image pointsIcon;

	private TextPager detailPanel;

	private Image decorImage;

	/**
	 * Reverses update: re-enables player input and unregisters the four message handlers.
	 */
	public final void tick() {
		Player.instance.enableInput();
		MessageBus.unregisterHandler((short) -700, this);
		MessageBus.unregisterHandler((short) -770, this);
		MessageBus.unregisterHandler((short) -780, this);
		MessageBus.unregisterHandler((short) -790, this);
	}

	public final void setMode(int code) {
		if (code == 580) {
			useSelectedSkill();
		} else if (code == 590) {
			int count;
			// With no item 1700 the shop prompt opens; otherwise a confirm dialog with code 27
			// appears, which onEvent answers by requesting a skill refresh.
			if ((count = GameItemManager.countItems((byte) 0, 1700)) <= 0) {
				TeamManager
						.promptShopPurchase(
				"您身上的/Y0x00ff00清露洗髓散y/不足， 不能重置人物技能",
				new int[] { 0, 1700 });
				} else {
				UIManager
						.showDialogDefault(
				"重置人物角色技能将消耗/Y0x00ff00清露洗髓散×1y/，您是否继续？",
				(short) 27, null, this, true);
			}
		} else if (code == 600) {
			UIManager.openUI("UISetShortCut");
			} else if (code == 19000) {
			loadSkillLists();
		}
		// These codes leave this screen for another UI; the earlier chain matches none of them.
		if (code == 21000) {
			closeScreen();
			UIManager.openUI("UIKnapsack");
			return;
			} else if (code == 22000) {
			closeScreen();
			UIManager.openUI("Equip");
				return;
		}
		if (code == 20000) {
			closeScreen();
			UIManager.openUI("UIRoleAttr");
				return;
		}
		// Code 0 toggles tabPanel; release also toggles it when pushing the action menu.
		if (code == 0) {
			tabPanel.toggle();
		}
	}

	private void useSelectedSkill() {
		SkillInfo skill;
		if ((skill = getSelectedSkill()) == null) {
			System.out.println("Trống kỹ năng!");
		} else {
			Packet pkt;
			(pkt = Packet.obtain((short) 23)).writeInt((skill.skillId << 16) + skill.level);
			NetworkClient.send(pkt);
		}
	}

	/**
	 * Returns null when activeTab is outside 0..2 or the passive or book row has no item at
	 * selectedIndex.
	 */
	private SkillInfo getSelectedSkill() {
		SkillInfo skill = null;
		if (activeTab == 0) {
			skill = (SkillInfo) skillList.elementAt(selectedIndex);
		} else if (activeTab == 1) {
			if (selectedIndex >= 0 && selectedIndex < passiveList.size()) {
				skill = (SkillInfo) passiveList.elementAt(selectedIndex);
			}
		} else if (activeTab == 2) {
			if (selectedIndex >= 0 && selectedIndex < bookList.size()) {
				skill = (SkillInfo) bookList.elementAt(selectedIndex);
			}
		}
		return skill;
	}

	public final void paint(Graphics graphics) {
		tabPanel.paint(graphics);
		// rowY must restart at 0 because each renderTab call adds to it, placing rows one cell
		// height plus 9 pixels apart.
		rowY = 0;
		graphics.setColor(0);
		renderTab(graphics, (byte) 0);
		graphics.setColor(0);
		renderTab(graphics, (byte) 1);
		graphics.setColor(0);
		renderTab(graphics, (byte) 2);
		drawString(graphics, "Các điểm:", 76, 129, 20);
		GraphicUtil.drawPointBox(graphics, pointsIcon, 168, 132, 30);
		// Energy is drawn red when it is 0 and in another colour otherwise.
		if (Player.instance.energy == 0) {
		GraphicUtil.applyColor(graphics, 16711680);
		} else {
		GraphicUtil.applyColor(graphics, 7929600);
		}
		drawString(graphics, new StringBuffer().append(" ").append(Player.instance.energy).toString(), 182,
				130, 17);
	}

	private void renderTab(Graphics graphics, byte tab) {
		colX = 5;
		rowY += SpriteDrawer.cellHeight + 12 - 3;
		int color = 16771584;
		graphics.setColor(color);
		if (tab == 0) {
			drawString(graphics, "Sáng kiến:", left, this.top + rowY, 20);
			// Items start at scrollStart + 5, to the right of the row label drawn at left.
			colX += scrollStart;
			renderItems(graphics, tab, skillList);
		} else if (tab == 1) {
			drawString(graphics, "Bị động:", left, this.top + rowY, 20);
			colX += scrollStart;
			renderItems(graphics, tab, passiveList);
		} else if (tab == 2) {
			drawString(graphics, "Sách:", left, this.top + rowY, 20);
			colX += scrollStart;
			renderItems(graphics, tab, bookList);
		}
	}

	private void renderItems(Graphics graphics, byte tab, Vector items) {
		if (items == null) {
			return;
		}
		int size = items.size();
		for (int i = 0; i < size; i++) {
			// At most five items per row. Inactive rows, and the active row with a selection below
			// 5, show items 0..4; otherwise the window ends at the selection, so selectedIndex 7
			// shows items 3..7.
			if (tab == activeTab) {
				if (selectedIndex >= 5) {
					if (i < selectedIndex - 5 + 1) {
						continue;
					}
					if (i > selectedIndex) {
						return;
					}
				} else if (i == 5) {
					return;
				}
			} else if (i == 5) {
				return;
			}
			SkillInfo item = (SkillInfo) items.elementAt(i);
				// Only the selected item feeds detailPanel, so its text follows the selection on
				// every paint.
				if (activeTab == tab && i == selectedIndex) {
					renderItem(graphics, item, true);
					detailPanel.setText(item.displayName);
					detailPanel.paint(graphics);
					} else {
						renderItem(graphics, item, false);
				}
		}
	}

	private void renderItem(Graphics graphics, SkillInfo item, boolean selected) {
		int x = this.left + colX - 2;
		int y = top + rowY - 2;
		UiScreen.drawImage(graphics, cellBackground, x, y, 20);
		// A level above 0 that equals tier gets the plain icon plus decorImage anchored
		// bottom-right (40) at the cell corner; any other level gets the framed icon showing
		// canLearn and level.
		if (item.level > 0 && item.level == item.tier) {
			SpriteDrawer.drawSprite((byte) 1, graphics, this.left + colX, top + rowY, -1, 0,
					item.rank, true);
			if (decorImage != null) {
				drawImage(graphics, decorImage, left + colX + SpriteDrawer.cellWidth + 2, top
					+ rowY + SpriteDrawer.cellHeight + 2, 40);
			}
		} else {
				SpriteDrawer.drawFramedSprite((byte) 1, graphics, this.left + colX, top + rowY, -1, 0,
						item.rank, item.canLearn, (byte) item.level);
		}
		if (selected) {
			Sprite sprite;
			(sprite = GameResources.getFrame(8)).drawFrame(graphics, this.left + colX - 1, top + rowY - 1, 20, false);
			sprite.advance();
		}
		if (item.canLearn && item.level == 0) {
			SpriteDrawer.drawLabelAt(graphics, this.left + colX + SpriteDrawer.cellWidth, top + rowY
					+ SpriteDrawer.cellHeight, (byte) item.level);
		}
		// Advances one cell width plus 7 pixels; past scrollLimit, colX wraps to scrollStart.
		colX += SpriteDrawer.cellWidth + 10 - 3;
		if (colX > scrollLimit) {
			colX = scrollStart;
		}
	}

	public final void update() {
		loadSkillLists();
		left = 23;
		top = 28;
		width = GameScreen.screenWidth;
		colX = 0;
		rowY = 0;
		scrollStart = 50;
		scrollLimit = width - scrollStart;
		// Input stays disabled until tick re-enables it.
		Player.instance.disableInput();
		byte[] tabIds = { 0, 2, 5, 6 };
		tabPanel = new FrameWindow(tabIds, (byte) 3, "Kỹ năng Danh sách", this);
		tabPanel.autoMode = true;
		tabPanel.text = "1,3,7,9 có thể chuyển đổi các tab, bấm OK để nâng cấp kỹ năng.";
		detailPanel = new TextPager();
		detailPanel.x = 24;
		detailPanel.y = 155;
		detailPanel.width = 200;
		detailPanel.height = 135;
		decorImage = GameResources.getSheet(10).getFrame(16);
		SpriteSheet sheet = UiScreen.loadBlz("publicImg");
		pointsIcon = sheet.getFrame(0);
		sheet.releaseAll();
		cellBackground = GameResources.sheets[0].getFrame(0);
		MessageBus.registerHandler((short) -700, this);
		MessageBus.registerHandler((short) -770, this);
		MessageBus.registerHandler((short) -780, this);
		MessageBus.registerHandler((short) -790, this);
	}

	private void loadSkillLists() {
		skillList = SkillHandler.getSkillsByCastType((byte) 1);
		passiveList = SkillHandler.getSkillsByCastType((byte) 0);
		bookList = SkillHandler.getSkillsByCastType((byte) 2);
	}

	public final void release() {
		tabPanel.update();
		// Row and selection keys are ignored while skillList is null or empty; key 10 still closes
		// the screen.
		if (skillList != null && skillList.size() > 0) {
			boolean consumePrev = true;
			int keyPrev = 0;
			if (KeyState.consumeKey(0, consumePrev)) {
				activeTab--;
			}
			boolean consumeNext = true;
			int keyNext = 1;
			if (KeyState.consumeKey(1, consumeNext)) {
				activeTab++;
			}
			if (activeTab < 0) {
				activeTab = 2;
			}
			if (activeTab > 2) {
				activeTab = 0;
			}
			boolean consumeUp = true;
			int keyUp = 2;
			if (KeyState.consumeKey(2, consumeUp)) {
				selectedIndex--;
			}
			boolean consumeDown = true;
			int keyDown = 3;
			if (KeyState.consumeKey(3, consumeDown)) {
				selectedIndex++;
			}
			// The index is wrapped by the newly active list's size but not reset on a row change:
			// index 6 moving to a four-item row fails 6 < 4 and becomes 0, and -1 there becomes 3.
			// An empty list leaves -1, so getSelectedSkill returns null for rows 1 and 2.
			if (activeTab == 0) {
				if (selectedIndex < 0) {
					selectedIndex = skillList.size() - 1;
				}
				if (selectedIndex >= skillList.size()) {
					selectedIndex = 0;
				}
			} else if (activeTab == 1) {
				if (selectedIndex < 0) {
					selectedIndex = passiveList.size() - 1;
				}
				if (selectedIndex >= passiveList.size()) {
					selectedIndex = 0;
				}
			} else if (activeTab == 2) {
				if (selectedIndex < 0) {
					selectedIndex = bookList.size() - 1;
				}
				if (selectedIndex >= bookList.size()) {
					selectedIndex = 0;
				}
			}
			boolean consumeAction = true;
			int keyAction = 9;
			if (KeyState.consumeKey(9, consumeAction)) {
				SkillInfo skill;
				if ((skill = getSelectedSkill()) != null) {
					// A learnable skill below its tier gets upgrade (learn at level 0), shortcut
					// and reset; any other gets only shortcut and reset, with ids matching labels
					// position by position.
					int[] ids = { 580, 600, 590 };
					String[] labels = { "Nâng cấp", "Hãy để các phím tắt", "Giặt điểm" };
					if (skill.level != skill.tier && skill.canLearn) {
						if (skill.level == 0) {
							labels = new String[] { "Học tập", "Hãy để các phím tắt", "Giặt điểm" };
						} else {
							labels[0] = "Nâng cấp";
						}
					} else {
						ids = new int[] { 600, 590 };
						labels = new String[] { "Hãy để các phím tắt", "Giặt điểm" };
					}
					Menu menu;
					UIManager.pushScreen(menu = new Menu(ids, labels, this, (byte) 0));
					tabPanel.toggle();
				}
			}
			boolean consumeUse = true;
			int keyUse = 4;
			// Key 4 sends the use request directly, without the menu.
			if (KeyState.consumeKey(4, consumeUse)) {
				useSelectedSkill();
			}
		}
		boolean consumeBack = true;
		int keyBack = 10;
		if (KeyState.consumeKey(10, consumeBack)) {
			closeScreen();
		}
		detailPanel.advance();
		// Discards any keys not consumed this frame.
		KeyState.clearKeys();
	}

	/**
	 * Dialog callback; only a confirmed code 27, the reset prompt, acts.
	 */
	public final void onEvent(boolean confirmed, int code, Object data) {
		if (confirmed) {
						switch (code) {
				case 27:
					SkillHandler.requestSkillRefresh();
				break;
			}
		}
	}

	public final void onEvent(int code, Object data) {
		// Codes -790, -780 and -770 show failure dialogs; -700 passes 19000 to
		// UIManager.dispatchKey, a code setMode handles by reloading the three lists.
		switch (code) {
			case -790:
			{
				UIManager.createDialogWithoutId("Không có đủ điểm kỹ năng");
				break;
			}
			case -780:
			{
				UIManager.createDialogWithoutId("không đủ cấp học");
				return;
			}
			case -770:
			{
				UIManager.createDialogWithoutId("Kỹ năng đầy đủ mức độ");
				return;
			}
			case -700:
				UIManager.dispatchKey(19000);
			return;
		}
	}

	public final void handlePacket(PacketReader packet) {

	}
}
