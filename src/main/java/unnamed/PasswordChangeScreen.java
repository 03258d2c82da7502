/*
 * Lets the user change a numeric password through a form with old, new and confirm fields, a reset
 * link and a submit button, and checks the input locally before anything is sent. The submit
 * button, or the change command on non-touch devices, runs validateAndSubmit, which sends the
 * hashed old password and the new one and shows a wait dialog. The reply arrives through
 * onMessage, onError or onTimeout, and each of them disposes that dialog. onMessage stores a
 * result code, which showResult turns into a message and, on success, into saved credentials. Each
 * outcome is recorded on the tracer handle opened in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class PasswordChangeScreen extends AbstractGameObject implements ResultCallback, TickListener {

    /**
     * Trace keys are built from the screen name. Success ends the handle with changedKey, while
     * each failure ends it with its own error key and then aborts changedKey.
     */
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

    /**
     * These are static, so each new screen replaces the tracer and handle that every instance
     * uses. Later outcomes are all recorded on the handle opened by the latest constructor.
     */
    private static Tracer tracer;
    private static ActionHandle handle;
    private BaseScreen forgotPasswordLink;
    private BaseScreen submitButton;
    private BaseScreen2 pendingDialog;
    private BaseItem oldPasswordInput;
    private BaseItem newPasswordInput;
    private BaseItem confirmPasswordInput;
    private CellItem changeCommand;
    /**
     * Holds the first reply value, narrowed to a byte. showResult maps 0 to success, 1 to 3 to
     * specific errors, and any other value to a generic error.
     */
    private byte resultCode;
    /**
     * Kept from validateAndSubmit so that showResult saves the value that was sent rather than
     * reading the field again.
     */
    private String newPassword;

    /**
     * Opens the trace handle and ends it at once with fromKey plus uniqueId.
     */
    public PasswordChangeScreen(String uniqueId) {
        super("PasswordChange", new WidgetContainer(new BoxLayoutManager(2)), false);
        tracer = MainController.getInstance().network.getTracer();
        handle = tracer.begin(MainController.ACTION_STAT);
        tracer.end(handle, fromKey.concat(uniqueId));
    }

    /**
     * Rows are added to rootPane in call order, so the form reads: title, old password, reset
     * link, new password, confirm password, submit button.
     */
    public final void buildLayout() {
        final WidgetContainer contentPanel = rootPane;
        super.buildLayout();
        contentPanel.add(DialogHelper.createPageTitle(532, null));
        final MainController mainController = MainController.getInstance();
        oldPasswordInput = createPasswordRow(533);

        WidgetContainer linkContainer = new WidgetContainer(new FlowLayout());
        linkContainer.setStyleClass("MultiLineFormButtonContainer");
        linkContainer.setStyle(new Style(ThemeDefaults.buttonContainerStyle));
        linkContainer.setFocusStyle(new Style(ThemeDefaults.buttonContainerSelectedStyle));
        linkContainer.setPressedStyle(new Style(ThemeDefaults.buttonContainerPressedStyle));
        forgotPasswordLink = new BaseScreen(mainController.getString(211));
        forgotPasswordLink.setStyleClass("Link");
        forgotPasswordLink.setStyle(new Style(ThemeDefaults.linkStyle));
        forgotPasswordLink.setFocusStyle(new Style(ThemeDefaults.selectionStyle));
        forgotPasswordLink.setPressedStyle(new Style(ThemeDefaults.selectionFocusStyle));
        forgotPasswordLink.addActionListener(this);
        linkContainer.addChild(forgotPasswordLink);
        linkContainer.setLeadComponent(forgotPasswordLink);
        contentPanel.add(linkContainer);

        newPasswordInput = createPasswordRow(534);
        confirmPasswordInput = createPasswordRow(535);

        WidgetContainer buttonContainer = new WidgetContainer(new FlowLayout());
        buttonContainer.setStyleClass("MultiLineFormButtonContainer");
        buttonContainer.setStyle(new Style(ThemeDefaults.buttonContainerStyle));
        buttonContainer.setFocusStyle(new Style(ThemeDefaults.buttonContainerSelectedStyle));
        buttonContainer.setPressedStyle(new Style(ThemeDefaults.buttonContainerPressedStyle));

        // Sets side 0 of the margin to 10 in all three states. Style.setMarginSide copies a shared
        // margin array before its first write, so this change does not reach the theme default the
        // copy was made from.
        buttonContainer.getStyle().setMarginSide(0, 10);
        buttonContainer.getSelectedStyle().setMarginSide(0, 10);
        buttonContainer.getPressedStyle().setMarginSide(0, 10);
        submitButton = DialogHelper.createButton(mainController.getString(538));
        submitButton.addActionListener(this);
        buttonContainer.addChild(submitButton);
        buttonContainer.setLeadComponent(submitButton);
        contentPanel.add(buttonContainer);
        contentPanel.setScrollable(true);
    }

    /**
     * Returns the focus widget of the old-password field, not a container.
     */
    public final Widget getParent() {
        return oldPasswordInput.getFocusWidget();
    }

    /**
     * Length bounds come from PhoneValidator with argument 1, the same argument validateAndSubmit
     * uses to check each field. The label string serves both as the field title and as the label
     * of the form row.
     */
    private BaseItem createPasswordRow(int labelKey) {
        final WidgetContainer contentPanel = rootPane;
        BaseItem input;
        (input = DialogHelper.createEmptyTextBox()).setTitle(MainController.getInstance().getString(labelKey));
        input.setMaxLength(PhoneValidator.maxLength(1));
        input.setMinLength(PhoneValidator.minLength(1));
        // Numeric, password and sensitive input.
        input.setConstraints(TextField.NUMERIC | TextField.PASSWORD | TextField.SENSITIVE);

        WidgetContainer row = DialogHelper.createFormItem(MainController.getInstance().getString(labelKey), input, false);
        contentPanel.add(row);
        return input;
    }

    /**
     * A cancelled event stops after the superclass has seen it. Otherwise the target chooses
     * between opening the reset screen and submitting.
     */
    public final void update(ItemHolder holder) {
        super.update(holder);
        if (holder.isCancelled()) {
            return;
        }

        if (forgotPasswordLink.equals(holder.getTarget())) {
            new ShowScreenTask(new PasswordResetScreen());
        } else if (submitButton.equals(holder.getTarget())) {
            validateAndSubmit();
        }
    }

    /**
     * The checks run in order and stop at the first failure: field validation, then new equals
     * confirm, then new differs from old. Example: old 1234, new 5678, confirm 5679 fails at the
     * confirm check and shows its message without sending anything.
     */
    private void validateAndSubmit() {
        if (!PhoneValidator.validate(1, oldPasswordInput) ||
                !PhoneValidator.validate(1, this.newPasswordInput) ||
                !PhoneValidator.validate(1, confirmPasswordInput)) {
            return;
        }

        final MainController mainController = MainController.getInstance();
        final String newPass = this.newPasswordInput.getText();
        if (!newPass.equals(confirmPasswordInput.getText())) {
            tracer.end(handle, notConfirmedKey);
            tracer.abort(handle, changedKey);
            DialogHelper.showMessage(mainController.getString(539));
            return;
        }

        final String oldPass;
        if (newPass.equals(oldPass = oldPasswordInput.getText())) {
            tracer.end(handle, sameKey);
            tracer.abort(handle, changedKey);
            DialogHelper.showMessage(mainController.getString(540));
            return;
        }

        // The wait form is created before sending so that the reply callbacks can dispose it. The
        // old password goes out hashed with the session login, and the new one goes out as typed.
        pendingDialog = DialogHelper.createWaitForm(mainController.getString(532), null);
        String oldPassSalted = Config.hashPassword(
                DataManager.getInstance().getSession().login, oldPass);
        // newPassword is set before the request is sent. If sending throws, the wait form is
        // closed and a no-connection notice is shown in its place.
        try {
            this.newPassword = newPass;
            mainController.network.sendRequest(new Long(113L),
                    new Object[]{new String[]{oldPassSalted, newPass}}, this);
            DialogHelper.showScreen(pendingDialog, false);
        } catch (Throwable t) {
            t.printStackTrace();
            pendingDialog.dispose();
            DialogHelper.showNoConnection();
        }
    }

    /**
     * A fresh change command is created on every call so that onResult has it to compare against.
     * Touch screens get only Back and submit through the button.
     */
    public final CellItem[] getLinks() {
        this.changeCommand = new CellItem(536, 0, this);
        if (Platform.getInstance().isTouchScreen()) {
            return new CellItem[]{
                    MenuListener.getBackAction()
            };
        }
        return new CellItem[]{
                changeCommand,
                MenuListener.getBackAction()
        };
    }

    /**
     * Any action other than the change command, such as Back, pops one screen.
     */
    public final void onResult(ItemHolder holder, CellItem action) {
        if (!action.equals(changeCommand)) {
            MainController.getInstance().view.popScreens(1);
        } else {
            validateAndSubmit();
        }
    }

    /**
     * Closes the wait form, reads the first return value as a Long and keeps it as resultCode,
     * then queues a ShowScreenTask for this screen with argument 10.
     */
    public final void onMessage(Long requestId, Object[] returnValues) {
        pendingDialog.dispose();
        this.resultCode = (byte) (((Long) returnValues[0]).longValue());
        new ShowScreenTask(this, 10);
    }

    public final void showResult() {
        switch (resultCode) {
            case 0:
                tracer.end(handle, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(544));
                DataManager.getInstance().getSession().setPassword(newPassword);
                Storage storage;
                // Stored credentials are rewritten only when none are stored or the stored
                // password differs from the new one. The salted copy is hashed with the session
                // login, as in validateAndSubmit, and flush writes the "login." group.
                String storedPassword = (storage = Storage.getInstance()).get("login.", "password");
                if (storedPassword == null ||
                        newPassword != null &&
                                !storedPassword.equals(newPassword)) {
                    storage.put("login.", "password", newPassword);
                    storage.put("login.", "passSalted",
                            Config.hashPassword(DataManager.getInstance().getSession().login, newPassword));
                    storage.flush("login.");
                }
                break;
            case 1:
                tracer.end(handle, invalidOldKey);
                tracer.abort(handle, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(541));
                break;
            case 2:
                tracer.end(handle, tooWeakKey);
                tracer.abort(handle, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(542));
                break;
            case 3:
                tracer.end(handle, tooOftenKey);
                tracer.abort(handle, changedKey);
                DialogHelper.showMessage(MainController.getInstance().getString(543));
                break;
            // An unknown code shows a generic error and records nothing on the trace handle.
            default:
                DialogHelper.showError();
        }
    }

    /**
     * Both failure paths close the wait form and show a notice; nothing is recorded on the trace
     * handle.
     */
    public final void onError(long timeDelta) {
        pendingDialog.dispose();
        DialogHelper.showError();
    }

    public final void onTimeout() {
        pendingDialog.dispose();
        DialogHelper.showNoConnection();
    }
}
