package unnamed;

public abstract class ContentPanel extends AbstractGameObject implements ProgressListener {

    protected GridListView itemList;

    protected ItemList selectionModel;

    private ComponentFactory scrollState;

    protected ViewHost menu;

    private WidgetContainer fallbackPane;

    private ScrollingLabel topBar;

    protected WidgetContainer mainPane;

    /** Items came to a list that showed its overlay (a comment in an empty live-chat room): the list again. */
    private final ListChangeListener overlayWatch = new ListChangeListener() {
        public void onChanged(final int type, final int index, final Object value) {
            if (type == 1 && fallbackPane != null && mainPane.containsDescendant(fallbackPane)) hideOverlay();
        }
    };

    protected ContentPanel(final String name) {
        this(name, true);
    }

    protected ContentPanel(final String name, final boolean publicFlag) {
        super(name, new WidgetContainer(new BorderLayout()), publicFlag);
    }

    public void initLayout() {
        if (repeatable) {
            mainPane = new WidgetContainer(new BorderLayout());
        } else {
            mainPane = sprite;
        }

        if (!hasNorthBar()) {
            final int slot;
            if ((slot = getSlot()) != -1) {
                topBar = DialogHelper.createTitledForm(slot, getTags());
                mainPane.addChildWithConstraints("North", topBar);
            }
        }
        itemList = new GridListView();
        selectionModel = createSelectionModel();

        mainPane.addChildWithConstraints("Center", itemList);

        if (repeatable) {
            sprite.addChildWithConstraints("Center", mainPane);
        }

        if (repeatable) {
            if (Platform.getInstance().isTouchScreen()) {
                menu = new ItemListPanel("menuUser");
            } else {
                menu = new SidebarMenu();
                if (selectionModel.size() > 0) {
                    mainPane.addChildWithConstraints("South", (SidebarMenu) menu);
                    finished = true;
                }
            }
        }
    }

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

    public void register() {
        super.register();

        // the binder is created on first registration
        if (scrollState == null) scrollState = createModel();

        itemList.setBinder(scrollState);
        itemList.setModel(selectionModel);
        selectionModel.addListener(this);
        selectionModel.addChangeListener(overlayWatch);
    }

    public void unregister() {
        super.unregister();
        selectionModel.removeListener(this);
        selectionModel.removeChangeListener(overlayWatch);
        itemList.setModel(null);
    }

    public void clearSelection() {
        selectionModel.clearSelection();
    }

    public CellItem[] getLinks() {
        return new CellItem[]{MenuListener.getBackAction()};
    }

