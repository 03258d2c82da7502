package unnamed;

public final class SupportScreen extends AbstractGameObject implements StringResultListener, ResultCallback {

    private TextEditorItem composer;

    public SupportScreen() {
        super("Support", new WidgetContainer(new BorderLayout()), false);
    }

    public final void initLayout() {
        super.initLayout();

        final ScrollingLabel headerBar;
        headerBar = DialogHelper.createPageTitle(424, null);
        sprite.addChildWithConstraints("North", headerBar);

        final WidgetContainer checklistForm = new WidgetContainer(new BoxLayoutManager(2));
        final RichText title;
        (title = new RichText()).getStyle().setTextAlignment(4);
        title.appendWithStyle(MainController.getInstance().getString(425), (byte) 3);
        checklistForm.addChild(title);


        final WidgetContainer inputForm;

        (inputForm = new WidgetContainer(new BorderLayout())).setStyle(ThemeDefaults.inputStyle);
        inputForm.setFocusStyle(ThemeDefaults.inputFocusStyle);
        inputForm.setAltStyle(ThemeDefaults.inputBaseStyle);

        final MainController controller;

        final TextEditorBox editorUi;
        controller = MainController.getInstance();

        (editorUi = new TextEditorBox(
                controller.getString(424), null, PhoneValidator.maxLength(7))).setAcceptLabel(
                controller.getString(14));
        editorUi.setListener(this);

        composer = new TextEditorItem(editorUi);
        inputForm.addChildWithConstraints("Center", composer);
        inputForm.setLeadComponent(composer);

        checklistForm.addChild(inputForm);
        checklistForm.setExpandY(true);

        sprite.addChildWithConstraints("Center", checklistForm);
    }

    public final CellItem[] getLinks() {
        final CellItem link = new CellItem(11, 0, 1, this, (byte) 0);

        return new CellItem[]{link, MenuListener.getBackAction()};
    }

    public final void onResult(final ItemHolder result, final CellItem key) {
        composer.startEditing();
    }

    public final Widget getParent() {
        return composer.getFocusWidget();
    }

    public final void onStringResult(final TextEditorBox editor, final String str) {
        if (!MessageFormatter.isBlank(str)) {
            try {
                MainController.getInstance().network.sendRequest(new Long(8L),
                        new Object[]{User.getCurrentUserId(),
                                str});
            } catch (final Exception ex) {
                composer.setText(str); // Write opens the unsent text again
                DialogHelper.showMessage(MainController.getInstance().getString(2));
                return;
            }

            MainController.getInstance().view.popScreens(1);
        }
    }

}
