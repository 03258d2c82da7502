package unnamed;

public final class PasswordChangeScreen extends AbstractGameObject implements ResultCallback, TickListener {

    private static final String changedKey =
            "PasswordChange".concat(".changed");

    private static final String fromKey =
            "PasswordChange".concat(".from.");

    private static final String errorPrefix =
            "PasswordChange".concat(".error");

    private static final String invalidOldKey =
            errorPrefix.concat(".invalid-old-password");

    private static final String sameKey =
            errorPrefix.concat(".same-password");

    private static final String notConfirmedKey =
            errorPrefix.concat(".not-confirmed");

    private static final String tooWeakKey =
            errorPrefix.concat(".too-weak");

    private static final String tooOftenKey =
            errorPrefix.concat(".too-often");

    private static Tracer statusPanelSet;
    private static ActionHandle statusDisplay;
    private BaseScreen oldPasswordField;
    private BaseScreen submitButton;
    private BaseScreen2 pendingDialog;
    private BaseItem oldPasswordInput;
    private BaseItem newPasswordInput;
    private BaseItem confirmPasswordInput;
    private CellItem link;
    private byte resultCode;
    private String newPassword;

    public PasswordChangeScreen(String uniqueId) {
        super("PasswordChange", new WidgetContainer(new BoxLayoutManager(2)), false);
        statusPanelSet = MainController.getInstance().network.getTracer();
        statusDisplay = statusPanelSet.begin(MainController.ACTION_STAT);
        statusPanelSet.end(statusDisplay, fromKey.concat(uniqueId));
    }

    public final void buildLayout() {
        final WidgetContainer contentPanel = sprite;
        super.buildLayout();
        contentPanel.add(DialogHelper.createTitledForm(532, (String[]) null));
        final MainController mainController = MainController.getInstance();
        oldPasswordInput = createPasswordRow(533);

        WidgetContainer linkContainer = new WidgetContainer(new FlowLayout());
        linkContainer.setStyleClass("MultiLineFormButtonContainer");
        linkContainer.setStyle(new Style(ThemeDefaults.buttonContainerStyle));
        linkContainer.setFocusStyle(new Style(ThemeDefaults.buttonContainerSelectedStyle));
        linkContainer.setPressedStyle(new Style(ThemeDefaults.buttonContainerPressedStyle));
        oldPasswordField = new BaseScreen(mainController.getString(211));
        oldPasswordField.setStyleClass("Link");
        oldPasswordField.setStyle(new Style(ThemeDefaults.linkStyle));
        oldPasswordField.setFocusStyle(new Style(ThemeDefaults.selectionStyle));
        oldPasswordField.setPressedStyle(new Style(ThemeDefaults.selectionFocusStyle));
        oldPasswordField.setListener(this);
        linkContainer.addChild(oldPasswordField);
        linkContainer.setParent(oldPasswordField);
        contentPanel.add(linkContainer);

        newPasswordInput = createPasswordRow(534);
        confirmPasswordInput = createPasswordRow(535);

        WidgetContainer buttonContainer = new WidgetContainer(new FlowLayout());
        buttonContainer.setStyleClass("MultiLineFormButtonContainer");
        buttonContainer.setStyle(new Style(ThemeDefaults.buttonContainerStyle));
        buttonContainer.setFocusStyle(new Style(ThemeDefaults.buttonContainerSelectedStyle));
        buttonContainer.setPressedStyle(new Style(ThemeDefaults.buttonContainerPressedStyle));

        buttonContainer.getStyle().setMarginSide(0, 10);
        buttonContainer.getSelectedStyle().setMarginSide(0, 10);
        buttonContainer.getPressedStyle().setMarginSide(0, 10);
        submitButton = DialogHelper.createList(mainController.getString(538));
        submitButton.setListener(this);
        buttonContainer.addChild(submitButton);
        buttonContainer.setParent(submitButton);
        contentPanel.add(buttonContainer);
        contentPanel.setScrollable(true);
    }

    public final Widget getParent() {
        return oldPasswordInput.getFocusWidget();
    }

