/*
 * Wraps an LCDUI form whose items are addressed by position: text fields are appended in order and
 * later read or changed through the same index. An optional exclusive choice group is built
 * lazily, filled by appendChoice, and only added to the form when selectChoice sets a selection.
 * The confirm and back commands are kept in fields so a command listener can match a received
 * command by reference. Text fields must be appended before they are read by index, and options
 * must be appended before selectChoice, or the group never appears.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CustomForm extends Form
{

    public Command confirmCommand; // 确认按钮
    public Command backCommand; // 返回按钮
    public ChoiceGroup choiceGroup; // 选项组

    public CustomForm(String title)
    {
        super(title);
    }

    /**
     * 添加文本输入框
     */
    public final void appendTextField(String label, String initialValue, int maxLength, int constraints)
    {
        append(new TextField(label, initialValue, maxLength, constraints));
    }

    /**
     * 创建并添加命令按钮（优先级固定为1）
     */
    private Command createCommand(String label, int type, int priority)
    {
        Command cmd = new Command(label, type, 1);
        addCommand(cmd);
        return cmd;
    }

    /**
     * 添加确认按钮
     */
    public final void addConfirmCommand()
    {
        // Type 8 is Command.ITEM in MIDP; the instance is stored so isConfirmCommand can compare
        // by identity.
        confirmCommand = createCommand("X\u00e1c \u0111\u1ecbnh", 8, 1);
    }

    /**
     * 添加返回按钮
     */
    public final void addBackCommand()
    {
        // Type 2 is Command.BACK in MIDP.
        backCommand = createCommand("Quay tr\u1edf l\u1ea1i", 2, 1);
    }

    /**
     * 设置文本框标签
     */
    public final void setFieldLabel(int index, String label)
    {
        TextField field = getTextField(index);
        field.setLabel(label);
    }

    /**
     * 获取文本框
     */
    private TextField getTextField(int index)
    {
        // The item at index must be a TextField: an index that points at the choice group or a
        // string item throws ClassCastException, and an out-of-range index makes Form.get throw
        // IndexOutOfBoundsException.
        return (TextField)get(index);
    }

    /**
     * 判断是否为确认命令
     */
    public final boolean isConfirmCommand(Command cmd)
    {
        return cmd == confirmCommand;
    }

    /**
     * 判断是否为返回命令
     */
    public final boolean isBackCommand(Command cmd)
    {
        return cmd == backCommand;
    }

    /**
     * 获取文本框输入内容
     */
    public final String getFieldText(int index)
    {
        // Whitespace is trimmed at both ends, so a field holding only spaces reads as an empty
        // string.
        return getTextField(index).getString().trim();
    }

    /**
     * 设置文本框内容
     */
    public final void setFieldText(int index, String value)
    {
        getTextField(index).setString(value);
    }

    /**
     * 获取选项组，不存在时创建单选选项组
     */
    public final ChoiceGroup getChoiceGroup(String label, int type)
    {
        // The group is created once; later calls return the same group whatever label is passed.
        if(choiceGroup == null)
        {
            choiceGroup = new ChoiceGroup(label, ChoiceGroup.EXCLUSIVE);
        }
        return choiceGroup;
    }

    /**
     * 添加选项
     */
    public final void appendChoice(String option)
    {
        if(choiceGroup == null)
        {
            // A group created here has an empty label.
            getChoiceGroup("", ChoiceGroup.EXCLUSIVE);
        }
        choiceGroup.append(option, null);
    }

    /**
     * 选择指定选项并将选项组加入表单
     */
    public final void selectChoice(int index)
    {
        if(choiceGroup == null)
        {
            return;
        }
        choiceGroup.setSelectedIndex(index, true);
        // The group joins the form only here, after its selection is set; LCDUI rejects an item
        // already owned by a form with IllegalStateException, so this should run once per form.
        append(choiceGroup);
    }

    /**
     * 获取选中的选项索引
     */
    public final int getSelectedChoice()
    {
        // Falls back to 0 when no group exists, which cannot be told apart from a selected first
        // option.
        return choiceGroup != null ? choiceGroup.getSelectedIndex() : 0;
    }

    /**
     * 添加字符串项
     */
    public final void appendStringItem(String label, String value)
    {
        append(new StringItem(label, value));
    }
}
