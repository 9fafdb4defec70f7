/*
 * Runs the interaction screen for the NPC the player has targeted. update reads Player.target as a
 * TaskNode, builds the option list, asks the server for any task data it lacks and registers on
 * MessageBus. The option list holds the store, teleport and auction entries, the NPC service
 * options and the active tasks. screenState decides what paint draws and how release reads keys: 5
 * and 10 wait, 15 and 17 show the paged option list, 30 shows a chosen task's reward grid with an
 * optional popup, and 50 closes. Server replies reach handlePacket and onEvent, which change state
 * through setMode3 and rebuild the list through refreshQuestList; tick unregisters the same codes
 * and empties the shared vectors.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Quest extends UiScreen implements TaskHandler {
	/**
	 * Screen mode: 5 and 10 waiting, 15 and 17 option list, 30 task detail, 50 close on the next
	 * release; 35 is only ever passed to setMode3, which ignores it.
	 */
	public int screenState;
	private int indent;
	private int startY;
	private int clipWidth;
	private int height;
	/**
	 * Per-frame vertical offset: paint resets it to 0, adds 40, and the reward section adds one
	 * lineHeight, so it does not persist between frames.
	 */
	private int scrollY;
	private int itemOffsetX;
	/**
	 * Text shown in the pager for the selected task, chosen by updateStatusText from the task's
	 * priority.
	 */
	private String npcInfo = "";
	private ScrollBar contentScroller;
	/**
	 * Static and shared across instances; release indexes it with questListView.selected, so it
	 * must stay in the order buildQuestItems rendered it.
	 */
	public static Vector questList;
	/**
	 * Fixed entries that update builds from the NPC's flags; refreshQuestList copies them to the
	 * top of questList on every rebuild.
	 */
	private static Vector defaultOptions;
	public UnitInfo selectedQuest;
	/**
	 * Reward cell under the cursor, kept in 0..7 by nextIndex; cells 4 to 7 are the choosable
	 * ones, passed to TaskManager.sendChoose as the index minus 4.
	 */
	private int selectedStepIndex;
	/**
	 * Service options from packet 751, or built locally for id 1256; each priority -110 list entry
	 * points into this array through its typeId.
	 */
	private TreeNode[] npcOptions;
	private FrameWindow characterView;
	private static PagedMenu questListView;
	private TextPager scrollBar;
	/**
	 * Selection menu built by TaskManager.buildSelection; while active it takes keys in state 30
	 * and is painted over the reward grid.
	 */
	public RouteMenu popup;
	private TaskNode npcData;

	static {
		questList = new Vector();
		defaultOptions = new Vector(3);
	}

	/**
	 * Y at which the NPC model and tooltip are drawn: 110 normally, 180 when updateLayout finds
	 * the NPC has nothing to offer.
	 */
	private int panelTop;

	/**
	 * Empties both static vectors, because an earlier instance may have left entries in them; the
	 * screen stays hidden until update fills it.
	 */
	public Quest(boolean initial) {
		screenState = 5;
		selectedQuest = null;
		panelTop = 110;
		super.visible = false;
		questList.removeAllElements();
		defaultOptions.removeAllElements();
	}

	@Override
	public final void tick() {
		// Mirrors the registration list in update code for code; any code left out here would keep
		// this screen receiving messages after it is gone.
		MessageBus.unregisterHandler((short) -1092, this);
		MessageBus.unregisterHandler((short) -1093, this);
		MessageBus.unregisterHandler((short) -1090, this);
		MessageBus.unregisterHandler((short) -1091, this);
		MessageBus.unregisterHandler((short) 82, this);
		MessageBus.unregisterHandler((short) 84, this);
		MessageBus.unregisterHandler((short) 751, this);
		MessageBus.unregisterHandler((short) 363, this);
		MessageBus.unregisterHandler((short) 1190, this);
		questList.removeAllElements();
		defaultOptions.removeAllElements();
	}

	@Override
	public final void paint(final Graphics g) {
		Graphics g2 = g;
		Quest taskPanel = this;
		// Frame 69, the empty-NPC layout, pins the character view at y 110; any other frame
		// centres it at half the design height.
		if (taskPanel.characterView.frameIndex == 69) {
			taskPanel.characterView.centerY = 110;
		} else {
			taskPanel.characterView.centerY = GameScreen.designHeight >> 1;
		}
		taskPanel.characterView.paint(g2);
		taskPanel.scrollY = 0;
		Graphics g3 = g;
		Quest taskPanel2 = this;
		// Reset every frame because the reward section below adds 9 to it while laying out.
		taskPanel2.startY = 60;
		int n = 16114344;
		g3.setColor(n);
		taskPanel2.scrollBar.paint(g3);
		Graphics g5 = g;
		Quest taskPanel3 = this;
		setClip(g5, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		TaskNode npc;
		if ((npc = taskPanel3.npcData) != null) {
			npc.drawModel(g5, 50, taskPanel3.panelTop);
			UiScreen.drawText(g5, npc.tooltip, 47,
					taskPanel3.panelTop + 10, 16554754, 0, 17);
		}
		scrollY += 40;
		setClip(g, 0, startY, clipWidth, height);
		switch (screenState) {
		case 5:
		case 10: {
			g.setColor(16554754);
			g.drawString("gameportal.example ...", GameScreen.centerX, 200, 17);
			break;
		}
		case 15:
		case 17: {
			g.setColor(16554754);
			questListView.paint(g);
			// The page scrollbar appears only when there are more than four rows, and it is given
			// a zero-based page number.
			if (Quest.questListView.items.length > 4) {
				contentScroller.taskMax = Quest.questListView.pageCount;
				contentScroller.drawScrollBar(g,
						Quest.questListView.page - 1, 204, 160, 110);
			}
			break;
		}
		case 20:
		case 25: {
			g.setColor(0);
			g.drawString("Yêu cầu thông tin", indent + 12, startY
					+ 30, 20);
			break;
		}
		case 30:
		case 35: {
			Graphics g6 = g;
			Quest taskPanel4 = this;
			indent = 10;
			UnitInfo questInfo;
			if ((questInfo = taskPanel4.selectedQuest) != null) {
				setClip(g6, 0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
				int n4 = 16773120;
				g6.setColor(n4);
				UnitInfo questInfo2 = questInfo;
				Graphics g8 = g6;
				Quest taskPanel5 = taskPanel4;
				taskPanel4.indent = 16;
				if (questInfo2.requirements != null) {
					taskPanel5.startY += 9;
					int y3;
					int y;
					int y2;
					// Chains the four row positions off one base. If startY is 69 (60 plus 9),
					// scrollY is 40 and lineHeight were 16, then y is 154, y2 is 168, y3 is 184
					// and n5, the item row, is 204.
					final int n5 = (y3 = (y2 = (y = taskPanel5.startY + 45 + taskPanel5.scrollY) + GraphicUtil.lineHeight - 2)
							+ GraphicUtil.lineHeight)
							+ GraphicUtil.lineHeight + 4;
					g8.drawString("Khen thưởng:", taskPanel5.indent + 12,
							y, 20);
					g8.drawString("Tùy chọn phần thưởng", taskPanel5.indent
							+ 118, y3, 20);
					g8.drawString("Cố định khen thưởng", taskPanel5.indent
							+ 12, y3, 20);
					taskPanel5.scrollY += GraphicUtil.lineHeight;
					// Two separate x cursors: choosable items start at indent+82 and fixed ones at
					// indent-26, and each item drawn moves its own cursor 20 pixels right.
					int n6 = taskPanel5.indent + 82;
					int n7 = taskPanel5.indent - 26;
					int n8 = 0;
					// Each of the two numeric values is drawn with an icon only when it is
					// non-zero.
					if (questInfo2.cooldown != 0) {
						SpriteDrawer.drawSprite((byte) 10, g8,
								taskPanel5.indent + taskPanel5.itemOffsetX + 80,
								y2, -1, 20, 4, true);
						drawString(g8, String.valueOf(questInfo2.cooldown),
								taskPanel5.indent + taskPanel5.itemOffsetX + 125,
								y2, 20);
					}
					if (questInfo2.duration != 0) {
						SpriteDrawer.drawSprite((byte) 10, g8,
								taskPanel5.indent + taskPanel5.itemOffsetX, y2,
								-1, 20, 0, true);
						drawString(g8, String.valueOf(questInfo2.duration),
								taskPanel5.indent + taskPanel5.itemOffsetX + 20,
								y2, 20);
					}
					// Eight reward cells, each with a background sprite. n8 moves cellWidth+2 per
					// cell, plus a wider gap after cell 3 that splits the fixed group from the
					// choosable group.
					for (int i = 0; i < 8; ++i) {
						int n9 = (i >= 4) ? 1 : 0;
						ItemData step = TaskManager.getStep(questInfo2, i);
						SpriteDrawer.drawSprite((byte) 10, g8,
								taskPanel5.itemOffsetX + n8 + 14,
								n5 - 1, -1, 20, 35, true);
						if (step != null) {
							if (n9 != 0 && i < 4) {
								taskPanel5.drawSelectedMarker(
										g8,
										i,
										taskPanel5.indent + 10 + n8,
										n5 - 1);
								n8 += SpriteDrawer.cellWidth + 2;
								if (i == 3) {
									n8 += SpriteDrawer.cellWidth + 10;
								}
								continue;
							}
							final byte b;
							// Quality 1 items use frame 12 and others a frame mapped from their
							// level; the amount is shown only when level is 0.
							if (step.quality == 1) {
								b = 12;
							} else {
								b = GoodsInfo.mapSocketIndex(step.level);
							}
							byte mapPetSlot = GoodsInfo.mapPetSlot(step.kind);
							byte b2 = (byte) step.amount;
							if (step.level != 0) {
								b2 = 0;
							}
							int n10;
							if (n9 != 0) {
								n10 = n6;
								n6 += 20;
							} else {
								n10 = n7;
								n7 += 20;
							}
							SpriteDrawer.drawSprite((byte) 3, g8,
									37 + n10, n5, -1, 20, mapPetSlot, true);
							SpriteDrawer.drawFramedSprite(b,
									g8, 37 + n10, n5, -1, 20,
									step.star, true, b2);
						}
						taskPanel5.drawSelectedMarker(g8, i,
								taskPanel5.indent + 10 + n8, n5 - 1);
						if (i == 3) {
							n8 += SpriteDrawer.cellWidth + 30;
						} else {
							n8 += SpriteDrawer.cellWidth + 2;
						}
					}
				}
				if ((taskPanel4.popup != null)
						&& (taskPanel4.popup.active)) {
					taskPanel4.popup.paint(g6);
				}
			}
			break;
		}
		}
		setClip(g, 0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
	}

	/**
	 * Draws animated frame 8 only over the selected cell and advances it there, so the marker
	 * animates only while it is visible.
	 */
	private void drawSelectedMarker(final Graphics g, final int n,
			final int n2, final int n3) {
		if (n == selectedStepIndex) {
			final Sprite frame;
			(frame = GameResources.getFrame(8))
					.drawFrame(g, n2, n3, 20,
							false);
			frame.advance();
		}
	}

	/**
	 * Turns questList into two-slot rows (icon path, label) for the paged menu. Null list entries
	 * are skipped, which leaves trailing null rows in the array. npcData must already be set,
	 * because the icon choice compares against its targetId.
	 */
	private StringSlots[] buildQuestItems() {
		final StringSlots[] array = new StringSlots[questList
				.size()];
		Enumeration elements;
		if ((elements = questList.elements()) == null) {
			return null;
		}
		int n = 0;
		while (elements.hasMoreElements()) {
			final StringSlots slots;
			(slots = new StringSlots())
					.allocSlots(2);
			UnitInfo questInfo;
			if ((questInfo = (UnitInfo) elements
					.nextElement()) != null) {
				final UnitInfo questInfo2 = questInfo;
				Quest taskPanel = this;
				String icon;
				iconLookup: {
					int iconId;
					// entries that do not belong to this NPC fall through to the next case
					switch (questInfo2.priority) {
					case -126:
						if (questInfo2.price == taskPanel.npcData.targetId) {
							iconId = 58;
							if ((questInfo2.state != 3)
									&& (questInfo2.state != 2)) {
								break;
							}
							iconId = 59;
							break;
						}
					case -125:
						if (questInfo2.level == taskPanel.npcData.targetId) {
							iconId = 61;
							break;
						}
					case -123:
						if (questInfo2.level == taskPanel.npcData.targetId) {
							iconId = 60;
							break;
						}
					case -105:
						iconId = 45;
						break;
					case -110:
						iconId = 43;
						break;
					case -107:
						iconId = 44;
						break;
					case -103:
						iconId = 47;
						break;
					default:
						icon = "";
						break iconLookup;
					}
					// Path has the form "/Q" + id + "q/", so icon 45 gives "/Q45q/".
					icon = new StringBuffer().append("/Q").append(iconId).append("q/").toString();
				}
				slots.setSlot(0, icon);
				slots.setSlot(1, questInfo.label);
				array[n] = slots;
				++n;
			}
		}
		return array;
	}

	@Override
	public final void update() {
		// Anything other than a TaskNode target closes the screen at once, before any handler is
		// registered.
		if (!(Player.target instanceof TaskNode)) {
			closeScreen();
			return;
		}
		npcData = (TaskNode) Player.target;
		Quest taskPanel = this;
		final TaskNode npcData = taskPanel.npcData;
		// Each NPC flag adds one fixed entry, with the priority that release later dispatches on.
		if (npcData.targetIds != null) {
			UnitInfo questInfo;
			(questInfo = new UnitInfo()).label = "Lưu trữ";
			questInfo.priority = -105;
			defaultOptions.addElement(questInfo);
		}
		if (npcData.selected2) {
			UnitInfo questInfo2;
			(questInfo2 = new UnitInfo()).label = "驿站";
			questInfo2.priority = -103;
			defaultOptions.addElement(questInfo2);
		}
		if (npcData.visible) {
			UnitInfo questInfo3;
			(questInfo3 = new UnitInfo()).label = "Bán đấu giá";
			questInfo3.priority = -107;
			defaultOptions.addElement(questInfo3);
		}
		taskPanel.scrollBar = new TextPager();
		taskPanel.scrollBar.setText(taskPanel.npcData.title);
		taskPanel.scrollBar.x = (short) ((GameScreen.designWidth >> 1) - 25);
		taskPanel.scrollBar.y = 60;
		taskPanel.scrollBar.width = (short) (GameScreen.designWidth
				- taskPanel.scrollBar.x - 20);
		taskPanel.scrollBar.height = 80;
		indent = 20;
		startY = 20;
		clipWidth = 240;
		height = 320;
		itemOffsetX = 12;
		scrollY = 0;
		// Input stays off while this screen is open; exitScreen turns it back on.
		Player.instance.disableInput();
		MessageBus.registerHandler((short) -1092, this);
		MessageBus.registerHandler((short) -1093, this);
		MessageBus.registerHandler((short) -1090, this);
		MessageBus.registerHandler((short) -1091, this);
		MessageBus.registerHandler((short) 751, this);
		MessageBus.registerHandler((short) 82, this);
		MessageBus.registerHandler((short) 84, this);
		MessageBus.registerHandler((short) 363, this);
		MessageBus.registerHandler((short) 1190, this);
		// Built from whatever questList holds at this point; refreshQuestList replaces its items
		// later.
		questListView = new PagedMenu(GraphicUtil.margin, 160, 192, 80, 20,
				buildQuestItems());
		Quest taskPanel2 = this;
		try {
			final TaskNode npcData2;
			if ((npcData2 = taskPanel2.npcData).rewardIds != null
					&& npcData2.rewardIds.length != 0) {
				// An NPC whose first reward id is 1256 gets a single local leaf option with no
				// server round trip. Otherwise every id is sent as a count byte followed by one
				// int each.
				if (npcData2.rewardIds[0] == 1256) {
					TreeNode[] npcOptions;
					(npcOptions = new TreeNode[1])[0] = new TreeNode();
					final TreeNode[] array = npcOptions;
					final int n = 0;
					array[n].name = "Điều trị vết thương";
					array[n].id = 1256;
					array[n].description = "";
					array[n].hasIcon = true;
					array[n].leaf = true;
					taskPanel2.npcOptions = npcOptions;
					UnitInfo questInfo4;
					(questInfo4 = new UnitInfo()).label = "Điều trị vết thương";
					questInfo4.priority = -110;
					questInfo4.typeId = n;
					questList.addElement(questInfo4);
				} else {
					final Packet create;
					(create = Packet.obtain((short) 750)).writeByte(npcData2.rewardIds.length);
					for (int i = 0; i < npcData2.rewardIds.length; ++i) {
						create.writeInt(npcData2.rewardIds[i]);
					}
					NetworkClient.send(create);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		taskPanel2.characterView = new FrameWindow((byte) 68, "");
		Quest taskPanel3 = this;
		final TaskNode npcData3 = taskPanel3.npcData;
		final Vector vector = new Vector();
		// Collects prerequisite and unlock ids that TaskManager does not hold yet. If none are
		// missing, the list opens straight away in state 15; otherwise their ids are requested and
		// the screen waits in state 10.
		gatherMissingIds(vector,
				npcData3.prereqIds);
		gatherMissingIds(vector,
				npcData3.unlockIds);
		final int size;
		if ((size = vector.size()) <= 0) {
			taskPanel3.setMode3(15);
			taskPanel3.refreshQuestList();
		} else {
			final Packet create2;
			(create2 = Packet
					.obtain((short) 81))
					.writeByte(size);
			for (int j = 0; j < size; ++j) {
				create2.writeInt(
						(Integer) vector.elementAt(j));
			}
			NetworkClient.send(create2);
			taskPanel3.setMode3(10);
		}
		// Per-column settings: index 0 is the icon column and index 1 the label column, matching
		// the two slots that buildQuestItems fills.
		final int[] panelPositions = { GraphicUtil.margin + 20, 60 };
		final int[] textColors = { 0, 16554754 };
		final int[] fontHeights = { 30, 180 };
		final byte[] alignments = { 1, 0 };
		questListView.setColumnData(panelPositions, textColors, fontHeights,
				alignments);
		contentScroller = new ScrollBar();
	}

	/**
	 * Going to 15 restores the NPC title and frame 68 and rebuilds the list. It then jumps to
	 * state 30 on the first -123 entry whose level equals the NPC's targetId, showing that task's
	 * text; any other value is just stored.
	 */
	private void setMode3(int screenState) {
		// 35 (popup open) leaves the current state unchanged
		if (screenState == 35) {
			return;
		}
		if (screenState == 15) {
			scrollBar.setText(npcData.title);
			characterView.setFrame((byte) 68);
			this.screenState = screenState;
			refreshQuestList();
			Quest taskPanel;
			if ((taskPanel = this).screenState == 15) {
				final Vector vector = Quest.questList;
				final Quest taskPanel2 = taskPanel;
				final int size = vector.size();
				int i = 0;
				UnitInfo questInfo;
				while (true) {
					if (i >= size) {
						questInfo = null;
						break;
					}
					UnitInfo questInfo2;
					if ((questInfo2 = (UnitInfo) vector.elementAt(i))
							.priority == -123
							&& questInfo2.level == taskPanel2.npcData.targetId) {
						questInfo = questInfo2;
						break;
					}
					++i;
				}
				final UnitInfo questInfo3 = questInfo;
				if (questInfo != null) {
					taskPanel.selectedQuest = questInfo3;
					taskPanel.setMode3(30);
					taskPanel.characterView.setFrame((byte) 67);
					taskPanel.scrollBar.y = 60;
					panelTop = 110;
					taskPanel.updateStatusText();
				}
			}
			return;
		}
		this.screenState = screenState;
	}

	/**
	 * Acts only in state 15 with no active popup. An NPC with status -1 and an empty list gets
	 * frame 69, with the pager lowered to 120 and the model to 180; otherwise the normal 60 and
	 * 110 positions are restored.
	 */
	private void updateLayout() {
		if (screenState == 15) {
			if ((popup != null) && (popup.active)) {
				return;
			}
			final boolean b;
			boolean b2 = ((b = (npcData.status == -1)) && (questList
					.size() == 0));
			if (b2) {
				characterView.setFrame((byte) 69);
				scrollBar.y = 120;
				panelTop = 180;
				return;
			}
			characterView.setFrame((byte) 68);
			scrollBar.y = 60;
			panelTop = 110;
		}
	}

	/**
	 * Character frame for a list entry: -126 gives 66, -125 gives 70, -123 gives 67, and null or
	 * any other priority gives 68.
	 */
	private static byte getAvatarState(final UnitInfo questInfo) {
		if (questInfo != null) {
			if (questInfo.priority == -126) {
				return 66;
			}
			if (questInfo.priority == -125) {
				return 70;
			}
			if (questInfo.priority == -123) {
				return 67;
			}
		}
		return 68;
	}

	/**
	 * Rebuild order puts the fixed options first, then the NPC service options, then the active
	 * tasks. The menu is refreshed only if it already exists, and layout is reapplied last because
	 * it depends on the list size.
	 */
	private void refreshQuestList() {
		questList.removeAllElements();
		for (int size = defaultOptions.size(), i = 0; i < size; ++i) {
			questList.addElement(defaultOptions.elementAt(i));
		}
		buildNpcOptions();
		TaskManager.collectActive(questList);
		if (Quest.questListView != null) {
			Quest.questListView.setItems(buildQuestItems());
		}
		updateLayout();
	}

	/**
	 * Pairs with disableInput in update.
	 */
	private void exitScreen() {
		closeScreen();
		Player.instance.enableInput();
	}

	@Override
	public final void release() {
		// Handles keys for the current state; the clearKeys call at the end drops anything not
		// consumed, so keys do not carry into the next frame.
		switch (this.screenState) {
		case 5: {
			setMode3(10);
			break;
		}
		case 10: {
			// While waiting, only key 10 is read, and it closes the screen.
			if (KeyState.consumeKey(10, true)) {
				exitScreen();
				break;
			}
			break;
		}
		case 15:
		case 17: {
			Quest taskPanel = this;
			// An empty list closes on key 9 or key 4.
			if (questList.size() == 0) {
				if (!KeyState.consumeKey(9, true)) {
					if (KeyState.consumeKey(4, true)) {
						taskPanel.exitScreen();
					}
				} else {
					taskPanel.exitScreen();
				}
			}
			scrollBar.advance();
			Quest.questListView.handleInput();
			Quest taskPanel2 = this;
			selection: {
				if (questList != null && questList.size() > 0) {
					if (!KeyState.consumeKey(9, true)) {
						if (!KeyState.consumeKey(4, true)) {
							break selection;
						}
					}
					if (Quest.questListView.selected > questList.size()) {
						break;
					}
					final UnitInfo questInfo = (UnitInfo) questList.elementAt(Quest.questListView.selected);
					taskPanel2.characterView.setFrame(getAvatarState(questInfo));
					taskPanel2.selectedQuest = null;
					// Dispatch by priority. -110 opens the matching service option: a node with
					// children opens RumorScreen, id 790 opens repair, and id 1256 sends packet
					// 760 with the id, a count of 1 and the NPC slot. -105, -107 and -103 open the
					// store, auction and teleport screens. Any other entry is shown as a task in
					// state 30.
					if (questInfo.priority == -110) {
						final UnitInfo questInfo2 = questInfo;
						final Quest taskPanel3 = taskPanel2;
						taskPanel2.exitScreen();
						final TreeNode treeNode;
						if ((treeNode = taskPanel3.npcOptions[questInfo2.typeId]).children != null && treeNode.children.length != 0) {
							RumorScreen.npcs = taskPanel3.npcOptions;
							RumorScreen.currentNpc = treeNode;
							UIManager.addScreen(new RumorScreen());
						} else {
							switch (treeNode.id) {
							case 790: {
								UIManager.openUI("UIRepair");
								break;
							}
							case 1256: {
								final Packet create;
								(create = Packet.obtain((short) 760)).writeInt(1256);
								create.writeInt(1);
								create.writeInt(taskPanel3.npcData.slot);
								NetworkClient.send(create);
								break;
							}
							}
							taskPanel3.exitScreen();
						}
					} else if (questInfo.priority == -105) {
						ShopManager.requiredIds = taskPanel2.npcData.targetIds;
						UIManager.openUI("UIStore");
						taskPanel2.closeScreen();
					} else if (questInfo.priority == -107) {
						UIManager.openUI("UIAuction");
						taskPanel2.closeScreen();
					} else if (questInfo.priority == -103) {
						taskPanel2.closeScreen();
						TeleportScreen.mapId = taskPanel2.npcData.targetId;
						UIManager.addScreen(new TeleportScreen());
					} else {
						taskPanel2.selectedQuest = questInfo;
						taskPanel2.setMode3(30);
						taskPanel2.updateStatusText();
					}
					taskPanel2.characterView.setFrame(getAvatarState(questInfo));
				}
			}
			if (!KeyState.consumeKey(9, true)) {
				KeyState.consumeKey(4, true);
			}
			if (KeyState.consumeKey(10, true)) {
				taskPanel2.exitScreen();
				break;
			}
			break;
		}
		case 30: {
			if (popup != null && popup.active) {
				popup.handleKeys();
			}
			Quest taskPanel4;
			if (KeyState.consumeKey(9, true)) {
				if ((taskPanel4 = this).selectedQuest != null) {
					// For -125, a popup opens unless the cursor is on requirement 1 or later with
					// a positive id; then a two-item menu appears, whose first code, 407, comes
					// back through setMode.
					if (taskPanel4.selectedQuest.priority == -125) {
						final UnitInfo questInfo3 = taskPanel4.selectedQuest;
						final Quest taskPanel5 = taskPanel4;
						if (questInfo3.requirements == null) {
							taskPanel5.openPopup(questInfo3);
						} else if (taskPanel5.selectedStepIndex <= 0 || taskPanel5.selectedStepIndex >= questInfo3.requirements.length) {
							taskPanel5.openPopup(questInfo3);
						} else {
							final ItemData itemData;
							if ((itemData = questInfo3.requirements[taskPanel5.selectedStepIndex]).id <= 0) {
								taskPanel5.openPopup(questInfo3);
							} else {
								final int[] codes = { 407, 405 };
								final String[] items = { "Tự động tìm đường", "Xem mục" };
								UIManager.pushScreen(new Menu(codes, items, taskPanel5, (byte) 0));
							}
						}
					} else if (taskPanel4.selectedQuest.priority == -123) {
						if (taskPanel4.selectedQuest.level != taskPanel4.npcData.targetId) {
							taskPanel4.openSelectedQuest();
						} else if (taskPanel4.selectedStepIndex >= 4 || taskPanel4.selectedQuest.costs.length <= 0) {
							final int n = (taskPanel4.selectedQuest.requirements == null) ? -1 : (taskPanel4.selectedStepIndex - 4);
							TaskManager.sendChoose(taskPanel4.selectedQuest, n);
							taskPanel4.openScreen("Được xử lý, xin vui lòng chờ ...");
						} else {
							UIManager.createDialogWithoutId("Sự lựa chọn trong phần thưởng tùy chọn");
							taskPanel4.selectedStepIndex = 4;
						}
					} else {
						TaskManager.sendFinish(taskPanel4.selectedQuest.typeId);
						taskPanel4.openScreen("Được truy cập, vui lòng đợi ...");
					}
				}
			} else if (KeyState.consumeKey(10, true)) {
				taskPanel4 = this;
				taskPanel4.screenState = 15;
				taskPanel4.scrollBar.setText(taskPanel4.npcData.title);
				taskPanel4.scrollY = 0;
				taskPanel4.refreshQuestList();
			} else if (KeyState.consumeKey(4, true)) {
				taskPanel4 = this;
				// The step detail is looked up through selectedQuest, not through the list
				// selection.
				final UnitInfo questInfo4 = taskPanel4.selectedQuest;
				final ItemData step;
				if ((step = TaskManager.getStep(questInfo4, taskPanel4.selectedStepIndex)) != null) {
					GameItemManager.requestItemDetail(step.level, step.id, -1);
				}
			}
			Quest taskPanel6;
			// Keys 2 and 3 move the reward cursor left or right, wrapping within the eight cells.
			if (KeyState.consumeKey(2, true)) {
				taskPanel6 = this;
				taskPanel6.selectedStepIndex = nextIndex(getSelectedItems(),
						taskPanel6.selectedStepIndex, -1);
			} else if (KeyState.consumeKey(3, true)) {
				taskPanel6 = this;
				taskPanel6.selectedStepIndex = nextIndex(getSelectedItems(),
						taskPanel6.selectedStepIndex, 1);
			}
			scrollBar.advance();
			break;
		}
		case 50: {
			exitScreen();
			break;
		}
		}
		KeyState.clearKeys();
	}

	/**
	 * Adds each id that is neither already in vector nor known to TaskManager.tasks. For example,
	 * [5, 5, 7] with 7 known adds 5 once, and each id added is logged.
	 */
	private static void gatherMissingIds(final Vector vector, final int[] array) {
		final int length;
		if (array != null && (length = array.length) > 0) {
			for (int i = 0; i < length; ++i) {
				final Integer value = new Integer(array[i]);
				if (vector.indexOf(value) < 0) {
					if (TaskManager.tasks.containsKey(value)) {
						continue;
					}
					vector.addElement(value);
					System.out
							.println(new StringBuffer()
									.append("UINpcQuest.gatherMissInfoIds() s id:")
									.append(array[i]).toString());
				}
			}
		}
	}

	/**
	 * If buildSelection returns null, nothing happens; setMode3(35) leaves screenState as it is,
	 * so the popup is shown within the current state.
	 */
	private void openPopup(final UnitInfo questInfo) {
		if ((popup = TaskManager.buildSelection(questInfo, this)) == null) {
			return;
		}
		popup.active = true;
		setMode3(35);
	}

	/**
	 * The pager text changes only when the task belongs to this NPC: -126 matches on price and
	 * shows iconName, -125 matches on level and shows description, -123 matches on level and shows
	 * extra. Otherwise the earlier text stays.
	 */
	private void updateStatusText() {
		final UnitInfo questInfo;
		if ((questInfo = selectedQuest) == null) {
			return;
		}
		boolean b = false;
		switch (questInfo.priority) {
		case -126: {
			if (questInfo.price == npcData.targetId) {
				b = true;
				npcInfo = questInfo.iconName;
				break;
			}
			break;
		}
		case -125: {
			if (questInfo.level == npcData.targetId) {
				b = true;
				npcInfo = questInfo.description;
				break;
			}
			break;
		}
		case -123: {
			if (questInfo.level == npcData.targetId) {
				b = true;
				npcInfo = questInfo.extra;
				break;
			}
			break;
		}
		}
		if (b) {
			scrollBar.setText(npcInfo);
		}
	}

	private ItemData[] getSelectedItems() {
		final UnitInfo questInfo;
		if ((questInfo = selectedQuest) == null) {
			return null;
		}
		final ItemData[] requirements;
		if ((requirements = questInfo.requirements) == null) {
			return null;
		}
		return requirements;
	}

	/**
	 * Wraps n plus n2 into 0..7, so 0 with -1 gives 7 and 7 with +1 gives 0. With no array it
	 * looks at the list entry under the menu cursor and returns -1 if that entry is null or has no
	 * requirements.
	 */
	private static int nextIndex(final ItemData[] array, final int n,
			final int n2) {
		if (array == null) {
			final UnitInfo questInfo;
			if ((questInfo = (UnitInfo) questList
					.elementAt(Quest.questListView.selected)) == null) {
				return -1;
			}
			final ItemData[] requirements;
			if ((requirements = questInfo.requirements) == null) {
				return -1;
			}
		}
		int n3;
		if ((n3 = n + n2) < 0) {
			n3 = 7;
		}
		if (n3 > 7) {
			n3 = 0;
		}
		return n3;
	}

	@Override
	public final void onEvent(final int n, final Object o) {
		switch (n) {
		case -1090: {
			final Quest taskPanel = this;
			final Quest taskPanel2 = this;
			UIManager.removeScreen(taskPanel.view);
			if (taskPanel2.selectedQuest != null
					&& taskPanel2.selectedQuest.locked) {
				taskPanel2.setMode3(15);
			} else {
				taskPanel2.openSelectedQuest();
				taskPanel2.characterView.setFrame((byte) 70);
			}
			taskPanel2.refreshQuestList();
			break;
		}
		case -1091: {
			final Quest taskPanel3 = this;
			UIManager.removeScreen(taskPanel3.view);
			UIManager.createDialogWithoutId("Truy cập nhiệm vụ không thành công");
			break;
		}
		case -1092: {
			final Quest taskPanel;
			UIManager.removeScreen((taskPanel = this).view);
			taskPanel.setMode3(15);
			updateLayout();
			break;
		}
		case -1093: {
			final Quest taskPanel4 = this;
			UIManager.removeScreen(taskPanel4.view);
			UIManager.createDialogWithoutId("Gửi nhiệm vụ không");
			break;
		}
		}
	}

	@Override
	public final void setMode(final int n) {
		switch (n) {
		case 24001: {
			screenState = 30;
			break;
		}
		case 24000: {
			Quest taskPanel;
			if ((taskPanel = this).popup != null) {
				MoveController.sendEnterMap((taskPanel.popup).codes[taskPanel.popup.selected]);
				Player.target = null;
				taskPanel.setMode3(50);
			}
			break;
		}
		case 407: {
			openSelectedQuest();
			break;
		}
		}
	}

	private void openSelectedQuest() {
		if (selectedQuest == null) {
			return;
		}
		if (!selectedQuest.locked) {
			openPopup(selectedQuest);
		}
	}

	@Override
	public final void handlePacket(final PacketReader packetReader) {
		switch (packetReader.opcode) {
		case 82: {
			// Ignored while a task is open, so a late reply cannot pull the player out of the
			// detail view.
			if (screenState != 15 && screenState != 10) {
				return;
			}
			setMode3(15);
			return;
		}
		case 363: {
			refreshQuestList();
			return;
		}
		case 751: {
			final Quest taskPanel;
			final TreeNode[] npcOptions = TreeNode.readTree(packetReader);
			taskPanel = this;
			taskPanel.npcOptions = npcOptions;
			taskPanel.buildNpcOptions();
			if (taskPanel.screenState == 15) {
				break;
			}
			return;
		}
		case 1190: {
			screenState = 50;
			return;
		}
		}
		questListView.setItems(buildQuestItems());
		updateLayout();
	}

	/**
	 * Appends one -110 entry per service option without clearing questList first; its typeId is
	 * the option's index, which release uses to find the tree node.
	 */
	private void buildNpcOptions() {
		final TreeNode[] npcOptions;
		if ((npcOptions = this.npcOptions) == null) {
			return;
		}
		for (int i = 0; i < npcOptions.length; ++i) {
			UnitInfo questInfo;
			(questInfo = new UnitInfo()).label = npcOptions[i].name;
			questInfo.priority = -110;
			questInfo.typeId = i;
			questList.addElement(questInfo);
		}
	}
}
