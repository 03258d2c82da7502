/*
 * Shows the conversation with one contact: a header with the contact's avatar or presence icon,
 * name and state, above a list of messages held in selectionModel. The list starts from the
 * contact's DialogModel in DataManager queue 11. It grows when register and the queue-11 listener
 * pass dialog entries to dispatchEvent, and it pages in older history from the server through
 * buildArguments and applyParams once refresh finds the view within the first 5% of its content.
 * Every message that enters the list goes through markRead, and unregister hands up to dialog.size
 * entries back to the dialog.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ChatPanel extends ServiceCall implements EventSink2, ResultCallback {
    /**
     * Header text lines: 2 on touch screens, where updateView puts the state on its own line after
     * a newline, and 1 otherwise, where the state follows the name in parentheses.
     */
    private static final int headerLines = Platform.getInstance().isTouchScreen() ? 2 : 1;
    private WidgetContainer mainPanel;
    private ScrollingLabel statusButton;
    private ScrollingLabel avatarLabel;
    private RichText messageArea;
    private WidgetContainer arrowPanel;
    private ScrollingLabel upArrow;
    private ScrollingLabel downArrow;
    private ScrollingLabel inputLabel;
    private ItemListPanel popupMenu;
    /**
     * False between register and detach. dispatchEvent reads it to choose between jumping to index
     * 0 and scrolling to the end for a new message.
     */
    private boolean hidden = true;
    /**
     * Read once per panel, default true. It only decides whether getLinks adds the photo button on
     * touch screens.
     */
    private boolean photoMessageEnabled = Config.getBoolean("photo-message.enabled", true);
    /**
     * Pairs of arrow icons: 0 and 1 are icon 43 upright and turned 180 degrees, 2 and 3 are icon
     * 44 upright and turned. refresh shows 0 on the up arrow when the list is scrolled away from
     * its top and 1 on the down arrow when more content lies below; otherwise it shows 2 and 3.
     */
    private static final Image2[] icons = {IconRegistry.getIcon(43), IconRegistry.getIcon(43).rotate(180), IconRegistry.getIcon(44), IconRegistry.getIcon(44).rotate(180)};
    /**
     * updateView draws the contact's name with messageStyle and the state text with timeStyle.
     */
    private final CachedFlags messageStyle, nameStyle, timeStyle;
    private final User contact;
    private CellItem writeButton, stickerButton;
    private CellItem photoButton;
    /**
     * Set only by createOverlayPane and cleared by hideOverlay. The key and touch handlers act on
     * the vote only while it is non-null and, for keys, focused.
     */
    private BaseScreen voteButton;

    public ChatPanel(User user) {
        super("Chat", true);
        this.contact = user;
        this.messageStyle = new CachedFlags();
        this.messageStyle.mode = 1;
        this.messageStyle.wrap = false;
        this.messageStyle.styles[0] = ThemeDefaults.menuBarStyle;
        Style infoStyle = ThemeDefaults.menuBarAltStyle;
        this.nameStyle = new CachedFlags();
        this.nameStyle.wrap = false;
        this.nameStyle.mode = 1;
        this.nameStyle.styles[0] = infoStyle;
        // timeStyle keeps its default mode, unlike the two styles above, which set mode 1.
        this.timeStyle = new CachedFlags();
        this.timeStyle.wrap = false;
        this.timeStyle.styles[0] = infoStyle;
    }

    /**
     * Builds the header into mainPanel and places it North of mainPane, then fills it through
     * updateView. The touch layout gets an avatar label, up and down arrows and a "#" label; the
     * other layout gets a presence icon and a photo button.
     */
    public final void initLayout() {
        super.initLayout();
        this.mainPanel = new WidgetContainer(new BoxLayoutManager(1));
        this.mainPanel.setStyle(ThemeDefaults.grayHeaderStyle);
        boolean touch;
        if(touch = Platform.getInstance().isTouchScreen()) {
            this.avatarLabel = new ScrollingLabel();
            this.avatarLabel.setStyle(ThemeDefaults.cellStyle);
            this.mainPanel.addChild(this.avatarLabel);
        } else {
            this.statusButton = DialogHelper.createPresenceIcon();
            this.mainPanel.addChild(this.statusButton);
        }

        FlowLayout flowLayout;
        (flowLayout = new FlowLayout((byte)0)).centerVertically();
        WidgetContainer messageRow = new WidgetContainer(flowLayout);
        this.messageArea = new RichText();
        this.messageArea.setMaxLines(headerLines);
        messageRow.addChild(this.messageArea);
        this.mainPanel.addChild(messageRow);
        WidgetContainer inputRow;
        int index;
        // On touch screens the "#" label is fixed to the width of image size 11, the same size
        // updateView demands of an avatar before using it.
        if(touch) {
            inputRow = new WidgetContainer(new BoxLayoutManager(1));
            this.arrowPanel = new WidgetContainer(new GridLayout(2, 1));
            this.upArrow = new ScrollingLabel(icons[2]);
            this.downArrow = new ScrollingLabel(icons[3]);
            this.arrowPanel.addChild(this.upArrow);
            this.arrowPanel.addChild(this.downArrow);
            inputRow.addChild(this.arrowPanel);
            this.inputLabel = new ScrollingLabel("#");
            this.inputLabel.setStyle(ThemeDefaults.inputStyle);
            this.inputLabel.setFocusStyle(ThemeDefaults.inputFocusStyle);
            this.inputLabel.setPressedStyle(ThemeDefaults.inputFocusStyle);
            Style[] inputStyles = new Style[]{this.inputLabel.getUnselectedStyle(), this.inputLabel.getSelectedStyle(), this.inputLabel.getPressedStyle()};
            Border padding = new Border(24);

            for(index = 0; index < inputStyles.length; ++index) {
                inputStyles[index].setBgPainter(padding);
                // On size class 30 all three states of the label draw white text (0xFFFFFF) in
                // system font 3.
                if(Platform.getInstance().getSizeClass() == 30) {
                    inputStyles[index].setFgColor(16777215);
                    inputStyles[index].setFont(FontManager.getSystemFont(3));
                }
            }

            this.inputLabel.setFixedWidth(DataManager.imageSizes[11].getSize());
            inputRow.addChild(this.inputLabel);
            this.mainPanel.addChild(inputRow);
        } else {
            inputRow = new WidgetContainer(new FlowLayout((byte)0));
            this.inputLabel = DialogHelper.createPhotoButton();
            this.inputLabel.setFixedWidth(this.inputLabel.getPreferredWidth());
            inputRow.addChild(this.inputLabel);
            this.mainPanel.addChild(inputRow);
        }

        this.mainPane.addChildWithConstraints("North", this.mainPanel);
        this.itemList.setStyle(ThemeDefaults.listStyle);
        this.menu.load(MessageEntry.class, MessageEntry.getStyleTable());
        // menuOpen makes sure a SidebarMenu is created and added South only once, until closeMenu
        // clears the flag. Each layout pass then reloads the MessageEntry layouts and attaches an
        // entry for this contact.
        if(!Platform.getInstance().isTouchScreen()) {
            if(!menuOpen) {
                this.menu = new SidebarMenu();
                menuOpen = true;
                this.mainPane.addChildWithConstraints("South", (SidebarMenu)this.menu);
            }

            this.menu.load(MessageEntry.class, MessageEntry.getStyleTable());
            this.menu.attach(new MessageEntry(this.contact));
        }

        // Runs last because updateView reads the widths of inputLabel, arrowPanel and
        // statusButton, which exist only from here on.
        this.updateView(true, true);
    }

    /**
     * True while the list holds fewer items than the larger of dialog.size (default 5) and
     * chunkSize. For example, with chunkSize 20 it stays true until 20 items are present.
     */
    protected final boolean isBelowChunk() {
        int minimum = Math.max(Config.getInt("dialog.size", 5), chunkSize);
        if(this.selectionModel.size() < minimum) {
            return true;
        }

        return false;
    }

    protected final boolean growsAtBothEnds() {
        return false;
    }

    protected final boolean hasRoom() {
        return false;
    }

    /**
     * Seeds the list from the first queue-11 entry whose class is exactly DialogModel and whose
     * item equals the contact. Each history entry is marked read and inserted at index 0, so the
     * list holds the history in reverse order. With no matching dialog the list starts empty.
     */
    protected final ItemList createSelectionModel() {
        ItemList items = new ItemList();
        Vector queue = DataManager.getQueue(11);
        DialogModel group = null;

        for(int index = 0; index < queue.size() && group == null; ++index) {
            Object element;
            DialogModel candidate;
            if((element = queue.elementAt(index)).getClass() == DialogModel.class && (candidate = (DialogModel)element).item.equals(this.contact)) {
                group = candidate;
            }
        }

        if(group != null) {
            Vector history = group.getHistory();

            for(int index = 0; index < history.size(); ++index) {
                MessageEntry message;
                markRead(message = (MessageEntry)history.elementAt(index));
                items.insertAt(0, message);
            }
        }

        return items;
    }

    /**
     * Builds new cells on each call and keeps them in fields, so onResult, which compares by
     * identity, matches the cells from the latest call. Touch screens add an icon-only sticker
     * cell and, when photo messages are enabled, an icon-only photo cell.
     */
    public final CellItem[] getLinks() {
        this.writeButton = new CellItem(11, 0, 1, this, (byte)0);
        if(Platform.getInstance().isTouchScreen()) {
            this.stickerButton = new CellItem(477, 2, 2, this, (byte)0);
            this.stickerButton.setIcon(IconRegistry.getIcon(53));
            this.stickerButton.hideText();
            if(this.photoMessageEnabled) {
                this.photoButton = new CellItem(503, 3, 2, this, (byte)0);
                this.photoButton.setIcon(IconRegistry.getIcon(58));
                this.photoButton.hideText();
                return new CellItem[]{this.writeButton, MenuListener.getBackAction(), this.stickerButton, this.photoButton};
            } else {
                return new CellItem[]{this.writeButton, MenuListener.getBackAction(), this.stickerButton};
            }
        } else {
            return new CellItem[]{this.writeButton, MenuListener.getBackAction()};
        }
    }

    /**
     * updateAvatar refreshes the avatar, which only the touch layout has; updateText refreshes the
     * presence icon and the header text. The two flags let dispatchMessage redraw just the part an
     * event changed.
     */
    private void updateView(boolean updateAvatar, boolean updateText) {
        Image2 avatar;
        if(updateAvatar && this.avatarLabel != null) {
            Long serverId = this.contact.getPhotoId();
            // A photo that is missing or narrower than image size 11 is replaced by the male or
            // female default icon.
            if((avatar = DataManager.getInstance().getPhoto((byte)11, serverId)) == null || avatar.getWidth() < DataManager.imageSizes[11].getSize()) {
                avatar = this.contact.isMale()?IconRegistry.getIcon(0):IconRegistry.getIcon(1);
            }

            this.avatarLabel.setIcon(avatar);
            // Keeps the "#" column as wide as the avatar column.
            this.inputLabel.setFixedWidth(this.avatarLabel.getFixedWidth());
        }

        String text;
        if(updateText) {
            if(this.statusButton != null) {
                // State -1 clears the icon, 0 shows icon 3 and 1 shows icon 2; any other value
                // leaves the current icon.
                switch(this.contact.getOnlineState()) {
                case -1:
                    this.statusButton.setIcon(null);
                    break;
                case 0:
                    this.statusButton.setIcon(IconRegistry.getIcon(3));
                    break;
                case 1:
                    this.statusButton.setIcon(IconRegistry.getIcon(2));
                }
            }

            // Wrap width is the screen width minus the "#" label and minus each side widget
            // present, counting the widget's width plus its paddings 2 and 3. Example: screen 240,
            // label 40, status icon 16 with paddings 2 and 2 gives 240 - 40 - 20 = 180.
            int availableWidth = Platform.getInstance().getWidth() - this.inputLabel.getFixedWidth();
            if(this.avatarLabel != null) {
                availableWidth -= this.avatarLabel.getFixedWidth() + this.avatarLabel.getStyle().getPadding(2) + this.avatarLabel.getStyle().getPadding(3);
            }

            if(this.arrowPanel != null) {
                availableWidth -= this.arrowPanel.getFixedWidth() + this.arrowPanel.getStyle().getPadding(2) + this.arrowPanel.getStyle().getPadding(3);
            }

            if(this.statusButton != null) {
                availableWidth -= this.statusButton.getWidth() + this.statusButton.getStyle().getPadding(2) + this.statusButton.getStyle().getPadding(3);
            }

            this.messageArea.clear();
            this.messageArea.setWrapWidth(availableWidth);
            text = this.contact.getName();
            this.messageArea.appendWithAttributes(text, this.messageStyle);
            text = MessageFormatter.describeState(this.contact);
            if(Platform.getInstance().isTouchScreen()) {
                this.messageArea.appendText("\n");
            } else {
                text = MessageFormatter.parenthesize(text);
                this.messageArea.appendText(" ");
            }

            this.messageArea.appendWithAttributes(text, this.timeStyle);
        }
    }

    protected final ComponentFactory createBinder() {
        return new GiftRenderer();
    }

    /**
     * The message ids that dispatchMessage handles.
     */
    protected final int[] createEventIds() {
        return new int[]{18, 20, 22, 23, 24};
    }

    /**
     * After removing the queue-11 listener, copies the first dialog.size list entries into the
     * contact's dialog with addMessage. Entries that are not a MessageEntry, such as the highWater
     * marker, are passed over.
     */
    public final void unregister() {
        super.unregister();
        DataManager.getInstance().removeListener(11, this);
        Vector queue = DataManager.getQueue(11);
        DialogModel group = null;

        for(int index = 0; index < queue.size() && group == null; ++index) {
            Object element;
            DialogModel candidate;
            if((element = queue.elementAt(index)).getClass() == DialogModel.class && (candidate = (DialogModel)element).item.equals(this.contact)) {
                group = candidate;
            }
        }

        if(group != null) {
            int dialogSize = Config.getInt("dialog.size", 5);

            for(int index = 0; index < dialogSize; ++index) {
                Object item;
                if((item = this.selectionModel.get(index)) instanceof MessageEntry) {
                    group.addMessage((MessageEntry)item);
                }
            }
        }

    }

    /**
     * Keys 1 and 6 go to itemList.dragChild while the list sits in a container; otherwise they
     * move focus off a focused vote button and are consumed. Keys 2 and 5 also move focus off the
     * vote button but still reach the superclass. Key 8 on a focused vote button starts the vote,
     * or shows the deleted notice for a deleted contact. Key 35 is always consumed, because a held
     * key 35 opens the menu in handleKeyRepeat.
     */
    public final boolean handleKeyPress(int key) {
        switch(key) {
        case 1:
        case 6:
            if(this.itemList.getContainer() != null) {
                this.itemList.dragChild(key, null);
            } else if(this.voteButton != null && this.voteButton.isFocused()) {
                this.voteButton.getContainer().setFocused(null, true);
                return true;
            }
            break;
        case 2:
        case 5:
            if(this.voteButton != null && this.voteButton.isFocused()) {
                this.voteButton.getContainer().setFocused(null, true);
            }
            break;
        case 8:
            if(this.voteButton != null && this.voteButton.isFocused()) {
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

        return super.handleKeyPress(key);
    }

    /**
     * Consumes the releases that match the presses consumed above, so the superclass never sees
     * half of a key stroke.
     */
    public final boolean handleKeyRelease(int key) {
        switch(key) {
        case 1:
        case 6:
            if(this.voteButton != null && this.voteButton.isFocused()) {
                return true;
            }
            break;
        case 8:
            if(this.voteButton != null && this.voteButton.isFocused()) {
                return true;
            }
            break;
        case 35:
            return true;
        }

        return super.handleKeyRelease(key);
    }

    /**
     * A held key 35 toggles the popup: it disposes a showing menu, or otherwise opens a new one.
     */
    public final boolean handleKeyRepeat(int key) {
        if(key == 35) {
            if(this.popupMenu != null && !this.popupMenu.isDisposed()) {
                this.popupMenu.dispose();
            } else {
                this.showMenu();
            }

            return true;
        } else {
            return super.handleKeyRepeat(key);
        }
    }

    /**
     * Opens a floating ToolbarLayouts menu for the contact. Beside the avatar it sits to the
     * avatar's right, offset by half the avatar's height; without an avatar it sits at the right
     * screen edge just below the header.
     */
    private void showMenu() {
        this.popupMenu = new ItemListPanel(this.avatarLabel != null, "menuSystem");
        this.popupMenu.setFloating(true);
        this.popupMenu.load(ToolbarLayouts.class, ToolbarLayouts.getStyleTable());
        this.popupMenu.attach(new ToolbarLayouts(this.contact));
        if(this.avatarLabel != null) {
            this.popupMenu.setX(this.avatarLabel.getX() + this.avatarLabel.getWidth());
            this.popupMenu.setY(this.avatarLabel.getY());
            this.popupMenu.setOffset(this.avatarLabel.getHeight() / 2);
        } else {
            this.popupMenu.setX(Platform.getInstance().getWidth() - this.popupMenu.getWidth());
            this.popupMenu.setY(this.mainPanel.getY() + this.mainPanel.getHeight());
        }

        this.popupMenu.markLocked();
        MainController.getInstance().view.pushDialog(this.popupMenu);
    }

    public final void register() {
        super.register();
        DataManager.getInstance().addListener(11, this); // again each time the chat shows: unregister() removed it
        // Paired with removeListener in detach.
        this.itemList.addListener(this);
        // Cleared before the replay below, so replayed entries take the visible-panel branch of
        // dispatchEvent.
        hidden = false;
        // takes up the entries its dialog got while the chat was not shown (a sticker sent from the picker), as dispatchEvent does
        Vector queue = DataManager.getQueue(11);
        for(int index = 0; index < queue.size(); ++index) {
            this.dispatchEvent(11, 2, index, queue.elementAt(index));
        }
    }

    /**
     * Keeps the queue-11 listener, which unregister removes, so entries that arrive while detached
     * take the hidden branch of dispatchEvent.
     */
    public final void detach() {
        this.itemList.removeListener(this);
        super.detach();
        hidden = true;
    }

    /**
     * Updates the arrow icons from the scroll offset and then decides whether to page in more
     * history.
     */
    public final void refresh() {
        int scrollRange;
        if(this.upArrow != null) {
            if(this.itemList.getOffsetY() == 0) {
                this.upArrow.setIcon(icons[2]);
            } else {
                this.upArrow.setIcon(icons[0]);
            }
        }

        if(this.downArrow != null) {
            int canScrollDown = 0;
            // Example: content 500 high in a 300-high list gives scrollRange 200; an offset of 150
            // is below it, so the down arrow shows icons[1].
            if(this.itemList.getChildCount() != 0 && (scrollRange = this.itemList.getContentSize().getHeight() - this.itemList.getHeight()) > 0 && this.itemList.getOffsetY() < scrollRange) {
                canScrollDown = 1;
            }

            this.downArrow.setIcon(icons[canScrollDown != 0?1:3]);
        }

        // Pages only when the server reported more history, no request is pending and the
        // highWater marker is in the list.
        if(this.hasMore && !this.loading) {
            if(this.selectionModel.contains(this.highWater)) {
                super.refresh();
                // offset*100 <= height*5 means the offset is within the first 5% of the content.
                // For content 2000 high, offsets up to 100 trigger the request; loading then
                // blocks further requests until it is cleared.
                if(this.itemList.getOffsetY() * 100 <= this.itemList.getContentSize().getHeight() * 5) {
                    super.refresh();
                    this.loading = true;
                    this.appending = true;
                    this.requestHistory();
                }
            }
        }
    }

    /** Same as onThreshold(): asks the server for the next chunk of the history. */
    private void requestHistory() {
        this.onThreshold();
    }

    /**
     * Handles queue event types 1 and 2 only for an exact DialogModel whose item is this contact.
     * Each history entry not yet in the list is marked read, added at index 0 and counted in
     * limit, and any vote overlay is hidden.
     */
    public final void dispatchEvent(int source, int type, int index, Object data) {
        if(type == 1 || 2 == type) {
            if(data.getClass() != DialogModel.class) {
                return;
            }

            DialogModel group = (DialogModel)data;
            if(!this.contact.equals(group.item)) {
                return;
            }

            Enumeration messages = group.getHistory().elements();

            while(messages.hasMoreElements()) {
                Object message = messages.nextElement();
                if(!this.selectionModel.contains(message)) {
                    this.markRead((MessageEntry)message);
                    this.selectionModel.addItem(0, message);
                    // While hidden, touch screens without navigation keys scroll to 0 and other
                    // devices select index 0. While visible, only outgoing messages move the view,
                    // scrolling to the end of the content (never below 0) and selecting index 0
                    // where navigation keys exist.
                    if(this.hidden) {
                        if(Platform.getInstance().isTouchScreen() && !Platform.hasNavigationKeys()) {
                            this.itemList.scrollTo(0);
                        } else {
                            this.selectionModel.setSelectedIndex(0);
                        }
                    } else if(!((MessageEntry)message).incoming) {
                        this.itemList.scrollTo(Math.max(0, this.itemList.getContentSize().getHeight() - this.itemList.getHeight()));
                        if(!Platform.getInstance().isTouchScreen() || Platform.hasNavigationKeys()) {
                            this.selectionModel.setSelectedIndex(0);
                        }
                    }

                    ++this.limit;
                    this.hideOverlay();
                }
            }
        }

    }

    /**
     * Id 18 redraws the header text when the changed user is the contact, and 20 redraws the
     * avatar when the loaded photo id is the contact's.
     */
    public final void dispatchMessage(int id, Object data) {
        switch(id) {
        case 18:
            if(this.contact.equals((User)data)) {
                this.updateView(false, true);
            }
            break;
        case 20:
            if(this.contact.getPhotoId() != null && this.contact.getPhotoId().equals(data)) {
                this.updateView(true, false);
            }
            break;
        // Ids 22, 23 and 24 match message kinds 4, 3 and 5. Each matching message whose mediaId
        // equals data is set again at its own index so the list redraws it; the highWater marker
        // is skipped before the cast.
        case 22:
        case 23:
        case 24:
            for(int index = 0; index < this.selectionModel.size(); ++index) {
                Object item;
                if((item = this.selectionModel.get(index)) != this.highWater) {
                    MessageEntry message = (MessageEntry)item;
                    boolean matches = false | (message.kind == 4 && id == 22) | (message.kind == 3 && id == 23) | (message.kind == 5 && id == 24);
                    if(matches && data.equals(message.mediaId)) {
                        this.selectionModel.setItem(index, message);
                    }
                }
            }
        }

    }

    protected final EventSink2 createEventSink() {
        return this;
    }

    protected final int getRequestCode() {
        return 12;
    }

    /**
     * Appends the contact's userId to the superclass's first argument. For example {a, b} becomes
     * {a, b, userId}; the result holds only that one array.
     */
    protected final Object[] buildArguments() {
        Long[] baseIds = (Long[])super.buildArguments()[0];
        Long[] ids;
        System.arraycopy(baseIds, 0, ids = new Long[baseIds.length + 1], 0, baseIds.length);
        ids[baseIds.length] = this.contact.userId;
        return new Object[]{ids};
    }

    /**
     * params[0][1] gives hasMore and params[1] the rows. position carries over from row to row, so
     * each row is inserted after the previous one. The scan moves past entries the comparator
     * places at or before the row and stops at highWater. Example: with list [1, 3, highWater] and
     * rows 2 and 4, 2 goes to index 1, and 4 stops at highWater, giving [1, 2, 3, 4, highWater].
     * Rows already present are not inserted but still add to limit.
     */
    protected final void applyParams(Object[] params) {
        DataList[] rows = (DataList[])params[1];
        this.hasMore = ((Boolean[])params[0])[1].booleanValue();
        SortComparator comparator = new SortComparator((byte)4);
        int position = 0;

        for(int index = 0; index < rows.length; ++index) {
            MessageEntry message = (MessageEntry)this.convertItem(rows[index]);
            if(!this.selectionModel.contains(message)) {
                if(this.selectionModel.size() > 0) {
                    Object current = this.selectionModel.get(position);

                    while(current != this.highWater && position < this.selectionModel.size() && comparator.compare(message, current) >= 0) {
                        ++position;
                        current = this.selectionModel.get(position);
                    }
                }

                this.selectionModel.addItem(position, message);
                ++position;
            }

            ++this.limit;
        }

    }

    /**
     * Every server row is marked read as it is converted.
     */
    protected final Object convertItem(DataList row) {
        MessageEntry message;
        markRead(message = Widget2.readRequest(row));
        return message;
    }

    /**
     * Acts only on unread messages. With a key, it marks the key read in the first dialog for the
     * message's user and notifies queue 11 with event type 2 and that dialog's index. A key above
     * 0 is also sent as request 33 with arguments {key, 0}, and any exception there is swallowed,
     * so the message stays read locally.
     */
    private static void markRead(MessageEntry message) {
        if(!message.isRead()) {
            message.setRead(true);
            if(message.getKey() != null) {
                Vector queue = DataManager.getQueue(11);

                for(int index = 0; index < queue.size(); ++index) {
                    DialogModel group;
                    Object element;
                    if((element = queue.elementAt(index)).getClass() == DialogModel.class) {
                        if((group = (DialogModel)element).item.equals(message.item)) {
                            group.markRead(message.getKey());
                            DataManager.getInstance().notifyListeners(11, 2, index, group);
                            break;
                        }
                    }
                }

                if(message.getKey() > 0L) {
                    try {
                        Long requestId = new Long(33L);
                        Object[] arguments = new Object[]{new Long[]{message.getKey(), new Long(0L)}};
                        MainController.getInstance().network.sendRequest(requestId, arguments);
                    } catch (Exception e) {
                        ;
                    }

                }
            }
        }
    }

    /**
     * Handles taps on touch screens only. A tap on the vote button starts the vote; a tap in the
     * header opens the menu unless it is already showing; a tap on a kind-5 message with a mediaId
     * opens it in PhotoPreviewScreen.
     */
    public final void update(ItemHolder holder) {
        Object data;
        if(!Platform.getInstance().isTouchScreen()) {
            return;
        }

        if(this.voteButton != null && holder.getPayload() == this.voteButton) {
            Config.logAction(UserActionHandler.voteFor, "directAction");
            if(this.contact.isDeleted()) {
                DialogHelper.showDeleteNotice();
            } else {
                DialogHelper.showPayVotePrompt(this.contact, true);
            }
        } else if(this.mainPanel.containsPoint(holder.getX(), holder.getY()) && (this.popupMenu == null || this.popupMenu.isDisposed())) {
            this.showMenu();
        } else {
            int x = holder.getX();
            int y = holder.getY();
            MessageEntry message;
            if((data = GridListView.getItemOf(this.itemList.findComponentAt(x, y))) instanceof Category && (message = (MessageEntry)data).kind == 5 && message.mediaId != null) {
                new ShowScreenTask(new PhotoPreviewScreen(message));
            }
        }

    }

    /**
     * Lets the next initLayout build a fresh SidebarMenu.
     */
    public final void closeMenu() {
        menuOpen = false;
    }

    /**
     * A deleted contact blocks every action with a notice. Otherwise the cell is matched by
     * identity against the cells from the latest getLinks call.
     */
    public final void onResult(ItemHolder holder, CellItem item) {
        if(this.contact.isDeleted()) {
            DialogHelper.showDeleteNotice();
        } else {
            if(item == this.writeButton) {
                Config.logAction(UserActionHandler.sendMessage, "directAction");
                DialogHelper.createMessageComposer(this.contact).show();
            } else if(item == this.stickerButton) {
                Config.logAction(UserActionHandler.sendSticker, "directAction");
                new ShowScreenTask(this.contact, 8);
            } else if(item == this.photoButton) {
                Config.logAction(UserActionHandler.sendPhoto, "directAction");
                new ShowScreenTask(new PhotoChooserScreen("photo-message", new PhotoUploader(this.contact.userId)));
            }

        }
    }

    /**
     * Notice text (string 562) at the top and the vote button (string 563) at the bottom. The
     * button's listener is this panel until hideOverlay removes it.
     */
    protected final Widget createOverlayPane() {
        WidgetContainer pane = new WidgetContainer(new BorderLayout());
        BaseItem notice;
        (notice = DialogHelper.createTextBox(MainController.getInstance().getString(562))).setWrapping(true);
        pane.addChildWithConstraints("North", notice);
        this.voteButton = DialogHelper.createButton(MainController.getInstance().getString(563));
        this.voteButton.setFixedWidth(this.voteButton.getFixedWidth());
        this.voteButton.addActionListener(this);
        pane.addChildWithConstraints("South", this.voteButton);
        return pane;
    }

    /**
     * Clears voteButton before the superclass hides the pane, so key and tap handlers stop
     * treating the vote as present.
     */
    protected final void hideOverlay() {
        if(this.voteButton != null) {
            this.voteButton.removeActionListener(this);
            this.voteButton = null;
        }

        super.hideOverlay();
    }
}
