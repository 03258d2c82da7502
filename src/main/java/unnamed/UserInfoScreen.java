package unnamed;

public final class UserInfoScreen extends UserProfilePage implements Keyed, ResultCallback {
    private RichText title;
    private BaseItem profileText;
    private SidebarMenu menuPanel;
    private ItemListPanel menuSystemPanel;
    private TokenSequence logoutButton;
    private final boolean showProfile;
    private static Class userInfoItemsClass;

    public UserInfoScreen(User user, boolean showProfile) {
        super("UserInfo", user, true);
        this.showProfile = showProfile;
    }

    public final void buildLayout() {
        super.buildLayout();

        primaryLabel.setListener(this);
        secondaryLabel.setListener(this);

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

            profileText = DialogHelper.createTextBox("");
            profileText.setStyleClass("ProfileTextComponent");
            profileText.setStyle(ThemeDefaults.indentedTextStyle);
            mainPanel.add(profileText);
        }

        if (withMenu) {
            if (!Platform.getInstance().isTouchScreen()) {
                menuPanel = new SidebarMenu();
                menuPanel.load(userInfoItemsClass == null ? (userInfoItemsClass = loadClass("unnamed.UserInfoItems")) : userInfoItemsClass, UserInfoItems.getTemplate());
                rootPane.addChildWithConstraints((Object) "South", (Widget) menuPanel);
            } else {
                menuSystemPanel = new ItemListPanel(false, "menuSystem");
                menuSystemPanel.load(userInfoItemsClass == null ? (userInfoItemsClass = loadClass("unnamed.UserInfoItems")) : userInfoItemsClass, UserInfoItems.getTemplate());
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

    public final boolean handleKeyPress(int keyCode) {
        if (!Platform.getInstance().isTouchScreen() && menuPanel != null) {
            return menuPanel.handleKey(keyCode);
        }
        return false;
    }

    public final void update(ItemHolder holder) {
        if (holder.getPayload().equals(logoutButton)) {
            if (user.isVisited()) {
                DialogHelper.showDeleteNotice();
            } else {
                UserProfilePage.showPopup(new GiftListScreen(user));
            }
        } else if (holder.getPayload().equals(ownMenuItem)) {
            if (user.isVisited()) {
                DialogHelper.showDeleteNotice();
            } else {
                openPage("menu");
            }
        } else if (holder.getPayload().equals(primaryLabel)) {
            Config.logAction(UserActionHandler.voteFor, "directAction");
            if (user.isVisited()) {
                DialogHelper.showDeleteNotice();
            } else {
                DialogHelper.showPayVotePrompt(user, true);
            }
        } else if (holder.getPayload().equals(secondaryLabel)) {
            Config.logAction(UserActionHandler.voteAgainst, "directAction");
            if (user.isVisited()) {
                DialogHelper.showDeleteNotice();
            } else {
                DialogHelper.showPayVotePrompt(user, false);
            }
        } else {
            int index = holder.getIndex();
            switch (index) {
                case 1:
                case 6:
                    mainPanel.dragChild(index, null);
                    break;
            }

            if (index == -1) {
                if (titleBar.containsPoint(holder.getStart(), holder.getEnd())) {
                    goBack();
                    return;
                }

                if (rootPane.containsPoint(holder.getStart(), holder.getEnd())) {
                    if (presentsTitle.containsPoint(holder.getStart(), holder.getEnd()) ||
                            presentsContainer.containsPoint(holder.getStart(), holder.getEnd())) {
                        if (user.isVisited()) {
                            DialogHelper.showDeleteNotice();
                        } else {
                            UserProfilePage.showPopup(new GiftListScreen(user));
                        }
                    }

                    if (showBadge && badge.containsPoint(holder.getStart(), holder.getEnd())) {
                        if (user.isVisited()) {
                            DialogHelper.showDeleteNotice();
                        } else {
                            Config.logAction(UserActionHandler.sendGift, "directAction");
                            new ShowScreenTask(new GiftCategoriesScreen(user));
                        }
                    } else if (photoPanel.containsPoint(holder.getStart(), holder.getEnd()) && this.avatar.getIcon() != null) {
                        if (user.isVisited()) {
                            DialogHelper.showDeleteNotice();
                        } else {
                            openPage("touch");
                        }
                    }
                }
            }
        }
    }

    /** A tap on the title bar: back to the top of the page. */
    private void goBack() {
        scrollToTop();
    }

    protected final MenuScreen buildMenu() {
        if (!Platform.getInstance().isTouchScreen()) {
            logoutButton = new TokenSequence(new Object[]{MainController.getInstance().getString(255)}, this);
            ownMenuItem = new TokenSequence(new Object[]{MainController.getInstance().getString(567)}, this);
            return new MenuScreen(true, new TokenSequence[]{ownMenuItem, logoutButton});
        }
        return super.buildMenu();
    }

    public final void updateView() {
        if (!Platform.getInstance().isTouchScreen()) {
            menuPanel.setModel(new UserInfoItems(user));
        } else {
            menuSystemPanel.attach(new UserInfoItems(user));
        }

        if (!user.isCurrentUser() && showProfile) {
            title.clear();
            CachedFlags cf;
            (cf = new CachedFlags()).mode = 1;
            cf.margins[0] = ThemeDefaults.menuBarStyle;
            title.appendWithAttributes(MainController.getInstance().getFormattedString(269, new String[]{user.getContent()}), cf);

            if (user.getHealth() > 0) {
                profileText.setText(MainController.getInstance().getFormattedString(271, new String[]{String.valueOf(user.getHealth())}));
            } else {
                profileText.setText(MainController.getInstance().getString(270));
            }
        }

        super.updateView();
    }

    public final void onResult(ItemHolder holder, CellItem action) {
        if (!Platform.getInstance().isTouchScreen()) {
            MainController.getInstance().view.positionItem(menu);
        } else {
            // attached again, as each row's drawer is: it selects its first row again (a close left none)
            menuSystemPanel.attach((Category) menuSystemPanel.getValue());
            DialogHelper.showScreen(menuSystemPanel, false);
            menuSystemPanel.setX(0);

            // Place the panel directly above the footer.
            ScreenManager manager = MainController.getInstance().view;
            menuSystemPanel.setY(manager.getCommandBar().getContentY() - manager.northPanel.getHeight() - menuSystemPanel.getHeight());
        }
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
