/*
 * Routes every callback for one server request to the matching UI and data updates, picking the
 * branch by an integer opcode. onMessage handles replies and switches on the code passed in.
 * onTimeout and onError handle failures and switch on the stored opcode, sending any opcode they
 * do not list to handleFailure. invoke handles pushed events by the stored opcode. The args array
 * carries each request's context, and its layout differs for each opcode. Most branches change
 * shared DataManager queues and the current user, and the payment opcodes also go through
 * notifyPayment for dialogs, tracing and the coin balance.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Handles the responses and failures of a server request identified by its opcode. */
public final class CommandTask implements ArrayCallback, TickListener {
    /**
     * Boxed result codes matched with equals rather than ==, so any Long of the same value
     * matches; THREE, FOUR and SIX through NINE are checked in invoke's opcode 137 branch.
     */
    public static final Long ONE = new Long(1L);
    public static final Long TWO = new Long(2L);
    private static Long THREE = new Long(3L);
    private static Long FOUR = new Long(4L);
    public static final Long FIVE = new Long(5L);
    public static final Long SIX = new Long(6L);
    public static final Long SEVEN = new Long(7L);
    private static Long EIGHT = new Long(8L);
    public static final Long NINE = new Long(9L);
    /**
     * Status values that handleDeleteProfile compares with equals against the first reply element.
     */
    private static final Long ZERO = new Long(0L);
    private static final Long ONE_CODE = new Long(1L);
    private static final Long TWO_CODE = new Long(2L);
    /**
     * May be null; onTimeout returns early for null, but onError and invoke unbox it directly and
     * so need it set.
     */
    private final Long opcode;
    /**
     * Per-request context whose positions depend on the opcode, e.g. for opcode 2: a Long key, a
     * String[] of login and password, a TickListener and the progress screen to dispose.
     */
    private final Object[] args;
    /**
     * Static, so shared by all instances: maps a sender's userId to the Long time in milliseconds
     * when handleRecord last raised a change notification for that sender.
     */
    private static Hashtable lastShownTimes = new Hashtable();

    public CommandTask() {
        this.opcode = null;
        this.args = null;
    }

    public CommandTask(final Object[] args) {
        this.opcode = null;
        this.args = args;
    }

    /**
     * Leaves args null, so only opcodes whose branches never read args can use this constructor.
     */
    public CommandTask(final Long opcode) {
        this.opcode = opcode;
        this.args = null;
    }

    public CommandTask(final Long opcode, final Object[] args) {
        this.opcode = opcode;
        this.args = args;
    }

