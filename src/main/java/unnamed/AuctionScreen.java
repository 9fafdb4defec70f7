/*
 * Shows the auction house as a paged item list with a filter bar (keyword box, quality selector,
 * type selector), sort and level-filter options, a sell form and bid entry. update builds the
 * widgets and sends the first listing request through reloadItems, and message 120 later fills
 * items. release turns keys into focus, page, tab and menu actions, while paint draws the bar, the
 * current page of items and the page indicator. Menu choices come back through setMode; text and
 * form results come back through onResult and commandAction; confirm dialogs come back through
 * onEvent(boolean, int, Object) with action types 35 and 37. Every path shares items, pageIndex,
 * pageCount, selectedRow, mode, activeTab and the sort fields. The constructor registers the
 * message codes and tick unregisters the same set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

/**
 * One object serves as input screen, menu and dialog callback, message handler and LCDUI command
 * listener, so each result lands back in this class's shared fields.
 */
public final class AuctionScreen extends UiScreen implements ActionHandler, Callback, TaskHandler, CommandListener
{
	/**
	 * Header widget whose hint text is set in update; showItemMenu toggles it when a menu opens,
	 * and option 0 in setMode toggles it again.
	 */
	private FrameWindow titleBar;
	/**
	 * Running y of the next row while painting; refreshDrawers resets it to listTop on every pass
	 * and adds lineHeight + 5 for each row it draws.
	 */
	private int rowY;
	private int listTop;
	
	/**
	 * Row within the current page, not an index into items; the absolute index is pageSize *
	 * (pageIndex - 1) + selectedRow, so with a page size of 5, page 2 row 1 is items[6].
	 */
	private byte selectedRow;
	/** 焦点模式（-1 筛选栏，1 物品列表） **/
	private byte mode = -1;
	
	/**
	 * 0 is the keyword box, 1 the quality selector and 2 the type selector, as paint and release
	 * use them; toggleMode sets -1 while the list has focus, so no tab is highlighted.
	 */
	private byte activeTab;
	
	/**
	 * pageCount is overwritten by the first int of message 120 or computed by the load methods;
	 * pageIndex is 1-based.
	 */
	private int pageCount = 2;
	private int pageIndex = 1;
	
	/**
	 * Shared by keyword search (mode 0) and bid entry (mode 1); a box of the other mode is
	 * replaced by a new one, and paint shows its text as the keyword only while its mode is 0.
	 */
	private ConfirmBox searchBox;

	/**
	 * Can hold more entries than one page: message 120 appends to it unless forceReload is set,
	 * and null means nothing to list.
	 */
	private SlotArrays[] items;//目前交易物品列表
	
	private OptionSelector qualityList;
	private OptionSelector typeList;
		
	/**
	 * Created on first use and then reused; showSellDialog and commandAction read its selected
	 * index.
	 */
	private BagPicker sellMenu;
	private CustomForm sellForm;
	/**
	 * While null, reloadItems sends -1 for both level bounds; onFilterChanged and a confirmed
	 * filter drop it.
	 */
	private CustomForm filterForm;
	
	/**
	 * sortMode 1, 2 and 3 are set by handleLevelSort, handleAscending and handleCreationSort;
	 * sortOrder is +1 or -1 and flips when the same sort is picked again. onFilterChanged restores
	 * the defaults 3 and -1.
	 */
	private byte sortMode = 3;
	private byte sortOrder = -1;
	/**
	 * X positions of the four columns, shared by the header and every item row.
	 */
	private int[] columnX = {25, 100, 160, 200};

	/**
	 * Type and quality indices (selected - 1) of the last request; onFilterChanged compares
	 * against them and skips a request when neither changed.
	 */
	private byte lastTypeIndex = -1;
	private byte lastQualityIndex = -1;
	
	/** 列表类型（0 全部 1 拍卖列表 2 竞拍列表） **/
	private byte listKind = 0;
	/**
	 * Set on every reloadItems call and read when message 120 arrives, to decide whether the reply
	 * replaces items or is appended to them.
	 */
	private boolean forceReload;

	/**
	 * Registers for six positive codes handled in handlePacket and for ten negative codes that
	 * match the cases of onEvent(int, Object); tick removes the same sixteen.
	 */
	public AuctionScreen()
	{
		MessageBus.registerHandler((short) 120, this);
		MessageBus.registerHandler((short) 111, this);
		MessageBus.registerHandler((short) 113, this);
		MessageBus.registerHandler((short) 129, this);
		MessageBus.registerHandler((short) 127, this);
		MessageBus.registerHandler((short) 117, this);
		MessageBus.registerHandler((short) -820, this);
		MessageBus.registerHandler((short) -840, this);
		MessageBus.registerHandler((short) -860, this);
		MessageBus.registerHandler((short) -830, this);
		MessageBus.registerHandler((short) -850, this);
		MessageBus.registerHandler((short) -810, this);
		MessageBus.registerHandler((short) -870, this);
		MessageBus.registerHandler((short) -880, this);
		MessageBus.registerHandler((short) -890, this);
		MessageBus.registerHandler((short) -910, this);
	}

	/**
	 * Builds new widgets on every call, so calling it again resets the selectors, then sends a
	 * forced listing request.
	 */
	public final void update()
	{
		AuctionScreen _this = this;

		_this.titleBar = new FrameWindow((byte) 74, "B\u00e1n \u0111\u1ea5u gi\u00e1");//Ban dau gia
		_this.titleBar.text = "* Key \u0111\u1ec3 chuy\u1ec3n \u0111\u1ed5i";//Key de chuyen doi
		// reloadItems sends the selected index minus one, so the first entry of either selector
		// maps to -1.
		_this.qualityList = new OptionSelector(new String[]{
			"T\u1ea5t c\u1ea3", "Tr\u1eafng", "Xanh", "M\u00e0u xanh", "M\u00e0u t\u00edm"
		}, 110, 47);
		
		_this.typeList = new OptionSelector(new String[]{
			"To\u00e0n b\u1ed9", "H\u00e0ng h\u00f3a", "Arms", "Armor"
		}, 165, 47);
		// The first item row sits at y 110, below the column header drawn at y 90.
		_this.listTop = 110;
		_this.rowY = 110;	
		
		// The list stays empty until the message 120 reply arrives.
		_this.reloadItems(true);
	}
	
