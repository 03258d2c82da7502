package unnamed;

import java.util.Random;
import java.util.Vector;

public final class HomePage extends AbstractGameObject implements Keyed, Handler, ItemListener, Runnable, EventSink2, ResultCallback {
    private SectionController scroller;
    private Vector slots = new Vector();
    private RichText infoPanel;
    private BaseScreen eastPanel;
    private DualLineItem selectedSlot;
    private WidgetContainer southPanel;
    private WidgetContainer centerPanel;
    private CellItem firstTab;
    private CellItem secondTab;
    private static Class friendsPageClass;
    private static Class friendsHelperClass;
    private static Class eventsPageClass;
    private static Class eventsHelperClass;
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
        this.sprite.setStyleClass("DefaultPageContent");
        this.sprite.setStyle(ThemeDefaults.noSpacingStyle);
        WidgetContainer topLayout = new WidgetContainer(new BorderLayout());
        Platform platform = Platform.getInstance();
        int layoutMode = platform.getSizeClass();
        WidgetContainer statusPane = new WidgetContainer(new BorderLayout());
        statusPane.setStyleClass("StatusPane");
        statusPane.setStyle(ThemeDefaults.whiteBoldStyle);
        statusPane.setFocusStyle(ThemeDefaults.whiteBoldFocusStyle);
        statusPane.setPressedStyle(ThemeDefaults.whiteBoldPressStyle);
        Style[] styles = {statusPane.getUnselectedStyle(), statusPane.getSelectedStyle(), statusPane.getPressedStyle()};

        int i;
        for (i = 0; i < styles.length; ++i) {
            Style style = styles[i];
            style.setLayout(this);
        }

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
        this.eastPanel = DialogHelper.createStatusList();
        this.eastPanel.setListener((Keyed) this);
        statusPane.addChildWithConstraints((Object) "East", (Widget) this.eastPanel);
        statusPane.setParent(this.eastPanel);
        this.infoPanel = new RichText();
        this.infoPanel.setMaxLines(1);
        int infoW = platform.getWidth() - this.eastPanel.getPreferredWidth() - styles[0].getPadding(2) - styles[0].getPadding(3) - styles[0].getMarginForScreen(2);
        this.infoPanel.setWrapWidth(infoW);
        statusPane.addChildWithConstraints((Object) "Center", (Widget) this.infoPanel);
        int listH = getListHeight();
        if (statusPane.getPreferredHeight() > listH) {
            statusPane.setMinHeight(listH);
        } else if (layoutMode == 20) {
            statusPane.setMinHeight(listH);
        }

        int val = (statusPane.getPreferredHeight() - this.infoPanel.getPreferredHeight()) / 2;
        Style[] innerStyles = {this.infoPanel.getUnselectedStyle(), this.infoPanel.getSelectedStyle(), this.infoPanel.getPressedStyle()};

        for (int i2 = 0; i2 < innerStyles.length; ++i2) {
            Style st = innerStyles[i2];
            st.setPaddingSide(0, val);
        }

        topLayout.addChildWithConstraints((Object) "North", (Widget) statusPane);
        i = layoutMode;
        HomePage page = this;
        MainController controller = MainController.getInstance();
        page.slots.addElement(new DualLineItem(page, 94, 513, 0));
        page.slots.addElement(new DualLineItem(page, 95, 514, 1));
        page.slots.addElement(new DualLineItem(page, 96, 515, 2));
        page.slots.addElement(new DualLineItem(page, 97, 516, 3));
        page.slots.addElement(new DualLineItem(page, 98, 517, 4));
        page.slots.addElement(new DualLineItem(page, 99, 518, 5));
        page.findSlot(0).setText(controller.getString(101));
        page.findSlot(2).setText(controller.getString(102));
        page.findSlot(3).setText(controller.getString(103));
        page.setOnlineStatus(DataManager.getQueue(13).size(), DataManager.getQueue(14).size(), false);

