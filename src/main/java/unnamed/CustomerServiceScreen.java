/*
 * Shows a native form in which the user types a customer-service question. On OK, non-empty
 * trimmed text is sent to the server as message 35 and a confirmation dialog is raised. Whichever
 * command is pressed, the screen then closes and the display returns to JuiceMIDlet.coreThread.
 * The other lifecycle methods are empty, so the form handles all interaction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import nox.midlet.JuiceMIDlet;

public final class CustomerServiceScreen extends UiScreen implements CommandListener {

    public final void tick() {
    }

    public final void setMode(int message) {
    }

    public final void paint(Graphics g) {
    }

    /**
     * A fresh form is built on every call. Its only item is the text field, which commandAction
     * reads back as index 0.
     */
    public final void update() {
        // show the form
        Form form = new Form("Dịch vụ khách hàng");
        form.addCommand(new Command("Gửi", Command.OK, 1));
        form.addCommand(new Command("Quay trở lại", Command.BACK, 1));
        form.setCommandListener(this);

        form.append(new TextField("Xin vui lòng nhập câu hỏi của bạn (100 từ hoặc ít hơn :)",
                "",
                100,
                TextField.ANY));

        showDisplayable(form);
    }

    public final void release() {
    }

    public final void commandAction(Command c, Displayable d) {
        int commandType = c.getCommandType();

        // 用户按下了“确定”按钮
        if (commandType == Command.OK) {
            Form form = (Form) d;

            // This cast depends on the text field being the first and only item that update
            // appended.
            TextField textField = (TextField) form.get(0);
            String ybHelpText = textField.getString();
            // Trimming makes whitespace-only input count as empty, so nothing is sent for it.
            ybHelpText = ybHelpText.trim();

            // 判断留言是否为空
            if (ybHelpText.length() != 0) {
                Packet pw;
                pw = Packet.obtain((short) 35);
                pw.writeString(ybHelpText);
                NetworkClient.send(pw);
                // 创建提示对话框
                String info = "Vấn đề đã được ban hành.";
                UIManager.createDialogWithoutId(info);
            }
        }

        // 关闭界面
        closeScreen();
        // 唤醒 GameScreen
        UiScreen.showDisplayable(JuiceMIDlet.coreThread);
    }
}