	/**
	 * Handling order matters: list-mode keys come first, then the menu (9) and close (10) keys,
	 * then tab movement; the final clearKeys drops any press that was not consumed.
	 */
	public final void release()
	{
		AuctionScreen _this = this;
		if (_this.mode == 1)
		{
			// On the top row key 0 hands focus back to the filter bar and returns before the row
			// could be moved.
			if (_this.selectedRow == 0)
			{
				if (KeyState.consumeKey(0, true))
				{
					_this.toggleMode();
					return;
				}
			}
			
			// Keys 21 and 3 both page forward; key 2 pages back only from page 2 on, so this path
			// never wraps from page 1 to the last page.
			if (KeyState.consumeKey(21, true))
			{
				_this.nextPage();
			}
			else if (KeyState.consumeKey(2, true))
			{
				if (_this.pageIndex > 1)
				{
					_this.prevPage();
				}
			}
			else if (KeyState.consumeKey(3, true))
			{
				_this.nextPage();
			}
			else if (KeyState.consumeKey(4, true))//查看
			{
				SlotArrays item;
				if ((item = _this.getSelectedItem()) != null)
				{
					// A value of 4 in slot 2 is sent as 0 and every other value unchanged, the
					// same mapping viewItem uses.
					GameItemManager.requestItemDetail((byte) ((item.intSlots[2] == 4) ? 0 : item.intSlots[2]), item.intSlots[3], item.intSlots[4]);
				}
			}
			
			if (_this.items != null)
			{
				if (_this.items.length > 0)
				{
					if (KeyState.consumeKey(0, true))
					{
						_this.selectedRow--;
					}
					else if (KeyState.consumeKey(1, true))
					{
						_this.selectedRow++;
					}
					// A move that leaves the page or runs past the end of items puts the row back
					// to 0; with 7 items and a page size of 5, page 2 has rows 0 and 1, and moving
					// down from row 1 gives 5 + 2 = 7, which is not below 7, so the row becomes 0.
					if (_this.selectedRow < 0 || _this.selectedRow > AuctionManager.pageSize - 1 || AuctionManager.pageSize * (_this.pageIndex - 1) + _this.selectedRow >= _this.items.length)
					{
						_this.selectedRow = 0;
					}
				}
			}
		}
		else if (_this.mode == -1)
		{
			// On the keyword tab key 4 opens the keyword box, reusing an existing mode 0 box so
			// its text is kept.
			if (_this.activeTab == 0)
			{
				if (KeyState.consumeKey(4, true))
				{
					if (_this.searchBox == null || _this.searchBox.mode != 0)
					{
						_this.searchBox = new ConfirmBox("Xin vui l\u00f2ng nh\u1eadp m\u1ed9t truy v\u1ea5n t\u1eeb kho\u00e1", "", 10, 0, _this, (byte) 0);
					}
					_this.showDisplayable(_this.searchBox);
				}
			}
			else if ((isActionPressed() || KeyState.consumeKey(9, false)) && (_this.qualityList.open || _this.typeList.open))
			{
				_this.qualityList.open = false;
				_this.typeList.open = false;
				_this.onFilterChanged();
				KeyState.clearKeys();
			}
		}
		
		if (KeyState.consumeKey(9, true))
		{
			AuctionScreen me = _this;
			me.showItemMenu();
		}
		
		// Key 10 first closes an open selector, and only when none is open does it close the
		// screen.
		if (KeyState.consumeKey(10, true))
		{
			if (_this.qualityList.open || _this.typeList.open)
			{
				_this.qualityList.open = false;
				_this.typeList.open = false;
			}
			else
			{
				UIManager.closeLoading();
				_this.closeScreen();
			}
		}
		
		// While a selector tab is active its selector takes the keys, so keys 0 and 1 switch focus
		// only on the keyword tab or in list mode.
		if (_this.mode == -1 && _this.activeTab > 0)
		{
			switch (_this.activeTab)
			{
				case 1:
					_this.qualityList.handleInput();
					break;
				case 2:
					_this.typeList.handleInput();
					break;
			}
		}
		else if (KeyState.consumeKey(0, true))
		{
			_this.toggleMode();
		}
		else if (KeyState.consumeKey(1, true))
		{
			_this.toggleMode();
		}
		
		if (KeyState.consumeKey(22, true))
		{
			_this.toggleMode();
		}
		
		// In the bar, keys 2 and 3 move between tabs, closing the selector being left; the wrap
		// runs after onFilterChanged, so from tab 2 key 3 gives 3, which becomes 0.
		if (_this.mode == -1)
		{
			if (KeyState.consumeKey(2, true))
			{
				_this.clearTabSelection();
				_this.activeTab--;
				_this.onFilterChanged();
			}
			else if (KeyState.consumeKey(3, true))
			{
				_this.clearTabSelection();
				_this.activeTab++;
				_this.onFilterChanged();
			}
			
			if (_this.activeTab > 2)
			{
				_this.activeTab = 0;
			}
			else if (_this.activeTab < 0)
			{
				_this.activeTab = 2;
			}
		}

		KeyState.clearKeys();
	}
	
	/**
	 * Steps back with wraparound, so with pageCount 3 page 1 becomes 3; reloadItems(false) sends a
	 * request only when the target page lies beyond the items already held.
	 */
	private void prevPage()
	{
		this.pageIndex--;
		if (this.pageIndex > this.pageCount)
		{
			this.pageIndex = 1;
		}
		else if (this.pageIndex <= 0)
		{
			this.pageIndex = this.pageCount;
		}
		this.reloadItems(false);
	}

	/**
	 * Steps forward with wraparound, so with pageCount 3 page 3 becomes 1, then the same
	 * conditional reload as prevPage.
	 */
	private void nextPage()
	{
		this.pageIndex++;
		if (this.pageIndex > this.pageCount)
		{
			this.pageIndex = 1;
		}
		else if (this.pageIndex <= 0)
		{
			this.pageIndex = this.pageCount;
		}
		this.reloadItems(false);
	}
	