    private BaseItem createPasswordRow(int labelKey) {
        final WidgetContainer contentPanel = sprite;
        BaseItem input;
        (input = DialogHelper.createEmptyTextBox()).setTitle(MainController.getInstance().getString(labelKey));
        input.setMaxLength(PhoneValidator.maxLength(1));
        input.setMinLength(PhoneValidator.minLength(1));
        // Numeric, password and sensitive input.
        input.setConstraints(327682);

        WidgetContainer row = DialogHelper.createFormItem(MainController.getInstance().getString(labelKey), input, false);
        contentPanel.add(row);
        return input;
    }

    public final void update(ItemHolder holder) {
        super.update(holder);
        if (holder.isCancelled()) {
            return;
        }

        if (oldPasswordField.equals(holder.getTarget())) {
            new ShowScreenTask(new PasswordResetScreen());
        } else if (submitButton.equals(holder.getTarget())) {
            validateAndSubmit();
        }
    }

    private void validateAndSubmit() {
        if (!PhoneValidator.validate(1, oldPasswordInput) ||
                !PhoneValidator.validate(1, this.newPasswordInput) ||
                !PhoneValidator.validate(1, confirmPasswordInput)) {
            return;
        }

        final MainController mainController = MainController.getInstance();
        final String newPass = this.newPasswordInput.getText();
        if (!newPass.equals(confirmPasswordInput.getText())) {
            statusPanelSet.end(statusDisplay, notConfirmedKey);
            statusPanelSet.abort(statusDisplay, changedKey);
            DialogHelper.showMessage(mainController.getString(539));
            return;
        }

        final String oldPass;
        if (newPass.equals(oldPass = oldPasswordInput.getText())) {
            statusPanelSet.end(statusDisplay, sameKey);
            statusPanelSet.abort(statusDisplay, changedKey);
            DialogHelper.showMessage(mainController.getString(540));
            return;
        }

        pendingDialog = DialogHelper.showForm(mainController.getString(532), null);
        String oldPassSalted = Config.hashPassword(
                DataManager.getInstance().getSession().name, oldPass);
        try {
            this.newPassword = newPass;
            mainController.network.sendRequest(new Long(113L),
                    new Object[]{new String[]{oldPassSalted, newPass}}, this);
            DialogHelper.showScreen(pendingDialog, false);
        } catch (Throwable t) {
            t.printStackTrace();
            pendingDialog.dispose();
            DialogHelper.showInfo();
        }
    }

    public final CellItem[] getLinks() {
        this.link = new CellItem(536, 0, this);
        if (Platform.getInstance().isTouchScreen()) {
            return new CellItem[]{
                    MenuListener.getBackAction()
            };
        }
        return new CellItem[]{
                link,
                MenuListener.getBackAction()
        };
    }

    public final void onResult(ItemHolder holder, CellItem action) {
        if (!action.equals(link)) {
            MainController.getInstance().view.popScreens(1);
        } else {
            validateAndSubmit();
        }
    }

    public final void onMessage(Long requestId, Object[] returnValues) {
        pendingDialog.dispose();
        this.resultCode = (byte) (int) (((Long) returnValues[0]).longValue());
        new ShowScreenTask(this, 10);
    }

    public final void showResult() {
        switch (resultCode) {
            case 0:
                statusPanelSet.end(statusDisplay, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(544));
                DataManager.getInstance().getSession().setPassword(newPassword);
                Storage storage;
                String passSalt = (storage = Storage.getInstance()).get("login.", "password");
                if (passSalt == null ||
                        newPassword != null &&
                                !passSalt.equals(newPassword)) {
                    storage.put("login.", "password", newPassword);
                    storage.put("login.", "passSalted",
                            Config.hashPassword(DataManager.getInstance().getSession().name, newPassword));
                    storage.flush("login.");
                }
                break;
            case 1:
                statusPanelSet.end(statusDisplay, invalidOldKey);
                statusPanelSet.abort(statusDisplay, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(541));
                break;
            case 2:
                statusPanelSet.end(statusDisplay, tooWeakKey);
                statusPanelSet.abort(statusDisplay, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(542));
                break;
            case 3:
                statusPanelSet.end(statusDisplay, tooOftenKey);
                statusPanelSet.abort(statusDisplay, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(543));
                break;
            default:
                DialogHelper.showHelp();
        }
    }

    public final void onError(long timeDelta) {
        pendingDialog.dispose();
        DialogHelper.showHelp();
    }

    public final void onTimeout() {
        pendingDialog.dispose();
        DialogHelper.showInfo();
    }
}
