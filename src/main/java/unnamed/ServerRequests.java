/*
 * Groups static helpers that send numbered requests through MainController's network, each with a
 * nested Object[] payload and often a CommandTask carrying context for the reply. Paid actions are
 * covered either by the current user's coins or by an SMS built by queueAction and SmsSender.
 * Other helpers move or remove entries in DataManager's numbered queues. An instance, as Runnable,
 * shows a dialog with retry and exit or back, and its onResult either exits or retries.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ServerRequests implements Runnable, ResultCallback {

    private ServerRequests() {
    }

    /**
     * Packs window and start as a Long pair and adds key only when it is not null: (20, 40, null)
     * gives {{20, 40}} and (20, 40, k) gives {{20, 40}, k}.
     */
    public static Object[] buildPayload(final int window, final int start, final Object key) {
        if (key != null) {
            return new Object[]{new Long[]{new Long(window), new Long(start)}, key};
        }
        return new Object[]{new Long[]{new Long(window), new Long(start)}};
    }

    /** Same as buildPayload(window, start, key). */
    public static Object[] buildRequestArgs(final int window, final int start, final Object key) {
        return buildPayload(window, start, key);
    }

    /**
     * Sends request 106 with the user id and kind; it does nothing when no uid is known, and send
     * failures are ignored.
     */
    public static void sendNotice(final int kind) {
        final Long uid;
        if ((uid = MainController.getInstance().uid) == null) {
            return;
        }
        try {
            MainController.getInstance().network.sendRequest(new Long(106L), new Object[]{new Long[]{uid, new Long(kind)}});
        } catch (Exception ignored) {}
    }

    /**
     * Sends request 105 with the id and code pair wrapped one array level deeper than in
     * sendNotice; failures are ignored.
     */
    public static void sendPairRequest(final Long userId, final int code) {
        try {
            MainController.getInstance().network.sendRequest(new Long(105L),
                        new Object[]{new Object[]{new Long[]{userId, new Long(code)}}});
        } catch (Exception ignored) {}
    }

    /**
     * Shows a wait screen first, resets settings and prepares Bluetooth if its mode is on. It then
     * sends login request 2 with kind 5, the credentials, device info (Bluetooth name, Bluetooth
     * address, platform property or "") and an empty list. The CommandTask keeps the kind,
     * credentials, listener and wait screen for handling the reply.
     */
    public static void sendLoginRequest(final int n, final String[] credentials, final TickListener listener) {
        final BaseScreen2 screen = DialogHelper.createWaitForm(MainController.getInstance().getString(415), new CellItem[]{MenuListener.getHomeAction()});
        DialogHelper.showScreen(screen, false);
        SettingsStore.reset();
        if (SettingsStore.isModeEnabled()) {
            BluetoothDiscovery.init();
        }
        final String[] emptyList = {};
        final String[] deviceInfo = new String[3];
        deviceInfo[0] = BluetoothDiscovery.getFriendlyName();
        deviceInfo[1] = BluetoothDiscovery.getBluetoothAddress();
        deviceInfo[2] = Platform.getInstance().getProperty("microedition.platform", "");
        try {
            final String fromValue = MainController.getAppProperty("from");
            Long from = null;
            // A "from" property that is blank or not an integer is dropped, and the payload then
            // has four elements instead of five.
            if (!MessageFormatter.isBlank(fromValue)) {
                try {
                    from = new Long(Integer.valueOf(fromValue).intValue());
                } catch (Throwable t) {}
            }
            final Long loginKind = new Long(5);
            MainController.getInstance().network.sendRequest(new Long(2L), (from != null) ? new Object[]{loginKind, credentials, deviceInfo, emptyList, from}
                        : new Object[]{loginKind, credentials, deviceInfo, emptyList}, new CommandTask(new Long(2L), new Object[]{loginKind, credentials, listener, screen}));
        } catch (Throwable t2) {
            t2.printStackTrace();
            t2.printStackTrace();
            // If building or sending the request fails, the wait screen is closed and the listener
            // gets error 0.
            screen.dispose();
            listener.onError(0L);
        }
    }

    /**
     * Sends present request 57. If the user's coins cover service "c", the timestamp stays null
     * and the coins are deducted after sending. Otherwise an SMS payment is queued and a pending
     * message is stored under the current time, which is also sent as the timestamp. Without
     * service "c", only the unavailable dialog is shown.
     */
    public static void presentItem(final User user, final Long n, final String s) {
        final PaidServiceInfo service = PaidServiceInfo.lookup("c");
        if (service == null) {
            DialogHelper.showServiceUnavailable();
            return;
        }
        final int limit = service.limit;
        Long timestamp;
        // With 3 coins and a limit of 5, 3 - 5 = -2 is negative, so the SMS branch is taken.
        if (DataManager.getInstance().getCurrentUser().getCoins() - limit >= 0) {
            timestamp = null;
        } else {
            timestamp = new Long(System.currentTimeMillis());
            final String key = service.baseKey.concat("c");
            final String dialogId = DataManager.getInstance().getCurrentUser().userId.toString();
            // The SMS text is the service's baseKey, then "c", the user id, a space and the
            // timestamp in milliseconds.
            queueAction(service, key.concat(dialogId).concat(" ").concat(timestamp.toString()));
            final ObjectList list = new ObjectList();
            list.add(n);
            list.add(s);
            final MessageEntry messageItem = new MessageEntry(user, timestamp.longValue(), false, true, 3, list);
            DataManager.getInstance().putPending(timestamp, messageItem);
        }
        try {
            final Long requestId = new Long(57L);
            MainController.getInstance().network.sendRequest(requestId, new Object[]{new Long[]{user.userId, n}, s, timestamp}, new CommandTask(
                        requestId, new Object[]{user, n, s}));
            // Coins are deducted only when nothing went to SMS, and only after the request was
            // sent without an exception.
            if (timestamp == null) {
                updateCounter("c");
                final Tracer ch = MainController.getInstance().network.getTracer();
                final ActionHandle timer = ch.begin(MainController.PAYMENT_STAT);
                ch.end(timer, "present-wallet");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends sticker request 129 with the screen as reply context, then lowers coins by limit,
     * clamped at zero: 3 coins with limit 5 become 0.
     */
    public static void sendAndAdjustCounter(final StickerPack pack, final int limit, final BaseScreen2 screen2) {
        sendRequest(pack, screen2, null);
        final Conversation currentDialog = DataManager.getInstance().getCurrentUser();
        int unreadCount;
        if ((unreadCount = currentDialog.getCoins() - limit) < 0) {
            unreadCount = 0;
        }
        currentDialog.setCoins(unreadCount);
    }

    /**
     * Sends sticker request 129 with the current time and queues an SMS whose text is baseKey,
     * "f", the user id, a space and that same time, so the request and the payment carry the same
     * timestamp.
     */
    public static void sendWithTimestamp(final StickerPack pack, final PaidServiceInfo paidServiceInfo) {
        final Long timestamp = new Long(System.currentTimeMillis());
        sendRequest(pack, null, timestamp);
        final String key = paidServiceInfo.baseKey.concat("f");
        final String dialogId = DataManager.getInstance().getCurrentUser().userId.toString();
        queueAction(paidServiceInfo, key.concat(dialogId).concat(" ").concat(timestamp.toString()));
    }

    /**
     * Payload is the pack id and the optional timestamp; the reply context includes screen2 only
     * when given. Send failures are ignored.
     */
    private static void sendRequest(final StickerPack stickerPack, final BaseScreen2 screen2, final Long n) {
        try {
            final Long requestId = new Long(129L);
            CommandTask commandTask;
            if (screen2 != null) {
                commandTask = new CommandTask(requestId, new Object[]{stickerPack, screen2});
            } else {
                commandTask = new CommandTask(requestId, new Object[]{stickerPack});
            }
            MainController.getInstance().network.sendRequest(requestId, new Object[]{stickerPack.packId, n}, commandTask);
        } catch (Exception ignored) {}
    }

    /**
     * Subtracts the limit of the service registered under s from the current user's coins, clamped
     * at zero; s must be registered.
     */
    public static void updateCounter(final String s) {
        final PaidServiceInfo service = PaidServiceInfo.lookup(s);
        final Conversation currentDialog = DataManager.getInstance().getCurrentUser();
        int unreadCount;
        if ((unreadCount = currentDialog.getCoins() - service.limit) < 0) {
            unreadCount = 0;
        }
        currentDialog.setCoins(unreadCount);
    }

    /**
     * In demo mode only message 465 is shown and no SMS is sent. Otherwise it picks a trace prefix
     * from the service kind, with "broadcast-" for any kind not listed, starts a payment trace and
     * hands the channel, handle, prefix, service and text to Config.sendSms as one SmsSender.
     */
    public static void queueAction(final PaidServiceInfo paidServiceInfo, final String s) {
        if (MainController.isDemo()) {
            DialogHelper.showMessageById(465);
            return;
        }
        final Tracer channel = MainController.getInstance().network.getTracer();
        String prefix;
        if ("e".equals(paidServiceInfo.kind)) {
            prefix = "vote-";
        } else if ("4".equals(paidServiceInfo.kind)) {
            prefix = "rating-";
        } else if ("b".equals(paidServiceInfo.kind)) {
            prefix = "unblock-photo-";
        } else if ("c".equals(paidServiceInfo.kind)) {
            prefix = "present-";
        } else if ("7".equals(paidServiceInfo.kind)) {
            prefix = "charge-small-";
        } else if ("8".equals(paidServiceInfo.kind)) {
            prefix = "charge-big-";
        } else if ("f".equals(paidServiceInfo.kind)) {
            prefix = "stickers-";
        } else {
            prefix = "broadcast-";
        }
        final ActionHandle timer = channel.begin(MainController.PAYMENT_STAT);
        Config.sendSms(new SmsSender(channel, timer, prefix, paidServiceInfo, s));
    }

    /**
     * Shows text 550 with retry and exit when the config flag is on, or only back otherwise. Only
     * the retry command calls back into this object, and its label is 19 when SMS is enabled or 8
     * otherwise.
     */
    public final void run() {
        final boolean exitCommandEnabled = Config.getBoolean("sms.popup.exit-command.enabled", false);
        final boolean smsEnabled = Config.isSmsEnabled();
        final CellItem exitAction = new CellItem(29, 1);
        final CellItem retryCommand = new CellItem(smsEnabled ? 19 : 8, 1, this);
        CellItem[] array;
        if (exitCommandEnabled) {
            array = new CellItem[]{retryCommand, exitAction};
        } else {
            array = new CellItem[]{MenuListener.getBackAction()};
        }
        DialogHelper.showDialog(MainController.getInstance().getString(550), array);
    }

    /**
     * Clears the retry flag, then exits the application when SMS is enabled or asks MainController
     * to retry otherwise.
     */
    public final void onResult(final ItemHolder itemHolder, final CellItem cellItem) {
        MainController.retryAllowed = false;
        if (Config.isSmsEnabled()) {
            Platform.getInstance().exitApplication();
        } else {
            MainController.getInstance().retry();
        }
    }

    /**
     * Scans from the end, so with two matches only the later one is removed; returns whether
     * anything was removed.
     */
    public static boolean removeFromQueue(final int queueIndex, final Long userId) {
        final Vector queue = DataManager.getQueue(queueIndex);
        for (int i = queue.size() - 1; i >= 0; --i) {
            if (((Sticker) queue.elementAt(i)).item.userId.equals(userId)) {
                DataManager.getInstance().removeQueued(queueIndex, i);
                return true;
            }
        }
        return false;
    }

    /**
     * The first element must be a Long; it is narrowed to int for muteFor. An empty array or a
     * null first element changes nothing.
     */
    public static void setLevelFromArgs(final Object[] array) {
        if (array.length >= 1 && array[0] != null) {
            DataManager.getInstance().getCurrentUser().muteFor((int) (long) (Long) array[0]);
        }
    }

    /**
     * The first element is unboxed as a Boolean for setPhotoAllowed; an empty array or a null
     * first element changes nothing.
     */
    public static void setFlagFromArgs(final Object[] array) {
        if (array.length >= 1 && array[0] != null) {
            DataManager.getInstance().getCurrentUser().setPhotoAllowed((boolean) array[0]);
        }
    }

    /**
     * Sends request 112 with the key and 1 only when the key is present and not negative, logging
     * failures. The item is removed from queue 11 in every case, if indexOf finds it there.
     */
    public static void deleteEntry(final FriendshipItem friendshipItem, final int n) {
        final Long key;
        if ((key = friendshipItem.getKey()) != null && key >= 0L) {
            final Object[] array = {key, new Long(1L)};
            try {
                MainController.getInstance().network.sendRequest(new Long(112), array);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        final int index;
        if ((index = DataManager.getQueue(11).indexOf(friendshipItem)) >= 0) {
            DataManager.getInstance().removeQueued(11, index);
        }
    }

    /** Same as requestMeetCount(): asks again for the Bluetooth encounters. */
    public static void refresh() {
        requestMeetCount();
    }

    /**
     * Asks for the number of entries set by "bt-meet.count" (default 10), starting at 0, with the
     * flag false; failures are only logged.
     */
    public static void requestMeetCount() {
        try {
            final int count = Config.getInt("bt-meet.count", 10);
            MainController.getInstance().network.sendRequest(new Long(36L), new Object[]{new Long[]{new Long(count), new Long(0L),}, new Boolean(false)}, new CommandTask());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * On an IOException it shows message 2 and throws a new IOException without the original
     * cause; other exceptions pass through unchanged.
     */
    public static void sendAck(final Long messageId) throws IOException {
        try {
            MainController.getInstance().network.sendRequest(new Long(15L), new Object[]{messageId}, new CommandTask());
        } catch (IOException ex) {
            DialogHelper.showMessage(MainController.getInstance().getString(2));
            throw new IOException();
        }
    }

    /**
     * Moves a user's entry between queues 14 and 13, toward 13 when active and toward 14
     * otherwise. If no entry is found, a new ConversationItem is built for the user. Listeners are
     * notified with event 18 before the entry is enqueued in the target queue at 0.
     */
    public static void moveEntry(final Long userId, final boolean active) {
        final int target;
        final int source;
        if (active) {
            target = 13;
            source = 14;
        } else {
            target = 14;
            source = 13;
        }
        Sticker sticker = null;
        final Vector queue = DataManager.getQueue(source);
        try {
            for (int i = 0; i < queue.size(); ++i) {
                final Sticker candidate;
                // Only the first entry for the user is taken from the source queue.
                if ((candidate = (Sticker) queue.elementAt(i)).item.userId.equals(userId)) {
                    DataManager.getInstance().removeQueued(source, i);
                    sticker = candidate;
                    break;
                }
            }
        } finally {
            if (sticker == null) {
                sticker = new ConversationItem(DataManager.getInstance().getUser(userId));
            }
        }
        DataManager.getInstance().notifyListener(18, sticker.item);
        DataManager.getInstance().enqueue(target, 0, sticker);
    }

    /**
     * Adds the key to the rating sticker set and shows a local message entry of type 4 before
     * sending request 128. If sending fails, the exception is ignored and both additions stay in
     * place.
     */
    public static void sendGift(final User user, final LongRef longRef, final StickerPack stickerPack) {
        StickerCategories.ratingStickers.add(longRef.key);
        try {
            final MessageEntry messageItem = new MessageEntry(user, System.currentTimeMillis(), false, true, 4, longRef.key);
            DataManager.getInstance().addMessage(messageItem);
            final Long requestId = new Long(128L);
            MainController.getInstance().network.sendRequest(requestId, new Object[]{new Long[]{user.userId, longRef.key}}, new CommandTask(
                        requestId, new Object[]{messageItem, stickerPack}));
        } catch (Exception ignored) {}
    }

    /**
     * Sends SMS text 423 containing the current user id and a trailing space, except in demo mode.
     * It then records "<source>.invite-yes" and reports the number with the demo flag through
     * request 99. Any failure before that records "<source>.invite-no" and returns false; for
     * source "invitation" the trace names are "invitation.invite-yes" and "invitation.invite-no".
     */
    public static boolean sendInvite(final String number, final String source) {
        final Tracer ch = MainController.getInstance().network.getTracer();
        final ActionHandle timer = ch.begin(MainController.ACTION_STAT);
        try {
            final String text = MainController.getInstance().getFormattedString(423, new String[]{DataManager.getInstance().getCurrentUser().userId.toString()}).concat(" ");
            final boolean demo = MainController.isDemo();
            if (!demo) {
                Config.sendSms(number, text);
            }
            ch.end(timer, source.concat(".invite-yes"));
            // A failed report to the server does not change the result: the invitation still
            // counts as sent.
            try {
                MainController.getInstance().network.sendRequest(new Long(99L), new Object[]{number, new Boolean(demo)});
            } catch (Exception ignored) {}
            return true;
        } catch (Throwable t) {
            ch.end(timer, source.concat(".invite-no"));
            return false;
        }
    }
}