	/** 查看选中物品 **/
	private void viewItem()
	{
		if (this.items == null)
		{
			return;
		}
		
		SlotArrays it;
		if ((it = this.getSelectedItem()) == null)
		{
			return;
		}
		GameItemManager.requestItemDetail((byte) ((it.intSlots[2] == 4) ? 0 : it.intSlots[2]), it.intSlots[3], it.intSlots[4]);
	}
	
	/** 显示当前模式下的操作菜单 **/
	private void showItemMenu()
	{
		int[] ids = null;
		String[] texts = null;
		{
			if (this.mode == -1)
			{
				ids = new int[] {1090, 990, 993, 995};

				texts = new String[] {
					"C\u00e1c m\u1ee5c truy v\u1ea5n",
					"Ng\u00e0y b\u00e1n \u0111\u1ea5u gi\u00e1",
					"B\u00e1n \u0111\u1ea5u gi\u00e1",
					"\u0110\u1ea5u gi\u00e1 c\u1ee7a t\u00f4i"
				};
			}
			else
			{
				if (this.listKind == 0)
				{
					ids = new int[]{1020, 1023, 1010, 1030, 1040, 1060, 1090, 1103, 1105};
					
					texts = new String[]{
						"Th\u00f4ng tin chi ti\u1ebft",
						"Xem m\u1ee5c",
						"Gi\u00e1 th\u1ea7u \u0111\u1ea5u gi\u00e1",
						"An mua l\u1ea1i",
						"T\u00ean X\u1ebfp theo",
						"Gi\u00e1 S\u1eafp x\u1ebfp",
						"Th\u1eddi gian S\u1eafp x\u1ebfp",
						"L\u1edbp l\u1ecdc",
						"C\u1eadp nh\u1eadt danh s\u00e1ch"
					};
				}
				else if (this.listKind == 2)
				{
					ids = new int[]{1020, 1023};
					
					texts = new String[]{
						"Th\u00f4ng tin chi ti\u1ebft",
						"Xem m\u1ee5c"
					};
				}
				else if (this.listKind == 1)
				{
					ids = new int[]{1020, 1023};

					texts = new String[]{
						"Th\u00f4ng tin chi ti\u1ebft",
						"Xem m\u1ee5c"
					};
				}
			}
		}
		
		if (ids != null)
		{
			Menu menu = new Menu(ids, texts, this, (byte) 0);
			UIManager.pushScreen(menu);
			this.titleBar.toggle();
		}
	}
	
	/**
	 * Only tabs 1 and 2 own a selector; tab 0 has nothing to close.
	 */
	private void clearTabSelection()
	{
		switch (this.activeTab)
		{
			case 1:
				this.qualityList.open = false;
				return;
			case 2:
				this.typeList.open = false;
				break;
		}
	}
	
	/** 类型或品质改变时，重置等级过滤和排序并重新查询 **/
	private void onFilterChanged()
	{
		if (this.lastTypeIndex == this.typeList.selected - 1 && this.lastQualityIndex == this.qualityList.selected - 1)
		{
			return;
		}
		this.filterForm = null;
		this.sortMode = 3;
		this.sortOrder = -1;
		this.reloadItems(true);
	}
	
	/**
	 * The list can take focus only when it has items; activeTab -1 keeps release from routing keys
	 * to a selector, and leaving the list lands on tab 0.
	 */
	private void toggleMode()
	{
		if (this.mode == -1)
		{
			if (this.items != null)
			{
				if (this.items.length > 0)
				{
					this.mode = (byte) -this.mode;
					this.activeTab = -1;
				}
			}
		}
		else if (this.mode == 1)
		{
			this.mode = (byte) -this.mode;
			this.activeTab = 0;
		}
	}

	/**
	 * Drawing order sets overlap: the selectors are painted after the item rows, so an open
	 * selector draws over them.
	 */
	public final void paint(Graphics g)//竞价界面的绘制
	{
		this.titleBar.paint(g);
		this.refreshDrawers(g);
		TextRow.drawFrame(g, GameScreen.screenWidth >> 2, GraphicUtil.contentHeight + 5, (byte) this.pageIndex, (byte) this.pageCount);
		
		Graphics g4 = g;
		AuctionScreen me = this;

		if (this.mode == -1)
		{
			g4.setColor(0xFFFF00);
			switch (me.activeTab)
			{
				case 0:
					drawRect(g4, 25, 45, 51, 22);
					break;
				case 1:
					drawRect(g4, 85, 45, 52, 22);
					break;
				case 2:
					drawRect(g4, 140, 45, 70, 22);
					break;
			}
		}
		me.qualityList.paint(g);
		me.typeList.paint(g);
		g4.setColor(0xFFFF00);
		// Shows the placeholder unless a keyword-mode box holds non-empty text.
		if (me.searchBox == null || me.searchBox.mode != 0 || me.searchBox.getString().equals(""))
		{
			drawString(g4, "T\u1eeb kho\u00e1", 30, 47, 20);
		}
		else
		{
			drawString(g4, me.searchBox.getString(), 30, 47, 20);
		}
		drawString(g4, "S\u1ea3n ph\u1ea9m", 88, 47, 20);
		drawString(g4, "L\u1edbp", 143, 47, 20);
	}

