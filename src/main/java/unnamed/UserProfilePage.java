package unnamed;

import java.io.IOException;
import java.util.Vector;

/*
 * Page showing a user's profile and presents.
 */

public class UserProfilePage extends AbstractGameObject
implements 
Handler, 
RequestSender,
EventSink2,
ResultCallback,
TickListener
{


private static Style textStyle = ThemeDefaults.grayBoldStyle;
private static final Style valueStyle = ThemeDefaults.positiveTextStyle;
private static final Style altValueStyle = ThemeDefaults.negativeTextStyle;

protected MenuScreen menu;
private ScrollingLabel statusIcon;
private RichText nameText;
private RichText ratingText;
protected ScrollingLabel avatar;
protected WidgetContainer photoPanel;
private WidgetContainer profileTextPanel;
protected WidgetContainer presentsSection;
public ScrollingLabel presentsTitle;
protected WidgetContainer presentsContainer;
protected WidgetContainer titleBar;
protected WidgetContainer mainPanel;
private WidgetContainer nameRow;
protected BaseScreen primaryLabel;
protected BaseScreen secondaryLabel;
private ScrollingLabel westCount;
private ScrollingLabel eastCount;
private ScrollingLabel centerBox;

private WidgetContainer statusRow;
private int statusIndex;

private int presentCount;
private Long avatarId;
protected final User user;
private Vector presents;
private final CachedFlags labelStyle;
private CellItem refreshListener;

private boolean[] cancelled;

protected TokenSequence ownMenuItem;

private boolean cropAvatar = 
  Config.getBoolean("profile.avatar-crop", false);

protected boolean showBadge = 
  Config.getBoolean("profile.badge", true);
protected ScrollingLabel badge;

public UserProfilePage() {
  this(DataManager.getInstance().getCurrentUser());
}

private UserProfilePage(User u) {
  this("CurrentUserInfo", u, false);
}


protected UserProfilePage(String name, User u, boolean b) {
  super(name, new WidgetContainer(new BorderLayout()), b);
  this.presents = new Vector();
  this.user = u;
  this.labelStyle = new CachedFlags();
  this.labelStyle.mode = 2;
  this.labelStyle.margins[0] = textStyle;
  menu = buildMenu();
}


protected final int[] createEventIds() {
  return new int[] {
    18,
    20,
    23
  };
}


public final void dispatchEvent(int i, int k, int m, Object obj) {}


public final void dispatchMessage(int msg, Object obj) {
  switch (msg) {
  case 18:
    User u = (User)obj;
    if (user.equals(u)) {
      if (presentCount != user.getQuantity()) {
        reloadProfile();
      }
      updateView();
    }
    break;
  case 20:
    if (!(avatarId == null || avatarId.equals(obj))) {
      break;
    }
    updateAvatar();
    break;
  case 23: {
    for (int i = 0; i < presents.size(); i++) {
      if (i >= presentsContainer.getChildCount()) {
        break;
      }
      if (showBadge && presents.size() > 0) {
        if (((DialogEntry)presents.firstElement()).id.equals(obj)) {
          int form = 0;
          if (Platform.getInstance().getSizeClass() == 0x1e) {
            form = 1;
          }
          Image2 image;
          if ((image = DataManager.getInstance().
              getPhoto((byte)form, ((DialogEntry)presents.firstElement()).id))
          != null) {
            badge.setVisible(true);
            badge.setIcon(image);
            if (keepNoPhotoClear()) {
              photoPanel.focusSelf(); // the page is laid out again with that margin
            }
            avatar.repaint();
          }
        }
      }
      if (((DialogEntry)presents.elementAt(i)).id.equals(obj)) {
        ((ScrollingLabel)presentsContainer.getChild(i)).
        setIcon(selectAvatar((Long)obj));
        presentsContainer.getChild(i).repaint();
      }
    }
    break;
  }
  }
}


protected final EventSink2 createResource() {
  return this;
}


public CellItem[] getLinks() {
  refreshListener = new CellItem(18,
          0, 1, this, (byte)0);
  return new CellItem[] { 
    refreshListener,
    MenuListener.getBackAction()
  };
}


public void onResult(ItemHolder h, CellItem act) {
  if (act == refreshListener) {
    MainController.getInstance().view.positionItem(menu);
  }
}


public void update(ItemHolder h) {
  if (h.getPayload().equals(ownMenuItem)) {
    openPage("own-menu");
    return;
  }
  int index = h.getIndex();
  switch (index) {
  case 1:
  case 6:
    mainPanel.dragChild(index, null);
    break;
  }
  super.update(h);
  if (index == -1) {
    if (titleBar.containsPoint(h.getStart(), h.getEnd())) {
      restartAnimation();
      return;
    }
    if (sprite.containsPoint(h.getStart(), h.getEnd())) {
      if (nameRow.containsPoint(h.getStart(), h.getEnd())) {
        DialogHelper.showPhotoList();
        return;
      }
      if (photoPanel.containsPoint(h.getStart(), h.getEnd())) {
        if (DataManager.getInstance().
            getCurrentUser().isNotificationsEnabled()) {
          UserProfilePage.showPopup(new PhotoChooserScreen("photo-choose",
              new PhotoUploader()));
          return;
        }
        DialogHelper.showPhotoList();
        return;
      }
      if (profileTextPanel.containsPoint(h.getStart(), h.getEnd())) {
        h.cancel();
        final EditProfileScreen submenu = new EditProfileScreen();
        UserProfilePage.showPopup(submenu);
        return;
      }
      if (presentsTitle.containsPoint(h.getStart(), h.getEnd()) ||
          presentsContainer.containsPoint(h.getStart(), h.getEnd())) {
        final SettingsScreen submenu = new SettingsScreen();
        UserProfilePage.showPopup(submenu);
      }
    }
  }
}


protected final void openPage(String name) {
  if (user.getServerId() != null) {
    if (!user.getServerId().equals(User.ZERO)) {
      PhotoPreviewScreen form = new PhotoPreviewScreen(avatar.getIcon(),
          user.getServerId());
      UserProfilePage.showPopup(form);
      String v = UserActionHandler.zoomIn.name.concat(".").concat(name);
      Tracer t = MainController.getInstance().network.getTracer();
      ActionHandle th = t.begin(MainController.GENERIC_STAT);
      t.end(th, v);
    }
  }
}


protected static void showPopup(Object obj) {
  new ShowScreenTask(obj);
}


protected MenuScreen buildMenu() {
  int me = (int)DataManager.getInstance().getCurrentUser().peerId.longValue();
  boolean popup = Config.getBoolean("menu.profile-guest", true);
  ownMenuItem = 
    new TokenSequence(new Object[] {
    MainController.getInstance().getString(567) }, this);
  Vector v = new Vector();
  if (popup) {
    v.addElement(MenuScreen.itemGuestPopup);
  }
  v.addElement(ownMenuItem);
  v.addElement(MenuScreen.itemPhoto);
  v.addElement(MenuScreen.itemGuestProfile);
  if (me == 0x05) {
    v.addElement(MenuScreen.itemUserProfile);
  }
  v.addElement(MenuScreen.itemGuestList);
  v.addElement(MenuScreen.itemNews);
  TokenSequence[] act = new TokenSequence[v.size()];
  for (int i = 0; i < v.size(); i++) {
    act[i] = (TokenSequence)v.elementAt(i);
  }
  return new MenuScreen(true, act);
}


/**
 Builds the widgets of the page and requests the profile data.
 */
public void buildLayout() {
  this.mainPanel = new WidgetContainer();
  mainPanel.setLayout(new BoxLayoutManager(2));
  mainPanel.setExpandY(true);
  titleBar = new WidgetContainer(new BoxLayoutManager(1));
  statusIcon = DialogHelper.createStatusForm();

  titleBar.setStyleClass("PageTitle");
  titleBar.setStyle(ThemeDefaults.grayHeaderStyle);
  titleBar.setFocusStyle(ThemeDefaults.grayHeaderFocusStyle);
  titleBar.setPressedStyle(ThemeDefaults.grayHeaderPressStyle);

  this.nameText = new RichText();
  nameText.setMaxLines(2);

  titleBar.addChild(statusIcon);
  titleBar.addChild(nameText);
  sprite.addChildWithConstraints("North", titleBar);

  this.photoPanel = new WidgetContainer(new StackLayout());
  WidgetContainer form = new WidgetContainer(new FlowLayout());
  this.avatar = new ScrollingLabel();
  avatar.setStyle(ThemeDefaults.cellStyle);
  avatar.setFocusStyle(ThemeDefaults.cellPressStyle);
  avatar.setPressedStyle(ThemeDefaults.cellSelectedStyle);

  if (this.cropAvatar) {
    int aHeight = Platform.getInstance().getHeight();
    if (Platform.getInstance().isTouchScreen() &&
        !Platform.getInstance().isLowSpec()) {
      aHeight = aHeight * 3 / 5;
    } else {
      aHeight = (aHeight << 1) / 3;
    }
    avatar.setSize(new Point(Platform.getInstance().getWidth(), aHeight));
  }
  form.addChild(avatar);
  photoPanel.addChild(form);

  if (this.showBadge) {
    this.badge = new ScrollingLabel(IconRegistry.getIcon(51));
    badge.setStyle(ThemeDefaults.transparentPanelStyle);
    badge.setFocusStyle(ThemeDefaults.transparentPanelStyle);
    badge.setPressedStyle(ThemeDefaults.transparentPanelStyle);

    Style a = badge.getStyle();
    a.setZIndex(4);
    if (a.getBorder() != null) {
      Point size = new Point(a.getBorder().getWidth(), a.getBorder().getHeight());
      badge.setSize(size);
      badge.setPreferredSize(size);
    } else {
      badge.setSize(DataManager.imageSizes[0]); // no background of its own: as big as the gift's picture it shows
    }
    badge.setVisible(false);
    photoPanel.addChild(badge);

  }

  if (User.ZERO.equals(user.getServerId())) {
    avatar.setText(MainController.getInstance().getString(564));
    int bh = 0;
    if (showBadge) {
      bh = badge.getHeight();
    }
    avatar.setMinHeight(Math.max(bh, DataManager.imageSizes[11].getY()));
  }

  if (this.showBadge) {
    if (Platform.getInstance().isTouchScreen()) {
      int marginX = (Platform.getInstance().getWidth() - DataManager.imageSizes[8].getX()) / 2;
      if (marginX < 0) {
        marginX = 0;
      }
      badge.setX(Platform.getInstance().getWidth() - marginX - badge.getStyle().getMarginForScreen(3) - badge.getWidth());
    } else {
      badge.setX(Platform.getInstance().getWidth() - badge.getStyle().getMarginForScreen(3) - badge.getWidth());
    }

    int h = (avatar.getHeight() - badge.getHeight());
    if (h > 0) {
      badge.setY(h);
    }
  }

  mainPanel.addChild(photoPanel);

  statusRow = new WidgetContainer(new BorderLayout());
  this.primaryLabel = new BaseScreen(IconRegistry.getIcon(17));
  primaryLabel.setStyle(new Style(ThemeDefaults.borderlessStyle));
  primaryLabel.setFocusStyle(new Style(ThemeDefaults.borderlessStyle));
  primaryLabel.setPressedStyle(new Style(ThemeDefaults.borderlessStyle));
  primaryLabel.setTextPosition(3);
  this.secondaryLabel = new BaseScreen(IconRegistry.getIcon(16));
  secondaryLabel.setStyle(new Style(ThemeDefaults.borderlessStyle));
  secondaryLabel.setFocusStyle(new Style(ThemeDefaults.borderlessStyle));
  secondaryLabel.setPressedStyle(new Style(ThemeDefaults.borderlessStyle));
  secondaryLabel.setTextPosition(2);
  if (!(user.equals(DataManager.getInstance().getCurrentUser()))) {
    if (Platform.getInstance().isLowSpec()) {
      DialogHelper.addCommands(primaryLabel);
      DialogHelper.addCommands(secondaryLabel);
    } else {
      primaryLabel.setVisible(false);
      secondaryLabel.setVisible(false);
    }
  } else {
    primaryLabel.setVisible(false);
    secondaryLabel.setVisible(false);
  }
  statusRow.addChildWithConstraints("West", primaryLabel);
  statusRow.addChildWithConstraints("East", secondaryLabel);
  WidgetContainer countRow = new WidgetContainer(new BorderLayout());
  this.westCount = new ScrollingLabel();
  westCount.setStyle(ThemeDefaults.greenBoldStyle);
  this.eastCount = new ScrollingLabel();
  eastCount.setStyle(ThemeDefaults.redBoldStyle);
  countRow.addChildWithConstraints("West", westCount);
  countRow.addChildWithConstraints("East", eastCount);
  this.centerBox = new ScrollingLabel();
  centerBox.getStyle().setLayout(this);
  countRow.addChildWithConstraints("Center", centerBox);
  statusRow.addChildWithConstraints("Center", countRow);
  statusIndex = mainPanel.getChildCount();

  this.nameRow = new WidgetContainer();
  nameRow.setStyle(ThemeDefaults.contentPaneStyle);
  nameRow.getStyle().setLayout(new Border(7));
  this.ratingText = new RichText();
  ratingText.setMaxLines(0);

  Style a = nameRow.getStyle();
    ratingText.setWrapWidth(Platform.getInstance().getWidth() -
      a.getMarginForScreen(2) - a.getMarginForScreen(3) -
      a.getPaddingForScreen(2) - a.getPaddingForScreen(3));

  nameRow.addChild(ratingText);
  mainPanel.addChild(nameRow);

  this.profileTextPanel = new WidgetContainer(new BoxLayoutManager(2));
  mainPanel.addChild(profileTextPanel);

  this.presentsSection = new WidgetContainer(new BoxLayoutManager(2));
  mainPanel.addChild(presentsSection);
  this.presentsTitle = new ScrollingLabel();
  presentsTitle.setStyleClass("PageTitle");
  presentsTitle.setStyle(ThemeDefaults.grayHeaderStyle);
  presentsTitle.setFocusStyle(ThemeDefaults.grayHeaderFocusStyle);
  presentsTitle.setPressedStyle(ThemeDefaults.grayHeaderPressStyle);
  this.presentsContainer = new WidgetContainer();
  presentsContainer.setStyleClass("PresentsContainer");
  presentsContainer.setStyle(ThemeDefaults.switchStyle);
  presentsContainer.setFocusStyle(ThemeDefaults.switchAltStyle);
  presentsContainer.setPressedStyle(ThemeDefaults.switchAltStyle);
  
  sprite.addChildWithConstraints("Center", mainPanel);

  try {
    cancelled = new boolean[]{ true };
    MainController.getInstance().network.sendRequest(new Long(31L),
        new Object[] {
        user.userId
    },
    new CommandTask(new Long(31L),
        new Object[] {
        user,
        cancelled,
        null }));
  } catch (IOException ex) {
  }
  reloadProfile();
}


/**
 Requests the presents list of the shown user.
 */
private void reloadProfile() {
  try {
    MainController.getInstance().network.sendRequest(new Long(45L),
        new Object[] {
        new Long[] {
        new Long(0x06), new Long(0x00)
      },
      user.userId  },
      this);
  } catch (IOException ex) {
  }
}


public final void onMessage(Long d, Object[] res) {
  if (d.longValue() == 45L) {
    int c = (int)((Long)res[1]).longValue();
    presentCount = c;
    user.setQuantity(c);
    DataList m[] = (DataList[])res[2];
    presents.removeAllElements();
    for (int i = 0; i < m.length; i++) {
      DialogEntry item = Widget2.readMembership(m[i]);
      presents.addElement(item);
    }
    updatePresents();
  }
}


public final void onStart() {}


public final void onError(long time) {}


/** Same as onStart(): nothing to do when the presents request times out. */
public final void onTimeout() {
  onStart();
}


public final void onShow() {
  super.onShow();
  updateView();
  if (avatar.getIcon() == null ||
      avatar.getIcon().getWidth() < DataManager.imageSizes[8].getX()) {
    updateAvatar();
  }
}


public final void onClose() {
  if (avatar != null) {
    avatar.setIcon((Image2)null);
  }
  cancelled[0] = false;
}


/** The page leaves the screen stack: onClose releases the photo and stops the pending request. */
public void onHide() {
  super.onHide();
  onClose();
}


public final Widget getParent() {
  return null;
}


private void updateAvatar() {
  Image2 icon;
  if ((icon = DataManager.getInstance().
      getPhoto((byte)8, avatarId)) == null) {
    icon = DataManager.getInstance().
    getPhoto((byte)11, avatarId);
  } else {
    if (cropAvatar) {
      avatar.setMinHeight(Math.min(icon.getHeight(), avatar.getHeight()));
      if (showBadge) {
        badge.setY(avatar.getHeight() - badge.getHeight() - badge.getStyle().getMarginForScreen(1));
      }
    }
  }
  if (icon != null) {
    avatar.setIcon(icon);
    if (!(cropAvatar)) {
      avatar.setText((String)null); // "No photo" and its height go when the photo comes
      avatar.setStyle(ThemeDefaults.cellStyle);
      avatar.setPreferredSize((Point)null);
      avatar.getLayoutInfo().setMaxHeight(icon.getHeight());
      avatar.setHeight(icon.getHeight());
      if (showBadge) {
        int h = (avatar.getHeight() - badge.getHeight() - badge.getStyle().getMarginForScreen(1));
        if (h > 0) {
          badge.setY(h);
        }
      }
    }
    if (cropAvatar && 
        (icon.getWidth() > avatar.getWidth() ||
        icon.getHeight() > avatar.getHeight())) {
      int w = avatar.getWidth();
      int h = avatar.getHeight();
      int banX = (icon.getWidth() - w) / 2;
      int banY = 0;
      if (icon.getWidth() > icon.getHeight()) {
        banY = (icon.getHeight() - h) / 2;
      }
      avatar.setPadding(banX, banY, w, h);
    }
    mainPanel.focusSelf();
  }
}


public void updateView() {
  MainController mc = MainController.getInstance();
  switch (user.getEnabled()) {
  case 0:
    statusIcon.setIcon(IconRegistry.getIcon(3));
    break;
  case 1:
    statusIcon.setIcon(IconRegistry.getIcon(2));
    break;
  default:
    statusIcon.setIcon((Image2)null);
  }
  int remain = 0;
  int used = 0;
  if (user.getLimit() > 0) {
    remain = user.getLimit();
  }
  if (user.getProgress() > 0) {
    used = user.getProgress();
  }
  int quota = remain+used;
  if (quota > 0 ||
      (user.equals(DataManager.getInstance().getCurrentUser()) &&
      user.getLimit() >= 0 && user.getProgress() >= 0)) {
    if (statusRow.getParent() == null) {
      mainPanel.addChildAt(statusIndex, statusRow);
    }
    westCount.setText(String.valueOf(remain));
    eastCount.setText(String.valueOf(used));
    primaryLabel.setText((String)null);
    primaryLabel.setPreferredSize((Point)null);
    secondaryLabel.setText((String)null);
    secondaryLabel.setPreferredSize((Point)null);
  } else if (Platform.getInstance().isLowSpec() &&
      !user.equals(DataManager.getInstance().getCurrentUser())) {
    if (statusRow.getParent() == null) {
      mainPanel.addChildAt(statusIndex, statusRow);
    }
    this.primaryLabel.setText(mc.getString(565));
    this.secondaryLabel.setText(mc.getString(566));
    int prefLeft = Math.max(primaryLabel.getPreferredWidth(),
        secondaryLabel.getPreferredWidth());
    primaryLabel.setFixedWidth(prefLeft);
    secondaryLabel.setFixedWidth(prefLeft);
  } else if (quota == 0) {
    mainPanel.removeChild(statusRow);
  }

  nameText.clear();
  int width = statusIcon.getWidth() +
  statusIcon.getStyle().getMarginForScreen(2) +
  statusIcon.getStyle().getMarginForScreen(3) +
  statusIcon.getStyle().getPaddingForScreen(2) +
  statusIcon.getStyle().getPaddingForScreen(3) +
  titleBar.getStyle().getPaddingForScreen(2) +
  titleBar.getStyle().getPaddingForScreen(3);
  nameText.setWrapWidth(Platform.getInstance().getWidth() - width);

  CachedFlags noBorder = new CachedFlags();
  noBorder.mode = 1;
  noBorder.enabled = false;
  noBorder.margins[0] = ThemeDefaults.menuBarStyle;
  nameText.appendWithAttributes(user.getContent(), noBorder);
  
  nameText.appendWithFont(" ".concat(MessageFormatter.
      parenthesize(MessageFormatter.describeState(user))), ThemeDefaults.menuBarAltStyle);
  nameText.setWrapText(true); // measured again, in the room beside the status icon once laid out

  ratingText.clear();
  ratingText.appendWithStyle(user.getBio(), (byte)1);
  ratingText.setWrapText(true);
  
  if (user.getServerId() != null) {
    if (!(user.getServerId().equals(avatarId))) {
      avatarId = user.getServerId();
      updateAvatar();
    }
  }

  profileTextPanel.removeAllChildren();
  String tag = user.getTag();
  String nickname = user.getNickname();
  String fullName = "";
  if (!MessageFormatter.isBlank(tag) && !MessageFormatter.isBlank(nickname)) {
    fullName = tag.concat(" ").concat(nickname);
  } else if (!MessageFormatter.isBlank(tag)) {
    fullName = tag;
  } else if (!MessageFormatter.isBlank(nickname)) {
    fullName = nickname;
  }
  if (!MessageFormatter.isBlank(fullName)) {
    addInfoLine(258, fullName);
  }

  Conversation dialog = DataManager.getInstance().getCurrentUser();
  if ((dialog.equals(user) || dialog.hasMember(user.userId)) &&
      user.getColorRgb() != null) {
      addInfoLine(265, MessageFormatter.formatIntervalParts(user.getColorRgb()));
  }

  if (user.getScore() > 0) {
    addInfoLine(259, User.getLabelText(user.getScore()));
  }
  if (!MessageFormatter.isBlank(user.getTitle())) {
    addInfoLine(260, user.getTitle());
  }
  String tz;
  if ((tz = user.getAvatar()) != null) {
    if (RegionManager.getInstance().getRegion(tz) != null) {
      addInfoLine(261, mc.readItem(tz));
    } else {
      addInfoLine(261, mc.readItem("0"));
    }
  }
  if (!MessageFormatter.isBlank(user.getDescription())) {
    addInfoValue(262, user.getDescription());
  }
  if (!MessageFormatter.isBlank(user.getLocation())) {
    addInfoValue(263, user.getLocation());
  }
  if (user.getParentId() != null) {
    addInfoLine(264, MessageFormatter.formatDateWithYear(
        user.getParentId().longValue()));
  }
  if (user.getEnabled() != -1) {
    RichText t = new RichText();
    t.setStyleClass("ProfileTextComponent");
    t.setStyle(ThemeDefaults.indentedTextStyle);
    t.appendWithFont(mc.getString(266).concat(" "), textStyle);
    String val = "";
    Style a = null;
    if (user.getEnabled() == 1) {
      val = mc.getString(273);
      a = valueStyle;
    } else {
      val = mc.getString(274);
      a = altValueStyle;
    }
    t.appendWithFont(val, a);
    if (user.getEnabled() == 0) {
      if (user.getGroupId() != null) {
        t.appendText("\n");
        t.appendText(MessageFormatter.substituteArgs(mc.getString(275),
            new String[] {
            MessageFormatter.formatFullDateTime(Config.toTime(
            user.getGroupId().longValue())),
            MessageFormatter.selectChoice(user, 275, 1)
        }));
      }
    }
    profileTextPanel.addChild(t);
  }
  if (user.getExperience() > 0) {
    int delta = 0;
    if (user == DataManager.getInstance().getCurrentUser()) {
      delta = ((Conversation)user).getLockCount();
    }
    addInfoLine(267, MessageFormatter.
        formatOrdinal(user.getExperience()+delta));
  }
  mainPanel.focusSelf();
  updatePresents();
}


private void addInfoLine(int lineId, String text) {
  appendInfoLine(new RichText(), lineId, text, (byte)0);
}


private void addInfoValue(int lineId, String text) {
  appendInfoLine(new RichText(), lineId, text, (byte)1);
}


private void appendInfoLine(RichText text, int lineId, String value, byte appearance) {
  text.setStyleClass("ProfileTextComponent");
  text.setStyle(ThemeDefaults.indentedTextStyle);
  if (lineId != -1) {
    text.appendWithAttributes(MainController.getInstance().
        getString(lineId), labelStyle);
  }
  text.appendText(" ");
  text.appendWithStyle(value, appearance);
  profileTextPanel.addChild(text);
}


private void updatePresents() {
  if (showBadge && photoPanel.getWidth() > 0) { // the badge stays inside the room the page gives the photo
    badge.setX(Math.min(badge.getX(), photoPanel.getWidth() - photoPanel.getStyle().getPaddingForScreen(3) - badge.getStyle().getMarginForScreen(3) - badge.getWidth()));
  }
  if (showBadge && presents.size() > 0) {
    int form = 0;
    if (Platform.getInstance().getSizeClass() == 0x1e) {
      form = 1;
    }
    Image2 image;
    if ((image = DataManager.getInstance().
        getPhoto((byte)form, (((DialogEntry)presents.firstElement()).id))) != null) {
      badge.setVisible(true);
      badge.setIcon(image);
      avatar.repaint();
    }
  }
  keepNoPhotoClear(); // laid out again with the presents below
  if (presents.size() > 0) {
    int presentLimit = (Platform.getInstance().getWidth() / DataManager.imageSizes[0].getX());
    MainController mc = MainController.getInstance();
    presentsTitle.setText(user.getQuantity() <= presentLimit ? 
        mc.getString(255) : 
        mc.
        getFormattedString(256,
        new String[] {
        String.valueOf(user.getQuantity())
    }));
    presentsContainer.setLayout(new GridLayout(1,
        presentLimit));
    presentsContainer.removeAllChildren();
    for (int i = 0; i < presents.size(); i++) {
      if (i >= presentLimit) {
        break;
      }
      DialogEntry entry = (DialogEntry)presents.elementAt(i);
      Widget item = new ScrollingLabel(selectAvatar(entry.id));
      item.setStyleClass("PresentItem");
      item.setStyle(ThemeDefaults.toggleStyle);
      item.setFocusStyle(ThemeDefaults.toggleFocusStyle);
      item.setPressedStyle(ThemeDefaults.toggleAltStyle);
      item.setSize(DataManager.imageSizes[0]);
      presentsContainer.addChild(item);
    }
    if (!(presentsSection.containsDescendant(presentsTitle))) {
      presentsSection.addChild(presentsTitle);
      presentsSection.addChild(presentsContainer);
    }
    presentsContainer.focusSelf();
  }
}


/** "No photo" keeps clear of the badge at its right once the badge shows (with the gift's picture); tells whether it moved. */
private boolean keepNoPhotoClear() {
  if (!(showBadge && badge.isVisible() && avatar.getText() != null)) {
    return false;
  }
  avatar.setStyle(new Style(ThemeDefaults.cellStyle));
  avatar.getStyle().setMarginSide(3, badge.getWidth());
  avatar.setValid(true);
  return true;
}


private static Image2 selectAvatar(Long id) {
  Image2 graf;
  if ((graf = DataManager.getInstance().getPhoto((byte)0, id)) != null &&
      graf.getWidth() < 2) {
    graf = IconRegistry.getIcon(51);
  }
  Image2 icon = graf != null ? graf : IconRegistry.getIcon(51);
  return icon;
}


/** The painter of the box between the two counters: paintRatioBar. */
public final void handle(Widget2 w, Bounds b) {
  paintRatioBar(w, b);
}


/**
 Draws a horizontal bar split in the ratio of the user's
 two counters (green part and red part).
 */
public final void paintRatioBar(Widget2 w, Bounds b) {
  int quota;
  int x1 = 0;
  if ((quota = (user.getLimit() + user.getProgress()))
      <= 0) {
    if (!(user.equals(DataManager.getInstance().
        getCurrentUser()))) {
      return;
    }
    x1 = b.getSize().getX() / 2;
  } else {
    x1 = (b.getSize().getX() * user.getLimit()) / quota;
  }
  int x2 = b.getSize().getX() - x1;
  int barH = 0;
  switch (Platform.getInstance().getSizeClass()) {
  default:
    barH = 5;
    break;
  case 30:
    barH = 10;
  break;
  }
  int barY = (b.getSize().getY() - barH) / 2;

  w.setColor(0xb500);
  w.fillRect(b.getX(), b.getY() + barY, x1, barH);
  w.setColor(0xff0000);
  w.fillRect(b.getX() + x1, b.getY() + barY, x2, barH);
}


}
