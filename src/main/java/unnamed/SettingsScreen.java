/*
 * Builds the settings form from SettingsStore, Storage and RegionManager: language, regions, photo
 * messages, toggles, volume, images, Bluetooth mode, autologon and account. It writes all of it
 * back when onResult gets a command other than the language dialog's two. Until then, edits stay
 * on the widgets. Only the volume slider is applied live for preview, and onHide restores the
 * volume read at build time unless the save path has run. The custom-region row works with a
 * RegionChooser, and the chosen region comes back through setSource.
 */
package unnamed;

import java.util.Vector;

public final class SettingsScreen extends AbstractGameObject implements
SourceListener, ProgressListener, ResultCallback,
ListChangeListener {
  private SelectionGroup bluetoothGroup;
  private SelectionGroup photoGroup;
  private CheckBox cacheOption;
  private CheckBox historyOption;
  private CheckBox notifyOption;
  private CheckBox soundOption;
  private CheckBox imagesOption;
  private SliderComponent volumeSlider;
  private int volume;
  private CheckBox autologonOption;
  private WidgetContainer regionsPanel;
  private WidgetContainer customPanel;
  private ChoiceScreen customField;
  private RegionChooser customSelector;
  private WidgetContainer customItem;
  private final boolean embedded;
  private Widget focusOverride;
  private boolean firstShow = true;
  private WidgetContainer accountPanel;
  private ContactInfo customSource;
  private ChoiceScreen languageChoice;
  private String selectedLanguage;
  private CellItem exitChoice;
  private CellItem continueChoice;

  public SettingsScreen() {
    this(false);
  }

  public SettingsScreen(boolean embedded) {
    super("Settings", new WidgetContainer(new BoxLayoutManager(2)),
        false);

    this.embedded = embedded;

    Config.loadLanguages(true);
    // Without Bluetooth, the setting under key 3 is set to "3" before the form reads it.
    if (!BluetoothDiscovery.isAvailable()) {
      SettingsStore.getInstance().store(3L, "3", true);
    }
  }

  public final int getSlot() {
    return 301;
  }

  public final void buildContent() {
    final WidgetContainer panel = rootPane;
    panel.setScrollable(true);

    // The language picker appears only when Config has a list of languages.
    if (Config.languages != null) {
      panel.add(makeLabel(548));

      WidgetContainer languagePanel = new WidgetContainer(new BoxLayoutManager(2));
      languageChoice = DialogHelper.createChoiceList(this);
      languagePanel.addChild(DialogHelper.createFormItem(
          "", languageChoice, false, Platform.getInstance().getWidth() * 5 / 6));
      panel.add(languagePanel);
    }

    Widget label = makeLabel(321);

    panel.add(label);
    regionsPanel = new WidgetContainer(new BoxLayoutManager(2));
    panel.add(regionsPanel);

    CheckBox button;
    MainController appContext = MainController.getInstance();
    // The current-region box exists only when there is a current region, so regionsPanel holds two
    // or three check boxes before customPanel.
    if (RegionManager.getInstance().getCurrentRegion() != null) {
      button = new CheckBox(RegionManager.getInstance().getCurrentRegion()
          .toString());
      // onResult maps these tags back to regions by string comparison, so the two must stay in
      // step.
      button.setTag("common");
      button.addActionListener(this);

      // Each box starts checked when RegionManager already has a room in its slot: 8 for current,
      // 9 for home, 10 for custom.
      boolean selected = (RegionManager
          .getRoom(8) != null);
      button.setChecked(selected);

      styleForm(button);
      regionsPanel.addChild(button);
    }

    button = new CheckBox(RegionManager.getInstance()
        .getDeviceRegion().toString());
    button.setTag("home");
    button.addActionListener(this);
    boolean selected = (RegionManager
        .getRoom(9) != null);
    button.setChecked(selected);
    styleForm(button);
    regionsPanel.addChild(button);

    button = new CheckBox(appContext.getString(323));

    button.setTag("custom");
    button.addActionListener(this);
    ContactInfo region = RegionManager.getRoom(10);
    selected = (region != null);
    button.setChecked(selected);
    styleForm(button);
    regionsPanel.addChild(button);

    customPanel = new WidgetContainer(new BoxLayoutManager(2));

    customField = new ChoiceScreen(this);

    // The chooser starts from the stored custom region. Failing that, it uses the home region's
    // first child when home has rooms, then the current region's first child, then the home region
    // itself.
    ContactInfo source = null;
    if (region != null) {
      source = region;
    } else {
      ContactInfo home = RegionManager.getInstance().getDeviceRegion();
      if (home.hasRoom && home.children.size() > 0) {
        source = (ContactInfo) home.children.elementAt(0);
      }
      if (source == null) {
        ContactInfo current = RegionManager.getInstance().getCurrentRegion();
        if (current != null && current.children.size() > 0) {
          source = (ContactInfo) current.children.elementAt(0);
        } else {
          source = home;
        }
      }
    }
    customSource = source;
    customField.setDefaultText(source.toString());
    this.customSelector = new RegionChooser(1, source, this);

    customItem = DialogHelper
        .createFormItem("", customField, false, Platform.getInstance().getWidth() * 5 / 6);
    // The custom field is shown only while a custom region is stored; update adds or removes it
    // when the box is toggled.
    if (region != null) {
      customPanel.addChild(customItem);
    }
    regionsPanel.addChild(customPanel);

    if (Config.getBoolean("photo-message.enabled", true)) {
      panel.add(makeLabel(520));

      photoGroup = new SelectionGroup();
      RadioButton firstChoice = new RadioButton(MainController.getInstance()
          .getString(521));

      styleForm(firstChoice);
      firstChoice.setSelected(true);
      photoGroup.addItem(firstChoice);
      panel.add(firstChoice);

      RadioButton secondChoice = new RadioButton(MainController.getInstance().getString(522));
      styleForm(secondChoice);
      photoGroup.addItem(secondChoice);
      panel.add(secondChoice);

      SettingsStore.getInstance();
      // The second choice is preselected only when setting 24 equals "0"; onResult stores true
      // when the first choice is selected.
      boolean secondSelected = SettingsStore.getSetting(24L).equals("0");
      photoGroup.setSelectedItem(secondSelected ? secondChoice
          : firstChoice);
    }

    panel.add(makeLabel(314));

    cacheOption = new CheckBox(MainController.getInstance().getString(
        315));
    addOption(cacheOption, 7L);

    historyOption = new CheckBox(MainController.getInstance().getString(
        316));
    addOption(historyOption, 8L);

    notifyOption = new CheckBox(MainController.getInstance().getString(
        317));
    addOption(notifyOption, 9L);

    soundOption = new CheckBox(MainController.getInstance().getString(
        318));
    addOption(soundOption, 2L);

    panel.add(makeLabel(319));

    WidgetContainer adjusterPanel = new WidgetContainer(new BorderLayout());
    adjusterPanel.setFocusable(false);
    styleForm(adjusterPanel);

    volumeSlider = new SliderComponent();
    volumeSlider.enableDrag();
    volumeSlider.setFocusable(true);
    volumeSlider.setStepSmall();

    SliderComponent.setThumbImage(IconRegistry.getIcon(35));

    volumeSlider.setMinDefault();
    SettingsStore.getInstance();
    volume = SettingsStore.getInt(
        11L,
        1);

    volumeSlider.setMaxDefault();
    // Under RTL the slider is mirrored, so a stored volume of 3 shows as 7. onChanged and onResult
    // undo this with 10 minus the value.
    volumeSlider.setValue(MainController.rtlLayout ? 10 - volume : volume);
    volumeSlider.addListener(this);

    Widget smallIcon = new ScrollingLabel(IconRegistry
        .getIcon(49));
    smallIcon.setStyle(ThemeDefaults.plainStyle);
    smallIcon.setFocusStyle(ThemeDefaults.plainStyle);
    smallIcon.setPressedStyle(ThemeDefaults.plainStyle);

    Widget largeIcon = new ScrollingLabel(IconRegistry
        .getIcon(50));
    largeIcon.setStyle(ThemeDefaults.plainStyle);
    largeIcon.setFocusStyle(ThemeDefaults.plainStyle);
    largeIcon.setPressedStyle(ThemeDefaults.plainStyle);

    adjusterPanel.addChildWithConstraints("West", smallIcon);
    adjusterPanel.addChildWithConstraints("East", largeIcon);
    adjusterPanel.addChildWithConstraints("Center", volumeSlider);
    adjusterPanel.setLeadComponent(volumeSlider);
    panel.add(adjusterPanel);

    panel.add(makeLabel(320));
    imagesOption = new CheckBox(MainController.getInstance().getString(
        303));
    addOption(imagesOption, 12L);

    panel.add(makeLabel(305));

    bluetoothGroup = new SelectionGroup();
    RadioButton radio;
    radio = new RadioButton(MainController.getInstance().getString(306));
    styleForm(radio);
    bluetoothGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(MainController.getInstance().getString(307));
    styleForm(radio);
    bluetoothGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(MainController.getInstance().getString(308));
    styleForm(radio);
    bluetoothGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(MainController.getInstance().getString(309));
    styleForm(radio);
    bluetoothGroup.addItem(radio);
    panel.add(radio);

    SettingsStore.getInstance();
    int bluetoothMode = SettingsStore.getMode();
    // The stored mode is used as an index into these four buttons, and onResult saves the selected
    // index back as the mode, so their order matters.
    bluetoothGroup.select(bluetoothMode);

    panel.add(makeLabel(327));

    autologonOption = new CheckBox(MainController.getInstance().getString(
        303));

    styleForm(autologonOption);
    panel.add(autologonOption);

    String autologon = Storage.getInstance().get("user.",
        "autologon");
    // A missing autologon value counts as on, and any value other than "no" checks the box.
    if (autologon != null) {
      autologonOption.setChecked(!"no"
          .equals(autologon));
    } else {
      autologonOption.setChecked(true);
    }

    String token;
    // The account row is added only when the session token is non-empty.
    if ((token = MainController.getInstance()
        .getSessionToken()) != null && token.length() > 0) {
      accountPanel = new WidgetContainer();
      RichText account = new RichText();
      String record = MainController.getInstance().getString(
          456).concat(" ")
          .concat(token);
      account.appendText(record);
      account.getStyle().setMargin(4, 4, 4, 4);
      account.getStyle().setPadding(4, 4, 4, 4);
      account.setFocusable(true);
      accountPanel.addChild(account);
      panel.add(accountPanel);
    }

  }

  /**
   * Styles the box, adds it to the root pane and checks it from the boolean stored under key;
   * onResult writes the same key back.
   */
  private void addOption(CheckBox option, long key) {
    final WidgetContainer panel = rootPane;
    styleForm(option);
    panel.add(option);
    SettingsStore.getInstance();
    boolean value = SettingsStore.getBoolean(key);
    option.setChecked(value);
  }

  /**
   * Only the shown text changes here; onResult reads the region from customSelector itself.
   */
  public final void setSource(ContactInfo region) {
    String text = region.toString();

    customField.setDefaultText(text);
  }

  public final void onHide() {
    super.onHide();
    // firstShow is cleared only on onResult's save path. Leaving without saving therefore resets
    // the volume read in buildContent and undoes any slider preview.
    if (firstShow) {
      UpdateNotifier.getInstance().setVolume(volume);
    }
  }

  /**
   * Applies the slider value at once and plays a preview alert; under RTL, slider value 7 becomes
   * level 3.
   */
  public final void onChanged(int index, int mode, Object o) {
    int level = mode;
    if (MainController.rtlLayout) {
      level = 10
          - level;
    }
    UpdateNotifier.getInstance().setVolume(level);
    UpdateNotifier.getInstance().alert(0, false, true);
  }

  public final void update(ItemHolder event) {
    // Tapping the custom field remembers its row so getParent refocuses it, then opens the region
    // chooser.
    if (event.getPayload().equals(customField)) {
      focusOverride = customItem;
      new ShowScreenTask(customSelector, 0);
    }
    CheckBox option;
    if (event.getPayload() instanceof CheckBox
        && "custom".equals((option = (CheckBox) event.getPayload()).getTag())) {

      if (!option.isChecked()) {
        customPanel.removeAllChildren();
      } else {
        customPanel.addChild(customItem);
        // When the box is checked while no custom region is stored and the field still shows the
        // default source text, the event is passed on to the field.
        boolean clear = RegionManager
            .getRoom(10) == null
            && (customSource == null || customField.getText().equals(customSource
                .toString()));

        if (clear) {
          customField.update(event);
        }
      }

      customPanel.layoutAndRepaint();
    }
  }

  private static ScrollingLabel makeLabel(int textId) {
    ScrollingLabel label = new ScrollingLabel(MainController.getInstance()
        .getString(textId));
    label.setStyle(ThemeDefaults.sectionHeaderStyle);
    label.setRtl(MainController.rtlLayout);
    return label;
  }

  public final boolean isScrollable() {
    return true;
  }

  public final CellItem[] getLinks() {
    // Command 21 bound to this screen, followed by the shared back action.
    CellItem[] actions = new CellItem[2];
    actions[0] = new CellItem(21, 0, 1, this, (byte) 0);
    actions[1] = MenuListener.getBackAction();
    return actions;
  }

  public final void onResult(ItemHolder event, CellItem item) {
    Tracer tracer = MainController.getInstance().network.getTracer();

    ActionHandle action = tracer.begin(MainController.ACTION_STAT);
    // The dialog's continue command only logs and returns, so nothing is saved, though
    // selectedLanguage stays set.
    if (item == continueChoice) {
      tracer.end(action, "language-select.".concat("without-exit"));
      return;
    }
    // A pending language choice is stored and logged on both the exit path and the save path.
    if (selectedLanguage != null) {
      Storage.getInstance().put("user.", "selectedLanguage",
          selectedLanguage);

      String regionLanguage = MainController.getInstance().getRegionLanguage();

      tracer.end(action, "language-select.".concat(
          "user-defined.".concat(selectedLanguage)));

      if (regionLanguage != null) {
        tracer.end(action, "language-select.".concat(
            "region-language.".concat(regionLanguage).concat(".").concat(selectedLanguage)));
        tracer.end(action, "language-select.".concat(
            "language-region.".concat(selectedLanguage).concat(".").concat(regionLanguage)));
      }
    }
    // Exit leaves the app here, after the language has been stored but before any other setting is
    // saved.
    if (item == exitChoice) {
      tracer.end(tracer.begin(MainController.ACTION_STAT),
          "language-select.".concat("exit"));
      MainController.getInstance().midlet.exit();
      return;
    }
    // From here on this is the save path; clearing firstShow keeps onHide from undoing the new
    // volume.
    firstShow = false;
    SettingsStore store = SettingsStore.getInstance();
    // The old mode must be read before key 3 is overwritten, so the change test below can compare
    // against it.
    int oldMode = SettingsStore.getMode();
    int selectedMode = bluetoothGroup.getSelectedIndex();
    String mode = String.valueOf(selectedMode);

    store.store(3L, mode, true);
    // A disabled mode stops discovery and a changed mode restarts it. An unchanged mode refreshes
    // server data only when network state 0 is 2.
    if (!SettingsStore.isModeEnabled()) {
      BluetoothDiscovery.stop();
    } else if (SettingsStore.getMode() != oldMode) {
      BluetoothDiscovery.restart(SettingsStore.getMode());
    } else if (MainController.getInstance().network.getState((byte) 0) == 2) {
      ServerRequests.refresh();
    }
    if (photoGroup != null) {
      int selectedIndex = photoGroup.getSelectedIndex();
      store.putBoolean(24L,
          selectedIndex == Integer.parseInt("0"));
    }

    store.putBoolean(7L, cacheOption.isChecked());
    store.putBoolean(8L, historyOption.isChecked());
    store.putBoolean(9L, notifyOption.isChecked());
    store.putBoolean(2L, soundOption.isChecked());

    int newVolume = volumeSlider.getValue();
    if (MainController.rtlLayout) {
      newVolume = 10 - newVolume;
    }
    UpdateNotifier.getInstance().setVolume(newVolume);

    store.putBoolean(12L, imagesOption.isChecked());
    if (regionsPanel != null) {

      Widget child;
      Vector regions = new Vector();
      // The region list is rebuilt from the checked boxes alone; if none is checked,
      // replaceRegions gets an empty Vector.
      for (int i = 0; i < regionsPanel.getChildCount(); i++) {
        if ((child = regionsPanel.getChild(i)) instanceof CheckBox) {
          CheckBox option = (CheckBox) child;
          if (option.isChecked()) {
            String regionCode = child.getTag();
            if (regionCode.equals("common")) {
              ContactInfo region = RegionManager.getInstance()
                  .getCurrentRegion();
              if (region != null) {
                regions.addElement(region);
              }
            } else if (regionCode.equals("home")) {
              ContactInfo region = RegionManager.getInstance()
                  .getDeviceRegion();
              if (region != null) {
                regions.addElement(region);
              }
            } else if (regionCode.equals("custom")) {
              // A custom region with a blank name is dropped.
              ContactInfo region = customSelector.getSelectedRegion();
              if (region != null
                  && !MessageFormatter.isBlank(region.name)) {
                regions.addElement(region);
              }
            }
          }
        }
      }

      RegionManager.getInstance().replaceRegions(regions);
    }
    Storage.getInstance().put("user.",
        "autologon", autologonOption.isChecked() ? "yes"
            : "no");
    // Saving and popping this screen come last, after every value has been put.
    store.save();
    MainController.getInstance().view.popScreens(1);
  }

  public final Widget getParent() {
    final WidgetContainer panel = rootPane;
    // Focus goes first to the custom row after a chooser visit, then to the first focusable region
    // box when embedded, and otherwise to the first focusable item of the whole form.
    if (focusOverride != null) {
      return focusOverride;
    }
    if (embedded) {
      return regionsPanel.findFocusableChild();
    }

    else {
      return panel.findFocusableChild();
    }
  }

  private static void styleForm(Widget item) {
    item.setStyleClass("LineFormItem");
    item.setStyle(ThemeDefaults.rowStyle);
    item.setFocusStyle(ThemeDefaults.rowFocusStyle);
    item.setPressedStyle(ThemeDefaults.rowPressStyle);
    item.setRtl(MainController.rtlLayout);
  }

  public final void selectionChanged(int rowId, int progress) {
    String regionLanguage = Config.getLanguageCode(languageChoice.getSelectedValue());

    String currentLanguage = MainController.getInstance().getLocale();
    // Picking the current locale does nothing. Any other language is remembered, and a dialog
    // offers exit or continue, whose answer arrives in onResult.
    if (!regionLanguage.equals(currentLanguage)) {
      selectedLanguage = regionLanguage;

      exitChoice = new CellItem(8, 0, this);
      continueChoice = new CellItem(23, 1, this);

      CellItem[] commands = new CellItem[] { exitChoice, continueChoice };
      String message = MainController.getInstance().getString(550);
      DialogHelper.showDialog(message, commands);
    }
  }
}
