package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ChatPanel extends ServiceCall implements EventSink2, ResultCallback {
    private static final int layoutMode = Platform.getInstance().hasTouchScreen() ? 2 : 1;
    private WidgetContainer mainPanel;
    private ScrollingLabel statusButton;
    private ScrollingLabel statusLabel;
    private RichText messageArea;
    private WidgetContainer photoPanel;
    private ScrollingLabel photoOnIcon;
    private ScrollingLabel photoOffIcon;
    private ScrollingLabel inputLabel;
    private ItemListPanel popupMenu;
    private boolean attached = true;
    private boolean photoMessageEnabled = Config.getBoolean("photo-message.enabled", true);
    private static final Image2[] icons = {IconRegistry.getIcon(43), IconRegistry.getIcon(43).rotate(180), IconRegistry.getIcon(44), IconRegistry.getIcon(44).rotate(180)};
    private final CachedFlags messageStyle, nameStyle, timeStyle;
    private final User contact;
    private CellItem closeButton, audioButton;
    private CellItem photoButton;
    private BaseScreen inputPanel;
    private static Class messageItemClass;
    private static Class messageGroupClass;
    private static Class toolbarLayoutsClass;

    static {
        "photo-message-opened-by.".concat("command");
    }

    public ChatPanel(User user) {
        super("Chat", true);
        this.contact = user;
        this.messageStyle = new CachedFlags();
        this.messageStyle.mode = 1;
        this.messageStyle.enabled = false;
        this.messageStyle.margins[0] = ThemeDefaults.titleStyle;
        Style infoStyle = ThemeDefaults.subtitleStyle;
        this.nameStyle = new CachedFlags();
        this.nameStyle.enabled = false;
        this.nameStyle.mode = 1;
        this.nameStyle.margins[0] = infoStyle;
        this.timeStyle = new CachedFlags();
        this.timeStyle.enabled = false;
        this.timeStyle.margins[0] = infoStyle;
    }

    public final void initLayout() {
        super.initLayout();
        this.mainPanel = new WidgetContainer(new BoxLayoutManager(1));
        this.mainPanel.setNormalStyle(ThemeDefaults.headerStyle);
        boolean touch;
        if(touch = Platform.getInstance().hasTouchScreen()) {
            this.statusLabel = new ScrollingLabel();
            this.statusLabel.setNormalStyle(ThemeDefaults.avatarStyle);
            this.mainPanel.add(this.statusLabel);
        } else {
            this.statusButton = DialogHelper.createStatusForm();
            this.mainPanel.add(this.statusButton);
        }

        FlowLayout flowLayout;
        (flowLayout = new FlowLayout((byte)0)).centerVertically();
        WidgetContainer messageRow = new WidgetContainer(flowLayout);
        this.messageArea = new RichText();
        this.messageArea.setMaxLines(layoutMode);
        messageRow.add(this.messageArea);
        this.mainPanel.add(messageRow);
        WidgetContainer inputRow;
        int index;
        if(touch) {
            inputRow = new WidgetContainer(new BoxLayoutManager(1));
            this.photoPanel = new WidgetContainer(new ChunkQueue(2, 1));
            this.photoOnIcon = new ScrollingLabel(icons[2]);
            this.photoOffIcon = new ScrollingLabel(icons[3]);
            this.photoPanel.add(this.photoOnIcon);
            this.photoPanel.add(this.photoOffIcon);
            inputRow.add(this.photoPanel);
            this.inputLabel = new ScrollingLabel("#");
            this.inputLabel.setNormalStyle(ThemeDefaults.inputStyle);
            this.inputLabel.setFocusedStyle(ThemeDefaults.inputFocusedStyle);
            this.inputLabel.setPressedStyle(ThemeDefaults.inputPressedStyle);
            Style[] inputStyles = new Style[]{this.inputLabel.getNormalStyle(), this.inputLabel.getFocusedStyle(), this.inputLabel.getPressedStyle()};
            Offsets padding = new Offsets(24);

            for(index = 0; index < inputStyles.length; ++index) {
                inputStyles[index].setLayout((Border)padding);
                if(Platform.getInstance().getDeviceType() == 30) {
                    inputStyles[index].setFlags(16777215);
                    inputStyles[index].setFont(FontManager.getSystemFont(3));
                }
            }

            this.inputLabel.setFixedWidth(DataManager.imageSizes[11].getSize());
            inputRow.add(this.inputLabel);
            this.mainPanel.add(inputRow);
        } else {
            inputRow = new WidgetContainer(new FlowLayout((byte)0));
            this.inputLabel = DialogHelper.createStatusList();
            this.inputLabel.setFixedWidth(this.inputLabel.getPreferredWidth());
            inputRow.add(this.inputLabel);
            this.mainPanel.add(inputRow);
        }

        this.rootContainer.addChildWithConstraints("North", this.mainPanel);
        this.engine.setNormalStyle(ThemeDefaults.listStyle);
        this.sidebar.load(messageItemClass == null?(messageItemClass = loadClass("a")):messageItemClass, MessageItem.getStyleTable());
        if(!Platform.getInstance().hasTouchScreen()) {
            if(!sidebarReady) {
                this.sidebar = new SidebarMenu();
                sidebarReady = true;
                this.rootContainer.addChildWithConstraints("South", (SidebarMenu)this.sidebar);
            }

            this.sidebar.load(messageItemClass == null?(messageItemClass = loadClass("a")):messageItemClass, MessageItem.getStyleTable());
            this.sidebar.addAction(new MessageItem(this.contact));
        }

        this.updateView(true, true);
        DataManager.getInstance().addListener(11, this);
    }

    protected final boolean isBelowChunk() {
        int limit = Math.max(Config.getInt("dialog.size", 5), minDialogs);
        if(this.chunkQueue.size() < limit) {
            return true;
        }

        return false;
    }

    protected final boolean isClosable() {
        return false;
    }

    protected final boolean hasRoom() {
        return false;
    }

    protected final ItemList createSelectionModel() {
        ItemList items = new ItemList();
        Vector queue = DataManager.getQueue(11);
        MessageGroup group = null;

        for(int index = 0; index < queue.size() && group == null; ++index) {
            Object element;
            MessageGroup candidate;
            if((element = queue.elementAt(index)).getClass() == (messageGroupClass == null?(messageGroupClass = loadClass("ar")):messageGroupClass) && (candidate = (MessageGroup)element).user.equals(this.contact)) {
                group = candidate;
            }
        }

        if(group != null) {
            Vector history = group.getHistory();

            for(int index = 0; index < history.size(); ++index) {
                MessageItem message;
                markRead(message = (MessageItem)history.elementAt(index));
                items.insertAt(0, message);
            }
        }

        return items;
    }

    public final CellItem[] getLinks() {
        this.closeButton = new CellItem(11, 0, 1, this, (byte)0);
        if(Platform.getInstance().hasTouchScreen()) {
            this.audioButton = new CellItem(477, 2, 2, this, (byte)0);
            this.audioButton.setIcon(IconRegistry.getIcon(53));
            this.audioButton.hideLabel();
            if(this.photoMessageEnabled) {
                this.photoButton = new CellItem(503, 3, 2, this, (byte)0);
                this.photoButton.setIcon(IconRegistry.getIcon(58));
                this.photoButton.hideLabel();
                return new CellItem[]{this.closeButton, MenuListener.getBackAction(), this.audioButton, this.photoButton};
            } else {
                return new CellItem[]{this.closeButton, MenuListener.getBackAction(), this.audioButton};
            }
        } else {
            return new CellItem[]{this.closeButton, MenuListener.getBackAction()};
        }
    }

    private void updateView(boolean updateAvatar, boolean updateText) {
        Image2 avatar;
        if(updateAvatar && this.statusLabel != null) {
            String serverId = this.contact.getServerId();
            if((avatar = DataManager.getInstance().getPhoto((byte)11, serverId)) == null || avatar.getWidth() < DataManager.imageSizes[11].getSize()) {
                avatar = this.contact.isMale()?IconRegistry.getIcon(0):IconRegistry.getIcon(1);
            }

            this.statusLabel.setIcon(avatar);
            this.inputLabel.setFixedWidth(this.statusLabel.getFixedWidth());
        }

        String text;
        if(updateText) {
            if(this.statusButton != null) {
                switch(this.contact.getEnabled()) {
                case -1:
                    this.statusButton.setIcon((Image2)null);
                    break;
                case 0:
                    this.statusButton.setIcon(IconRegistry.getIcon(3));
                    break;
                case 1:
                    this.statusButton.setIcon(IconRegistry.getIcon(2));
                }
            }

            int availableWidth = Platform.getInstance().getScreenWidth() - this.inputLabel.getFixedWidth();
            if(this.statusLabel != null) {
                availableWidth -= this.statusLabel.getFixedWidth() + this.statusLabel.getStyle().getPadding(2) + this.statusLabel.getStyle().getPadding(3);
            }

            if(this.photoPanel != null) {
                availableWidth -= this.photoPanel.getFixedWidth() + this.photoPanel.getStyle().getPadding(2) + this.photoPanel.getStyle().getPadding(3);
            }

            if(this.statusButton != null) {
                availableWidth -= this.statusButton.getWidth() + this.statusButton.getStyle().getPadding(2) + this.statusButton.getStyle().getPadding(3);
            }

            this.messageArea.clear();
            this.messageArea.setWrapWidth(availableWidth);
            text = this.contact.getName();
            this.messageArea.appendStyled(text, this.messageStyle);
            text = MessageFormatter.describeState(this.contact);
            if(Platform.getInstance().hasTouchScreen()) {
                this.messageArea.appendText("\n");
            } else {
                text = MessageFormatter.parenthesize(text);
                this.messageArea.appendText(" ");
            }

            this.messageArea.appendStyled(text, this.timeStyle);
        }
    }

    protected final ComponentFactory createModel() {
        return new GiftRenderer();
    }

    protected final int[] createEventIds() {
        return new int[]{18, 20, 22, 23, 24};
    }

    public final void unregister() {
        super.unregister();
        DataManager.getInstance().removeListener(11, this);
        Vector queue = DataManager.getQueue(11);
        MessageGroup group = null;

        for(int index = 0; index < queue.size() && group == null; ++index) {
            Object element;
            MessageGroup candidate;
            if((element = queue.elementAt(index)).getClass() == (messageGroupClass == null?(messageGroupClass = loadClass("ar")):messageGroupClass) && (candidate = (MessageGroup)element).user.equals(this.contact)) {
                group = candidate;
            }
        }

        if(group != null) {
            int dialogSize = Config.getInt("dialog.size", 5);

            for(int index = 0; index < dialogSize; ++index) {
                Object item;
                if((item = this.chunkQueue.get(index)) instanceof MessageItem) {
                    group.addAction((MessageItem)item);
                }
            }
        }

    }

    public final boolean canHandle(int key) {
        switch(key) {
        case 1:
        case 6:
            if(this.engine.getSelected() != null) {
                this.engine.dispatchKey(key, (Widget)null);
            } else if(this.inputPanel != null && this.inputPanel.isShown()) {
                this.inputPanel.getScreen().setFocus((Widget)null, true);
                return true;
            }
            break;
        case 2:
        case 5:
            if(this.inputPanel != null && this.inputPanel.isShown()) {
                this.inputPanel.getScreen().setFocus((Widget)null, true);
            }
            break;
        case 8:
            if(this.inputPanel != null && this.inputPanel.isShown()) {
                Config.logAction(UserActionHandler.voteFor, "directAction");
                if(this.contact.isDeleted()) {
                    DialogHelper.showDeleteNotice();
                } else {
                    DialogHelper.showPayVotePrompt(this.contact, true);
                }

                return true;
            }
            break;
        case 35:
            return true;
        }

        return super.canHandle(key);
    }

    public final boolean isOccupied(int key) {
        switch(key) {
        case 1:
        case 6:
            if(this.inputPanel != null && this.inputPanel.isShown()) {
                return true;
            }
            break;
        case 8:
            if(this.inputPanel != null && this.inputPanel.isShown()) {
                return true;
            }
            break;
        case 35:
            return true;
        }

        return super.isOccupied(key);
    }

    public final boolean isEnabled(int key) {
        if(key == 35) {
            if(this.popupMenu != null && !this.popupMenu.isClosed()) {
                this.popupMenu.close();
            } else {
                this.showMenu();
            }

            return true;
        } else {
            return super.isEnabled(key);
        }
    }

    private void showMenu() {
        this.popupMenu = new ItemListPanel(this.statusLabel != null, "menuSystem");
        this.popupMenu.setFloating(true);
        this.popupMenu.load(toolbarLayoutsClass == null?(toolbarLayoutsClass = loadClass("iv")):toolbarLayoutsClass, ToolbarLayouts.getStyleTable());
        this.popupMenu.attach(new ToolbarLayouts(this.contact));
        if(this.statusLabel != null) {
            this.popupMenu.setX(this.statusLabel.getX() + this.statusLabel.getWidth());
            this.popupMenu.setY(this.statusLabel.getY());
            this.popupMenu.setArrowOffset(this.statusLabel.getHeight() / 2);
        } else {
            this.popupMenu.setX(Platform.getInstance().getScreenWidth() - this.popupMenu.getWidth());
            this.popupMenu.setY(this.mainPanel.getY() + this.mainPanel.getHeight());
        }

        this.popupMenu.markLocked();
        MainController.getInstance().view.showPopup(this.popupMenu);
    }

    public final void register() {
        super.register();
        this.engine.addCallback(this);
        attached = false;
    }

    public final void detach() {
        this.engine.removeCallback(this);
        super.detach();
        attached = true;
    }

    public final void refresh() {
        int scrollRange;
        if(this.photoOnIcon != null) {
            if(this.engine.getScrollY() == 0) {
                this.photoOnIcon.setIcon(icons[2]);
            } else {
                this.photoOnIcon.setIcon(icons[0]);
            }
        }

        if(this.photoOffIcon != null) {
            int canScrollDown = 0;
            if(this.engine.getItemCount() != 0 && (scrollRange = this.engine.getContent().getHeight() - this.engine.getHeight()) > 0 && this.engine.getScrollY() < scrollRange) {
                canScrollDown = 1;
            }

            this.photoOffIcon.setIcon(icons[canScrollDown != 0?1:3]);
        }

        if(this.enabled && !this.finished) {
            if(this.chunkQueue.contains(this.placeholder)) {
                super.refresh();
                if(this.engine.getScrollY() * 100 <= this.engine.getContent().getHeight() * 5) {
                    super.refresh();
                    this.finished = true;
                    this.pending = true;
                    this.invalidate();
                }
            }
        }
    }

    public final void dispatchEvent(int source, int type, int index, Object data) {
        if(type == 1 || 2 == type) {
            if(data.getClass() != (messageGroupClass == null?(messageGroupClass = loadClass("ar")):messageGroupClass)) {
                return;
            }

            MessageGroup group = (MessageGroup)data;
            if(!this.contact.equals(group.user)) {
                return;
            }

            Enumeration messages = group.getHistory().elements();

            while(messages.hasMoreElements()) {
                Object message = messages.nextElement();
                if(!this.chunkQueue.contains(message)) {
                    this.markRead((MessageItem)message);
                    this.chunkQueue.insertAt(0, message);
                    if(this.attached) {
                        if(Platform.getInstance().hasTouchScreen() && !Platform.isKeypadMode()) {
                            this.engine.scrollTo(0);
                        } else {
                            this.chunkQueue.select(0);
                        }
                    } else if(!((MessageItem)message).outgoing) {
                        this.engine.scrollTo(Math.max(0, this.engine.getContent().getHeight() - this.engine.getHeight()));
                        if(!Platform.getInstance().hasTouchScreen() || Platform.isKeypadMode()) {
                            this.chunkQueue.select(0);
                        }
                    }

                    ++this.loadedCount;
                    this.hideOverlay();
                }
            }
        }

    }

    public final void dispatchMessage(int id, Object data) {
        switch(id) {
        case 18:
            if(this.contact.equals((User)data)) {
                this.updateView(false, true);
            }
            break;
        case 20:
            if(this.contact.getServerId() != null && this.contact.getServerId().equals(data)) {
                this.updateView(true, false);
            }
            break;
        case 22:
        case 23:
        case 24:
            for(int index = 0; index < this.chunkQueue.size(); ++index) {
                Object item;
                if((item = this.chunkQueue.get(index)) != this.placeholder) {
                    MessageItem message = (MessageItem)item;
                    boolean matches = false | (message.kind == 4 && id == 22) | (message.kind == 3 && id == 23) | (message.kind == 5 && id == 24);
                    if(matches && data.equals(message.mediaId)) {
                        this.chunkQueue.set(index, message);
                    }
                }
            }
        }

    }

    protected final EventSink2 createResource() {
        return this;
    }

    protected final int getRequestCode() {
        return 12;
    }

    protected final Object[] buildArguments() {
        Long[] baseIds = (Long[])super.buildArguments()[0];
        Long[] ids;
        System.arraycopy(baseIds, 0, ids = new Long[baseIds.length + 1], 0, baseIds.length);
        ids[baseIds.length] = this.contact.userId;
        return new Object[]{ids};
    }

    protected final void applyParams(Object[] params) {
        DataList[] rows = (DataList[])params[1];
        this.enabled = ((Boolean[])params[0])[1].booleanValue();
        SortComparator comparator = new SortComparator((byte)4);
        int position = 0;

        for(int index = 0; index < rows.length; ++index) {
            MessageItem message = (MessageItem)this.convertItem(rows[index]);
            if(!this.chunkQueue.contains(message)) {
                if(this.chunkQueue.size() > 0) {
                    Object current = this.chunkQueue.get(position);

                    while(current != this.placeholder && position < this.chunkQueue.size() && comparator.compare(message, current) >= 0) {
                        ++position;
                        current = this.chunkQueue.get(position);
                    }
                }

                this.chunkQueue.insertAt(position, message);
                ++position;
            }

            ++this.loadedCount;
        }

    }

    protected final Object convertItem(DataList row) {
        MessageItem message;
        markRead(message = Widget2.readRequest(row));
        return message;
    }

    private static void markRead(MessageItem message) {
        if(!message.isExpanded()) {
            message.setExpanded(true);
            if(message.getKey() != null) {
                Vector queue = DataManager.getQueue(11);

                for(int index = 0; index < queue.size(); ++index) {
                    MessageGroup group;
                    Object element;
                    if((element = queue.elementAt(index)).getClass() == (messageGroupClass == null?(messageGroupClass = loadClass("ar")):messageGroupClass)) {
                        if((group = (MessageGroup)element).user.equals(message.user)) {
                            group.removeChat(message.getKey());
                            DataManager.getInstance().notifyListeners(11, 2, index, group);
                            break;
                        }
                    }
                }

                if(message.getKey() > 0L) {
                    try {
                        Long requestId = new Long(33L);
                        Object[] arguments = new Object[]{new Long[]{message.getKey(), new Long(0L)}};
                        MainController.getInstance().network.send(requestId, arguments);
                    } catch (Exception e) {
                        ;
                    }

                }
            }
        }
    }

    public final void update(ItemHolder holder) {
        Object data;
        if(!Platform.getInstance().hasTouchScreen()) {
            return;
        }

        if(this.inputPanel != null && holder.getPayload() == this.inputPanel) {
            Config.logAction(UserActionHandler.voteFor, "directAction");
            if(this.contact.isDeleted()) {
                DialogHelper.showDeleteNotice();
            } else {
                DialogHelper.showPayVotePrompt(this.contact, true);
            }
        } else if(this.mainPanel.containsPoint(holder.getStart(), holder.getEnd()) && (this.popupMenu == null || this.popupMenu.isClosed())) {
            this.showMenu();
        } else {
            int x = holder.getStart();
            int y = holder.getEnd();
            MessageItem message;
            if((data = GridListView.getItemData(this.engine.itemAt(x, y))) instanceof Category && (message = (MessageItem)data).kind == 5 && message.mediaId != null) {
                new Event(new PhotoPreviewScreen(message));
            }
        }

    }

    public final void resetFinished() {
        sidebarReady = false;
    }

    public final void onResult(ItemHolder holder, CellItem item) {
        if(this.contact.isDeleted()) {
            DialogHelper.showDeleteNotice();
        } else {
            if(item == this.closeButton) {
                Config.logAction(UserActionHandler.sendMessage, "directAction");
                DialogHelper.createPhotoForm(this.contact).show();
            } else if(item == this.audioButton) {
                Config.logAction(UserActionHandler.sendSticker, "directAction");
                new Event(this.contact, 8);
            } else if(item == this.photoButton) {
                Config.logAction(UserActionHandler.sendPhoto, "directAction");
                new Event(new PhotoChooserScreen("photo-message", new PhotoUploader(this.contact.userId)));
            }

        }
    }

    protected final Widget createOverlayPane() {
        WidgetContainer pane = new WidgetContainer(new BorderLayout());
        TextLabel notice;
        (notice = DialogHelper.createTextBox(MainController.getInstance().getString(562))).setWrapping(true);
        pane.addChildWithConstraints("North", notice);
        this.inputPanel = DialogHelper.createList(MainController.getInstance().getString(563));
        this.inputPanel.setFixedWidth(this.inputPanel.getFixedWidth());
        this.inputPanel.addCallback(this);
        pane.addChildWithConstraints("South", this.inputPanel);
        return pane;
    }

    protected final void hideOverlay() {
        if(this.inputPanel != null) {
            this.inputPanel.removeCallback(this);
            this.inputPanel = null;
        }

        super.hideOverlay();
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