	/** 绘制列表表头和当前页的物品行 **/
	private void refreshDrawers(Graphics g)
	{
		g.setColor(0xFFFF00);
		drawString(g, "Bi\u1ec3u t\u01b0\u1ee3ng", this.columnX[0], 90, 20);
		drawString(g, "T\u00ean", this.columnX[1], 90, 17);
		drawString(g, "C\u1ea5p", this.columnX[2], 90, 17);
		drawString(g, "Gi\u00e1", this.columnX[3], 90, 17);
		if (this.items != null)
		{
			int rowHeight = GraphicUtil.lineHeight + 5;
			this.rowY = this.listTop;
			for (int n = (this.pageIndex - 1) * AuctionManager.pageSize; n < this.pageIndex * AuctionManager.pageSize && n != this.items.length; n++)
			{
				SlotArrays item;
				if (n <= this.items.length && (item = this.items[n]) != null)
				{
					SpriteDrawer.drawSprite((byte) 10, g, this.columnX[0] - 1, this.rowY, -1, 20, 35, true);
					SpriteDrawer.drawSprite((byte) 3, g, this.columnX[0], this.rowY + 1, -1, 20, GoodsInfo.mapPetSlot((byte) item.intSlots[11]), true);
					// The stack count is passed only for values above 1, so single items show no
					// number.
					byte stackCount = 0;
					if (item.intSlots[5] > 1)
					{
						stackCount = (byte) item.intSlots[5];
					}
					byte iconSet = GoodsInfo.mapSocketIndex((byte) item.intSlots[2]);
					// A value of 4 in slot 2 uses icon set 12 instead of the mapped one.
					if (item.intSlots[2] == 4)
					{
						iconSet = 12;
					}
					SpriteDrawer.drawFramedSprite(iconSet, g, this.columnX[0], this.rowY + 1, -1, 20, item.intSlots[10], true, stackCount);
					g.setColor(GoodsInfo.getQualityColor((byte) item.intSlots[11]));
					GraphicUtil.drawPlainText(g, (String) item.objectSlots[0], this.columnX[1], this.rowY, 17);
					g.setColor(0xFFEA00);
					drawString(g, new StringBuffer().append(item.intSlots[12]).append("").toString(), this.columnX[2], this.rowY + 18, 33);
					drawString(g, new StringBuffer().append(item.intSlots[8]).append("").toString(), this.columnX[3], this.rowY + 18, 33);
					// The selection box is drawn only while the list has focus.
					if (n == AuctionManager.pageSize * (this.pageIndex - 1) + this.selectedRow && this.mode != -1)
					{
						GraphicUtil.drawBorderBox(g, this.columnX[0] - 5, this.rowY - 2, GameScreen.screenWidth - 40, rowHeight);
					}
					this.rowY += rowHeight;
				}
			}
		}
	}
	
	/**
	 * Unregisters all sixteen codes registered in the constructor and re-enables player input.
	 */
	public final void tick()
	{
		MessageBus.unregisterHandler((short) 120, this);
		MessageBus.unregisterHandler((short) 111, this);
		MessageBus.unregisterHandler((short) 113, this);
		MessageBus.unregisterHandler((short) 129, this);
		MessageBus.unregisterHandler((short) 127, this);
		MessageBus.unregisterHandler((short) 117, this);
		MessageBus.unregisterHandler((short) -820, this);
		MessageBus.unregisterHandler((short) -840, this);
		MessageBus.unregisterHandler((short) -860, this);
		MessageBus.unregisterHandler((short) -830, this);
		MessageBus.unregisterHandler((short) -850, this);
		MessageBus.unregisterHandler((short) -810, this);
		MessageBus.unregisterHandler((short) -870, this);
		MessageBus.unregisterHandler((short) -880, this);
		MessageBus.unregisterHandler((short) -890, this);
		MessageBus.unregisterHandler((short) -910, this);
		
		Player.instance.enableInput();
	}
	
	/** 菜单选项处理 **/
	public final void setMode(int optionID)
	{
		switch (optionID)
		{
			case 0:
				this.titleBar.toggle();
				break;
			case 990:
				this.handlePublishStartMenu();
				break;
			case 993:
				this.handlePublishMenu();
				break;
			case 995:
				this.handleBidListMenu();
				break;
			case 1010:
				this.handleBid();
				break;
			case 1020:
				this.handleCancelItem();
				break;
			case 1023:
				this.viewItem();
				break;
			case 1030:
				this.handleAvailableItems();
				break;
			case 1040:
				this.handleLevelSort();
				break;
			case 1060:
				this.handleAscending();
				break;
			case 1090:
				this.handleCreationSort();
				break;
			case 1103:
				this.handleFilterMenu();
				break;
			case 1105:
				// The refresh entry restarts from page 1 with a forced request.
				this.pageIndex = 1;
				this.reloadItems(true);
				break;
			case 10000:
				this.viewItem();
				break;
			case 11000:
				this.showItemMenu();
				break;
			case 26000:
				UIManager.removeScreen(this.sellMenu);
				break;
			case 11500:
				break;
			// Both ids open the sell form for the picker's current selection and then remove the
			// picker.
			case 25000:
				this.showSellDialog();
				UIManager.removeScreen(this.sellMenu);
				break;
			case 27000:
				this.showSellDialog();
				UIManager.removeScreen(this.sellMenu);
				break;
			default:
				break;
		}
	}
	
	/** 打开背包选择要拍卖的物品 **/
	private void handlePublishStartMenu()
	{
		// With no owned items there is nothing to offer, so only a dialog is shown.
		if (GameItemManager.ownedItems == null)
		{
			UIManager.createDialog("Kh\u00f4ng c\u00f3 m\u1ee5c n\u00e0o c\u00f3 th\u1ec3 b\u00e1n \u0111\u1ea5u gi\u00e1", 3000);
			return;
		}
		if (this.sellMenu == null)
		{
			this.sellMenu = new BagPicker(this, (byte) 3);
		}
		this.sellMenu.refresh();
		if (this.sellMenu != null)
		{
			UIManager.addScreen(this.sellMenu);
		}
	}

	/** 显示拍卖列表，没有数据时先请求 **/
	private void handlePublishMenu()
	{
		// When the list is not loaded it asks the server; the message 113 reply then fills the
		// screen through loadSellItems.
		if (AuctionManager.auctionItems == null)
		{
			AuctionManager.requestAuctionList();
			UIManager.showMainScene();
		}
		else
		{
			this.loadSellItems();
		}
	}

	/** 显示竞拍列表，没有数据时先请求 **/
	private void handleBidListMenu()
	{
		// Same pattern as handlePublishMenu, with message 129 filling the list through
		// loadBidItems.
		if (AuctionManager.bidItems == null)
		{
			AuctionManager.requestBidList();
			UIManager.showMainScene();
		}
		else
		{
			this.loadBidItems();
		}
	}

	private void handleCancelItem()
	{
		SlotArrays selectedItem;
		if ((selectedItem = this.getSelectedItem()) == null)
		{
			return;
		}
		// Sends slot 0 of the selected item, the same slot message 117 matches against the auction
		// id.
		AuctionManager.sendCancel(selectedItem.intSlots[0]);
	}

