/*
 * Game menu screen that paints nothing itself and drives a tree of Menu screens. update builds the
 * ten-entry top menu once; release pushes it when key 9 or 12 is consumed, or opens chat on key
 * 11. Each Menu is built with this screen, and setMode dispatches the chosen id: top-level ids
 * push submenus whose ids are all handled further down in setMode, and leaf ids open a named UI,
 * send a packet, toggle the map overlay, change the player position, or call TeamManager or
 * BangManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends UiScreen
{
    private Menu menu;
    private int[] menuIds = null;
    private String[] menuLabels = null;

    /**
     * The flag argument is ignored; every instance starts hidden and with no menu.
     */
    public MainMenu(boolean flag)
    {
        this.visible = false;
    }

    public final void tick()
    {
        // tick only logs and changes no state.
        System.out.println("MainMenu.destroy()");
    }

    public final void paint(Graphics g)
    {
    }

    public final void update()
    {
        // Built once; later calls keep the same Menu and arrays, and menuIds and menuLabels stay
        // parallel, index for index.
        if (this.menu == null)
        {
            this.menuIds = new int[]{10, 20, 30, 50, 60, 70, 80, 90, 100, 110};
            this.menuLabels = new String[]{"Nạp tiền Mall", "Ba lô", "Nhân vật", "Đạo cụ và thiết bị", "Xã hội", "Nhiệm vụ", "Bản đồ định vị", "Nhóm bộ", "Chat", "Hệ thống"};
            this.menu = new Menu(this.menuIds, this.menuLabels, this, (byte) 0);
        }
    }

    public final void release()
    {
        // Input is ignored while a player exists with layer 0 or below; with no player at all the
        // keys are still read.
        if ((Player.instance != null) && (Player.instance.layer <= 0))
        {
            return;
        }
        // || short-circuits, so when key 9 is consumed key 12 is neither checked nor consumed in
        // this pass.
        if (KeyState.consumeKey(9, true) || KeyState.consumeKey(12, true))
        {
            if (this.menu == null)
            {
                this.menu = new Menu(this.menuIds, this.menuLabels, this, (byte) 0);
            }
            UIManager.pushScreen(this.menu);
            // Returning here keeps key 11 from also being read in the same pass.
            return;
        }
        if (KeyState.consumeKey(11, true))
        {
            UIManager.openUI("UIChat");
            return;
        }
    }

    /**
     * Two independent if chains: the first handles top-level ids 10 to 110 and pushes submenus;
     * the second handles the ids those submenus list, plus 180, 190, 260 and 370, which none of
     * the menus built here offer. No id appears in both chains, so at most one branch runs per
     * call.
     */
    public final void setMode(int id)
    {
        if (id == 10)
        {
            // Ids and labels are parallel arrays; each submenu is a fresh Menu handed to
            // UIManager.pushScreen.
            int[] ids = new int[]{130, 140};
            String[] labels = new String[]{"Phôi Mall", "Phôi nạp tiền"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
        }
        else if (id == 20)
        {
            UIManager.openUI("UIKnapsack");
        }
        else if (id == 30)
        {
            int[] ids = new int[]{170, 160, 120, 310, 200, 201, 391, 393, 394};
            String[] labels = new String[]{"thuộc tính", "Kỹ năng", "phím tắt", "thông tin", "thú cưỡi", "kinh nghiệm", "Trồng trọt ghi nhận", "Tiêu đề", "Trồng trọt tinh chế"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
        }
        else if (id == 50)
        {
            int[] ids = new int[]{280, 290, 300, 302};
            String[] labels = new String[]{"Quản lý thiết bị", "Giả mạo các thiết bị", "Thiết bị để tăng cường", "Đá quý tổng hợp"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
        }
        else if (id == 60)
        {
            int[] ids = new int[]{220, 225, 230, 240, 390, 392};
            String[] labels = new String[]{"Xung quanh", "Cảnh chuyển hướng", "E-mail quản lý", "Bạn bè", "Bang hội", "Kẻ thù danh sách"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
        }
        else if (id == 70)
        {
            UIManager.openUI("UIQuest");
        }
        else if (id == 80)
        {
            int[] ids = new int[]{250, 270};
            String[] labels = new String[]{"Bản đồ", "Bản đồ thế giới"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
        }
        else if (id == 90)
        {
            byte[] enabled;
            // Builds one byte per entry, parallel to ids below. More than one team entry, a
            // non-null first entry and the player slot equal to captainId give all zeros; other
            // cases with more than one entry mark only the third entry (810); otherwise the second
            // and fourth entries (760, 800) are marked.
            if ((TeamManager.teams != null) && (TeamManager.teams.length > 1))
            {
                // Player.instance is dereferenced here, so this branch needs a player.
                if ((TeamManager.teams[0] != null) && (TeamManager.captainId == Player.instance.slot))
                {
                    enabled = new byte[]{0, 0, 0, 0};
                }
                else
                {
                    enabled = new byte[]{0, 0, 1, 0};
                }
            }
            else
            {
                enabled = new byte[]{0, 1, 0, 1};
            }
            int[] ids = new int[]{670, 760, 810, 800};
            String[] labels = new String[]{"Mời đội", "Để lại nhóm", "Replica quản lý", "nhóm"};
            Menu subMenu = new Menu(ids, labels, enabled, this);
            UIManager.pushScreen(subMenu);
        }
        else if (id == 100)
        {
            UIManager.openUI("UIChat");
        }
        else if (id == 110)
        {
            int[] ids = new int[]{320, 330, 340, 350, 360, 380, 362};
            String[] labels = new String[]{"Thay thế nhân vật", "流量控制", "Từ cái chết thẻ", "Dv khách hàng", "Chơi lô tô", "Thoát khỏi trò chơi", "Mật khẩu bảo vệ"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
        }

        if (id == 120)
        {
            UIManager.openUI("UISetShortCut");
            return;
        }
        else if (id == 130)
        {
            UIManager.openUI("mall");
            return;
        }
        else if (id == 140)
        {
            UIManager.openUI("UIYeePay");
            return;
        }
        else if (id == 160)
        {
            UIManager.openUI("UISkill");
            return;
        }
        else if (id == 170)
        {
            UIManager.openUI("UIRoleAttr");
            return;
        }
        else if (id == 180)
        {
            showNotOpen(id);
            return;
        }
        else if (id == 190)
        {
            showNotOpen(id);
            return;
        }
        else if (id == 200)
        {
            UIManager.openUI("Horse");
            return;
        }
        else if (id == 201)
        {
            Packet packet = Packet.obtain((short) 1412);
            NetworkClient.send(packet);
            return;
        }
        else if (id == 220)
        {
            UIManager.openUI("UIAroundPlayer");
            return;
        }
        else if (id == 225)
        {
            MessageBus.postStatus((short) 320);
            return;
        }
        else if (id == 230)
        {
            UIManager.openUI("UIMail");
            return;
        }
        else if (id == 240)
        {
            UIManager.openUI("UIFriend");
            return;
        }
        else if (id == 250)
        {
            // Toggles the shared overlay flag: false becomes true and true becomes false.
            if (!MapOverlay.visible)
            {
                MapOverlay.visible = true;
                return;
            }
            MapOverlay.visible = false;
            return;
        }
        else if (id == 260)
        {
            showNotOpen(id);
            return;
        }
        else if (id == 270)
        {
            WorldMapScreen worldMap = new WorldMapScreen();
            UIManager.addScreen(worldMap);
            return;
        }
        else if (id == 280)
        {
            UIManager.openUI("Equip");
            return;
        }
        else if (id == 290)
        {
            UIManager.openUI("EquipForging");
            return;
        }
        else if (id == 300)
        {
            // Opens Jewel only when hasItems is true; otherwise shows a message dialog with 3000
            // as its second argument.
            if (GameItemManager.hasItems())
            {
                UIManager.openUI("Jewel");
                return;
            }
            UIManager.createDialog("Tôi xin lỗi, bạn không có các thiết bị bạn có thể tạo ra, không thể vào tăng cường giao diện", 3000);
            return;
        }
        else if (id == 302)
        {
            UIManager.openUI("JewelSyn");
            return;
        }
        else if (id == 310)
        {
            UIManager.openUI("UIRoleNature");
            return;
        }
        else if (id == 320)
        {
            // The packet is sent, resources released and teams cleared first; awaitingReply is set
            // to false after the CharacterSelectScreen is constructed and before it is added, and
            // this screen closes last.
            Packet packet = Packet.obtain((short) 150);
            NetworkClient.send(packet);
            GameController.releaseResources();
            TeamManager.teams = null;
            CharacterSelectScreen selectScreen = new CharacterSelectScreen();
            CharacterSelectScreen.awaitingReply = false;
            UIManager.addScreen(selectScreen);
            this.closeScreen();
            return;
        }
        else if (id == 330)
        {
            UIManager.openUI("Netraffic");
            return;
        }
        else if (id == 340)
        {
            // spacing is the length of one step; the four tryMove calls test +dx, -dx, +dy and -dy
            // in that order and stop at the first walkable neighbour, which shows its message and
            // leaves the position unchanged.
            byte speed = Player.instance.spacing;
            if (!MainMenu.tryMove(speed, 0, "Bạn có thể đi ngay")
                    && !MainMenu.tryMove(-speed, 0, "Bạn có thể vào bên trái")
                    && !MainMenu.tryMove(0, speed, "Bạn có thể đi bộ xuống")
                    && !MainMenu.tryMove(0, -speed, "Bạn có thể đi lên"))
            {
                // No direct neighbour is walkable: move along the direction with the fewest blocked steps
                int limit = Camera.instance.scene.level.layer;
                // best starts at limit and each later direction must be strictly smaller, so ties
                // keep the earlier direction; if no direction reaches a walkable position within
                // limit steps, dx and dy stay 0 and nothing moves. Example with spacing 8: +dx
                // returns 2 and -dx returns 1, so -dx wins with best 1 and posY changes by -8.
                int best = limit;
                int dx = 0;
                int dy = 0;
                int steps;
                if ((steps = MainMenu.countSteps(speed, 0, limit)) < limit)
                {
                    best = steps;
                    dx = speed;
                    dy = 0;
                }
                if ((steps = MainMenu.countSteps(-speed, 0, limit)) < best)
                {
                    best = steps;
                    dx = -speed;
                    dy = 0;
                }
                if ((steps = MainMenu.countSteps(0, speed, limit)) < best)
                {
                    best = steps;
                    dx = 0;
                    dy = speed;
                }
                if ((steps = MainMenu.countSteps(0, -speed, limit)) < best)
                {
                    best = steps;
                    dx = 0;
                    dy = -speed;
                }
                // countSteps and tryMove use posY and width as the two coordinates, so both are
                // updated here; the tile cache and camera are refreshed and the position sent only
                // after both have changed.
                Player.instance.posY += dx * best;
                Player.instance.width += dy * best;
                TileCache.reset();
                Camera.updateCamera();
                Player.instance.sendPosition();
            }
            return;
        }
        else if (id == 350)
        {
            CustomerServiceScreen serviceScreen = new CustomerServiceScreen();
            UIManager.addScreen(serviceScreen);
            return;
        }
        else if (id == 360)
        {
            UIManager.openUI("Help");
            return;
        }
        else if (id == 362)
        {
            int[] ids = new int[]{364, 366, 367};
            String[] labels = new String[]{"Mật khẩu bảo mật điện thoại", "Tài liệu, thông tin", "Thay đổi mật khẩu"};
            Menu subMenu = new Menu(ids, labels, this, (byte) 0);
            UIManager.pushScreen(subMenu);
            return;
        }
        else if (id == 364)
        {
            MainMenu.sendRequest((short) 1280);
            return;
        }
        else if (id == 366)
        {
            MainMenu.sendRequest((short) 1290);
            return;
        }
        else if (id == 367)
        {
            MainMenu.sendRequest((short) 1270);
            return;
        }
        else if (id == 370)
        {
            showNotOpen(id);
            return;
        }
        else if (id == 380)
        {
            TeamManager.reset();
            return;
        }
        else if (id == 390)
        {
            BangManager.checkCreateBang();
            return;
        }
        else if (id == 391)
        {
            UIManager.openUI("UIRenownMgr");
            return;
        }
        else if (id == 392)
        {
            MessageBus.postStatus((short) 885);
            return;
        }
        else if (id == 393)
        {
            UIManager.openUI("UITitle");
            return;
        }
        else if (id == 394)
        {
            UIManager.openUI("UIXiuxian");
            return;
        }
        else if (id == 670)
        {
            TeamManager.startTargetTeam();
            return;
        }
        else if (id == 760)
        {
            TeamManager.leaveTeam();
            return;
        }
        else if (id == 800)
        {
            UIManager.openUI("UITeam");
            return;
        }
        else if (id == 810)
        {
            TeamManager.requestTeamInfo();
            return;
        }
    }

    /**
     * Shared by ids 364, 366 and 367: obtains a packet for the code and sends it with nothing else
     * added.
     */
    private static void sendRequest(short code)
    {
        Packet packet = Packet.obtain(code);
        NetworkClient.send(packet);
    }

    /**
     * Steps from the current position by (dx, dy) up to limit times and returns how many steps
     * passed before the first walkable one: 0 if the very first step is walkable, limit if none
     * is, and 0 at once when limit is 0 or less.
     */
    private static int countSteps(int dx, int dy, int limit)
    {
        int x = Player.instance.posY;
        int y = Player.instance.width;
        TileMap2 scene = Camera.instance.scene;
        int steps;
        for (steps = 0; steps < limit; steps++)
        {
            x += dx;
            y += dy;
            if (scene.isWalkable(x, y))
            {
                break;
            }
        }
        return steps;
    }

    /**
     * Tests only the single neighbouring position and shows the message only when it is walkable.
     */
    private static boolean tryMove(int dx, int dy, String message)
    {
        boolean walkable = Camera.instance.scene.isWalkable(Player.instance.posY + dx, Player.instance.width + dy);
        if (walkable)
        {
            Player.instance.panel.spawnDefaultEffect(message);
        }
        return walkable;
    }

    private static void showNotOpen(int id)
    {
        // Every id passed from this class is below 10000, so the dialog always appears for them.
        if (id < 10000)
        {
            UIManager.createDialog("Tính năng này chưa mở", 3000);
        }
    }
}
