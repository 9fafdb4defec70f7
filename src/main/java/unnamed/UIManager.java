/*
 * Keeps a static registry of on-screen UI and drives painting, per-frame updates and key input for
 * it. Ordinary screens live in uiStack; a Menu occupies the single overlayScreen slot, and
 * ChatChannel dialogs are shown one at a time with earlier ones parked in dialogStack. addScreen
 * and removeScreen are the routing points: addScreen calls update() before storing a screen, and
 * removeScreen calls tick() after dropping it. paint also finds the LoadingScreen in uiStack and
 * stores it in mainScene, which update then uses, so update relies on a preceding paint.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UIManager {

    /**
     * paint returns at once while this is false.
     */
    private static boolean enabled = true;
    public static Vector uiStack = new Vector();
    private static UiScreen overlayScreen = null; //菜单
    private static ChatChannel dialog = null;
    private static Vector dialogStack = new Vector();
    /**
     * Recomputed on every paint from the LoadingScreen found in uiStack; update reads the value
     * left by the last paint.
     */
    private static UiScreen mainScene;

    /** 渲染遍历界面栈，调用 UiScreen.paint(Graphics) 将可见界面及最上层的一个非可见界面画到屏幕 */
    public static void paint(Graphics g) {
        if (!enabled) {
            return;
        }

        // The walk runs from the last-added screen down to the first, so earlier-added visible
        // screens are drawn later, over the newer ones; only the most recently added non-visible
        // screen is kept, to be drawn after all visible ones.
        int count = uiStack.size();
        UiScreen topHidden = null;
        mainScene = null;

        UiScreen screen;
        for (int i = count - 1; i >= 0; --i) {
            screen = (UiScreen) uiStack.elementAt(i);
            // A LoadingScreen is never drawn in this loop; it is painted last, above the overlay
            // and the dialog.
            if (screen instanceof LoadingScreen) {
                mainScene = screen;
            } else if (screen.visible) {
                screen.paint(g);
            } else if (topHidden == null) {
                topHidden = screen;
            }
        }

        // 只绘制最上层的一个非 visible 界面
        if (topHidden != null) {
            topHidden.paint(g);
        }

        if (overlayScreen != null) {
            overlayScreen.paint(g);
        }

        if (dialog != null) {
            dialog.paint(g);
        }

        if (mainScene != null) {
            mainScene.paint(g);
        }

        // pendingTicks drops by one per paint. With exactly three screens in uiStack the HUD gets
        // 4 message lines; otherwise it gets 2, and while ticks remain a 5-pixel red frame is
        // drawn on even counts, so it blinks: starting from 5 the count goes 4, 3, 2, 1 and the
        // frame shows at 4 and 2.
        if (Player.instance != null) {
            if (GameScreen.pendingTicks > 0) {
                GameScreen.pendingTicks--;
            }

            if (count == 3) {
                MainHud.setMaxLines((byte) 4);
            } else {
                if (GameScreen.pendingTicks > 0) {
                    if (GameScreen.pendingTicks % 2 == 0) {
                        g.setColor(0xFF0000);
                        g.fillRect(0, 0, GameScreen.screenWidth, 5);
                        g.fillRect(0, GameScreen.screenHeight - 5, GameScreen.screenWidth, 5);
                        g.fillRect(0, 0, 5, GameScreen.screenHeight);
                        g.fillRect(GameScreen.screenWidth - 5, 0, 5, GameScreen.screenHeight);
                    }
                }

                MainHud.setMaxLines((byte) 2);
            }
        }

        // HUD texts, messages and effects are drawn after every screen, even without a player.
        MainHud.renderPendingTexts(g);
        MainHud.renderMessages(g);
        MainHud.renderEffects(g);
    }

    /** 逻辑遍历全部界面，调用 UiScreen.release() 从栈顶向下推进界面状态 */
    public static void update() {
        // The overlay, dialog and loading screen advance before uiStack.
        if (overlayScreen != null) {
            overlayScreen.release();
        }

        if (dialog != null) {
            dialog.release();
        }

        if (mainScene != null) {
            mainScene.release();
        }

        int count = uiStack.size();

        // The size check stops indexing past the end when a release call removes screens during
        // the walk; each failure is caught, printed and reported through NetworkClient.sendChat so
        // the remaining screens still update.
        for (int i = count - 1; i >= 0 && i < uiStack.size(); --i) {
            UiScreen screen = (UiScreen) uiStack.elementAt(i);

            try {
                screen.release();
            } catch (Exception e) {
                e.printStackTrace();
                NetworkClient.sendChat("UI " + screen + "ERROR " + e);
            }
        }

    }

    /** 将键码派发给所有界面的 Widget2.setMode(int) 处理 */
    public static void dispatchKey(int key) {
        int count = uiStack.size();

        // Only uiStack widgets receive keys, from the last-added down; the overlay menu and dialog
        // get none here. The size check covers screens removed by setMode.
        for (int i = count - 1; i >= 0 && i < uiStack.size(); --i) {
            Widget2 widget = (Widget2) uiStack.elementAt(i);
            widget.setMode(key);
        }

    }

    /** 按界面名称推送对应的游戏界面实例 */
    public static void openUI(String name) {
        // Names are compared exactly; an unknown name only prints a console message and pushes
        // nothing.
        if (name.equals("UINpcQuest")) {
            addScreen(new Quest(false));
        } else if (name.equals("UIQuest")) {
            addScreen(new TaskScreen(false));
        } else if (name.equals("UIMainMenu")) {
            addScreen(new MainMenu(false));
        } else if (name.equals("UIRoleAttr")) {
            addScreen(new AttributePointsScreen(false));
        } else if (name.equals("UIScene")) {
            addScreen(new MainHud(true));
        } else if (name.equals("UIRenownMgr")) {
            addScreen(new AchievementScreen());
        } else if (name.equals("UIChangeMap")) {
            addScreen(new MapLoadScreen());
        } else if (name.equals("UISkill")) {
            addScreen(new SkillPanel());
        } else if (name.equals("UIShortcut")) {
            addScreen(new ItemBar(true));
        } else if (name.equals("UIFriend")) {
            FriendScreen friendScreen = new FriendScreen();
            // addScreen calls update() again, so FriendScreen gets it twice.
            friendScreen.update();
            addScreen(friendScreen);
        } else if (name.equals("UITeam")) {
            addScreen(new TeamScreen());
        } else if (name.equals("UIStore")) {
            addScreen(new SellScreen());
        } else if (name.equals("UIKnapsack")) {
            addScreen(new BagScreen());
        } else if (name.equals("UIMail")) {
            addScreen(new MailScreen());
        } else if (name.equals("UIAuction")) {
            addScreen(new AuctionScreen());
        } else if (name.equals("UIChat")) {
            addScreen(new ChatPhraseView());
        } else if (name.equals("UISetShortCut")) {
            addScreen(new ShortcutScreen());
        } else if (name.equals("StyleBox")) {
            addScreen(new MenuScreen(true));
        } else if (name.equals("UIRoll")) {
            addScreen(new DemandScreen());
        } else if (name.equals("UIRoleNature")) {
            addScreen(new CharacterInfoScreen());
        } else if (name.equals("UIBang")) {
            addScreen(new GangScreen());
        } else if (name.equals("Equip")) {
            addScreen(new EquipScreen());
        } else if (name.equals("EquipForging")) {
            addScreen(new CounterfeitScreen());
        } else if (name.equals("Jewel")) {
            addScreen(new JewelEnhanceScreen());
        } else if (name.equals("JewelSyn")) {
            addScreen(new JewelSynthesisScreen());
        } else if (name.equals("UILoading")) {
            addScreen(new SplashScreen());
        } else if (name.equals("UIRepair")) {
            addScreen(new RepairScreen());
        } else if (name.equals("Horse")) {
            addScreen(new HorseStableScreen());
        } else if (name.equals("Help")) {
            addScreen(new HelpScreen());
        } else if (name.equals("RoleList")) {
            addScreen(new CharacterSelectScreen());
        } else if (name.equals("UIServers")) {
            addScreen(new LoginScreen());
        } else if (name.equals("Netraffic")) {
            addScreen(new SettingsScreen());
        } else if (name.equals("UIViewPlayer")) {
            addScreen(new EquipmentScreen());
        } else if (name.equals("UISceneNPC")) {
            addScreen(new NpcScene());
        } else if (name.equals("UIAroundPlayer")) {
            addScreen(new NearbyPlayersScreen());
        } else if (name.equals("mall")) {
            addScreen(new ShopScreen());
        } else if (name.equals("UIYeePay")) {
            addScreen(new RechargeScreen());
        } else if (name.equals("buff")) {
            addScreen(new GuildListCanvas());
        } else if (name.equals("NPCScene")) {
            // NPCScene posts a status code on MessageBus instead of opening a screen.
            MessageBus.postStatus((short) 320);
        } else if (name.equals("battlefield")) {
            addScreen(new BattlefieldScreen());
        } else if (name.equals("UITitle")) {
            addScreen(new ItemListScreen());
        } else if (name.equals("UIXiuxian")) {
            addScreen(new TaskListScreen());
        } else if (name.equals("UICheckin")) {
            addScreen(new CheckInScreen());
        } else {
            System.out.println("UIManager.openUI() ui not found :" + name);
        }

    }

    /** 将自定义 Widget2 界面压入屏幕栈，底层调用 update() 触发刷新 */
    public static void pushScreen(Widget2 screen) {
        // Same routing as addScreen, so Menu and ChatChannel instances do not land in uiStack.
        addScreen(screen);
    }

    /** 通过对话框 ID 显示 ChatChannel 对话框，对外隐藏内部 showDialog 调用 */
    public static ChatChannel createDialog(String text, int id) {
        return showDialog(text, id);
    }

    /** 创建并压入 ChatChannel 对话框 */
    public static ChatChannel showDialog(String text, int id) {
        ChatChannel dialog = new ChatChannel(text, id);
        addScreen(dialog);
        return dialog;
    }

    /** 以 -1 作为默认 ID 显示对话框 */
    public static ChatChannel createDialogWithoutId(String text) {
        return showDialog(text, -1);
    }

    /** 显示带标志位参数的对话框，modal 指示是否模态 */
    public static ChatChannel showDialogWithFlag(String text, short code, Object data, Callback callback, boolean modal, int id) {
        // modal true maps to type 1, false to 0.
        byte flag = 0;
        if (modal) {
            flag = 1;
        }

        return showDialogWithType(text, code, data, callback, flag, id);
    }

    /** 显示带类型和回调的对话框，并返回新建的 ChatChannel；无回调时只显示文本 */
    public static ChatChannel showDialogWithType(String text, short code, Object data, Callback callback, byte type, int id) {
        ChatChannel box = null;
        // Without a callback the code, data and type are dropped and a plain text dialog is built.
        if (callback != null) {
            box = new ChatChannel(text, code, data, type, id);
            box.listener = callback;
        } else {
            box = new ChatChannel(text, id);
        }

        addScreen(box);
        return box;
    }

    /** 以 -1 作为默认 ID 的 showDialogWithFlag 封装 */
    public static ChatChannel showDialogDefault(String text, short code, Object data, Callback callback, boolean modal) {
        return showDialogWithFlag(text, code, data, callback, modal, -1);
    }

    /** 显示"暂无描述"对话框，若有选中物品则附带物品信息面板 */
    public static void showEmptyDialog(int id) {
        ChatChannel box = null;
        box = new ChatChannel("暂无描述", -1);
        // With an item selected, an ItemInfoPanel is attached and the box is marked hidden.
        if (GameItemManager.selectedItem != null) {
            box.subComponent = new ItemInfoPanel(GameItemManager.selectedItem);
            box.hidden = true;
        }

        addScreen(box);
    }

    /** 从界面栈移除指定界面，调用 Widget2.tick() 清理资源 */
    public static void removeScreen(Widget2 screen) {
        // Null is ignored.
        if (screen == null) {
            return;
        }

        // The type decides which slot to clear; the uiStack removal and tick() below run for every
        // kind, even when the screen was never in uiStack.
        if (screen instanceof LoadingScreen) {
            mainScene = null;
        } else if (screen instanceof Menu) {
            overlayScreen = null;
        } else if (screen instanceof ChatChannel) {
            dialogStack.removeElement(screen);
            // Closing the active dialog brings back the most recently parked one, or none if
            // dialogStack is empty.
            if (screen == dialog) {
                int size = dialogStack.size();
                if (size > 0) {
                    dialog = (ChatChannel) dialogStack.elementAt(size - 1);
                } else {
                    dialog = null;
                }
            }
        }

        uiStack.removeElement(screen);
        screen.tick();
    }

    /** 将界面压入窗口栈，调用 Widget2.update() 完成初始化 */
    public static void addScreen(Widget2 screen) {
        // update() runs before routing, so a screen is initialised before it is stored. A new Menu
        // replaces the overlay without tick() on the old one; a new dialog parks the current one
        // in dialogStack.
        screen.update();
        if (screen instanceof Menu) {
            overlayScreen = (UiScreen) screen;
        } else if (screen instanceof ChatChannel) {
            if (dialog != null) {
                dialogStack.addElement(dialog);
            }

            dialog = (ChatChannel) screen;
        } else {
            uiStack.addElement(screen);
        }

    }

    /** 检查指定 UI 是否已在栈中，用于避免重复打开 */
    public static boolean hasScreen(String uiName) {
        // Searches uiStack only, so the overlay and dialogs never match.
        for (Enumeration elements = uiStack.elements();
             elements.hasMoreElements(); ) {
            UiScreen screen = (UiScreen) elements.nextElement();
            if (screen.name.equals(uiName)) {
                return true;
            }
        }

        return false;
    }

    /** 调用 Widget2.tick() 清理全部界面并清空界面栈 */
    public static void closeAll() {
        // Only uiStack is cleared; overlay, dialog and dialogStack keep their screens.
        for (Enumeration elements = uiStack.elements();
             elements.hasMoreElements(); ) {
            Widget2 widget = (Widget2) elements.nextElement();
            widget.tick();
        }

        uiStack.removeAllElements();
    }

    /** 将 LoadingScreen 单例压入界面栈 */
    public static void showMainScene() {
        // Goes through addScreen, so update() runs on the singleton each time.
        addScreen(LoadingScreen.getInstance());
    }

    /** 在栈中查找名称为 loading 的界面并移除，界面加载完成后调用 */
    public static void closeLoading() {
        String loadingName = "loading";
        int count = uiStack.size();

        // Searches from the last-added screen and removes only the first match.
        for (int i = count - 1; i >= 0; --i) {
            UiScreen screen = (UiScreen) uiStack.elementAt(i);
            if (screen.name.equals(loadingName)) {
                removeScreen(screen);
                break;
            }
        }

    }

    /** 以给定参数打开商店界面 */
    public static void showShop(byte type, int id) {
        addScreen(new ShopScreen(type, id));
    }

    /** 压入主菜单面板 */
    public static void showMenuPanel() {
        addScreen(new MainMenuScreen(false));
    }

}