	/** 输入出价 **/
	private void handleBid()
	{
		// The amount typed here is handled by onResult under mode 1.
		if (this.searchBox == null || this.searchBox.mode != 1)
		{
			this.searchBox = new ConfirmBox("BID", "", 10, 0, this, (byte) 1);
		}
		this.showDisplayable(this.searchBox);
	}

	/** 按一口价购买前确认 **/
	private void handleAvailableItems()
	{
		SlotArrays item;
		if ((item = this.getSelectedItem()) == null)
		{
			UIManager.createDialogWithoutId("C\u00e1c m\u1eb7t h\u00e0ng b\u1ea1n \u0111ang \u0111\u1ea5u th\u1ea7u kh\u00f4ng t\u1ed3n t\u1ea1i, xin vui l\u00f2ng truy v\u1ea5n l\u1ea1i.");
			return;
		}
		// A zero in slot 7 means there is no buy price; otherwise the confirm dialog uses action
		// 37, which onEvent(boolean, int, Object) handles as 37 - 35 = 2.
		if (item.intSlots[7] == 0)
		{
			UIManager.createDialogWithoutId("M\u1ee5c n\u00e0y kh\u00f4ng thi\u1ebft l\u1eadp m\u1ed9t m\u1ee9c gi\u00e1");
			return;
		}
		if (item != null)
		{
			UIManager.showDialogDefault(new StringBuffer().append("Nhu c\u1ea7u mua h\u00e0ng").append(item.intSlots[7]).append("Ti\u1ec1n").toString(), (short) 37, null, this, true);
		}
	}

	/** 排序方式1，再次选择时切换升降序 **/
	private void handleLevelSort()
	{
		// The first pick sets ascending order (1); each repeat flips it, 1 to -1 to 1, and the
		// list restarts from page 1.
		if (this.sortMode == 1)
		{
			this.sortOrder = (byte) -this.sortOrder;
		}
		else
		{
			this.sortMode = 1;
			this.sortOrder = 1;
		}
		this.pageIndex = 1;
		this.reloadItems(true);
	}

	/** 排序方式3，再次选择时切换升降序，并回到全部列表 **/
	private void handleCreationSort()
	{
		// Defaults to order -1 and also sets listKind back to 0, so the full menu returns after
		// the sell or bid lists.
		if (this.sortMode == 3)
		{
			this.sortOrder = (byte) -this.sortOrder;
		}
		else
		{
			this.sortMode = 3;
			this.sortOrder = -1;
		}
		this.pageIndex = 1;
		this.listKind = 0;
		this.reloadItems(true);
	}

	/** 过滤最大和最小级别限制（查询） **/
	private void handleFilterMenu()
	{
		// The form persists between openings until a confirmed filter or onFilterChanged clears
		// it; reloadItems parses both fields as bytes, so entries above 127 fail and are sent as
		// -1.
		if (this.filterForm == null)
		{
			this.filterForm = new CustomForm("L\u1edbp l\u1ecdc");
			this.filterForm.addConfirmCommand();
			this.filterForm.addBackCommand();
			this.filterForm.appendTextField("M\u1ee9c th\u1ea5p nh\u1ea5t", "0", 1, 2);
			this.filterForm.appendTextField("M\u1ee9c cao nh\u1ea5t", "100", 1, 2);
		}
		
		AuctionScreen me = this;
		me.filterForm.setCommandListener(me);
		me.showDisplayable(me.filterForm);
	}

	/** 排序方式2，再次选择时切换升降序 **/
	private void handleAscending()
	{
		if (this.sortMode == 2)
		{
			this.sortOrder = (byte) -this.sortOrder;
		}
		else
		{
			this.sortMode = 2;
			this.sortOrder = 1;
		}
		this.pageIndex = 1;
		this.reloadItems(true);
	}

	/** 显示所选物品的拍卖表单 **/
	private void showSellDialog()
	{
		// A fresh form is built on each call, and commandAction reads its fields by index: 0
		// count, 1 start price, 2 buy price.
		GoodsInfo sellItem;
		if ((sellItem = findSaleItem(this.sellMenu.selectedIndex())) == null)
		{
			return;
		}
		this.sellForm = new CustomForm("B\u00e1n \u0111\u1ea5u gi\u00e1");//Ban dau gia
		this.sellForm.addConfirmCommand();
		this.sellForm.addBackCommand();
		this.sellForm.appendTextField("S\u1ed1 l\u01b0\u1ee3ng", "1", 3, 2);
		this.sellForm.appendTextField("Gi\u00e1 kh\u1edfi \u0111i\u1ec3m", "0", 6, 2);
		this.sellForm.appendTextField("M\u1ed9t gi\u00e1", "0", 6, 2);

		this.sellForm.setFieldLabel(0, new StringBuffer().append("S\u1ed1 l\u01b0\u1ee3ng 1 t\u1edbi").append(sellItem.count).toString());
		this.sellForm.setFieldLabel(1, "Gi\u00e1 kh\u1edfi \u0111i\u1ec3m (kh\u00f4ng \u00edt h\u01a1n 0)");
		this.sellForm.setFieldLabel(2, "Gi\u00e1 (h\u01a1n gi\u00e1 kh\u1edfi \u0111i\u1ec3m, kh\u00f4ng thi\u1ebft l\u1eadp l\u00e0 0)");
		this.sellForm.setCommandListener(this);
		this.showDisplayable(this.sellForm);
	}

