/*
 * Screen showing the current paid-service text under a page title, with a single back action set
 * as the default command. On creation it disposes the most recent listener screen, if there is
 * one. When this screen hides, it shows that screen again and clears the default command.
 */
package unnamed;

public final class PaymentInfoScreen extends AbstractGameObject {

    private BaseScreen2 previousScreen;

    public PaymentInfoScreen() {
        super("payment-info", new WidgetContainer(new BorderLayout()), false);
        this.previousScreen = null;
        // Only the top of the listener stack is remembered and it is cast to BaseScreen2. An empty
        // stack leaves previousScreen null, so onHide shows nothing.
        if (MainController.getListeners().size() > 0) {
            this.previousScreen = (BaseScreen2) MainController.getListeners().lastElement();
            this.previousScreen.dispose();
        }
    }

    public final void buildLayout() {
        super.buildLayout();
        this.rootPane.addChildWithConstraints("North", DialogHelper.createPageTitle(472, (String[]) null));
        WidgetContainer container = new WidgetContainer(new BoxLayoutManager(2));
        RichText title = new RichText();
        // Wraps at the platform width less 10 pixels. Alignment and margins are set on both styles
        // so the text looks the same selected or not.
        title.setWrapWidth(Platform.getInstance().getWidth() - 10);
        title.getUnselectedStyle().setTextAlignment(4);
        title.getSelectedStyle().setTextAlignment(4);
        title.getSelectedStyle().setMargin(5, 0, 5, 0);
        title.getUnselectedStyle().setMargin(5, 0, 5, 0);
        title.appendWithStyle(PaidServiceInfo.getCurrent(), (byte) 3);
        title.setValid(true);
        container.addChild(title);
        container.setExpandY(true);
        this.rootPane.addChildWithConstraints("Center", container);
    }

    public final CellItem[] getLinks() {
        CellItem backAction = MenuListener.getBackAction();
        // The default command set here is reset to null in onHide.
        MainController.getInstance().view.getCommandBar().setDefaultCommand(backAction);
        return new CellItem[]{backAction};
    }

    public final void onHide() {
        if (this.previousScreen != null) {
            DialogHelper.showScreen(this.previousScreen, false);
        }
        MainController.getInstance().view.getCommandBar().setDefaultCommand((KeyedValue) null);
    }
}
