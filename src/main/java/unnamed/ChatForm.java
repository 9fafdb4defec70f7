/*
 * Builds the native text-entry forms used for chat, in three layouts chosen by constructor. The
 * channel layout has a 50-character field, a five-entry channel choice and seven commands. The
 * private-message layout has a one-entry channel choice plus a one-entry recipient choice. The
 * plain edit layout has a 25-character field with only confirm and back. Callers attach their own
 * CommandListener and tell commands apart by comparing against the public Command fields.
 * appendText and insertInfo change the form after construction.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// chat을 enter 시키기 위한 필드
public final class ChatForm extends Form {

    public TextField messageField;
    private String initialText;
    private String recipient;

    /**
     * The commands are per-instance public fields, so a listener identifies the pressed one by
     * reference, as LanguageScreen does with confirmCommand.
     */
    public Command sendCommand = new Command("Gửi", Command.ITEM, 2);
    public Command confirmCommand = new Command("Xác định", Command.ITEM, 2);
    public Command insertItemsCommand = new Command("Chèn các mục", Command.ITEM, 4);
    public Command insertMissionCommand = new Command("Chèn nhiệm vụ", Command.ITEM, 5);
    public Command insertChartCommand = new Command("Chèn biểu thức", Command.ITEM, 6);
    public Command stickyCommand = new Command("Chất kết dính để nói", Command.ITEM, 8);
    public Command quickSpeakCommand = new Command("Nhanh chóng phát biểu", Command.ITEM, 9);
    public Command backCommand = new Command("Quay trở lại", Command.BACK, 1);

    public int channelIndex;
    public ChoiceGroup channelGroup;
    private ChoiceGroup recipientGroup;

    /**
     * Builds the channel layout: the message field is item 0, then the channel group, then an
     * optional status line.
     */
    public ChatForm(String type, String str, byte flag) {
        super(type);

        initialText = str;

        channelGroup = new ChoiceGroup("Trò chuyện kênh", ChoiceGroup.EXCLUSIVE);

        messageField = new TextField("Đối thoại: (ít hơn 50 từ)", initialText, 50, TextField.ANY);
        append(messageField);

        // choice box
        channelGroup.append("[Đội ngũ]", null);
        channelGroup.append("[khu vực]", null);
        channelGroup.append("[bang]", null);
        channelGroup.append("[Trại]", null);
        channelGroup.append("[Thế giới]", null);

        // The first channel starts selected, so a send with no change uses index 0.
        channelGroup.setSelectedIndex(0, true);

        // command button
        addCommand(quickSpeakCommand);
        addCommand(stickyCommand);
        addCommand(insertChartCommand);
        addCommand(backCommand);
        addCommand(insertMissionCommand);
        addCommand(insertItemsCommand);
        addCommand(sendCommand);

        append(channelGroup);

        // The status line is added only when GameEventHandler.pendingItemId is 0 or more, and it
        // shows that number.
        if (GameEventHandler.pendingItemId >= 0) {
            StringItem item = new StringItem(
                    "Trại hét lên số lượng còn lại:"
                    + String.valueOf(GameEventHandler.pendingItemId),
                    "");
            append(item);
        }
    }

    /**
     * Builds the private-message layout; recipient and channelIndex are kept in fields, and both
     * choice groups hold a single preselected entry.
     */
    public ChatForm(String type, String chat, String recipient, int channelIndex) {
        super(type);

        initialText = chat;
        this.recipient = recipient;
        this.channelIndex = channelIndex;

        channelGroup = new ChoiceGroup("Trò chuyện kênh", ChoiceGroup.EXCLUSIVE);

        messageField = new TextField("Đối thoại: (ít hơn 50 từ)", initialText, 50, TextField.ANY);
        append(messageField);

        channelGroup.append("[pm]", null);

        recipientGroup = new ChoiceGroup("Gửi đến", ChoiceGroup.EXCLUSIVE);
        recipientGroup.append(recipient, null);

        channelGroup.setSelectedIndex(0, true);
        recipientGroup.setSelectedIndex(0, true);

        // add commands
        addCommand(quickSpeakCommand);
        addCommand(stickyCommand);
        addCommand(insertChartCommand);
        addCommand(backCommand);
        addCommand(insertMissionCommand);
        addCommand(insertItemsCommand);
        addCommand(sendCommand);

        // add items
        append(channelGroup);
        append(recipientGroup);
    }

    /**
     * Builds the plain edit layout. The initial text must fit in 25 characters, because the MIDP
     * TextField constructor throws IllegalArgumentException when it is longer than the maximum
     * size.
     */
    public ChatForm(String type, String text) {
        super(type);

        initialText = text;

        messageField = new TextField("", initialText, 25, TextField.ANY);
        append(messageField);

        addCommand(confirmCommand);
        addCommand(backCommand);
    }

    /**
     * Appends tail to the current text and cuts the result to the field's maximum size. For
     * example, with a maximum of 50, 48 existing characters and a 5-character tail, 53 characters
     * are cut to 50 and the last 3 characters of the tail are lost.
     */
    public final void appendText(String tail) {
        String text;
        if (messageField.getString() == null) {
            text = tail;
        } else {
            text = messageField.getString().concat(tail);
        }
        // The cut keeps setString within the limit; MIDP's TextField.setString throws
        // IllegalArgumentException for text longer than the maximum size.
        if (text != null && text.length() > messageField.getMaxSize()) {
            text = text.substring(0, messageField.getMaxSize());
        }
        messageField.setString(text);
    }

    public final void insertInfo(String header, String content) {
        StringItem item = new StringItem(header, content);
        // Index 1 places the item directly after the message field (item 0) and pushes the other
        // items down. Repeated calls therefore stack, newest first.
        insert(1, item);
    }
}
