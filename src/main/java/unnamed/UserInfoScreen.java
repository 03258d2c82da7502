/*
 * Profile page for one user, built on UserProfilePage. When the user is someone else and
 * showProfile is set, the page adds a title and a meeting-count line. withMenu adds a menu: a
 * SidebarMenu under the content on non-touch devices, or a floating ItemListPanel on touch
 * screens. updateView fills these from the user on each call. update routes each event by payload,
 * row index or pointer position, and every gift, vote or photo action shows a delete notice
 * instead when the user is deleted.
 */
package unnamed;

public final class UserInfoScreen extends UserProfilePage implements Keyed, ResultCallback {
    private RichText title;
    private BaseItem meetingsText;
    private SidebarMenu menuPanel;
    private ItemListPanel menuSystemPanel;
    private TokenSequence giftsItem;
    private final boolean showProfile;

    /**
     * showProfile is fixed at construction. Together with the user not being the current one, it
     * decides whether the title and meetings text exist.
     */
    public UserInfoScreen(User user, boolean showProfile) {
        super("UserInfo", user, true);
        this.showProfile = showProfile;
    }

    public final void buildLayout() {
        super.buildLayout();

        voteForButton.addActionListener(this);
        voteAgainstButton.addActionListener(this);

        // showBadge, badge, withMenu, mainPanel and the vote buttons are inherited and used after
        // the superclass's buildLayout has run.
        if (showBadge) {
            badge.setVisible(true);
        }

        if (!user.isCurrentUser() && showProfile) {
            title = new RichText();
            title.setStyleClass("PageTitle");
            title.setStyle(ThemeDefaults.grayHeaderStyle);
            title.setSelectedStyle(ThemeDefaults.grayHeaderFocusStyle);
            title.setPressedStyle(ThemeDefaults.grayHeaderPressStyle);
            title.setMaxLines(1);
            mainPanel.add(title);

            meetingsText = DialogHelper.createTextBox("");
            meetingsText.setStyleClass("ProfileTextComponent");
            meetingsText.setStyle(ThemeDefaults.indentedTextStyle);
            mainPanel.add(meetingsText);
        }

        // Exactly one of menuPanel and menuSystemPanel is created, chosen by touch support; the
        // touch panel floats instead of joining the layout.
        if (withMenu) {
            if (!Platform.getInstance().isTouchScreen()) {
                menuPanel = new SidebarMenu();
                menuPanel.load(UserInfoItems.class, UserInfoItems.getTemplate());
                rootPane.addChildWithConstraints("South", menuPanel);
            } else {
                menuSystemPanel = new ItemListPanel(false, "menuSystem");
                menuSystemPanel.load(UserInfoItems.class, UserInfoItems.getTemplate());
                menuSystemPanel.setFloating(true);
            }
        }
    }

    public final CellItem[] getLinks() {
        return new CellItem[]{
                new CellItem(18, 0, 1, this, (byte) 0),
                MenuListener.getBackAction()
        };
    }

    /**
     * Keys go to the sidebar menu only on non-touch devices where it exists; otherwise they are
     * reported as unhandled.
     */
    public final boolean handleKeyPress(int keyCode) {
        if (!Platform.getInstance().isTouchScreen() && menuPanel != null) {
            return menuPanel.handleKey(keyCode);
        }
        return false;
    }

