package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * "Top up" (root menu item 125; hidden in the demo version): a native list of the coin packages that can be
 * bought by premium SMS (paid services "7" small and "8" big, from request 60). Choosing one sends its SMS
 * ({@code baseKey + kind + userId}); the server confirms with push 86.
 */
public final class TopUpScreen extends List implements CommandListener {

    private static final String[] KINDS = {"7", "8"};

    private final Vector services = new Vector();
    private final Command buyCommand;
    private final Command backCommand;

    public TopUpScreen() {
        super(MainController.getInstance().getString(125), Choice.IMPLICIT);
        MainController controller = MainController.getInstance();
        for (int i = 0; i < KINDS.length; i++) {
            PaidServiceInfo service = PaidServiceInfo.lookup(KINDS[i]);
            if (service != null && service.isAvailable()) {
                services.addElement(service);
                append(controller.getFormattedString(143, new String[]{service.detail, service.title, service.extra}), null);
            }
        }
        buyCommand = new Command(controller.getString(25), Command.OK, 0);
        backCommand = new Command(controller.getString(7), Command.BACK, 1);
        if (services.size() > 0) {
            setSelectCommand(buyCommand);
        } else {
            append(controller.getString(405), null);
        }
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Platform.getInstance().restoreDisplay();
        if (command == buyCommand) {
            int index = getSelectedIndex();
            if (index >= 0 && index < services.size()) {
                PaidServiceInfo service = (PaidServiceInfo) services.elementAt(index);
                Config.markShown("buyCoins");
                ServerRequests.queueAction(service, service.baseKey.concat(service.kind)
                        .concat(DataManager.getInstance().getCurrentUser().userId.toString()));
            }
        }
    }
}
