/*
 * Shows a server prompt and sends the answer to targetId as a packet holding a result byte, the
 * prompt and the entered text. Kinds 0 and 1 first show a dialog whose callback (code 40) either
 * opens a text-field form or reports a cancel. Kind 2 opens a form directly, with either a choice
 * list or a text field. An optional SlotTable countdown sends an empty cancel when it runs out,
 * and setting state to 0 makes release close the screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nox.midlet.JuiceMIDlet;

/** 弹窗输入表单屏幕 */
public final class PromptScreen extends UiScreen implements Callback, CommandListener {
	public String title;
	public short targetId;
	public byte mode;
	public short timeoutSec;
	private byte state = 1;
	public String prompt = "请输入内容";
	private CustomForm form;
	public byte kind;
	public String[] options;
	private int timerId = -1;

	public final void update() {
		form = new CustomForm("");
		form.addConfirmCommand();
		form.addBackCommand();
		int timeoutMs;
		// A timeoutSec of 0 or less means no timer, and timerId stays -1.
		if ((timeoutMs = timeoutSec * 1000) > 0) {
			timerId = SlotTable.allocSlot(timeoutMs);
		}

		switch (kind) {
			case 0:
			case 1: {
				UIManager.showDialogWithType(title, (short) 40, new Short(targetId), this, mode, timeoutMs);
				return;
			}
			case 2: {
				form.appendStringItem("", prompt);
				// Two or more options become one choice list; otherwise a text field is added,
				// with options[0] as its first argument when options exist.
				if (options != null && options.length >= 2) {
					form.getChoiceGroup("选择答案", 1);
					for (int i = 0; i < options.length; i++) {
						form.appendChoice(options[i]);
					}
					form.selectChoice(0);
				} else {
					form.appendTextField(options == null ? "" : options[0], "", 50, 0);
				}
				form.setCommandListener(this);
				showDisplayable(form);
				break;
			}
		}
	}

	public final void release() {
		if (timerId >= 0) {
			int remaining;
			// On expiry the screen sends result 0 with empty text and returns to the core display.
			// Until then, the form title shows the whole seconds left; for example, 4500 ms shows
			// "4s".
			if ((remaining = SlotTable.getSlot(timerId)) <= 0) {
				SlotTable.freeSlot(timerId);
				timerId = -1;
				finish((byte) 0, "");
				UiScreen.showDisplayable(JuiceMIDlet.coreThread);
				state = 0;
			} else {
				form.setTitle(new StringBuffer().append(remaining / 1000).append("s").toString());
			}
		}
		switch (state) {
			case 0: {
				closeScreen();
				break;
			}
		}
	}

	public final void paint(Graphics graphics) {
	}

	public final void tick() {
		SlotTable.freeSlot(timerId);
	}

	public final void setMode(int mode) {
	}

	public final void onEvent(boolean flag, int code, Object data) {
		switch (code) {
			case 40: {
				if (flag) {
					PromptScreen screen = this;
					if (screen.form == null) {
						screen.form = new CustomForm("请输入内容");
					}
					screen.form.appendTextField(screen.prompt, "", 50, 0);
					screen.form.setCommandListener(screen);
					showDisplayable(screen.form);
					return;
				}
				// This line is reached only when flag is false, so the result sent is always 0.
				finish((byte) (flag ? 1 : 0), "");
				state = 0;
				break;
			}
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == form) {
			String text = null;
			int result = 0;
			if (command == form.confirmCommand) {
				// Kind 2 reads field index 1 because its form begins with the prompt string item.
				// Kinds 0 and 1 use a form that onEvent filled with only the text field, so they
				// read index 0.
				if (form.choiceGroup != null) {
					text = form.choiceGroup.getString(form.getSelectedChoice());
				} else {
					switch (kind) {
						case 0:
						case 1: {
							text = form.getFieldText(0);
							break;
						}
						case 2: {
							text = form.getFieldText(1);
							break;
						}
					}
				}
				result = 1;
			} else if (command == form.backCommand) {
				result = 0;
			}
			finish((byte) result, text);
		}
		// Any command, even one from another displayable, returns to the core display and lets the
		// next release close the screen.
		UiScreen.showDisplayable(JuiceMIDlet.coreThread);
		state = 0;
	}

	private void finish(byte result, String text) {
		// Null text is sent as an empty string, so the packet always carries all three fields.
		if (text == null) {
			text = "";
		}
		Packet packet;
		(packet = Packet.obtain(targetId)).writeByte((int) result);
		packet.writeString(prompt);
		packet.writeString(text);
		NetworkClient.send(packet);
	}
}