    /**
     * Dispatches on the requestCode argument, not on this.opcode; params holds the decoded reply,
     * and its layout is specific to each code.
     */
    public final void onMessage(final Long requestCode, final Object[] params) {
        int code = (int) requestCode.longValue();
        switch(code) {
        // Login reply: params[0] is the success flag, params[1] the user record, params[2] a
        // Long[] of counters, params[3] the server time.
        case 2: {
            final Long userKey = (Long) this.args[0];
            final String[] credentials = (String[]) this.args[1];
            final TickListener listener = (TickListener) this.args[2];
            final BaseScreen2 screen = (BaseScreen2) this.args[3];
            try {
                boolean success;
                // The assignment keeps the flag so that it can be checked again after the listener
                // runs.
                if(success = ((Boolean) params[0]).booleanValue()) {
                    final User user = Widget2.readUser((DataList) params[1]);
                    userKey.longValue();
                    final String login = credentials[0];
                    final String password = credentials[1];
                    // Builds the session from the stored key and the credentials the request was
                    // made with, then copies the profile fields into it before publishing it as
                    // the current user.
                    final Conversation conv = new Conversation(user.userId, userKey, login, password);
                    conv.mergeFrom(user);
                    conv.setAge(user.getAge());
                    DataManager.getInstance().setCurrentUser(conv);
                    // Only indexes 0, 1 and 4 of the counters are read: coins, experience and
                    // badge count.
                    final Long[] stats = (Long[]) params[2];
                    conv.setCoins((int) stats[0].longValue());
                    conv.setExperience((int) stats[1].longValue());
                    conv.setBadgeCount((int) stats[4].longValue());
                    ((Boolean) params[4]).booleanValue();
                    MainController.getInstance().setServerTime(((Long) params[3]).longValue());
                    final PropertyStore cfg = Storage.getInstance();
                    // A first login after registration sends notice 0 once, and the flag is reset
                    // to "no" so later logins skip it.
                    if("yes".equals(cfg.get("user.", "registered"))) {
                        ServerRequests.sendNotice(0);
                        cfg.put("user.", "registered", "no");
                    }
                    ServerRequests.sendNotice(1);
                    if(MainController.languageChanged) {
                        MainController.getInstance().savePreviousLanguage();
                    }
                    DataManager.getInstance().startImageLoading();
                    RegionManager.getInstance();
                    SettingsStore.getInstance();
                    RegionManager.applyRegionList(SettingsStore.getSetting(10L));
                    MainController.getInstance().view.pushScreen(new HomePage(), true);
                }
                // The listener is told on success and on failure; on success the current user and
                // home screen are already set when it runs.
                listener.onMessage(this.opcode, params);
                if(success) {
                    new ShowScreenTask(1);
                }
            } catch(Throwable t) {
                // Any failure in reading the reply ends the branch here, so ShowScreenTask(1) is
                // not created, but the finally block still disposes the screen.
                t.printStackTrace();
                return;
            } finally {
                // Runs on success, on failure and after the early return, so the progress screen
                // never stays open.
                screen.dispose();
            }
            break;
        }
        // args holds user, screen and a preload flag; see requestGifts.
        case 40:
            this.requestGifts(params, (User) this.args[0], (BaseScreen2) this.args[1],
                    ((Boolean) this.args[2]).booleanValue());
            break;
        case 41:
            this.addGifts(params, (User) this.args[0], (ByteCodec) this.args[1], (BaseScreen2) this.args[2],
                    ((Boolean) this.args[3]).booleanValue());
            break;
        // params[0] is the key assigned to the sent message and params[1] a status; statuses 1 to
        // 3 show strings 474 to 476, 10 shows the deleted-user notice, and any other shows
        // nothing.
        case 8: {
            final MessageEntry item = (MessageEntry) this.args[0];

            int status = (int) ((Long) params[1]).longValue();
            item.setKey((Long) params[0]);

            // Begins and at once ends a SYSTEM_STAT action tagged with the device model; every
            // Throwable is swallowed so that tracing cannot stop the status dialog.
            try{
                MainController controller = MainController.getInstance();
                Tracer t = controller.network.getTracer();
                ActionHandle handle = t.begin(MainController.SYSTEM_STAT);
                t.end(handle,"msg@"+Config.getDeviceModel());
            }catch(Throwable t){
            }

            switch(status) {
            case 1:
                DialogHelper.showMessage(MainController.getInstance()
                        .getString(474));
                break;
            case 2:
                DialogHelper.showMessage(MainController.getInstance()
                        .getString(475));
                break;
            case 3:
                DialogHelper.showMessage(MainController.getInstance()
                        .getString(476));
                break;
            case 10:
                DialogHelper.showDeleteNotice();
            }
            break;
        }
        case 27:
            addComments(params, ((Integer) this.args[0]).intValue());
            break;
        case 31:
            applyProfile(params, (User) this.args[0]);
            break;
        case 36:
            partitionDevices(params);
            break;
        case 42:
            addProfiles(params);
            break;
        case 4: {
            handleRecord(params, (StatusPanel) this.args[0]);
            break;
        }
        // Counterpart of the incrementLock call at the end of handleRecord.
        case 5:
            DataManager.getInstance().getCurrentUser().decrementLock();
            break;
        // Rating reply: members[0] is a top entry that may be empty, the later entries are ranked
        // rows, and stats[0] and stats[1] are the current user's points and position.
        case 26: {
            DataManager mgr = DataManager.getInstance();
            DataList[] members = (DataList[]) params[1];
            Long[] stats = (Long[]) params[2];
            Conversation conv = mgr.getCurrentUser();
            int seen = (int) stats[0].longValue();
            // Points are only raised, never lowered, by this reply.
            if (seen > conv.getPoints()) {
                conv.setPoints(seen);
                DataManager.getInstance().getCurrentUser().resetLock();
            }
            conv.setRatingPosition((int) stats[1].longValue());
            // Queue 7 is cleared first so that the rows rebuilt below replace the old list instead
            // of adding to it.
            mgr.clearQueue(7);
            Vector buffer = new Vector();
            for(int i = 0; i < members.length; i++) {
                DataList node = members[i];
                // Only the entry at index 0 may be empty and skipped; an empty node at a later
                // index would fail in next().
                if(i != 0 || node.size() != 0) {
                    Enumeration2 attrs = node.iterator();
                    DataList userNode = (DataList) attrs.next();
                    User member = Widget2.readUser(userNode);
                    // The second value of each entry is the score: it is stored as points and, for
                    // index 0, shown in the top row.
                    int role = (int) ((Long) attrs.next()).longValue();
                    if(member.userId.equals(conv.userId)) {
                        // The current user's own entry raises their points only from a ranked row,
                        // never from the top entry.
                        if(role > conv.getPoints() && i != 0) {
                            conv.setPoints(role);
                        }
                    } else {
                        member.setPoints(role);
                        mgr.cacheUser(member);
                    }
                    // Index 0 becomes the top row with its score; the others are added to queue 7
                    // with their index as position, e.g. the current user found at index 3 gets
                    // rating position 3.
                    if(i == 0) {
                        mgr.setTopRow(new RatingRow(member, true, role));
                    } else {
                        if(member.userId.equals(conv.userId)) {
                            conv.setRatingPosition(i);
                        }
                        buffer.addElement(new RatingRow(member, false, i));
                    }
                }
            }
            mgr.notifyListener(18, conv);
            if(!buffer.isEmpty()) {
                // Queue 7 stays empty when no ranked rows came back.
                mgr.enqueueAll(7, Config.toArray(buffer));
            }
            break;
        }
        // args[0] is the user being refreshed and args[1] the Vector of ids with a request
        // pending.
        case 51: {
            final User user = (User) this.args[0];
            Vector pending = (Vector) this.args[1];
            try {
                // mergeFrom's result decides whether listeners hear of a change; the user is
                // cached in either case.
                if(user.mergeFrom(Widget2.readUser(((DataList[]) params[1])[0]))) {
                    DataManager.getInstance().notifyListener(18, user);
                }
                DataManager.getInstance().cacheUser(user);
            } finally {
                // The finally block clears the pending id even when reading fails, so a later
                // request for this user is not blocked.
                pending.removeElement(user.userId);
            }
            break;
        }
        // Vote reply: on status 0 a message of kind 1 for a vote for, or 2 for a vote against, is
        // recorded with key params[2], and the matching counter goes up by one.
        case 54: {
            final int status = (int) ((Long) params[0]).longValue();
            if(status == 0) {
                final Long key = (Long) params[2];
                final User user = (User) this.args[0];
                final Boolean bool = (Boolean) this.args[1];
                final MessageEntry message = new MessageEntry(user, System.currentTimeMillis(),
                        false, true, (bool.booleanValue() ? 1 : 2),
                        null);
                message.setKey(key);
                DataManager.getInstance().addMessage(message);
                if(bool.booleanValue()) {
                    user.setVotesFor(user.getVotesFor() + 1);
                } else {
                    user.setVotesAgainst(user.getVotesAgainst() + 1);
                }
                DataManager.getInstance().notifyListener(18, user);
            }
            // Called for every status, so notifyPayment shows the result dialog and applies any
            // coin balance in params[1].
            CommandTask.notifyPayment(code, params);
            break;
        }
        // These replies act only on status 10, the deleted-user notice.
        case 15:
        case 16:
        case 44: {
            int status = (int) ((Long) params[0]).longValue();
            if(status == 10) {
                DialogHelper.showDeleteNotice();
            }
            break;
        }
        // The second value of the first node tells whether the phone book was analyzed; it is
        // stored as "yes" or "no" and flushed at once.
        case 107: {
            final DataList node = ((DataList[]) params[0])[0];
            final Enumeration2 enumeration = node.iterator();
            enumeration.next();
            final boolean analyzed = ((Boolean) enumeration.next()).booleanValue();
            Storage.getInstance().put("user.", "phoneBookAnalyzed",
                    analyzed ? "yes" : "no");
            Storage.getInstance().flush("user.");
            if(!analyzed) {
                // When it was not analyzed, ShowScreenTask(12) is created.
                new ShowScreenTask(12);
            }
            break;
        }
        // These replies need only the payment dialog and coin update.
        case 86:
        case 55: {
            CommandTask.notifyPayment(code, params);
            break;
        }
        case 126: {
            loadStickerPacks(params, this.args[0]);
            break;
        }
        case 127: {
            addStickers(params, (StickerPack) this.args[0], (ShowScreenTask) this.args[1]);
            break;
        }
        case 128: {
            updateEntry(params, (MessageEntry) this.args[0], (StickerPack) this.args[1]);
            break;
        }
        case 140: {
            handleDeleteProfile(params, (BaseScreen2) this.args[0]);
            break;
        }
        // args[0] is the pack bought and args[1] an optional screen; the screen is disposed before
        // the status is read.
        case 129: {
            final StickerPack pack = (StickerPack) this.args[0];
            if(this.args.length > 1) {
                final BaseScreen2 screen = (BaseScreen2) this.args[1];
                if(!screen.isDisposed()) {
                    screen.dispose();
                }
            }
            int status = (int) ((Long) params[0]).longValue();
            // On status 0 or 3 the first pack in queue 16 with the same packId is activated, and
            // listeners get its index.
            if(status == 0 || status == 3) {
                final Vector packs = DataManager.getQueue(16);
                for(int i = 0; i < packs.size(); ++i) {
                    final StickerPack candidate = (StickerPack) packs.elementAt(i);
                    if(candidate.packId.equals(pack.packId)) {
                        candidate.activate();
                        DataManager.getInstance().notifyListeners(16, 2, i, candidate);
                        break;
                    }
                }
            }
            CommandTask.notifyPayment(code, params);
            break;
        }
        // Gift reply: on status 0 a message of kind 3 is recorded whose payload holds the gift id
        // and text, and the user's gift count goes up by one.
        case 57: {
            final int status = (int) ((Long) params[0]).longValue();
            if(status == 0) {
                final Long key = (Long) params[2];
                final User user = (User) this.args[0];
                final Long giftId = (Long) this.args[1];
                final String text = (String) this.args[2];
                final ObjectList gift = new ObjectList();
                gift.add(giftId);
                gift.add(text);
                final MessageEntry message = new MessageEntry(user, System.currentTimeMillis(),
                        false, true, 3, gift);
                message.setKey(key);
                DataManager.getInstance().addMessage(message);
                user.setGiftCount(user.getGiftCount() + 1);
                DataManager.getInstance().notifyListener(18, user);
            }
            CommandTask.notifyPayment(code, params);
            break;
        }
        // args[0] is the rating screen; coins are added to it only on status 0.
        case 56: {
            int status = (int) ((Long) params[0]).longValue();
            if(0 == status) {
                ((RatingScreen) this.args[0]).addRatingCoins();
            }
            CommandTask.notifyPayment(code, params);
            break;
        }
        case 72:
            ServerRequests.setLevelFromArgs(params);
            break;
        case 73:
            ServerRequests.setFlagFromArgs(params);
            break;
        // Codes not listed are ignored.
        default:
            break;
    }
    }

