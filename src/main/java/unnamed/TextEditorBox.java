/*
 * Full-screen MIDP TextBox that serves as the app's text editor, with accept, smileys, clear,
 * sticker and photo commands that can be set up before it is first shown. The first show() adds
 * the configured commands plus a close command and then freezes the box; after that, the command
 * setters throw IllegalStateException and show() only displays it again. commandAction dispatches:
 * accept restores the display and passes the text to the listener, sticker and photo open screens
 * for the target user, smileys switches to a picker canvas, close restores the display and clear
 * empties the text. A tracer action started at construction is ended with the command taken, or
 * aborted if the listener throws.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextEditorBox extends TextBox implements CommandListener {

	private Command acceptCommand;

	private Command smilesCommand;

	private Command closeCommand;

	private Command clearCommand;

	private StringResultListener listener;

	/**
	 * Set by the first show(); from then on, commands can no longer be added.
	 */
	private boolean frozen = false;

	private Command stickerCommand, photoCommand;

	/**
	 * User for the sticker and photo commands; both setters write it, so the last call decides.
	 */
	private User target;

	/**
	 * Made on the first smileys command and reset on later ones.
	 */
	private SmilePickerCanvas smilePicker;
	private final Tracer tracer = MainController.getInstance().network.getTracer();
	private final ActionHandle editAction = tracer.begin(MainController.ACTION_STAT);

	public TextEditorBox(final String labelText, final String text, final int maxChars) {
		super(labelText, text, maxChars, TextField.ANY);
	}

	public final void setStickerTarget(final User user) {
		// Must be called before show(), where the command is actually added.
		if (frozen) throw new IllegalStateException();

		stickerCommand = new Command(MainController.getInstance().getString(491), Command.ITEM, 1);
		target = user;
	}

	public final void setPhotoTarget(final User user) {
		if (frozen) throw new IllegalStateException();
		photoCommand = new Command(MainController.getInstance().getString(503), Command.ITEM, 1);
		target = user;
	}

	public final void addSmilesCommand() {
		if (frozen) throw new IllegalStateException();

		smilesCommand = new Command(MainController.getInstance().getString(28), Command.CANCEL, 1);
	}

	public final void addClearCommand() {
		if (frozen) throw new IllegalStateException();

		clearCommand = new Command(MainController.getInstance().getString(471), Command.ITEM, 1);
	}

	public final void setListener(final StringResultListener listener) {
		this.listener = listener;
	}

	public final void setAcceptLabel(final String label) {
		if (frozen) throw new IllegalStateException();
		acceptCommand = new Command(label, Command.OK, 1);
	}

	/** Same as setAcceptLabel(String). */
	public final void setCommandLabel(final String label) {
		setAcceptLabel(label);
	}

	/** Same as setListener(StringResultListener). */
	public final void setResultListener(final StringResultListener listener) {
		setListener(listener);
	}

	/** Same as addSmilesCommand(). */
	public final void initCommands() {
		addSmilesCommand();
	}

	/** Same as addClearCommand(). */
	public final void initLayout() {
		addClearCommand();
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		// Accept is ignored without a listener. The editor closes first, so the listener runs with
		// the previous display back; a throw from the listener is swallowed and recorded as an
		// abort.
		if (command == acceptCommand && listener != null) {
			// close
			closeEditor();
			try {
				listener.onStringResult(this, getString());
				tracer.end(editAction, "text-editor." + "accept");
			} catch (final Throwable t) {
				tracer.abort(editAction, "text-editor." + "accept");
			}
		} else if (command == stickerCommand) {
			tracer.end(editAction, "text-editor." + "sticker");
			// Besides ending the edit action, a separate generic stat records where the sticker
			// send came from.
			final ActionHandle action = tracer.begin(MainController.GENERIC_STAT);

			tracer.end(action, UserActionHandler.sendSticker.name + "." + "TextEditor" + "." + "menuUser");

			new ShowScreenTask(target, 8);
			closeEditor();

		} else if (command == photoCommand) {
			tracer.end(editAction, "text-editor." + "photo-message");
			final ActionHandle action = tracer.begin(MainController.GENERIC_STAT);

			tracer.end(action, UserActionHandler.sendPhoto.name + "." + "TextEditor" + "." + "menuUser");
			// Uses target.userId, so setPhotoTarget must have been given a user.
			new ShowScreenTask(new PhotoChooserScreen("photo-message", new PhotoUploader(target.userId)));
			closeEditor();

		} else if (command == smilesCommand) {
			// Smileys neither closes the editor nor ends the edit action; only its own stat is
			// recorded, and a failure to show the picker is recorded as an abort.
			final ActionHandle action = tracer.begin(MainController.ACTION_STAT);

			try {
				final Displayable returnScreen = displayable;
				if (smilePicker == null) {
					smilePicker = new SmilePickerCanvas(returnScreen, this);
				} else {
					smilePicker.reset();
				}
				Display.getDisplay(MainController.getInstance().midlet).setCurrent(smilePicker);
				tracer.end(action, "text-editor." + "smiles" + "@" + Config.getDeviceModel());
			} catch (final Throwable t) {
				tracer.abort(action, "text-editor." + "smiles" + "@" + Config.getDeviceModel());
			}
		} else if (command == closeCommand) {
			tracer.end(editAction, "text-editor." + "close");
			closeEditor();
		} else if (command == clearCommand) {
			tracer.end(editAction, "text-editor." + "clear");
			// Clearing keeps the editor open.
			setString("");
		}
	}

	/**
	 * Commands are added only once, in a fixed order with close last; later calls only make the
	 * box current again, with the same commands.
	 */
	public final void show() {
		if (!frozen) {
			if (acceptCommand != null) {
				addCommand(acceptCommand);
			}

			if (smilesCommand != null) {
				addCommand(smilesCommand);
			}

			if (clearCommand != null) {
				addCommand(clearCommand);
			}

			if (stickerCommand != null) {
				addCommand(stickerCommand);
			}

			if (photoCommand != null) {
				addCommand(photoCommand);
			}

			closeCommand = new Command(MainController.getInstance().getString(7), Command.ITEM, 0);
			addCommand(closeCommand);
			setCommandListener(this);

			frozen = true;
		}
		Platform.getInstance().setCurrent(this);
	}

	private static void closeEditor() {
		final String platform;
		// When the microedition.platform property equals the toolkit value tested here, the midlet
		// is set again instead of restoring the display.
		if ((platform = System.getProperty("microedition.platform")) != null &&
				platform.equalsIgnoreCase("SunMicrosystems_wtk")) {
			Platform.setMidlet(MainController.getInstance().midlet);
			return;
		}
		Platform.getInstance().restoreDisplay();
	}

}
