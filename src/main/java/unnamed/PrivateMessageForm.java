/*
 * Shows a one-field text form for composing a message and, when the OK command fires, sends the
 * trimmed text to the server. Callers set title, label, targetId, messageCode and recipientName
 * before update() builds and displays the form. The outgoing packet uses targetId as its opcode
 * and carries messageCode, recipientName and the text in that order. Each command ends by handing
 * the display back to the core thread and closing the screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import nox.midlet.JuiceMIDlet;

public final class PrivateMessageForm extends UiScreen implements TaskHandler, CommandListener {
    public String title;
    public String label;
    /**
     * Used as the opcode of the outgoing packet.
     */
    public short targetId;
    /**
     * Written as the first int of the packet body.
     */
    public int messageCode;
    
    private String sentNotice;
    
    public String recipientName;

    public PrivateMessageForm() {
        this.sentNotice = "Thông điệp này đã được ban hành.";
    }

    public final void tick() {
        // Re-enables player input on every tick.
        Player.instance.enableInput();
    }

    public final void setMode(int mode) {
    }

    public final void paint(Graphics graphics) {
    }

    public final void update() {
        Form form = new Form(this.title);
        // Command type 4 is Command.OK and 2 is Command.BACK; commandAction switches on these
        // types.
        form.addCommand(new Command("Gửi", 4, 1));
        form.addCommand(new Command("Quay trở lại", 2, 1));
        form.setCommandListener(this);
        // This is the only item of the form, so commandAction reads it back at index 0. It holds
        // at most 100 characters, and constraint 0 is TextField.ANY.
        form.append(new TextField(this.label, "", 100, 0));
        showDisplayable(form);
    }

    public final void release() {
        // Clears held key state when the screen is released.
        KeyState.clearKeys();
    }

    public final void onEvent(int eventId, Object eventData) {}

    public final void handlePacket(PacketReader packet) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        int commandType;
        switch(commandType = command.getCommandType()) {
        case 4:
            Form form = (Form)displayable;
            if (form == null) {
                UIManager.createDialogWithoutId("Không thể gửi một tin nhắn, xin vui lòng thử lại.");
            } else {
                TextField field;
                String text;
                if ((field = (TextField)form.get(0)) == null) {
                    UIManager.createDialogWithoutId("Không thể gửi một tin nhắn, xin vui lòng thử lại.");
                } else if ((text = field.getString().trim()) != null && !text.equals("")) {
                    Packet packet;
                    (packet = Packet.obtain(this.targetId)).writeInt(this.messageCode);
                    packet.writeString(this.recipientName);
                    packet.writeString(text);
                    NetworkClient.send(packet);
                    UIManager.createDialogWithoutId(this.sentNotice);
                } else {
                    UIManager.createDialogWithoutId("Không thể gửi một tin nhắn, xin vui lòng thử lại.");
                }
            }
        // Case 4 has no break, so after sending or after any error it falls through and leaves the
        // form the same way Back does.
        default:
            showDisplayable(JuiceMIDlet.coreThread);
            this.closeScreen();
        }
    }
}
