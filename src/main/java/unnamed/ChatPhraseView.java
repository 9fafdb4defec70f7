/*
 * Shows the chat messages of the channel tab chosen in a tab bar, lets the user move a highlight
 * through them, opens an action menu for the highlighted message and composes outgoing messages in
 * a form. update() registers server event handlers and builds the tab bar, release() reads keys
 * and clamps the highlight, paint() draws the list, and menu choices come back through setMode().
 * Form commands in commandAction() open a picker and set mode. When the picker returns, setMode()
 * calls processState(), which inserts the pick into the form and resets mode to 0. Sending reads
 * the form, pendingAction and the kept picker, then resets all of that state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

public final class ChatPhraseView extends UiScreen implements Callback, TaskHandler, CommandListener {

    /**
     * When nonzero, the form's back and send commands also close this screen.
     */
    public byte needsCleanup;
    /**
     * Which picker the form is waiting on: 0 means the list is shown, 1 to 5 match the picker
     * opened in commandAction(), and processState() dispatches on it.
     */
    private byte mode;
    private FrameWindow tabBar;
    /**
     * Static, so the last tab survives into the next instance; it is saved only when the screen is
     * left with key code 10.
     */
    private static byte lastTab;

    private int originX;
    private int currentY;
    private int lineWidth;
    /**
     * Y of the first message line; paint() shifts it to keep the highlighted line visible.
     */
    private int scrollOffset;
    /**
     * Index into the current channel's queue; release() clamps it to the queue size after every
     * key.
     */
    private int selectedIndex;

    private Widget2 activeUI;
    private ChatForm inputForm;

    private BagPicker selectMenu;
    /**
     * -1 means nothing is attached, 0 means a bag slot was inserted and 1 means a task was
     * inserted; while it is not -1, inserting another item or task is refused with
     * showChooseHint().
     */
    private byte pendingAction;
    private TaskScreen tagSelector;

    public ChatPhraseView() {
        this.needsCleanup = 0;
        this.pendingAction = -1;
    }

    /**
     * Undoes update(): unregisters the three event codes and gives input back to the player.
     */
    public final void tick() {
        MessageBus.unregisterHandler((short) -310, this);
        MessageBus.unregisterHandler((short) -301, this);
        MessageBus.unregisterHandler((short) -304, this);

        Player.instance.enableInput();
    }

    /**
     * The three codes registered here must match the ones removed in tick(), or onEvent keeps
     * firing after the screen is gone.
     */
    public final void update() {
        MessageBus.registerHandler((short) -310, this);
        MessageBus.registerHandler((short) -301, this);
        MessageBus.registerHandler((short) -304, this);

        byte[] modes8 = new byte[]{8, 10, 12, 76, 14, 16, 18, 20};
        this.tabBar = new FrameWindow(modes8, lastTab, "Trò chuyện kênh", this);

        this.originX = GraphicUtil.margin;
        this.scrollOffset = this.currentY = GraphicUtil.bottomInset + 7;
        this.lineWidth = GraphicUtil.contentWidth;
    }

    /**
     * Receives the ids of the Menu built in release(), plus codes sent back by picker screens. The
     * first switch handles menu ids and returns. The second handles picker codes: 7000 and 26000
     * drop the picker and return to the form, while 8000, 25000 and 27000 accept the pick.
     */
    public final void setMode(int actionId) {
        ChatMessage selected = this.getSelectedItem();
        int[] selectedIds = this.getItemIds();

        boolean handled = false;
        switch (actionId) {
            case 1130:
                if (selected != null) {
                    String userName = selected.name;
                    // Opens the form addressed to the sender's name and slot rather than to a
                    // channel.
                    this.openInput(false, userName, selected.slot);
                }

                handled = true;
                break;

            case 1140:
                this.openInput(true, "", -1);
                handled = true;
                break;

            case 1150:
                if (selected != null) {
                    EquipmentScreen.sessionId = selected.slot;
                    UIManager.openUI("UIViewPlayer");
                }

                handled = true;
                break;

            case 1160:
                if (selected != null) {
                    TeamManager.inviteMember(-1, selected.name);
                }

                handled = true;
                break;

            case 1170:
                if (selected != null) {
                    FriendManager.sendFriendRequest(selected.name, 'F');
                }

                handled = true;
                break;

            case 1180:
                MailScreen mailUI = new MailScreen();
                mailUI.autoSave = 1;
                UIManager.addScreen(mailUI);
                mailUI.viewMode = 2;
                // With no highlighted message the compose screen opens with an empty recipient.
                String recipient = "";
                if (this.getSelectedItem() != null) {
                    recipient = this.getSelectedItem().name;
                }

                mailUI.showCompose(recipient);
                handled = true;
                break;

            case 1190:
                if (selected != null) {
                    FriendManager.sendFriendRequest(selected.name, 'B');
                }

                handled = true;
                break;

            case 1200:
                ChatSettingsScreen settingsUI = new ChatSettingsScreen();
                UIManager.addScreen(settingsUI);
                this.inputForm = null;
                handled = true;
                break;

            case 1220:
                boolean founded = false;
                // The loop body always looks at the same highlighted message, so an empty queue
                // goes straight to the dialog below.
                Vector messages = GameEventHandler.messageQueues[this.getCategory()];
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage item = this.getSelectedItem();
                    if (item != null) {
                        RecentPanel.addHistory(item.title);
                        founded = true;
                        break;
                    }
                }

                if (!founded) {
                    UIManager.createDialogWithoutId("Bạn không chọn các thông tin");
                }

                handled = true;
                break;

            case 1260:
                // getItemIds() leaves the last part of a multi-part payload unparsed, so indices 1
                // to 3 come from a payload of at least four parts.
                if (selectedIds.length > 3) {
                    GameEventHandler.requestAction(selectedIds[3], selectedIds[1], (byte) selectedIds[2]);
                }

                handled = true;
                break;

            case 1270:
                // Uses the second parsed id as the task id and records this screen in
                // QuestDetailScreen.currentScreen.
                if (selectedIds.length > 1) {
                    TaskManager.openTask(selectedIds[1]);
                    QuestDetailScreen.currentScreen = this;
                }

                handled = true;
                break;
        }

        if (handled) {
            return;
        }

        switch (actionId) {
            case 7000:
            case 26000:
                UIManager.removeScreen(this.activeUI);
                this.activeUI = null;
                showDisplayable(this.inputForm);
                break;

            case 8000:
                this.processState();
                break;

            case 25000:
            case 27000:
                this.processState();
        }
    }

    /**
     * Applies the result of the picker named by mode, then always shows the form again and sets
     * mode to 0, including when mode is already 0.
     */
    private void processState() {
        switch (this.mode) {
            case 0:
            default:
                break;

            case 1:
                // Only the item grid adds text, its cursor index in brackets: cursorIndex 3
                // appends "[3]".
                this.inputForm.appendText(this.activeUI instanceof ItemGridScreen ? "[" + ((ItemGridScreen) this.activeUI).cursorIndex + "]" : "");
                UIManager.removeScreen(this.activeUI);
                break;

            case 2:
                if (this.selectMenu != null) {
                    Slot selectedSlot = this.selectMenu.list.getSelectedItem();
                    if (this.selectMenu != null && this.selectMenu.list != null && selectedSlot != null) {
                        this.inputForm.insertInfo("Chèn các mục:", selectedSlot.name);
                        // Marks a bag slot as attached, so sending passes slot.index as the
                        // attachment id.
                        this.pendingAction = 0;
                    }
                }
                break;

            case 3:
                if (this.tagSelector != null && this.tagSelector.taskList != null) {
                    PagedMenu menu = this.tagSelector.taskList;
                    int tagId = menu.selected;
                    // The bounds check keeps a menu selection beyond the tasks array from being
                    // read.
                    if (this.tagSelector.tasks != null && this.tagSelector.tasks.length > tagId) {
                        UnitInfo task = this.tagSelector.tasks[tagId];
                        if (task != null) {
                            this.inputForm.insertInfo("Chèn nhiệm vụ:", task.label);
                            this.pendingAction = 1;
                        }
                    }
                }
                break;

            case 4:
                if (this.activeUI instanceof RecentPanel) {
                    RecentPanel panel = (RecentPanel) this.activeUI;
                    if (panel != null) {
                        StringSlots history = panel.list.getSelectedItem();
                        if (history != null) {
                            // The recent-history and phrase pickers close only when an entry is
                            // selected; otherwise the form returns with the picker still
                            // registered.
                            this.inputForm.appendText(history.title);
                            UIManager.removeScreen(this.activeUI);
                        }
                    }
                }
                break;

            case 5:
                if (this.activeUI instanceof LanguageScreen) {
                    LanguageScreen phraseUI = (LanguageScreen) this.activeUI;
                    if (phraseUI != null) {
                        StringSlots phrase = phraseUI.phraseList.getSelectedItem();
                        if (phrase != null) {
                            this.inputForm.appendText(phrase.title);
                            UIManager.removeScreen(this.activeUI);
                        }
                    }
                }
                break;
        }

        showDisplayable(this.inputForm);

        this.mode = 0;
    }

    /**
     * With allowSelectTab the form offers a channel choice preselected from the current tab, and
     * to and id are ignored. Without it the form is built for a private message to the given name
     * and id. Either way this screen listens to its commands and the form replaces the game
     * display.
     */
    public final void openInput(boolean allowSelectTab, String to, int id) {
        if (allowSelectTab) {
            this.inputForm = new ChatForm("Trò chuyện đầu vào", "", (byte) 0);
            ChoiceGroup channels = this.inputForm.channelGroup;

            byte selectedChannel;
            // This mapping from tab to channel index differs from getCategory(): tab 0 gives
            // channel 1 here but queue 5 there.
            switch (this.tabBar.frameIndex) {
                case 0:
                case 5:
                case 6:
                    selectedChannel = 1;
                    break;

                case 1:
                    // On tab 1 the highlighted message's own type is reused unless it is 5 or 6.
                    // Example: a highlighted message of type 2 preselects channel 2.
                    if (this.getSelectedItem() != null && this.getSelectedItem().type != 6 && this.getSelectedItem().type != 5) {
                        selectedChannel = (byte) this.getSelectedItem().type;
                    } else {
                        selectedChannel = 1;
                    }
                    break;

                case 2:
                    selectedChannel = 4;
                    break;

                case 3:
                    selectedChannel = 3;
                    break;

                case 4:
                    selectedChannel = 2;
                    break;

                case 7:
                    selectedChannel = 0;
                    break;

                default:
                    selectedChannel = 0;
            }

            channels.setSelectedIndex(selectedChannel, true);
            this.inputForm.setCommandListener(this);
            showDisplayable(this.inputForm);
        } else {
            this.inputForm = new ChatForm("Trò chuyện đầu vào", "", to, id);
            this.inputForm.setCommandListener(this);
            showDisplayable(this.inputForm);
        }
    }

    /**
     * Only mode 0 draws the list. Lines go down from scrollOffset and stop once past
     * GameScreen.screenHeight. A selected line that overflows moves scrollOffset by its own height,
     * and the move shows on the next frame. Example: a 24 px line ending below contentBottom
     * raises scrollOffset by 24.
     */
    public final void paint(Graphics g) {
        this.tabBar.paint(g);

        switch (this.mode) {
            case 0:
                this.currentY = this.scrollOffset;
                Vector messages = GameEventHandler.messageQueues[this.getCategory()];
                if (messages == null) {
                    return;
                }

                for (int i = 0; i < messages.size(); i++) {
                    // The clip is reset on every line because TextRenderer.drawText and
                    // drawBorderBox may change it.
                    setClip(g, GraphicUtil.margin - 10, GraphicUtil.bottomInset, GraphicUtil.contentWidth + 20, GraphicUtil.contentHeight - GraphicUtil.bottomInset);
                    if (this.currentY > GameScreen.screenHeight) {
                        break;
                    }

                    ChatMessage item = (ChatMessage) messages.elementAt(i);
                    if (item != null) {
                        String message = item.description;
                        int color = item.count;
                        g.setColor(color);
                        int lineHeight = TextRenderer.drawText(g, message, this.originX, this.currentY, this.lineWidth);
                        // The box is drawn a little outside the text: 8 px wider on each side and
                        // 2 px above and below.
                        if (i == this.selectedIndex) {
                            GraphicUtil.drawBorderBox(g, this.originX - 8, this.currentY - 2, this.lineWidth + 16, lineHeight + 4);
                            // keep the selected line inside the visible area
                            if (this.currentY + lineHeight > GraphicUtil.contentHeight) {
                                this.scrollOffset -= lineHeight;
                            }

                            if (this.currentY < GraphicUtil.bottomInset) {
                                this.scrollOffset += lineHeight;
                            }
                        }

                        // 4 px of spacing separate consecutive messages.
                        this.currentY += lineHeight + 4;
                    }
                }

                setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // A marker at the bottom means content runs below the visible area, and one at the
                // top means scrollOffset has moved above bottomInset.
                if (this.currentY > GraphicUtil.contentHeight) {
                    GraphicUtil.drawSelectMark(g, (byte) 1, 0, 0, GameScreen.screenWidth >> 1, GraphicUtil.contentHeight);
                }

                if (this.scrollOffset < GraphicUtil.bottomInset) {
                    GraphicUtil.drawSelectMark(g, (byte) 0, GameScreen.screenWidth >> 1, GraphicUtil.bottomInset - 5, 0, 0);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Runs on each input frame. Key code 11 opens the form; in queue 5 with a highlighted message
     * it opens a private reply to that sender. In list mode other keys open the action menu, leave
     * the screen or move the highlight, and the highlight is then clamped. All pending keys are
     * cleared at the end.
     */
    public final void release() {
        if (KeyState.consumeKey(11, true)) {
            if (this.getCategory() == 5) {
                ChatMessage item = this.getSelectedItem();
                if (item == null) {
                    this.openInput(true, "", -1);
                } else {
                    this.openInput(false, item.name, item.slot);
                }
            } else {
                this.openInput(true, "", -1);
            }
        }

        switch (this.mode) {
            case 0:
                this.tabBar.update();
                if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
                    // names, ids and enables are parallel ten-entry arrays; the fourth entry is
                    // swapped to 1260 or 1270 depending on the highlighted message's first id.
                    String[] names = new String[]{"Tin nhắn riêng", "Kênh phát biểu", "Sao chép để nói chuyện", "Các bài viết xem", "Quan sát này", "Mời đội", "Thêm vào làm bạn", "Gửi Mail", "Che chắn này người", "Cài đặt Trò chuyện"};
                    int[] ids = new int[]{1130, 1140, 1220, 1210, 1150, 1160, 1170, 1180, 1190, 1200};
                    byte[] enables = null;
                    if (this.getCategory() == 6) {
                        // Queue 6 gets every flag set to 1 except the last.
                        enables = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 0};
                    } else {
                        int[] selectedIds = this.getItemIds();
                        if (this.getSelectedItem() != null && selectedIds != null) {
                            // The first parsed payload id picks the flag set and the fourth entry.
                            // Example: payload {"1","42","x"} parses to {1,42,0}, so the fourth
                            // entry becomes 1270 with a new label.
                            if (selectedIds[0] == 0) {
                                enables = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                ids[3] = 1260;
                            } else if (selectedIds[0] == 1) {
                                enables = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                ids[3] = 1270;
                                names[3] = "Nhiệm vụ xem";
                            } else {
                                enables = new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0};
                            }
                        } else {
                            // With no highlighted message the flags for entries two and ten are 0
                            // and the rest are 1.
                            enables = new byte[]{1, 0, 1, 1, 1, 1, 1, 1, 1, 0};
                        }
                    }

                    Menu menuUI = new Menu(ids, names, enables, this);
                    UIManager.pushScreen(menuUI);
                } else if (KeyState.consumeKey(10, true)) {
                    if (this.tabBar != null) {
                        lastTab = this.tabBar.frameIndex;
                    }

                    UIManager.removeScreen(this);
                } else if (KeyState.consumeKey(0, true)) {
                    --this.selectedIndex;
                } else if (KeyState.consumeKey(1, true)) {
                    ++this.selectedIndex;
                }

                byte channel = this.getCategory();
                Vector messages = GameEventHandler.messageQueues[channel];
                if (messages == null) {
                    this.selectedIndex = 0;
                    break;
                }

                int size = messages.size();
                if (this.selectedIndex >= size) {
                    // An empty queue sets this to -1, and the next check raises it to 0.
                    this.selectedIndex = size - 1;
                }

                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                break;

            default:
                break;
        }

        KeyState.clearKeys();
    }

    /**
     * Parses the highlighted message's String[] payload into ints, one per part. A part that is
     * not a number throws NumberFormatException.
     */
    private int[] getItemIds() {
        ChatMessage item = this.getSelectedItem();
        if (item == null) {
            return null;
        } else {
            String[] parts = (String[]) item.payload;
            byte count = (byte) parts.length;
            int[] id = new int[count];

            // with several parts the last one is left unparsed
            for (int i = 0; i < count; ++i) {
                if (count > 1) {
                    if (i != count - 1) {
                        id[i] = Integer.parseInt(parts[i]);
                    }
                } else {
                    id[i] = Integer.parseInt(parts[i]);
                }
            }

            return id;
        }
    }

    /**
     * Returns null when the queue is missing or empty, or when selectedIndex is past its end.
     */
    private ChatMessage getSelectedItem() {
        Vector items = GameEventHandler.messageQueues[this.getCategory()];
        if (items != null && items.size() > 0 && this.selectedIndex < items.size()) {
            ChatMessage item = (ChatMessage) items.elementAt(this.selectedIndex);
            return item;
        } else {
            return null;
        }
    }

    // maps the selected tab to its message queue
    private byte getCategory() {
        if (this.tabBar == null) {
            return 5;
        } else {
            switch (this.tabBar.getFrameIndex()) {
                case 0:
                    return 5;

                case 1:
                    return 7;

                case 2:
                    return 4;

                case 3:
                    return 3;

                case 4:
                    return 2;

                case 5:
                    return 1;

                case 6:
                    return 6;

                case 7:
                    return 0;

                default:
                    return -1;
            }
        }
    }

    /**
     * Handles the commands of inputForm. The insert commands open a picker through openUI() and
     * record which one in mode. Back and send both return to the game display, drop the picker and
     * optionally close this screen. Send also reads the form and any attachment and hands the
     * message to GameEventHandler.sendPrivateMessage.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.inputForm.insertItemsCommand) {
            if (this.pendingAction != -1) {
                showChooseHint();
                return;
            }

            this.openUI('I');
            this.mode = 2;
        } else if (command == this.inputForm.insertMissionCommand) {
            if (this.pendingAction != -1) {
                showChooseHint();
                return;
            }

            this.openUI('Q');
            this.mode = 3;
        } else if (command == this.inputForm.insertChartCommand) {
            // Chart, sticky and quick-speak insertions only append text, so they ignore
            // pendingAction.
            this.openUI('E');
            this.mode = 1;
        } else if (command == this.inputForm.stickyCommand) {
            this.openUI('S');
            this.mode = 4;
        } else if (command == this.inputForm.quickSpeakCommand) {
            this.openUI('P');
            this.mode = 5;
        } else if (command == this.inputForm.backCommand) {
            this.mode = 0;
            showDisplayable(JuiceMIDlet.coreThread);
            this.pendingAction = -1;
            UIManager.removeScreen(this.activeUI);
            if (this.needsCleanup != 0) {
                this.closeScreen();
            }

            this.activeUI = null;
        } else if (command == this.inputForm.sendCommand) {
            if (this.inputForm == null) {
                return;
            }

            String content = this.inputForm.messageField.getString().trim();
            byte channel = (byte) this.inputForm.channelGroup.getSelectedIndex();
            int targetId = this.inputForm.channelIndex;
            // Stays -1 unless a still-selected bag slot or task is found. If its picker is gone,
            // pendingAction falls back to -1 and the message is sent without an attachment.
            int attachmentId = -1;
            if (this.pendingAction == 0) {
                if (this.selectMenu == null) {
                    this.pendingAction = -1;
                } else {
                    Slot slot = this.selectMenu.list.getSelectedItem();
                    if (slot != null) {
                        // Example: a slot with index 17 sends attachment id 17 with pendingAction
                        // 0.
                        attachmentId = slot.index;
                    } else {
                        this.pendingAction = -1;
                    }
                }
            } else if (this.pendingAction == 1) {
                if (this.tagSelector == null) {
                    this.pendingAction = -1;
                } else if (this.tagSelector.taskList.getSelectedItem() == null) {
                    this.pendingAction = -1;
                } else {
                    int tagId = this.tagSelector.taskList.selected;
                    UnitInfo task = this.tagSelector.tasks[tagId];
                    if (task != null) {
                        attachmentId = task.typeId;
                    } else {
                        this.pendingAction = -1;
                    }
                }
            }

            String hint = null;
            // A positive target id from a private form forces channel 5 and skips the team and
            // gang membership checks.
            if (targetId <= 0) {
                switch (channel) {
                    case 0:
                        if (channel == 0 && TeamManager.teams == null) {
                            hint = "Bạn đã không tham gia bất kỳ đội nào";
                        }
                        break;

                    case 2:
                        if (channel == 2 && BangManager.currentBang == null) {
                            hint = "Bạn đã không tham gia bất kỳ băng nhóm";
                        }
                        break;

                    default:
                        break;
                }
            } else {
                channel = 5;
            }

            // An empty message wins over a membership hint, since it is checked last.
            if (content.equals("")) {
                hint = "Xin vui lòng nhập nội dung";
            }

            showDisplayable(JuiceMIDlet.coreThread);
            if (hint == null) {
                GameEventHandler.sendPrivateMessage(content, channel, targetId, this.pendingAction, attachmentId);
            } else {
                UIManager.createDialogWithoutId(hint);
            }

            // This reset runs whether the message was sent or a hint was shown, so a failed send
            // loses the attachment and picker state.
            this.pendingAction = -1;
            this.selectMenu = null;
            this.tagSelector = null;
            this.mode = 0;
            UIManager.removeScreen(this.activeUI);
            if (this.needsCleanup != 0) {
                this.closeScreen();
            }

            this.activeUI = null;
        }
    }

    /**
     * 'E', 'P' and 'S' create a picker kept in activeUI and added below. 'I' and 'Q' add their own
     * screen and keep it in selectMenu or tagSelector for processState() and sending. They leave
     * activeUI null, so they reach the log branch.
     */
    private void openUI(char type) {
        switch (type) {
            case 'E':
                this.activeUI = new ItemGridScreen(this);
                break;

            case 'I':
                this.selectMenu = new BagPicker(this, (byte) 3);
                UIManager.addScreen(this.selectMenu);
                showDisplayable(JuiceMIDlet.coreThread);
                this.activeUI = null;
                break;

            case 'P':
                this.activeUI = new LanguageScreen(this);
                break;

            case 'Q':
                this.tagSelector = new TaskScreen(false, true, this);
                UIManager.addScreen(this.tagSelector);
                showDisplayable(JuiceMIDlet.coreThread);
                this.activeUI = null;
                break;

            case 'S':
                this.activeUI = new RecentPanel(this);
                break;

            default:
                break;
        }

        if (this.activeUI != null) {
            showDisplayable(JuiceMIDlet.coreThread);
            UIManager.addScreen(this.activeUI);
        } else {
            System.out.println("UIChat.openUI() ui  null " + type);
        }

    }

    public final void onEvent(boolean isSuccess, int eventId, Object data) {
    }

    public final void handlePacket(PacketReader packet) {
    }

    /**
     * Turns the three codes registered in update() into a dialog, created with 3000 as its second
     * argument; any other code is ignored.
     */
    public final void onEvent(int eventId, Object arg) {
        String error = null;
        switch (eventId) {
            case -310:
                error = "Các cầu thủ đã được vẫn chưa có mặt trong diễn đàn";
                break;

            case -301:
                error = "Bạn đã không tham gia bất kỳ băng nhóm";
                break;

            case -304:
                error = "Bạn đã bị cấm để nói chuyện";
        }

        if (error != null) {
            UIManager.createDialog(error, 3000);
        }

    }

    private static void showChooseHint() {
        Alert dialog = new Alert("", "Chỉ để chèn một mục, thành tích, nhiệm vụ hoặc thẻ", null, AlertType.INFO);
        // -2 is Alert.FOREVER, so the hint stays until the user dismisses it.
        dialog.setTimeout(-2);
        showDisplayable(dialog);
    }

}
