/*
 * Shows the active tasks in a framed paged list and lets the user view a task's details, abandon a
 * task after a confirmation dialog, or pick a map from a popup to enter. update must run before
 * the first paint, because it builds the frame that paint draws; it also registers for bus event
 * -1200, loads tasks and disables player input, which tick undoes. release reads keys each frame,
 * menu choices come back as ids through setMode, and both event -1200 and a confirmed abandon
 * reload the list. In pick mode only list navigation and closing work, and closing reports 7000 or
 * 8000 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskScreen extends UiScreen implements Callback, TaskHandler {

    public UnitInfo[] tasks;
    public PagedMenu taskList;
    private FrameWindow menu;
    private QuestDetailScreen detail;
    private boolean pickMode = false;
    /**
     * 15 is the list state; 20 makes updateState close the screen, and it is set once an enter-map
     * request has been sent.
     */
    private int state = 15;
    private Widget2 listener;
    private RouteMenu popup;

    public TaskScreen(boolean visible) {
        this.visible = visible;
    }

    /**
     * Pick mode is set whatever flags are passed, and the screen starts hidden.
     */
    public TaskScreen(boolean visibleFlag, boolean pickFlag, Widget2 listener) {
        this(false);
        this.pickMode = true;
        this.listener = listener;
    }

    @Override
    public final void tick() {
        // Undoes the registration made in update, so this screen stops getting list reload events.
        MessageBus.unregisterHandler((short) -1200, this);
        Player.instance.enableInput();
    }

    @Override
    public final void paint(Graphics g) {
        menu.paint(g);
        switch (state) {
            case 15: {
                TaskScreen self = this;
                // The list is built lazily on the first paint; reloadTasks only refreshes items
                // once it exists.
                if (self.taskList == null) {
                    self.tasks = TaskManager.getActiveTasks();
                    self.taskList = new PagedMenu(21, 35, 200, 180, 200, 20,
                            TaskManager.buildMenuItems(self.tasks), self);
                    // Three columns, each given an x position, text colour, width and type, index
                    // for index.
                    int[] colX = {25, 70, 160};
                    int[] colors = {0xFC9B02, 0xFFFFFF, 0x0};
                    int[] colWidths = {50, 90, 60};
                    byte[] colTypes = {0, 0, 0};
                    self.taskList.setColumnData(colX, colors, colWidths, colTypes);
                }
                self.taskList.paint(g);

                if (self.tasks == null || self.tasks.length == 0) {
                    g.setColor(0xffff00);
                    g.drawString("Nhiệm vụ không có quyền truy cập", GameScreen.screenWidth / 2, 40, 17);
                    g.drawString("Vui lòng nhấp vào trình đơn có thể được truy cập bởi nhiệm vụ",
                            GameScreen.screenWidth / 2, 40 + GraphicUtil.lineHeight, 17);
                }

                if (popup != null && popup.active) {
                    popup.paint(g);
                }
                break;
            }
        }
    }

    @Override
    public final void update() {
        MessageBus.registerHandler((short) -1200, this);
        tasks = TaskManager.getActiveTasks();

        Player.instance.disableInput();
        if (pickMode) {
            menu = new FrameWindow((byte) 38, "Chèn nhiệm vụ");
        } else {
            menu = new FrameWindow((byte) 37, "Task Manager");
        }
    }

    @Override
    public final void release() {
        // Only list navigation and key 10 work here, and key 10 tells the listener 7000 before
        // closing.
        if (pickMode) {
            updateState();
            if (KeyState.consumeKey(10, true)) {
                listener.setMode(7000);
                closeScreen();
            }
            return;
        }

        // The popup takes the keys first, but the same frame still goes on to handle the list keys
        // below.
        if (popup != null && popup.active) {
            popup.handleKeys();
        }

        if (KeyState.consumeKey(9, true)) {
            showTaskMenu();
        } else if (KeyState.consumeKey(4, true)) {
            TaskScreen qlTask = this;
            int idx = qlTask.taskList.selected;
            // The bounds check keeps an empty list or an out-of-range selection from opening a
            // popup.
            if (qlTask.tasks != null && idx >= 0 && idx < qlTask.tasks.length && qlTask.tasks[idx] != null) {
                qlTask.popup = TaskManager.buildSelection(qlTask.tasks[idx], qlTask);
                if (qlTask.popup != null) {
                    qlTask.popup.active = true;
                }
            }
        }

        updateState();

        TaskScreen qlTask = this;
        if (KeyState.consumeKey(10, true)) {
            qlTask.closeScreen();
        }

        // Clearing keeps any key this frame left unread from being handled again next frame.
        KeyState.clearKeys();

    }

    private void updateState() {
        switch (state) {
            case 15:
                if (taskList != null) {
                    taskList.handleInput();
                }
                break;
            case 20: {
                closeScreen();
                return;
            }
        }
    }

    private void showTaskMenu() {
        int[] ids = {410, 400, 415};
        String[] labels = {"Xem nhiệm vụ", "Từ bỏ nhiệm vụ", "Nhiệm vụ có thể được truy cập"};
        // With no tasks the menu offers only id 415, since viewing or abandoning needs a
        // selection.
        if (state == 15 && (tasks == null || tasks.length == 0)) {
            ids = new int[]{415};
            labels = new String[]{"Nhiệm vụ có thể được truy cập"};
        }
        Menu tm;
        UIManager.addScreen(tm = new Menu(ids, labels, this, (byte) 0));
        menu.toggle();
    }

    @Override
    public final void setMode(int mode) {
        // Only case 0 and a valid 410 reach the toggle at the end; every other case returns first.
        switch (mode) {
            case 0:
                break;
            case 410: {
                PagedMenu l;
                int idx;
                // With 3 tasks, selected 2 opens the detail screen, while selected 3 returns
                // without toggling the frame.
                if ((idx = (l = taskList).selected) >= 0 && idx < tasks.length) {
                    detail = new QuestDetailScreen(tasks[idx]);
                    QuestDetailScreen.currentScreen = this;
                    detail.fromTaskScreen = true;
                    UIManager.addScreen(detail);
                    break;
                }
                return;
            }
            case 400: {
                if (tasks != null) {
                    // The answer comes back through onEvent(boolean, int, Object) with this screen
                    // as the callback.
                    UIManager.showDialogDefault(
                            "您确定要放弃任务/Y0x00ff00"
                            + tasks[taskList.selected].label
                            + "y/吗？",
                            (short) 1,
                            null,
                            this,
                            true);
                }
                return;
            }
            case 415: {
                closeScreen();
                MessageBus.postStatus((short) 1143);
                return;
            }
            case 11000: {
                if (pickMode) {
                    listener.setMode(8000);
                    closeScreen();
                } else {
                    showTaskMenu();
                }
                return;
            }
            case 24000: {
                TaskScreen self = this;
                if (self.popup != null) {
                    RouteMenu cePopup = self.popup;
                    int targetMap;
                    // Sends the map code at the popup's selected index, and then state 20 closes
                    // the screen on the next updateState.
                    MoveController.sendEnterMap(
                            targetMap = cePopup.codes[cePopup.selected]);
                    self.state = 20;
                }
                return;
            }
            default:
                return;
        }
        menu.toggle();
    }

    @Override
    public final void onEvent(boolean result, int eventType, Object data) {
        // A confirmed dialog abandons the still-selected task and reloads; the frame toggles back
        // either way.
        if (result) {
            TaskManager.sendAbandon(tasks[taskList.selected]);
            reloadTasks();
        }
        menu.toggle();
    }

    /**
     * Before the first paint taskList is null; the list is then built by paint with fresh items.
     */
    private void reloadTasks() {
        tasks = TaskManager.getActiveTasks();
        if (taskList != null) {
            taskList.setItems(TaskManager.buildMenuItems(tasks));
        }
    }

    @Override
    public final void onEvent(int eventId, Object data) {
        // Only event -1200 is acted on; any other id is ignored.
        switch (eventId) {
            case -1200:
                reloadTasks();
                break;
        }
    }

    @Override
    public final void handlePacket(PacketReader packet) {
    }
}
