/*
 * Builds and runs a registration form with nick, gender, birthday, country, city and phone fields,
 * plus an optional language selector and user-agreement links. It validates the input, sends it as
 * a network request and handles the reply. initComponents builds the widgets into the inherited
 * rootPane. register snapshots the selected country once, and update routes clicks: links open
 * URLs and the submit button runs validation, then doRegistration. The submitting flag blocks
 * repeated submits until onMessage, onTimeout, onError or a failed send clears it. Statistics go
 * to the tracer under the string constants and ad hoc event names.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class RegistrationForm extends LoginScreen implements Keyed, ProgressListener, TickListener {

  /**
   * Outcome events for a sent request, recorded against resultHandle by onMessage, onTimeout and
   * onError.
   */
  private static final String answerSuccess = "answer." + "success";
  private static final String answerExist = "answer." + "exist";
  private static final String answerWrongPhone = "answer." + "wrong-phone";
  private static final String answerTimeout = "answer." + "timeout";
  private static final String answerError = "answer." + "error";

  /**
   * Validation events: the first failing check in update is recorded, or success when all pass.
   */
  private static final String validationSuccess = "validation." + "success";
  private static final String validationNick = "validation." + "nick";
  private static final String validationGender = "validation." + "gender";
  private static final String validationAge = "validation." + "age";
  private static final String validationCity = "validation." + "city";
  private static final String validationPhone = "validation." + "phone";

  private final Tracer tracer = MainController.getInstance().network.getTracer();

  private WidgetContainer nickRow;
  private BaseScreen submitButton;
  private ChoiceScreen genderChoice;
  private DatePickerScreen birthdayField;
  /**
   * Begun in register; at submit it receives whether each prefilled value was kept, and after any
   * reply it receives "process".
   */
  private ActionHandle statsHandle;
  private BaseScreen termsLink;
  private BaseScreen privacyLink;
  /**
   * Begun in doRegistration just before the request; replies, timeouts and errors end or abort it.
   */
  private ActionHandle resultHandle;
  private BaseScreen2 progress;
  /**
   * Returned by getParent. It starts as the nick row and becomes the country selector's parent
   * once that selector is clicked.
   */
  private Widget currentForm;
  private ChoiceScreen languageSelector;
  /**
   * Stays null until the language selector changes; null means the default language is sent.
   */
  private String selectedLanguage;
  /**
   * Created only after a successful registration with a chosen language; onResult compares it by
   * identity.
   */
  private CellItem exitCommand;
  private CellItem withoutExitCommand;

  /**
   * nick, birthdayDate and country hold the values offered before editing; submit compares the
   * fields against them. phone and city are kept at send time for storing on success.
   */
  private String nick;
  private int[] birthdayDate;
  private ContactInfo country;
  private boolean countryLoaded;
  private String phone;
  private String city;

  /**
   * Set by a submit that passes validation; cleared on any reply, timeout, error or send failure.
   */
  private boolean submitting = false;
  private BaseItem nickField;
  private BaseItem cityField;

  public RegistrationForm() {
    super("Registration", new WidgetContainer(new BoxLayoutManager(2)));
  }

  public final int getSlot() {
    return 54;
  }

  /**
   * Touch screens without navigation keys get no parent; otherwise the form last marked current is
   * returned.
   */
  public final Widget getParent() {
    if (Platform.getInstance().isTouchScreen() && !Platform.hasNavigationKeys()) {
      return null;
    }

    return currentForm;
  }

  public final void initComponents() {
    final WidgetContainer content = rootPane;
    super.initComponents();

    MainController controller = MainController.getInstance();

    Widget formLabel = new ScrollingLabel(controller.getString(55));
    formLabel.setStyle(new Style(ThemeDefaults.transparentTextStyle));
    formLabel.getStyle().setFont(FontManager.getFont(2));
    content.addChild(formLabel);

    BaseItem infoBlock = DialogHelper.createTextBox(controller.getString(56));
    infoBlock.getStyle().setFont(FontManager.getFont(0));
    content.addChild(infoBlock);

    // The selector appears only when the config flag, which defaults to true, is on and loading
    // leaves a language list.
    if (Config.getBoolean("language-selector.show-in-registration", true)) {
      Config.loadLanguages(true);
      if (Config.languages != null) {
        languageSelector = DialogHelper.createChoiceList(this);
        WidgetContainer languageField = DialogHelper.createFormItem(controller.getString(548), languageSelector, true, LoginScreen.fieldWidth);
        content.addChild(languageField);
      }
    }

    nickField = DialogHelper.createEmptyTextBox();
    nickField.setTitle(controller.getString(38));

    int maxNickLength = PhoneValidator.maxLength(2);
    nickField.setMaxLength(maxNickLength);
    // Nick source order: stored friendly name, then the Bluetooth friendly name (stored if
    // non-empty), then a localized default when simple registration allows it. The result is cut
    // to the limit: a 12-character name with limit 10 keeps its first 10. Any throwable is
    // swallowed so the form still builds, leaving the field unfilled.
    try {
      String storedNick = Storage.getInstance().get("user.", "friendlyName");
      if (MessageFormatter.isBlank(storedNick)) {
        nick = BluetoothDiscovery.getFriendlyName();
        if (!nick.equals("")) {
          Storage.getInstance().put("user.", "friendlyName", nick);
        }
      } else {
        nick = storedNick;
      }
      if (Config.getBoolean("simple-registration.nick", true) && MessageFormatter.isBlank(nick)) {
        nick = controller.getString(592);
      }
      nick = nick.length() <= maxNickLength ? nick : nick.substring(0, maxNickLength);
      nickField.setText(nick);
    } catch (Throwable ignore) {
    }

    nickRow = DialogHelper.createFormItem(controller.getString(38), nickField, true, LoginScreen.fieldWidth);
    currentForm = nickRow;
    content.addChild(nickRow);

    Vector items = new Vector();
    items.addElement(controller.getString(41));
    items.addElement(controller.getString(42));
    genderChoice = new ChoiceScreen(controller.getString(34), controller.getString(32), items);

    WidgetContainer genderField = DialogHelper.createFormItem(controller.getString(34), genderChoice, false, LoginScreen.fieldWidth);
    content.addChild(genderField);

    // The default birthday is today's month and day, at least 14 years back: a configured age of
    // 12 becomes 14, and the default 16 gives the current year minus 16. The array is kept for the
    // comparison at submit.
    int defaultAgeYears = Math.max(14, Config.getInt("registration.default-age", 16));
    int defaultYear = Config.currentYear - defaultAgeYears;
    birthdayDate = new int[]{defaultYear, Config.currentMonth, Config.currentDay};
    birthdayField = new DatePickerScreen(birthdayDate);

    WidgetContainer birthdayItem = DialogHelper.createFormItem(controller.getString(36), birthdayField, true, LoginScreen.fieldWidth);
    content.addChild(birthdayItem);

    WidgetContainer countryItem = DialogHelper.createFormItem(controller.getString(325), countrySelector, false, LoginScreen.fieldWidth);
    content.addChild(countryItem);

    cityField = DialogHelper.createEmptyTextBox();
    cityField.setTitle(controller.getString(35));
    cityField.setMaxLength(PhoneValidator.maxLength(3));

    // The city is prefilled from the value stored after a previous successful registration.
    String cachedCity = Storage.getInstance().get("user.", "city");
    cityField.setText(cachedCity);

    WidgetContainer cityItem = DialogHelper.createFormItem(controller.getString(35), cityField, true, LoginScreen.fieldWidth);
    content.addChild(cityItem);

    content.addChild(buildLayout(false, true));

    Widget agreementBlock = DialogHelper.createTextBox(controller.getString(57));
    content.addChild(agreementBlock);

    // The agreement links come before the submit button when ua.before-registration is on, and
    // after it otherwise; they are absent when ua.enable is off.
    boolean showUserAgreement = Config.getBoolean("ua.enable", true);
    boolean showUaBefore = Config.getBoolean("ua.before-registration", false);

    if (showUserAgreement && showUaBefore) {
       addLinkSection();
    }

    WidgetContainer buttonWrapper = new WidgetContainer(new FlowLayout());
    buttonWrapper.setStyleClass("MultiLineFormButtonContainer");
    // Each state style gets spacing 5 at index 1 on its own Style object, built from the spinner
    // theme style.
    Style buttonStyle = new Style(ThemeDefaults.spinnerStyle);
    buttonStyle.setSpacing(1, 5);
    buttonWrapper.setStyle(buttonStyle);
    Style focusButtonStyle = new Style(ThemeDefaults.spinnerFocusStyle);
    focusButtonStyle.setSpacing(1, 5);
    buttonWrapper.setFocusStyle(focusButtonStyle);
    Style altButtonStyle = new Style(ThemeDefaults.spinnerAltStyle);
    altButtonStyle.setSpacing(1, 5);
    buttonWrapper.setPressedStyle(altButtonStyle);

    submitButton = DialogHelper.createButton(controller.getString(58));
    buttonWrapper.setLeadComponent(submitButton);
    buttonWrapper.addChild(submitButton);
    content.addChild(buttonWrapper);

    submitButton.addActionListener(this);

    if (showUserAgreement && !showUaBefore) {
      addLinkSection();
    }

    content.setExpandY(true);
  }

  /**
   * Reselecting the same entry is ignored; otherwise the chosen entry's language code replaces
   * selectedLanguage.
   */
  public final void selectionChanged(int prev, int cur) {
    if (prev == cur) {
      return;
    }

    selectedLanguage = Config.getLanguageCode(languageSelector.getSelectedValue());
  }

  /**
   * Adds the agreement text with the terms link in one box, then the privacy link in its own
   * wrapper. Both links send clicks to update, which opens their URLs.
   */
  private void addLinkSection() {
    final WidgetContainer content = rootPane;
    MainController controller = MainController.getInstance();

    Widget agreementLine = DialogHelper.createTextBox(controller.getString(60));
    agreementLine.setStyle(ThemeDefaults.transparentTextStyle);
    agreementLine.setFocusStyle(ThemeDefaults.transparentTextStyle);
    agreementLine.setPressedStyle(ThemeDefaults.transparentTextStyle);

    WidgetContainer termsWrapper = new WidgetContainer(new FlowLayout());
    termsWrapper.setStyleClass("MultiLineFormButtonContainer");
    termsWrapper.setStyle(new Style(ThemeDefaults.spinnerStyle));
    termsWrapper.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));
    termsWrapper.setPressedStyle(new Style(ThemeDefaults.spinnerAltStyle));

    termsLink = new BaseScreen(controller.getString(59));
    termsLink.setStyleClass("Link");
    termsLink.setStyle(new Style(ThemeDefaults.linkStyle));
    termsLink.setFocusStyle(new Style(ThemeDefaults.selectionStyle));
    termsLink.setPressedStyle(new Style(ThemeDefaults.selectionFocusStyle));
    termsLink.addActionListener(this);
    termsWrapper.addChild(termsLink);
    termsWrapper.setLeadComponent(termsLink);

    WidgetContainer privacyWrapper = new WidgetContainer(new FlowLayout());
    privacyWrapper.setStyleClass("MultiLineFormButtonContainer");
    privacyWrapper.setStyle(new Style(ThemeDefaults.spinnerStyle));
    privacyWrapper.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));
    privacyWrapper.setPressedStyle(new Style(ThemeDefaults.spinnerAltStyle));

    privacyLink = new BaseScreen(controller.getString(470));
    privacyLink.setStyleClass("Link");
    privacyLink.setStyle(new Style(ThemeDefaults.linkStyle));
    privacyLink.setFocusStyle(new Style(ThemeDefaults.selectionStyle));
    privacyLink.setPressedStyle(new Style(ThemeDefaults.selectionFocusStyle));
    privacyLink.addActionListener(this);
    privacyWrapper.addChild(privacyLink);
    privacyWrapper.setLeadComponent(privacyLink);

    WidgetContainer agreementContainer = new WidgetContainer(new BoxLayoutManager(2));
    agreementContainer.setStyleClass("MultiLineFormItemOdd");
    agreementContainer.setStyle(ThemeDefaults.comboStyle);
    agreementContainer.setFocusStyle(ThemeDefaults.comboStyle);
    agreementContainer.setPressedStyle(ThemeDefaults.comboStyle);
    agreementContainer.addChildAt(0, agreementLine);
    agreementContainer.addChildAt(1, termsWrapper);
    agreementContainer.setLeadComponent(termsWrapper);
    content.addChild(agreementContainer);

    content.addChild(privacyWrapper);
  }

  /**
   * Each call begins a new statsHandle, but only the first call snapshots the selected country. It
   * ends the handle with the country's name or aborts it when no region is selected.
   */
  public final void register() {
    super.register();

    statsHandle = tracer.begin(MainController.REGISTRATION_STAT);

    if (!countryLoaded) {
      country = regionChooser.getSelectedRegion();
      if (country != null) {
        tracer.end(statsHandle, "country." + country.name);
      } else {
        tracer.abort(statsHandle, "country." + "null");
      }
      countryLoaded = true;
    }
  }

  /**
   * Cancelled events are ignored. Link clicks return after opening their URL, so they never reach
   * the submit logic or the superclass.
   */
  public final void update(ItemHolder event) {
    if (event.isCancelled()) {
      return;
    }

    if (event.getPayload().equals(termsLink)) {
      Config.openLink(MainController.getUaUrl(), false);
      return;
    } else if (event.getPayload().equals(privacyLink)) {
      Config.openLink(MainController.getPrivacyUrl(), false);
      return;
    }

    // With an invalid phone, a submit click or a click over the command bar only shows a dialog
    // and returns.
    if (!phoneField.isValid() && (submitButton.equals(event.getTarget()) ||
        Widget2.isOverCommandBar(event.getX(), event.getY()))) {
      DialogHelper.showDialog(MainController.getInstance().getString(453), new CellItem[]{null});
      return;
    }

    // A second click while a request is in flight does nothing.
    if (submitButton.equals(event.getTarget())) {
      if (submitting) {
        return;
      }
      submitting = true;

      boolean showMessage = true;
      // The checks run in the order shown and stop at the first failure, which alone is recorded.
      ActionHandle statHandle = tracer.begin(MainController.REGISTRATION_STAT);
      // Validation rule ids: 2 nick, 10 gender, 11 age, 3 city, 0 phone.
      if (!PhoneValidator.validate(2, nickField)) {
        tracer.end(statHandle, validationNick);
      } else if (!PhoneValidator.validate(10, genderChoice)) {
        tracer.end(statHandle, validationGender);
      } else if (!PhoneValidator.validate(11, birthdayField)) {
        tracer.end(statHandle, validationAge);
      } else if (!PhoneValidator.validate(3, cityField)) {
        tracer.end(statHandle, validationCity);
      } else if (!PhoneValidator.validate(0, phoneField)) {
        tracer.end(statHandle, validationPhone);
      } else {
        // Each field is compared with the value offered before editing; "yes" means the offered
        // value was kept.
        if (nickField.getText().equals(nick)) {
          tracer.end(statsHandle, "nick." + "yes");
        } else {
          tracer.end(statsHandle, "nick." + "no");
        }
        if (Config.isSameDate(birthdayField.getDate(), birthdayDate)) {
          tracer.end(statsHandle, "birthday." + "yes");
        } else {
          tracer.end(statsHandle, "birthday." + "no");
        }
        if (regionChooser.getSelectedRegion().equals(country)) {
          tracer.end(statsHandle, "country." + "yes");
        } else {
          tracer.end(statsHandle, "country." + "no");
        }
        // "yes" here means the language selector was left unchanged; this block runs only when a
        // language list was loaded.
        if (Config.languages != null) {
          if (selectedLanguage == null) {
            tracer.end(statsHandle, "language-selector." + "yes");
          } else {
            tracer.end(statsHandle, "language-selector." + "no");
          }
          tracer.end(statsHandle, "country." + "reg." + (country != null ? country.name : "null"));
        }

        showMessage = false;
        tracer.end(statHandle, validationSuccess);
        // Index 0 is the first gender entry added, string 41.
        boolean isMale = genderChoice.getSelectedIndex() == 0;

        // A user-chosen language is recorded, twice more combined with the session token when one
        // exists, and stored for later.
        if (selectedLanguage != null) {
          String countryCode = MainController.getInstance().getSessionToken();
          tracer.end(resultHandle, "welcome-page." + "user-defined." + selectedLanguage);

          if (countryCode != null) {
            tracer.end(resultHandle, "welcome-page." + "region-language." + countryCode + "." + selectedLanguage);
            tracer.end(resultHandle, "welcome-page." + "language-region." + selectedLanguage + "." + countryCode);
          }

          Storage.getInstance().put("user.", "selectedLanguage", selectedLanguage);
        }

        doRegistration(nickField.getText(), cityField.getText(), isMale, birthdayField.getDate(), phoneField.getText());
      }

      // showMessage is still true only when validation failed, so the flag is released for another
      // try. After a send it stays set until the reply handlers clear it.
      if (showMessage) {
        submitting = false;
      }
      return;
    } else if (event.getPayload().equals(countrySelector)) {
      // Clicking the country selector makes its row the current form before the superclass handles
      // the event.
      currentForm = countrySelector.getParent();
    }

    super.update(event);
  }

  /**
   * The request with id 1 carries three arguments. The first is strings: the prefix joined with
   * the phone, then nick, city, language and country name. The second is birthday year, month and
   * day as Longs, and the third is a Boolean that is true for male.
   */
  private void doRegistration(String nick, String city, boolean isMale, int[] birthday, String phone) {
    this.phone = phone;
    this.city = city;
    MainController controller = MainController.getInstance();
    progress = DialogHelper.createWaitForm(controller.getString(71), null);
    String countryCode = regionChooser.getSelectedRegion().name;
    String language = selectedLanguage != null ? selectedLanguage : Config.getDefaultLanguage();

    Object[] args = new Object[3];
    args[0] = new String[]{getPrefix() + phone, nick, city, language, countryCode};
    args[1] = new Long[]{new Long(birthday[0]), new Long(birthday[1]), new Long(birthday[2])};
    args[2] = new Boolean(isMale);

    try {
      resultHandle = tracer.begin(MainController.REGISTRATION_STAT);
      controller.network.sendRequest(new Long(1), args, this);

      tracer.end(resultHandle, "cell");
      tracer.end(resultHandle, "reg." + "locale." + language);
      tracer.end(resultHandle, "reg." + "language." + controller.getLocale());

      // The wait form is shown only after the send call returns without throwing.
      DialogHelper.showScreen(progress, false);
      if (MainController.languageChanged) {
        MainController.getInstance().savePreviousLanguage();
      }
    } catch (Throwable t) {
      // A failed send frees the submit button again and removes the wait form.
      submitting = false;
      progress.dispose();
    }
  }

  /**
   * The wait form is disposed first in every case. The first response element, narrowed to a byte,
   * selects the outcome, and every branch ends with submitting cleared and "process" recorded on
   * statsHandle.
   */
  public final void onMessage(Long requestId, Object[] response) {
    progress.dispose();

    MainController controller = MainController.getInstance();
    CardSwitcher view = (CardSwitcher) MainController.getInstance().view.getCurrentScreen();
    final byte code = (byte) ((Long) response[0]).longValue();

    switch (code) {
      // registered.
      case 0:
      case 3:
        // Codes 0 and 3 both count as success: login prefix, phone, city and the registered flag
        // are stored, and the form switches to the login panel filled with them. Only the login
        // section is flushed; a failed flush shows a message.
        PropertyStore storage = Storage.getInstance();
        String prefix = getPrefix();
        storage.put("login.", "prefix", prefix);
        storage.put("login.", "phone", phone);
        storage.put("user.", "city", city);
        storage.put("user.", "registered", "yes");

        view.selectPanelClass(LoginForm.class);
        saveLogin(prefix);

        ActionHandle statSave = tracer.begin(MainController.SESSION_STAT);
        if (!Storage.getInstance().flush("login.")) {
          DialogHelper.showMessage(controller.getString(463));
          tracer.abort(statSave, "reg." + "login-to-rms");
        } else {
          tracer.end(statSave, "reg." + "login-to-rms");
        }
        tracer.end(resultHandle, answerSuccess);

        // With a chosen language, a dialog offers the two commands that onResult tells apart.
        if (selectedLanguage != null) {
          exitCommand = new CellItem(8, 0, this);
          withoutExitCommand = new CellItem(23, 1, this);
          CellItem[] commands = new CellItem[]{
            exitCommand,
            withoutExitCommand
          };

          DialogHelper.showDialog(MainController.getInstance().getString(550), commands);
        }

        DialogHelper.showMessage(controller.getFormattedString(68, new String[]{prefix + phone}));
        break;
      // wrong phone number.
      case 1:
        tracer.end(resultHandle, answerWrongPhone);
        Widget2.vibrate();
        DialogHelper.showMessage(controller.getString(70));
        break;
      // already exist.
      case 2:
        // An existing account stores the login and switches to login, but leaves city and the
        // registered flag unchanged.
        prefix = getPrefix();
        Storage.getInstance().put("login.", "prefix", prefix);
        Storage.getInstance().put("login.", "phone", phone);
        tracer.end(resultHandle, answerExist);

        view.selectPanelClass(LoginForm.class);
        saveLogin(prefix);
        DialogHelper.showMessage(controller.getString(69));
        break;
      // unknown.
      default:
        DialogHelper.showError();
        break;
    }

    // Runs after every branch, including unknown codes.
    submitting = false;
    tracer.end(statsHandle, "process");
  }

  /**
   * The exit command records its event and calls retry on the controller; the other command only
   * records.
   */
  public final void onResult(ItemHolder event, CellItem item) {
    super.onResult(event, item);

    Tracer tracer = MainController.getInstance().network.getTracer();
    ActionHandle statHandle = tracer.begin(MainController.ACTION_STAT);
    if (item == withoutExitCommand) {
      tracer.end(statHandle, "welcome-page." + "without-exit");
    } else if (item == exitCommand) {
      statHandle = tracer.begin(MainController.ACTION_STAT);
      tracer.end(statHandle, "welcome-page." + "exit");
      MainController.getInstance().retry();
    }
  }

  /**
   * Only RIGHT is handled here: it switches to the login panel and consumes the key.
   */
  public final boolean handleKeyPress(int keyCode) {
    switch (keyCode) {
      case Canvas.RIGHT:
        ((CardSwitcher) MainController.getInstance().view.getCurrentScreen()).selectPanelClass(LoginForm.class);
        return true;
    }

    return false;
  }

  /**
   * Finds the panel named "Login" on the current screen, expects it to be a LoginForm, and fills
   * it with the region, prefix and saved phone.
   */
  private void saveLogin(String prefix) {
    LoginForm loginForm = (LoginForm) ((CardSwitcher) MainController.getInstance().view.getCurrentScreen()).findPanelByName("Login");
    loginForm.showLogin(regionChooser.getSelectedRegion(), prefix, phone);
    loginForm.updateWidth();
  }

  /**
   * Same cleanup as onError: disposes the wait form, aborts resultHandle, frees submit and shows
   * no connection.
   */
  public final void onTimeout() {
    progress.dispose();
    tracer.abort(resultHandle, answerTimeout);
    submitting = false;
    DialogHelper.showNoConnection();
  }

  public final void onError(long tick) {
    progress.dispose();
    tracer.abort(resultHandle, answerError);
    submitting = false;
    DialogHelper.showNoConnection();
  }
}
