/*
 * Text box with OK and cancel commands that reports the user's choice to an ActionHandler:
 * commandAction passes true for OK and false for cancel, and ignores any other command. The box is
 * its own listener; extra and mode are fields left for the caller, with mode set by the
 * six-argument constructor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class ConfirmBox extends TextBox implements CommandListener {

	private Command okCommand;
	private Command cancelCommand;
	private ActionHandler callback;
	public Object[] extra;
	public byte mode;

	public ConfirmBox(String title, String text, int maxSize, int constraints,
			ActionHandler handler, byte index) {
		this(title, text, maxSize, constraints, handler);
		mode = index;
	}

	public ConfirmBox(String title, String text, int maxSize, int constraints,
			ActionHandler handler) {
		super(title, text, maxSize, constraints);
		callback = handler;
		// Command type 4 is Command.OK and type 3 is Command.CANCEL, both at priority 1.
		okCommand = new Command("Xác định", 4, 1);
		cancelCommand = new Command("Bi\u0323 hu\u0309y bo\u0309", 3, 1);
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			callback.onResult(true);
			return;
		}
		if (command == cancelCommand) {
			callback.onResult(false);
			return;
		}
	}

}
