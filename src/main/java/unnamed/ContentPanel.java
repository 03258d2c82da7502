/*
 * Abstract screen that shows rows of an ItemList in a GridListView and can offer an action menu
 * for the chosen row. On touch screens that menu is an ItemListPanel popup placed next to the
 * tapped row; on other devices it is a SidebarMenu docked under the list that follows the
 * selection. initLayout builds the panes and the model, and register then binds the binder, the
 * model and the listeners, so it must run afterwards; unregister undoes that binding. The menuOpen
 * flag is shared by the key, tap, selection and close handlers and records whether the menu is
 * showing. A notice overlay can take the list's place in mainPane: showOverlay puts it in,
 * restoreList puts the list back, and overlayWatch starts hiding it when items arrive.
 */
package unnamed;

public abstract class ContentPanel extends AbstractGameObject implements ProgressListener {

    /**
     * Grid view that renders the rows of selectionModel; while the overlay shows, the overlay
     * takes its place in mainPane.
     */
    protected GridListView itemList;

    /**
     * Rows of the list, made by createSelectionModel in initLayout and bound to itemList only
     * between register and unregister.
     */
    protected ItemList selectionModel;

    /**
     * Cell factory made once by createBinder and reused on every later register; positionMenu
     * casts it to ItemSlot, so a subclass with a touch menu must return an ItemSlot.
     */
    private ComponentFactory rowBinder;

    /**
     * ItemListPanel on touch screens, SidebarMenu otherwise; it stays null when the panel is built
     * without a menu.
     */
    protected ViewHost menu;

    /**
     * Centred holder for the notice from createOverlayPane; it is null until showOverlay first
     * runs and null again after restoreList.
     */
    private WidgetContainer overlayPane;

    /**
     * Exists only when hasNorthBar() is false and getSlot() is not -1.
     */
    private ScrollingLabel topBar;

    /**
     * Holds the list in the centre, an optional title in the north and the sidebar in the south;
     * it is a child of rootPane when there is a menu and rootPane itself when there is none.
     */
    protected WidgetContainer mainPane;

    /** Items came to a list that showed its overlay (a comment in an empty live-chat room): the list again. */
    private final ListChangeListener overlayWatch = new ListChangeListener() {
        public void onChanged(final int type, final int index, final Object value) {
            if (type == 1 && overlayPane != null && mainPane.containsDescendant(overlayPane)) hideOverlay();
        }
    };

    protected ContentPanel(final String name) {
        this(name, true);
    }

    /**
     * The root pane is a new BorderLayout container; the panes inside it are built later, in
     * initLayout.
     */
    protected ContentPanel(final String name, final boolean withMenu) {
        super(name, new WidgetContainer(new BorderLayout()), withMenu);
    }

    public void initLayout() {
        // With a menu the list gets its own pane, so the sidebar can be docked under it without
        // touching the root pane.
        if (withMenu) {
            mainPane = new WidgetContainer(new BorderLayout());
        } else {
            mainPane = rootPane;
        }

        if (!hasNorthBar()) {
            final int slot;
            // A slot of -1 means no title; otherwise the title is built from the slot and
            // getTags().
            if ((slot = getSlot()) != -1) {
                topBar = DialogHelper.createPageTitle(slot, getTags());
                mainPane.addChildWithConstraints("North", topBar);
            }
        }
        itemList = new GridListView();
        selectionModel = createSelectionModel();

        mainPane.addChildWithConstraints("Center", itemList);

        if (withMenu) {
            rootPane.addChildWithConstraints("Center", mainPane);
        }

        if (withMenu) {
            // The sidebar is docked at once only if the model already has rows, and menuOpen is
            // set to match; the touch popup is shown later, on a tap or key.
            if (Platform.getInstance().isTouchScreen()) {
                menu = new ItemListPanel("menuUser");
            } else {
                menu = new SidebarMenu();
                if (selectionModel.size() > 0) {
                    mainPane.addChildWithConstraints("South", (SidebarMenu) menu);
                    menuOpen = true;
                }
            }
        }
    }

    /**
     * Picks the widget to focus first: null on touch screens without navigation keys, before the
     * layout exists, or when a row is already selected; otherwise the first selectable child of
     * itemList, or null if none is selectable.
     */
    public final Widget getParent() {
        if (Platform.getInstance().isTouchScreen() && !Platform.hasNavigationKeys()) return null;
        if (itemList == null) return null;
        if (selectionModel.getSelectedIndex() != -1) return null;

        for (int i = 0; i < itemList.getChildCount(); i++) {
            final Widget candidate = itemList.getChild(i);
            if (candidate.isSelectable()) return candidate;
        }
        return null;
    }