        int j;
        for (j = 0; j < page.slots.size(); ++j) {
            if (j != 6 || i == 0) {
                DualLineItem slot = (DualLineItem) page.slots.elementAt(j);
                slot.setIconIndex(Config.getPresenceIcon(i));
            }
        }

        this.slots = page.slots;
        this.selectedSlot = this.findSlot(1);
        this.southPanel = new WidgetContainer(new BoxLayoutManager(2));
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
        this.layoutSlots();
        topLayout.addChildWithConstraints((Object) "South", (Widget) this.southPanel);
        WidgetContainer outerContainer = new WidgetContainer(new StackLayout());
        outerContainer.addChild(topLayout);
        this.sprite.addChildWithConstraints((Object) "Center", (Widget) outerContainer);
        MainController mainController = MainController.getInstance();
        this.centerPanel = new WidgetContainer(new StackLayout());
        this.centerPanel.setMinHeight(platform.getHeight() - statusPane.getPreferredHeight() - this.southPanel.getPreferredHeight() - mainController.view.northPanel.getPreferredHeight() - mainController.view.menuBar.getPreferredHeight());
        this.scroller = new SectionController(this.centerPanel);
        this.scroller.start();
        topLayout.addChildWithConstraints((Object) "Center", (Widget) this.centerPanel);
        mainController.view.menuBar.repaint();
    }

    public final String getName2() {
        return this.scroller.currentTitle();
    }

    public final void register() {
        if (this.scroller != null) {
            this.scroller.refresh();
        }

        this.refreshInfoPanel();
        int adCount = adsEnabled ? DataManager.getQueue(12).size() : 0;
        if (adCount > 0 && this.slots.size() < 7) {
            this.addAdSlot();
        }

        HomePage self = this;
        this.updateSlotText(4);
        self.updateSlotText(3);
        self.updateSlotText(0);
        self.updateSlotText(2);
        self.refreshCounts(false);

        for (int i = 0; i < self.slots.size(); ++i) {
            DualLineItem slot = (DualLineItem) self.slots.elementAt(i);
            slot.repaint();
        }

        super.register();
    }

    private static int getListHeight() {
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

    private void layoutSlots() {
        Border cellBorderPainter = new Border(22);
        Border rowBorderPainter = new Border(23);
        HomePage self = this;
        int slotCount = this.slots.size();

        for (int i = 0; i < slotCount; ++i) {
            DualLineItem slot = (DualLineItem) self.slots.elementAt(i);
            int slotIdx = self.indexOfSlot(slot);
            boolean hasBorder = slot.kind == 6;
            boolean sameCol = slotIdx / 3 == 0;
            boolean sideBorder = slotIdx % 3 == 2;
            boolean drawLeft = !hasBorder;
            boolean drawTop = !sameCol;
            boolean drawBottom = hasBorder || sideBorder;
            Style s = slot.getUnselectedStyle();
            s.setMargin(drawLeft ? 1 : 0, drawTop ? 1 : 0, 1, drawBottom ? 1 : 0);
            s = slot.getSelectedStyle();
            s.setMargin(drawLeft ? 1 : 0, drawTop ? 1 : 0, 1, drawBottom ? 1 : 0);
            s = slot.getPressedStyle();
            s.setMargin(drawLeft ? 1 : 0, drawTop ? 1 : 0, 1, drawBottom ? 1 : 0);
            int rightIdx;
            int leftIdx;
            int upIdx;
            int downIdx;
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
                        rightIdx = 6;
                        leftIdx = 6;
                        upIdx = 4;
                        downIdx = 1;
                }
            }

            slot.setNextFocus(self.findSlot(rightIdx));
            slot.setPrevFocus(self.findSlot(leftIdx));
            slot.setFocusUp(self.findSlot(upIdx));
            slot.setFocusDown(self.findSlot(downIdx));
        }

        Border bottomBorderPainter = new Border(19);

        for (int i = 0; i < this.slots.size(); ++i) {
            Style style = ((DualLineItem) this.slots.elementAt(i)).getUnselectedStyle();
            if (i == 6) {
                style.setLayout(rowBorderPainter);
            } else if (i >= 3) {
                style.setLayout(cellBorderPainter);
            } else {
                style.setLayout(bottomBorderPainter);
            }
        }

    }

    protected final int[] createEventIds() {
        return new int[]{18, 13, 14, 3, 4, 11, 2, 17, 12};
    }

    public final void dispatchEvent(int eventId, int arg1, int arg2, Object payload) {
        switch (eventId) {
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
                if (adsEnabled && this.slots.size() < 7) {
                    this.addAdSlot();
                    this.southPanel.focusSelf();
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
                User changedContact = (User) msg;
                if (DataManager.getInstance().getCurrentUser().userId.equals(changedContact.userId)) {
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
        DualLineItem slot = new DualLineItem(this, 100, 519, 6);
        this.slots.addElement(slot);
        this.showRandomAd();
        this.southPanel.addChild(this.findSlot(6));
        this.layoutSlots();
        long delay = Long.parseLong(Config.getString("ad.update-preiod", "30000"));
        MainController.scheduleRepeating(this, delay, delay);
    }

    private void showRandomAd() {
        Vector queue;
        if ((queue = DataManager.getQueue(12)).size() > 0) {
            Random rnd = new Random();
            int index = rnd.nextInt(queue.size());
            ItemSpec spec = (ItemSpec) queue.elementAt(index);
            DualLineItem.getTopLabel(this.findSlot(6)).clear();
            DualLineItem.getTopLabel(this.findSlot(6)).appendWithStyle(spec.path, (byte) 1);
        }

    }

    public final void run() {
        Widget slot;
        if (adsEnabled && (slot = this.findSlot(6)) != null) {
            this.showRandomAd();
            if (slot.getContainer() != null) {
                slot.repaint();
            }
        }

    }

    private void refreshCounts(boolean repaint) {
        int online = DataManager.getInstance().activeCount();
        int offline = DataManager.getInstance().getCurrentUser().getMemberCount() - online;
        this.setOnlineStatus(online, offline, repaint);
    }

    private void setOnlineStatus(int online, int offline, boolean repaint) {
        DualLineItem slot = this.findSlot(1);
        Widget widget = slot;
        StringBuffer sb = new StringBuffer();
        sb.append("*online*").append(" ").append(online).append("  ").append("*offline*").append(" ").append(offline);
        slot.setSubtitle(sb.toString());
        if (repaint) {
            widget.repaint();
        }

    }

    protected final EventSink2 createResource() {
        return this;
    }

    private void refreshInfoPanel() {
        this.infoPanel.clear();
        this.infoPanel.appendWithStyle(DataManager.getInstance().getCurrentUser().getBio(), (byte) 1);
        this.infoPanel.repaint();
    }

    private void updateSlotText(int id) {
        if (this.slots != null) {
            MainController mainController = MainController.getInstance();
            long ts;
            StringBuffer sb;
            switch (id) {
                case 0:
                    int count = Config.getCount();
                    sb = new StringBuffer();
                    sb.append(mainController.getString(101)).append(" ").append(count);
                    this.findSlot(0).setText(sb.toString());
                    return;
                case 1:
                case 5:
                default:
                    break;
                case 2:
                    int eventCount = 0;
                    ts = System.currentTimeMillis();
                    Vector trackStamps = DataManager.getQueue(2);
                    int size = trackStamps.size();

                    int i;
                    for (i = 0; i < size; ++i) {
                        MessageItem2 track = (MessageItem2) trackStamps.elementAt(i);
                        // counted when younger than one hour
                        if (ts - Config.toTime(track.timestamp) < 3600000L) {
                            if (!track.item.userId.equals(DataManager.getInstance().getCurrentUser().userId) || track.kind != 2) {
                                ++eventCount;
                            }
                        }
                    }

                    i = 0;
                    Vector eventEntries = DataManager.getQueue(17);
                    size = eventEntries.size();

                    while (i < size) {
                        TimeScreen eventEntry = (TimeScreen) eventEntries.elementAt(i++);
                        if (GuestsScreen.lastRefreshTime == 0L) {
                            if (ts - eventEntry.time < 3600000L) {
                                ++eventCount;
                            }
                        } else if (GuestsScreen.lastRefreshTime - eventEntry.time < 0L) {
                            ++eventCount;
                        }
                    }

                    StringBuffer sb2 = new StringBuffer();
                    sb2.append(mainController.getString(102)).append(" ").append(eventCount);
                    this.findSlot(2).setText(sb2.toString());
                    return;
                case 3:
                    String promoFlag = "";
                    if ((ts = (long) DataManager.getInstance().getCurrentUser().getFlags()) <= 0L) {
                        promoFlag = mainController.getString(105);
                    } else {
                        promoFlag = String.valueOf(ts);
                    }

                    sb = new StringBuffer();
                    sb.append(mainController.getString(103)).append(" ").append(promoFlag);
                    this.findSlot(3).setText(sb.toString());
                    return;
                case 4:
                    sb = new StringBuffer();
                    sb.append(mainController.getString(104)).append(" ").append(Config.getPendingCount());
                    this.findSlot(4).setText(sb.toString());
            }
        }

    }

    public final CellItem[] getLinks() {
        this.firstTab = new CellItem(18, MainController.ready ? 1 : 0, this);
        boolean guest = Config.isGuest();
        this.secondTab = new CellItem(guest ? 19 : 10, MainController.ready ? 0 : 1, this);
        return new CellItem[]{this.firstTab, this.secondTab};
    }

    public final void onResult(ItemHolder event, CellItem menuItem) {
        MenuScreen screen1;
        if (menuItem == this.firstTab) {
            if (!Config.isGuest()) {
                if (MainController.isDemo()) {
                    screen1 = new MenuScreen(true, new TokenSequence[]{MenuScreen.itemAnalyzerMenu, MenuScreen.itemPhoto, MenuScreen.itemProfileMenu, MenuScreen.itemMain, MenuScreen.itemInvite, MenuScreen.itemFriends, MenuScreen.itemEvents, MenuScreen.itemLogout});
                } else {
                    screen1 = new MenuScreen(true, new TokenSequence[]{MenuScreen.itemAnalyzerMenu, MenuScreen.itemPhoto, MenuScreen.itemProfileMenu, MenuScreen.itemMain, MenuScreen.itemStatus, MenuScreen.itemInvite, MenuScreen.itemFriends, MenuScreen.itemEvents, MenuScreen.itemLogout});
                }
            } else {
                screen1 = new MenuScreen(true, new TokenSequence[]{MenuScreen.itemAnalyzerMenu, MenuScreen.itemPhoto, MenuScreen.itemProfileMenu, MenuScreen.itemMain, MenuScreen.itemInvite, MenuScreen.itemFriends, MenuScreen.itemEvents, MenuScreen.itemLogout});
            }

            MainController.getInstance().view.positionItem(screen1);
        }

        if (menuItem == this.secondTab) {
            if (Config.isGuest()) {
                Platform.getInstance().showHome();
            } else {
                DialogHelper.showPhotoList();
            }
        }

    }

    public final Widget getParent() {
        selectedSlot.setExpanded(true);
        return selectedSlot;
    }

    public final void update(ItemHolder event) {
        if (!event.isCancelled()) {
            if (this.eastPanel.equals(event.getTarget())) {
                this.selectedSlot.deselect();
                DialogHelper.showPhotoList();
            } else {
                if (event.getTarget() instanceof DualLineItem) {
                    DualLineItem slot = (DualLineItem) event.getTarget();
                    boolean desktop = Platform.isDesktop();
                    if (desktop || slot.isHidden()) {
                        int item = indexOfSlot(slot);
                        this.selectedSlot = slot;
                        this.openPage(item);
                    }

                    slot.setExpanded(true);
                } else if (this.centerPanel.containsPoint(event.getStart(), event.getEnd())) {
                    this.openPage(this.selectedSlot.kind);
                }

            }
        }
    }

    public final boolean canHandle(int keyCode) {
        return keyCode == 35 ? true : super.canHandle(keyCode);
    }

    public final boolean isEnabled(int keyCode) {
        if (keyCode == 35) {
            DialogHelper.showPhotoList();
            return true;
        } else {
            return super.isEnabled(keyCode);
        }
    }

    public final boolean isOccupied(int keyCode) {
        return keyCode == 35 ? true : super.isOccupied(keyCode);
    }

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

    private int indexOfSlot(DualLineItem slot) {
        for (int i = 0; i < this.slots.size(); ++i) {
            if (this.slots.elementAt(i).equals(slot)) {
                return i;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    private void openPage(int index) {
        AbstractGameObject screen = null;
        switch (index) {
            case 0:
                screen = new MessagesScreen();
                break;
            case 1:
                Class cls1 = friendsPageClass == null ? (friendsPageClass = loadClass("unnamed.InvitationMenu")) : friendsPageClass;
                Class obj1 = friendsHelperClass == null ? (friendsHelperClass = loadClass("unnamed.FriendsPage")) : friendsHelperClass;
                Class[] classes = new Class[]{cls1, obj1};
                screen = new CardSwitcher("friends", classes, MenuListener.getBackAction());
                break;
            case 2:
                Class cls2 = eventsPageClass == null ? (eventsPageClass = loadClass("unnamed.EventsPage")) : eventsPageClass;
                Class obj2 = eventsHelperClass == null ? (eventsHelperClass = loadClass("unnamed.GuestsScreen")) : eventsHelperClass;
                Class[] pages = new Class[]{cls2, obj2};
                screen = new CardSwitcher("events", pages, MenuListener.getBackAction());
                break;
            case 3:
                screen = new RatingScreen();
                break;
            case 4:
                screen = new MeetingsPanel();
                break;
            case 5:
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
                            BroadcastSelector insightView = new BroadcastSelector(slot, this.scroller);
                            insightView.updateHighlight(0);
                            insightView.e(slot.getX() - insightView.getListHeight() - this.sprite.getX());
                            MainController.getInstance().view.setModel(insightView);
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

    public final int getFrameDelay(int key) {
        switch (key) {
            case 8:
            case 9:
            case 10:
                return Config.getInt("chunk.size", 10);
            default:
                return super.getFrameDelay(key);
        }
    }

    public final int getCount() {
        return 2 * (int) Math.ceil((double) (MainController.getInstance().view.getLayoutMode().getWidth() - this.southPanel.getPreferredHeight() - getListHeight()) / DataManager.imageSizes[11].getWidth());
    }

    public final void handle(Widget2 painter, Bounds bounds) {
        paintSlot(painter, bounds);
    }

    public final void paintSlot(Widget2 painter, Bounds bounds) {
        int bg = 16173637;
        int fg = 15721559;
        int x = bounds.getX();
        int y = bounds.getY();
        int width = bounds.getSize().getX();
        int height = bounds.getSize().getY();
        int[] clip = painter.getBounds();
        painter.drawRect(clip[0], clip[1], clip[2], clip[3] - 1);
        painter.drawRgb(bg, fg, x, y, width, height, false);
        painter.setBounds(clip);
        painter.setColor(fg);
        painter.drawLine(x + 1, y + height - 1, x + width - 1 - 1, y + height - 1);
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
