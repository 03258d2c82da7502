/*
 * Shows one user's profile: a title bar with a presence icon and the name, a photo with an
 * optional badge showing the first present, vote counters with a ratio bar, a bio, info lines and
 * a row of presents. The constructor only builds the menu, and buildLayout creates every widget
 * and sends requests 31 and 45, so updateView, updatePresents, onShow and dispatchMessage rely on
 * buildLayout having run first. Replies to request 45 arrive in onMessage, which refills the
 * presents vector. Later changes arrive as messages 18, 20 and 23, which redraw the view, the
 * avatar or a present's icon.
 */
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


/**
 * Caption style for the info lines and the online line; the constructor puts it into labelStyle.
 */
private static Style textStyle = ThemeDefaults.grayBoldStyle;
/**
 * The online line shows state 1 in valueStyle and any other state in altValueStyle.
 */
private static final Style valueStyle = ThemeDefaults.positiveTextStyle;
private static final Style altValueStyle = ThemeDefaults.negativeTextStyle;

/**
 * Built once in the constructor by buildMenu; onResult shows it when the menu command is chosen.
 */
protected MenuScreen menu;
private ScrollingLabel statusIcon;
private RichText nameText;
private RichText bioText;
protected ScrollingLabel avatar;
protected WidgetContainer photoPanel;
private WidgetContainer profileTextPanel;
protected WidgetContainer presentsSection;
public ScrollingLabel presentsTitle;
protected WidgetContainer presentsContainer;
protected WidgetContainer titleBar;
protected WidgetContainer mainPanel;
private WidgetContainer bioRow;
protected BaseScreen voteForButton;
protected BaseScreen voteAgainstButton;
private ScrollingLabel votesForLabel;
private ScrollingLabel votesAgainstLabel;
private ScrollingLabel ratioBar;

/**
 * Created in buildLayout but left unattached; updateView inserts or removes it depending on the
 * counters.
 */
private WidgetContainer votesRow;
/**
 * Recorded when mainPanel holds only photoPanel, so it is 1, and updateView reinserts the row just
 * below the photo.
 */
private int votesRowIndex;

/**
 * The total from the last reply to request 45; message 18 compares it with the user's count to
 * decide whether to ask again.
 */
private int giftCount;
/**
 * Photo id last shown; it stays null until updateView sees a non-null id on the user, and message
 * 20 is compared against it.
 */
private Long photoId;
protected final User user;
/**
 * DialogEntry items in reply order; the first drives the badge, and the index of each one matches
 * the present widget at that index.
 */
private Vector presents;
/**
 * Shared by every caption: mode 2 with textStyle in its first style slot.
 */
private final CachedFlags labelStyle;
/**
 * Replaced on each getLinks call; onResult compares by identity, so only the latest instance opens
 * the menu.
 */
private CellItem menuCommand;

/**
 * A one-element array handed to the CommandTask of request 31, so the false that onClose writes is
 * seen through the shared array.
 */
private boolean[] pageOpen;

/**
 * Created in buildMenu; update compares each holder's payload with it to open the photo preview.
 */
protected TokenSequence ownMenuItem;

/**
 * When set, the avatar gets a fixed box sized from the screen height, and larger photos are padded
 * into it.
 */
private boolean cropAvatar = 
  Config.getBoolean("profile.avatar-crop", false);

/**
 * When false, badge is never created, which is why every badge use is guarded by this flag.
 */
protected boolean showBadge = 
  Config.getBoolean("profile.badge", true);
protected ScrollingLabel badge;

/**
 * Shows the current user, named "CurrentUserInfo" and not repeatable.
 */
public UserProfilePage() {
  this(DataManager.getInstance().getCurrentUser());
}

private UserProfilePage(User user) {
  this("CurrentUserInfo", user, false);
}


/**
 * Only presents, user, labelStyle and menu are set here; widgets wait for buildLayout.
 */
protected UserProfilePage(String name, User user, boolean repeatable) {
  super(name, new WidgetContainer(new BorderLayout()), repeatable);
  this.presents = new Vector();
  this.user = user;
  this.labelStyle = new CachedFlags();
  this.labelStyle.mode = 2;
  this.labelStyle.styles[0] = textStyle;
  menu = buildMenu();
}


/**
 * The same three ids are handled in dispatchMessage.
 */
protected final int[] createEventIds() {
  return new int[] {
    18,
    20,
    23
  };
}


