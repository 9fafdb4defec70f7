/*
 * Shows one quest in detail: a framed title, a paged text of its tip, effect lines when it was
 * opened from TaskScreen, reward labels and amounts, and an eight-cell reward grid with a movable
 * selection. A route dialog can be opened over the screen. update must run before paint or
 * release, because it creates the title frame and the text pager. tick clears active, and the next
 * release then closes this screen and the static currentScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QuestDetailScreen extends UiScreen {

	public boolean active = false;
	private FrameWindow titleBar;
	private TextPager scrollBar;
	private int panelX;
	private int panelY;
	private UnitInfo quest;
	/**
	 * Shared screen that opened this one. Whether it is a TaskScreen decides whether effects are
	 * listed and whether key 9 opens the dialog.
	 */
	public static UiScreen currentScreen;
	public boolean fromTaskScreen;
	/**
	 * Reward cell index, kept in 0..7 by release.
	 */
	private byte selectedIndex;

	private RouteMenu rewardDialog;

	/**
	 * The quest must be non-null by the time update runs, since update reads its tip, while paint
	 * tolerates null.
	 */
	public QuestDetailScreen(UnitInfo quest) {
		new Vector();
		this.quest = quest;
	}

	public final void tick() {
		active = false;
	}

	public final void paint(Graphics g) {
		titleBar.paint(g);
		g.setColor(0);

		Graphics g2 = g;
		QuestDetailScreen this2 = this;

		if (quest != null) {
			g2.setColor(16771584);
			this2.scrollBar.paint(g2);
			g2.setColor(16771584);

			// Base row is a third of the design height plus 10; for example, 320 gives 116.
			int y = this2.panelY / 3 + 10;

			if (currentScreen instanceof TaskScreen) {
				int y2 = y;

				Graphics g3 = g2;
				QuestDetailScreen this3 = this2;
				if (this2.quest.effects != null) {
					// The first five effects go down the left side. Later ones restart at the base
					// row in the right half. y2 still grows for every entry, so the reward block
					// starts below the total count. Each line reads text[id/level].
					for (int j = 0; j < this3.quest.effects.length; ++j) {
						if (j <= 4) {
							drawString(g3, (new StringBuffer()).append(this3.quest.effects[j].text).append("[")
									.append(this3.quest.effects[j].id).append("/")
									.append(this3.quest.effects[j].level).append("]").toString(), this3.panelX, y2, 20);
							y2 += GraphicUtil.lineHeight;
						} else {
							drawString(g3, (new StringBuffer()).append(this3.quest.effects[j].text).append("[")
									.append(this3.quest.effects[j].id).append("/")
									.append(this3.quest.effects[j].level).append("]").toString(),
									this3.panelX + (GameScreen.designWidth >> 1),
									this3.panelY / 3 + 10 + (j - 5) * GraphicUtil.lineHeight, 20);
							y2 += GraphicUtil.lineHeight;
						}
					}
				}

				y = y2;
			}

			if (this2.quest.requirements != null) {
				// Everything below is offset from y - 40, so the first label sits at y + 5.
				int y3 = y - 40;
				g2.drawString("Ph\u1ea7n th\u01b0\u1edfng:", this2.panelX, y3 + 45, 20);
				g2.drawString("C\u1ed1 \u0111\u1ecbnh khen th\u01b0\u1edfng", this2.panelX, y3 + 92, 20);
				g2.drawString("T\u00f9y ch\u1ecdn ph\u1ea7n th\u01b0\u1edfng", this2.panelX + 95, y3 + 92, 20);

				// Sprite sheet 10 draws an icon before each nonzero count: frame 4 for cooldown
				// and frame 0 for duration.
				if (this2.quest.cooldown != 0) {
					SpriteDrawer.drawSprite((byte) 10, g2, this2.panelX + 55, y3 + 71, -1, 20, 4, true);
					g2.drawString(String.valueOf(this2.quest.cooldown), this2.panelX + 95, y3 + 70, 20);
				}

				if (this2.quest.duration != 0) {
					SpriteDrawer.drawSprite((byte) 10, g2, this2.panelX, y3 + 70, -1, 20, 0, true);
					g2.drawString(String.valueOf(this2.quest.duration), this2.panelX + 20, y3 + 70, 20);
				}

				int cellX = this2.panelX;
				int cellY = y3 + 110;

				ItemData step;
				byte petSlot;

				// eight reward slots in two columns of four
				for (int slot = 0; slot < 8; ++slot) {
					GraphicUtil.drawMarkIcon(g2, cellX - 1, cellY - 1);

					// Empty reward slots get only the mark icon. A quality of 1 forces frame 12;
					// otherwise the frame comes from the step's level.
					if ((step = TaskManager.getStep(this2.quest, slot)) != null) {
						petSlot = GoodsInfo.mapPetSlot(step.kind);
						byte frameIndex;
						if (step.quality == 1) {
							frameIndex = 12;
						} else {
							frameIndex = GoodsInfo.mapSocketIndex(step.level);
						}

						if (petSlot >= 0) {
							SpriteDrawer.drawSprite((byte) 3, g2, cellX, cellY, -1, 20, petSlot, true);
						}

						SpriteDrawer.drawFramedSprite(frameIndex, g2, cellX, cellY, -1, 20, step.star, true,
								(byte) step.amount);
					}

					int frameY = cellY - 1;
					int frameX = cellX - 1;
					int slotIndex = slot;
					Graphics g4 = g2;

					// The selected cell gets animation frame 8, advanced once per paint.
					if (slotIndex == this2.selectedIndex) {
						Sprite frame;

						(frame = GameResources.getFrame(8)).drawFrame(g4, frameX, frameY, 20, false);

						frame.advance();
					}

					cellX += SpriteDrawer.cellWidth + 3;
					// Slots 0-3 step right from panelX, and slots 4-7 restart at panelX + 96 on
					// the same row. So up and down in release, which move by 4, switch between the
					// two groups.
					if (slot == 3) {
						cellX = this2.panelX + 96;
						cellY = y3 + 110;
					}
				}
			}
		}

		if (rewardDialog == null || !rewardDialog.active) {
			return;
		}
		rewardDialog.paint(g);
	}

	/**
	 * While the dialog is active it takes all keys and the rest is skipped. Key 10 closes, key 4
	 * requests details of the selected slot's reward item, and direction keys move the selection.
	 */
	public final void release() {
		scrollBar.advance();
		if (!active) {
			closeScreen();
			if (currentScreen != null) {
				currentScreen.closeScreen();
			}

		}
		if (rewardDialog != null && rewardDialog.active) {
			rewardDialog.handleKeys();
			return;
		}
		boolean consume = true;
		int rewardKey = 9;
		if (KeyState.consumeKey(9, consume) && currentScreen instanceof TaskScreen) {
			this.openRewardDialog();
		}

		if (KeyState.consumeKey(10, true)) {
			active = false;
			closeScreen();
		}

		UnitInfo current;
		ItemData step;

		if (KeyState.consumeKey(4, true) && (step = TaskManager.getStep(current = quest, selectedIndex)) != null) {
			GameItemManager.requestItemDetail(step.level, step.id, -1);
		}
		if (KeyState.consumeKey(0, true)) {
			selectedIndex -= 4;
		} else if (KeyState.consumeKey(1, true)) {
			selectedIndex += 4;
		} else if (KeyState.consumeKey(2, true)) {
			--selectedIndex;
		} else if (KeyState.consumeKey(3, true)) {
			++selectedIndex;
		}

		// Out-of-range values wrap to the other end rather than by group. For example, 7 + 1 gives
		// 0, and 2 - 4 gives 7, not 6.
		if (selectedIndex >= 8) {
			selectedIndex = 0;
		} else if (selectedIndex < 0) {
			selectedIndex = 7;
		}

		KeyState.clearKeys();
	}

	/**
	 * Resets active and builds the text pager and title frame. The pager sits 15 pixels above the
	 * bottom inset and is 60 pixels high and contentWidth wide.
	 */
	public final void update() {
		active = true;
		panelX = GraphicUtil.margin;
		panelY = GameScreen.designHeight;
		scrollBar = new TextPager();
		scrollBar.x = GraphicUtil.margin;
		scrollBar.y = (short) (GraphicUtil.bottomInset - 15);
		scrollBar.width = (short) GraphicUtil.contentWidth;
		scrollBar.height = 60;
		scrollBar.setText(quest.tip);
		titleBar = new FrameWindow((byte) 60, "Nhi\u1ec7m v\u1ee5 chi ti\u1ebft");
	}

	public final void setMode(int code) {
		switch (code) {
		// Code 24000 sends the route code chosen in the dialog and clears active, so the next
		// release closes the screen.
		case 24000: {
			if (this.rewardDialog != null) {
				int routeCode;

				MoveController.sendEnterMap(routeCode = this.rewardDialog.codes[this.rewardDialog.selected]);

				this.active = false;
			}

			return;
		}

		default:
			return;

		case 29000:
		case 403:
			this.openRewardDialog();
			return;
		}

	}

	private void openRewardDialog() {
		// If buildSelection returns null, any earlier dialog is dropped and nothing is shown.
		this.rewardDialog = TaskManager.buildSelection(this.quest, this);
		if (this.rewardDialog == null) {
			return;
		}
		this.rewardDialog.active = true;
	}

}
