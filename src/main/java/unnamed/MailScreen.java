/*
 * Runs a game mail screen: an inbox list, a read view, a compose preview, and an attachment flow
 * for gold or one bag item. The int field viewMode selects what paint draws and how release
 * handles keys each frame. Menus built by showMenu send numeric codes back into setMode, which
 * changes viewMode and calls MailManager. The compose form's commandAction moves the screen into
 * compose mode 2, and popInput.extra holds the single attachment that sending reads. update must
 * run before paint or release because it creates titleBar and mailList; it also registers the
 * opcode 534 handler, which tick removes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nox.midlet.JuiceMIDlet;

public final class MailScreen extends UiScreen implements ActionHandler, Callback, TaskHandler, CommandListener {
	/**
	 * Paged list filled from MailManager.getMailList(). Its selected index is the key passed to
	 * MailManager for most actions, in both the inbox and the read view.
	 */
	private PagedMenu mailList = null;
	// 0: quay lại danh sách, 1: hộp thư, 2: soạn thư, 3: đọc thư, 4: chọn vật phẩm đính kèm
	public byte viewMode = 0;
	/**
	 * Built on first use by showCompose with three fields: index 0 recipient, 1 subject, 2 body.
	 * finishCompose sets it to null, so the next showCompose builds a new one.
	 */
	private CustomForm composeForm = null;
	// extra của ô nhập giữ phần đính kèm: [0] là ItemAmount, [1] là vị trí vật phẩm trong túi
	private ConfirmBox popInput = null;
	/**
	 * Bag picker shown in mode 4. Its selectedIndex() indexes GameItemManager.ownedItems when an
	 * item attachment is built.
	 */
	private BagPicker attachList;
	/**
	 * Frame 39 is set whenever the screen returns to the inbox, and frame 43 for the read and
	 * compose views.
	 */
	private FrameWindow titleBar;
	/**
	 * paint recomputes this every frame in modes 2 and 3, so the value set in update only holds
	 * until the first such frame.
	 */
	private int labelX;
	/**
	 * Row cursor that paint moves down as it draws the labeled rows.
	 */
	private int drawY;
	// Khác 0 thì đóng màn hình khi rời khỏi phần soạn thư
	public byte autoSave = 0;
	/**
	 * When non-null, sending calls replyMail with this mail's rank instead of reading the
	 * recipient field, and commandAction skips the check against sending to yourself.
	 */
	private PlayerTag replyTo = null;
	/**
	 * Null means the read view has not been filled yet; release in mode 3 then loads it from the
	 * list selection and sets the text fields.
	 */
	private PlayerTag selectedMail = null;
	/**
	 * Created lazily and shared by the read and compose views; each entry into a view replaces its
	 * text.
	 */
	private ScrollLabel subjectField = null;
	/**
	 * Created lazily and shared by both views, like subjectField.
	 */
	private TextPager contentField = null;
	/**
	 * These four arrays are only handed to mailList.setColumnData in update.
	 */
	private int[] columnX;
	private int[] columnColors;
	private int[] columnY;
	private byte[] columnAlign;
	/**
	 * Filled in update with every frame of sprite sheet 16.
	 */
	private Image[] icons;

	/**
	 * Builds the form once, then resets all three fields on each call. A blank recipient becomes
	 * "". The form is shown as a native displayable.
	 */
	public final void showCompose(String recipient) {
		if (composeForm == null) {
			composeForm = new CustomForm("E-mail");
			composeForm.addConfirmCommand();
			composeForm.addBackCommand();
			composeForm.appendTextField("Người nhận", recipient, 20, 0);
			composeForm.appendTextField("Tiêu đề", "", 10, 0);
			composeForm.appendTextField("Nội dung", "", 50, 0);
			composeForm.setCommandListener(this);
		}

		if (StringUtil.isBlank(recipient)) {
			composeForm.setFieldText(0, "");
		} else {
			composeForm.setFieldText(0, recipient);
		}

		composeForm.setFieldText(1, "");
		composeForm.setFieldText(2, "");
		// Clearing extra drops any attachment from an earlier compose, so a new message starts
		// with none even though popInput itself is kept.
		if (popInput != null) {
			popInput.extra = null;
		}

		showDisplayable(composeForm);
	}

	/**
	 * Picks index-aligned id and label arrays by viewMode; each id is the code that Menu passes
	 * back to setMode. Mode 3 with no opened mail returns without a menu. Any other mode leaves
	 * both arrays empty.
	 */
	private void showMenu() {
		int[] ids = new int[0];
		String[] labels = new String[0];
		byte[] flags = null;
		switch (viewMode) {
			case 1:
				PlayerTag mail = MailManager.getMail(mailList.selected);
				// A sender rank above 0 adds reply, view player, friend and protect entries;
				// otherwise only read, new and delete are offered. An empty list offers only a new
				// message.
				if (mailList.items != null && mail != null) {
					if (mail.rank > 0) {
						ids = new int[] {
								840,
								830,
								820,
								823,
								850,
								970,
								980,
								860
						};
						labels = new String[] {
								"Đọc thư",
								"Trả lời một tin nhắn",
								"Viết một tin nhắn mới",
								"Xem chơi",
								"Xóa tin nhắn",
								"Thêm vào làm bạn",
								"Bảo vệ người chơi",
								"Trống Mailbox"
						};
					} else {
						ids = new int[] {
								840,
								820,
								850
						};
						labels = new String[] {
								"Đọc thư",
								"Viết một tin nhắn mới",
								"Xóa tin nhắn"
						};
					}
				} else {
					ids = new int[] {
							820
					};
					labels = new String[] {
							"Viết một tin nhắn mới"
					};
				}
				break;
			case 2:
				ids = new int[] {
						870,
						880,
						890,
						900
				};
				labels = new String[] {
						"Gửi Mail",
						"Chỉnh sửa tin nhắn",
						"Thêm file đính kèm",
						"Hủy bỏ file đính kèm"
				};
				// Khi chưa có đính kèm thì mục hủy đính kèm bị đánh dấu
				if (popInput == null || popInput.extra == null) {
					// flags lines up with ids, so the single 1 marks the fourth entry, code 900.
					flags = new byte[] {
							0,
							0,
							0,
							1
					};
				}
				break;
			case 3:
				if (selectedMail == null) {
					return;
				}
				if (selectedMail.rank > 0) {
					// A reward puts code 940 first. camp == 2 rebuilds the lists without 960. For
					// example, rank > 0 with a reward and camp 2 gives seven entries instead of
					// eight.
					if (selectedMail.reward != null) {
						ids = new int[] {
								940,
								830,
								820,
								960,
								823,
								850,
								970,
								980
						};
						labels = new String[] {
								"Để nhận được file đính kèm",
								"Trả lời một tin nhắn",
								"Viết một tin nhắn mới",
								"Yêu thích Thư",
								"Xem chơi",
								"Xóa tin nhắn",
								"Thêm vào làm bạn",
								"Bảo vệ người chơi"
						};
						if (selectedMail.camp == 2) {
							ids = new int[] {
									940,
									830,
									820,
									823,
									850,
									970,
									980
							};
							labels = new String[] {
									"Để nhận được file đính kèm",
									"Trả lời một tin nhắn",
									"Viết một tin nhắn mới",
									"Xem chơi",
									"Xóa tin nhắn",
									"Thêm vào làm bạn",
									"Bảo vệ người chơi"
							};
						}
					} else {
						ids = new int[] {
								830,
								820,
								960,
								823,
								850,
								970,
								980
						};
						labels = new String[] {
								"Trả lời một tin nhắn",
								"Viết một tin nhắn mới",
								"Yêu thích Thư",
								"Xem chơi",
								"Xóa tin nhắn",
								"Thêm vào làm bạn",
								"Bảo vệ người chơi"
						};
						if (selectedMail.camp == 2) {
							ids = new int[] {
									830,
									820,
									823,
									850,
									970,
									980
							};
							labels = new String[] {
									"Trả lời một tin nhắn",
									"Viết một tin nhắn mới",
									"Xem chơi",
									"Xóa tin nhắn",
									"Thêm vào làm bạn",
									"Bảo vệ người chơi"
							};
						}
					}
				} else if (selectedMail.reward != null) {
					ids = new int[] {
							940,
							820,
							960,
							850
					};
					labels = new String[] {
							"Để nhận được file đính kèm",
							"Viết một tin nhắn mới",
							"Yêu thích Thư",
							"Xóa tin nhắn"
					};
					if (selectedMail.camp == 2) {
						ids = new int[] {
								940,
								820,
								850
						};
						labels = new String[] {
								"Để nhận được file đính kèm",
								"Viết một tin nhắn mới",
								"Xóa tin nhắn"
						};
					}
				} else {
					ids = new int[] {
							820,
							960,
							850
					};
					labels = new String[] {
							"Viết một tin nhắn mới",
							"Yêu thích Thư",
							"Xóa tin nhắn"
					};
					if (selectedMail.camp == 2) {
						ids = new int[] {
								820,
								850
						};
						labels = new String[] {
								"Viết một tin nhắn mới",
								"Xóa tin nhắn"
						};
					}
				}
		}

		// Default flags from Menu are kept unless the compose case built its own.
		Menu dialog = new Menu(ids, labels, this, (byte) 0);
		if (flags != null) {
			dialog.flags = flags;
		}

		UIManager.pushScreen(dialog);
		titleBar.toggle();
	}

	public final void tick() {
		MessageBus.unregisterHandler((short) 534, this);
		Player.instance.enableInput();
	}

	/**
	 * Handles every action code for this screen. Codes up to 9999 come from the menus built here;
	 * larger codes are handled the same way but never toggle the title bar.
	 */
	public final void setMode(int ender) {
		PlayerTag mail = null;

		switch(ender) {
			case 820:
				replyTo = null;
				showCompose("");
				break;
			case 823:
				// sessionId is set to the sender's rank before "UIViewPlayer" opens.
				if ((mail = MailManager.getMail(mailList.selected)) != null) {
					EquipmentScreen.sessionId = mail.rank;
					UIManager.openUI("UIViewPlayer");
				}
				break;
			case 830:
				try {
					// The reply target depends on the view: the list selection in mode 1, the
					// opened mail in mode 3. Any other mode leaves mail null and shows the error
					// dialog. Any exception falls back to a blank compose form.
					if (this.viewMode == 1) {
						mail = MailManager.getMail(this.mailList.selected);
					} else if (this.viewMode == 3) {
						mail = this.selectedMail;
					}

					if (mail != null) {
						this.replyTo = mail;
						this.showCompose(this.replyTo.playerName);
					} else {
						UIManager.createDialog("Bạn không thể trả lời tin nhắn này!", 3000);
					}
				} catch (Exception e) {
					this.showCompose("");
				}
				break;
			case 840:
				openReadView();
				break;
			case 850:
				if ((mail = MailManager.getMail(mailList.selected)) != null) {
					// Mail with camp 2 or a reward asks first; the dialog uses reason 8, and
					// onEvent repeats the branch below on success. Otherwise the request goes out
					// at once and the screen returns to the inbox.
					if (mail.camp == 2) {
						UIManager.showDialogDefault("Các chữ cho thư bộ sưu tập, cho dù xác nhận việc xóa?", (short) 8, null, this, true);
					} else if (mail.reward != null) {
						UIManager.showDialogDefault("Bức thư có chứa các file đính kèm không bị tính phí, cho dù xác nhận việc xóa?", (short) 8, null, this, true);
					} else {
						MailManager.requestTakeAttachment(this.mailList.selected);
						if (this.viewMode != 1) {
							this.viewMode = 1;
							this.titleBar.setFrame((byte) 39);
						}
					}
				}
				break;
			case 860:
				// Reason 6 makes onEvent call requestClearAll when the user confirms.
				UIManager.showDialogDefault("Xóa các e-mail sẽ không được phục hồi, và chắc chắn rõ ràng?", (short) 6, null, this, true);
				break;
			case 870:
				// Sending needs a non-blank subject (field 1). A new mail also needs a recipient
				// (field 0), while a reply uses replyTo.rank. popInput.extra is passed as it
				// stands and may be null.
				Object[] attachments = null;
				if (this.popInput != null) {
					attachments = this.popInput.extra;
				}

				String text = this.composeForm.getFieldText(1);
				if (text != null && !text.trim().equals("")) {
					if (this.replyTo == null) {
						text = this.composeForm.getFieldText(0);
						if (text == null || text.trim().equals("")) {
							UIManager.createDialog("Nhập tên của người nhận", 3000);
							// Leaving the switch here still reaches the title bar toggle below.
							break;
						}

						MailManager.sendMail(this.composeForm.getFieldText(0), this.composeForm.getFieldText(1), this.composeForm.getFieldText(2), attachments);
					} else {
						MailManager.replyMail(this.replyTo.rank, this.composeForm.getFieldText(1), this.composeForm.getFieldText(2), attachments);
					}

					// After sending, viewMode 0 makes the next release switch to the inbox.
					// popInput keeps its extra until the next showCompose or finishCompose.
					this.attachList = null;
					this.selectedMail = null;
					if (this.autoSave != 0) {
						this.closeScreen();
					}

					this.viewMode = 0;
					this.titleBar.setFrame((byte) 39);
				} else {
					UIManager.createDialog("Xin vui lòng nhập tiêu đề e-mail", 3000);
				}
				break;
			case 880:
				if (this.composeForm != null) {
					showDisplayable(this.composeForm);
				}
				break;
			case 890:
				// Opens a second menu whose codes 910 and 920 come back here; code 890 itself is
				// excluded from the title bar toggle below.
				int[] ids = new int[] {
						910,
						920
				};
				String[] labels = new String[] {
						"Thêm items",
						"Thêm tiền"
				};
				UIManager.pushScreen(new Menu(ids, labels, this, (byte) 0));
				break;
			case 900:
				// paint and the send path both read the attachment through popInput, so dropping
				// it removes the attachment.
				this.popInput = null;
				break;
			case 910:
				this.openPopup((byte) 2);
				break;
			case 920:
				this.openPopup((byte) 1);
				break;
			case 940:
				// Code 940 passes the opened mail object, while 960 passes the list index.
				MailManager.requestCollect(this.selectedMail);
				break;
			case 960:
				MailManager.requestReturn(this.mailList.selected);
				break;
			case 970:
				// Codes 970 and 980 differ only in the key character passed to handleKey.
				this.handleKey('F');
				break;
			case 980:
				this.handleKey('B');
				break;
			case 10000:
				// An empty list has nothing to open, so the code returns early.
				if (this.mailList.items == null) {
					return;
				}

				this.openReadView();
				break;
			case 11000:
				this.showMenu();
				break;
			// Codes 15000 and 25000 both lead to the count prompt for the picked item.
			case 15000:
				this.promptAttachCount();
				break;
			case 17000:
				this.showInbox();
				break;
			case 25000:
				this.promptAttachCount();
				break;
			case 26000:
				// Closes the picker and goes back to the compose view without creating an
				// attachment.
				UIManager.removeScreen(this.attachList);
				this.viewMode = 2;
				this.attachList = null;
		}

		// Lệnh từ menu (mã <= 9999) thì làm mới thanh tiêu đề, trừ lệnh mở menu đính kèm
		if (ender <= 9999 && ender != 890) {
			this.titleBar.toggle();
		}

	}

	/**
	 * Sends the selected mail's sender name with the given key character. Does nothing when the
	 * selected index maps to no mail.
	 */
	private void handleKey(char key) {
		PlayerTag mail;
		if ((mail = MailManager.getMail(mailList.selected)) == null) {
			return;
		}

		FriendManager.sendFriendRequest(mail.playerName, key);
	}

	private void promptAttachCount() {
		GoodsInfo item;
		// An empty slot or a zero count ends here without a prompt.
		if ((item = GameItemManager.ownedItems[attachList.selectedIndex()]) == null || item.count <= 0) {
			return;
		}

		if (item.stackable) {
			UIManager.createDialogWithoutId("Bạn có thể thêm các mục ràng buộc đối với Phụ lục");
		} else {
			int max = GameItemManager.ownedItems[attachList.selectedIndex()].count;
			// Replacing popInput here drops any earlier attachment. The prompt shows the owned
			// count as the upper bound, e.g. 12 owned gives "[1 -12]". Mode 2 tells onResult
			// to read the input as an item count.
			popInput = new ConfirmBox("Xin vui lòng nhập số của [1 -" + max + "]", "1", 8, 2, this, (byte) 2);
			showDisplayable(this.popInput);
		}
	}

	/**
	 * Type 2 reuses an existing picker after refresh(), pushes it, and enters mode 4. Type 1 asks
	 * for a gold amount. Any other type does nothing.
	 */
	private void openPopup(byte type) {
		if (type == 2) {
			if (this.attachList == null) {
				this.attachList = new BagPicker(this, (byte) 3);
			} else {
				this.attachList.refresh();
			}

			UIManager.addScreen(this.attachList);
			this.viewMode = 4;
		} else if (type == 1) {
			// Replacing popInput drops any attachment held in the previous one's extra, so only
			// one attachment (gold or item) exists at a time. The shown bound is
			// Player.instance.rank, the same value onResult checks the amount against.
			this.popInput = new ConfirmBox("Xin vui lòng nhập số tiền xu vàng [0 ~~" + Player.instance.rank + "]", "1", 16, 2, this, (byte) 1);
			showDisplayable(this.popInput);
		}

	}

	/**
	 * Does nothing until update has created mailList. Otherwise it reloads the list items and
	 * clears selectedMail, so the next read view is filled again.
	 */
	private void showInbox() {
		if (this.mailList != null) {
			this.selectedMail = null;
			this.mailList.setItems(MailManager.getMailList());
			if (this.viewMode != 1) {
				this.viewMode = 1;
				this.titleBar.setFrame((byte) 39);
			}

		}
	}

	/**
	 * Sends requestDelete for the selected index, then switches to mode 3. Because selectedMail is
	 * null at this point, release fills the read fields on the next frame.
	 */
	private void openReadView() {
		MailManager.requestDelete(this.mailList.selected);
		this.viewMode = 3;
		this.titleBar.setFrame((byte) 43);
		this.titleBar.title = "Đọc thư";
	}

	/**
	 * Always draws the title bar first, then the body for the current mode. Modes 2 and 3 share
	 * one layout: each label is drawn with anchor 24 (RIGHT|TOP) at labelX and its value with
	 * anchor 20 (LEFT|TOP) at the same x, so labels and values meet at one column.
	 */
	public final void paint(Graphics painter) {
		this.titleBar.paint(painter);
		switch(this.viewMode) {
			case 1:
				if (this.mailList != null) {
					this.mailList.paint(painter);
					// Nhiều trang thì vẽ số trang
					if (this.mailList.pageCount > 1 && this.mailList.selected >= 0) {
						setClip(painter, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
						TextRow.drawFrame(painter, GameScreen.screenWidth >> 2, GraphicUtil.contentHeight + 4, (byte) this.mailList.page, (byte) this.mailList.pageCount);
					}
				} else {
					painter.setColor(16554754);
					drawString(painter, "Hiện tại, bạn không nhận được bất kỳ tin nhắn.", 22, 50, 20);
				}
				break;
			case 3:
			case 2:
				this.drawY = 50;
				// Same formula as createSubjectField, so the subject label lines up with the
				// ScrollLabel placed there.
				this.labelX = GraphicUtil.measureText("Người nhận dài") + GraphicUtil.margin;
				GraphicUtil.drawSideBorders(painter, 24, 47, 25);
				GraphicUtil.drawSideBorders(painter, 24, 77, 25);
				int lineGap = GraphicUtil.lineHeight + 12;
				setClip(painter, GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth, GraphicUtil.contentHeight);
				if (this.viewMode == 3) {
					if (this.selectedMail != null) {
						painter.setColor(16771584);
						GraphicUtil.drawPlainText(painter, "Từ:", this.labelX, this.drawY, 24);
						painter.setColor(7929600);
						GraphicUtil.drawPlainText(painter, this.selectedMail.playerName, this.labelX, this.drawY, 20);
						this.drawY += 30;
						painter.setColor(16771584);
						GraphicUtil.drawPlainText(painter, "Tiêu đề:", this.labelX, this.drawY, 24);
						GraphicUtil.applyColor(painter, 16114344);
						if (this.subjectField != null) {
							this.subjectField.paint(painter);
						}

						this.drawY += 30;
						ItemAmount reward;
						// Kind 1 draws a sprite plus the numeric amount. Other kinds look up the
						// item once and cache its name and quality in note and group, so later
						// frames skip findItem. If findItem returns null, note stays null and the
						// lookup runs again next frame.
						if ((reward = this.selectedMail.reward) != null) {
							GraphicUtil.drawSideBorders(painter, 24, 107, 25);
							painter.setColor(16771584);
							GraphicUtil.drawPlainText(painter, "Phụ lục:", this.labelX, this.drawY, 24);
							painter.setColor(7929600);
							GoodsInfo item;
							if (reward.kind == 1) {
								SpriteDrawer.drawSprite(reward.slot, painter, this.labelX, this.drawY + 5, -1, 0, reward.index, true);
								GraphicUtil.drawWrappedText(painter, " " + reward.value, this.labelX + 20, this.drawY, 0, GameScreen.screenWidth);
							} else {
								// Lấy tên và phẩm chất vật phẩm lần đầu vẽ
								if (reward.note == null && (item = GameItemManager.findItem(reward.quantity, reward.itemId)) != null) {
									reward.note = item.itemName;
									reward.group = item.quality;
								}

								if (reward.group > 0) {
									painter.setColor(GoodsInfo.getQualityColor(reward.group));
								}

								SpriteDrawer.drawFramedSprite(reward.slot, painter, this.labelX, this.drawY, -1, 0, reward.index, true, (byte) reward.value);
								painter.setColor(GoodsInfo.getQualityColor(reward.group));
								GraphicUtil.drawWrappedText(painter, reward.note, this.labelX + 20, this.drawY, 0, GameScreen.screenWidth);
							}
						}

						painter.setColor(16771584);
						// Rows sit at y 50, 80 and 110, so the content label lands at 110 +
						// lineHeight + 12 + 10 = 132 + lineHeight. The compose view adds 15
						// instead of 10.
						this.drawY += lineGap + 10;
						GraphicUtil.drawPlainText(painter, "Nội dung:", GraphicUtil.margin, this.drawY, 20);
						if (this.contentField != null) {
							this.contentField.paint(painter);
						}
					}
				} else if (this.viewMode == 2) {
					painter.setColor(16771584);
					GraphicUtil.drawPlainText(painter, "Người nhận:", this.labelX, this.drawY, 24);
					painter.setColor(7929600);
					GraphicUtil.drawPlainText(painter, this.composeForm.getFieldText(0), this.labelX, this.drawY, 20);
					this.drawY += 30;
					painter.setColor(16771584);
					GraphicUtil.drawPlainText(painter, "Tiêu đề:", this.labelX, this.drawY, 24);
					painter.setColor(7929600);
					if (this.subjectField != null) {
						this.subjectField.paint(painter);
					}

					this.drawY += 30;
					ItemAmount attachment;
					// The attachment comes from popInput.extra[0], which onResult fills for both
					// gold and items.
					if (this.popInput != null && this.popInput.extra != null) {
						GraphicUtil.drawSideBorders(painter, 24, 107, 25);
						GraphicUtil.applyColor(painter, 16771584);
						GraphicUtil.drawPlainText(painter, "Phụ lục:", this.labelX, this.drawY, 24);
						if ((attachment = (ItemAmount) this.popInput.extra[0]) != null) {
							GoodsInfo item;
							if (attachment.kind == 1) {
								SpriteDrawer.drawSprite(attachment.slot, painter, this.labelX, this.drawY + 5, -1, 0, attachment.index, true);
								GraphicUtil.drawWrappedText(painter, " " + attachment.value, this.labelX + 20, this.drawY, 0, GameScreen.screenWidth);
							} else {
								if (attachment.note == null && (item = GameItemManager.findItem(attachment.quantity, attachment.itemId)) != null) {
									attachment.note = item.itemName;
									attachment.group = item.quality;
								}

								if (attachment.group > 0) {
									painter.setColor(GoodsInfo.getQualityColor(attachment.group));
								}

								SpriteDrawer.drawFramedSprite(attachment.slot, painter, this.labelX, this.drawY, -1, 0, attachment.index, true, (byte) attachment.value);
								painter.setColor(GoodsInfo.getQualityColor(attachment.group));
								GraphicUtil.drawWrappedText(painter, attachment.note, this.labelX + 20, this.drawY, 0, GameScreen.screenWidth);
							}
						}
					}

					this.drawY += lineGap + 15;
					painter.setColor(16771584);
					GraphicUtil.drawPlainText(painter, "Nội dung:", GraphicUtil.margin, this.drawY, 20);
					if (this.contentField != null) {
						this.contentField.paint(painter);
					}
				}

				// Resets the clip to the full design size, so later drawing is not cut to the
				// content area.
				setClip(painter, 0, 0, GameScreen.designWidth, GameScreen.designHeight);
				break;
			case 4:
				if (this.attachList != null) {
					this.attachList.paint(painter);
				}
		}

	}

	/**
	 * Builds the title bar and list, sets the list's column layout, and registers this screen for
	 * opcode 534 while disabling player input. tick undoes the last two steps.
	 */
	public final void update() {
		this.titleBar = new FrameWindow((byte) 39, "Danh sách gửi thư");
		this.titleBar.text = "Các phím mềm trái để mở menu";
		this.mailList = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 3, 180, GraphicUtil.contentWidth, 22, MailManager.getMailList(), this);
		this.columnX = new int[] {
				30,
				50,
				95
		};
		this.columnColors = new int[] {
				0,
				0,
				16554754
		};
		this.columnY = new int[] {
				25,
				65,
				115
		};
		this.columnAlign = new byte[] {
				1,
				0,
				0
		};
		mailList.setColumnData(this.columnX, this.columnColors, this.columnY, this.columnAlign);
		this.mailList.showMarker = true;
		MessageBus.registerHandler((short) 534, this);
		Player.instance.disableInput();
		this.labelX = 70;
		this.drawY = 40;
		SpriteSheet sheet = GameResources.getSheet(16);
		this.icons = new Image[sheet.frameCount];

		// Copies every frame of sheet 16 into icons.
		for(int i = 0; i < this.icons.length; i++) {
			this.icons[i] = sheet.getFrame(i);
		}

	}

	/**
	 * Handles input once per frame by mode. Mode 0 falls through to mode 1, so the list takes
	 * input in the same frame it becomes the inbox.
	 */
	public final void release() {
		switch(this.viewMode) {
			case 0:
				if (this.mailList != null) {
					this.viewMode = 1;
					this.titleBar.setFrame((byte) 39);
				}
				// tiếp tục xử lý như hộp thư
			case 1:
				if (this.mailList != null) {
					this.mailList.handleInput();
				}
				break;
			case 2:
				if (this.contentField != null) {
					this.contentField.advance();
				}

				this.finishCompose();
				break;
			case 3:
				// First frame of the read view: loads the mail from the list selection. The
				// content shows its title, " Gửi:" with prefix, and the expiry note when there is
				// one. The subject shows the guild field.
				if (this.selectedMail == null) {
					this.selectedMail = MailManager.getMail(this.mailList.selected);
					if (this.contentField == null) {
						this.createContentField();
					}

					StringBuffer info = new StringBuffer();
					info.append(this.selectedMail.titleText);
					info.append(" Gửi:");
					info.append(this.selectedMail.prefix);
					if (this.selectedMail.note != null) {
						info.append(" Hết hạn Thời gian:");
						info.append(this.selectedMail.note);
					}

					this.contentField.setText(info.toString());
					if (this.subjectField == null) {
						this.createSubjectField();
					}

					this.subjectField.setText(this.selectedMail.guild);
				}

				if (this.contentField != null) {
					this.contentField.advance();
				}

				this.finishCompose();
				break;
			case 4:
				if (this.attachList != null) {
					this.attachList.release();
				}
		}

		// In the inbox, key 10 closes the screen; in the picker it returns to the compose view
		// with frame 43.
		if (KeyState.consumeKey(10, true)) {
			if (this.viewMode == 1) {
				this.closeScreen();
			} else if (this.viewMode == 4) {
				this.viewMode = 2;
				this.titleBar.setFrame((byte) 43);
			}
		}

		KeyState.clearKeys();
	}

	/**
	 * Shared by the read and compose views. Key 9 opens the action menu. Key 10 reloads the inbox
	 * and throws away the form, picker and attachment. viewMode ends at 0 even though showInbox
	 * set it to 1, so the next release sets 1 again. autoSave closes the screen.
	 */
	private void finishCompose() {
		if (KeyState.consumeKey(9, true)) {
			this.showMenu();
		}

		if (KeyState.consumeKey(10, true)) {
			this.showInbox();
			this.viewMode = 0;
			this.titleBar.setFrame((byte) 39);
			this.selectedMail = null;
			this.composeForm = null;
			this.attachList = null;
			this.popInput = null;
			this.titleBar.title = "Danh sách gửi thư";
			if (this.autoSave != 0) {
				this.closeScreen();
			}
		}
	}

	/**
	 * Acts only while composeForm exists. Confirm on the form copies subject and body into the
	 * preview fields and enters mode 2. A new mail addressed to Player.instance.tooltip is refused
	 * instead. Back closes the screen only when autoSave is set. Every command that reaches this
	 * point returns the display to JuiceMIDlet.coreThread.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (this.composeForm != null) {
			if (this.composeForm.isConfirmCommand(command) && displayable == this.composeForm) {
				if (this.replyTo == null && this.composeForm.getFieldText(0).equals(Player.instance.tooltip)) {
					UIManager.createDialog("Không gửi thư cho chính mình", 3000);
				} else {
					this.viewMode = 2;
					if (this.subjectField == null) {
						this.createSubjectField();
					}

					this.subjectField.setText(this.composeForm.getFieldText(1));
					this.titleBar.setFrame((byte) 43);
					if (this.replyTo == null) {
						this.titleBar.title = "Viết e-mail";
					} else {
						this.titleBar.title = "Trả lời một tin nhắn";
					}

					if (this.contentField == null) {
						this.createContentField();
					}

					this.contentField.setText(this.composeForm.getFieldText(2));
				}
			} else if (this.composeForm.isBackCommand(command) && displayable == this.composeForm && this.autoSave != 0) {
				this.closeScreen();
			}
			UiScreen.showDisplayable(JuiceMIDlet.coreThread);
		}
	}

	/**
	 * y 80 matches the subject row that paint draws at drawY 80.
	 */
	private void createSubjectField() {
		int x = GraphicUtil.measureText("Người nhận dài") + GraphicUtil.margin;
		this.subjectField = new ScrollLabel("", x, 80, GameScreen.screenWidth - x - 30, 16114344);
	}

	/**
	 * Placed below the labeled rows with a fixed height of 100 and the full content width.
	 */
	private void createContentField() {
		this.contentField = new TextPager();
		this.contentField.x = GraphicUtil.margin;
		this.contentField.y = 180;
		this.contentField.height = 100;
		this.contentField.width = (short) GraphicUtil.contentWidth;
	}

	/**
	 * Reason codes match the showDialogDefault calls: 6 clears every mail and 8 takes the
	 * attachment, and both run only when success is true. Reason 7 reopens a blank compose form.
	 */
	public final void onEvent(boolean success, int reason, Object data) {
		if (reason == 7) {
			this.showCompose("");
		} else if (reason == 6) {
			if (success && this.mailList != null) {
				MailManager.requestClearAll();
			}
		} else if (reason == 8 && success) {
			MailManager.requestTakeAttachment(this.mailList.selected);
			if (this.viewMode != 1) {
				this.viewMode = 1;
				this.titleBar.setFrame((byte) 39);
			}
		}

	}

	/**
	 * Called when a ConfirmBox closes. A missing popInput or blank input just returns to the core
	 * display. Mode 1 builds a gold attachment and mode 2 an item attachment; each rejection shows
	 * a dialog and returns early.
	 */
	public final void onResult(boolean success) {
		if (this.popInput == null) {
			UiScreen.showDisplayable(JuiceMIDlet.coreThread);
		} else {
			String input = this.popInput.getString();
			if (StringUtil.isBlank(input)) {
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
			} else {
				// Chế độ 1: nhập số tiền, chế độ 2: nhập số lượng vật phẩm
				if (this.popInput.mode == 1) {
					if (success) {
						try {
							// A gold amount must be at least 1, at most Player.instance.rank
							// and at most 5000000. For example, with rank 8000000 an input of
							// 6000000 fails only the 5000000 cap.
							int amount = Integer.parseInt(input);
							if (amount <= 0) {
								UIManager.createDialog("Xin vui lòng nhập một số nguyên lớn hơn 0", 3000);
								UiScreen.showDisplayable(JuiceMIDlet.coreThread);
								return;
							}

							if (amount > Player.instance.rank) {
								UIManager.createDialog("Vàng ít hơn", 3000);
							} else if (amount > 5000000) {
								UIManager.createDialog("Số lượng của tiền xu không thể lớn hơn 5000000", 3000);
							} else if (amount <= 0) {
								UIManager.createDialog("Xin vui lòng nhập một giá trị lớn hơn 0!", 3000);
							} else {
								// Gold uses kind 1, which paint draws with drawSprite at slot 10,
								// index 0 and the amount as text. extra holds only this one
								// element.
								ItemAmount gold = new ItemAmount();
								gold.kind = 1;
								gold.slot = 10;
								gold.index = 0;
								gold.value = amount;
								this.popInput.extra = new Object[] {
										gold
								};
							}
						} catch (NumberFormatException e) {
							System.out.println("UIMail.closePopInput()");
							e.printStackTrace();
							UIManager.showDialogDefault("Đầu vào của bạn là sai!", (short) -1, null, null, false);
							UiScreen.showDisplayable(JuiceMIDlet.coreThread);
							return;
						}
					}
				} else if (this.popInput.mode == 2 && success) {
					if (this.attachList == null) {
						UiScreen.showDisplayable(JuiceMIDlet.coreThread);
						return;
					}

					int count;
					// For example, with 12 owned, an input of 5 passes, 0 is rejected here, and 13
					// is rejected by the count check below.
					if ((count = Integer.parseInt(input)) <= 0) {
						UIManager.createDialog("Xin vui lòng nhập một số nguyên lớn hơn 0", 3000);
						UiScreen.showDisplayable(JuiceMIDlet.coreThread);
						return;
					}

					GoodsInfo item = GameItemManager.ownedItems[this.attachList.selectedIndex()];
					if (item == null) {
						System.out.println("UIMail.closePopInput() 未找到附件");
					} else {
						if (count > item.count) {
							UIManager.createDialog("Bạn không có đủ các mục", 3000);
							UiScreen.showDisplayable(JuiceMIDlet.coreThread);
							return;
						}
						ItemAmount attachment = new ItemAmount();
						attachment.kind = 2;
						attachment.quantity = item.itemType;
						attachment.itemId = item.itemId;
						attachment.slot = item.getCategoryCode();
						attachment.index = item.sortKey;
						attachment.value = count;
						// extra[1] records the picker index next to the attachment, as the field
						// comment on popInput describes.
						Object[] extra = new Object[2];
						extra[0] = attachment;
						extra[1] = new Integer(this.attachList.selectedIndex());
						this.popInput.extra = extra;
						this.viewMode = 2;
						this.titleBar.setFrame((byte) 43);
					}
				}

				// Returns to the core display and removes the picker in every path that reaches
				// here, including when success is false.
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
				if (this.attachList != null) {
					UIManager.removeScreen(this.attachList);
				}

			}
		}
	}

	public final void onEvent(int eventId, Object eventData) {}

	/**
	 * Opcode 534, which update registers, puts the screen back in inbox mode and clears the opened
	 * and reply mails. The list items and the title frame are left unchanged.
	 */
	public final void handlePacket(PacketReader msg) {
		switch(msg.opcode) {
			case 534:
				this.selectedMail = null;
				this.replyTo = null;
				this.viewMode = 1;
				this.titleBar.title = "Danh sách gửi thư";
		}

	}
}
