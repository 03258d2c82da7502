package unnamed;

/**
 * "Forgot password?" (login link 79): the password is restored on the service's web page; the screen
 * shows the page's address and opens it in the handset's browser (setting {@code password-recovery.url}).
 */
public class LinkScreen extends AbstractGameObject implements ResultCallback {

    private final int titleId;
    private final String url;
    private CellItem openItem;
    private WidgetContainer openButton;

    public LinkScreen() {
        this("PasswordRecovery", 79);
    }

    protected LinkScreen(String name, int titleId) {
        super(name, new WidgetContainer(new BorderLayout()), false);
        this.titleId = titleId;
        this.url = Config.getString("password-recovery.url", "http://mobile.app.example/password.htm");
    }

    protected final int getSlot() {
        return titleId;
    }

    public final void initLayout() {
        rootPane.addChildWithConstraints("North", DialogHelper.createPageTitle(titleId, null));
        WidgetContainer body = new WidgetContainer(new BoxLayoutManager(2));
        RichText text = new RichText();
        text.getStyle().setTextAlignment(4);
        text.appendWithStyle(url, (byte) 3);
        body.addChild(text);
        openButton = DialogHelper.createLinkRow(MainController.getInstance().getString(13));
        body.addChild(openButton);
        body.setExpandY(true);
        rootPane.addChildWithConstraints("Center", body);
    }

    public final Widget getParent() {
        return openButton;
    }

    public final CellItem[] getLinks() {
        openItem = new CellItem(13, 0, this);
        return new CellItem[]{openItem, MenuListener.getBackAction()};
    }

    public final void onResult(ItemHolder event, CellItem item) {
        if (item == openItem) {
            open();
        }
    }

    public final void update(ItemHolder event) {
        super.update(event);
        if (openButton != null && openButton.containsPoint(event.getX(), event.getY())) {
            open();
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        if (keyCode == 8) {
            open();
            return true;
        }
        return super.handleKeyPress(keyCode);
    }

    private void open() {
        Config.logEvent(name.concat(".open"));
        Config.openLink(url, false);
    }
}