    /**
     * Called when no reply came in time; without an opcode there is no context to clean up.
     */
    public final void onTimeout() {
        if(this.opcode == null) {
            return;
        }
        int code;
        switch(code = (int) this.opcode.longValue()) {
        // Closes the login progress screen, passes the timeout to the waiting listener, then shows
        // the no-connection dialog.
        case 2:
            ((BaseScreen2) this.args[3]).dispose();
            ((TickListener) this.args[2]).onTimeout();
            DialogHelper.showNoConnection();
            break;
        case 31: {
            // args[1] is a boolean flag holder; while array[0] is true, every timeout sends the
            // same request again with this object as callback, using args[0]'s userId.
            final boolean[] array = (boolean[]) this.args[1];
            if(array[0]) {
                User user = (User) this.args[0];
                try {
                    MainController.getInstance().network.sendRequest(this.opcode, new Object[]{user.userId},
                            this);
                } catch(Exception e) {
                    // Only when resending throws, the screen in args[2] is closed along with one
                    // screen from the view stack, if it is still open.
                    final BaseScreen2 screen = (BaseScreen2) this.args[2];
                    if(screen != null && !screen.isDisposed()) {
                        screen.dispose();
                        MainController.getInstance().view.popScreens(1);
                    }
                    DialogHelper.showNoConnection();
                }
            }
            break;
        }
        default:
            handleFailure(code);
            break;
        }
    }