	public final void handlePacket(PacketReader packet)
	{
		// Message 120 starts with the page count and then an item count byte; a count of zero or
		// less clears the list.
		int opcode = packet.opcode;
		if (opcode == 120)
		{
			PacketReader dataIn2 = packet;
			AuctionScreen me = this;
			me.pageCount = dataIn2.readInt();
			byte productCount;
			if ((productCount = dataIn2.readByte()) <= 0)
			{
				me.items = null;
				UIManager.createDialog("Kh\u00f4ng \u0111\u00e1p \u1ee9ng c\u00e1c \u0111i\u1ec1u ki\u1ec7n c\u1ee7a c\u00e1c k\u1ebft qu\u1ea3 truy v\u1ea5n", 3000);
			}
			else
			{
				// Unless forced, new items are appended: with 5 items held and 3 arriving, an
				// 8-slot array keeps the old ones at 0 to 4 and reads the new ones into 5 to 7.
				int startPosition = 0;
				if (me.forceReload)
				{
					me.items = null;
				}
				else if (me.items != null)
				{
					startPosition = me.items.length;
				}
				
				int size = startPosition + productCount;
				SlotArrays[] merged = new SlotArrays[size];
				
				if (me.items != null)
				{
					System.arraycopy(me.items, 0, merged, 0, me.items.length);
				}
				for (int n = startPosition; n < size; n++)
				{
					merged[n] = AuctionManager.readAuctionItem(dataIn2);
				}
				me.selectedRow = 0;
				me.items = null;
				me.items = merged;
			}
			UIManager.closeLoading();
		}
		else if (opcode == 111)
		{
			SlotArrays payload;
			// The item read is stored by AuctionManager and described in a dialog.
			AuctionManager.addAuctionItem(payload = AuctionManager.readAuctionItem(packet));
			UIManager.createDialog(AuctionManager.describeItem(payload), 3000);
		}
		else if (opcode == 113)
		{
			// The list is read into AuctionManager first, because loadSellItems copies from there.
			AuctionManager.readAuctionList(packet);
			this.loadSellItems();
			UIManager.closeLoading();
		}
		else if (opcode == 129)
		{
			AuctionManager.readBidList(packet);
			this.loadBidItems();
			UIManager.closeLoading();
		}
		else if (opcode == 127)
		{
			PacketReader dataInPacket4 = packet;
			AuctionScreen me = this;
			SlotArrays productDetail;
			// The detail attaches to whichever row is selected when the reply arrives; without a
			// selection the reply's fields are not read.
			if ((productDetail = me.getSelectedItem()) != null)
			{
				productDetail.objectSlots[1] = dataInPacket4.readString();
				productDetail.objectSlots[2] = dataInPacket4.readString();
				productDetail.objectSlots[3] = dataInPacket4.readString();
				productDetail.intSlots[12] = dataInPacket4.readByte();
				UIManager.createDialog(AuctionManager.describeItem(productDetail), -1);
			}
		}
		else if (opcode == 117)//出价结果
		{
			PacketReader dataInPacket3 = packet;
			AuctionScreen me = this;
			int auctionID;
			if ((auctionID = dataInPacket3.readInt()) >= 0)
			{
				// A negative auction id leaves the list unchanged. On a match, the shown price is
				// the one the bid sent and the player becomes the latest bidder; the box is
				// cleared after the loop.
				int i = 0;
				// Scans all of items, not only the shown page, and stops at the first entry whose
				// slot 0 equals the id.
				while (true)
				{
					if (i >= me.items.length)
					{
						break;
					}

					SlotArrays item;
					if ((item = me.items[i]) != null)
					{
						if (item.intSlots[0] == auctionID)
						{
							item.intSlots[8] = AuctionManager.bidPrice;
							item.objectSlots[3] = Player.instance.tooltip;
							AuctionManager.addBidItem(item);
							UIManager.createDialogWithoutId("Gi\u00e1 th\u1ea7u th\u00e0nh c\u00f4ng");
							break;
						}
					}
					i++;
				}
				me.searchBox.setString("");
			}
		}
	}
	
	/**
	 * Maps each of the ten registered negative codes to a dialog; any other value is ignored.
	 */
	public final void onEvent(int event, Object data)
	{
		switch (event)
		{
			case -910:
				UIManager.createDialogWithoutId("M\u1ed9t m\u1ee9c gi\u00e1 d\u01b0\u1edbi gi\u00e1 hi\u1ec7n t\u1ea1i.");
				break;
			case -890:
				UIManager.createDialogWithoutId("M\u00e0 gi\u00e1 th\u1ea5p h\u01a1n gi\u00e1 kh\u1edfi \u0111i\u1ec3m.");
				break;
			case -880:
				UIManager.createDialogWithoutId("B\u1ea1n kh\u00f4ng th\u1ec3 ch\u00e0o gi\u00e1 c\u00e1c m\u1ee5c \u0111\u1ea5u gi\u00e1.");
				break;
			case -870:
				UIManager.createDialogWithoutId("V\u00e0ng l\u00e0 kh\u00f4ng \u0111\u1ee7 \u0111\u1ec3 tr\u1ea3 l\u1ec7 ph\u00ed qu\u1ea3n l\u00fd \u0111\u1ea5u gi\u00e1 c\u1ee7a c\u00e1c m\u1eb7t h\u00e0ng c\u1ea7n thi\u1ebft.");
				break;
			case -860:
				UIManager.createDialogWithoutId("Kh\u00f4ng \u0111\u1ee7 s\u1ed1 l\u01b0\u1ee3ng c\u00e1c h\u1ea1ng m\u1ee5c \u0111\u1ea5u gi\u00e1.");
				break;
			case -850:
				UIManager.createDialogWithoutId("B\u1ea1n kh\u00f4ng c\u00f3 th\u1ec3 b\u00e1n \u0111\u1ea5u gi\u00e1 c\u00e1c m\u1ee5c nhi\u1ec7m v\u1ee5.");
				break;
			case -840:
				UIManager.createDialogWithoutId("B\u1ea1n kh\u00f4ng c\u00f3 th\u1ec3 b\u00e1n \u0111\u1ea5u gi\u00e1 c\u00e1c m\u1eb7t h\u00e0ng b\u1ecb r\u00e0ng bu\u1ed9c.");
				break;
			case -830:
				UIManager.createDialogWithoutId("B\u00e1n \u0111\u1ea5u gi\u00e1 kh\u00f4ng t\u1ed3n t\u1ea1i.");
				break;
			case -820:
				UIManager.createDialogWithoutId("B\u00e1n \u0111\u1ea5u gi\u00e1 s\u1ed1 l\u01b0\u1ee3ng ph\u1ea3i l\u1edbn h\u01a1n 0.");
				break;
			case -810:
				UIManager.createDialogWithoutId("H\u1ed9p th\u01b0 \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n, ho\u1ea1t \u0111\u1ed9ng b\u00e1n \u0111\u1ea5u gi\u00e1, h\u00e3y d\u1ecdn d\u1eb9p h\u1ed9p th\u01b0.");
				break;
			default:
				break;
		}
	}

