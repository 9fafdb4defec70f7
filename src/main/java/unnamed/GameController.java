/*
 * Holds the game's static session state: a state byte, an input flag, and the account, password,
 * session and extra strings kept in the "Account" record store. The constructor registers the
 * instance, loads resources and shows any failure as an alert, then creates the subsystem
 * managers; tick does nothing until that constructor has run. enterGame opens the in-game UIs and
 * builds the item-related managers, guarded by GameItemManager.instance, while releaseResources
 * clears the session data. State 10 marks a busy period in which any key press disconnects and
 * returns to the menu.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

import nox.midlet.JuiceMIDlet;

/** 游戏主控制器（状态管理、账号存取） */
public final class GameController {
    private static GameController instance;
    public static boolean inputEnabled = true;
    private static byte state = 0;
    public static String account = "";
    public static String password = "";
    public static String session = null;
    public static String extra = "0";

    public GameController() {
        instance = this;
        UIManager.openUI("UILoading");
        try {
            GameResources.loadResources();
            UIManager.showMenuPanel();
            OptionSelector.storeExists("Account");
        } catch (Exception e) {
            JuiceMIDlet.showAlert(new Alert("Exception",
                    new StringBuffer().append("加载资源异常\n").append(e.getMessage()).append(e.getClass()).toString(),
                    null, AlertType.ALARM));
        } catch (Error e) {
            JuiceMIDlet.showAlert(new Alert("Error",
                    new StringBuffer().append("加载资源错误\n").append(e.getMessage()).append(e.getClass()).toString(),
                    null, AlertType.ALARM));
        }
        new TalkPacketHandler();
        new SpriteManager();
        new ResourceLoader();
        new SkillHandler();
        new TaskManager();
        new MailManager();
        new GameEventHandler();
        new FriendManager();
        new Inventory();
        new DataSyncHandler();
        new BattlefieldLoader();
        new MessageHandler();
    }

    public static boolean ensureLoaded() {
        if (!NetworkClient.isConnected()) {
            new NetworkClient();
        }
        // Makes at most one new connection attempt per call and reports whether the client is
        // connected afterwards.
        return NetworkClient.isConnected();
    }

    public static void enterGame() {
        UIManager.openUI("UIMainMenu");
        UIManager.openUI("UIScene");
        UIManager.openUI("UIShortcut");
        UIManager.openUI("UIChangeMap");
        SplashScreen.progress = 100;
        // These managers are built only while GameItemManager.instance is null, but the skill icon
        // sheet below is refreshed on every entry.
        if (GameItemManager.instance == null) {
            AttrNames.register();
            new GameItemManager();
            new ShopManager();
            new ShopData();
            new TeamManager();
            new AuctionManager();
            new SlotManager();
            new BangManager();
            new HorseManager();
            new ShopFeed();
            GameResources.loadMagicModels();
        }
        GameResources.updateSkillIconSheet();
    }

    public static void tick() {
        if (instance == null) return;
        // Pending keys are copied into heldKeys before either branch reads them.
        KeyState.heldKeys = KeyState.pendingKeys;
        // While busy, only a key press is handled: it aborts by disconnecting, closing all UIs,
        // returning to the menu and clearing the state.
        if (isBusy()) {
            if (KeyState.hasKeys()) {
                NetworkClient.disconnect();
                UIManager.closeAll();
                UIManager.showMenuPanel();
                state = 0;
            }
        } else {
            UIManager.update();
            SpriteManager.updateAll();
            MessageBus.processQueue();
            ItemRecord item;
            // The camera item's flags field acts as a countdown: with flags 2 it survives two
            // ticks (2 to 1 to 0) and is cleared on the third, when it drops to -1.
            if ((item = Camera.currentItem) != null) {
                item.flags--;
                if (item.flags < 0) {
                    Camera.currentItem = null;
                }
            }
        }
        // Runs on every tick, busy or not.
        MoveController.update();
    }

    public static String currentTime() {
        Date now;
        String text;
        // Date.toString() has the standard form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11
        // to 15 are "HH:mm"; for example, "Thu Jan 01 12:34:56 ..." gives "12:34".
        String time = (text = String.valueOf(now = new Date())).substring(11, 16);
        return time;
    }

    public static void setState(byte state) {
        GameController.state = state;
        // State 7 reverts to 0 at once, so the log line and getState both report 0. State 9
        // disables input, clears the player's target and opens the map-change UI.
        switch (state) {
            case 7: {
                GameController.state = 0;
                break;
            }
            case 9: {
                inputEnabled = false;
                if (Player.instance != null) {
                    Player.instance.setTarget(null);
                }
                UIManager.openUI("UIChangeMap");
                break;
            }
        }
        System.out.println(new StringBuffer().append("Controller.setStat() ").append(GameController.state).toString());
    }

    public static void resetState() {
        inputEnabled = true;
        state = 0;
    }

    /**
     * Unlike resetState, this also clears the ready flag of the active door, if there is one.
     */
    public static void resetInput() {
        state = 0;
        inputEnabled = true;
        if (DoorSprite.activeDoor != null) {
            DoorSprite.activeDoor.ready = false;
        }
    }

    public static byte getState() {
        return state;
    }

    public static boolean isBusy() {
        if (state == 10) {
            return true;
        }
        return false;
    }

    public static void releaseResources() {
        UIManager.closeAll();
        MainHud.reset();
        SpriteManager.sprites.clear();
        GameItemManager.reset();
        TeamManager.leaveTeam();
        TaskManager.clearAll();
        MailManager.clearMails();
        BangManager.currentBang = null;
        Camera.currentItem = null;
        GameEventHandler.resetMessageQueues();
        FriendManager.clearAll();
        HorseManager.reset();
        SpriteDrawer.clearGrayCache();
        AuctionManager.clearAuctionData();
        BangManager.clearInvites();
        TeamManager.groups.removeAllElements();
        ScoreDisplay.reset();
        Player.instance = null;
        Player.target = null;
    }

    public static void sendPing() {
        Packet packet;
        (packet = Packet.obtain((short) 9999)).writeString("flz");
        NetworkClient.send(packet, true);
    }

    public static void loadAccount() {
        RecordStore store;
        // Records 1 to 4 hold account, password, session and extra in that order, and saveAccount
        // writes the same slots.
        account = OptionSelector.readStringRecord(store = OptionSelector.openStore("Account"), 1);
        password = OptionSelector.readStringRecord(store, 2);
        session = OptionSelector.readStringRecord(store, 3);
        extra = OptionSelector.readStringRecord(store, 4);
        OptionSelector.closeStore(store);
        // Missing account or password records become empty strings and extra defaults to "0", but
        // session may stay null.
        if (account == null) account = "";
        if (password == null) password = "";
        if (extra == null || extra.equals("")) extra = "0";
    }

    public static void saveAccount(String s1, String s2, String s3) {
        RecordStore store;
        // Null account and password are stored as empty strings. The session is passed through as
        // given, and record 4 is written from the current extra field rather than from an
        // argument.
        OptionSelector.writeStringRecord(store = OptionSelector.openStore("Account"), s1 == null ? "" : s1, 1);
        OptionSelector.writeStringRecord(store, s2 == null ? "" : s2, 2);
        OptionSelector.writeStringRecord(store, s3, 3);
        OptionSelector.writeStringRecord(store, extra, 4);
        OptionSelector.closeStore(store);
    }
}