public final void dispatchEvent(int eventId, int arg1, int arg2, Object payload) {}


public final void dispatchMessage(int msg, Object obj) {
  switch (msg) {
  case 18:
    User changed = (User)obj;
    // Only news about the shown user matters; a changed gift count sends a new presents request,
    // and the view is redrawn either way.
    if (user.equals(changed)) {
      if (giftCount != user.getGiftCount()) {
        reloadProfile();
      }
      updateView();
    }
    break;
  case 20:
    // Goes on when no photo has been shown yet or the id matches the shown photo; any other photo
    // id is ignored.
    if (!(photoId == null || photoId.equals(obj))) {
      break;
    }
    updateAvatar();
    break;
  case 23: {
    // Bounded by the shown children too, since updatePresents shows at most as many presents as
    // fit the screen width.
    for (int i = 0; i < presents.size(); i++) {
      if (i >= presentsContainer.getChildCount()) {
        break;
      }
      // When the first present's picture is the one that arrived, the badge takes it; size byte 1
      // is used on size class 0x1e, else 0.
      if (showBadge && presents.size() > 0) {
        if (((DialogEntry)presents.firstElement()).id.equals(obj)) {
          int size = 0;
          if (Platform.getInstance().getSizeClass() == 0x1e) {
            size = 1;
          }
          Image2 image;
          if ((image = DataManager.getInstance().
              getPhoto((byte)size, ((DialogEntry)presents.firstElement()).id))
          != null) {
            badge.setVisible(true);
            badge.setIcon(image);
            if (keepNoPhotoClear()) {
              photoPanel.layoutAndRepaint(); // the page is laid out again with that margin
            }
            avatar.repaint();
          }
        }
      }
      // Children were added in presents order, so index i here is the widget of present i.
      if (((DialogEntry)presents.elementAt(i)).id.equals(obj)) {
        ((ScrollingLabel)presentsContainer.getChild(i)).
        setIcon(selectGiftIcon((Long)obj));
        presentsContainer.getChild(i).repaint();
      }
    }
    break;
  }
  }
}


protected final EventSink2 createEventSink() {
  return this;
}


/**
 * Returns the page's own menu command and the shared back action from MenuListener.
 */
public CellItem[] getLinks() {
  menuCommand = new CellItem(18,
          0, 1, this, (byte)0);
  return new CellItem[] { 
    menuCommand,
    MenuListener.getBackAction()
  };
}


public void onResult(ItemHolder holder, CellItem command) {
  if (command == menuCommand) {
    MainController.getInstance().view.showMenu(menu);
  }
}


/**
 * The own-menu item opens the photo preview and skips all other handling.
 */
public void update(ItemHolder holder) {
  if (holder.getPayload().equals(ownMenuItem)) {
    openPage("own-menu");
    return;
  }
  int index = holder.getIndex();
  switch (index) {
  // Indexes 1 and 6 drag a child of mainPanel before the base class sees the holder.
  case 1:
  case 6:
    mainPanel.dragChild(index, null);
    break;
  }
  super.update(holder);
  // Index -1 is a pointer action at the holder's x/y; the first region that contains the point
  // wins, with the title bar tested first.
  if (index == -1) {
    if (titleBar.containsPoint(holder.getX(), holder.getY())) {
      // A tap on the title bar scrolls back to the top.
      scrollToTop();
      return;
    }
    if (rootPane.containsPoint(holder.getX(), holder.getY())) {
      if (bioRow.containsPoint(holder.getX(), holder.getY())) {
        DialogHelper.changePhoto();
        return;
      }
      // Offers the photo chooser when the current user may upload a photo, else the same
      // changePhoto dialog as the bio row.
      if (photoPanel.containsPoint(holder.getX(), holder.getY())) {
        if (DataManager.getInstance().
            getCurrentUser().isPhotoAllowed()) {
          UserProfilePage.showPopup(new PhotoChooserScreen("photo-choose",
              new PhotoUploader()));
          return;
        }
        DialogHelper.changePhoto();
        return;
      }
      if (profileTextPanel.containsPoint(holder.getX(), holder.getY())) {
        // The holder is cancelled before the profile editor opens.
        holder.cancel();
        final EditProfileScreen submenu = new EditProfileScreen();
        UserProfilePage.showPopup(submenu);
        return;
      }
      if (presentsTitle.containsPoint(holder.getX(), holder.getY()) ||
          presentsContainer.containsPoint(holder.getX(), holder.getY())) {
        final SettingsScreen submenu = new SettingsScreen();
        UserProfilePage.showPopup(submenu);
      }
    }
  }
}


