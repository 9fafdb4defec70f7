/*
 * Runs the gang management screen as a small state machine held in state: 0 while a form is shown,
 * 1 for the member list, 2 for gang info, 3 to close, 4 for the join request list. update() is the
 * entry point: it disables player input and registers message handlers, then shows the creation
 * form when there is no gang, or builds the list. tick() undoes those registrations and must
 * follow it. Each frame, release() reads keys and paint() draws according to state. Menu choices
 * come back through setMode() as action codes, and form, ConfirmBox and packet or event results
 * arrive in commandAction(), onResult(), handlePacket() and onEvent().
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

// Gang management: create or leave a gang, invite members, contribute
// items, browse the member list and open the per-member action menu.
public final class GangScreen extends UiScreen implements ActionHandler, TaskHandler, CommandListener {

	/**
	 * Gang creation form, set only while the player has no gang; handled in commandAction and
	 * dropped once the list is active.
	 */
	private CustomForm createForm;
	// 0 = a form is shown, 1 = member list, 2 = gang info, 3 = close, 4 = join requests
	private byte state;
	/**
	 * Member list built from BangManager.getMembers(); its selected index is read as an index into
	 * currentBang.items by selectedMember().
	 */
	private PagedMenu gangList;
	/**
	 * Join request list, built from BangManager.invites when event -580 arrives and painted in
	 * state 4; setMode 1386/1387 index invites with its selection.
	 */
	private PagedMenu memberMenu;
	/**
	 * Frame painted as the background of every drawn state and toggled after menu actions.
	 */
	private FrameWindow titleBar;
	private ChatPhraseView chatPhraseView;
	private MailScreen mailView;
	/**
	 * Running y position for the info page, reset to 40 each frame and advanced 20 per drawn row.
	 */
	private int drawY;
	/**
	 * Row selected on the info page, kept within 0 to statIds.length - 1 by release().
	 */
	private int selectedIndex = 0;
	/**
	 * Prompt for a contribution amount, read back in onResult while state is 2.
	 */
	private ConfirmBox contributionInput;
	/**
	 * Prompt for a player name to invite, read back in onResult while state is 1.
	 */
	private ConfirmBox nameInput;
	/**
	 * Bulletin form; confirming it publishes the text and returns to state 1.
	 */
	private CustomForm bulletinForm;
	
	/**
	 * Unregisters every code update() may have registered, including the creation codes that are
	 * only registered when there was no gang, and gives input back to the player.
	 */
	public final void tick() {
		Player.instance.enableInput();
		MessageBus.unregisterHandler((short) 373, this);
		MessageBus.unregisterHandler((short) -610, this);
		MessageBus.unregisterHandler((short) -620, this);
		MessageBus.unregisterHandler((short) -630, this);
		MessageBus.unregisterHandler((short) -640, this);
		MessageBus.unregisterHandler((short) -650, this);
		MessageBus.unregisterHandler((short) -950, this);
		MessageBus.unregisterHandler((short) -580, this);
	}

	/**
	 * Handles a menu action code; target is the member selected in gangList and may be null, so
	 * most cases check it first. Codes below 10000 toggle the title bar at the end, but cases that
	 * return early skip that toggle.
	 */
	public final void setMode(int action) {
		GuildRank target = this.selectedMember();
		switch (action) {
		case 1280: {
			String text = BangManager.currentBang.text;
			// An empty bulletin is replaced by a fixed message before the dialog is shown.
			if (text.equals("")) {
				text = "Băng đảng đã không thiết lập các Tuyên bố chung về";
			}
			UIManager.createDialogWithoutId(text);
			break;
		}
		case 1281: {
			// The selected member's id is stored in EquipmentScreen.sessionId before the player
			// view opens, so that view can read it.
			EquipmentScreen.sessionId = target.id;
			UIManager.openUI("UIViewPlayer");
			break;
		}
		case 1290: {
			// The chat and mail views are created on first use and then reused.
			if (this.chatPhraseView == null) {
				this.chatPhraseView = new ChatPhraseView();
			}
			if (target != null) {
				UIManager.addScreen(this.chatPhraseView);
				this.chatPhraseView.needsCleanup = 1;
				this.chatPhraseView.openInput(false, target.name, target.id);
			}
			break;
		}
		case 1300: {
			if (this.mailView == null) {
				this.mailView = new MailScreen();
			}
			if (target != null) {
				UIManager.addScreen(this.mailView);
				this.mailView.autoSave = 1;
				this.mailView.showCompose(target.name);
			}
			break;
		}
		case 1310: {
			if (target != null) {
				TeamManager.inviteMember(-1, target.name);
			}
			break;
		}
		case 1320: {
			if (target != null) {
				BangManager.setMemberPosition(target.id, (byte) 0);
			}
			break;
		}
		case 1330: {
			if (target != null) {
				BangManager.setMemberPosition(target.id, (byte) 1);
			}
			break;
		}
		case 1331: {
			GangScreen gui2 = this;
			// The same code means two things: on the info page it contributes the selected stat's
			// item, and on the list it invites a player by a typed name. The contribution prompt
			// shows the item count from countItems and starts at "1"; with a count of 0 a dialog
			// is shown instead.
			if (this.state == 2) {
				int itemId = BangManager.statIds[gui2.selectedIndex];
				int count = GameItemManager.countItems((byte) 0, itemId);
				if (count > 0) {
					gui2.contributionInput = new ConfirmBox("Đóng góp cho một số lượng ~" + count, "1", 4, 2, gui2);
					UiScreen.showDisplayable(gui2.contributionInput);
				} else {
					UIManager.createDialog("Bạn không có bài viết, không có thể đóng góp", 3000);
				}
			} else if (gui2.state == 1) {
				gui2.nameInput = new ConfirmBox("Xin vui lòng nhập tên người chơi", "", 8, 0, gui2);
				UiScreen.showDisplayable(gui2.nameInput);
			}
			break;
		}
		case 1333: {
			GangScreen self = this;
			// The actions, names and enables arrays are parallel, with one entry per menu row.
			// Flags are set to 1 by the player's own rank and then by comparing it with the
			// target's rank. Example: own rank 3 against target rank 2 sets entry 4 from the base
			// rule, then entry 2 because 3 < 4, while 3 < 3 fails, giving entries 2 and 4.
			int[] actions = new int[] { 1331, 1340, 1320, 1330, 1380, 1337, 1370, 1384, 1385 };
			String[] names = new String[] { "Lời mời vào sự giúp đỡ", "Trong của các băng nhóm", 
					"Lớp nâng cấp", "Hạng thấp hơn", "Thay đổi thực tế chính", 
					"Gang nâng cấp", "Thoát khỏi băng đảng", "Gang phổ Tuyên ngôn", "Vào để giúp quản lý" };
			byte[] enables = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			GuildRank me = BangManager.currentBang.getItemById(Player.instance.slot);
			GuildRank target2 = self.selectedMember();
			if (me != null && target2 != null) {
				if (me.rank == 4) {
					enables[6] = 1;
				} else {
					enables[4] = 1;
					if (me.rank < 3) {
						enables[5] = 1;
						enables[7] = 1;
						if (me.rank < 2) {
							enables[0] = 1;
							enables[1] = 1;
							enables[2] = 1;
							enables[3] = 1;
							enables[8] = 1;
						}
					}
				}
				// On your own entry, entries 1 to 4 are always set, whatever the rank rules gave.
				if (target2.id == me.id) {
					enables[1] = 1;
					enables[2] = 1;
					enables[3] = 1;
					enables[4] = 1;
				} else {
					if (me.rank < target2.rank + 2) {
						enables[2] = 1;
					}
					if (me.rank < target2.rank + 1) {
						enables[3] = 1;
						enables[1] = 1;
					}
					if (target2.rank == 0) {
						enables[3] = 1;
					}
				}
			} else {
				// If either the player's own record or the target is not found, the menu shrinks
				// to one "back" row with action -1.
				actions = new int[] { -1 };
				enables = new byte[] { 0 };
				names = new String[] { "Quay trở lại" };
			}
			UIManager.pushScreen(new Menu(actions, names, enables, self));
			self.titleBar.toggle();
			break;
		}
		case 1335: {
			// Only switches state; paint and release then show and drive the info page.
			this.state = 2;
			break;
		}
		case 1337: {
			BangManager.upgradeBang();
			break;
		}
		case 1340: {
			if (target != null) {
				BangManager.removeMember(this.selectedMember().id);
			}
			break;
		}
		case 1350: {
			if (target != null) {
				FriendManager.sendFriendRequest(target.name, 'F');
			}
			break;
		}
		case 1360: {
			if (target != null) {
				FriendManager.sendFriendRequest(target.name, 'B');
			}
			break;
		}
		case 1370: {
			BangManager.leaveBang();
			break;
		}
		case 1380: {
			if (target != null) {
				BangManager.transferLeader(target);
			}
			break;
		}
		case 1382: {
			int itemId2 = BangManager.statIds[this.selectedIndex];
			GameItemManager.requestItemDetail((byte) 0, itemId2, -1);
			break;
		}
		case 1384: {
			this.bulletinForm = new CustomForm("Gang phổ Tuyên ngôn");
			this.bulletinForm.addBackCommand();
			this.bulletinForm.addConfirmCommand();
			this.bulletinForm.appendTextField("Nội dung của Tuyên bố (dưới 50 từ)", "", 50, 0);
			this.bulletinForm.appendStringItem("Có thể xuất bản các vấn đề quan trọng của các băng nhóm hoặc khẩu hiệu công đoàn", "");
			this.bulletinForm.setCommandListener(this);
			UiScreen.showDisplayable(this.bulletinForm);
			// State 0 makes release() ignore keys while the form is up; commandAction sets state
			// back to 1.
			this.state = 0;
			break;
		}
		case 1385: {
			GuildRank me = BangManager.currentBang.getItemById(Player.instance.slot);
			if (me == null) {
				return;
			}
			// Only ranks 2 and above get this. It sends the request and enters state 4, where the
			// list appears once event -580 builds memberMenu.
			if (me.rank >= 2) {
				BangManager.requestDisband();
				this.state = 4;
			}
			break;
		}
		case 1386: {
			PagedMenu m = this.memberMenu;
			if (m == null || BangManager.invites == null) {
				return;
			}
			// The record's amount field, not its name, is what setMemberRole receives, with 0 here
			// and 1 in case 1387.
			int sel = m.selected;
			TradeRecord member = (TradeRecord) BangManager.invites.elementAt(sel);
			if (member == null) {
				return;
			}
			BangManager.setMemberRole(member.amount, (byte) 0);
			break;
		}
		case 1387: {
			PagedMenu m = this.memberMenu;
			if (m == null || BangManager.invites == null) {
				return;
			}
			int sel = m.selected;
			TradeRecord member = (TradeRecord) BangManager.invites.elementAt(sel);
			if (member == null) {
				return;
			}
			BangManager.setMemberRole(member.amount, (byte) 1);
			break;
		}
		case 11000:{
			if (BangManager.currentBang == null) {
				break;
			}
			// Builds the context menu for a member. A target with level 0 gets flags on rows 0, 1
			// and 3. Selecting yourself reduces the menu to the three gang entries.
			int[] actions = { 1281, 1290, 1300, 1310, 1350, 1360, 1333, 1335, 1280 };
			String[] names = { "Xem chơi", "Cụm từ mật khẩu trò chuyện", "Gửi Mail", "Nhóm mời", "Thêm vào làm bạn", "Bảo vệ người chơi", "Gang hướng dẫn", "Gang thông tin", "Xem Tuyên Ngôn Quốc Tế" };
			byte[] enables = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			GuildRank current = BangManager.currentBang.getItemById(Player.instance.slot);
			target = this.selectedMember();
			if (target != null && target.level == 0) {
				enables = new byte[] { 1, 1, 0, 1, 0, 0, 0, 0, 0 };
			}
			if (current == null || target == null) {
				actions = new int[] { -1 };
				names = new String[] { "Quay trở lại" };
			} else if (target.id == current.id) {
				actions = new int[] { 1333, 1335, 1280 };
				names = new String[] { "Gang hướng dẫn", "Gang thông tin", "Xem Tuyên Ngôn Quốc Tế" };
				enables = new byte[] { 0, 0, 0, 0, 0 };
			}
			UIManager.pushScreen(new Menu(actions, names, enables, this));
			this.titleBar.toggle();
			break;
		}
		case 18000: {
			// With no gang left, state 3 makes the next release() close the screen; otherwise the
			// list is refilled from the current members.
			if (BangManager.currentBang == null) {
				this.state = 3;
				break;
			}
			if (this.gangList != null) {
				this.gangList.setItems(BangManager.getMembers());
			}
			break;
		}
		}
		if (action < 10000) {
			this.titleBar.toggle();
		}
	}

	/**
	 * Builds one five-slot row per join request: name, level markup, amount, faction rank name and
	 * online status. A null record leaves a null entry but keeps the array length equal to
	 * invites.size(). Example: tier 2 gives the level slot "/Z2040z/".
	 */
	private static StringSlots[] buildMemberItems() {
		StringSlots[] items = new StringSlots[BangManager.invites.size()];
		for (int i = 0; i < items.length; ++i) {
			TradeRecord member = (TradeRecord) BangManager.invites.elementAt(i);
			if (member == null) {
				continue;
			}
			StringSlots li = new StringSlots();
			li.allocSlots(5);
			li.setSlot(0, member.name);
			String level = "/Z20" + (42 - member.tier) + "z/";
			li.setSlot(1, level);
			li.setSlot(2, member.amount + "/Y0xfc9b02\u7ea7y/");
			li.setSlot(3, Faction.NAMES[Player.instance.categoryIndex][member.rank]);
			String online = "/Y0xf5e2a8\u79bb\u7ebfy/";
			// A grade of 0 chooses the online markup; any other grade keeps the offline one.
			if (member.grade == 0) {
				online = "/Y0x78ff00\u5728\u7ebfy/";
			}
			li.setSlot(4, online);
			items[i] = li;
		}
		return items;
	}

	/**
	 * Returns null when the gang, its items, the list or a valid selection is missing. Otherwise
	 * it relies on the list rows being in the same order as currentBang.items.
	 */
	private GuildRank selectedMember() {
		if (BangManager.currentBang == null) {
			return null;
		}
		if (BangManager.currentBang.items == null) {
			return null;
		}
		if (this.gangList == null) {
			return null;
		}
		PagedMenu m = this.gangList;
		int index = m.selected;
		if (index < 0 || index >= BangManager.currentBang.items.length) {
			return null;
		}
		return BangManager.currentBang.items[index];
	}

	/**
	 * Draws by state; states 0 and 3 draw nothing here.
	 */
	public final void paint(Graphics g) {
		if (this.state == 1) {
			this.drawBackground(g);
			if (BangManager.hasBang() && this.gangList != null) {
				this.gangList.paint(g);
				// The page indicator is drawn only for multi-page lists with a selection, after
				// widening the clip to the whole screen.
				if (this.gangList.pageCount > 1 && this.gangList.selected >= 0) {
					setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
					TextRow.drawFrame(g, GameScreen.screenWidth >> 2, GraphicUtil.contentHeight + 4,
							(byte) this.gangList.page, (byte) this.gangList.pageCount);
				}
			}
		} else if (this.state == 2) {
			this.drawBackground(g);
			ItemList b = BangManager.currentBang;
			if (b == null) {
				return;
			}
			// Seven header rows at 20 pixels each move drawY from 40 to 180 before the stat rows
			// start.
			this.drawY = 40;
			this.drawLine(g, "T\u00ean:" + b.title);
			this.drawLine(g, "Level:" + b.level + "C\u1ea5p");
			// The leader name is taken from the first entry of items.
			this.drawLine(g, "Th\u1ef1c t\u1ebf ch\u00ednh:" + (b.items == null ? "" : b.items[0].name));
			// Shows the current member count over b.flag, and 0 when items is null.
			this.drawLine(g, "S\u1ed1 l\u01b0\u1ee3ng hi\u1ec7n t\u1ea1i:" + (b.items == null ? 0 : (byte) b.items.length) + "/" + b.flag);
			this.drawLine(g, "L\u1ea7n x\u1ebfp h\u1ea1ng:" + b.rankCount);
			this.drawLine(g, "Tu\u1ea7n tr\u01b0\u1edbc:" + b.lastWeek);
			this.drawLine(g, "\u0110i\u1ec3m trong tu\u1ea7n n\u00e0y:" + b.weekPoints);
			this.drawMemberStats(g);
		} else if (this.state == 4) {
			this.drawBackground(g);
			if (this.memberMenu != null) {
				this.memberMenu.paint(g);
			}
		}
	}

	/**
	 * Draws one row per rankNames entry, highlighting the row at selectedIndex in yellow inside a
	 * box and the others in olive. Each count turns red when below its requirement; example: 3/5
	 * is red, 5/5 keeps the row colour. A final activity row follows the same red rule.
	 */
	private void drawMemberStats(Graphics g) {
		// Counts start six wide characters in, plus the 20-pixel left offset.
		int requiredX = 6 * GraphicUtil.wideCharWidth;
		for (int i = 0; i < BangManager.rankNames.length; ++i) {
			if (i == this.selectedIndex) {
				GraphicUtil.drawBorderBox(g, 20, this.drawY, 200, 18);
				int YELLOW = 0xffff00;
				g.setColor(YELLOW);
			} else {
				int OLIVE = 0x9aaa00;
				g.setColor(OLIVE);
			}
			int current = BangManager.getStat(i);
			int required = BangManager.requirements[i];
			this.drawString(g, BangManager.rankNames[i] + ":", 30, this.drawY, 20);
			if (current < required) {
				int RED = 0xff0000;
				g.setColor(RED);
			}
			this.drawString(g, current + "/" + required, requiredX + 20, this.drawY, 20);
			this.drawY += 20;
		}
		int activeCurrent = BangManager.currentBang.activity;
		int activeRequired = BangManager.requiredActivity;
		int YELLOW = 0xffff00;
		g.setColor(YELLOW);
		this.drawString(g, "Ho\u1ea1t \u0111\u1ed9ng:", 25, this.drawY, 20);
		if (activeCurrent < activeRequired) {
			int RED = 0xff0000;
			g.setColor(RED);
		}
		this.drawString(g, activeCurrent + "/" + activeRequired, 85, this.drawY, 20);
	}

	private void drawLine(Graphics g, String text) {
		int YELLOW = 0xffff00;
		g.setColor(YELLOW);
		this.drawString(g, text, 25, this.drawY, 20);
		this.drawY += 20;
	}

	private void drawBackground(Graphics g) {
		this.titleBar.paint(g);
	}

	/**
	 * Handler -580 is always registered because the join request list is used with or without a
	 * gang. The creation result and error codes are registered only when the form will be shown.
	 */
	public final void update() {
		Player.instance.disableInput();
		MessageBus.registerHandler((short) -580, this);
		if (!BangManager.hasBang()) {
			MessageBus.registerHandler((short) 373, this);
			MessageBus.registerHandler((short) -610, this);
			MessageBus.registerHandler((short) -620, this);
			MessageBus.registerHandler((short) -630, this);
			MessageBus.registerHandler((short) -640, this);
			MessageBus.registerHandler((short) -650, this);
			MessageBus.registerHandler((short) -950, this);
			this.createForm = new CustomForm("T\u1EA1o m\u1ED9t b\u0103ng \u0111\u1EA3ng");
			this.createForm.addConfirmCommand();
			this.createForm.addBackCommand();
			this.createForm.appendTextField("Gang t\u00EAn (kh\u00F4ng s\u1EED d\u1EE5ng m\u1EA1ng \u0111\u1EC3 v\u00F4 hi\u1EC7u h\u00F3a c\u00E1c t\u1EEB kh\u00F3a v\u00E0 c\u00E1c k\u00FD hi\u1EC7u \u0111\u1EB7c bi\u1EC7t, l\u00EAn \u0111\u1EBFn 7 k\u00FD t\u1EF1)", "", 7, 0);
			this.createForm.setCommandListener(this);
			UiScreen.showDisplayable(this.createForm);
			this.state = 0;
		} else {
			this.buildMainScreen();
		}
	}
	
	/**
	 * Enters state 1 and builds the list. Column sizes depend on w, the width of the "Trực tuyến"
	 * label plus 5. Example: w = 45 gives widths {30, 124, 170} and aligns {98, 45, 45}.
	 */
	private void buildMainScreen() {
		this.state = 1;
		this.titleBar = new FrameWindow((byte) 37, "Gang qu\u1EA3n l\u00FD");
		this.gangList = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 3, 160, GameScreen.designWidth - 30, 22, BangManager.getMembers(), this);
		int w = GraphicUtil.font.stringWidth("Tr\u1EF1c tuy\u1EBFn") + 5;
		int[] widths = new int[] { 30, 210 - (w << 1) + 4, 215 - w };
		int[] colors = new int[] { 0xfc9b02, 0xfc9b02, 0xff0000 };
		int[] aligns = new int[] { 180 - w * 2 + 8, w, w };
		byte[] flags = new byte[] { 0, 0, 0 };
		this.gangList.setColumnData(widths, colors, aligns, flags);
		this.gangList.showMarker = true;
	}

	/**
	 * Handles keys for one frame by state. State 0 only clears keys, so input goes to the shown
	 * form or prompt.
	 */
	public final void release() {
		if (this.state == 3) {
			this.closeScreen();
		} else if (this.state != 0) {
			if (this.state == 1) {
				if (this.createForm != null) {
					this.createForm = null;
				}
				if (this.gangList != null) {
					this.gangList.handleInput();
				}
				// Key 10 closes the screen from the list, while on the info page it returns to the
				// list.
				if (KeyState.consumeKey(10, true)) {
					this.closeScreen();
				}
			} else if (this.state == 2) {
				GangScreen gui2 = this;
				if (KeyState.consumeKey(0, true)) {
					--gui2.selectedIndex;
				} else if (KeyState.consumeKey(1, true)) {
					++gui2.selectedIndex;
				}
				// Selection wraps around. Example: with 4 stat ids, -1 becomes 3 and 4 becomes 0.
				if (gui2.selectedIndex < 0) {
					gui2.selectedIndex = BangManager.statIds.length - 1;
				}
				if (gui2.selectedIndex >= BangManager.statIds.length) {
					gui2.selectedIndex = 0;
				}
				if (KeyState.consumeKey(10, true)) {
					gui2.state = 1;
					gui2.titleBar.title = "Gang chi ti\u1EBFt";
				} else if (KeyState.consumeKey(9, true)) {
					int[] actions = new int[] { 1331, 1382, 1337 };
					String[] names = new String[] { "Chuy\u1EC3n cho c\u00E1c m\u1EE5c", "Xem m\u1EE5c", "Gang n\u00E2ng c\u1EA5p" };
					byte[] enables = new byte[] { 0, 0, 1 };
					// At rank 4 the upgrade entry's flag is cleared back to 0.
					GuildRank me = BangManager.currentBang.getItemById(Player.instance.slot);
					int index = (int) me.rank;
					if (index == 4) {
						enables[2] = 0;
					}
					UIManager.pushScreen(new Menu(actions, names, enables, this));
				}
			} else if (this.state == 4) {
				if (KeyState.consumeKey(10, true)) {
					this.state = 1;
				}
				if (KeyState.consumeKey(9, true)) {
					GangScreen gui3 = this;
					GuildRank me2 = BangManager.currentBang.getItemById(Player.instance.slot);
					// The approve and reject menu is offered only to ranks 2, 3 and 4.
					if (me2 != null && (me2.rank == 4 || me2.rank == 3 || me2.rank == 2)) {
						int[] actions = new int[] { 1386, 1387 };
						String[] texts = new String[] { "Ph\u00EA duy\u1EC7t v\u00E0o s\u1EF1 gi\u00FAp \u0111\u1EE1", "T\u1EEB ch\u1ED1i nh\u1EADp c\u1EA3nh \u0111\u1EC3 gi\u00FAp \u0111\u1EE1" };
						UIManager.pushScreen(new Menu(actions, texts, gui3, (byte) 0));
					}
				}
				if (this.memberMenu != null) {
					this.memberMenu.handleInput();
				}
			}
		}
		KeyState.clearKeys();
	}

	public final void commandAction(Command action, Displayable display) {
		// Back closes the screen without creating anything. Confirm sends the name; if createBang
		// returns false the screen closes at once, otherwise it waits for packet 373.
		if (display == this.createForm) {
			if (this.createForm.isBackCommand(action)) {
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
				this.closeScreen();
				this.createForm = null;
				return;
			}
			if (this.createForm.isConfirmCommand(action)) {
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
				String name = this.createForm.getFieldText(0);
				if (!BangManager.createBang(name)) {
					this.closeScreen();
				}
				return;
			}
		} else if (display == this.bulletinForm) {
			if (this.bulletinForm.isConfirmCommand(action)) {
				BangManager.publishBulletin(this.bulletinForm.getFieldText(0));
				this.state = 1;
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
				return;
			}
			if (this.bulletinForm.isBackCommand(action)) {
				this.state = 1;
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
				return;
			}
		}
	}

	/**
	 * Packet 373 is the creation result. Flag 1 loads the gang from the rest of the packet and
	 * switches to the list; any other flag closes the screen and shows the error read from the
	 * packet.
	 */
	public final void handlePacket(PacketReader packet) {
		switch (packet.opcode) {
		case 373: {
			GangScreen me = this;
			byte flag = packet.readByte();
			if (flag == 1) {
				BangManager.loadBang(packet);
				UIManager.createDialog("Gang \u0111\u1EC3 t\u1EA1o ra th\u00E0nh c\u00F4ng!", 3000);
			} else {
				me.closeScreen();
				BangManager.showErrorMessage(packet);
				break;
			}
			// The main screen is built only when the gang was created.
			me.buildMainScreen();
			break;
		}
		}
	}

	/**
	 * A confirmed prompt is read according to state: state 2 parses a contribution amount and
	 * state 1 takes an invite name. Example: "abc" shows the number error and "0" shows the
	 * greater-than-zero message. Cancelling returns to the list, and the game display is always
	 * restored.
	 */
	public final void onResult(boolean confirmed) {
		if (confirmed) {
			if (this.state == 2) {
				if (this.contributionInput != null) {
					try {
						int amount = Integer.parseInt(this.contributionInput.getString());
						int statId = BangManager.statIds[this.selectedIndex];
						if (amount <= 0) {
							UIManager.createDialog("Xin vui l\u00F2ng nh\u1EADp m\u1ED9t s\u1ED1 l\u1EDBn h\u01A1n 0", 2000);
						} else {
							BangManager.contributeItem(statId, amount);
						}
					} catch (NumberFormatException ne) {
						UIManager.createDialog("\u0110\u1EA7u v\u00E0o c\u1EE7a b\u1EA1n l\u00E0 kh\u00F4ng ch\u00EDnh x\u00E1c, vui l\u00F2ng nh\u1EADp s\u1ED1", 2000);
						ne.printStackTrace();
					}
				}
			} else if (this.state == 1) {
				String name = this.nameInput.getString();
				// Blank or whitespace-only names are refused before any invite is sent.
				if (name == null || name.trim().equals("")) {
					UIManager.createDialog("T\u00EAn ng\u01B0\u1EDDi ch\u01A1i kh\u00F4ng th\u1EC3 \u0111\u1EC3 tr\u1ED1ng", 3000);
				} else {
					BangManager.invite(-1, name);
				}
			}
		} else {
			this.state = 1;
		}
		UiScreen.showDisplayable(JuiceMIDlet.coreThread);
	}

	/**
	 * Event -580 rebuilds the join request list from BangManager.invites with five columns. Each
	 * other code shows one fixed creation or withdrawal error dialog.
	 */
	public final void onEvent(int eventId, Object args) {
		switch (eventId) {
			case -580: {
				GangScreen gui5 = this;
				int[] widths = new int[] { 20, 90, 110, 150, 185 };
				byte[] aligns = new byte[] { 0, 1, 0, 0, 0 };
				int[] highlights = new int[] { 55, 20, 40, 40, 40 };
				int[] colors = new int[] { 0xf5e2a8, 0x000000, 0xf5e2a8, 0xfc9b02, 0x000000 };
				gui5.memberMenu = new PagedMenu(GraphicUtil.margin - 10, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 20, 170, GraphicUtil.lineHeight, buildMemberItems());
				gui5.memberMenu.setColumnData(widths, colors, highlights, aligns);
				break;
			}
			case -650: {
				UIManager.createDialogWithoutId("T\u00EAn b\u0103ng \u0111\u1EA3ng l\u00E0 qu\u00E1 ng\u1EAFn, kh\u00F4ng \u00EDt h\u01A1n hai");
				break;
			}
			case -640: {
				UIManager.createDialogWithoutId("T\u00EAn b\u0103ng \u0111\u1EA3ng l\u00E0 qu\u00E1 d\u00E0i, kh\u00F4ng nhi\u1EC1u h\u01A1n 16 t\u1EEB");
				break;
			}
			case -630: {
				UIManager.createDialogWithoutId("Gang t\u00EAn kh\u00F4ng th\u1EC3 \u0111\u1EC3 tr\u1ED1ng");
				break;
			}
			case -620: {
				UIManager.createDialogWithoutId("T\u00EAn b\u0103ng \u0111\u1EA3ng c\u00F3 th\u1EC3 ch\u1EE9a c\u00E1c t\u1EEB nh\u1EA1y c\u1EA3m");
				break;
			}
			case -610: {
				UIManager.createDialogWithoutId("T\u00EAn b\u0103ng \u0111\u1EA3ng c\u00F3 th\u1EC3 ch\u1EE9a c\u00E1c k\u00FD t\u1EF1 b\u1EA5t h\u1EE3p ph\u00E1p");
				break;
			}
			case -950: {
				UIManager.createDialogWithoutId("Th\u1EF1c t\u1EBF ch\u00EDnh kh\u00F4ng th\u1EC3 r\u00FAt lui \u0111\u1EC3 gi\u00FAp");
				break;
			}
		}
	}
}