    public boolean canHandle(final int commandId) {
        if (repeatable && Platform.getInstance().isTouchScreen()) {

            switch (commandId) {
                case 2:
                case 5:
                case 8:
                case 35:
                case 42:
                case 48:
                case 51:
                case 57:
                    if (!MainController.ready && 2 == commandId ||
                            MainController.ready && 5 == commandId) {
                        return false;
                    }

                    if (finished) {
                        finished = false;
                        return false;
                    }

                    {
                        final Object target;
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
        } else if (finished) {
            return menu.supports(commandId);
        }
        return false;
    }

    private void positionMenu(final Widget widget, final ItemListPanel drawer, final Category category,
                              final int cellIndex) {
        final int menuWidthEstimate;

        final ItemSlot binder = (ItemSlot) scrollState;
        menuWidthEstimate = category.getPosition().getX() + binder.getMargin(2) + binder.getMargin(3);

        if (cellIndex != -1 && (MainController.ready && canShowMenu(category, Platform.getInstance().getWidth() - cellIndex <= menuWidthEstimate) ||
                !MainController.ready && canShowMenu(category,
                        cellIndex <= menuWidthEstimate))) return;

        finished = true;
        drawer.attach(category);
        drawer.setX(MainController.ready ? sprite.getWidth() - menuWidthEstimate - drawer.getWidth() : menuWidthEstimate);
        final int paddingHint = category.getPosition().getY();
        final int drawerY = widget.getY() - itemList.getOffsetY();
        final int Hgap = sprite.getHeight();
        int adjustX = 0;

        final int menuHeightHint = drawer.getHeight();
        if (drawerY + menuHeightHint > Hgap && drawerY + paddingHint <= Hgap) {
            adjustX = drawerY + menuHeightHint - Hgap;
        }
        drawer.setY(drawerY - adjustX + sprite.getScreenY() - MainController.getInstance().view.northPanel.getHeight());
        drawer.setOffset(adjustX + paddingHint / 2);
        MainController.getInstance().view.pushDialog(drawer);
    }

    public final void restartAnimation() {
        itemList.scrollTo(0);
    }

    /** Same as restartAnimation(): back to the top of the list, e.g. to the message just sent. */
    protected final void restartLoading() {
        restartAnimation();
    }

    /** Same as showOverlay(): the list shows the notice instead of items. */
    protected final void reloadMessages() {
        showOverlay();
    }

    protected ComponentFactory createModel() {
        return new ItemSlot(0);
    }

    protected ItemList createSelectionModel() {
        return new ItemList();
    }

    public int getCount() {
        return (int) Math.ceil(((double) Platform.getInstance().getHeight()) / DataManager.imageSizes[11].getHeight());
    }

    protected boolean hasNorthBar() {
        return false;
    }

    public void update(final ItemHolder event) {
        super.update(event);

        if (!Platform.getInstance().isTouchScreen()) return;

        if (!finished && event.getEnd() >= 0 && event.getEnd() < itemList.getScreenY() + itemList.getOffsetY()) {
            restartAnimation();
            return;
        }

        if (repeatable) {
            final int start = event.getStart(), end = event.getEnd();
            final ItemListPanel drawer = (ItemListPanel) menu;
            if (start > 0) {
                if (!finished && !itemList.containsPoint(start, end)) {
                    finished = false;
                } else if (!finished) {
                    final Object data;
                    final Widget widget;

                    if ((data = GridListView.isNestedIn(widget =
                            itemList.findComponentAt(start, end))) instanceof Category) {
                        final Category category;
                        if (data instanceof Category) {
                            category = (Category) data;
                            positionMenu(widget, drawer, category, start);
                        }
                    }
                } else {
                    finished = false;
                    drawer.handleTap(start, end);
                }
            }
        } else {
            // a screen without the action popup acts on the tapped row itself
            final Object row = itemList.containsPoint(event.getStart(), event.getEnd())
                    ? GridListView.isNestedIn(itemList.findComponentAt(event.getStart(), event.getEnd())) : null;
            if (row instanceof Category) canShowMenu((Category) row, false);
        }
    }

    protected boolean canShowMenu(final Category dropResult, final boolean aboveHint) {
        return false;
    }

    protected static boolean handleLink(final Sticker link, final boolean longPress, final boolean profileKey) {
        final User user = link.item;
        if (MainController.counter == 2) {
            if (longPress) {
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
        } else if (MainController.counter == 1) {
            if (!longPress && user != null &&
                    !user.equals(DataManager.getInstance().getCurrentUser())) {
                if (!profileKey) {
                    DialogHelper.createPhotoForm(user).show();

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

    public void onProgress(int direction, final int listIndex) {
        if (isShown() && !Platform.getInstance().isTouchScreen() && menu != null) {
            direction = (listIndex >= 0) ? 1 : -1;
            final ContentPanel panel = this;
            final SidebarMenu menu = (SidebarMenu) panel.menu;

            if (direction == 1) {
                if (!panel.finished) {
                    panel.mainPane.addChildWithConstraints("South", menu);
                    panel.mainPane.focusSelf();
                }
            } else if (panel.finished) {
                panel.mainPane.removeChild(menu);
                panel.mainPane.focusSelf();
            }

            panel.finished = direction == 1;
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

    protected final void notifyChanged() {
        new ShowScreenTask(this, 3);
    }

    public final void showOverlay() {
        if (fallbackPane == null) {
            final FlowLayout layoutManager;
            (layoutManager = new FlowLayout((byte) 0)).centerHorizontally();
            layoutManager.centerVertically();

            final WidgetContainer overlayHost = new WidgetContainer(layoutManager);
            overlayHost.addChild(createOverlayPane());

            fallbackPane = overlayHost;
        }
        if (mainPane.containsDescendant(itemList)) {
            mainPane.replaceChild(itemList, fallbackPane);
            mainPane.focusSelf();
        } else if (!mainPane.containsDescendant(fallbackPane)) {
            mainPane.addChildWithConstraints("Center", fallbackPane);
            mainPane.focusSelf();
        }
    }

    protected void hideOverlay() {
        if (fallbackPane == null) return;

        new ShowScreenTask(this, 2);
    }

    public final void restoreList() {
        if (!mainPane.containsDescendant(itemList)) {
            mainPane.replaceChild(fallbackPane, itemList);
            fallbackPane = null;
            mainPane.focusSelf();
        }
    }

    protected Widget createOverlayPane() {
        final ScrollingLabel error;

        (error = new ScrollingLabel(MainController.getInstance()
                .getString(141))).setStyle(ThemeDefaults.spacedTextStyle);
        return error;
    }

    public void resetFinished() {
        if (finished && menu instanceof ItemListPanel) {
            finished = false;
            ((ItemListPanel) menu).dispose();
            sprite.repaint();
        }
    }

    protected boolean supportsSelection() {
        return true;
    }

}
