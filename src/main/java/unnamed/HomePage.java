/*
 * Builds and drives the home screen. At the top is a status strip with the user's bio and a photo
 * button. At the bottom are two rows of three tiles, plus an optional seventh ad tile. The centre
 * area is run by a SectionController. buildContent creates the scroller, the bio panel and the
 * tile panel, and register, unregister, onDeactivate and the event handlers use them afterwards.
 * Subscribed events and messages refresh single tile captions. Focusing a tile switches the centre
 * section, and tapping a tile or the centre opens the page for that tile.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class HomePage extends AbstractGameObject implements Keyed, Handler, ItemListener, Runnable, EventSink2, ResultCallback {
    /**
     * Created and started in buildContent. unregister, onDeactivate and getName use it without a
     * null check, so buildContent must run before them.
     */
    private SectionController scroller;
    /**
     * Tiles in the order they were added. Kinds 0 to 5 sit at positions 0 to 5, so a tile's
     * position equals its kind. The ad tile, kind 6, is appended at position 6 at most once,
     * because every caller checks that size is below 7.
     */
    private Vector slots = new Vector();
    private RichText infoPanel;
    private BaseScreen eastPanel;
    /**
     * Starts at the kind-1 tile. It changes when focus moves to another tile or a tile is tapped
     * open.
     */
    private DualLineItem selectedSlot;
    private WidgetContainer southPanel;
    private WidgetContainer centerPanel;
    /**
     * Both tabs are rebuilt on every getLinks call. onResult tells them apart by reference, so
     * only the latest instances match.
     */
    private CellItem firstTab;
    private CellItem secondTab;
    private static final boolean adsEnabled = Config.getInt("advertising.count", 0) > 0;

    public HomePage() {
        super("Preview", new WidgetContainer(new BorderLayout()), false);
    }

    public final void unregister() {
        this.scroller.stop();
        super.unregister();
    }

    public final void onDeactivate() {
        super.onDeactivate();
        this.scroller.reset();
    }

    public final void buildContent() {
        this.rootPane.setStyleClass("DefaultPageContent");
        this.rootPane.setStyle(ThemeDefaults.noSpacingStyle);
        WidgetContainer topLayout = new WidgetContainer(new BorderLayout());
        Platform platform = Platform.getInstance();
        int layoutMode = platform.getSizeClass();
        WidgetContainer statusPane = new WidgetContainer(new BorderLayout());
        statusPane.setStyleClass("StatusPane");
        statusPane.setStyle(ThemeDefaults.whiteBoldStyle);
        statusPane.setFocusStyle(ThemeDefaults.whiteBoldFocusStyle);
        statusPane.setPressedStyle(ThemeDefaults.whiteBoldPressStyle);
        // All three state styles of the strip get this page as background painter, so paint draws
        // the strip's gradient whether it is idle, focused or pressed.
        Style[] styles = {statusPane.getUnselectedStyle(), statusPane.getSelectedStyle(), statusPane.getPressedStyle()};

        int i;
        for (i = 0; i < styles.length; ++i) {
            Style style = styles[i];
            style.setBgPainter(this);
        }

        // The strip's minimum height is 27, or 14 for size classes 0, 10 and 20. The
        // getStatusHeight check further down may reset it.
        int stripH = 27;
        switch (Platform.getInstance().getSizeClass()) {
            case 0:
            case 10:
            case 20:
                stripH = 14;
                break;
            default:
                break;
        }

        statusPane.setMinHeight(stripH);
        this.eastPanel = DialogHelper.createPhotoButton();
        this.eastPanel.addActionListener(this);
        statusPane.addChildWithConstraints("East", this.eastPanel);
        statusPane.setLeadComponent(this.eastPanel);
        this.infoPanel = new RichText();
        this.infoPanel.setMaxLines(1);
        // Available text width: screen width minus the photo button, the strip's padding on sides
        // 2 and 3, and its margin on side 2. The bio is wrapped to this width and shown on one
        // line.
        int infoW = platform.getWidth() - this.eastPanel.getPreferredWidth() - styles[0].getPadding(2) - styles[0].getPadding(3) - styles[0].getMarginForScreen(2);
        this.infoPanel.setWrapWidth(infoW);
        statusPane.addChildWithConstraints("Center", this.infoPanel);
        // When the strip's preferred height exceeds getStatusHeight, or always in size class 20,
        // the minimum height is reset to that value. For example, size class 0 starts at 14, and a
        // taller strip is reset to 16.
        int statusHeight = getStatusHeight();
        if (statusPane.getPreferredHeight() > statusHeight) {
            statusPane.setMinHeight(statusHeight);
        } else if (layoutMode == 20) {
            statusPane.setMinHeight(statusHeight);
        }

        // Half of the strip height left over after the bio line goes to padding side 0 of each bio
        // style. For example, a strip of 27 and a line of 15 give 6.
        int padding = (statusPane.getPreferredHeight() - this.infoPanel.getPreferredHeight()) / 2;
        Style[] innerStyles = {this.infoPanel.getUnselectedStyle(), this.infoPanel.getSelectedStyle(), this.infoPanel.getPressedStyle()};

        for (int j = 0; j < innerStyles.length; ++j) {
            Style style = innerStyles[j];
            style.setPaddingSide(0, padding);
        }

        topLayout.addChildWithConstraints("North", statusPane);
        MainController controller = MainController.getInstance();
        // Six tiles are added in kind order, 0 to 5, which keeps position and kind equal.
        // findSlot, layoutSlots and openPage all rely on that.
        this.slots.addElement(new DualLineItem(this, 94, 513, 0));
        this.slots.addElement(new DualLineItem(this, 95, 514, 1));
        this.slots.addElement(new DualLineItem(this, 96, 515, 2));
        this.slots.addElement(new DualLineItem(this, 97, 516, 3));
        this.slots.addElement(new DualLineItem(this, 98, 517, 4));
        this.slots.addElement(new DualLineItem(this, 99, 518, 5));
        // Only tiles 0, 2 and 3 get a caption here; register later rewrites them with counts.
        this.findSlot(0).setText(controller.getString(101));
        this.findSlot(2).setText(controller.getString(102));
        this.findSlot(3).setText(controller.getString(103));
        // The first online/offline subtitle uses the sizes of queues 13 and 14, without
        // repainting. register replaces it through refreshCounts.
        this.setOnlineStatus(DataManager.getQueue(13).size(), DataManager.getQueue(14).size(), false);

        int j;
        for (j = 0; j < this.slots.size(); ++j) {
            // At this point the list holds only the six tiles, so each one gets the presence icon
            // for the current size class.
            if (j != 6 || layoutMode == 0) {
                DualLineItem slot = (DualLineItem) this.slots.elementAt(j);
                slot.setIconIndex(Config.getPresenceIcon(layoutMode));
            }
        }

        this.selectedSlot = this.findSlot(1);
        this.southPanel = new WidgetContainer(new BoxLayoutManager(2));
        // Both rows share one 1×3 GridLayout instance.
        GridLayout gridLayout = new GridLayout(1, 3);
        WidgetContainer gridContainer1 = new WidgetContainer(gridLayout);
        gridContainer1.addChild(this.findSlot(0));
        gridContainer1.addChild(this.findSlot(1));
        gridContainer1.addChild(this.findSlot(2));
        WidgetContainer gridContainer2 = new WidgetContainer(gridLayout);
        gridContainer2.addChild(this.findSlot(3));
        gridContainer2.addChild(this.findSlot(4));
        gridContainer2.addChild(this.findSlot(5));
        // the rows of tiles take no padding of their own: the tiles have their margins, and the room for their labels
        gridContainer1.getStyle().setPadding(0, 0, 0, 0);
        gridContainer2.getStyle().setPadding(0, 0, 0, 0);
        this.southPanel.addChild(gridContainer1);
        this.southPanel.addChild(gridContainer2);
        // Sets margins, focus links and background painters while the list still holds only the
        // six tiles.
        this.layoutSlots();
        topLayout.addChildWithConstraints("South", this.southPanel);
        WidgetContainer outerContainer = new WidgetContainer(new StackLayout());
        outerContainer.addChild(topLayout);
        this.rootPane.addChildWithConstraints("Center", outerContainer);
        MainController mainController = MainController.getInstance();
        this.centerPanel = new WidgetContainer(new StackLayout());
        // The centre fills the remaining height: screen height minus the status strip, the tile
        // panel, the view's north panel and the menu bar.
        this.centerPanel.setMinHeight(platform.getHeight() - statusPane.getPreferredHeight() - this.southPanel.getPreferredHeight() - mainController.view.northPanel.getPreferredHeight() - mainController.view.menuBar.getPreferredHeight());
        this.scroller = new SectionController(this.centerPanel);
        // Started here and stopped in unregister.
        this.scroller.start();
        topLayout.addChildWithConstraints("Center", this.centerPanel);
        mainController.view.menuBar.repaint();
    }

    public final String getName() {
        return this.scroller.currentTitle();
    }

    public final void register() {
        // This is the only scroller use with a null guard, so register may run before
        // buildContent.
        if (this.scroller != null) {
            this.scroller.refresh();
        }

        this.refreshInfoPanel();
        // The ad tile is added here when ads are enabled, queue 12 is not empty and no ad tile
        // exists yet.
        int adCount = adsEnabled ? DataManager.getQueue(12).size() : 0;
        if (adCount > 0 && this.slots.size() < 7) {
            this.addAdSlot();
        }

        // Refreshes the captions of tiles 4, 3, 0 and 2. Tile 1's subtitle comes from
        // refreshCounts, and tile 5 gets no refresh.
        this.updateSlotText(4);
        this.updateSlotText(3);
        this.updateSlotText(0);
        this.updateSlotText(2);
        this.refreshCounts(false);

        for (int i = 0; i < this.slots.size(); ++i) {
            DualLineItem slot = (DualLineItem) this.slots.elementAt(i);
            slot.repaint();
        }

        // The superclass registration runs last, after every tile has been refreshed.
        super.register();
    }

    /**
     * Returns 16 for size classes 0 and 10 and 27 for class 30. Any other class, including 20,
     * gets 27 on low-spec devices and 20 otherwise.
     */
    private static int getStatusHeight() {
        Platform platform = Platform.getInstance();
        switch (platform.getSizeClass()) {
            case 0:
            case 10:
                return 16;
            case 20:
            default:
                return platform.isLowSpec() ? 27 : 20;
            case 30:
                return 27;
        }
    }

    /**
     * Linear search by kind, not by position. Returns null when no tile has that kind, for example
     * kind 6 before the ad tile exists. Most callers dereference the result directly.
     */
    private DualLineItem findSlot(int id) {
        int size = this.slots.size();
        int i = 0;

        while (i < size) {
            DualLineItem slot = (DualLineItem) this.slots.elementAt(i++);
            if (id == slot.kind) {
                return slot;
            }
        }

        return null;
    }

    /**
     * Runs from buildContent and again after the ad tile is added. It gives each tile margins by
     * its grid position, wires arrow-key focus between tiles, and sets the background painters.
     */
    private void layoutSlots() {
        Border cellBorderPainter = new Border(22);
        Border rowBorderPainter = new Border(23);
        int slotCount = this.slots.size();

        for (int i = 0; i < slotCount; ++i) {
            DualLineItem slot = (DualLineItem) this.slots.elementAt(i);
            int slotIdx = this.indexOfSlot(slot);
            boolean adSlot = slot.kind == 6;
            // Positions 0 to 2 form the first row, and 2 and 5 are the last column. The ad tile at
            // position 6 counts as neither, since 6 / 3 is 2 and 6 % 3 is 0.
            boolean firstRow = slotIdx / 3 == 0;
            boolean lastColumn = slotIdx % 3 == 2;
            boolean drawLeft = !adSlot;
            boolean drawTop = !firstRow;
            boolean drawBottom = adSlot || lastColumn;
            Style style = slot.getUnselectedStyle();
            // The arguments follow drawLeft, drawTop, a constant 1 and drawBottom. Position 4
            // gives (1,1,1,0), position 2 gives (1,0,1,1) and the ad tile gives (0,1,1,1).
            style.setMargin(drawLeft ? 1 : 0, drawTop ? 1 : 0, 1, drawBottom ? 1 : 0);
            style = slot.getSelectedStyle();
            style.setMargin(drawLeft ? 1 : 0, drawTop ? 1 : 0, 1, drawBottom ? 1 : 0);
            style = slot.getPressedStyle();
            style.setMargin(drawLeft ? 1 : 0, drawTop ? 1 : 0, 1, drawBottom ? 1 : 0);
            int rightIdx;
            int leftIdx;
            int upIdx;
            int downIdx;
            // With six tiles, navigation wraps modulo the count, so up and down both reach the
            // other row. Position 5 gives right 0, left 4, up 2 and down (5+3)%6 = 2. Position 0
            // gives up (0+6-3)%6 = 3.
            if (slotCount <= 6) {
                rightIdx = (slotIdx + 1) % slotCount;
                leftIdx = (slotIdx + slotCount - 1) % slotCount;
                upIdx = (slotIdx + slotCount - 3) % slotCount;
                downIdx = (slotIdx + 3) % slotCount;
            } else {
                // two rows of three slots with the extra slot 6 below the second row
                switch (i) {
                    case 0:
                        rightIdx = i + 1;
                        leftIdx = 5;
                        upIdx = i + 3;
                        downIdx = i + 3;
                        break;
                    case 1:
                        rightIdx = i + 1;
                        leftIdx = i - 1;
                        upIdx = i + 3;
                        downIdx = i + 3;
                        break;
                    case 2:
                        rightIdx = i + 1;
                        leftIdx = i - 1;
                        upIdx = i + 3;
                        downIdx = i + 3;
                        break;
                    case 3:
                        rightIdx = i + 1;
                        leftIdx = i - 1;
                        upIdx = i - 3;
                        downIdx = 6;
                        break;
                    case 4:
                        rightIdx = i + 1;
                        leftIdx = i - 1;
                        upIdx = i - 3;
                        downIdx = 6;
                        break;
                    case 5:
                        rightIdx = 0;
                        leftIdx = i - 1;
                        upIdx = i - 3;
                        downIdx = 6;
                        break;
                    default:
                        // The ad tile's left and right both point to itself. Up goes to tile 4 and
                        // down wraps to tile 1.
                        rightIdx = 6;
                        leftIdx = 6;
                        upIdx = 4;
                        downIdx = 1;
                }
            }

            // The computed values are positions but are looked up as kinds, which works because
            // the two are equal.
            slot.setNextFocus(this.findSlot(rightIdx));
            slot.setPrevFocus(this.findSlot(leftIdx));
            slot.setFocusUp(this.findSlot(upIdx));
            slot.setFocusDown(this.findSlot(downIdx));
        }

        Border bottomBorderPainter = new Border(19);

        // Backgrounds go by position: the first row gets painter 19, the second row painter 22,
        // and the ad tile painter 23.
        for (int i = 0; i < this.slots.size(); ++i) {
            Style style = ((DualLineItem) this.slots.elementAt(i)).getUnselectedStyle();
            if (i == 6) {
                style.setBgPainter(rowBorderPainter);
            } else if (i >= 3) {
                style.setBgPainter(cellBorderPainter);
            } else {
                style.setBgPainter(bottomBorderPainter);
            }
        }

    }

    protected final int[] createEventIds() {
        // Message 18 is delivered through dispatchMessage. The rest arrive at dispatchEvent, where
        // 18 falls through to the default case.
        return new int[]{18, 13, 14, 3, 4, 11, 2, 17, 12};
    }

    public final void dispatchEvent(int eventId, int arg1, int arg2, Object payload) {
        switch (eventId) {
            // Event ids match the queues each tile reads. Tile 2 counts queues 2 and 17, and 13
            // and 14 drive the online and offline figures.
            case 2:
            case 17:
                this.updateSlotText(2);
                this.findSlot(2).repaint();
                break;
            case 3:
            case 4:
                this.updateSlotText(4);
                this.findSlot(4).repaint();
                break;
            case 11:
                this.updateSlotText(0);
                this.findSlot(0).repaint();
                break;
            case 12:
                // The size check keeps a second event 12 from adding another ad tile. The tile
                // panel is laid out again because it has gained a third row.
                if (adsEnabled && this.slots.size() < 7) {
                    this.addAdSlot();
                    this.southPanel.layoutAndRepaint();
                }
                break;
            case 13:
            case 14:
                this.refreshCounts(true);
                break;
            default:
                break;
        }

    }

    public final void dispatchMessage(int msgId, Object msg) {
        switch (msgId) {
            case 18:
                // The payload must be a User. Only a change to the current user's own record
                // refreshes the bio and the rating tile.
                User changedContact = (User) msg;
                if (DataManager.getInstance().getCurrentUser().userId.equals(changedContact.userId)) {
                    // Guards against this message arriving before buildContent has created the bio
                    // panel.
                    if (this.infoPanel != null) {
                        this.refreshInfoPanel();
                    }

                    this.updateSlotText(3);
                    this.findSlot(3).repaint();
                }
            default:
        }
    }

    private void addAdSlot() {
        // Appended at position 6, so its kind also matches its position.
        DualLineItem slot = new DualLineItem(this, 100, 519, 6);
        this.slots.addElement(slot);
        this.showRandomAd();
        // Added to the box-layout tile panel below the two grid rows, then laid out again so
        // margins and focus links cover seven tiles.
        this.southPanel.addChild(this.findSlot(6));
        this.layoutSlots();
        // The configured period is parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException here. The same value is used as both the first delay and the
        // repeat interval for run.
        long delay = Long.parseLong(Config.getString("ad.update-preiod", "30000"));
        MainController.scheduleRepeating(this, delay, delay);
    }

    /**
     * Picks one entry of queue 12 uniformly at random and replaces the ad tile's top label with
     * its title, using style 1. With an empty queue the old text stays.
     */
    private void showRandomAd() {
        Vector queue;
        if ((queue = DataManager.getQueue(12)).size() > 0) {
            Random rnd = new Random();
            int index = rnd.nextInt(queue.size());
            ItemSpec spec = (ItemSpec) queue.elementAt(index);
            DualLineItem.getTopLabel(this.findSlot(6)).clear();
            DualLineItem.getTopLabel(this.findSlot(6)).appendWithStyle(spec.title, (byte) 1);
        }

    }

    /**
     * Called by the repeating schedule. It rotates the ad text and repaints only while the tile is
     * attached to a container.
     */
    public final void run() {
        Widget slot;
        if (adsEnabled && (slot = this.findSlot(6)) != null) {
            this.showRandomAd();
            if (slot.getContainer() != null) {
                slot.repaint();
            }
        }

    }

    /**
     * Offline is the member count minus the active count. For example, 50 members with 12 active
     * give online 12 and offline 38.
     */
    private void refreshCounts(boolean repaint) {
        int online = DataManager.getInstance().activeCount();
        int offline = DataManager.getInstance().getCurrentUser().getMemberCount() - online;
        this.setOnlineStatus(online, offline, repaint);
    }

    private void setOnlineStatus(int online, int offline, boolean repaint) {
        DualLineItem slot = this.findSlot(1);
        StringBuffer sb = new StringBuffer();
        // Produces, for example, "*online* 12  *offline* 38", with two spaces between the halves.
        sb.append("*online*").append(" ").append(online).append("  ").append("*offline*").append(" ").append(offline);
        slot.setSubtitle(sb.toString());
        if (repaint) {
            slot.repaint();
        }

    }

    protected final EventSink2 createEventSink() {
        return this;
    }

    private void refreshInfoPanel() {
        this.infoPanel.clear();
        this.infoPanel.appendWithStyle(DataManager.getInstance().getCurrentUser().getBio(), (byte) 1);
        this.infoPanel.repaint();
    }

    /**
     * Rewrites one tile's caption as its label, a space and a figure. Kinds 1 and 5, and any
     * unknown kind, are left unchanged.
     */
    private void updateSlotText(int id) {
        if (this.slots != null) {
            MainController mainController = MainController.getInstance();
            long ts;
            StringBuffer sb;
            switch (id) {
                case 0:
                    int count = Config.getUnreadCount();
                    sb = new StringBuffer();
                    sb.append(mainController.getString(101)).append(" ").append(count);
                    this.findSlot(0).setText(sb.toString());
                    return;
                case 1:
                case 5:
                default:
                    break;
                case 2:
                    // Adds up recent items from queue 2 (events) and queue 17 (guests).
                    int newCount = 0;
                    ts = System.currentTimeMillis();
                    Vector events = DataManager.getQueue(2);
                    int size = events.size();

                    int i;
                    for (i = 0; i < size; ++i) {
                        MessageItem2 event = (MessageItem2) events.elementAt(i);
                        // counted when younger than one hour
                        if (ts - Config.toTime(event.timestamp) < 3600000L) {
                            if (!event.item.userId.equals(DataManager.getInstance().getCurrentUser().userId) || event.kind != 2) {
                                ++newCount;
                            }
                        }
                    }

                    i = 0;
                    Vector guests = DataManager.getQueue(17);
                    size = guests.size();

                    while (i < size) {
                        TimeScreen guest = (TimeScreen) guests.elementAt(i++);
                        // Before the first guest-list refresh, guests from the last hour count.
                        // After it, only guests whose time is later than that refresh count.
                        if (GuestsScreen.lastRefreshTime == 0L) {
                            if (ts - guest.time < 3600000L) {
                                ++newCount;
                            }
                        } else if (GuestsScreen.lastRefreshTime - guest.time < 0L) {
                            ++newCount;
                        }
                    }

                    StringBuffer eventsText = new StringBuffer();
                    eventsText.append(mainController.getString(102)).append(" ").append(newCount);
                    this.findSlot(2).setText(eventsText.toString());
                    return;
                case 3:
                    String position = "";
                    // A position of zero or below shows a text label instead of a number.
                    if ((ts = (long) DataManager.getInstance().getCurrentUser().getRatingPosition()) <= 0L) {
                        position = mainController.getString(105);
                    } else {
                        position = String.valueOf(ts);
                    }

                    sb = new StringBuffer();
                    sb.append(mainController.getString(103)).append(" ").append(position);
                    this.findSlot(3).setText(sb.toString());
                    return;
                case 4:
                    sb = new StringBuffer();
                    sb.append(mainController.getString(104)).append(" ").append(Config.getEncounterCount());
                    this.findSlot(4).setText(sb.toString());
            }
        }

    }

    /**
     * When the layout is mirrored, the two tabs swap their 0/1 placement. Guests get tab 19 in the
     * second place; other users get tab 10.
     */
    public final CellItem[] getLinks() {
        this.firstTab = new CellItem(18, MainController.mirrored ? 1 : 0, this);
        boolean guest = Config.isGuest();
        this.secondTab = new CellItem(guest ? 19 : 10, MainController.mirrored ? 0 : 1, this);
        return new CellItem[]{this.firstTab, this.secondTab};
    }

    /**
     * The first tab opens the main menu. Only signed-in users outside demo mode get the top-up
     * entry, placed right after balance. The second tab sends guests home and lets other users
     * change their photo.
     */
    public final void onResult(ItemHolder event, CellItem menuItem) {
        MenuScreen menu;
        if (menuItem == this.firstTab) {
            if (!Config.isGuest()) {
                if (MainController.isDemo()) {
                    menu = new MenuScreen(true, new TokenSequence[]{MenuScreen.itemAnalyzerMenu, MenuScreen.itemPhoto, MenuScreen.itemProfileMenu, MenuScreen.itemBalance, MenuScreen.itemInvite, MenuScreen.itemSettings, MenuScreen.itemSupport, MenuScreen.itemLogout});
                } else {
                    menu = new MenuScreen(true, new TokenSequence[]{MenuScreen.itemAnalyzerMenu, MenuScreen.itemPhoto, MenuScreen.itemProfileMenu, MenuScreen.itemBalance, MenuScreen.itemTopUp, MenuScreen.itemInvite, MenuScreen.itemSettings, MenuScreen.itemSupport, MenuScreen.itemLogout});
                }
            } else {
                menu = new MenuScreen(true, new TokenSequence[]{MenuScreen.itemAnalyzerMenu, MenuScreen.itemPhoto, MenuScreen.itemProfileMenu, MenuScreen.itemBalance, MenuScreen.itemInvite, MenuScreen.itemSettings, MenuScreen.itemSupport, MenuScreen.itemLogout});
            }

            MainController.getInstance().view.showMenu(menu);
        }

        if (menuItem == this.secondTab) {
            if (Config.isGuest()) {
                Platform.getInstance().showHome();
            } else {
                DialogHelper.changePhoto();
            }
        }

    }

    /**
     * Also marks the selected tile as expanded before returning it.
     */
    public final Widget getParent() {
        selectedSlot.setExpanded(true);
        return selectedSlot;
    }

    /**
     * Cancelled taps are ignored. Tapping the photo button deselects the current tile and starts a
     * photo change.
     */
    public final void update(ItemHolder event) {
        if (!event.isCancelled()) {
            if (this.eastPanel.equals(event.getTarget())) {
                this.selectedSlot.deselect();
                DialogHelper.changePhoto();
            } else {
                if (event.getTarget() instanceof DualLineItem) {
                    DualLineItem slot = (DualLineItem) event.getTarget();
                    boolean desktop = Platform.isDesktop();
                    // A tile tap opens its page at once on desktop or when the tile reports
                    // isHidden. In every case the tile is then expanded.
                    if (desktop || slot.isHidden()) {
                        int index = indexOfSlot(slot);
                        this.selectedSlot = slot;
                        this.openPage(index);
                    }

                    slot.setExpanded(true);
                } else if (this.centerPanel.containsPoint(event.getX(), event.getY())) {
                    this.openPage(this.selectedSlot.kind);
                }

            }
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        // Press and release of key 35 are consumed, so only a repeat (the key held down) acts on
        // it by starting a photo change.
        return keyCode == 35 ? true : super.handleKeyPress(keyCode);
    }

    public final boolean handleKeyRepeat(int keyCode) {
        if (keyCode == 35) {
            DialogHelper.changePhoto();
            return true;
        } else {
            return super.handleKeyRepeat(keyCode);
        }
    }

    public final boolean handleKeyRelease(int keyCode) {
        return keyCode == 35 ? true : super.handleKeyRelease(keyCode);
    }

    /**
     * Does nothing before buildContent or when the same kind is focused again. Otherwise it
     * collapses the old tile and moves the centre section to the new tile's kind. The widget must
     * be a DualLineItem.
     */
    public final void onItemSelected(Widget widget) {
        if (this.scroller != null) {
            if (this.selectedSlot.kind != ((DualLineItem) widget).kind) {
                this.selectedSlot.setExpanded(false);
                this.selectedSlot = (DualLineItem) widget;
                this.scroller.setSection(this.selectedSlot.kind);
            }

        }
    }

    public final void onItemDeselected(Widget widget) {
    }

    /**
     * Matches by equals and throws IndexOutOfBoundsException when the tile is not in the list.
     */
    private int indexOfSlot(DualLineItem slot) {
        for (int i = 0; i < this.slots.size(); ++i) {
            if (this.slots.elementAt(i).equals(slot)) {
                return i;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Pushes the screen for a tile position. Positions 1 and 2 open a two-page switcher, and
     * positions outside 0 to 6 do nothing.
     */
    private void openPage(int index) {
        AbstractGameObject screen = null;
        switch (index) {
            case 0:
                screen = new MessagesScreen();
                break;
            case 1:
                Class[] classes = new Class[]{InvitationMenu.class, FriendsPage.class};
                screen = new CardSwitcher("friends", classes, MenuListener.getBackAction());
                break;
            case 2:
                Class[] pages = new Class[]{EventsPage.class, GuestsScreen.class};
                screen = new CardSwitcher("events", pages, MenuListener.getBackAction());
                break;
            case 3:
                screen = new RatingScreen();
                break;
            case 4:
                screen = new MeetingsPanel();
                break;
            case 5:
                // With no regions the settings screen opens, and so it does when the list is
                // empty. Exactly one region opens a live chat for it. Several regions show a
                // selector dialog and push no screen.
                if (RegionManager.getInstance().hasRegions()) {
                    Vector regions;
                    switch ((regions = RegionManager.getInstance().getAvailableRegions()).size()) {
                        case 0:
                            screen = new SettingsScreen(true);
                            break;
                        case 1:
                            ContactInfo info = (ContactInfo) regions.elementAt(0);
                            LiveChatForm liveChat = new LiveChatForm(info, LiveChatForm.chatNameFor(info));
                            screen = liveChat;
                            break;
                        default:
                            DualLineItem slot = this.findSlot(5);
                            BroadcastSelector selector = new BroadcastSelector(slot, this.scroller);
                            selector.updateHighlight(0);
                            // The selector's x is the tile's x minus the list width minus the root
                            // pane's x, so the list ends where the tile begins.
                            selector.placeAt(slot.getX() - selector.getListWidth() - this.rootPane.getX());
                            MainController.getInstance().view.pushDialog(selector);
                            break;
                    }
                    break;
                }

                screen = new SettingsScreen(true);
                break;
            case 6:
                screen = new ExtraScreen();
        }

        if (screen != null) {
            MainController.getInstance().view.pushScreen(screen, false);
        }

    }

    public final int getQueueLimit(int key) {
        switch (key) {
            case 8:
            case 9:
            case 10:
                // Queue keys 8, 9 and 10 use the configured chunk size, 10 by default.
                return Config.getInt("chunk.size", 10);
            default:
                return super.getQueueLimit(key);
        }
    }

    public final int getVisibleImageCount() {
        // Twice the rounded-up ratio of remaining space to the width of image size 11. For
        // example, 240 − 100 − 20 = 120, and 120 / 40 = 3, which gives 6.
        return 2 * (int) Math.ceil((double) (MainController.getInstance().view.getCommandBar().getWidth() - this.southPanel.getPreferredHeight() - getStatusHeight()) / DataManager.imageSizes[11].getWidth());
    }

    public final void paint(Widget2 painter, Bounds bounds) {
        paintSlot(painter, bounds);
    }

    /**
     * The clip's fourth value is reduced by 1 for the gradient and then restored. A 1-pixel line
     * in the gradient's second colour is drawn along the bottom row, inset by one pixel at each
     * end.
     */
    public final void paintSlot(Widget2 painter, Bounds bounds) {
        int bg = 16173637;
        int fg = 15721559;
        int x = bounds.getX();
        int y = bounds.getY();
        int width = bounds.getSize().getX();
        int height = bounds.getSize().getY();
        int[] clip = painter.getClip();
        painter.setClip(clip[0], clip[1], clip[2], clip[3] - 1);
        painter.fillLinearGradient(bg, fg, x, y, width, height, false);
        painter.setClip(clip);
        painter.setColor(fg);
        painter.drawLine(x + 1, y + height - 1, x + width - 1 - 1, y + height - 1);
    }
}
