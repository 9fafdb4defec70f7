/*
 * Quick-phrase screen backed by nine editable phrases in a static array. The array is loaded at
 * class initialisation from the "speak" record store and shown through a paged list. Keys 9 or 4
 * open a menu with insert (1240), edit (1250) and back (1230). Edit opens a ChatForm; on confirm
 * the phrase is updated, all phrases are written back and the list is rebuilt. Insert sends mode
 * 8000 to a listener if one exists, otherwise it sets returning. Key 10 or returning then closes
 * the screen without a listener, or sends mode 7000 to the listener.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import nox.midlet.JuiceMIDlet;

public final class LanguageScreen extends UiScreen implements CommandListener {

    // 语言
    private static String[] phrases = {
        "Xin chào",      // 0
        "Cảm ơn bạn",      // 1
        "Tôi xin lỗi",        // 2
        "Tạm biệt",      // 3
        "Tôi xin lỗi",    // 4
        "Đây để",  // 5
        "Help！",     // 6
        " >_<",     // 7 
        "Tuỳ chỉnh"      // 8
    };

    // Edits saved by commandAction (phrase i in record i + 1) replace the defaults.
    static {
        // A record that reads as null leaves that phrase's default in place, and so does a
        // decoding failure.
        RecordStore rs = OptionSelector.openStore("speak");
        for (int i = 0; i < phrases.length; i++) {
            byte[] data = OptionSelector.readRecord(rs, i + 1);
            if (data != null) {
                try {
                    phrases[i] = new String(data, "utf-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
        OptionSelector.closeStore(rs);
    }

    private Menu menu;

    public LanguageScreen() {
        // phraseList is built by a field initializer, which runs before the constructor body, so
        // it is non-null here.
        phraseList.directNav = true;
    }

    public LanguageScreen(Widget2 wt) {
        phraseList.directNav = true;
        listener = wt;
    }

    /**
     * Set by the insert option when there is no listener; the next release call sees it and closes
     * the screen.
     */
    private boolean returning;
    private Widget2 listener;
    private FrameWindow hint = new FrameWindow((byte) 37, "Nhanh chóng phát biểu");

    public final void tick() {
    }

    public final void setMode(int messageId) {
        switch (messageId) {
            case 1230:
                closeScreen();
                break;
            case 0: // hint
                hint.toggle();
                break;
            case 1250:// UI button (Editor) choose
                // The list was built one slot per phrase in order, so the list's selected index
                // doubles as the phrase index. The edit form allows at most 25 characters.
                phraseForm = new ChatForm("Biên tập ngôn ngữ", phrases[phraseList.selected]);

                phraseForm.setCommandListener(this);

                showDisplayable(phraseForm);
                break;
            case 1240:// UI button (Using) choose
                if (listener != null) {
                    listener.setMode(8000);
                } else {
                    returning = true;
                }
                break;
            default:
                break;
        }
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        hint.paint(g);

        g.setColor(0xf5e2a8);

        phraseList.paintAll(g);
    }

    public final void release() {
        if (KeyState.consumeKey(9, true) || KeyState.consumeKey(4, true)) {
            // The menu is built on the first press and reused afterwards.
            if (menu == null) {
                int[] ids = {1240, 1250, 1230};
                String[] options = {"Chèn", "Biên tập viên", "Quay trở lại"};
                menu = new Menu(ids, options, this, (byte) 0);
            }

            UIManager.pushScreen(menu);

            // The hint is toggled together with the menu opening; setMode case 0 toggles it again.
            hint.toggle();
        }

        if (KeyState.consumeKey(10, true)
                || returning) {
            if (this.listener == null) {
                phraseForm = null;
                closeScreen();
            } else {
                listener.setMode(7000);
            }
        }

        // List navigation runs on every call, after the menu and back checks.
        phraseList.handleInput();
    }

    private ChatForm phraseForm;

    public final void commandAction(Command cmd, Displayable d) {
        if (phraseForm != null) {
            if (cmd == phraseForm.confirmCommand) {
                // The edited phrase is stored before the loop, so the store receives the new
                // value. Phrase i goes to record i + 1, matching how the static block reads them.
                phrases[phraseList.selected] = phraseForm.messageField.getString();

                RecordStore rs = OptionSelector.openStore("speak");
                for (int i = 0; i < phrases.length; i++) {
                    try {
                        String phrase = phrases[i];
                        OptionSelector.writeRecord(rs, phrase.getBytes("utf-8"), i + 1);
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
                OptionSelector.closeStore(rs);
            }
            // Commands other than confirm skip the save but still reach these display changes and
            // the list rebuild.
            showDisplayable(phraseForm);

            UiScreen.showDisplayable(JuiceMIDlet.coreThread);

            // The list is rebuilt from the phrases array so an edited phrase shows up.
            phraseList.setItems(LanguageScreen.buildSpeakers());

        }
    }

    /**
     * This initializer reads the static phrases, which the static block has already loaded by the
     * time any instance is built.
     */
    public PagedMenu phraseList = new PagedMenu(
            GraphicUtil.margin, GraphicUtil.bottomInset,
            GraphicUtil.contentWidth, GraphicUtil.contentHeight,
            200, 20, buildSpeakers(), this);

    /**
     * Returns one StringSlots per phrase, with the phrase as its title. A null phrase leaves that
     * title unset, and a null or empty array yields null.
     */
    private static StringSlots[] buildSpeakers() {
        if (phrases == null || phrases.length <= 0) {
            return null;
        }

        StringSlots[] lists = new StringSlots[phrases.length];

        for (int i = 0; i < lists.length; i++) {
            lists[i] = new StringSlots();
            if (phrases[i] != null) {
                lists[i].title = phrases[i];
            }
        }

        return lists;
    }
}
