/*
 * Support form with a title, an intro text and one field whose full-screen TextEditorBox sends the
 * typed text as request 8 together with the current user id. onResult, called for a link action,
 * opens the editor through composer.startEditing. onStringResult ignores blank text, pops the
 * screen after a successful send, and on failure puts the text back and shows error string 2.
 */
package unnamed;

public final class SupportScreen extends AbstractGameObject implements StringResultListener, ResultCallback {

    /**
     * Inline item that owns the editor; this screen is the editor's listener.
     */
    private TextEditorItem composer;

    public SupportScreen() {
        super("Support", new WidgetContainer(new BorderLayout()), false);
    }

    public final void initLayout() {
        super.initLayout();

        final ScrollingLabel headerBar;
        // String 424 also labels the editor.
        headerBar = DialogHelper.createPageTitle(424, null);
        rootPane.addChildWithConstraints("North", headerBar);

        final WidgetContainer body = new WidgetContainer(new BoxLayoutManager(2));
        final RichText title;
        (title = new RichText()).getStyle().setTextAlignment(4);
        title.appendWithStyle(MainController.getInstance().getString(425), (byte) 3);
        body.addChild(title);


        final WidgetContainer inputForm;

        (inputForm = new WidgetContainer(new BorderLayout())).setStyle(ThemeDefaults.inputStyle);
        inputForm.setFocusStyle(ThemeDefaults.inputFocusStyle);
        inputForm.setAltStyle(ThemeDefaults.inputBaseStyle);

        final MainController controller;

        final TextEditorBox editor;
        controller = MainController.getInstance();

        (editor = new TextEditorBox(
                controller.getString(424), null, PhoneValidator.maxLength(7))).setAcceptLabel(
                controller.getString(14));
        editor.setListener(this);

        composer = new TextEditorItem(editor);
        inputForm.addChildWithConstraints("Center", composer);
        inputForm.setLeadComponent(composer);

        body.addChild(inputForm);
        body.setExpandY(true);

        rootPane.addChildWithConstraints("Center", body);
    }

    public final CellItem[] getLinks() {
        // Built with this screen, next to the shared back action.
        final CellItem link = new CellItem(11, 0, 1, this, (byte) 0);

        return new CellItem[]{link, MenuListener.getBackAction()};
    }

    public final void onResult(final ItemHolder event, final CellItem item) {
        composer.startEditing();
    }

    public final Widget getParent() {
        // Initial focus goes to the composer's focus widget.
        return composer.getFocusWidget();
    }

    public final void onStringResult(final TextEditorBox editor, final String text) {
        // Blank text does nothing, and the screen stays open.
        if (!MessageFormatter.isBlank(text)) {
            try {
                // Any exception from sendRequest counts as a failed send.
                MainController.getInstance().network.sendRequest(new Long(8L),
                        new Object[]{User.getCurrentUserId(),
                                text});
            } catch (final Exception ex) {
                composer.setText(text); // Write opens the unsent text again
                DialogHelper.showMessage(MainController.getInstance().getString(2));
                return;
            }

            // Reached only after sendRequest returned normally.
            MainController.getInstance().view.popScreens(1);
        }
    }

}