protected final void openPage(String name) {
  // Nothing happens when there is no photo id or it equals User.ZERO.
  if (user.getPhotoId() != null) {
    if (!user.getPhotoId().equals(User.ZERO)) {
      PhotoPreviewScreen form = new PhotoPreviewScreen(avatar.getIcon(),
          user.getPhotoId());
      UserProfilePage.showPopup(form);
      // The stat name is the zoomIn action's name, a dot and the page name, e.g. "own-menu"
      // appended after the dot; begin and end are called back to back.
      String stat = UserActionHandler.zoomIn.name.concat(".").concat(name);
      Tracer tracer = MainController.getInstance().network.getTracer();
      ActionHandle handle = tracer.begin(MainController.GENERIC_STAT);
      tracer.end(handle, stat);
    }
  }
}


/**
 * Only constructs a ShowScreenTask and keeps no reference to it.
 */
protected static void showPopup(Object obj) {
  new ShowScreenTask(obj);
}


/**
 * Items go in a fixed order: guests (only if the config flag is on), own menu, photo, edit
 * profile, change password (only when loginKind is 5), black list, news. With both extras present
 * that makes 7 items, otherwise 5 or 6.
 */
protected MenuScreen buildMenu() {
  // loginKind is a Long, narrowed to int for the comparison.
  int loginKind = (int)DataManager.getInstance().getCurrentUser().loginKind.longValue();
  boolean guestPopup = Config.getBoolean("menu.profile-guest", true);
  ownMenuItem = 
    new TokenSequence(new Object[] {
    MainController.getInstance().getString(567) }, this);
  Vector items = new Vector();
  if (guestPopup) {
    items.addElement(MenuScreen.itemGuests);
  }
  items.addElement(ownMenuItem);
  items.addElement(MenuScreen.itemPhoto);
  items.addElement(MenuScreen.itemEditProfile);
  if (loginKind == 0x05) {
    items.addElement(MenuScreen.itemChangePassword);
  }
  items.addElement(MenuScreen.itemBlackList);
  items.addElement(MenuScreen.itemNews);
  TokenSequence[] menuItems = new TokenSequence[items.size()];
  // Every element must be a TokenSequence, or this cast throws.
  for (int i = 0; i < items.size(); i++) {
    menuItems[i] = (TokenSequence)items.elementAt(i);
  }
  return new MenuScreen(true, menuItems);
}


/**
 Builds the widgets of the page and requests the profile data.
 */