    public final void update(ItemHolder holder) {
        // On touch screens buildMenu leaves giftsItem null, so this branch matches only an item
        // from the non-touch menu.
        if (holder.getPayload().equals(giftsItem)) {
            if (user.isDeleted()) {
                DialogHelper.showDeleteNotice();
            } else {
                UserProfilePage.showPopup(new GiftListScreen(user));
            }
        } else if (holder.getPayload().equals(ownMenuItem)) {
            if (user.isDeleted()) {
                DialogHelper.showDeleteNotice();
            } else {
                openPage("menu");
            }
        } else if (holder.getPayload().equals(voteForButton)) {
            // The vote is logged before the deleted check, so it is logged even when only the
            // notice appears.
            Config.logAction(UserActionHandler.voteFor, "directAction");
            if (user.isDeleted()) {
                DialogHelper.showDeleteNotice();
            } else {
                DialogHelper.showPayVotePrompt(user, true);
            }
        } else if (holder.getPayload().equals(voteAgainstButton)) {
            Config.logAction(UserActionHandler.voteAgainst, "directAction");
            if (user.isDeleted()) {
                DialogHelper.showDeleteNotice();
            } else {
                DialogHelper.showPayVotePrompt(user, false);
            }
        } else {
            // Rows 1 and 6 are passed to mainPanel.dragChild. Index -1 marks a pointer event,
            // which the hit tests below handle.
            int index = holder.getIndex();
            switch (index) {
                case 1:
                case 6:
                    mainPanel.dragChild(index, null);
                    break;
            }

            if (index == -1) {
                // A hit on the title bar scrolls to the top and ends handling.
                if (titleBar.containsPoint(holder.getX(), holder.getY())) {
                    scrollToTop();
                    return;
                }

                if (rootPane.containsPoint(holder.getX(), holder.getY())) {
                    // The gifts area check stands alone, while the badge and photo checks form one
                    // if/else-if chain. The photo opens only when the avatar has an icon.
                    if (presentsTitle.containsPoint(holder.getX(), holder.getY()) ||
                            presentsContainer.containsPoint(holder.getX(), holder.getY())) {
                        if (user.isDeleted()) {
                            DialogHelper.showDeleteNotice();
                        } else {
                            UserProfilePage.showPopup(new GiftListScreen(user));
                        }
                    }

                    if (showBadge && badge.containsPoint(holder.getX(), holder.getY())) {
                        if (user.isDeleted()) {
                            DialogHelper.showDeleteNotice();
                        } else {
                            Config.logAction(UserActionHandler.sendGift, "directAction");
                            new ShowScreenTask(new GiftCategoriesScreen(user));
                        }
                    } else if (photoPanel.containsPoint(holder.getX(), holder.getY()) && this.avatar.getIcon() != null) {
                        if (user.isDeleted()) {
                            DialogHelper.showDeleteNotice();
                        } else {
                            openPage("touch");
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-touch devices get a two-item menu whose items update compares with equals. Touch screens
     * use the superclass menu.
     */
    protected final MenuScreen buildMenu() {
        if (!Platform.getInstance().isTouchScreen()) {
            giftsItem = new TokenSequence(new Object[]{MainController.getInstance().getString(255)}, this);
            ownMenuItem = new TokenSequence(new Object[]{MainController.getInstance().getString(567)}, this);
            return new MenuScreen(true, new TokenSequence[]{ownMenuItem, giftsItem});
        }
        return super.buildMenu();
    }

    /**
     * Rebuilds the menu model from the user on each call. The title and meetings text are filled
     * under the same condition that created them in buildLayout, so they are not null here.
     */
    public final void updateView() {
        if (!Platform.getInstance().isTouchScreen()) {
            menuPanel.setModel(new UserInfoItems(user));
        } else {
            menuSystemPanel.attach(new UserInfoItems(user));
        }

        if (!user.isCurrentUser() && showProfile) {
            title.clear();
            CachedFlags flags;
            (flags = new CachedFlags()).mode = 1;
            flags.styles[0] = ThemeDefaults.menuBarStyle;
            title.appendWithAttributes(MainController.getInstance().getFormattedString(269, new String[]{user.getName()}), flags);

            // A positive count uses string 271 with the count as text, so 3 fills in "3"; zero
            // uses string 270.
            if (user.getMeetingCount() > 0) {
                meetingsText.setText(MainController.getInstance().getFormattedString(271, new String[]{String.valueOf(user.getMeetingCount())}));
            } else {
                meetingsText.setText(MainController.getInstance().getString(270));
            }
        }

        super.updateView();
    }

    /**
     * Every result opens the menu, whatever the action.
     */
    public final void onResult(ItemHolder holder, CellItem action) {
        if (!Platform.getInstance().isTouchScreen()) {
            MainController.getInstance().view.showMenu(menu);
        } else {
            // attached again, as each row's drawer is: it selects its first row again (a close left none)
            menuSystemPanel.attach((Category) menuSystemPanel.getValue());
            DialogHelper.showScreen(menuSystemPanel, false);
            menuSystemPanel.setX(0);

            // Place the panel directly above the footer.
            ScreenManager manager = MainController.getInstance().view;
            // Example: command bar content Y 300, a north panel 40 high and a menu 100 high give Y
            // 160.
            menuSystemPanel.setY(manager.getCommandBar().getContentY() - manager.northPanel.getHeight() - menuSystemPanel.getHeight());
        }
    }
}
