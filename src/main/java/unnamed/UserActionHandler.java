package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class UserActionHandler implements ResultCallback {
    public static final MediaEntry viewProfile = new MediaEntry(0xd, 0xbb, 0x1ad, "viewProfile", (byte) 0);
    public static final MediaEntry sendMessage = new MediaEntry(0x9, 0xba, 0x1ac, "sendMessage", (byte) 0);
    public static final MediaEntry sendGift = new MediaEntry(0xc, 0xb8, 0x1aa, "sendGift", (byte) 0);
    public static final MediaEntry openChat = new MediaEntry(0x15, 0xbc, 0x1ae, "openChat", (byte) 0);
    public static final MediaEntry friendshipRequest = new MediaEntry(0xa, 0xbd, 0x1af, "friendshipRequest", (byte) 0);
    public static final MediaEntry voteFor = new MediaEntry(0x11, 0xbf, 0x1b1, "voteFor", (byte) 0);
    public static final MediaEntry voteAgainst = new MediaEntry(0x10, 0xc0, 0x1b2, "voteAgainst", (byte) 0);
    public static final MediaEntry removeFriend = new MediaEntry(0xb, 0xbe, 0x1b0, "removeFriend", (byte) 0);
    public static final MediaEntry ignore = new MediaEntry(0x19, 0xc4, 0x1b6, "ignore", (byte) 0);
    public static final MediaEntry friendshipReject = new MediaEntry(0xb, 0xc8, 0x1ba, "friendshipReject", (byte) 0);
    public static final MediaEntry friendshipAccept = new MediaEntry(0xa, 0xc7, 0x1b9, "friendshipAccept", (byte) 0);
    public static final MediaEntry removeFellow = new MediaEntry(0xb, 0xd2, 0x1c4, "removeFellow", (byte) 0);
    public static final MediaEntry complaintPhoto = new MediaEntry(0x17, 0xc9, 0x1bb, "complaintPhoto", (byte) 0);
    public static final MediaEntry complaintLiveChatMessage = new MediaEntry(0x18, 0xc6, 0x1b8, "complaintLiveChatMessage", (byte) 0);
    public static final MediaEntry viewOwnProfile = new MediaEntry(0xd, 0xca, 0x1bc, "viewOwnProfile", (byte) 0);
    public static final MediaEntry deviceMeetings = new MediaEntry(0x1a, 0xcb, 0x1bd, "deviceMeetings", (byte) 0);
    public static final MediaEntry deviceNotes = new MediaEntry(0x1b, 0xcc, 0x1be, "deviceNotes", (byte) 0);
    public static final MediaEntry writeNote = new MediaEntry(0x1c, 0xcd, 0x1bf, "writeNote", (byte) 0);
    public static final MediaEntry unignore = new MediaEntry(0xa, 0xc5, 0x1b7, "unignore", (byte) 0);
    public static final MediaEntry openLink = new MediaEntry(0x0f, 0xd0, 0x1c2, "openLink", (byte) 0);
    public static final MediaEntry openGift = new MediaEntry(0x0c, 0xd1, 0x1c3, "openGift", (byte) 0);
    private static MediaEntry viewUserGifts = new MediaEntry(0xc, 0xff, 0xff, "viewUserGifts");
    public static final MediaEntry cleanHistory = new MediaEntry(0x18, 0x1d3, 0x1c6, "cleanHistory", (byte) 0);
    public static final MediaEntry closeChat = new MediaEntry(0x19, 0x1d4, 0x1d5, "closeChat", (byte) 0);
    public static final MediaEntry sendSticker = new MediaEntry(0x36, 0x1f1, 0x1f2, "sendSticker", (byte) 0);
    public static final MediaEntry sendPhoto = new MediaEntry(0x38, 0x20b, 0x20c, "sendPhoto", (byte) 0);
    public static final MediaEntry zoomIn = new MediaEntry(0x3c, 0x212, 0x212, "zoomIn", (byte) 0);
    public static final MediaEntry savePhoto = new MediaEntry(0x3d, 0x213, 0x213, "savePhoto", (byte) 0);
    private MediaEntry lastAction;
    private User currentDialog;
    private FriendshipItem pendingInvite;
    private ConversationItem pendingFriendship;
    private LayoutItem pendingComplaint;
    private static final Tracer service = MainController.getInstance().network.getTracer();
    private final Hashtable actionRegistry = new Hashtable();
    private volatile MediaEntry[] actions;
    private Category target;
    private int actionIndex;

    public final void onResult(final ItemHolder at, final CellItem item) {
        final User dialog = this.currentDialog;
        if (this.lastAction == friendshipRequest && this.pendingFriendship == null) {
            try {
                ServerRequests.sendAck(dialog.userId);
            }
            catch (IOException ex) {}
            this.pendingFriendship = null;
        }
        if (this.lastAction == ignore) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x2cL), new Object[] { dialog.userId }, new CommandTask());
                DialogHelper.showDialog(MessageFormatter.substituteArgs(MainController.getInstance().getString(228), new String[] { MessageFormatter.selectChoice(dialog, 228, 0) }), dialog, new CellItem[] { new CellItem(4, 0) });
            }
            catch (Throwable t) {
                t.printStackTrace();
                DialogHelper.showError();
            }
        }
        if (this.lastAction == UserActionHandler.complaintPhoto) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x4aL), new Object[] { new Long[] { dialog.userId, dialog.getPhotoId() } });
            }
            catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
        if (this.lastAction == unignore) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x61L), new Object[] { dialog.userId });
                DataManager.getInstance().notifyListener(21, dialog);
                DialogHelper.showDialog(MessageFormatter.substituteArgs(MainController.getInstance().getString(230), new String[] { MessageFormatter.selectChoice(dialog, 230, 0) }), dialog, new CellItem[] { new CellItem(4, 0) });
            }
            catch (Throwable t3) {
                t3.printStackTrace();
                DialogHelper.showError();
            }
        }
        if (this.lastAction == cleanHistory) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x7bL), new Object[] { dialog.userId });
            }
            catch (Exception ex2) {}
            removeDialog(dialog);
        }
        final FriendshipItem pendingInvite = this.pendingInvite;
        if (this.lastAction == friendshipAccept && pendingInvite != null) {
            try {
                ServerRequests.sendAck(pendingInvite.item.userId);
                ServerRequests.deleteEntry(pendingInvite, 1);
            }
            catch (Throwable t4) {}
            this.pendingInvite = null;
        }
        if (this.lastAction == friendshipReject) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x2eL), new Object[] { pendingInvite.item.userId });
            }
            catch (Throwable t5) {}
            ServerRequests.deleteEntry(pendingInvite, 1);
        }
        if (this.lastAction == friendshipRequest && this.pendingFriendship != null) {
            try {
                ServerRequests.sendAck(this.pendingFriendship.item.userId);
                ServerRequests.sendPairRequest(this.pendingFriendship.item.userId, 2);
                ServerRequests.removeFromQueue(0, this.pendingFriendship.item.userId);
                this.pendingFriendship.markDone();
                DataManager.getInstance().enqueue(1, 0, this.pendingFriendship);
                this.pendingFriendship = null;
            }
            catch (IOException ex3) {}
        }
        if (this.lastAction == complaintLiveChatMessage && this.pendingComplaint != null) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x54L), new Object[] { this.pendingComplaint.itemId });
            }
            catch (Throwable t6) {
                t6.printStackTrace();
            }
            this.pendingComplaint = null;
        }
        this.lastAction = null;
        this.currentDialog = null;
    }

    public final void registerActions(final Class clazz, final MediaEntry[][] value) {
        this.actionRegistry.put(clazz, value);
    }

    public final MediaEntry[] getActions() {
        return this.actions;
    }

    public final int getActionIndex() {
        return this.actionIndex;
    }

    public final void setTarget(final Category target) {
        this.target = target;
        if (target != null) {
            final MediaEntry[][] array;
            if ((array = (MediaEntry[][])this.actionRegistry.get(target.getClass())) != null) {
                final byte kind = target.getKind();
                this.actions = array[kind];
                final MediaEntry entry = target.getDefaultAction(kind);
                for (int i = 0; i < this.actions.length; ++i) {
                    if (this.actions[i] == entry) {
                        this.actionIndex = i;
                        break;
                    }
                }
            }
            else {
                this.actions = new MediaEntry[0];
            }
        }
        else {
            this.actions = new MediaEntry[0];
        }
    }

    public final void performAction(final int n, final String s) {
        if (this.target == null) {
            return;
        }
        final MediaEntry mediaEntry = this.actions[n];
        final Category target = this.target;
        Config.logAction(mediaEntry, s);
        // only a few actions remain available for a deleted user
        if (target instanceof Sticker && ((Sticker)target).item != null && ((Sticker)target).item.isDeleted()) {
            final boolean b = mediaEntry == UserActionHandler.viewProfile || mediaEntry == UserActionHandler.openChat || mediaEntry == UserActionHandler.closeChat;
            boolean b2 = b | (Config.getBoolean("deleted-user.extended-actions", false) && (mediaEntry == UserActionHandler.removeFriend || mediaEntry == UserActionHandler.cleanHistory || mediaEntry == UserActionHandler.unignore));
            if (!b2) {
                DialogHelper.showDeleteNotice();
                return;
            }
        }
        if (target instanceof DialogModel) {
            final DialogModel dialogModel = (DialogModel)target;
            this.lastAction = mediaEntry;
            if (mediaEntry == UserActionHandler.openGift) {
                final MessageEntry messageItem;
                if ((messageItem = (MessageEntry)dialogModel.getHistory().lastElement()).kind == 3) {
                    DialogHelper.showGift(new DialogEntry(messageItem.mediaId, null, dialogModel.item, messageItem.text, messageItem.timestamp));
                }
            }
            this.dispatchDialogAction(mediaEntry, dialogModel.item);
            return;
        }
        if (target instanceof ConversationItem) {
            final ConversationItem pendingFriendship = (ConversationItem)target;
            this.lastAction = mediaEntry;
            this.pendingFriendship = pendingFriendship;
            if (mediaEntry == UserActionHandler.removeFriend && pendingFriendship.isLocal()) {
                DialogHelper.confirmRemoveFriend(pendingFriendship.item, false);
                return;
            }
            if (mediaEntry == UserActionHandler.removeFellow) {
                DialogHelper.confirmRemoveFellow(pendingFriendship);
                return;
            }
            if (mediaEntry == UserActionHandler.friendshipRequest) {
                DialogHelper.showDialog(MainController.getInstance().getString(216), pendingFriendship.item, new CellItem[] { new CellItem(5, 0, 1, this, (byte) 0), new CellItem(6, 1) });
                return;
            }
            this.dispatchDialogAction(mediaEntry, pendingFriendship.item);
            return;
        }
        else {
            if (target instanceof LabelItem) {
                final LabelItem labelItem = (LabelItem)target;
                if (mediaEntry == UserActionHandler.friendshipRequest) {
                    if (labelItem.isShown()) {
                        return;
                    }
                    try {
                        ServerRequests.sendAck(labelItem.item.userId);
                        ServerRequests.sendPairRequest(labelItem.item.userId, 1);
                        labelItem.dismiss();
                        DataManager.getInstance().enqueue(1, 0, new ConversationItem(labelItem.item, true, false));
                    }
                    catch (IOException ex) {}
                    return;
                }
                this.dispatchDialogAction(mediaEntry, labelItem.item);
                return;
            }
            else {
                if (target instanceof ItemSpec) {
                    rememberItem(mediaEntry, (ItemSpec)target);
                    return;
                }
                if (target instanceof FriendshipItem) {
                    final FriendshipItem pendingInvite = (FriendshipItem)target;
                    this.lastAction = mediaEntry;
                    this.pendingInvite = pendingInvite;
                    if (mediaEntry == UserActionHandler.friendshipAccept) {
                        DialogHelper.showDialog(MainController.getInstance().getString(216), pendingInvite.item, new CellItem[] { new CellItem(5, 0, 1, this, (byte) 0), new CellItem(29, 1) });
                    }
                    else if (mediaEntry == UserActionHandler.friendshipReject) {
                        DialogHelper.showDialog(MainController.getInstance().getString(220), pendingInvite.item, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                    }
                    else {
                        this.dispatchDialogAction(mediaEntry, pendingInvite.item);
                    }
                    return;
                }
                if (target instanceof StatusPanel) {
                    final StatusPanel statusPanel = (StatusPanel)target;
                    if (mediaEntry == UserActionHandler.deviceMeetings) {
                        new ShowScreenTask(new MeetingsScreen(statusPanel.source));
                        return;
                    }
                    if (mediaEntry == UserActionHandler.deviceNotes) {
                        new ShowScreenTask(new DeviceNotesItem(statusPanel.source));
                        return;
                    }
                    if (mediaEntry == UserActionHandler.writeNote) {
                        DialogHelper.showNoteEditor(statusPanel.source);
                        return;
                    }
                    if (statusPanel.item != null) {
                        this.dispatchDialogAction(mediaEntry, statusPanel.item);
                        return;
                    }
                }
                else if (target instanceof EntryItem) {
                    final EntryItem entryItem = (EntryItem)target;
                    if (mediaEntry == UserActionHandler.openGift) {
                        DialogHelper.showGift(entryItem.source);
                        return;
                    }
                    this.dispatchDialogAction(mediaEntry, entryItem.item);
                    return;
                }
                else if (target instanceof GiftSticker) {
                    final GiftSticker giftSticker = (GiftSticker)target;
                    if (mediaEntry == UserActionHandler.viewUserGifts) {
                        new ShowScreenTask(new GiftListScreen(giftSticker.item));
                        return;
                    }
                    this.dispatchDialogAction(mediaEntry, giftSticker.item);
                    return;
                }
                else if (target instanceof LayoutItem) {
                    final LayoutItem pendingComplaint = (LayoutItem)target;
                    if (mediaEntry == UserActionHandler.complaintLiveChatMessage) {
                        this.lastAction = mediaEntry;
                        this.pendingComplaint = pendingComplaint;
                        DialogHelper.showDialog(MainController.getInstance().getString(225), pendingComplaint.item, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                        return;
                    }
                    this.dispatchDialogAction(mediaEntry, pendingComplaint.item);
                    return;
                }
                else {
                    if (target instanceof MessageEntry) {
                        final MessageEntry messageItem2 = (MessageEntry)target;
                        if (mediaEntry == UserActionHandler.zoomIn) {
                            if (messageItem2.mediaId != null) {
                                new ShowScreenTask(new PhotoPreviewScreen(messageItem2));
                            }
                        }
                        else if (mediaEntry == UserActionHandler.savePhoto) {
                            if (messageItem2.mediaId != null) {
                                new ShowScreenTask(new PhotoChooserScreen("photo-downloader", new PhotoDownloader(messageItem2)));
                            }
                        }
                        else {
                            this.dispatchDialogAction(mediaEntry, messageItem2.item);
                        }
                        return;
                    }
                    if (target instanceof Sticker) {
                        this.dispatchDialogAction(mediaEntry, ((Sticker)target).item);
                    }
                    return;
                }
            }
        }
    }

    private void dispatchDialogAction(final MediaEntry lastAction, final User currentDialog) {
        this.lastAction = lastAction;
        this.currentDialog = currentDialog;
        if (lastAction == UserActionHandler.viewProfile) {
            Config.showProfile(currentDialog);
            return;
        }
        if (lastAction == UserActionHandler.sendMessage) {
            DialogHelper.createMessageComposer(currentDialog).show();
            return;
        }
        if (lastAction == UserActionHandler.sendSticker) {
            new ShowScreenTask(currentDialog, 8);
            return;
        }
        if (lastAction == UserActionHandler.sendPhoto) {
            if (currentDialog.isCurrentUser()) {
                DialogHelper.showMessage(MainController.getInstance().getString(512));
                return;
            }
            new ShowScreenTask(new PhotoChooserScreen("photo-message", new PhotoUploader(currentDialog.userId)));
            return;
        }
        else {
            if (lastAction == UserActionHandler.sendGift) {
                openGiftSelection(currentDialog);
                return;
            }
            if (lastAction == UserActionHandler.openChat) {
                new ShowScreenTask(new ChatPanel(currentDialog));
                return;
            }
            if (lastAction == UserActionHandler.voteFor) {
                DialogHelper.showPayVotePrompt(currentDialog, true);
                return;
            }
            if (lastAction == UserActionHandler.voteAgainst) {
                DialogHelper.showPayVotePrompt(currentDialog, false);
                return;
            }
            if (lastAction == UserActionHandler.friendshipRequest) {
                this.pendingFriendship = null; // the request is for this user, not a row of an earlier action
                DialogHelper.showDialog(MainController.getInstance().getString(216), currentDialog, new CellItem[] { new CellItem(5, 0, 1, this, (byte) 0), new CellItem(6, 1) });
                return;
            }
            if (lastAction == UserActionHandler.removeFriend) {
                DialogHelper.confirmRemoveFriend(currentDialog, true);
            }
            if (lastAction == UserActionHandler.ignore) {
                DialogHelper.showDialog(MainController.getInstance().getString(227), currentDialog, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (lastAction == UserActionHandler.complaintPhoto) {
                DialogHelper.showDialog(MainController.getInstance().getString(226), currentDialog, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (lastAction == UserActionHandler.viewOwnProfile) {
                new ShowScreenTask(new UserProfilePage());
                return;
            }
            if (lastAction == UserActionHandler.unignore) {
                DialogHelper.showDialog(MainController.getInstance().getString(229), currentDialog, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (lastAction == UserActionHandler.cleanHistory) {
                DialogHelper.showDialog(MainController.getInstance().getString(455), new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (lastAction == UserActionHandler.closeChat) {
                removeDialog(currentDialog);
                return;
            }
            if (lastAction != UserActionHandler.zoomIn || currentDialog.getPhotoId() == null || currentDialog.getPhotoId().equals(User.ZERO)) {
                return;
            }
            new ShowScreenTask(new PhotoPreviewScreen(null, currentDialog.getPhotoId()));
            return;
        }
    }

    public static void openGiftSelection(final User user) {
        final MainController mainController = MainController.getInstance();
        if (!DataManager.getQueue(15).isEmpty()) {
            new ShowScreenTask(new GiftCategoriesScreen(user));
            return;
        }
        final CellItem cellItem = new CellItem(7, 1);
        final BaseScreen2 form = DialogHelper.createWaitForm(mainController.getString(369), new CellItem[] { cellItem });
        try {
            mainController.network.sendRequest(new Long(0x28L), new Object[] { new Long[] { new Long(Config.getInt("gift-categories.count", 30)), new Long(0L) } }, new CommandTask(new Long(0x28L), new Object[] { user, form, new Boolean(false) }));
            DialogHelper.showScreen(form, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rememberItem(final MediaEntry mediaEntry, final ItemSpec itemSpec) {
        final Vector queue = DataManager.getQueue(12);
        for (int i = 0; i < queue.size(); ++i) {
            if (itemSpec.equals(queue.elementAt(i))) {
                UserActionHandler.service.end(UserActionHandler.service.begin(MainController.GENERIC_STAT), mediaEntry.label.concat("-").concat(String.valueOf(i)));
                break;
            }
        }
        Config.openLink(itemSpec.label, false);
    }

    private static void removeDialog(final User user) {
        final Vector queue = DataManager.getQueue(11);
        for (int i = 0; i < queue.size(); ++i) {
            final Object element;
            if ((element = queue.elementAt(i)).getClass() == DialogModel.class && ((DialogModel)element).item.equals(user)) {
                DataManager.getInstance().removeQueued(11, i);
                break;
            }
        }
        if (MainController.getInstance().view.getCurrentScreen().getClass() == ChatPanel.class) {
            new ShowScreenTask(9);
        }
        // the recent dialogs as DataManager stores them, less this user's id (a space-separated list)
        DataManager.syncDialogs();
        final String[] splitToArray = MessageFormatter.splitToArray(Storage.getInstance().get("user.", "dialogs"), " ");
        final String valueOf = user.userId.toString();
        final StringBuffer sb = new StringBuffer();
        for (int j = 0; j < splitToArray.length; ++j) {
            if (!valueOf.equals(splitToArray[j])) {
                if (sb.length() != 0) {
                    sb.append(" ");
                }
                sb.append(splitToArray[j]);
            }
        }
        Storage.getInstance().put("user.", "dialogs", sb.toString());
    }
}