    /**
     * Each call adds this panel and overlayWatch as listeners and unregister removes them, so the
     * two calls must be paired.
     */
    public void register() {
        super.register();

        // the binder is created on first registration
        if (rowBinder == null) rowBinder = createBinder();

        itemList.setBinder(rowBinder);
        itemList.setModel(selectionModel);
        selectionModel.addListener(this);
        selectionModel.addChangeListener(overlayWatch);
    }

    public void unregister() {
        super.unregister();
        selectionModel.removeListener(this);
        selectionModel.removeChangeListener(overlayWatch);
        // Detaches the model from the view while the panel is off screen; register attaches it
        // again.
        itemList.setModel(null);
    }

    public void clearSelection() {
        selectionModel.clearSelection();
    }

    public CellItem[] getLinks() {
        return new CellItem[]{MenuListener.getBackAction()};
    }

    public boolean handleKeyPress(final int keyCode) {
        // Only touch devices with a menu use the codes listed below; elsewhere an open sidebar
        // decides through menu.supports, and with no open menu the key is not consumed.
        if (withMenu && Platform.getInstance().isTouchScreen()) {

            switch (keyCode) {
                case 2:
                case 5:
                case 8:
                case 35:
                case 42:
                case 48:
                case 51:
                case 57:
                    // Key 2, or key 5 when mirrored, is left unhandled for the caller.
                    if (!MainController.mirrored && 2 == keyCode ||
                            MainController.mirrored && 5 == keyCode) {
                        return false;
                    }

                    // A press while the popup is open only marks it closed and passes the key on.
                    if (menuOpen) {
                        menuOpen = false;
                        return false;
                    }

                    {
                        final Object target;
                        // A Category row that has a view opens the popup with tapX -1, which skips
                        // the tap-side check in positionMenu. A Category without a view returns
                        // false, and any other non-null item returns true without a popup.
                        if ((target = selectionModel.get(selectionModel.getSelectedIndex())) != null) {
                            if ((target instanceof Category)) {
                                final Widget row;

                                if ((row = itemList.findByData(target)) != null) {
                                    positionMenu(row, (ItemListPanel) menu, (Category) target, -1);
                                } else {
                                    return false;
                                }
                            }
                        }
                        return target != null;
                    }

                default:
                    return false;
            }
        } else if (menuOpen) {
            return menu.supports(keyCode);
        }
        return false;
    }

    /**
     * The icon area is as wide as the picture plus the binder's paddings on sides 2 and 3: picture
     * 48 with paddings 4 and 4 gives 56. A tap inside that area, measured from the right edge when
     * mirrored, goes to handleRow(category, true) and a tap outside it to handleRow(category,
     * false); if handleRow returns true, no popup opens.
     */
    private void positionMenu(final Widget widget, final ItemListPanel drawer, final Category category,
                              final int tapX) {
        final int menuWidthEstimate;

        final ItemSlot binder = (ItemSlot) rowBinder;
        menuWidthEstimate = category.getPictureSize().getX() + binder.getPadding(2) + binder.getPadding(3);

        if (tapX != -1 && (MainController.mirrored && handleRow(category, Platform.getInstance().getWidth() - tapX <= menuWidthEstimate) ||
                !MainController.mirrored && handleRow(category,
                        tapX <= menuWidthEstimate))) return;

        menuOpen = true;
        drawer.attach(category);
        // The drawer starts just after the icon area, or when mirrored ends just before it: width
        // 240, area 56 and drawer 150 give x 34.
        drawer.setX(MainController.mirrored ? rootPane.getWidth() - menuWidthEstimate - drawer.getWidth() : menuWidthEstimate);
        final int iconHeight = category.getPictureSize().getY();
        // Row top within the visible part of the list, after the scroll offset is subtracted.
        final int drawerY = widget.getY() - itemList.getOffsetY();
        final int viewHeight = rootPane.getHeight();
        int shiftY = 0;

        final int menuHeightHint = drawer.getHeight();
        // When the drawer would run past the bottom but the icon still fits, it is lifted by the
        // overflow: row y 400, drawer 120 and view 480 give a lift of 40.
        if (drawerY + menuHeightHint > viewHeight && drawerY + iconHeight <= viewHeight) {
            shiftY = drawerY + menuHeightHint - viewHeight;
        }
        // Adds the root pane's absolute y and subtracts the north panel's height; setOffset gets
        // the lift plus half the icon height, so the offset still points at the icon's vertical
        // middle.
        drawer.setY(drawerY - shiftY + rootPane.getAbsoluteY() - MainController.getInstance().view.northPanel.getHeight());
        drawer.setOffset(shiftY + iconHeight / 2);
        // menuOpen is already true at this point, so the next tap handled in update goes to the
        // drawer.
        MainController.getInstance().view.pushDialog(drawer);
    }