    /**
     * Same routing as onTimeout, but with no retry for opcode 31 and no null check on the opcode.
     */
    public final void onError(final long errorCode) {
        int code;
        switch(code = (int) this.opcode.longValue()) {
        // errorCode is used only here, forwarded to the login listener.
        case 2:
            ((BaseScreen2) this.args[3]).dispose();
            ((TickListener) this.args[2]).onError(errorCode);
            break;
        case 31: {
            final boolean[] array = (boolean[]) this.args[1];

            // With the flag unset, an error for opcode 31 does nothing at all.
            if(array[0]) {
                final BaseScreen2 screen = (BaseScreen2) this.args[2];

                if(screen != null) {

                    if(!screen.isDisposed()) {

                        screen.dispose();
                        MainController.getInstance().view.popScreens(1);
                    }
                }

                DialogHelper.showNoConnection();
            }
        }
            break;
        default:
            handleFailure(code);
            break;
        }
    }

    /**
     * Shared clean-up for timeouts and errors on opcodes that onTimeout and onError do not handle
     * themselves.
     */
    private void handleFailure(final int code) {
        switch(code) {
        case 40:
            // With preload set, the failure passes silently; otherwise the still-open screen is
            // closed and string 370 is shown.
            if(!((Boolean) this.args[2]).booleanValue()) {
                final BaseScreen2 screen = (BaseScreen2) this.args[1];
                if(!screen.isDisposed()) {
                    screen.dispose();
                    DialogHelper.showMessage(MainController.getInstance()
                            .getString(370));
                }
            }
            break;
        case 41:
            // Same rule as opcode 40, with args shifted by one and string 372.
            if(!((Boolean) this.args[3]).booleanValue()) {
                final BaseScreen2 screen = (BaseScreen2) this.args[2];
                if(!screen.isDisposed()) {
                    screen.dispose();
                    DialogHelper.showMessage(MainController.getInstance().getString(
                            372));
                }
            }
            break;
        // Drops the pending id so that the user can be requested again.
        case 51: {
            final User user = (User) this.args[0];
            ((Vector) this.args[1]).removeElement(user.userId);
            break;
        }
        case 62: {
            // Clear the result slot and wake the thread waiting on it.
            ((Object[]) this.args[0])[0] = null;
            // The same Object[] is both the result slot and the monitor the caller waits on.
            final Object lock = this.args[0];
            // notify must be called while holding the monitor, and it wakes only one waiting
            // thread.
            synchronized(lock) {
                lock.notify();
            }
            break;
        }
        // args[0] may be any object; only a ShowScreenTask is cancelled.
        case 126:
            if(this.args[0] instanceof ShowScreenTask) {
                ((ShowScreenTask) this.args[0]).cancel();
            }
            break;
        // args[1] may be null when no screen task was attached.
        case 127:
            if(this.args[1] != null) {
                ((ShowScreenTask) this.args[1]).cancel();
            }
            break;
        case 129: {
            if(this.args.length > 1) {
                final BaseScreen2 screen = (BaseScreen2) this.args[1];
                if(!screen.isDisposed()) {
                    screen.dispose();
                }
            }
            DialogHelper.showNoConnection();
            break;
        }
        case 140: {
            ((BaseScreen2) this.args[0]).dispose();
            DialogHelper.showNoConnection();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Shared handler for payment-style results: n picks the success message, array[0] is the
     * status and array[1] an optional new coin balance.
     */
    private static void notifyPayment(final int n, final Object[] array) {
        int messageId;
        switch(n) {
        case 86:
            messageId = 139;
            break;
        case 55:
            messageId = 461;
            break;
        case 54:
            messageId = 215;
            break;
        case 56:
            messageId = 241;
            break;
        case 57:
            messageId = 366;
            break;
        case 129:
            messageId = 483;
            break;
        // For any other opcode it returns before reading a status, so no dialog, trace or coin
        // change happens.
        default:
            return;
        }
        final int status = (int) ((Long) array[0]).longValue();
        Tracer t = MainController.getInstance().network.getTracer();
        ActionHandle handle = t.begin(MainController.PAYMENT_STAT);

        // Each listed status ends the PAYMENT_STAT action with its own tag: 0 success, 10 deleted
        // user, 3 repeat, 2 error, 1 waiting for SMS.
        switch(status) {
        case 0:
            DialogHelper.showMessage(MainController.getInstance().getString(messageId));

            t.end(handle, "payment-success");
            // Only votes and gifts carry a request id in array[2] and a target in array[3]; with a
            // null target nothing is completed.
            switch(n) {
            case 57:
            case 54: {
                final Long requestId = (Long) array[2];
                final Long target = (Long) array[3];

                if(target != null) {
                    DataManager.getInstance().completeRequest(target, requestId);
                }

                break;
            }
            }

            break;
        case 10:
            DialogHelper.showDeleteNotice();
            t.end(handle, "payment-deleted-user");
            break;
        case 3:
            DialogHelper.showMessage(MainController.getInstance().getString(
                    494));
            t.end(handle, "payment-repeat");
            break;
        case 2:
            t.end(handle, "payment-error");
            DialogHelper.showError();
            break;
        // Status 1 shows no dialog; it is only traced.
        case 1:
            t.end(handle, "payment-wait-sms");
            break;
        default: {
            break;
        }
        }

        // Applied after any status, e.g. status 2 with array[1] = 120 shows the error dialog and
        // then sets the current user's coins to 120.
        if(array.length >= 2 && array[1] != null) {
            final int unread = (int) ((Long) array[1]).longValue();
            Conversation tmp = DataManager.getInstance().getCurrentUser();
            tmp.setCoins(unread);
        }
    }

    /**
     * Reads the record into panel; when the record has a sender, the panel is moved to the front
     * of queue 4, out of queues 3 to 6.
     */
    private static void handleRecord(final Object[] array, final StatusPanel panel) {
        Widget2.readSlot((DataList) array[0], panel);
        if(panel.item != null) {
            // Every copy is removed from each queue first, so the panel appears once, in queue 4
            // only.
            removeFromQueue(3, panel);
            removeFromQueue(4, panel);
            removeFromQueue(5, panel);
            removeFromQueue(6, panel);
            DataManager.getInstance().enqueue(4, 0, panel);
            // Notify at most once every 15 minutes per sender.
            final Long lastShown = (Long) CommandTask.lastShownTimes.get(panel.item.userId);
            final long now = System.currentTimeMillis();
            // The window counts from the last notification actually raised, e.g. lastShown
            // 1,000,000 and now 1,600,000 gives 600,000 < 900,000, so nothing is raised and the
            // stored time is kept.
            if(lastShown == null || now - lastShown >= 900000) {
                UpdateNotifier.getInstance().notifyChange(1);
                CommandTask.lastShownTimes.put(panel.item.userId, new Long(now));
            }
        }
        // Runs whether or not there was a sender; the lock count raised here is lowered by opcode
        // 5 in onMessage.
        DataManager.getInstance().addMessage(panel.source);
        DataManager.getInstance().getCurrentUser().incrementLock();
    }

    private static void removeFromQueue(final int queue, final StatusPanel panel) {
        int index;
        do {
            // The queue is looked up again on each pass and searched with indexOf, so every equal
            // entry is removed, one per pass, until indexOf returns -1.
            if((index = DataManager.getQueue(queue).indexOf(panel)) >= 0) {
                DataManager.getInstance().removeQueued(queue, index);
            }
        } while(index != -1);
    }

    /**
     * Fills queue 15 with one category per id in array[1], but only when it is empty, so a
     * repeated reply does not duplicate categories.
     */
    private static void requestGifts(final Object[] array, final User user, final BaseScreen2 screen,
            final boolean preload) {
        final Vector categories;
        if((categories = DataManager.getQueue(15)).isEmpty()) {
            final Long[] ids = (Long[]) array[1];
            ByteCodec category;
            for(int i = 0; i < ids.length; ++i) {
                categories.addElement(category = new ByteCodec(ids[i]));

                // With preload set, each new category's gift list (opcode 41) is requested at
                // once; the request's Long pair is the configured gifts.count, default 50, and 0.
                if(preload) {
                    try {
                        // Each request gets its own CommandTask carrying user, category, screen
                        // and flag, so its reply reaches addGifts through onMessage opcode 41.
                        MainController.getInstance().network.sendRequest(new Long(41L),
                                new Object[]{
                                        new Long[]{
                                                new Long(Config.getInt("gifts.count",
                                                        50)), new Long(0L)},
                                        category.key},
                                new CommandTask(new Long(41L), new Object[]{user,
                                category, screen, new Boolean(preload)}));

                    } catch(Exception e) {
                        // A failed send is printed and the loop goes on with the next category.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Without preload, the categories screen opens only if the loading screen is still open,
        // so a screen the user already closed prevents the navigation.
        if(!preload) {
            if(!screen.isDisposed()) {
                screen.dispose();

                new ShowScreenTask(new GiftCategoriesScreen(user));
            }
        }
    }

    /**
     * Builds queue 16 only when it is empty; each node holds a Long[] of pack id, owner id, two
     * counts, start and expiry, then a Boolean[] whose second item is the active flag.
     */
    private static void loadStickerPacks(final Object[] params, final Object target) {
        final Vector packs;
        if((packs = DataManager.getQueue(16)).isEmpty()) {
            final DataList[] array = (DataList[]) params[1];
            for(int i = 0; i < array.length; ++i) {
                final Enumeration2 enumeration = array[i].iterator();
                final Long[] values = (Long[]) enumeration.next();
                final Long packId = values[0];
                final Long ownerId = values[1];
                final int first = (int) values[2].longValue();
                final int second = (int) values[3].longValue();
                long startsAt;
                // A start time is converted only when positive; 0 or less is kept as it is.
                if((startsAt = values[4].longValue()) > 0) {
                    startsAt = Config.toTime(startsAt);
                }
                long expiresAt;
                // An expiry is converted when non-zero, so negative values are converted too; 0 is
                // kept as it is.
                if((expiresAt = values[5].longValue()) != 0) {
                    expiresAt = Config.toTime(expiresAt);
                }
                final Boolean[] flags = (Boolean[]) enumeration.next();
                flags[0].booleanValue();
                final boolean active = flags[1].booleanValue();
                final StickerPack pack = new StickerPack(packId, ownerId, first, second, startsAt);
                pack.setExpiresAt(expiresAt);
                pack.setActive(active);
                packs.addElement(pack);
            }
        }
        // target may be a screen task to fire, a FeedSyncTask that triggers a sticker refresh, or
        // anything else, which is ignored.
        if(target instanceof ShowScreenTask) {
            ((ShowScreenTask) target).fire();
        }
        if(target instanceof FeedSyncTask) FeedSyncTask.refreshStickers();
    }

    private static void addStickers(final Object[] params, final StickerPack pack,
            final ShowScreenTask target) {
        final Long[] array = (Long[]) params[1];
        // Stickers are filled only on the first reply, so a repeated reply adds nothing.
        if(pack.stickers.isEmpty()) {
            for(int i = 0; i < array.length; ++i) {
                pack.stickers.addElement(new LongRef(array[i]));
            }
        }
        // target may be null.
        if(target != null) target.fire();
    }

    private static void updateEntry(final Object[] params, final MessageEntry message,
            final StickerPack pack) {
        // The key is stored for every status; only status 4 does more.
        message.setKey((Long) params[0]);
        switch((int) ((Long) params[1]).longValue()) {
        // Status 4 deactivates the pack, tells listeners its index in queue 16 (matched with
        // equals), and shows the payment prompt even if the pack is not found there.
        case 4: {
            pack.setActive(false);
            final Vector packs = DataManager.getQueue(16);
            int i = 0;
            while(i < packs.size()) {
                if(packs.elementAt(i).equals(pack)) {
                    DataManager.getInstance().notifyListeners(16, 2, i, pack);
                    break;
                } else
                    ++i;
            }
            DialogHelper.showPaymentPrompt(pack);
            break;
        }
        }
    }

    private static final void handleDeleteProfile(final Object[] array, final BaseScreen2 screen) {
        final Object status;
        // Status 0 wipes the stored login, user and settings sections before reporting the
        // deletion.
        if(CommandTask.ZERO.equals(status = array[0])) {
            Storage.getInstance().remove("login.");
            Storage.getInstance().remove("user.");
            Storage.getInstance().remove("settings.");

            screen.dispose();
            DialogHelper.showProfileDeleted();
        } else if(CommandTask.ONE_CODE.equals(status)) {

            // Statuses 1 and 2 show strings 595 and 596; any other status leaves the screen open
            // and shows nothing.
            screen.dispose();
            DialogHelper.showMessage(MainController.getInstance().getString(595));
        } else if(CommandTask.TWO_CODE.equals(status)) {
            screen.dispose();
            DialogHelper.showMessage(MainController.getInstance().getString(596));
        }
    }

    private static void addGifts(final Object[] array, final User user, final ByteCodec category,
            final BaseScreen2 screen, final boolean preload) {
        final Long[] ids = (Long[]) array[1];
        // Entries are added only when the category is empty, so a repeated reply does not
        // duplicate gifts.
        if(category.entries.isEmpty()) {
            for(int i = 0; i < ids.length; ++i) {
                category.entries.addElement(new DialogEntry(ids[i]));
            }
        }
        // Same rule as requestGifts: without preload, the gift list opens only if the loading
        // screen is still open.
        if(!preload) {
            if(!screen.isDisposed()) {
                screen.dispose();
                new ShowScreenTask(new GiftListScreen(user, category));
            }
        }
    }

    private static void addComments(final Object[] array, final int queueIndex) {
        try {
            final DataList[] dataListArray;
            // params[1] holds the comment nodes; the target queue comes from args[0].
            final Object[] comments = new Object[(dataListArray = (DataList[]) array[1]).length];
            for(int i = 0; i < dataListArray.length; ++i) {
                comments[i] = Widget2.readComment(dataListArray[i]);
            }
            // Reached only when every node was read, so a failure leaves the queue untouched.
            DataManager.getInstance().enqueueAll(queueIndex, comments);
        } catch(Throwable t) {
            // The failure is printed and not passed on.
            t.printStackTrace();
        }
    }

    private static void partitionDevices(final Object[] array) {
        try {
            final DataList[] nodes = (DataList[]) array[1];
            final Vector withSender = new Vector();
            final Vector withoutSender = new Vector();
            for(int i = 0; i < nodes.length; ++i) {
                final StatusPanel panel;
                // readSlot is given null and returns the panel it fills; panels with a sender go
                // to queue 6, the rest to queue 5.
                if((panel = Widget2.readSlot(nodes[i], null)).item != null) {
                    withSender.addElement(panel);
                } else {
                    withoutSender.addElement(panel);
                }
            }
            // Queues are filled only after every node is read, and empty groups are skipped; all
            // failures are swallowed silently.
            if(withSender.size() > 0) {
                DataManager.getInstance().enqueueAll(6, Config.toArray(withSender));
            }
            if(withoutSender.size() > 0) {
                DataManager.getInstance().enqueueAll(5, Config.toArray(withoutSender));
            }
        } catch(Throwable t) {
        }
    }

    private static void addProfiles(final Object[] array) {
        final DataList[] dataListArray;
        // Reads every profile node into an array, then adds them all to queue 12 in one call.
        final Object[] profiles = new Object[(dataListArray = (DataList[]) array[1]).length];

        for(int i = 0; i < dataListArray.length; ++i) {
            profiles[i] = Widget2.readProfile(dataListArray[i]);
        }

        DataManager.getInstance().enqueueAll(12, profiles);
    }

    private static void applyProfile(final Object[] array, final User target) {
        // Builds a fresh user from the reply, then merges it into target so that the cached object
        // stays the same.
        final User user = Widget2.readUser((DataList) array[0]);
        final String[] texts = (String[]) array[1];
        user.setAbout(texts[0]);
        user.setInterests(texts[1]);
        final Long[] ids = (Long[]) array[2];
        // ids[0] is converted with Config.toTime; ids[1] is stored as it is.
        user.setRegistrationTime(new Long(Config.toTime(ids[0].longValue())));
        user.setLastSeen(ids[1]);
        final Long[] counters = (Long[]) array[3];
        user.setExperience((int) counters[0].longValue());
        user.setVotesFor((int) counters[1].longValue());
        user.setVotesAgainst((int) counters[2].longValue());
        user.setRelationship((int) counters[3].longValue());
        final boolean enabled = ((Boolean) array[4]).booleanValue();
        // By operator precedence this reads hasMember & ((state == 1) != enabled), taken from
        // target before the merge; e.g. a member who was online with enabled false gives true.
        final boolean changed = DataManager.getInstance().getCurrentUser().hasMember(target.userId)
                & target.getOnlineState() == 1 != enabled;
        user.setOnline(enabled);
        target.mergeFrom(user);
        DataManager.getInstance().cacheUser(target);
        DataManager.getInstance().notifyListener(18, target);
        // Only a member whose online state flipped is moved between lists, using the state after
        // the merge.
        if(changed) {
            ServerRequests.moveEntry(target.userId, target.getOnlineState() == 1);
        }
    }

    /**
     * Handles pushed events by the stored opcode, which must not be null; params is the event
     * payload.
     */
    public final void invoke(final Object[] params) {
        int code;
        switch(code = (int) this.opcode.longValue()) {
        case 9: {
            // An incoming request is stored as a message and update channel 0 is notified.
            final DataList node = (DataList) params[0];
            final MessageEntry message = Widget2.readRequest(node);
            DataManager.getInstance().addMessage(message);
            UpdateNotifier.getInstance().notifyChange(0);
            break;
        }
        case 18: {
            final Long key = (Long) params[0];
            final boolean active = ((Boolean) params[1]).booleanValue();
            // The key is added as a member first; the list move happens only when its active state
            // differs from the pushed one.
            DataManager.getInstance().getCurrentUser().addMember(key);
            if(DataManager.getInstance().isActive(key) != active) {
                DataManager.getInstance().setActive(key, active);
                ServerRequests.moveEntry(key, active);
            }
            break;
        }
        case 21: {
            final String address = (String) params[0];
            BluetoothDiscovery.addFromNetwork(address);
            break;
        }
        case 22: {
            final DataList node = (DataList) params[0];

            final MessageItem2 message = Widget2.readMessage(node, true);
            // The message is skipped only when it is the current user's own and of kind 2;
            // otherwise it goes to the front of queue 2.
            if(!message.item.userId.equals(DataManager.getInstance().getCurrentUser().userId) ||
                    message.kind != 2) {
                DataManager.getInstance().enqueue(2, 0, message);
                UpdateNotifier.getInstance().notifyChange(2);
            }
            break;
        }
        case 29: {
            final String region = (String) params[1];
            final DataList node = (DataList) params[0];
            // The region name in params[1] picks the queue; the comment goes to its front and the
            // region's room is added.
            final int priority = RegionManager.getRoomQueue(region);
            final LayoutItem comment = Widget2.readComment(node);
            DataManager.getInstance().enqueue(priority, 0, comment);
            RegionManager.getInstance().addRoom(RegionManager.getInstance()
                    .getRegion(region));
            UpdateNotifier.getInstance().alertQuietly();
            break;
        }
        case 34: {
            final Long key = (Long) params[0];
            // The key is removed from the member set and from queue 1.
            DataManager.getInstance().getCurrentUser().removeMember(key);
            ServerRequests.removeFromQueue(1, key);
            break;
        }
        case 35: {
            final DataList node = (DataList) params[0];
            final boolean active = ((Boolean) params[1]).booleanValue();

            final User user = Widget2.readUser(node);
            DataManager.getInstance().getCurrentUser().addMember(user.userId);
            DataManager.getInstance().setActive(user.userId, active);
            user.setOnline(active);
            ServerRequests.removeFromQueue(1, user.userId);
            // a friend now: no longer among the people the user may know
            ServerRequests.removeFromQueue(0, user.userId);
            // Only an entry whose class is exactly FriendshipItem, of kind 3 and equal to the user
            // counts; just the first match is removed from queue 11.
            final Vector items = DataManager.getQueue(11);
            int index = -1;
            for(int i = 0; i < items.size(); ++i) {
                final Object o = items.elementAt(i);
                if(o.getClass() == FriendshipItem.class) {
                    final FriendshipItem friendshipItem = (FriendshipItem) o;
                    if(friendshipItem.friendshipKind == 3 && friendshipItem.item.equals(user)) {
                        index = i;
                        break;
                    }
                }
            }
            if(index >= 0) {
                DataManager.getInstance().removeQueued(11, index);
            }
            DataManager.getInstance().notifyListener(18, user);
            // The new friend goes to the front of queue 13 if active, or of 14 if not.
            DataManager.getInstance()
                    .enqueue(active ? 13 : 14, 0, new ConversationItem(user));
            break;
        }
        case 43: {
            // Remove the entry with the given id from the first non-empty layout queue that holds it.
            final Long key = (Long) params[0];
            final int[] queues = {8, 9, 10};
            for(int i = 0; i < queues.length; ++i) {
                final int queue;
                if(!DataManager.getQueue(queue = queues[i]).isEmpty()) {
                    // Emptiness is checked through getQueue, but the search runs over queueAt for
                    // the same index.
                    final Vector items = DataManager.queueAt(queue);
                    for(int j = 0; j < items.size(); ++j) {
                        if(key.equals(((LayoutItem) items.elementAt(j)).itemId)) {
                            DataManager.getInstance().removeQueued(queue, j);
                            // Returning ends invoke itself, so at most one entry across queues 8,
                            // 9 and 10 is removed.
                            return;
                        }
                    }
                }
            }
            break;
        }
        case 53: {
            final Conversation conversation = DataManager.getInstance().getCurrentUser();

            final int unread = (int) ((Long) params[0]).longValue();
            // The coin dialog, string 458, appears only when the pushed balance differs from the
            // stored one.
            if(conversation.getCoins() != unread) {
                DataManager.getInstance().getCurrentUser().setCoins(unread);
                DialogHelper.showMessage(MainController.getInstance().getString(
                        458));
            }
            break;
        }
        case 54:
        case 55:
        case 56:
        case 57:
        case 86:
            CommandTask.notifyPayment(code, params);
            break;
        case 72: {
            ServerRequests.setLevelFromArgs(params);
            String msg = MainController.getInstance().getString(418);
            // String 418 is shown as an agreement notice when the ua.enable setting equals "true"
            // in any case, otherwise as a plain message.
            if(Config.getString("ua.enable", "false").equalsIgnoreCase("true")) {
                DialogHelper.showAgreementNotice(msg);
            } else {
                DialogHelper.showMessage(msg);
            }
            break;
        }
        case 73:
            ServerRequests.setFlagFromArgs(params);
            break;
        case 77: {
            final DataList[] dataListArray = (DataList[]) params[1];
            final Vector stickers = DataManager.getQueue(17);

            // Walks the events from last to first and puts each one at index 0, so [A, B] ends as
            // A, B at the front of queue 17.
            for(int i = dataListArray.length - 1; i >= 0; --i) {
                final Sticker event = Widget2.readTimedEvent(dataListArray[i]);

                // Scanning backwards keeps the remaining indexes valid after a removal, so every
                // equal old entry is dropped before the new one goes in.
                for(int j = stickers.size() - 1; j >= 0; --j) {
                    if(event.equals(stickers.elementAt(j))) {
                        DataManager.getInstance().removeQueued(17, j);
                    }
                }
                DataManager.getInstance().enqueue(17, 0, event);
            }
            UpdateNotifier.getInstance().notifyChange(2);
            break;
        }
        case 110: {
            final FriendshipItem friendship = Widget2.readFriendship((DataList) params[0]);
            // Kind 4 also removes the user from queue 1; the friendship itself always goes to the
            // front of queue 11.
            if(friendship.friendshipKind == 4) {
                ServerRequests.removeFromQueue(1, friendship.item.userId);
            }
            DataManager.getInstance().enqueue(11, 0, friendship);
            UpdateNotifier.getInstance().notifyChange(0);
            break;
        }
        case 129: {
            // Unlike the reply path, the pack id comes from params[2] and the pack is activated
            // for any status before notifyPayment runs.
            final Long packId = (Long) params[2];
            final Vector packs = DataManager.getQueue(16);
            for(int i = 0; i < packs.size(); ++i) {
                final StickerPack pack = (StickerPack) packs.elementAt(i);
                if(pack.packId.equals(packId)) {
                    pack.activate();
                    DataManager.getInstance().notifyListeners(16, 2, i, pack);
                    break;
                }
            }
            CommandTask.notifyPayment(code, params);
            break;
        }
        case 137: {
            final Long result = (Long) params[0];
            // Result 3 stores the request in params[2]; 4 and 8 both show string 508, 6 shows 509,
            // 7 shows 512, 9 shows 511.
            if(THREE.equals(result)) {
                final MessageEntry message = Widget2.readRequest((DataList) params[2]);
                DataManager.getInstance().addMessage(message);
                return;
            }
            if(FOUR.equals(result)) {
                DialogHelper.showMessage(MainController.getInstance().getString(508));
                return;
            }
            if(SIX.equals(result)) {
                DialogHelper.showMessage(MainController.getInstance().getString(509));
                return;
            }
            if(SEVEN.equals(result)) {
                DialogHelper.showMessage(MainController.getInstance().getString(512));
                return;
            }
            if(EIGHT.equals(result)) {
                DialogHelper.showMessage(MainController.getInstance().getString(508));
                return;
            }
            if(NINE.equals(result)) {
                DialogHelper.showMessage(MainController.getInstance().getString(511));
                return;
            }
            // 10 shows the generic error; any other value, including 5, does nothing.
            if(new Long(10L).equals(result)) {
                DialogHelper.showError();
            }
            break;
        }
        default:
            break;
        }
    }
}
