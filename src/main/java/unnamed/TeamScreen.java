/*
 * Team management screen: update builds the title bar and a paged list of team entries with
 * per-column layout arrays, which paint then draws, so update must run first. setMode handles
 * codes: 10000 and 11000 open an action menu whose item codes 760 to 810 are the same codes
 * setMode passes on to TeamManager, and 16000 reloads the list entries. The title bar shows its
 * alternate frame while the action menu is open. Key 10 closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamScreen extends UiScreen
{

    private PagedMenu teamPanel; // 队伍信息面板
    private FrameWindow titleBar; // 标题栏
    private int[] xPositions; // 列位置数组
    private int[] colors; // 颜色数组
    private int[] heights; // 高度数组
    private byte[] enabledFlags; // 启用标志数组

    public TeamScreen()
    {
    }

    /**
     * 更新逻辑
     */
    public final void tick()
    {
        // Re-enables player input on each call.
        Player.instance.enableInput();
    }

    /**
     * 设置模式
     */
    public final void setMode(int mode)
    {
        switch(mode)
        {
        case 760: // 退出队伍
            // The screen closes only when leaveTeam returns true.
            if(TeamManager.leaveTeam())
            {
                closeScreen();
            }
            break;

        case 770: // 踢出队员
            // The target is the inner selection of the currently selected panel item.
            TeamManager.kickMember(teamPanel.items[teamPanel.selected].selected);
            break;

        case 780: // 解散队伍
            TeamManager.requestTeamList();
            break;

        case 790: // 任命队长
            TeamManager.appointCaptain(teamPanel.items[teamPanel.selected].selected);
            break;

        case 810: // 重置副本
            TeamManager.requestTeamInfo();
            break;

        case 10000:
            showTeamMenu();
            break;

        case 11000:
            showTeamMenu();
            break;

        case 16000:
            teamPanel.setItems(TeamManager.buildTeamMenuEntries());
            break;
        }
        // Codes below 10000 are menu actions; after any of them the title bar returns to its base
        // frame, undoing setAltFrame from showTeamMenu.
        if(mode < 10000)
        {
            titleBar.setBaseFrame();
        }
    }

    /**
     * 显示队伍菜单
     */
    private void showTeamMenu()
    {
        // Without a panel or a team list, only option 810 is offered.
        if(teamPanel == null || TeamManager.teams == null)
        {
            int menuItems[] = {
                810
            };
            String menuLabels[] = {
                "Thi\u1ebft l\u1eadp l\u1ea1i m\u1ed9t b\u1ea3n sao"
            };
            Menu menu = new Menu(menuItems, menuLabels, this, (byte)0);
            UIManager.pushScreen(menu);
        } else
        if(TeamManager.isCaptain())
        {
            int menuItems[] = {
                790, 770, 780, 760, 810
            };
            byte menuFlags[] = {
                0, 0, 0, 0, 0
            };
            // Option 790 is flagged only when the first panel entry is selected; the other four
            // flags stay 0.
            if(teamPanel.selected == 0)
            {
                menuFlags[0] = 1;
            }
            String menuLabels[] = {
                "\u0110\u01b0\u1ee3c thi\u1ebft l\u1eadp \u0111\u1ec3 \u0111\u1ed9i tr\u01b0\u1edfng",
                "H\u1ee7y b\u1ecf c\u00e1c th\u00e0nh vi\u00ean trong nh\u00f3m",
                "Gi\u1ea3i th\u1ec3 \u0111\u1ed9i", "\u0110\u1ec3 l\u1ea1i nh\u00f3m",
                "Thi\u1ebft l\u1eadp l\u1ea1i m\u1ed9t b\u1ea3n sao"
            };
            Menu menu = new Menu(menuItems, menuLabels, menuFlags, this);
            UIManager.pushScreen(menu);
        } else
        {
            // Non-captains get four options without 810; 790, 770 and 780 are flagged 1 and only
            // 760 stays 0.
            int menuItems[] = {
                790, 770, 780, 760
            };
            byte menuFlags[] = {
                1, 1, 1, 0
            };
            String menuLabels[] = {
                "\u0110\u01b0\u1ee3c thi\u1ebft l\u1eadp \u0111\u1ec3 \u0111\u1ed9i tr\u01b0\u1edfng",
                "H\u1ee7y b\u1ecf c\u00e1c th\u00e0nh vi\u00ean trong nh\u00f3m",
                "Gi\u1ea3i th\u1ec3 \u0111\u1ed9i", "\u0110\u1ec3 l\u1ea1i nh\u00f3m"
            };
            Menu menu = new Menu(menuItems, menuLabels, menuFlags, this);
            UIManager.pushScreen(menu);
        }
        // Set in every branch, and reverted in setMode once a code below 10000 arrives.
        titleBar.setAltFrame();
    }

    /**
     * 绘制队伍界面
     */
    public final void paint(Graphics g)
    {
        // The clip is reset to the full screen so that clipping left from earlier drawing does not
        // cut off the title bar or panel.
        setClip(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        titleBar.paint(g);
        teamPanel.paint(g);
    }

    /**
     * 更新UI布局
     */
    public final void update()
    {
        titleBar = new FrameWindow((byte)37, "\u0110\u1ed9i ng\u0169 qu\u1ea3n l\u00fd");
        teamPanel = new PagedMenu(GraphicUtil.margin, GraphicUtil.bottomInset, GraphicUtil.contentWidth, GraphicUtil.contentHeight, 200, 20, TeamManager.buildTeamMenuEntries(), this);
        // Five parallel column arrays, one entry per column; the first x is offset from the
        // margin, the others are absolute positions.
        xPositions = (new int[] {
            GraphicUtil.margin + 5, 60, 130, 150, 180
        });
        colors = (new int[] {
            0, 0xfc9b02, 0, 0, 0xfc9b02
        });
        heights = (new int[] {
            30, 65, 18, 20, 40
        });
        enabledFlags = (new byte[] {
            1, 0, 1, 1, 0
        });
        teamPanel.setColumnData(xPositions, colors, heights, enabledFlags);
    }

    /**
     * 处理按键输入
     */
    public final void release()
    {
        // teamPanel is null until update runs, so list input is ignored before layout while key 10
        // still closes the screen.
        if(teamPanel != null)
        {
            teamPanel.handleInput();
        }
        if(KeyState.consumeKey(10, true))
        {
            closeScreen();
        }
    }
}
