/*
 * A login screen that collects a region, a phone number and a numeric password, then sends a
 * hashed login request and stores the credentials. initComponents adds the rows in display order
 * around the phone controls inherited from LoginScreen. update handles the forgot-password link
 * and the submit button, and the server's reply arrives in onMessage. Credentials go to the login
 * store before the first request ever sent, and again, value by value when they differ, after a
 * successful reply. The auto-logon choice lives in the user store and defaults to yes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

public class LoginForm extends LoginScreen implements ItemListener2, TickListener { 
    private final Tracer tracer;
    private WidgetContainer submitRow;
    private BaseScreen submitButton;
    private WidgetContainer passwordRow;
    private BaseItem passwordField;
    private CheckBox autologonCheckbox;
    /**
     * Set while a submit is being processed; a submit event arriving in the meantime is ignored.
     */
    private boolean submitting;
    private BaseScreen forgotPasswordLink;

    LoginForm() {
        super("Login", new WidgetContainer(new BoxLayoutManager(2)));	
        this.submitting = false;
        // The tracer times the store flush after a successful login.
        this.tracer = MainController.getInstance().network.getTracer();
    }

    public final int getSlot() {
        return 74;
    }

    public final Widget getParent() {
        // Returns the first control still missing input: the country selector without a region,
        // the phone row with an empty number, the password row with an empty password, otherwise
        // the submit row.
        if (regionChooser.getSelectedRegion() == RegionManager.EMPTY) {
            return countrySelector.getFocusTarget();
        }
        else if (MessageFormatter.isEmpty(phoneField.getText())) {
            return phoneRow;
        }
        else if (!MessageFormatter.isEmpty(passwordField.getText())) {
            return submitRow;
        }
        else {
            return passwordRow;
        }
    }

    public final void initComponents() {
        super.initComponents();
        MainController controller = MainController.getInstance();
        PropertyStore store = Storage.getInstance();
        Widget label;
        (label= new ScrollingLabel(controller.getString(75))).setStyle(new Style(ThemeDefaults.transparentTextStyle));
        label.getStyle().setFont(FontManager.getFont(2));
        rootPane.addChild(label);
        BaseItem item;
        (item = DialogHelper.createTextBox(controller.getString(76))).getStyle().setFont(FontManager.getFont(0));
        rootPane.addChild(item);
        passwordField = DialogHelper.createEmptyTextBox();
        passwordField.setTitle(controller.getString(77));
        // Length limits come from validator rule 1, the same rule the submit path checks with
        // PhoneValidator.validate(1, ...); input is numeric, masked and sensitive.
        passwordField.setMaxLength(PhoneValidator.maxLength(1));
        passwordField.setMinLength(PhoneValidator.minLength(1));
        passwordField.setConstraints(TextField.NUMERIC | TextField.PASSWORD | TextField.SENSITIVE);
        passwordField.setItemListener(this);
        // The password field is wrapped in its own labelled row, so getParent can return the whole
        // row.
        passwordRow = DialogHelper.createFormItem(controller.getString(77), passwordField, true, LoginScreen.fieldWidth);
        rootPane.addChild(DialogHelper.createFormItem(controller.getString(325), countrySelector, true, LoginScreen.fieldWidth));   
        // buildLayout(false, false) supplies the inherited prefix and phone controls; the next
        // line makes this form listen to the phone field as well.
        rootPane.addChild(buildLayout(false, false));
        phoneField.setItemListener(this);
        rootPane.addChild(passwordRow);
        // On first run auto-logon is written as yes, so the box below starts checked.
        if (store.get("user.", "autologon") == null) {
            store.put("user.", "autologon", "yes");
        }
        autologonCheckbox = new CheckBox(controller.getString(78));
        autologonCheckbox.setChecked("yes".equals(store.get("user.", "autologon")));
        autologonCheckbox.setFocusStyle(ThemeDefaults.rowFocusStyle); // the theme's focused check box draws white text on no background
        rootPane.addChild(DialogHelper.createRow(autologonCheckbox, false));
        submitRow = new WidgetContainer(new FlowLayout());
        submitRow.setScrollVisible(true);
        submitRow.setStyleClass("MultiLineFormButtonContainer");
        submitRow.setStyle(ThemeDefaults.spinnerStyle);  
        submitRow.setFocusStyle(ThemeDefaults.spinnerFocusStyle);  
        submitRow.setPressedStyle(ThemeDefaults.spinnerAltStyle);  
        submitButton = DialogHelper.createButton(controller.getString(80));
        submitButton.setScrollVisible(true);
        submitRow.addChild(submitButton);
        submitRow.setLeadComponent(submitButton);   
        rootPane.addChild(submitRow);
        // Button presses reach update, which recognises them by the event payload; the link below
        // is recognised by the event target.
        submitButton.addActionListener(this);   
        WidgetContainer actions;	
        ( actions = new WidgetContainer(new FlowLayout())).setStyleClass("MultiLineFormButtonContainer"); 
        actions.setStyle(new Style(ThemeDefaults.spinnerStyle));  
        actions.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));  
        actions.setPressedStyle(new Style(ThemeDefaults.spinnerAltStyle));  
        (forgotPasswordLink = new BaseScreen(controller.getString(79))).setStyleClass("Link");  
        forgotPasswordLink.setStyle(new Style(ThemeDefaults.linkStyle));   
        forgotPasswordLink.setFocusStyle(new Style(ThemeDefaults.selectionStyle));
        forgotPasswordLink.setPressedStyle(new Style(ThemeDefaults.selectionFocusStyle));    
        forgotPasswordLink.addActionListener(this);   
        actions.addChild(forgotPasswordLink); 
        actions.setLeadComponent(forgotPasswordLink);
        rootPane.addChild(actions); 
        rootPane.setExpandY(true);
    }
    
    protected final void onPrefixChanged(String prefix) {
        String password = Storage.getInstance().get("login.","password");    
        // A non-empty prefix restores the stored password into the field; an empty prefix clears
        // the field.
        if (prefix.length() > 0) {
            passwordField.setText(password);
        }
        else {
            passwordField.setText("");
        }
    }

    public final void update(ItemHolder event) {		
        super.update(event);
        // Cancelled events stop after the inherited handling.
        if (event.isCancelled()) {
            return;
        }
        else { 
            if (forgotPasswordLink.equals(event.getTarget())) {
                new ShowScreenTask(new LinkScreen());
                return;
            }
            // An invalid phone number blocks both the submit button and taps inside the phone row;
            // message 453 is shown with one command answered by this form.
            if (!phoneField.isValid() && (event.getPayload().equals(submitButton) || phoneRow.containsPoint(event.getX(),event.getY()))) {
                CellItem okCommand = new CellItem(4,0,this);
                DialogHelper.showDialog(MainController.getInstance().getString(453),new CellItem[] { okCommand });
                return;
            }
            if (event.getPayload().equals(submitButton)) {
                // The flag is cleared once the request is sent or validation fails, so it only
                // guards against a submit arriving while this block is still running.
                if (submitting) return;   
                submitting = true;
                String prefix = getPrefix();
                String phone = phoneField.getText(); 
                String password = passwordField.getText();
                // The account key is prefix and number joined, e.g. prefix 7 and phone 9001234567
                // give 79001234567; it is also passed to the password hash.
                String key = prefix.concat(phone);
                Storage store;
                // credentials are stored right away only on the first login
                if ((store = Storage.getInstance()).get("login.", "phone") == null) {
                    if (!MessageFormatter.isEmpty(prefix)) {
                        store.put("login.", "prefix", prefix);
                    }
                    if (!MessageFormatter.isEmpty(phone)) {
                        store.put("login.", "phone", phone);
                    }
                    if (!MessageFormatter.isEmpty(password)) {
                        store.put("login.", "password", password);
                        // passSalted holds the same hash that is sent as the login signature.
                        store.put("login.", "passSalted", Config.hashPassword(key, password));
                    }
                    // Only the login store is flushed here, and only when no phone number was
                    // stored before.
                    store.flush("login.");
                }
                // The request goes out only when both fields pass validation; its reply comes back
                // to onMessage through this listener.
                if (PhoneValidator.validate(0, phoneField) && PhoneValidator.validate(1, passwordField)) {
                    String sign = Config.hashPassword(key,password);
                    // Request code 5 carries the key, the password hash and the selected region's
                    // name.
                    ServerRequests.sendLoginRequest(5, new String[]{key, sign, regionChooser.getSelectedRegion().name}, this);
                }
                submitting = false;
                return;
            }
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        if (keyCode == Canvas.LEFT) {
            ((CardSwitcher)MainController.getInstance().view.getCurrentScreen()).selectPanelClass(RegistrationForm.class);
            return true;
        }
        else {
            return false;
        }
    }
    
    public final void showLogin(ContactInfo region, String prefix, String phone) {
       countrySelector.setText(region.toString());
       regionChooser.setSource(region);
       // The prefix label shows the prefix after a plus sign, e.g. 7 becomes +7.
       prefixLabel.setText("+".concat(prefix));
       phoneField.setText(phone);
    }    

    public final void onMessage(Long requestId, Object[] result) { 
        // result[0] has to be a Boolean success flag.
        if (((Boolean)result[0]).booleanValue()) {
            String prefix = getPrefix();
            String phone = phoneField.getText(); 
            String password = passwordField.getText();   
            boolean autologon = autologonCheckbox.isChecked();
            Storage store = Storage.getInstance();
            // Read before the put on the next line, so autologonBefore holds the setting stored
            // before this reply.
            boolean autologonBefore = "yes".equals(Storage.getInstance().get("user.", "autologon"));
            store.put("user.", "autologon", autologon ? "yes" : "no");
            // Each login value is put only when it differs from the stored one.
            if (!prefix.equals(store.get("login.", "prefix"))) {
                store.put("login.", "prefix", prefix);
            }
            if (!phone.equals(store.get("login.", "phone"))) {
                store.put("login.", "phone", phone);
            }
            if (!password.equals(store.get("login.", "password"))) {
                store.put("login.", "password", password);
            }
            if (autologon != autologonBefore) {
                store.put("user.", "autologon", autologon ? "yes" : "no");
            }
            // The user store's flush result is not checked; only the login flush decides the
            // message and the trace outcome.
            store.flush("user.");    		
            ActionHandle timer = tracer.begin(MainController.SESSION_STAT);
            if (!store.flush("login.")) {
                DialogHelper.showMessage(MainController.getInstance().getString(463));
                // On a failed flush, message 463 is shown and the timing is recorded as aborted
                // under welcome.login-to-rms.
                tracer.abort(timer, "welcome".concat(".").concat("login-to-rms"));
            }
            else {
                tracer.end(timer, "welcome".concat(".").concat("login-to-rms"));
            }
        }
        else {
            // A false flag means the server rejected the login; message 87 is shown.
            DialogHelper.showMessage(MainController.getInstance().getString(87));
        }
    }

	public final void onTimeout() {
	}

	public final void onError(long tickId) {
        // Any error for the login request shows the no-connection dialog; timeouts do nothing.
        DialogHelper.showNoConnection();
	}

	public final void onItemAdded(BaseItem item) {
	}

	public final void onItemRemoved(BaseItem item) {
        // Only the password field gets the too-short message: the phone field and any other item
        // leave fieldType at 0.
        int fieldType = 0;
        if (item == passwordField) {
            fieldType = 1;
        }
        if (item == phoneField) {
            fieldType = 0;
        }
        if (fieldType != 0) {
            PhoneValidator.showPasswordTooShort(item);
        }
	}
}
