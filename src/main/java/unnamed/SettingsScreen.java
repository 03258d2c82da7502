package unnamed;

import java.util.Vector;

public final class SettingsScreen extends AbstractGameObject implements
SourceListener, ProgressListener, ResultCallback,
ListChangeListener {
  private SelectionGroup messageGroup;
  private SelectionGroup photoGroup;
  private CheckBox cacheOption;
  private CheckBox historyOption;
  private CheckBox notifyOption;
  private CheckBox soundOption;
  private CheckBox imagesOption;
  private SliderComponent listView;
  private int listMode;
  private CheckBox autologonOption;
  private WidgetContainer commonPanel;
  private WidgetContainer customPanel;
  private ChoiceScreen customField;
  private RegionChooser customSelector;
  private WidgetContainer mediaPanel;
  private final boolean embedded;
  private Widget overrideScreen;
  private boolean firstShow = true;
  private WidgetContainer accountPanel;
  private ContactInfo customSource;
  private ChoiceScreen pathField;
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
    if (!BluetoothDiscovery.isAvailable()) {
      SettingsStore.getInstance().store(3L, "3", true);
    }
  }

  public final int getSlot() {
    return 301;
  }

  public final void buildContent() {
    final WidgetContainer panel = sprite;
    panel.setScrollable(true);

    if (Config.languages != null) {
      panel.add(makeLabel(548));

      WidgetContainer pathPanel = new WidgetContainer(new BoxLayoutManager(2));
      pathField = DialogHelper.createChoiceList(this);
      pathPanel.addChild(DialogHelper.createFormItem(
          "", pathField, false, Platform.getInstance().getWidth() * 5 / 6));
      panel.add(pathPanel);
    }

    Widget label = makeLabel(321);

    panel.add(label);
    commonPanel = new WidgetContainer(new BoxLayoutManager(2));
    panel.add(commonPanel);

    CheckBox button;
    MainController appContext = MainController.getInstance();
    if (RegionManager.getInstance().getCurrentRegion() != null) {
      button = new CheckBox(RegionManager.getInstance().getCurrentRegion()
          .toString());
      button.setTag("common");
      button.setListener(this);

      boolean selected = (RegionManager
          .getRegionByCode(8) != null);
      button.setChecked(selected);

      styleForm(button);
      commonPanel.addChild(button);
    }

    button = new CheckBox(RegionManager.getInstance()
        .getDeviceRegion().toString());
    button.setTag("home");
    button.setListener(this);
    boolean selected = (RegionManager
        .getRegionByCode(9) != null);
    button.setChecked(selected);
    styleForm(button);
    commonPanel.addChild(button);

    button = new CheckBox(appContext.getString(323));

    button.setTag("custom");
    button.setListener(this);
    ContactInfo region = RegionManager.getRegionByCode(10);
    selected = (region != null);
    button.setChecked(selected);
    styleForm(button);
    commonPanel.addChild(button);

    customPanel = new WidgetContainer(new BoxLayoutManager(2));

    customField = new ChoiceScreen(this);

    ContactInfo source = null;
    if (region != null) {
      source = region;
    } else {
      ContactInfo home = RegionManager.getInstance().getDeviceRegion();
      if (home.hidden && home.history.size() > 0) {
        source = (ContactInfo) home.history.elementAt(0);
      }
      if (source == null) {
        ContactInfo current = RegionManager.getInstance().getCurrentRegion();
        if (current != null && current.history.size() > 0) {
          source = (ContactInfo) current.history.elementAt(0);
        } else {
          source = home;
        }
      }
    }
    customSource = source;
    customField.setDefaultText(source.toString());
    this.customSelector = new RegionChooser(1, source, this);

    mediaPanel = DialogHelper
        .createFormItem("", customField, false, Platform.getInstance().getWidth() * 5 / 6);
    if (region != null) {
      customPanel.addChild(mediaPanel);
    }
    commonPanel.addChild(customPanel);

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

    listView = new SliderComponent();
    listView.setHorizontal();
    listView.setSnapping(true);
    listView.setShowTicks();

    SliderComponent.setKnobIcon(IconRegistry.getIcon(35));

    listView.initKnob();
    SettingsStore.getInstance();
    listMode = SettingsStore.getInt(
        11L,
        1);

    listView.initRange();
    listView.setValue(MainController.rtlLayout ? 10 - listMode : listMode);
    listView.setListener(this);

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

    adjusterPanel.addChildWithConstraints((Object) "West", smallIcon);
    adjusterPanel.addChildWithConstraints((Object) "East", largeIcon);
    adjusterPanel.addChildWithConstraints((Object) "Center", (Widget) listView);
    adjusterPanel.setParent(listView);
    panel.add(adjusterPanel);

    panel.add(makeLabel(320));
    imagesOption = new CheckBox(MainController.getInstance().getString(
        303));
    addOption(imagesOption, 12L);

    panel.add(makeLabel(305));

    messageGroup = new SelectionGroup();
    RadioButton radio;
    radio = new RadioButton(MainController.getInstance().getString(306));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(MainController.getInstance().getString(307));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(MainController.getInstance().getString(308));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(MainController.getInstance().getString(309));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    SettingsStore.getInstance();
    int convention = SettingsStore.getMode();
    messageGroup.select(convention);

    panel.add(makeLabel(327));

    autologonOption = new CheckBox(MainController.getInstance().getString(
        303));

    styleForm(autologonOption);
    panel.add(autologonOption);

    String v = Storage.getInstance().get("user.",
        "autologon");
    if (v != null) {
      autologonOption.setChecked(!"no"
          .equals(v));
    } else {
      autologonOption.setChecked(true);
    }

    String token;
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

  private void addOption(CheckBox select, long key) {
    final WidgetContainer panel = sprite;
    styleForm(select);
    panel.add(select);
    SettingsStore.getInstance();
    boolean value = SettingsStore.getBoolean(key);
    select.setChecked(value);
  }

  public final void setSource(ContactInfo region) {
    String text = region.toString();

    customField.setDefaultText(text);
  }

  public final void onHide() {
    super.onHide();
    if (firstShow) {
      UpdateNotifier.getInstance().setItemWidth(listMode);
    }
  }

  public final void onChanged(int index, int mode, Object o) {
    int elementWidth = mode;
    if (MainController.rtlLayout) {
      elementWidth = 10
          - elementWidth;
    }
    UpdateNotifier.getInstance().setItemWidth(elementWidth);
    UpdateNotifier.getInstance().refresh(0, false, true);
  }

  public final void update(ItemHolder event) {
    if (event.getPayload().equals(customField)) {
      overrideScreen = mediaPanel;
      new ShowScreenTask(customSelector, 0);
    }
    CheckBox option;
    if (event.getPayload() instanceof CheckBox
        && "custom".equals((option = (CheckBox) event.getPayload()).getTag())) {

      if (!option.isChecked()) {
        customPanel.removeAllChildren();
      } else {
        customPanel.addChild(mediaPanel);
        boolean clear = RegionManager
            .getRegionByCode(10) == null
            && (customSource == null || customField.getText().equals(customSource
                .toString()));

        if (clear) {
          customField.update(event);
        }
      }

      customPanel.focusSelf();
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
    CellItem[] actions = new CellItem[2];
    actions[0] = new CellItem(21, 0, 1, this, (byte) 0);
    actions[1] = MenuListener.getBackAction();
    return actions;
  }

  public final void onResult(ItemHolder e, CellItem src) {
    Tracer control = MainController.getInstance().network.getTracer();

    ActionHandle timer = control.begin(MainController.ACTION_STAT);
    if (src == continueChoice) {
      control.end(timer, "language-select.".concat("without-exit"));
      return;
    }
    if (selectedLanguage != null) {
      Storage.getInstance().put("user.", "selectedLanguage",
          selectedLanguage);

      String regionLanguage = MainController.getInstance().getRegionLanguage();

      control.end(timer, "language-select.".concat(
          "user-defined.".concat(selectedLanguage)));

      if (regionLanguage != null) {
        control.end(timer, "language-select.".concat(
            "region-language.".concat(regionLanguage).concat(".").concat(selectedLanguage)));
        control.end(timer, "language-select.".concat(
            "language-region.".concat(selectedLanguage).concat(".").concat(regionLanguage)));
      }
    }
    if (src == exitChoice) {
      control.end(control.begin(MainController.ACTION_STAT),
          "language-select.".concat("exit"));
      MainController.getInstance().midlet.exit();
      return;
    }
    firstShow = false;
    SettingsStore store = SettingsStore.getInstance();
    int oldConvention = SettingsStore.getMode();
    int newConventionTemp = messageGroup.getSelectedIndex();
    String newConvention = String.valueOf(newConventionTemp);

    store.store(3L, newConvention, true);
    if (!SettingsStore.isModeEnabled()) {
      BluetoothDiscovery.stop();
    } else if (SettingsStore.getMode() != oldConvention) {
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

    int activeList = listView.getValue();
    if (MainController.rtlLayout) {
      activeList = 10 - activeList;
    }
    UpdateNotifier.getInstance().setItemWidth(activeList);

    store.putBoolean(12L, imagesOption.isChecked());
    if (commonPanel != null) {

      Widget child;
      Vector regions = new Vector();
      for (int i = 0; i < commonPanel.getChildCount(); i++) {
        if ((child = commonPanel.getChild(i)) instanceof CheckBox) {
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
              ContactInfo region = customSelector.getSelectedDir();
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
    store.save();
    MainController.getInstance().view.popScreens(1);
  }

  public final Widget getParent() {
    final WidgetContainer panel = sprite;
    if (overrideScreen != null) {
      return overrideScreen;
    }
    if (embedded) {
      return commonPanel.findFocusableChild();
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

  public final void onProgress(int rowId, int progress) {
    String regionLanguage = Config.getLanguageCode(pathField.getSelectedValue());

    String currentLanguage = MainController.getInstance().getLocale();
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