public void buildLayout() {
  this.mainPanel = new WidgetContainer();
  // A vertical box of rows that stretches to the page's height, placed in the root pane's centre
  // at the end.
  mainPanel.setLayout(new BoxLayoutManager(2));
  mainPanel.setExpandY(true);
  titleBar = new WidgetContainer(new BoxLayoutManager(1));
  statusIcon = DialogHelper.createPresenceIcon();

  titleBar.setStyleClass("PageTitle");
  titleBar.setStyle(ThemeDefaults.grayHeaderStyle);
  titleBar.setFocusStyle(ThemeDefaults.grayHeaderFocusStyle);
  titleBar.setPressedStyle(ThemeDefaults.grayHeaderPressStyle);

  this.nameText = new RichText();
  nameText.setMaxLines(2);

  titleBar.addChild(statusIcon);
  titleBar.addChild(nameText);
  rootPane.addChildWithConstraints("North", titleBar);

  // A stack layout lets the badge lie on top of the avatar row.
  this.photoPanel = new WidgetContainer(new StackLayout());
  WidgetContainer avatarRow = new WidgetContainer(new FlowLayout());
  this.avatar = new ScrollingLabel();
  avatar.setStyle(ThemeDefaults.cellStyle);
  avatar.setFocusStyle(ThemeDefaults.cellPressStyle);
  avatar.setPressedStyle(ThemeDefaults.cellSelectedStyle);

  // Touch screens that are not low spec get 3/5 of the screen height, others 2/3: with a height of
  // 800 that is 480 or (1600)/3 = 533.
  if (this.cropAvatar) {
    int avatarHeight = Platform.getInstance().getHeight();
    if (Platform.getInstance().isTouchScreen() &&
        !Platform.getInstance().isLowSpec()) {
      avatarHeight = avatarHeight * 3 / 5;
    } else {
      avatarHeight = (avatarHeight << 1) / 3;
    }
    avatar.setSize(new Point(Platform.getInstance().getWidth(), avatarHeight));
  }
  avatarRow.addChild(avatar);
  photoPanel.addChild(avatarRow);

  if (this.showBadge) {
    // Icon 51 is the same fallback picture that selectGiftIcon uses.
    this.badge = new ScrollingLabel(IconRegistry.getIcon(51));
    badge.setStyle(ThemeDefaults.transparentPanelStyle);
    badge.setFocusStyle(ThemeDefaults.transparentPanelStyle);
    badge.setPressedStyle(ThemeDefaults.transparentPanelStyle);

    Style style = badge.getStyle();
    style.setTextAlignment(4);
    if (style.getBgImage() != null) {
      Point size = new Point(style.getBgImage().getWidth(), style.getBgImage().getHeight());
      badge.setSize(size);
      badge.setPreferredSize(size);
    } else {
      badge.setSize(DataManager.imageSizes[0]); // no background of its own: as big as the gift's picture it shows
    }
    badge.setVisible(false);
    photoPanel.addChild(badge);

  }

  // For a user whose photo id is User.ZERO, the avatar shows text 564 and stays at least as tall
  // as the badge and the size-11 image.
  if (User.ZERO.equals(user.getPhotoId())) {
    avatar.setText(MainController.getInstance().getString(564));
    int badgeHeight = 0;
    if (showBadge) {
      badgeHeight = badge.getHeight();
    }
    avatar.setMinHeight(Math.max(badgeHeight, DataManager.imageSizes[11].getY()));
  }

  if (this.showBadge) {
    // On touch screens the badge lines up with the right edge of a centred image of the size-8
    // width: with screen 480 and image 320 the margin is 80, so x = 480 - 80 - right margin -
    // badge width.
    if (Platform.getInstance().isTouchScreen()) {
      int marginX = (Platform.getInstance().getWidth() - DataManager.imageSizes[8].getX()) / 2;
      if (marginX < 0) {
        marginX = 0;
      }
      badge.setX(Platform.getInstance().getWidth() - marginX - badge.getStyle().getMarginForScreen(3) - badge.getWidth());
    } else {
      badge.setX(Platform.getInstance().getWidth() - badge.getStyle().getMarginForScreen(3) - badge.getWidth());
    }

    // The badge sits at the avatar's bottom only when the avatar is taller; otherwise it stays at
    // the top.
    int h = (avatar.getHeight() - badge.getHeight());
    if (h > 0) {
      badge.setY(h);
    }
  }

  mainPanel.addChild(photoPanel);

  votesRow = new WidgetContainer(new BorderLayout());
  this.voteForButton = new BaseScreen(IconRegistry.getIcon(17));
  voteForButton.setStyle(new Style(ThemeDefaults.borderlessStyle));
  voteForButton.setFocusStyle(new Style(ThemeDefaults.borderlessStyle));
  voteForButton.setPressedStyle(new Style(ThemeDefaults.borderlessStyle));
  voteForButton.setTextPosition(3);
  this.voteAgainstButton = new BaseScreen(IconRegistry.getIcon(16));
  voteAgainstButton.setStyle(new Style(ThemeDefaults.borderlessStyle));
  voteAgainstButton.setFocusStyle(new Style(ThemeDefaults.borderlessStyle));
  voteAgainstButton.setPressedStyle(new Style(ThemeDefaults.borderlessStyle));
  voteAgainstButton.setTextPosition(2);
  // Vote buttons are turned into display-only ones only for another user on low-spec devices; in
  // every other case they are hidden.
  if (!(user.equals(DataManager.getInstance().getCurrentUser()))) {
    if (Platform.getInstance().isLowSpec()) {
      DialogHelper.makeShowOnly(voteForButton);
      DialogHelper.makeShowOnly(voteAgainstButton);
    } else {
      voteForButton.setVisible(false);
      voteAgainstButton.setVisible(false);
    }
  } else {
    voteForButton.setVisible(false);
    voteAgainstButton.setVisible(false);
  }
  votesRow.addChildWithConstraints("West", voteForButton);
  votesRow.addChildWithConstraints("East", voteAgainstButton);
  WidgetContainer countRow = new WidgetContainer(new BorderLayout());
  this.votesForLabel = new ScrollingLabel();
  votesForLabel.setStyle(ThemeDefaults.greenBoldStyle);
  this.votesAgainstLabel = new ScrollingLabel();
  votesAgainstLabel.setStyle(ThemeDefaults.redBoldStyle);
  countRow.addChildWithConstraints("West", votesForLabel);
  countRow.addChildWithConstraints("East", votesAgainstLabel);
  this.ratioBar = new ScrollingLabel();
  // The page itself paints the ratio bar's background through paint.
  ratioBar.getStyle().setBgPainter(this);
  countRow.addChildWithConstraints("Center", ratioBar);
  votesRow.addChildWithConstraints("Center", countRow);
  votesRowIndex = mainPanel.getChildCount();

  this.bioRow = new WidgetContainer();
  bioRow.setStyle(ThemeDefaults.contentPaneStyle);
  bioRow.getStyle().setBgPainter(new Border(7));
  this.bioText = new RichText();
  bioText.setMaxLines(0);

  Style style = bioRow.getStyle();
    // The bio wraps within the screen width less the row's margins and paddings on sides 2 and 3.
    bioText.setWrapWidth(Platform.getInstance().getWidth() -
      style.getMarginForScreen(2) - style.getMarginForScreen(3) -
      style.getPaddingForScreen(2) - style.getPaddingForScreen(3));

  bioRow.addChild(bioText);
  mainPanel.addChild(bioRow);

  this.profileTextPanel = new WidgetContainer(new BoxLayoutManager(2));
  mainPanel.addChild(profileTextPanel);

  // Added empty; updatePresents attaches the title and the grid the first time presents exist.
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
  
  rootPane.addChildWithConstraints("Center", mainPanel);

  try {
    // The flag is created just before request 31 so the CommandTask shares it; a failed send is
    // ignored, and the presents request is sent regardless.
    pageOpen = new boolean[]{ true };
    MainController.getInstance().network.sendRequest(new Long(31L),
        new Object[] {
        user.userId
    },
    new CommandTask(new Long(31L),
        new Object[] {
        user,
        pageOpen,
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
    // The reply comes back to onMessage because the page passes itself as the sender; a failed
    // send leaves the presents as they were.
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


public final void onMessage(Long requestId, Object[] reply) {
  // Only reply 45 is handled: reply[1] is the total count and reply[2] the rows of presents.
  if (requestId.longValue() == 45L) {
    int count = (int)((Long)reply[1]).longValue();
    // Storing the count here keeps message 18 from asking again until the user's count changes
    // once more.
    giftCount = count;
    user.setGiftCount(count);
    DataList rows[] = (DataList[])reply[2];
    // The list is replaced wholesale, not merged.
    presents.removeAllElements();
    for (int i = 0; i < rows.length; i++) {
      DialogEntry item = Widget2.readMembership(rows[i]);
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


/**
 * Requests a larger photo when the avatar has no icon or one narrower than the size-8 width.
 */
public final void onShow() {
  super.onShow();
  updateView();
  if (avatar.getIcon() == null ||
      avatar.getIcon().getWidth() < DataManager.imageSizes[8].getX()) {
    updateAvatar();
  }
}


/**
 * Drops the avatar's picture and writes false into the array shared with request 31's task.
 */
public final void onClose() {
  if (avatar != null) {
    avatar.setIcon((Image2)null);
  }
  pageOpen[0] = false;
}


/** The page leaves the screen stack: onClose releases the photo and stops the pending request. */
public void onHide() {
  super.onHide();
  onClose();
}


/**
 * Returns null: the page has no parent widget.
 */
public final Widget getParent() {
  return null;
}


private void updateAvatar() {
  Image2 icon;
  // Photo size 8 is tried first and size 11 is the fallback; crop sizing is only applied when the
  // size-8 photo is found.
  if ((icon = DataManager.getInstance().
      getPhoto((byte)8, photoId)) == null) {
    icon = DataManager.getInstance().
    getPhoto((byte)11, photoId);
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
    // Without cropping, the avatar's text, style and preferred size are reset, and its height
    // follows the photo; the badge is then aligned to the new bottom.
    if (!(cropAvatar)) {
      avatar.setText((String)null); // "No photo" and its height go when the photo comes
      avatar.setStyle(ThemeDefaults.cellStyle);
      avatar.setPreferredSize((Point)null);
      avatar.calcPreferredSize().setMaxHeight(icon.getHeight());
      avatar.setHeight(icon.getHeight());
      if (showBadge) {
        int h = (avatar.getHeight() - badge.getHeight() - badge.getStyle().getMarginForScreen(1));
        if (h > 0) {
          badge.setY(h);
        }
      }
    }
    // A photo larger than the crop box is centred horizontally, and vertically only when it is
    // landscape: a 800x600 photo in a 480x400 box gives 160 and 100, while a 480x640 one gives 0
    // and 0, so its top is kept.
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
    mainPanel.layoutAndRepaint();
  }
}


public void updateView() {
  MainController controller = MainController.getInstance();
  // State 0 gets icon 3, state 1 gets icon 2, and any other state shows no icon.
  switch (user.getOnlineState()) {
  case 0:
    statusIcon.setIcon(IconRegistry.getIcon(3));
    break;
  case 1:
    statusIcon.setIcon(IconRegistry.getIcon(2));
    break;
  default:
    statusIcon.setIcon((Image2)null);
  }
  int votesFor = 0;
  int votesAgainst = 0;
  // Negative counters count as 0 for the labels and the total.
  if (user.getVotesFor() > 0) {
    votesFor = user.getVotesFor();
  }
  if (user.getVotesAgainst() > 0) {
    votesAgainst = user.getVotesAgainst();
  }
  int votes = votesFor+votesAgainst;
  // The counters show when there are votes, or on one's own profile with both counters
  // non-negative; the buttons then lose their text.
  if (votes > 0 ||
      (user.equals(DataManager.getInstance().getCurrentUser()) &&
      user.getVotesFor() >= 0 && user.getVotesAgainst() >= 0)) {
    if (votesRow.getParent() == null) {
      mainPanel.addChildAt(votesRowIndex, votesRow);
    }
    votesForLabel.setText(String.valueOf(votesFor));
    votesAgainstLabel.setText(String.valueOf(votesAgainst));
    voteForButton.setText((String)null);
    voteForButton.setPreferredSize((Point)null);
    voteAgainstButton.setText((String)null);
    voteAgainstButton.setPreferredSize((Point)null);
  } else if (Platform.getInstance().isLowSpec() &&
      !user.equals(DataManager.getInstance().getCurrentUser())) {
    if (votesRow.getParent() == null) {
      mainPanel.addChildAt(votesRowIndex, votesRow);
    }
    this.voteForButton.setText(controller.getString(565));
    this.voteAgainstButton.setText(controller.getString(566));
    int buttonWidth = Math.max(voteForButton.getPreferredWidth(),
        voteAgainstButton.getPreferredWidth());
    voteForButton.setFixedWidth(buttonWidth);
    voteAgainstButton.setFixedWidth(buttonWidth);
  } else if (votes == 0) {
    mainPanel.removeChild(votesRow);
  }

  nameText.clear();
  // The name wraps in the screen width left after the status icon with its margins and paddings
  // and the title bar's paddings: with 480, a 24-wide icon and 16 of spacing, 440.
  int width = statusIcon.getWidth() +
  statusIcon.getStyle().getMarginForScreen(2) +
  statusIcon.getStyle().getMarginForScreen(3) +
  statusIcon.getStyle().getPaddingForScreen(2) +
  statusIcon.getStyle().getPaddingForScreen(3) +
  titleBar.getStyle().getPaddingForScreen(2) +
  titleBar.getStyle().getPaddingForScreen(3);
  nameText.setWrapWidth(Platform.getInstance().getWidth() - width);

  // The name goes on one line in menuBarStyle, and the state follows in parentheses in the
  // alternate style.
  CachedFlags noBorder = new CachedFlags();
  noBorder.mode = 1;
  noBorder.wrap = false;
  noBorder.styles[0] = ThemeDefaults.menuBarStyle;
  nameText.appendWithAttributes(user.getName(), noBorder);
  
  nameText.appendWithFont(" ".concat(MessageFormatter.
      parenthesize(MessageFormatter.describeState(user))), ThemeDefaults.menuBarAltStyle);
  nameText.setValid(true); // measured again, in the room beside the status icon once laid out

  bioText.clear();
  bioText.appendWithStyle(user.getBio(), (byte)1);
  bioText.setValid(true);
  
  // The photo is reloaded only when the id changes, so repeated calls do not refetch it.
  if (user.getPhotoId() != null) {
    if (!(user.getPhotoId().equals(photoId))) {
      photoId = user.getPhotoId();
      updateAvatar();
    }
  }

  // Info lines are rebuilt from scratch on every call, in a fixed order.
  profileTextPanel.removeAllChildren();
  String firstName = user.getFirstName();
  String lastName = user.getLastName();
  String fullName = "";
  // Both names give "first last"; one name alone is used as it is; with neither, no line is added.
  if (!MessageFormatter.isBlank(firstName) && !MessageFormatter.isBlank(lastName)) {
    fullName = firstName.concat(" ").concat(lastName);
  } else if (!MessageFormatter.isBlank(firstName)) {
    fullName = firstName;
  } else if (!MessageFormatter.isBlank(lastName)) {
    fullName = lastName;
  }
  if (!MessageFormatter.isBlank(fullName)) {
    addInfoLine(258, fullName);
  }

  Conversation dialog = DataManager.getInstance().getCurrentUser();
  // The birth date shows only when the shown user is the current user or one of its members.
  if ((dialog.equals(user) || dialog.hasMember(user.userId)) &&
      user.getBirthDate() != null) {
      addInfoLine(265, MessageFormatter.formatIntervalParts(user.getBirthDate()));
  }

  if (user.getRelationship() > 0) {
    addInfoLine(259, User.getLabelText(user.getRelationship()));
  }
  if (!MessageFormatter.isBlank(user.getCity())) {
    addInfoLine(260, user.getCity());
  }
  String region;
  if ((region = user.getRegion()) != null) {
    // A region unknown to RegionManager is shown as region "0".
    if (RegionManager.getInstance().getRegion(region) != null) {
      addInfoLine(261, controller.lookupRegion(region));
    } else {
      addInfoLine(261, controller.lookupRegion("0"));
    }
  }
  // About and interests use appearance 1 for the value; the other lines use 0.
  if (!MessageFormatter.isBlank(user.getAbout())) {
    addInfoValue(262, user.getAbout());
  }
  if (!MessageFormatter.isBlank(user.getInterests())) {
    addInfoValue(263, user.getInterests());
  }
  if (user.getRegistrationTime() != null) {
    addInfoLine(264, MessageFormatter.formatDateWithYear(
        user.getRegistrationTime().longValue()));
  }
  if (user.getOnlineState() != -1) {
    RichText onlineText = new RichText();
    onlineText.setStyleClass("ProfileTextComponent");
    onlineText.setStyle(ThemeDefaults.indentedTextStyle);
    onlineText.appendWithFont(controller.getString(266).concat(" "), textStyle);
    String state = "";
    Style style = null;
    // State 1 shows text 273; any other state shows 274, and state 0 with a last-seen time adds a
    // second line built from string 275.
    if (user.getOnlineState() == 1) {
      state = controller.getString(273);
      style = valueStyle;
    } else {
      state = controller.getString(274);
      style = altValueStyle;
    }
    onlineText.appendWithFont(state, style);
    if (user.getOnlineState() == 0) {
      if (user.getLastSeen() != null) {
        onlineText.appendText("\n");
        onlineText.appendText(MessageFormatter.substituteArgs(controller.getString(275),
            new String[] {
            MessageFormatter.formatFullDateTime(Config.toTime(
            user.getLastSeen().longValue())),
            MessageFormatter.selectChoice(user, 275, 1)
        }));
      }
    }
    profileTextPanel.addChild(onlineText);
  }
  if (user.getExperience() > 0) {
    int delta = 0;
    // Only the current user's own object (compared by identity) adds its lock count to the
    // experience.
    if (user == DataManager.getInstance().getCurrentUser()) {
      delta = ((Conversation)user).getLockCount();
    }
    addInfoLine(267, MessageFormatter.
        formatOrdinal(user.getExperience()+delta));
  }
  mainPanel.layoutAndRepaint();
  updatePresents();
}


private void addInfoLine(int lineId, String text) {
  appendInfoLine(new RichText(), lineId, text, (byte)0);
}


private void addInfoValue(int lineId, String text) {
  appendInfoLine(new RichText(), lineId, text, (byte)1);
}


/**
 * A lineId of -1 leaves out the caption; otherwise the caption, a space and the value follow one
 * another.
 */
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
  // The badge takes the first present's picture once it is cached; it stays hidden until then.
  if (showBadge && presents.size() > 0) {
    int size = 0;
    if (Platform.getInstance().getSizeClass() == 0x1e) {
      size = 1;
    }
    Image2 image;
    if ((image = DataManager.getInstance().
        getPhoto((byte)size, (((DialogEntry)presents.firstElement()).id))) != null) {
      badge.setVisible(true);
      badge.setIcon(image);
      avatar.repaint();
    }
  }
  keepNoPhotoClear(); // laid out again with the presents below
  if (presents.size() > 0) {
    // As many presents as fit across the screen: width 480 and a 64-wide present give 7.
    int presentLimit = (Platform.getInstance().getWidth() / DataManager.imageSizes[0].getX());
    MainController controller = MainController.getInstance();
    // Text 255 when every present fits, else text 256 with the total count.
    presentsTitle.setText(user.getGiftCount() <= presentLimit ? 
        controller.getString(255) : 
        controller.
        getFormattedString(256,
        new String[] {
        String.valueOf(user.getGiftCount())
    }));
    presentsContainer.setLayout(new GridLayout(1,
        presentLimit));
    // The grid is rebuilt on every call and filled with at most presentLimit items, in list order.
    presentsContainer.removeAllChildren();
    for (int i = 0; i < presents.size(); i++) {
      if (i >= presentLimit) {
        break;
      }
      DialogEntry entry = (DialogEntry)presents.elementAt(i);
      Widget item = new ScrollingLabel(selectGiftIcon(entry.id));
      item.setStyleClass("PresentItem");
      item.setStyle(ThemeDefaults.toggleStyle);
      item.setFocusStyle(ThemeDefaults.toggleFocusStyle);
      item.setPressedStyle(ThemeDefaults.toggleAltStyle);
      item.setSize(DataManager.imageSizes[0]);
      presentsContainer.addChild(item);
    }
    // The title and the grid are attached only once.
    if (!(presentsSection.containsDescendant(presentsTitle))) {
      presentsSection.addChild(presentsTitle);
      presentsSection.addChild(presentsContainer);
    }
    presentsContainer.layoutAndRepaint();
  }
}


/** "No photo" keeps clear of the badge at its right once the badge shows (with the gift's picture); tells whether it moved. */
private boolean keepNoPhotoClear() {
  // Applies only when the badge exists and shows and the avatar still has its text.
  if (!(showBadge && badge.isVisible() && avatar.getText() != null)) {
    return false;
  }
  // A fresh copy of cellStyle gets a side-3 margin as wide as the badge.
  avatar.setStyle(new Style(ThemeDefaults.cellStyle));
  avatar.getStyle().setMarginSide(3, badge.getWidth());
  avatar.setValid(true);
  return true;
}


private static Image2 selectGiftIcon(Long id) {
  Image2 image;
  // A missing picture, or one narrower than 2, is replaced by icon 51.
  if ((image = DataManager.getInstance().getPhoto((byte)0, id)) != null &&
      image.getWidth() < 2) {
    image = IconRegistry.getIcon(51);
  }
  return image != null ? image : IconRegistry.getIcon(51);
}


/** The painter of the box between the two counters: paintRatioBar. */
public final void paint(Widget2 g, Bounds bounds) {
  paintRatioBar(g, bounds);
}


/**
 Draws a horizontal bar split in the ratio of the user's
 two counters (green part and red part).
 */
public final void paintRatioBar(Widget2 g, Bounds bounds) {
  int votes;
  int forWidth = 0;
  // The raw counters are used here, not the clamped ones from updateView.
  if ((votes = (user.getVotesFor() + user.getVotesAgainst()))
      <= 0) {
    // With no votes, nothing is drawn for other users; one's own profile gets an even
    // half-and-half bar.
    if (!(user.equals(DataManager.getInstance().
        getCurrentUser()))) {
      return;
    }
    forWidth = bounds.getSize().getX() / 2;
  } else {
    // The green width is in proportion to the for-votes: width 200 with 3 for and 1 against gives
    // 150 green and 50 red.
    forWidth = (bounds.getSize().getX() * user.getVotesFor()) / votes;
  }
  int againstWidth = bounds.getSize().getX() - forWidth;
  int barH = 0;
  // Size class 30 (the same 0x1e used elsewhere) gets a 10-pixel bar, the others 5; the bar is
  // centred vertically.
  switch (Platform.getInstance().getSizeClass()) {
  default:
    barH = 5;
    break;
  case 30:
    barH = 10;
  break;
  }
  int barY = (bounds.getSize().getY() - barH) / 2;

  g.setColor(0xb500);
  g.fillRect(bounds.getX(), bounds.getY() + barY, forWidth, barH);
  g.setColor(0xff0000);
  g.fillRect(bounds.getX() + forWidth, bounds.getY() + barY, againstWidth, barH);
}


}