    public final void scrollToTop() {
        itemList.scrollTo(0);
    }

    /** Same as scrollToTop(): back to the top of the list, e.g. to the message just sent. */
    protected final void restartLoading() {
        scrollToTop();
    }

    /** Same as showOverlay(): the list shows the notice instead of items. */
    protected final void reloadMessages() {
        showOverlay();
    }

    protected ComponentFactory createBinder() {
        // ItemSlot is the type that positionMenu's cast expects.
        return new ItemSlot(0);
    }

    protected ItemList createSelectionModel() {
        return new ItemList();
    }

    public int getVisibleImageCount() {
        // Rows needed to fill the screen, rounded up using the height of
        // DataManager.imageSizes[11]: a 320-pixel screen and a height of 48 give ceil(6.67) = 7.
        return (int) Math.ceil(((double) Platform.getInstance().getHeight()) / DataManager.imageSizes[11].getHeight());
    }

    /**
     * Returning true skips the slot title in initLayout.
     */
    protected boolean hasNorthBar() {
        return false;
    }

    /**
     * Only touch screens react. While the popup is closed, a tap above the list's visible top
     * scrolls back up, e.g. list y 40 with offset 0 and a tap at y 20. With a menu, a tap on a
     * Category row opens the popup, and a tap while the popup is open closes it and passes the
     * point to the drawer. Without a menu, the tapped Category row goes to handleRow with onIcon
     * false.
     */
    public void update(final ItemHolder event) {
        super.update(event);

        if (!Platform.getInstance().isTouchScreen()) return;

        if (!menuOpen && event.getY() >= 0 && event.getY() < itemList.getAbsoluteY() + itemList.getOffsetY()) {
            scrollToTop();
            return;
        }

        if (withMenu) {
            final int start = event.getX(), end = event.getY();
            final ItemListPanel drawer = (ItemListPanel) menu;
            // Taps at x 0 or less are ignored.
            if (start > 0) {
                if (!menuOpen && !itemList.containsPoint(start, end)) {
                    menuOpen = false;
                } else if (!menuOpen) {
                    final Object data;
                    final Widget widget;

                    if ((data = GridListView.getItemOf(widget =
                            itemList.findComponentAt(start, end))) instanceof Category) {
                        final Category category;
                        if (data instanceof Category) {
                            category = (Category) data;
                            positionMenu(widget, drawer, category, start);
                        }
                    }
                } else {
                    menuOpen = false;
                    drawer.handleTap(start, end);
                }
            }
        } else {
            // a screen without the action popup acts on the tapped row itself
            final Object row = itemList.containsPoint(event.getX(), event.getY())
                    ? GridListView.getItemOf(itemList.findComponentAt(event.getX(), event.getY())) : null;
            if (row instanceof Category) handleRow((Category) row, false);
        }
    }

    /**
     * Hook for a tap on a row, where onIcon tells whether the icon area was hit; returning true
     * consumes the tap, so no popup opens.
     */
    protected boolean handleRow(final Category row, final boolean onIcon) {
        return false;
    }

    /**
     * For subclasses: in comboMode 2 an icon tap opens the user's profile and logs the own-profile
     * or other-profile action. In comboMode 1 a content tap on another user opens the chat at once
     * when profileKey is set; otherwise it opens the message composer, plus the chat and a
     * sendMessage log when comboBackToChat is set. Returns true only when it acted.
     */
    protected static boolean handleLink(final Sticker link, final boolean onIcon, final boolean profileKey) {
        final User user = link.item;
        if (MainController.comboMode == 2) {
            if (onIcon) {
                final MediaEntry openAction;
                if (DataManager.getInstance().getCurrentUser().equals(user)) {
                    openAction = UserActionHandler.viewOwnProfile;
                } else {
                    openAction = UserActionHandler.viewProfile;
                }
                Config.logAction(openAction, "elementImage");
                Config.showProfile(user);

                return true;
            }
        } else if (MainController.comboMode == 1) {
            if (!onIcon && user != null &&
                    !user.equals(DataManager.getInstance().getCurrentUser())) {
                if (!profileKey) {
                    DialogHelper.createMessageComposer(user).show();

                    if (MainController.comboBackToChat) {
                        final MediaEntry sendMessage = UserActionHandler.sendMessage;
                        Config.logAction(sendMessage, "elementContent");
                        new ShowScreenTask(new ChatPanel(user));
                    }
                } else {
                    Config
                            .logAction(UserActionHandler.openChat, "elementContent");
                    new ShowScreenTask(new ChatPanel(user));
                }

                return true;
            }
        }
        return false;
    }

