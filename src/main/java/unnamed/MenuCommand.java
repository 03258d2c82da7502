package unnamed;

import javax.microedition.lcdui.Command;

/*
 * A native soft-key command that stands for one of the toolkit's commands (KeyedValue); the canvas recognises it
 * in commandAction and hands the key to the toolkit's own menu.
 */
final class MenuCommand extends Command {
	private final KeyedValue action;

	MenuCommand(final KeyedValue action, final int priority) {
		super(action.getName(), Command.SCREEN, priority);
		this.action = action;
	}

	public final KeyedValue getAction() {
		return this.action;
	}
}
