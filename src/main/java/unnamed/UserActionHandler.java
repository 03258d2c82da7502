/*
 * Runs the context-menu actions offered for list items. setTarget picks the action list for the
 * target's exact class and kind from tables given to registerActions. performAction then takes the
 * chosen entry by index and routes it by the target's type. It either acts at once, by opening a
 * screen, sending a request or changing local lists, or it opens a confirmation dialog whose first
 * item carries this handler. onResult then finishes the action from state that performAction and
 * dispatchDialogAction saved, so these calls must run in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class UserActionHandler implements ResultCallback {
    /**
     * The entries below are compared by identity (==) in performAction, dispatchDialogAction and
     * onResult, so an action table must hold these exact instances for any branch to match.
     */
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
    /**
     * This state is carried from performAction to onResult. lastAction chooses the branch in
     * onResult, and targetUser or one of the pending rows names its subject. onResult clears
     * lastAction and targetUser each time it runs.
     */
    private MediaEntry lastAction;
    private User targetUser;
    private FriendshipItem pendingInvite;
    private ConversationItem pendingFriendship;
    private LayoutItem pendingComplaint;
    private static final Tracer tracer = MainController.getInstance().network.getTracer();
    /**
     * Maps a target's exact class, as returned by getClass(), to a table indexed by the target's
     * kind. A subclass therefore needs its own entry.
     */
    private final Hashtable actionRegistry = new Hashtable();
    private volatile MediaEntry[] actions;
    private Category target;
    /**
     * The position of the target's default action in actions. It keeps the previous target's value
     * when that default is not in the list.
     */
    private int actionIndex;

    /**
     * Finishes the action saved in lastAction. Each action has its own branch, and a branch that
     * needs a row (pendingInvite, pendingFriendship, pendingComplaint) does nothing useful without
     * it. Failed requests are caught, and then printed, shown as an error dialog or silently
     * dropped.
     */
    public final void onResult(final ItemHolder holder, final CellItem command) {
        final User user = this.targetUser;
        // A friendship request with no pending row came through dispatchDialogAction, which clears
        // pendingFriendship, so only an acknowledgement for targetUser is sent. The branch further
        // down handles a request made from a ConversationItem row.
        if (this.lastAction == friendshipRequest && this.pendingFriendship == null) {
            try {
                ServerRequests.sendAck(user.userId);
            }
            catch (IOException ex) {}
            this.pendingFriendship = null;
        }
        if (this.lastAction == ignore) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x2cL), new Object[] { user.userId }, new CommandTask());
                // The confirmation text is string 228 with one argument picked for this user;
                // unignore below builds its text the same way from string 230.
                DialogHelper.showDialog(MessageFormatter.substituteArgs(MainController.getInstance().getString(228), new String[] { MessageFormatter.selectChoice(user, 228, 0) }), user, new CellItem[] { new CellItem(4, 0) });
            }
            catch (Throwable t) {
                t.printStackTrace();
                DialogHelper.showError();
            }
        }
        if (this.lastAction == UserActionHandler.complaintPhoto) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x4aL), new Object[] { new Long[] { user.userId, user.getPhotoId() } });
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (this.lastAction == unignore) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x61L), new Object[] { user.userId });
                // Listeners registered for event 21 are told about the user after the unignore
                // request is sent.
                DataManager.getInstance().notifyListener(21, user);
                DialogHelper.showDialog(MessageFormatter.substituteArgs(MainController.getInstance().getString(230), new String[] { MessageFormatter.selectChoice(user, 230, 0) }), user, new CellItem[] { new CellItem(4, 0) });
            }
            catch (Throwable t) {
                t.printStackTrace();
                DialogHelper.showError();
            }
        }
        // A failed request is ignored, and the dialog is removed from the local list and the
        // stored id list either way.
        if (this.lastAction == cleanHistory) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x7bL), new Object[] { user.userId });
            }
            catch (Exception ex) {}
            removeDialog(user);
        }
        // The reject branch below reads this local copy, since only the accept branch clears the
        // field.
        final FriendshipItem pendingInvite = this.pendingInvite;
        if (this.lastAction == friendshipAccept && pendingInvite != null) {
            try {
                ServerRequests.sendAck(pendingInvite.item.userId);
                ServerRequests.deleteEntry(pendingInvite, 1);
            }
            catch (Throwable t) {}
            this.pendingInvite = null;
        }
        // The entry is deleted from the list even when the request throws, because deleteEntry
        // sits outside the try.
        if (this.lastAction == friendshipReject) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x2eL), new Object[] { pendingInvite.item.userId });
            }
            catch (Throwable t) {}
            ServerRequests.deleteEntry(pendingInvite, 1);
        }
        // For a ConversationItem row the steps run in order: acknowledge, send a pair request with
        // 2 (the LabelItem path sends 1), remove from queue 0, mark the row done and enqueue it
        // again. An IOException skips the remaining steps and leaves pendingFriendship set.
        if (this.lastAction == friendshipRequest && this.pendingFriendship != null) {
            try {
                ServerRequests.sendAck(this.pendingFriendship.item.userId);
                ServerRequests.sendPairRequest(this.pendingFriendship.item.userId, 2);
                ServerRequests.removeFromQueue(0, this.pendingFriendship.item.userId);
                this.pendingFriendship.markDone();
                DataManager.getInstance().enqueue(1, 0, this.pendingFriendship);
                this.pendingFriendship = null;
            }
            catch (IOException ex) {}
        }
        if (this.lastAction == complaintLiveChatMessage && this.pendingComplaint != null) {
            try {
                MainController.getInstance().network.sendRequest(new Long(0x54L), new Object[] { this.pendingComplaint.itemId });
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            this.pendingComplaint = null;
        }
        // Clearing these means a later onResult without a new performAction matches none of the
        // branches that depend on lastAction.
        this.lastAction = null;
        this.targetUser = null;
    }

    /**
     * A later call for the same class replaces the earlier table. table[kind] must exist for every
     * kind that targets of this class report, because setTarget indexes it directly.
     */
    public final void registerActions(final Class clazz, final MediaEntry[][] table) {
        this.actionRegistry.put(clazz, table);
    }

    public final MediaEntry[] getActions() {
        return this.actions;
    }

    public final int getActionIndex() {
        return this.actionIndex;
    }

    /**
     * A null target or an unregistered class gives an empty action list, and actionIndex is left
     * unchanged in both cases.
     */
    public final void setTarget(final Category target) {
        this.target = target;
        if (target != null) {
            final MediaEntry[][] table;
            if ((table = (MediaEntry[][])this.actionRegistry.get(target.getClass())) != null) {
                final byte kind = target.getKind();
                this.actions = table[kind];
                // For example, with actions {viewProfile, openChat, sendGift} and openChat as the
                // default, actionIndex becomes 1.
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

    /**
     * The index must be below getActions().length for the current target. A null target does
     * nothing, and every other type not checked below is ignored.
     */
    public final void performAction(final int index, final String element) {
        if (this.target == null) {
            return;
        }
        final MediaEntry action = this.actions[index];
        final Category target = this.target;
        // The action is logged before the deleted-user check, so refused actions are logged as
        // well.
        Config.logAction(action, element);
        // only a few actions remain available for a deleted user
        if (target instanceof Sticker && ((Sticker)target).item != null && ((Sticker)target).item.isDeleted()) {
            // For a deleted user only viewProfile, openChat and closeChat are allowed. When
            // "deleted-user.extended-actions" is true, removeFriend, cleanHistory and unignore are
            // allowed too; anything else shows the delete notice.
            final boolean basic = action == UserActionHandler.viewProfile || action == UserActionHandler.openChat || action == UserActionHandler.closeChat;
            boolean allowed = basic | (Config.getBoolean("deleted-user.extended-actions", false) && (action == UserActionHandler.removeFriend || action == UserActionHandler.cleanHistory || action == UserActionHandler.unignore));
            if (!allowed) {
                DialogHelper.showDeleteNotice();
                return;
            }
        }
        if (target instanceof DialogModel) {
            final DialogModel dialogModel = (DialogModel)target;
            this.lastAction = action;
            if (action == UserActionHandler.openGift) {
                final MessageEntry message;
                // This expects a non-empty history, since Vector.lastElement throws on an empty
                // one. Whatever the kind, the action still goes on to dispatchDialogAction
                // afterwards.
                if ((message = (MessageEntry)dialogModel.getHistory().lastElement()).kind == 3) {
                    DialogHelper.showGift(new DialogEntry(message.mediaId, null, dialogModel.item, message.text, message.timestamp));
                }
            }
            this.dispatchDialogAction(action, dialogModel.item);
            return;
        }
        if (target instanceof ConversationItem) {
            // The row is kept so that onResult can finish a friendship request for it through the
            // branch that needs a pending row.
            final ConversationItem pendingFriendship = (ConversationItem)target;
            this.lastAction = action;
            this.pendingFriendship = pendingFriendship;
            // A local row confirms the removal with false, while the same action on other rows
            // reaches confirmRemoveFriend through dispatchDialogAction with true.
            if (action == UserActionHandler.removeFriend && pendingFriendship.isLocal()) {
                DialogHelper.confirmRemoveFriend(pendingFriendship.item, false);
                return;
            }
            if (action == UserActionHandler.removeFellow) {
                DialogHelper.confirmRemoveFellow(pendingFriendship);
                return;
            }
            if (action == UserActionHandler.friendshipRequest) {
                DialogHelper.showDialog(MainController.getInstance().getString(216), pendingFriendship.item, new CellItem[] { new CellItem(5, 0, 1, this, (byte) 0), new CellItem(6, 1) });
                return;
            }
            this.dispatchDialogAction(action, pendingFriendship.item);
            return;
        }
        else {
            if (target instanceof LabelItem) {
                final LabelItem labelItem = (LabelItem)target;
                if (action == UserActionHandler.friendshipRequest) {
                    // Nothing happens when the label is already shown. Otherwise the
                    // acknowledgement and pair request are sent, the label dismissed and a new
                    // ConversationItem enqueued, and an IOException skips whatever steps remain.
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
                this.dispatchDialogAction(action, labelItem.item);
                return;
            }
            else {
                if (target instanceof ItemSpec) {
                    // Ads set no lastAction, so onResult plays no part in them.
                    openAd(action, (ItemSpec)target);
                    return;
                }
                if (target instanceof FriendshipItem) {
                    // Accept and reject open confirmations with different strings and second
                    // items; onResult then reads pendingInvite to act on this row.
                    final FriendshipItem pendingInvite = (FriendshipItem)target;
                    this.lastAction = action;
                    this.pendingInvite = pendingInvite;
                    if (action == UserActionHandler.friendshipAccept) {
                        DialogHelper.showDialog(MainController.getInstance().getString(216), pendingInvite.item, new CellItem[] { new CellItem(5, 0, 1, this, (byte) 0), new CellItem(29, 1) });
                    }
                    else if (action == UserActionHandler.friendshipReject) {
                        DialogHelper.showDialog(MainController.getInstance().getString(220), pendingInvite.item, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                    }
                    else {
                        this.dispatchDialogAction(action, pendingInvite.item);
                    }
                    return;
                }
                if (target instanceof StatusPanel) {
                    // The three device actions use the panel's source. Any other action needs a
                    // non-null item and otherwise does nothing.
                    final StatusPanel statusPanel = (StatusPanel)target;
                    if (action == UserActionHandler.deviceMeetings) {
                        new ShowScreenTask(new MeetingsScreen(statusPanel.source));
                        return;
                    }
                    if (action == UserActionHandler.deviceNotes) {
                        new ShowScreenTask(new DeviceNotesItem(statusPanel.source));
                        return;
                    }
                    if (action == UserActionHandler.writeNote) {
                        DialogHelper.showNoteEditor(statusPanel.source);
                        return;
                    }
                    if (statusPanel.item != null) {
                        this.dispatchDialogAction(action, statusPanel.item);
                        return;
                    }
                }
                else if (target instanceof EntryItem) {
                    final EntryItem entryItem = (EntryItem)target;
                    if (action == UserActionHandler.openGift) {
                        DialogHelper.showGift(entryItem.gift);
                        return;
                    }
                    this.dispatchDialogAction(action, entryItem.item);
                    return;
                }
                else if (target instanceof GiftSticker) {
                    final GiftSticker giftSticker = (GiftSticker)target;
                    if (action == UserActionHandler.viewUserGifts) {
                        new ShowScreenTask(new GiftListScreen(giftSticker.item));
                        return;
                    }
                    this.dispatchDialogAction(action, giftSticker.item);
                    return;
                }
                else if (target instanceof LayoutItem) {
                    final LayoutItem pendingComplaint = (LayoutItem)target;
                    if (action == UserActionHandler.complaintLiveChatMessage) {
                        this.lastAction = action;
                        this.pendingComplaint = pendingComplaint;
                        DialogHelper.showDialog(MainController.getInstance().getString(225), pendingComplaint.item, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                        return;
                    }
                    this.dispatchDialogAction(action, pendingComplaint.item);
                    return;
                }
                else {
                    if (target instanceof MessageEntry) {
                        // zoomIn and savePhoto act only on a message that has a mediaId, and every
                        // other action goes to the message's user.
                        final MessageEntry message = (MessageEntry)target;
                        if (action == UserActionHandler.zoomIn) {
                            if (message.mediaId != null) {
                                new ShowScreenTask(new PhotoPreviewScreen(message));
                            }
                        }
                        else if (action == UserActionHandler.savePhoto) {
                            if (message.mediaId != null) {
                                new ShowScreenTask(new PhotoChooserScreen("photo-downloader", new PhotoDownloader(message)));
                            }
                        }
                        else {
                            this.dispatchDialogAction(action, message.item);
                        }
                        return;
                    }
                    if (target instanceof Sticker) {
                        this.dispatchDialogAction(action, ((Sticker)target).item);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Saves the action and user for onResult, then either acts at once or opens a confirmation
     * dialog. Actions with no branch here only record that state.
     */
    private void dispatchDialogAction(final MediaEntry action, final User user) {
        this.lastAction = action;
        this.targetUser = user;
        if (action == UserActionHandler.viewProfile) {
            Config.showProfile(user);
            return;
        }
        if (action == UserActionHandler.sendMessage) {
            DialogHelper.createMessageComposer(user).show();
            return;
        }
        if (action == UserActionHandler.sendSticker) {
            new ShowScreenTask(user, 8);
            return;
        }
        if (action == UserActionHandler.sendPhoto) {
            // Sending a photo to the current user is refused with string 512.
            if (user.isCurrentUser()) {
                DialogHelper.showMessage(MainController.getInstance().getString(512));
                return;
            }
            new ShowScreenTask(new PhotoChooserScreen("photo-message", new PhotoUploader(user.userId)));
            return;
        }
        else {
            if (action == UserActionHandler.sendGift) {
                openGiftSelection(user);
                return;
            }
            if (action == UserActionHandler.openChat) {
                new ShowScreenTask(new ChatPanel(user));
                return;
            }
            if (action == UserActionHandler.voteFor) {
                DialogHelper.showPayVotePrompt(user, true);
                return;
            }
            if (action == UserActionHandler.voteAgainst) {
                DialogHelper.showPayVotePrompt(user, false);
                return;
            }
            if (action == UserActionHandler.friendshipRequest) {
                this.pendingFriendship = null; // the request is for this user, not a row of an earlier action
                DialogHelper.showDialog(MainController.getInstance().getString(216), user, new CellItem[] { new CellItem(5, 0, 1, this, (byte) 0), new CellItem(6, 1) });
                return;
            }
            // There is no return here, but none of the later checks match removeFriend, so the
            // call ends at the zoomIn test.
            if (action == UserActionHandler.removeFriend) {
                DialogHelper.confirmRemoveFriend(user, true);
            }
            if (action == UserActionHandler.ignore) {
                DialogHelper.showDialog(MainController.getInstance().getString(227), user, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (action == UserActionHandler.complaintPhoto) {
                DialogHelper.showDialog(MainController.getInstance().getString(226), user, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (action == UserActionHandler.viewOwnProfile) {
                new ShowScreenTask(new UserProfilePage());
                return;
            }
            if (action == UserActionHandler.unignore) {
                DialogHelper.showDialog(MainController.getInstance().getString(229), user, new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (action == UserActionHandler.cleanHistory) {
                // This dialog is not given the user; onResult takes it from targetUser.
                DialogHelper.showDialog(MainController.getInstance().getString(455), new CellItem[] { new CellItem(5, 0, this), new CellItem(6, 1) });
                return;
            }
            if (action == UserActionHandler.closeChat) {
                removeDialog(user);
                return;
            }
            // zoomIn opens a preview only when the user has a photo id that is not null and not
            // User.ZERO.
            if (action != UserActionHandler.zoomIn || user.getPhotoId() == null || user.getPhotoId().equals(User.ZERO)) {
                return;
            }
            new ShowScreenTask(new PhotoPreviewScreen(null, user.getPhotoId()));
            return;
        }
    }

    /**
     * When queue 15 already holds entries, the categories screen opens at once. Otherwise a wait
     * form is shown and the categories are requested, with the response task given the user, the
     * form and false.
     */
    public static void openGiftSelection(final User user) {
        final MainController mainController = MainController.getInstance();
        if (!DataManager.getQueue(15).isEmpty()) {
            new ShowScreenTask(new GiftCategoriesScreen(user));
            return;
        }
        final CellItem cellItem = new CellItem(7, 1);
        final BaseScreen2 form = DialogHelper.createWaitForm(mainController.getString(369), new CellItem[] { cellItem });
        try {
            // The request carries the configured "gift-categories.count" (30 when unset) and 0.
            // The form is shown only when sending succeeds; if it throws, the error is printed and
            // no form appears.
            mainController.network.sendRequest(new Long(0x28L), new Object[] { new Long[] { new Long(Config.getInt("gift-categories.count", 30)), new Long(0L) } }, new CommandTask(new Long(0x28L), new Object[] { user, form, new Boolean(false) }));
            DialogHelper.showScreen(form, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the ad's position in queue 12 under the action's label and then always opens the ad's
     * link. For example, openLink on the ad at position 2 logs "openLink-2". Only the first match
     * is logged, and an ad not in the queue logs nothing.
     */
    public static void openAd(final MediaEntry action, final ItemSpec ad) {
        final Vector queue = DataManager.getQueue(12);
        for (int i = 0; i < queue.size(); ++i) {
            if (ad.equals(queue.elementAt(i))) {
                UserActionHandler.tracer.end(UserActionHandler.tracer.begin(MainController.GENERIC_STAT), action.label.concat("-").concat(String.valueOf(i)));
                break;
            }
        }
        Config.openLink(ad.url, false);
    }

    private static void removeDialog(final User user) {
        final Vector queue = DataManager.getQueue(11);
        for (int i = 0; i < queue.size(); ++i) {
            final Object element;
            // Only an element whose class is exactly DialogModel and whose user equals this user
            // is removed, and only the first match.
            if ((element = queue.elementAt(i)).getClass() == DialogModel.class && ((DialogModel)element).item.equals(user)) {
                DataManager.getInstance().removeQueued(11, i);
                break;
            }
        }
        // Leaving the chat is checked against the exact ChatPanel class of the screen shown at the
        // moment.
        if (MainController.getInstance().view.getCurrentScreen().getClass() == ChatPanel.class) {
            new ShowScreenTask(9);
        }
        // the recent dialogs as DataManager stores them, less this user's id (a space-separated list)
        DataManager.syncDialogs();
        final String[] ids = MessageFormatter.splitToArray(Storage.getInstance().get("user.", "dialogs"), " ");
        final String id = user.userId.toString();
        final StringBuffer sb = new StringBuffer();
        // Ids are kept in their stored order and joined by single spaces. For example, "5 7 9"
        // without user 7 becomes "5 9".
        for (int j = 0; j < ids.length; ++j) {
            if (!id.equals(ids[j])) {
                if (sb.length() != 0) {
                    sb.append(" ");
                }
                sb.append(ids[j]);
            }
        }
        Storage.getInstance().put("user.", "dialogs", sb.toString());
    }
}
