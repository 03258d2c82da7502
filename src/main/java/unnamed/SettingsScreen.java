package unnamed;

import java.util.Vector;

public final class SettingsScreen extends AbstractGameObject implements
SourceListener, ProgressListener, Validator,
ListChangeListener {
  private SelectionGroup messageGroup;
  private SelectionGroup photoGroup;
  private FlagHolder cacheOption;
  private FlagHolder historyOption;
  private FlagHolder notifyOption;
  private FlagHolder soundOption;
  private FlagHolder imagesOption;
  private SliderComponent listView;
  private int listMode;
  private FlagHolder autologonOption;
  private WidgetContainer commonPanel;
  private WidgetContainer customPanel;
  private ChoiceScreen customField;
  private RegionChooser customSelector;
  private WidgetContainer mediaPanel;
  private final boolean embedded;
  private ValidationTarget overrideScreen;
  private boolean firstShow = true;
  private WidgetContainer accountPanel;
  private ContactInfo customSource;
  private ChoiceScreen pathField;
  private String selectedLanguage;
  private ActionEntry exitChoice;
  private ActionEntry continueChoice;

  public SettingsScreen() {
    this(false);
  }

  public SettingsScreen(boolean embedded) {
    super("Settings", new WidgetContainer(new BoxLayoutManager(2)),
        false);

    this.embedded = embedded;

    Device.setConfigMode(true);
    if (!BluetoothDiscovery.isAvailable()) {
      SettingsStore.getInstance().put(3L, "3", true);
    }
  }

  public final int getSlot() {
    return 301;
  }

  public final void buildContent() {
    panel.setScrollable(true);

    if (Device.storageRoot != null) {
      panel.add(makeLabel(548));

      WidgetContainer pathPanel = new WidgetContainer(new BoxLayoutManager(2));
      pathField = Dispatcher.createPathField(this);
      pathPanel.add(Dispatcher.createFormItem(
          "", pathField, false, Display2.getInstance().getWidth() * 5 / 6));
      panel.add(pathPanel);
    }

    ValidationTarget label = makeLabel(321);

    panel.add(label);
    commonPanel = new WidgetContainer(new BoxLayoutManager(2));
    panel.add(commonPanel);

    FlagHolder button;
    AppContext appContext = AppContext.getInstance();
    if (RegionManager.getInstance().getCurrentRegion() != null) {
      button = new FlagHolder(RegionManager.getInstance().getCurrentRegion()
          .toString());
      button.setTag("common");
      button.bind(this);

      boolean selected = (RegionManager
          .getRegionByCode(8) != null);
      button.setChecked(selected);

      styleForm(button);
      commonPanel.add(button);
    }

    button = new FlagHolder(RegionManager.getInstance()
        .getDeviceRegion().toString());
    button.setTag("home");
    button.bind(this);
    boolean selected = (RegionManager
        .getRegionByCode(9) != null);
    button.setChecked(selected);
    styleForm(button);
    commonPanel.add(button);

    button = new FlagHolder(appContext.getString(323));

    button.setTag("custom");
    button.bind(this);
    ContactInfo region = RegionManager.getRegionByCode(10);
    selected = (region != null);
    button.setChecked(selected);
    styleForm(button);
    commonPanel.add(button);

    customPanel = new WidgetContainer(new BoxLayoutManager(2));

    customField = new ChoiceScreen(this);

    ContactInfo source = null;
    if (region != null) {
      source = region;
    } else {
      ContactInfo home = RegionManager.getInstance().getDeviceRegion();
      if (home.expandable && home.children.size() > 0) {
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

    mediaPanel = Dispatcher
        .createFormItem("", customField, false, Display2.getInstance().getWidth() * 5 / 6);
    if (region != null) {
      customPanel.add(mediaPanel);
    }
    commonPanel.add(customPanel);

    if (Device.getBoolean("photo-message.enabled", true)) {
      panel.add(makeLabel(520));

      photoGroup = new SelectionGroup();
      RadioButton firstChoice = new RadioButton(AppContext.getInstance()
          .getString(521));

      styleForm(firstChoice);
      firstChoice.setSelected(true);
      photoGroup.addItem(firstChoice);
      panel.add(firstChoice);

      RadioButton secondChoice = new RadioButton(AppContext.getInstance().getString(522));
      styleForm(secondChoice);
      photoGroup.addItem(secondChoice);
      panel.add(secondChoice);

      SettingsStore.getInstance();
      boolean secondSelected = SettingsStore.getString(24L).equals("0");
      photoGroup.setSelectedItem(secondSelected ? secondChoice
          : firstChoice);
    }

    panel.add(makeLabel(314));

    cacheOption = new FlagHolder(AppContext.getInstance().getString(
        315));
    addOption(cacheOption, 7L);

    historyOption = new FlagHolder(AppContext.getInstance().getString(
        316));
    addOption(historyOption, 8L);

    notifyOption = new FlagHolder(AppContext.getInstance().getString(
        317));
    addOption(notifyOption, 9L);

    soundOption = new FlagHolder(AppContext.getInstance().getString(
        318));
    addOption(soundOption, 2L);

    panel.add(makeLabel(319));

    WidgetContainer adjusterPanel = new WidgetContainer(new BorderLayout());
    adjusterPanel.setSelectable(false);
    styleForm(adjusterPanel);

    listView = new SliderComponent();
    listView.setHorizontal();
    listView.setSnapping(true);
    listView.setShowTicks();

    SliderComponent.setKnobIcon(Icon.getIcon(35));

    listView.initKnob();
    SettingsStore.getInstance();
    listMode = SettingsStore.getInt(
        11L,
        1);

    listView.initRange();
    listView.setValue(listMode);
    listView.setListener(this);

    ValidationTarget smallIcon = new ScrollingLabel(Icon
        .getIcon(49));
    smallIcon.setStyle(ThemeDefaults.plainStyle);
    smallIcon.setFocusedStyle(ThemeDefaults.plainStyle);
    smallIcon.setPressedStyle(ThemeDefaults.plainStyle);

    ValidationTarget largeIcon = new ScrollingLabel(Icon
        .getIcon(50));
    largeIcon.setStyle(ThemeDefaults.plainStyle);
    largeIcon.setFocusedStyle(ThemeDefaults.plainStyle);
    largeIcon.setPressedStyle(ThemeDefaults.plainStyle);

    adjusterPanel.add((Object) "West", smallIcon);
    adjusterPanel.add((Object) "East", largeIcon);
    adjusterPanel.add((Object) "Center", (ValidationTarget) listView);
    adjusterPanel.setDefaultFocus(listView);
    panel.add(adjusterPanel);

    panel.add(makeLabel(320));
    imagesOption = new FlagHolder(AppContext.getInstance().getString(
        303));
    addOption(imagesOption, 12L);

    panel.add(makeLabel(305));

    messageGroup = new SelectionGroup();
    RadioButton radio;
    radio = new RadioButton(AppContext.getInstance().getString(306));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(AppContext.getInstance().getString(307));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(AppContext.getInstance().getString(308));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    radio = new RadioButton(AppContext.getInstance().getString(309));
    styleForm(radio);
    messageGroup.addItem(radio);
    panel.add(radio);

    SettingsStore.getInstance();
    int convention = SettingsStore.getMode();
    messageGroup.select(convention);

    panel.add(makeLabel(327));

    autologonOption = new FlagHolder(AppContext.getInstance().getString(
        303));

    styleForm(autologonOption);
    panel.add(autologonOption);

    String v = Settings.getInstance().get("user.",
        "autologon");
    if (v != null) {
      autologonOption.setChecked(!"no"
          .equals(v));
    } else {
      autologonOption.setChecked(true);
    }

    String token;
    if ((token = AppContext.getInstance()
        .getSessionToken()) != null && token.length() > 0) {
      accountPanel = new WidgetContainer();
      RichText account = new RichText();
      String record = AppContext.getInstance().getString(
          456).concat(" ")
          .concat(token);
      account.appendText(record);
      account.getMargin().setAll(4);
      account.getPadding().setAll(4);
      account.setSelectable(true);
      accountPanel.add(account);
      panel.add(accountPanel);
    }

  }

  private void addOption(FlagHolder select, long key) {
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
      HistoryStore.getInstance().setItemWidth(listMode);
    }
  }

  public final void onChanged(int index, int mode, Object o) {
    int elementWidth = mode;
    if (AppContext.rightToLeft) {
      elementWidth = 10
          - elementWidth;
    }
    HistoryStore.getInstance().setItemWidth(elementWidth);
    HistoryStore.getInstance().refresh(0, false, true);
  }

  public final void update(Event event) {
    if (event.getSource().equals(customField)) {
      overrideScreen = mediaPanel;
      new StatTimer(customSelector, 0);
    }
    FlagHolder option;
    if (event.getSource() instanceof FlagHolder
        && "custom".equals((option = (FlagHolder) event.getSource()).getTag())) {

      if (!option.isChecked()) {
        customPanel.removeAll();
      } else {
        customPanel.add(mediaPanel);
        boolean clear = RegionManager
            .getRegionByCode(10) == null
            && (customSource == null || customField.getText() == customSource
                .toString());

        if (clear) {
          customField.open(event);
        }
      }

      customPanel.relayout();
    }
  }

  private static ScrollingLabel makeLabel(int textId) {
    ScrollingLabel label = new ScrollingLabel(AppContext.getInstance()
        .getString(textId));
    label.setStyle(ThemeDefaults.headerStyle);
    label.setRightToLeft(AppContext.rightToLeft);
    return label;
  }

  public final boolean isVisible() {
    return true;
  }

  public final ActionEntry[] getLinks() {
    ActionEntry[] actions = new ActionEntry[2];
    actions[0] = new ActionEntry(21, 0, 1, this, (byte) 0);
    actions[1] = Dialog.getBackAction();
    return actions;
  }

  public final void onResult(Event e, ActionEntry src) {
    Channel control = AppContext.getInstance().stats.getChannel();

    Timing timer = control.begin(AppContext.ACTION_STAT);
    if (src == continueChoice) {
      control.end(timer, "language-select.".concat("without-exit"));
      return;
    }
    if (selectedLanguage != null) {
      Settings.getInstance().put("user.", "selectedLanguage",
          selectedLanguage);

      String regionLanguage = AppContext.getInstance().getRegionLanguage();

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
      control.end(control.begin(AppContext.ACTION_STAT),
          "language-select.".concat("exit"));
      AppContext.getInstance().exit();
      return;
    }
    firstShow = false;
    SettingsStore store = SettingsStore.getInstance();
    int oldConvention = SettingsStore.getMode();
    int newConventionTemp = messageGroup.getSelectedIndex();
    String newConvention = String.valueOf(newConventionTemp);

    store.put(3L, newConvention, true);
    if (!SettingsStore.isModeEnabled()) {
      BluetoothDiscovery.stop();
    } else if (SettingsStore.getMode() != oldConvention) {
      BluetoothDiscovery.restart(SettingsStore.getMode());
    } else if (Services.getInstance().isConnected()) {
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
    if (AppContext.rightToLeft) {
      activeList = 10 - activeList;
    }
    HistoryStore.getInstance().setItemWidth(activeList);

    store.putBoolean(12L, imagesOption.isChecked());
    if (commonPanel != null) {

      ValidationTarget child;
      Vector regions = new Vector();
      for (int i = 0; i < commonPanel.getChildCount(); i++) {
        if ((child = commonPanel.getChild(i)) instanceof FlagHolder) {
          FlagHolder option = (FlagHolder) child;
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
                  && !StringUtil.isBlank(region.name)) {
                regions.addElement(region);
              }
            }
          }
        }
      }

      RegionManager.getInstance().replaceRegions(regions);
    }
    Settings.getInstance().put("user.",
        "autologon", autologonOption.isChecked() ? "yes"
            : "no");
    store.save();
    AppContext.getInstance().view.pop(1);
  }

  public final ValidationTarget getParent() {
    if (overrideScreen != null) {
      return overrideScreen;
    }
    if (embedded) {
      return commonPanel.getFirstFocusable();
    }

    else {
      return panel.getFirstFocusable();
    }
  }

  private static void styleForm(ValidationTarget item) {
    item.setStyleClass("LineFormItem");
    item.setStyle(ThemeDefaults.itemStyle);
    item.setFocusedStyle(ThemeDefaults.itemFocusedStyle);
    item.setPressedStyle(ThemeDefaults.itemPressedStyle);
    item.setRightToLeft(AppContext.rightToLeft);
  }

  public final void onProgress(int rowId, int progress) {
    String regionLanguage = Device.toLanguage(Channel.getLocale());

    String currentLanguage = AppContext.getInstance().getLanguage();
    if (!regionLanguage.equals(currentLanguage)) {
      selectedLanguage = regionLanguage;

      exitChoice = new ActionEntry(8, 0, this);
      continueChoice = new ActionEntry(23, 1, this);

      ActionEntry[] commands = new ActionEntry[] { exitChoice, continueChoice };
      String message = AppContext.getInstance().getString(550);
      Dispatcher.showDialog(message, commands);
    }
  }
}
