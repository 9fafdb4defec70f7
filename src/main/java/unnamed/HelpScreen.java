/*
 * Shows fixed key-help text in a framed window. update creates both the frame and the pager, so it
 * has to run before paint or release, which use them without null checks. release advances the
 * pager on every call and closes the screen once key 9 or key 10 is consumed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends UiScreen
{
    private FrameWindow menu;
    public String title;
    public TextPager helpText;

    public HelpScreen()
    {
        this.title = "游戏帮助";
    }

    public final void tick()
    {
    }

    public final void setMode(int id)
    {
        if (id == 29000)
        {
            this.closeScreen();
        }
    }

    public final void paint(Graphics g)
    {
        this.menu.paint(g);
        this.helpText.paint(g);
    }

    public final void update()
    {
        this.helpText = new TextPager();
        this.helpText.x = GraphicUtil.margin;
        this.helpText.y = GraphicUtil.bottomInset;
        this.helpText.width = (((short) GraphicUtil.contentWidth));
        this.helpText.height = (((short) GraphicUtil.contentHeight));
        this.menu = new FrameWindow(((byte) 38), this.title);
        // Overrides the y and height just taken from GraphicUtil with the fixed values 40 and 240.
        this.helpText.y = 40;
        this.helpText.height = 240;
        this.helpText.setText("[左软键] 确定选择\n[右软键] 取消选择\n[中键 或 导航键] 进行普通攻击，采集物品，锁定玩家\n[方向键] 控制角色行进方向\n[ * 键] 切换选择目标\n[ # 键] 开启快捷菜单\n[ 0 键] 开启聊天窗口 \n[ 1 键] 开启游戏菜单\n[ 2 ~ 8 键] 自定义的技能物品快捷栏按键\n[ 9 键] 切换技能栏");
    }

    public final void release()
    {
        this.helpText.advance();
        if (KeyState.consumeKey(9, true))
        {
            this.closeScreen();
        }
        else if (KeyState.consumeKey(10, true))
        {
            this.closeScreen();
        }
        // Runs on every call, including after closeScreen.
        KeyState.clearKeys();
    }
}
