package unnamed;

public class LoginForm extends LoginScreen implements ItemListener2, TickListener { 
    private final Tracer messages;
    private WidgetContainer formPanel;
    private BaseScreen submitButton;
    private WidgetContainer actionPanel;
    private BaseItem passwordField;
    private CheckBox autologonCheckbox;
    private boolean submitting;
    private BaseScreen linkButton;

    private static Class shellClass;

    LoginForm() {
        super("Login", new WidgetContainer(new BoxLayoutManager(2)));	
        this.submitting = false;
        this.messages = MainController.getInstance().network.getTracer();
    }

    public final int getSlot() {
        return 74;
    }

    public final Widget getParent() {
        if (phoneSuggestion.getSelectedDir() == RegionManager.EMPTY) {
            return ((Widget)countrySelector).getFocusTarget();
        }
        else if (MessageFormatter.isEmpty(phoneField.getText())) {
            return layout;
        }
        else if (!MessageFormatter.isEmpty(passwordField.getText())) {
            return formPanel;
        }
        else {
            return actionPanel;
        }
    }

    public final void initComponents() {
        super.initComponents();
        MainController controller = MainController.getInstance();
        PropertyStore store = Storage.getInstance();
        Widget label;
        (label= new ScrollingLabel(controller.getString(75))).setStyle(new Style(ThemeDefaults.transparentTextStyle));
        label.getStyle().setFont(FontManager.getFont(2));
        sprite.addChild(label);
        BaseItem item;
        (item = DialogHelper.createTextBox(controller.getString(76))).getStyle().setFont(FontManager.getFont(0));
        sprite.addChild(item);
        passwordField = DialogHelper.createEmptyTextBox();
        passwordField.setTitle(controller.getString(77));
        passwordField.setMaxLength(PhoneValidator.maxLength(1));
        passwordField.setMinLength(PhoneValidator.minLength(1));
        passwordField.setConstraints(327682);
        passwordField.setItemListener(this);
        actionPanel = DialogHelper.createFormItem(controller.getString(77), passwordField, true, LoginScreen.panelHeight);
        sprite.addChild(DialogHelper.createFormItem(controller.getString(325), countrySelector, true, LoginScreen.panelHeight));   
        sprite.addChild(buildLayout(false, false));
        phoneField.setItemListener(this);
        sprite.addChild(actionPanel);
        if (store.get("user.", "autologon") == null) {
            store.put("user.", "autologon", "yes");
        }
        autologonCheckbox = new CheckBox(controller.getString(78));
        autologonCheckbox.setChecked("yes".equals(store.get("user.", "autologon")));
        autologonCheckbox.setFocusStyle(ThemeDefaults.rowFocusStyle); // the theme's focused check box draws white text on no background
        sprite.addChild(DialogHelper.createRow(autologonCheckbox, false));
        formPanel = new WidgetContainer(new FlowLayout());
        formPanel.setFullWidth(true);
        formPanel.setStyleClass("MultiLineFormButtonContainer");
        formPanel.setStyle(ThemeDefaults.spinnerStyle);  
        formPanel.setFocusStyle(ThemeDefaults.spinnerFocusStyle);  
        formPanel.setPressedStyle(ThemeDefaults.spinnerAltStyle);  
        submitButton = DialogHelper.createList(controller.getString(80));
        submitButton.setFullWidth(true);
        formPanel.addChild(submitButton);
        formPanel.setParent(submitButton);   
        sprite.addChild(formPanel);
        submitButton.setListener(this);   
        WidgetContainer actions;	
        ( actions = new WidgetContainer(new FlowLayout())).setStyleClass("MultiLineFormButtonContainer"); 
        actions.setStyle(new Style(ThemeDefaults.spinnerStyle));  
        actions.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));  
        actions.setPressedStyle(new Style(ThemeDefaults.spinnerAltStyle));  
        (linkButton = new BaseScreen(controller.getString(79))).setStyleClass("Link");  
        linkButton.setStyle(new Style(ThemeDefaults.linkStyle));   
        linkButton.setFocusStyle(new Style(ThemeDefaults.selectionStyle));
        linkButton.setPressedStyle(new Style(ThemeDefaults.selectionFocusStyle));    
        linkButton.setListener(this);   
        actions.addChild(linkButton); 
        actions.setParent(linkButton);
        sprite.addChild(actions); 
        sprite.setExpandY(true);
    }
    
    protected final void onPrefixChanged(String s) {
        String password = Storage.getInstance().get("login.","password");    
        if (s.length() > 0) {
            passwordField.setText(password);
        }
        else {
            passwordField.setText("");
        }
    }

    public final void update(ItemHolder event) {		
        super.update(event);
        if (event.isCancelled()) {
            return;
        }
        else { 
            if (linkButton.equals(event.getTarget())) {
                new ShowScreenTask(new LinkScreen());
                return;
            }
            if (!phoneField.isValid() && (event.getPayload().equals(submitButton) || layout.containsPoint(event.getStart(),event.getEnd()))) {
                CellItem okCommand = new CellItem(4,0,this);
                DialogHelper.showDialog(MainController.getInstance().getString(453),new CellItem[] { okCommand });
                return;
            }
            if (event.getPayload().equals(submitButton)) {
                if (submitting) return;   
                submitting = true;
                String prefix = getPhoneNumber();
                String phone = phoneField.getText(); 
                String password = passwordField.getText();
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
                        store.put("login.", "passSalted", Config.hashPassword(key, password));
                    }
                    store.flush("login.");
                }
                if (PhoneValidator.validate(0, phoneField) && PhoneValidator.validate(1, passwordField)) {
                    String sign = Config.hashPassword(key,password);
                    ServerRequests.sendLoginRequest(5, new String[]{key, sign, phoneSuggestion.getSelectedDir().name}, this);
                }
                submitting = false;
                return;
            }
        }
    }

    public final boolean canHandle(int i) {
        if (i == 2) {
            ((CardSwitcher)MainController.getInstance().view.getCurrentScreen()).selectPanelClass( shellClass == null ? (shellClass = loadClass("unnamed.RegistrationForm")) : shellClass);
            return true;
        }
        else {
            return false;
        }
    }
    
    public final void reportError(ContactInfo regs, String code, String phone) {
       countrySelector.setText(regs.toString());
       phoneSuggestion.setSource(regs);
       headerBox.setText("+".concat(code));
       phoneField.setText(phone);
    }    

    public final void onMessage(Long requestId, Object[] result) { 
        if (((Boolean)result[0]).booleanValue()) {
            String prefix = getPhoneNumber();
            String phone = phoneField.getText(); 
            String password = passwordField.getText();   
            boolean autologon = autologonCheckbox.isChecked();
            Storage store = Storage.getInstance();
            boolean autologonBefore = "yes".equals(Storage.getInstance().get("user.", "autologon"));
            store.put("user.", "autologon", autologon ? "yes" : "no");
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
            store.flush("user.");    		
            ActionHandle timer = messages.begin(MainController.SESSION_STAT);
            if (!store.flush("login.")) {
                DialogHelper.showMessage(MainController.getInstance().getString(463));
                messages.abort(timer, "welcome".concat(".").concat("login-to-rms"));
            }
            else {
                messages.end(timer, "welcome".concat(".").concat("login-to-rms"));
            }
        }
        else {
            DialogHelper.showMessage(MainController.getInstance().getString(87));
        }
    }

	public final void onTimeout() {
	}

	public final void onError(long tickId) {
        DialogHelper.showInfo();
	}

	public final void onItemAdded(BaseItem item) {
	}

	public final void onItemRemoved(BaseItem item) {
        int i = 0;
        if (item == passwordField) {
            i = 1;
        }
        if (item == phoneField) {
            i = 0;
        }
        if (i != 0) {
            PhoneValidator.register(item);
        }
	}

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
