/*
 * Runs the inventory screen: an equipment panel of twelve slots over a background image, a
 * scrollable bag grid below it, and a command bar. update prepares the layout tables, registers
 * this object for server messages and blocks game input, and tick undoes both, so the two belong
 * together as open and close. release runs each frame: it builds the slot views once
 * GameItemManager holds data, then routes keys by mode between the grid and the equipment cursor.
 * Menu choices come back to setMode as action codes, which mostly send request packets or open
 * other UIs. Replies arrive through handlePacket and the onEvent methods, which rebuild views or
 * show dialogs, while refreshSelection keeps StatBonus equal to the stat change of the highlighted
 * bag item for paint to draw.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BagScreen extends UiScreen implements Callback, TaskHandler {
	/**
	 * Design size minus 2, set in update; height places the bag grid, width sizes it, and width /
	 * 2 + 10 is where the stat bonuses are drawn.
	 */
	private int width, height;
	/**
	 * Bag slot views from GameItemManager; null until ownedItems is loaded, and set back to null
	 * by event -900, after which release rebuilds the grid.
	 */
	private Slot[] bagItems;
	/**
	 * Equipped slot views, fetched in release once GameItemManager.slotItems exists, and drawn
	 * over the equipment slots in paint.
	 */
	private Slot[] equippedItems;
	private byte mode = 0; // 0, 背包物品列表 1, 穿着的物品槽 2, 选择项状态
	private FrameWindow commandBar;
	private Image bagImage;
	/**
	 * Names shown in the tip box for empty equipment slots, indexed like slotPositions.
	 */
	private String[] slotNames;
	/**
	 * Sprite frame for each empty equipment slot, indexed like slotPositions; entry 7 is
	 * overwritten in update from the player's subIndex.
	 */
	private byte[] slotOrder;
	/**
	 * Label and anchor of the tip box beside the cursor slot; set inside paint's slot loop and
	 * drawn later in the same paint, after the grid.
	 */
	private String tipText;
	private int tipX, tipY;
	private ItemGridPanel itemList;

	/**
	 * Equipment slot under the cursor in mode 1, used as an index into both slotPositions and
	 * GameItemManager.slotItems.
	 */
	private int cursorSlot;
	/**
	 * One x,y pair per equipment slot: slots 0 to 2 form the top row, 3 to 8 three rows of left
	 * and right, and 9 to 11 the bottom row; the cursor moves in release follow this layout.
	 */
	private int[][] slotPositions;
	/**
	 * Bag index chosen as the source of a move, or -1 when there is none; set by action 493 and
	 * cleared when handlePacket receives opcode 109.
	 */
	private int swapIndex;
	/**
	 * True while detailPanel is drawn on top of everything; release clears it as soon as a key is
	 * down.
	 */
	private boolean showingDetail;
	private ItemInfoPanel detailPanel;

	/**
	 * Close step that pairs with update: it returns input and unregisters the same 21 message
	 * codes update registered, so a code added to one list must be added to the other or this
	 * handler stays registered.
	 */
	public final void tick() {
		Player.instance.enableInput();
		
		// 取消所有消息处理器
		MessageBus.unregisterHandler((short) 650, this);
		MessageBus.unregisterHandler((short) -900, this);
		MessageBus.unregisterHandler((short) -800, this);
		MessageBus.unregisterHandler((short) -1100, this);
		MessageBus.unregisterHandler((short) 109, this);
		MessageBus.unregisterHandler((short) 600, this);
		MessageBus.unregisterHandler((short) -420, this);
		MessageBus.unregisterHandler((short) -421, this);
		MessageBus.unregisterHandler((short) -430, this);
		MessageBus.unregisterHandler((short) -432, this);
		MessageBus.unregisterHandler((short) -434, this);
		MessageBus.unregisterHandler((short) -730, this);
		MessageBus.unregisterHandler((short) -13, this);
		MessageBus.unregisterHandler((short) -450, this);
		MessageBus.unregisterHandler((short) -452, this);
		MessageBus.unregisterHandler((short) -451, this);
		MessageBus.unregisterHandler((short) -100, this);
		MessageBus.unregisterHandler((short) -750, this);
		MessageBus.unregisterHandler((short) -760, this);
		MessageBus.unregisterHandler((short) -435, this);
		MessageBus.unregisterHandler((short) -60, this);
		GameController.inputEnabled = true;
	}

	/**
	 * Dispatches action codes from the command bar and context menus. 20000, 22000 and 23000
	 * replace this screen with another UI, 21000 is ignored and 0 only toggles the command bar.
	 * Switch cases that break fall through to a command bar toggle at the end, while 12000, 13000
	 * and 14000 return before it.
	 */
	public final void setMode(int action) {
		// 路由带到页面
		if (action == 20000) {
			this.closeScreen();
			UIManager.openUI("UIRoleAttr");
			return;
		}

		if (action == 22000) {
			this.closeScreen();
			UIManager.openUI("Equip");
			return;
		}

		if (action == 21000)
			return;

		if (action == 23000) {
			this.closeScreen();
			UIManager.openUI("UISkill");
			return;
		}

		if (action == 0) {
			commandBar.toggle();
			return;
		}

		switch (action) {
			case 430:
				this.useSelected();
				break;
			case 433:
				UIManager.openUI("UISetShortCut");
				break;
			case 440: {
				// The grid index is narrowed to a byte; a negative value means nothing is
				// selected, and the action stops with a dialog.
				byte selectedSlot = (byte) this.itemList.selectedIndex;
				if (selectedSlot < 0) {
					UIManager.createDialog("Không được chọn mục!", -1);
					break;
				}
				
				Slot slot = this.bagItems[selectedSlot];
				if (slot.index < 0) {
					UIManager.createDialog("Xin vui lòng chọn các mục!", -1);
				}
				
				GameItemManager.useOwnedItem(selectedSlot);
				break;
			}

			// Discard: a wearable item whose extraValue maps to a StarInfo with descriptions, or
			// any item with quality above zero, first asks for confirmation under code 60.
			// onEvent(boolean, ...) then makes the same requestItemInfo call that plain items get
			// at once.
			case 450: {
				byte selectedSlot = (byte) this.itemList.selectedIndex;
				if (selectedSlot >= 0 && selectedSlot < GameItemManager.ownedItems.length) {
					GoodsInfo item = GameItemManager.ownedItems[selectedSlot];
					if (item == null) {
						break;
					}

					if (item.isWearable()) {
						
						StarInfo starInfo = (StarInfo) GameItemManager.bonusByItemId.get(new Integer(item.extraValue));
						if (starInfo != null && starInfo.descriptions.size() > 0) {
							UIManager.showDialogDefault("/Y" + GoodsInfo.getQualityHex(item.quality) + item.itemName + 
									"y/上面可还有珍贵的宝石呢，您确定要丢弃它么？", (short) 60, (Object) null, this, true);
							break;
						}
					}

					if (item.quality > 0) {
						UIManager.showDialogDefault("/Y" + GoodsInfo.getQualityHex(item.quality) + item.itemName + 
								"y/是很稀有的物品，您确定要丢弃它么？", (short) 60, (Object) null, this, true);
						break;
					}

					this.requestItemInfo();
				}
				break;
			}
			case 460: {
				byte selectedSlot = (byte) this.itemList.selectedIndex;
				if (selectedSlot >= 0 && selectedSlot < GameItemManager.ownedItems.length) {
					GoodsInfo item = GameItemManager.ownedItems[selectedSlot];
					// Stackable items, and items whose slotIndex is not 2, are equipped straight
					// away; others ask first under code 70 with the bag index boxed as a Byte,
					// which onEvent(boolean, ...) unboxes for equipItem.
					if (item.stackable || item.slotIndex != 2) {
						this.equipItem(selectedSlot);
						break;
					}

					UIManager.showDialogWithFlag("Thiết bị ràng buộc lắp ráp, bạn chắc chắn rằng lắp ráp?", (short) 70,
							new Byte(selectedSlot), this, true, -1);
				}
				break;
			}
			// Unequip: sends opcode 99 with the cursor slot, and only when that slot holds an
			// item.
			case 470: {
				if (GameItemManager.slotItems != null) {
					GoodsInfo selectedItem = GameItemManager.slotItems[this.cursorSlot];
					if (selectedItem != null) {
						Packet unwearRequest = Packet.obtain((short) 99);
						unwearRequest.writeByte(this.cursorSlot);
						NetworkClient.send(unwearRequest);
					}
				}
				break;
			}
			case 12000:

				this.useSelected();
				return;
			// Second press of a move. With no source yet it opens the menu, pressing the source
			// cell again cancels, and any other cell sends opcode 108 with source then target;
			// swapIndex stays set until opcode 109 arrives.
			case 13000: {
				if (this.swapIndex < 0) {
					this.showContextMenu();
				} else if (this.itemList.selectedIndex == this.swapIndex) {
					this.swapIndex = -1;
					this.itemList.highlightIndex = -1;
				} else {
					Packet swapRequest = Packet.obtain((short) 108);
					swapRequest.writeByte(this.swapIndex);
					swapRequest.writeByte(this.itemList.selectedIndex);
					NetworkClient.send(swapRequest);
				}
				return;
			}
			// Recomputes the bonus preview from a cleared state for the current selection.
			case 14000:

				StatBonus.instance.reset();
				this.refreshSelection();
				return;
			case 490: {
				// Sends opcode 106 with an empty body.
				Packet closeRequest = Packet.obtain((short) 106);
				NetworkClient.send(closeRequest);
				break;
			}

			// First press of a move: the selected cell becomes the source only if it holds an item
			// with a positive count; otherwise any earlier source and its highlight are cleared.
			case 493: {
				if (this.itemList.getSelectedItem() == null) {
					this.swapIndex = -1;
					this.itemList.highlightIndex = -1;
				} else {
					int selected = this.itemList.selectedIndex;
					GoodsInfo item = GameItemManager.ownedItems[selected];
					if (item != null && item.count > 0) {
						this.swapIndex = this.itemList.selectedIndex;
					} else {
						this.swapIndex = -1;
						this.itemList.highlightIndex = -1;
					}
				}
				break;
			}

			// Opens JewelEnhanceScreen on a wearable bag item; any other item only gets a short
			// dialog.
			case 500: {
				if (GameItemManager.ownedItems == null || GameItemManager.ownedItems.length < this.itemList.selectedIndex) {
					UIManager.createDialog("Mặt hàng không có thể xây dựng", 2000);
					break;
				}

				GoodsInfo item = GameItemManager.ownedItems[this.itemList.selectedIndex];
				if (item != null && item.isWearable()) {
					JewelEnhanceScreen enhanceScreen = new JewelEnhanceScreen();
					enhanceScreen.curEquip = item;
					UIManager.addScreen(enhanceScreen);
				} else {
					UIManager.createDialog("Chỉ có thiết bị để tạo ra", 2000);
				}
				break;
			}

			case 501:
				UIManager.openUI("UIXiuxian");
				break;
			case 502: {
				// Actions 502 and 504 both act on equipment slot 2, and only when it holds an item
				// with a positive count: 502 selects it and 504 opens the enhance screen on it.
				GoodsInfo charm = GameItemManager.slotItems[2];
				if (charm != null && charm.count > 0) {
					GameItemManager.selectItem(charm);
				}
				break;
			}

			case 503:
				UIManager.createDialogWithoutId("Để mở sớm, do đó, chơ!");
				
				break;
			case 504: {
				GoodsInfo charm = GameItemManager.slotItems[2];
				if (charm != null && charm.count > 0) {
					JewelEnhanceScreen enhanceScreen = new JewelEnhanceScreen();
					enhanceScreen.curEquip = charm;
					UIManager.addScreen(enhanceScreen);
				}
				
				break;
			}

			case 505:
				UIManager.createDialogWithoutId("Để mở sớm, do đó, chơ!");
				
				break;
			case 1635: {
				GameItemManager.inspectItem(this.itemList.selectedIndex);
				break;
			}
			
		}

		// Reached by every case that breaks and by codes that match no case, so the command bar is
		// toggled once after the chosen action.
		commandBar.toggle();
	}

	/**
	 * Opens the detail panel for the current item. In mode 0 that is the selected bag item with
	 * panel flag 2, and in mode 1 the cursor slot's item with flag 1, except that a charm in a
	 * slot goes to GameItemManager.selectItem instead. Empty cells and zero counts do nothing.
	 */
	private void useSelected() {
		if (this.mode == 0) {
			if (GameItemManager.ownedItems == null || GameItemManager.ownedItems.length < this.itemList.selectedIndex) {
				return;
			}

			GoodsInfo item = GameItemManager.ownedItems[this.itemList.selectedIndex];
			if (item != null && item.count > 0) {
				this.detailPanel.setItem(item, (byte) 2);
				if (item != null) {
					this.showingDetail = true;
				}
			}
		} else if (this.mode == 1) {
			if (GameItemManager.slotItems == null || GameItemManager.slotItems.length < this.cursorSlot) {
				return;
			}

			GoodsInfo item = GameItemManager.slotItems[this.cursorSlot];
			if (item != null && item.count > 0) {
				if (item.isCharm()) {
					GameItemManager.selectItem(item);
					return;
				}

				this.detailPanel.setItem(item, (byte) 1);
				this.showingDetail = true;
			}
		}

	}

	/**
	 * Fills StatBonus with the four stat changes the selected bag item would bring. In mode 1, or
	 * when the item is missing, empty, not wearable or a charm, every bonus is reset instead.
	 */
	private void refreshSelection() {
		if (this.mode == 1) {
			StatBonus.instance.reset();
		} else {
			GoodsInfo selectedItem = null;
			if (GameItemManager.ownedItems != null && GameItemManager.ownedItems.length >= this.itemList.selectedIndex) {
				selectedItem = GameItemManager.ownedItems[this.itemList.selectedIndex];
			}

			if (selectedItem != null && selectedItem.count > 0 && selectedItem.isWearable()
					&& !selectedItem.isCharm()) {
				
				// 接下来计算此物品的增减情况, 显示出来
				byte equipPos = selectedItem.getEquipPos();
				// Example: if getBonus gives 7 for code 2 on the selected item and 4 on the item
				// already in that equip position, strength becomes 3. With that position empty it
				// becomes 7, and a weaker item gives a negative value.
				int strengthDiff = 0;
				int intelligenceDiff = 0;
				int agilityDiff = 0;
				int constitutionDiff = 0;

				GoodsInfo equippedItem;
				if ((equippedItem = GameItemManager.slotItems[equipPos]) != null) {
					strengthDiff = GameItemManager.getBonus(selectedItem, (short) 2) - GameItemManager.getBonus(equippedItem, (short) 2);
					intelligenceDiff = GameItemManager.getBonus(selectedItem, (short) 4) - GameItemManager.getBonus(equippedItem, (short) 4);
					agilityDiff = GameItemManager.getBonus(selectedItem, (short) 6) - GameItemManager.getBonus(equippedItem, (short) 6);
					constitutionDiff = GameItemManager.getBonus(selectedItem, (short) 8) - GameItemManager.getBonus(equippedItem, (short) 8);
				} else {

					strengthDiff = GameItemManager.getBonus(selectedItem, (short) 2);
					intelligenceDiff = GameItemManager.getBonus(selectedItem, (short) 4);
					agilityDiff = GameItemManager.getBonus(selectedItem, (short) 6);
					constitutionDiff = GameItemManager.getBonus(selectedItem, (short) 8);
				}

				StatBonus.instance.strength = strengthDiff;
				StatBonus.instance.intelligence = intelligenceDiff;
				StatBonus.instance.agility = agilityDiff;
				StatBonus.instance.constitution = constitutionDiff;
			} else {
				StatBonus.instance.reset();
			}
		}
	}

	/**
	 * Sends opcode 97 with the selected bag index; both discard paths of action 450 end here.
	 */
	private void requestItemInfo() {
		Packet infoRequest = Packet.obtain((short) 97);
		if (this.itemList == null) {
			return;
		}

		infoRequest.writeByte(this.itemList.selectedIndex);
		NetworkClient.send(infoRequest);
	}

	/**
	 * Sends the equip request for the bag index and recomputes the bonus preview at once, without
	 * waiting for a reply.
	 */
	private void equipItem(byte ty) {
		GameItemManager.sendItemAction(ty);
		refreshSelection();
	}

	/**
	 * Draws back to front: command bar, bonus figures, background, equipment slots, player
	 * figures, bag grid, tip box and last the detail panel, so each layer covers the ones before
	 * it.
	 */
	public final void paint(Graphics g) {
		this.commandBar.paint(g);

		
		// 绘制属性加成部分
		StatBonus.drawBonuses(g, this.width / 2 + 10, 56);
		
		// 画背景
		if (this.bagImage != null) {
			drawImage(g, this.bagImage, 15, 49, 20);
		}
		
		
		// 画穿在身上的装备
		for (int i = 0; i < this.slotPositions.length; ++i) {
			// Each slot gets a mark icon, then either an empty-slot sprite using the slotOrder
			// frame or a quality frame for the equipped item, then the item's own icon from
			// equippedItems.
			GraphicUtil.drawMarkIcon(g, this.slotPositions[i][0] + 1, this.slotPositions[i][1] - 1);
			if (GameItemManager.slotItems[i] == null) {
				// Empty slot 7 draws from sprite sheet 3 with its subIndex-dependent frame; other
				// empty slots use sheet 4, and only slot 2 passes true as the last argument.
				if (i == 7) {
					SpriteDrawer.drawSprite((byte) 3, g, this.slotPositions[i][0] + 2, this.slotPositions[i][1], -1, 20, this.slotOrder[i], false);
				} else {
					SpriteDrawer.drawSprite((byte) 4, g, this.slotPositions[i][0] + 2, this.slotPositions[i][1], -1, 20, this.slotOrder[i], i == 2);
				}
			} else {
				GoodsInfo equipped = GameItemManager.slotItems[i];
				SpriteDrawer.drawFramedSprite((byte) 3, g, this.slotPositions[i][0] + 2, this.slotPositions[i][1], -1, 0, GoodsInfo.mapPetSlot(equipped.quality), true, (byte) 0);
			}

			if (this.equippedItems == null) {
				break;
			}

			if (i < this.equippedItems.length) {
				Slot equippedWeapon = this.equippedItems[i];
				SpriteDrawer.drawSprite(equippedWeapon.first.row, g, this.slotPositions[i][0] + 2, this.slotPositions[i][1], -1, 20, equippedWeapon.first.index, true);
				// Numbers are drawn over an equipped icon only when column is above 1.
				if (equippedWeapon.first.column > 1) {
					GraphicUtil.drawNumberIcons(g, this.slotPositions[i][0], this.slotPositions[i][1], equippedWeapon.first.column);
				}
			}


			// Only in mode 1 does the cursor slot set the tip text: the slot's name when it is
			// empty, otherwise the item's name. advance() steps the cursor animation once per
			// paint.
			if (i == this.cursorSlot && this.mode == 1) {

				if (GameItemManager.slotItems[i] == null) {
					this.tipText = this.slotNames[i];
					this.tipX = this.slotPositions[i][0] + 18;
					this.tipY = this.slotPositions[i][1] + 18;
				} else {
					this.tipText = GameItemManager.slotItems[i].itemName;
					this.tipX = this.slotPositions[i][0] + 18;
					this.tipY = this.slotPositions[i][1] + 18;
				}

				Sprite cursorFrame = GameResources.getFrame(8);
				cursorFrame.drawFrame(g, this.slotPositions[i][0] + 1, this.slotPositions[i][1] - 1, 20, false);
				cursorFrame.advance();
			}

		}

		g.setColor(16777215);


		// 在背包上的部分
		if (Player.instance != null) {
			SpriteDrawer.drawSprite((byte) 10, g, 50, 257, -1, 20, 0, true);
			UiScreen.drawText(g, " " + Player.instance.rank, 70, 255, 16777215, 0, 20);
			SpriteDrawer.drawSprite((byte) 10, g, 50, 275, -1, 20, 1, true);
			UiScreen.drawText(g, " " + Player.tickCount, 70, 275, 16404561, 0, 20);
			GraphicUtil.applyColor(g, 7929600);
			// Prints used cells over ownedItems.length minus faction, then faction itself: with 40
			// cells and faction 8 it shows [n/32(+8)].
			GraphicUtil.drawPlainText(g, "[" + GameItemManager.ownedCount + "/" + (GameItemManager.ownedItems.length - Player.instance.faction) + "(+" + Player.instance.faction + ")" + "]", GameScreen.screenWidth - 50, 275, 24);
		}

		// 背包物品的部分
		if (this.itemList != null) {
			this.itemList.paint(g);
			// While a move source is set, its highlight is reapplied to the grid every frame.
			if (this.swapIndex >= 0) {
				this.itemList.highlightIndex = this.swapIndex;
			}
		}

		if (this.mode == 1 && this.tipText != null) {
			this.drawTipBox(g, this.tipX, this.tipY, this.tipText);
		}

		if (this.showingDetail) {
			this.detailPanel.paint(g);
		}

		setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	// 在装备槽旁绘制名称提示框
	private void drawTipBox(Graphics g, int x, int y, String text) {
		g.setColor(16777215);
		// The box is the text width plus 10 wide, clipped to 20 pixels tall from the anchor, and
		// the clip is restored to the full screen afterwards.
		int boxWidth = GraphicUtil.font.stringWidth(text) + 10;
		int boxHeight = GraphicUtil.lineHeight;
		g.setClip(x, y, boxWidth, 20);
		GraphicUtil.drawItemMessageBox(g, GameResources.tipSheet, x - 10, y + 10, boxWidth, boxHeight, false);
		g.setColor(0);
		g.drawString(text, x - 5, y + 10, 20);
		setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Open step that pairs with tick: builds the slot layout and names, loads the background,
	 * registers for the 21 message codes and disables player and game input until tick runs.
	 */
	public final void update() {
		this.slotPositions = new int[][] { { 14, 50 }, { 35, 50 }, { 93, 50 }, { 14, 71 }, { 93, 71 }, { 14, 92 }, { 93, 92 }, { 14, 113 }, { 93, 113 }, { 14, 134 }, { 35, 134 }, { 93, 134 } };
		this.slotOrder = new byte[] { 3, 8, 2, 11, 9, 7, 6, -1, 0, 5, 10, 4 };
		byte[] order = this.slotOrder;
		int raceSlot;
		// slotOrder[7] depends on the player's subIndex: 0 gives 0, 1 gives 4, 2 gives 6, 3 gives
		// 2, and any other value gives 0.
		switch (Player.instance.subIndex) {
			case 0:
				raceSlot = 0;
				break;
			case 1:
				raceSlot = 4;
				break;
			case 2:
				raceSlot = 6;
				break;
			case 3:
				raceSlot = 2;
				break;
			default:
				raceSlot = 0;
		}

		order[7] = (byte) raceSlot;
		this.slotNames = new String[] { "Vai", "Mũ bảo hiểm", "Ma thuật vũ khí", "T\u00e2\u0341m gia\u0341p che ng\u01b0\u0323c", "Vòng cổ", "Cổ tay", "Cloak", "Arms", "Lá chắn", "Quần", "Giày dép", "Vòng" };

		try {
			// If loading fails, bagImage stays null and paint skips the background.
			this.bagImage = Image.createImage("/bagR.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.width = GameScreen.designWidth - 2;
		this.height = GameScreen.designHeight - 2;
		this.swapIndex = -1;
		GameItemManager.ensureLoaded();
		MessageBus.registerHandler((short) 650, this);
		MessageBus.registerHandler((short) -900, this);
		MessageBus.registerHandler((short) -800, this);
		MessageBus.registerHandler((short) -1100, this);
		MessageBus.registerHandler((short) 109, this);
		MessageBus.registerHandler((short) 600, this);
		MessageBus.registerHandler((short) -420, this);
		MessageBus.registerHandler((short) -421, this);
		MessageBus.registerHandler((short) -430, this);
		MessageBus.registerHandler((short) -432, this);
		MessageBus.registerHandler((short) -434, this);
		MessageBus.registerHandler((short) -730, this);
		MessageBus.registerHandler((short) -13, this);
		MessageBus.registerHandler((short) -450, this);
		MessageBus.registerHandler((short) -452, this);
		MessageBus.registerHandler((short) -451, this);
		MessageBus.registerHandler((short) -100, this);
		MessageBus.registerHandler((short) -750, this);
		MessageBus.registerHandler((short) -760, this);
		MessageBus.registerHandler((short) -435, this);
		MessageBus.registerHandler((short) -60, this);
	
		
		Player.instance.disableInput();
		
		byte[] commandMask = new byte[] { 0, 2, 5, 6 };
		this.commandBar = new FrameWindow(commandMask, (byte) 1, "Mục Bag", this);
		this.commandBar.autoMode = true;
		this.commandBar.text = "Bấm * để chuyển sang thiết bị 1,3,7,9 để chuyển đổi các tab, phím Enter để xem các mục.";

		this.detailPanel = new ItemInfoPanel();
		// GameController input stays off until tick turns it back on.
		GameController.inputEnabled = false;
	}

	/**
	 * Per-frame input step, in a fixed order: update the command bar, handle the detail panel,
	 * build missing views, route keys by mode, check keys 22 and 10, and finally clear all keys so
	 * nothing unconsumed carries into the next frame.
	 */
	public final void release() {
		this.commandBar.update();
		
		if (this.showingDetail) {
			this.detailPanel.clear();
			// Any key that is down closes the detail panel, and the same key is still routed by
			// the code below in this frame.
			if (KeyState.hasKeys()) {
				this.showingDetail = false;
			}
		}

		// 已装备物品列表没有
		if (this.equippedItems == null && GameItemManager.slotItems != null) {
			this.equippedItems = GameItemManager.getItemViews((byte) 1);
		}
		
		// 背包物品列表没有
		if (this.bagItems == null && GameItemManager.ownedItems != null) {
			this.bagItems = GameItemManager.getItemViews((byte) 0);
			this.itemList = new ItemGridPanel(9, this.height / 3 + 53, this.width - 20, 95, 16, 16, 9, this.bagItems, this);
			this.itemList.setPadding(5);
			this.itemList.itemInset = 1;
			this.itemList.columns = 4;
			this.itemList.scrollable = true;
			this.itemList.focus();
			this.refreshSelection();
		}
		
		// 背包物品列表模式
		modeInput:
		if (this.mode == 0 && this.itemList != null) {
			// 选中背包第一行时，设置对应的装备栏光标
			if (this.itemList.selectedIndex == 0) {

				// The first bag cells map to the bottom equipment row: index 0 to slot 9, 1 to 3
				// to slot 10, 4 to 8 to slot 11. Key 0, and for index 0 also key 2, then enters
				// mode 1 on that slot.
				this.cursorSlot = 9;
				this.enterEditMode();
				if (KeyState.consumeKey(2, true)) {
					this.mode = 1;
					this.itemList.state = 2;
					this.itemList.clearSelection();
					StatBonus.instance.reset();
				}
			} else if (
				this.itemList.selectedIndex == 1 || this.itemList.selectedIndex == 2 || this.itemList.selectedIndex == 3) {
				this.cursorSlot = 10;
				this.enterEditMode();
			} else if (
				this.itemList.selectedIndex == 4 || this.itemList.selectedIndex == 5 || this.itemList.selectedIndex == 6 || this.itemList.selectedIndex == 7 || this.itemList.selectedIndex == 8) {
				this.cursorSlot = 11;
				this.enterEditMode();
			}

			// The grid handles input after the checks above, so a key they consumed never reaches
			// it.
			this.itemList.handleInput();
		} else if (this.mode == 1) {
			// 装备栏模式：处理按键
			if (KeyState.consumeKey(9, true)) {
				this.showContextMenu();
			}

			if (KeyState.consumeKey(4, true)) {
				this.useSelected();
			} else if (KeyState.consumeKey(16, true)) {
				this.useSelected();
			}

			if (KeyState.consumeKey(2, true)) {
				--this.cursorSlot;
			} else if (KeyState.consumeKey(3, true)) {
				// Stepping forward past the last slot goes back to mode 0 on the first bag cell;
				// break modeInput skips the vertical keys for this frame.
				if (this.cursorSlot + 1 >= this.slotPositions.length) {
					this.mode = 0;
					this.itemList.selectedIndex = 0;
					this.mode = 0;
					this.itemList.selectedIndex = 0;

					this.itemList.state = 0;
					this.itemList.focus();
					break modeInput;
				}

				++this.cursorSlot;
			}

			if (KeyState.consumeKey(0, true)) {

				// Up moves by 3 from slots 3, 10 and 11 and by 2 from the rest, following
				// slotPositions: 11 goes to 8, and 4 goes to 2.
				if (this.cursorSlot != 10 && this.cursorSlot != 11 && this.cursorSlot != 3) {
					this.cursorSlot -= 2;
				} else {
					this.cursorSlot -= 3;
				}
			} else if (KeyState.consumeKey(1, true)) {
				// Down from slot 9 or higher leaves to the grid. Otherwise it moves by 3 from
				// slots 0 and 8 and by 2 from the rest, so 0 goes to 3 and 5 goes to 7.
				if (this.cursorSlot + 3 >= this.slotPositions.length) {
					this.mode = 0;
					this.itemList.selectedIndex = 0;
					this.itemList.state = 0;
					this.itemList.focus();
					this.refreshSelection();
					break modeInput;
				}

				if (this.cursorSlot != 0 && this.cursorSlot != 8) {
					this.cursorSlot += 2;
				} else {
					this.cursorSlot += 3;
				}
			}

			// Only the low end needs clamping, because every forward or downward move that would
			// pass the last slot leaves mode 1 above.
			if (this.cursorSlot < 0) {
				this.cursorSlot = 0;
			}


		} else if (this.mode == 2) {
			this.commandBar.update();
		}

		// Key 22 switches between grid and equipment: from mode 0 it enters mode 1 at slot 0 and
		// clears the bonus preview, and from any other mode it returns to the first bag cell and
		// recomputes the preview, changing the hint text both ways.
		if (KeyState.consumeKey(22, true)) {
			if (this.mode == 0) {
				this.itemList.state = 2;
				this.mode = 1;
				this.cursorSlot = 0;
				this.itemList.clearSelection();
				this.commandBar.text = "Bấm * để chuyển đổi ba lô 1,3,7,9 để chuyển tab";
				StatBonus.instance.reset();
			} else {
				this.itemList.state = 0;
				this.mode = 0;
				this.itemList.selectedIndex = 0;
				this.itemList.focus();
				this.commandBar.text = "Bấm * để chuyển sang thiết bị 1,3,7,9 để chuyển tab";
				this.refreshSelection();
			}
		}

		// Key 10 closes the screen from any mode.
		if (KeyState.consumeKey(10, true)) {
			this.closeScreen();
		}

		KeyState.clearKeys();
	}

	/**
	 * Shared by the first-row checks in release: key 0 switches to mode 1, puts the grid in state
	 * 2 with no selection and clears the bonus preview.
	 */
	private void enterEditMode() {
		if (KeyState.consumeKey(0, true)) {
			this.mode = 1;
			this.itemList.state = 2;
			this.itemList.clearSelection();
			StatBonus.instance.reset();
		}

	}

	/**
	 * Builds the context menu for the current item, and the chosen action comes back through
	 * setMode. In mode 1 an empty slot opens no menu, and a charm needs extraX of at least 45,
	 * otherwise a dialog is shown instead. Mode 2 opens nothing.
	 */
	private void showContextMenu() {
		if (this.mode != 0) {
			if (this.mode == 1) {
				GoodsInfo item = GameItemManager.slotItems[this.cursorSlot];
				if (item == null) {
					if (this.cursorSlot == 2 && Player.instance.extraX < 45) {
						UIManager.createDialogWithoutId("Thực hành để đạt được 45 đến Trồng trọt vũ khí ma thuật.");
					}
					
					return;
				}

				int[] actions;
				String[] labels;
				if (item.isCharm()) {
					if (Player.instance.extraX < 45) {
						UIManager.createDialogWithoutId("Thực hành để đạt được 45 đến Trồng trọt vũ khí ma thuật.");
						return;
					}
					
					actions = new int[] { 501, 502, 503, 504, 505 };
					labels = new String[] { "Trồng trọt tinh chế", "Xem vũ khí kỳ diệu", "Magic vũ khí kinh nghiệm", "Ma thuật vũ khí để tăng cường", "Mở quản lý" };
				} else {
					actions = new int[] { 430, 470 };
					labels = new String[] { "Xem", "Hủy bỏ các" };
				}

				Menu menu = new Menu(actions, labels, this, (byte) 0);
				UIManager.pushScreen(menu);
				this.commandBar.toggle();
			}

			return;
		}

		// In mode 0 the menu depends on the item: a non-wearable gets six actions, a wearable
		// eight with 1635 disabled unless isUnsealedAt allows it, and an empty cell only 490.
		GoodsInfo item = GameItemManager.ownedItems[this.itemList.selectedIndex];
		if (item != null && item.count != 0) {
			if (!item.isWearable()) {
				
				int[] actions = new int[] { 430, 440, 450, 493, 433, 490 };
				String[] labels = new String[] { "Xem mục", "Sử dụng các mục", "Loại bỏ các mục", "Di chuyển các mục", "Hãy để các phím tắt", "Ba lô kết thúc" };

				Menu menu = new Menu(actions, labels, this, (byte) 0);
				UIManager.pushScreen(menu);
				this.commandBar.toggle();
			} else {
				byte[] disabledStates = new byte[] { 0, 0, 0, 0, 0, 0, 0, 1 };
				int[] actions = { 430, 460, 450, 493, 500, 433, 490, 1635 };
				String[] labels = {  "Xem thiết bị", "Lắp ráp thiết bị", "Phế thiết bị", "Di chuyển các mục", "Thiết bị để tăng cường", "Hãy để các phím tắt", "Ba lô kết thúc", "Thiết bị, kí tự" };
				if (GameItemManager.isUnsealedAt(this.itemList.selectedIndex)) {
					// 满足条件时启用最后一项
					disabledStates[disabledStates.length - 1] = 0;
				}

				Menu menu = new Menu(actions, labels, disabledStates, this);
				UIManager.pushScreen(menu);
				this.commandBar.toggle();
			}
		} else {
			int[] actions = new int[] { 490 };
			String[] labels = new String[] { "Ba lô kết thúc" };
			Menu menu = new Menu(actions, labels, this, (byte) 0);
			UIManager.pushScreen(menu);
			this.commandBar.toggle();
		}
	}


	/**
	 * Handles the status codes registered in update. -1100 refills the bag views in place, -900
	 * drops them so release rebuilds the grid, -800 recomputes the bonus preview, and each other
	 * listed code shows a dialog.
	 */
	public final void onEvent(int eventCode, Object param) {
		switch (eventCode) {
			case -1100:
				GameItemManager.fillItemViews((byte) 0, this.bagItems);
				this.itemList.setItems(this.bagItems);
				break;
			case -900:
				this.bagItems = null;
				break;
			case -800:
				this.refreshSelection();
				return;
			case -760:
				UIManager.createDialogWithoutId("Cấp của bạn không thể sử dụng bài viết này.");
				return;
			case -750:
				UIManager.createDialogWithoutId("Không thể sử dụng bài viết này trên sự nghiệp chuyên nghiệp của bạn.");
				return;
			case -730:
				UIManager.createDialogWithoutId("Mặt hàng ít hơn");
				return;
			case -452:
				UIManager.createDialogWithoutId("Bạn không có cưỡi ngựa, ngựa kinh nghiệm không thể được tăng lên trong");
				return;
			case -451:
				UIManager.createDialogWithoutId("Bạn không đi xe ngựa, không nuôi ngựa");
				return;
			case -450:
				UIManager.createDialogWithoutId("Bạn không có cưỡi ngựa, ngựa thiết bị không thể được lắp ráp trong");
				return;
			case -435:
				UIManager.createDialog("Thiết bị của bạn đúng cách, không sửa chữa nó Oh!", 3000);
				break;
			case -434:
				UIManager.createDialogWithoutId("Thiết bị đã bị hư hỏng, vội vàng để sửa chữa nó.");
				return;
			case -432:
				UIManager.createDialogWithoutId("Thiết bị này đã hết hạn, bạn không thể được lắp ráp.");
				return;
			case -430:
				UIManager.createDialogWithoutId("Thiết bị này không thuộc về nghề nghiệp của bạn, không lắp ráp!");
				return;
			case -421:
				UIManager.createDialogWithoutId("Thực hành con ngựa của bạn không được phép mặc các mục.");
				return;
			case -420:
				UIManager.createDialogWithoutId("Trình độ của bạn là không đủ để nâng cao kinh nghiệm của bạn và sau đó lắp ráp của bài viết.");
				return;
			case -100:
				UIManager.createDialogWithoutId("Mặt hàng không có thể sử dụng");
				return;
			case -60:
				UIManager.createDialogWithoutId("Bạn chỉ cần sử dụng các mặt hàng này, xin vui lòng chờ đợi lâu hơn một chút.");
				return;
			case -13:
				UIManager.createDialogWithoutId("包格数量已达到最大值");
				return;
		}

	}

	/**
	 * Opcode 109 ends a move, 600 refills the bag views in place, and 650 refills the equipped
	 * views, fetches a new array when one already existed, then recomputes the bonus preview.
	 */
	public final void handlePacket(PacketReader packet) {
		switch (packet.opcode) {
			case 109:
				this.swapIndex = -1;
				this.itemList.highlightIndex = -1;
				this.refreshSelection();
				break;

			case 600:
				
				GameItemManager.fillItemViews((byte) 0, this.bagItems);
				break;
			case 650:
				GameItemManager.fillItemViews((byte) 1, this.equippedItems);
				if (this.equippedItems != null) {
					this.equippedItems = GameItemManager.getItemViews((byte) 1);
				}
				this.refreshSelection();
				return;
			default:
				return;
		}

	}

	/**
	 * Answer from the confirmation dialogs that setMode opens; only a yes acts. Code 60 finishes a
	 * discard, and 70 equips the bag index carried in param.
	 */
	public final void onEvent(boolean yes, int eventCode, Object param) {

		if (yes) {
			switch (eventCode) {
				case 60:
					// 确认丢弃物品
					this.requestItemInfo();
					return;
				case 70:
					// 这里穿上装备
					this.equipItem(((Byte) param).byteValue());
					break;
				default:
			}
		}
		
	}
}