	/** 用拍卖列表填充物品列表 **/
	private void loadSellItems()
	{
		// Resets to page 1 and derives the page count by rounding up, so 11 items with a page size
		// of 5 give 3 pages.
		this.pageIndex = 1;
		if (AuctionManager.auctionItems == null)
		{
			this.pageCount = 1;
		}
		
		int size;
		if ((size = AuctionManager.auctionItems.size()) > 0)
		{
			this.items = new SlotArrays[size];
			AuctionManager.auctionItems.copyInto(this.items);
			this.pageCount = (int) Math.ceil((double) size / (double) AuctionManager.pageSize);
		}
		else
		{
			this.items = null;
		}
		
		// listKind 1 limits the list menu to its first two entries.
		this.listKind = 1;
	}
	
	/** 用竞拍列表填充物品列表 **/
	private void loadBidItems()
	{
		// Same as loadSellItems but copies the bid list and sets listKind 2.
		this.pageIndex = 1;
		if (AuctionManager.bidItems == null)
		{
			this.pageCount = 1;
		}
		
		int size;
		if ((size = AuctionManager.bidItems.size()) > 0)
		{
			this.items = new SlotArrays[size];
			AuctionManager.bidItems.copyInto(this.items);
			this.pageCount = (int) Math.ceil((double) size / (double) AuctionManager.pageSize);
		}
		else
		{
			this.items = null;
		}
		
		this.listKind = 2;
	}
	
