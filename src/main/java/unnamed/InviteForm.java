package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.TextBox;

/**
 * Inviting a friend by typing the number (string 557): a native phone-number box; the invitation SMS goes out
 * with ServerRequests.sendInvite (request 99 reports it) away from the UI thread.
 */
public final class InviteForm extends TextBox implements CommandListener, Runnable {

    private final Command sendCommand;
    private final Command backCommand;
    private String number;

    public InviteForm() {
        super(MainController.getInstance().getString(557), null, 20, TextField.PHONENUMBER);
        MainController controller = MainController.getInstance();
        sendCommand = new Command(controller.getString(14), Command.OK, 0);
        backCommand = new Command(controller.getString(7), Command.BACK, 1);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            String digits = MessageFormatter.keepDigits(getString());
            if (!PhoneValidator.isValidPhone(digits)) {
                // not a number that can be invited: the box stays for a correction
                return;
            }
            number = digits;
            Platform.getInstance().restoreDisplay();
            Config.startThread(this, "Invite sms");
        } else if (command == backCommand) {
            Platform.getInstance().restoreDisplay();
        }
    }

    public final void run() {
        if (!ServerRequests.sendInvite(number, "invitation.number") && Config.getBoolean("invitation.popup.on-error", true)) {
            DialogHelper.showMessage(MainController.getInstance().getFormattedString(561,
                    new String[]{MainController.getInstance().getString(126)}));
        }
    }
}