    /**
     * On key devices with a menu, the incoming direction is replaced: an index of 0 or more docks
     * the sidebar if it is not shown, and a negative one removes it. Then, for an index inside the
     * model, the menu is pointed at the selected Category, or at null when the item is a Widget;
     * attach is skipped when the value is already the same.
     */
    public void selectionChanged(int direction, final int listIndex) {
        if (isShown() && !Platform.getInstance().isTouchScreen() && menu != null) {
            direction = (listIndex >= 0) ? 1 : -1;
            final ContentPanel panel = this;
            final SidebarMenu menu = (SidebarMenu) panel.menu;

            if (direction == 1) {
                if (!panel.menuOpen) {
                    panel.mainPane.addChildWithConstraints("South", menu);
                    panel.mainPane.layoutAndRepaint();
                }
            } else if (panel.menuOpen) {
                panel.mainPane.removeChild(menu);
                panel.mainPane.layoutAndRepaint();
            }

            panel.menuOpen = direction == 1;
        }
        if (listIndex >= 0 && selectionModel != null && listIndex < selectionModel.size()) {
            final Object selection = selectionModel.get(listIndex);
            if (!Platform.getInstance().isTouchScreen() && menu != null) {
                if (menu != null) {
                    final Category category = (selection instanceof Widget) ? null : (Category) selection;
                    if (menu.getValue() != category) {
                        menu.attach(category);
                    }
                }
            }
        }
    }

    protected final void showOverlayLater() {
        // Hands the overlay to a ShowScreenTask rather than changing the panes here.
        new ShowScreenTask(this, 3);
    }

    /**
     * The holder is built once and reused. If the list is showing, the overlay replaces it in
     * place; otherwise the overlay is added to the centre unless it is already there, so repeated
     * calls change nothing.
     */
    public final void showOverlay() {
        if (overlayPane == null) {
            final FlowLayout layoutManager;
            (layoutManager = new FlowLayout((byte) 0)).centerHorizontally();
            layoutManager.centerVertically();

            final WidgetContainer overlayHost = new WidgetContainer(layoutManager);
            overlayHost.addChild(createOverlayPane());

            overlayPane = overlayHost;
        }
        if (mainPane.containsDescendant(itemList)) {
            mainPane.replaceChild(itemList, overlayPane);
            mainPane.layoutAndRepaint();
        } else if (!mainPane.containsDescendant(overlayPane)) {
            mainPane.addChildWithConstraints("Center", overlayPane);
            mainPane.layoutAndRepaint();
        }
    }

    protected void hideOverlay() {
        // Does nothing when no overlay was ever built.
        if (overlayPane == null) return;

        new ShowScreenTask(this, 2);
    }

    /**
     * Acts only while the list is off screen; clearing overlayPane makes the next showOverlay
     * build a fresh notice from createOverlayPane.
     */
    public final void restoreList() {
        if (!mainPane.containsDescendant(itemList)) {
            mainPane.replaceChild(overlayPane, itemList);
            overlayPane = null;
            mainPane.layoutAndRepaint();
        }
    }

    /**
     * Default notice is string 141 in the spaced text style; subclasses override it for another
     * message.
     */
    protected Widget createOverlayPane() {
        final ScrollingLabel error;

        (error = new ScrollingLabel(MainController.getInstance()
                .getString(141))).setStyle(ThemeDefaults.spacedTextStyle);
        return error;
    }

    /**
     * Only the touch popup is closed here; the sidebar is left to selectionChanged.
     */
    public void closeMenu() {
        if (menuOpen && menu instanceof ItemListPanel) {
            menuOpen = false;
            ((ItemListPanel) menu).dispose();
            rootPane.repaint();
        }
    }

    protected boolean supportsSelection() {
        return true;
    }

}