	/** 文本输入结果：输入框模式 0 关键字搜索，1 出价 **/
	public final void onResult(boolean success)
	{
		// Mode 0 runs a forced search from page 1; mode 1 treats the text as a bid.
		if (success)
		{
			if (this.searchBox.mode == 0)
			{
				this.pageIndex = 1;
				this.reloadItems(true);
			}
			else if (this.searchBox.mode == 1)
			{
				AuctionScreen payload = this;
				int payloadInt = -1;
				String searchText = payload.searchBox.getString();

				try
				{
					// Text that does not parse leaves -1, which fails the check below like a zero
					// bid.
					payloadInt = Integer.parseInt(searchText);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				if (payloadInt <= 0)
				{
					UIManager.createDialog("Xin vui l\u00f2ng nh\u1eadp m\u1ed9t s\u1ed1 nguy\u00ean l\u1edbn h\u01a1n 0", 3000);
				}
				else
				{
					SlotArrays selectedItem;
					if ((selectedItem = payload.getSelectedItem()) == null)
					{
						UIManager.createDialog("B\u00e1n \u0111\u1ea5u gi\u00e1 n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i", 3000);
					}
					else
					{
						AuctionManager.placeBid(selectedItem, payloadInt);
					}
				}
			}
		}
		// Runs for both success and cancel, giving the display back to the main canvas.
		UiScreen.showDisplayable(JuiceMIDlet.coreThread);
	}

	/**
	 * Sends a request when forced, when there are no items, or when pageIndex lies beyond the
	 * pages held; with 10 items and a page size of 5, page 3 triggers a request while page 2 only
	 * resets the row.
	 */
	private void reloadItems(boolean force)
	{
		this.forceReload = force;
		if (force || this.items == null || this.pageIndex > Math.ceil((double) this.items.length / (double) AuctionManager.pageSize))
		{
			UIManager.showMainScene();
			String keyword = "";
			if (this.searchBox != null)
			{
				keyword = this.searchBox.getString();
			}
			
			// Without a selector, type and quality go out as -1, the same value the first selector
			// entry gives.
			byte typeIndex = -1;
			if (this.typeList != null)
			{
				typeIndex = (byte) (this.typeList.selected - 1);
				if (this.lastTypeIndex != typeIndex)
				{
					this.lastTypeIndex = typeIndex;
				}
			}
			
			byte qualityIndex = -1;
			if (this.qualityList != null)
			{
				qualityIndex = (byte) (this.qualityList.selected - 1);
				if (this.lastQualityIndex != qualityIndex)
				{
					this.lastQualityIndex = qualityIndex;
				}
			}
			
			byte minLevel = -1;
			byte maxLevel = -1;
			if (this.filterForm != null)
			{
				try
				{
					minLevel = Byte.parseByte(this.filterForm.getFieldText(0));
					maxLevel = Byte.parseByte(this.filterForm.getFieldText(1));
				}
				catch (NumberFormatException e)
				{
					minLevel = -1;
					maxLevel = -1;
					UIManager.createDialog("C\u1ea5p \u0111\u1ed9 ph\u1ea3i nh\u1eadp m\u1ed9t s\u1ed1", 3000);
					e.printStackTrace();
				}
			}
			
			AuctionManager.sendListing(keyword, minLevel, maxLevel, typeIndex, qualityIndex, this.pageIndex, this.sortMode, this.sortOrder);
		}
		else
		{
			this.selectedRow = 0;
		}
	}

	/**
	 * Action 35 is the sell fee confirmation from commandAction, carrying five ints; action 37 is
	 * the buy-price confirmation from handleAvailableItems. A declined dialog does nothing.
	 */
	public final void onEvent(boolean success, final int actionType, Object info)
	{
		int sub = actionType - 35;
		if (sub == 0)
		{
			if (success)
			{
				int[] payload3Arr;
				if ((payload3Arr = (int[]) info) == null)
				{
					return;
				}
				if (payload3Arr.length < 5)
				{
					return;
				}
				// Needs at least five ints in the order start price, buy price, count, slot and
				// fee, as commandAction builds them.
				AuctionManager.sendBid(payload3Arr[0], payload3Arr[1], payload3Arr[2], payload3Arr[3], payload3Arr[4]);
				return;
			}
		}
		else if (sub == 2)
		{
			if (success)
			{
				final AuctionScreen this1 = this;
				
				SlotArrays item;
				if ((item = this1.getSelectedItem()) != null)
				{
					AuctionManager.bidAtCurrentPrice(item);
				}
				// The list is reloaded even when no row is selected.
				this1.reloadItems(true);
			}
		}
	}

	/**
	 * Each failure shows the same dialog and returns null; ownedItems must not be null, since its
	 * length is read.
	 */
	private static GoodsInfo findSaleItem(int index)//所选择物品
	{
		GoodsInfo saleItem;
		if (index < 0)
		{
			UIManager.createDialog("Kh\u00f4ng ch\u1ecdn m\u1ee5c b\u00e1n \u0111\u1ea5u gi\u00e1!", 3000);
			return null;
		}
		if (index >= GameItemManager.ownedItems.length)
		{
			UIManager.createDialog("Kh\u00f4ng ch\u1ecdn m\u1ee5c b\u00e1n \u0111\u1ea5u gi\u00e1!", 3000);
			return null;
		}
		if ((saleItem = GameItemManager.ownedItems[index]) == null)
		{
			UIManager.createDialog("Kh\u00f4ng ch\u1ecdn m\u1ee5c b\u00e1n \u0111\u1ea5u gi\u00e1!", 3000);
			return null;
		}
		return saleItem;
	}

	/**
	 * Handles only the confirm command of the sell form and the filter form; every command ends by
	 * giving the display back to the main canvas.
	 */
	public final void commandAction(Command command, Displayable screen)
	{
		AuctionScreen me = this;
		if (me.sellForm != null && me.sellForm == screen && me.sellForm.isConfirmCommand(command))
		{
			CustomForm auction = me.sellForm;
			AuctionScreen me2 = this;

			String breakoutStr = auction.getFieldText(1);
			String quickPurchaseStr = auction.getFieldText(2);
			String countStr = auction.getFieldText(0);
			int slotId;
			GoodsInfo item2Sell;
			if ((item2Sell = findSaleItem(slotId = me2.sellMenu.selectedIndex())) != null)
			{
				// Checks run in order start price, buy price, count, and the first failure shows a
				// dialog and stops: a blank start price is 0, while unparsable text becomes -1 and
				// is rejected.
				int breakoutMoney = 0;
				
				if (!StringUtil.isBlank(breakoutStr))
				{
					try
					{
						breakoutMoney = Integer.parseInt(breakoutStr);
					}
					catch (NumberFormatException e)
					{
						breakoutMoney = -1;
					}
				}
				if (breakoutMoney < 0)
				{
					UIManager.createDialog("Gi\u00e1 kh\u1edfi \u0111i\u1ec3m l\u00e0 kh\u00f4ng nh\u1ecf h\u01a1n 0!", 3000);
				}
				else
				{
					int quickPurchaseMoney = -1;
					if (!StringUtil.isBlank(quickPurchaseStr))
					{
						try
						{
							quickPurchaseMoney = Integer.parseInt(quickPurchaseStr);
						}
						catch (NumberFormatException e)
						{
							quickPurchaseMoney = -1;
						}
					}
					// A blank or unparsable buy price stays -1 and any non-positive value passes,
					// but a positive one must exceed the start price, so start 100 with buy 100 is
					// rejected.
					if (quickPurchaseMoney > 0 && quickPurchaseMoney <= breakoutMoney)
					{
						UIManager.createDialog("M\u1ed9t m\u1ee9c gi\u00e1 cao h\u01a1n so v\u1edbi m\u1ee9c gi\u00e1 b\u1eaft \u0111\u1ea7u!", 3000);//mot muc gia cao hon so voi muc gia bat dau
					}
					else
					{
						// A blank count means 1, while unparsable text becomes 0 and is rejected.
						int sellCount = 1;
						if (!StringUtil.isBlank(countStr))
						{
							try
							{
								sellCount = Integer.parseInt(countStr);
							}
							catch (NumberFormatException e)
							{
								sellCount = 0;
							}
						}
						if (sellCount <= 0)
						{
							UIManager.createDialog("S\u1ed1 l\u01b0\u1ee3ng c\u00e1c m\u1eb7t h\u00e0ng \u0111\u1ea5u gi\u00e1 ph\u1ea3i l\u1edbn h\u01a1n 0!", 3000);
						}
						else
						{
							short maintenanCost = item2Sell.durability;//单件拍卖手续费
							int[] parameters = {
								breakoutMoney,
								quickPurchaseMoney,
								sellCount,
								slotId,
								maintenanCost
							};
							
							// The fee shown is the per-item value times the count, so 5 and 3 give
							// 15; confirming sends action 35 to onEvent, and a zero fee sends
							// directly.
							if (maintenanCost > 0)
							{
								UIManager.showDialogDefault(new StringBuffer().append("Vi\u1ec7c b\u00e1n \u0111\u1ea5u gi\u00e1 c\u00e1c m\u1eb7t h\u00e0ng, net l\u1ec7 ph\u00ed qu\u1ea3n l\u00fd").append(maintenanCost * sellCount).toString(), (short) 35, parameters, me2, true);//Viec dau gia cac hang hoa, net le phi quan ly
							}
							else
							{
								AuctionManager.sendBid(parameters[0], parameters[1], parameters[2], parameters[3], parameters[4]);
							}
						}
					}
				}
			}
			// The form is dropped after a confirm whether or not validation passed, so the next
			// sale builds a new one.
			me.sellForm = null;
		}
		AuctionScreen me2;
		if ((me2 = this).filterForm != null && me2.filterForm == screen)
		{
			CustomForm form = me2.filterForm;
			if (form.isConfirmCommand(command))
			{
				// Confirming reloads from page 1 with the typed levels and then drops the form, so
				// the levels apply to this request only; Back keeps the form.
				me2.pageIndex = 1;
				me2.reloadItems(true);
				me2.filterForm = null;
			}
		}
		UiScreen.showDisplayable(JuiceMIDlet.coreThread);
	}

	/**
	 * Returns null when there are no items or the page and row point outside items.
	 */
	private SlotArrays getSelectedItem()
	{
		SlotArrays item = null;
		if (this.items == null)
		{
			item = null;
		}
		else
		{
			int n = AuctionManager.pageSize * (this.pageIndex - 1) + this.selectedRow;
			if (n < 0 || n >= this.items.length)
			{
				item = null;
			}
			else
			{
				item = this.items[n];
			}
		}
		return item;
	}
}
