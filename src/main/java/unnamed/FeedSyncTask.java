/*
 * Timer task that loads the app's startup data on its first run and afterwards only sends request
 * 26 on each run. The first run sends one-off requests (payment info, settings, flags, sticker and
 * gift categories, advertising) and queues paged RequestTasks for friends, messages,
 * notifications, events, guests and fellows. It then sends only the first queued task, sets the
 * shared static flag and schedules itself to repeat. The static accessors at the end expose the
 * queue, feed conversation, friends count and data store, and advance sends the next queued task.
 * onMessage handles replies to the one-off requests that named this instance as receiver.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

public final class FeedSyncTask extends TimerTask implements Runnable, TickListener {
    private final DataManager dataStore;
    private final MainController controller;
    private final Conversation feedQueue;
    private final Vector tasks;
    /**
     * Static, so it is shared by every instance: once any first run completes, every later run of
     * any instance takes the short path.
     */
    private static boolean initialized = false;

    public FeedSyncTask() {
        this.dataStore = DataManager.getInstance();
        this.controller = MainController.getInstance();
        this.tasks = new Vector();
        this.feedQueue = this.dataStore.getCurrentUser();
    }

    /**
     * Friends page total, read from config at class load with 150 as the default, and exposed
     * through getFriendsCount.
     */
    private static final int friendsCount = Config.getInt("friends.count", 150);

    public final void run() {
        // Repeat runs send only request 26 and return. Throwable is caught so that no failure
        // propagates out of run.
        if (initialized) {
            try {
                MainController.getInstance().network.sendRequest(new Long(26L), new Object[0], new CommandTask());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        Tracer tracer = MainController.getInstance().network.getTracer();
        // The trace opened here is closed at the end of the first run, labelled init@ plus the
        // device model.
        ActionHandle stat = tracer.begin(MainController.SYSTEM_STAT);
        try {
            this.controller.network.sendRequest(new Long(60), new Object[0], this);
            // Payment info is requested only when the config value equals true, ignoring case. It
            // defaults to true.
            if (Config.getString("payment-info.activated", "true").equalsIgnoreCase("true"))
            	this.controller.network.sendRequest(new Long(135), new Object[0], this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int friendsChunkSize = Config.getInt("frinds.chunk.size", 50);
        // Queue order is friends, incoming, outgoing, notifications, events and guests, with
        // fellows appended later. processNext sends them first in, first out.
        this.tasks.addElement(new RequestTask(this, 17, friendsCount, friendsChunkSize, "friends"));
        int chunkSize = Config.getInt("chunk.size", 10);
        int msgCount = Config.getInt("msg.count", 20);
        Vector collected = new Vector();
        // The incoming, outgoing and notification tasks share one collected vector, passed as
        // their first argument.
        this.tasks.addElement(new RequestTask(this, 10, msgCount, chunkSize, "incoming", new Object[]{collected}));
        this.tasks.addElement(new RequestTask(this, 10, msgCount, chunkSize, "outgoing", new Object[]{collected}));
        int notificationsCount = Config.getInt("notifications.count", 20);
        this.tasks.addElement(new RequestTask(this, 111, notificationsCount, chunkSize, "notifications", new Object[]{collected}));
        int eventsCount = Config.getInt("events.count", 10);
        this.tasks.addElement(new RequestTask(this, 23, eventsCount, chunkSize, "events"));
        this.tasks.addElement(new RequestTask(this, 77, eventsCount, chunkSize, "guests"));

        try {
            this.controller.network.sendRequest(new Long(72L), new Object[0], new CommandTask());
        } catch (IOException e) {
           e.printStackTrace();
        }
        
        try {
            this.controller.network.sendRequest(new Long(73), new Object [0], this);
        } catch (IOException e) {
           e.printStackTrace();
        }        
        
        try {
            requestSettings();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
        // Sent with this as receiver; the reply to 107 drives the staged system messages in
        // onMessage.
        this.controller.network.sendRequest(new Long(107L), new Object[]{new Object[]{new Long[]{new Long(0L), new Long(4L)}}}, this);
        } catch (IOException e) {
            
         }
        
       try {
        // Requests sticker categories, up to sticker-categories.count (default 20) from offset 0.
        // The reply goes to a CommandTask that is given this instance.
        this.controller.network.sendRequest(new Long(126L), new Object[]{new Long[]{new Long(Config.getInt("sticker-categories.count", 20)), new Long(0L)}}, new CommandTask(new Long(126L), new Object[]{this}));
       } catch (Exception e) {
        e.printStackTrace();
       }
        
       try {
        try {
            // Requests gift categories, up to gift-categories.count (default 30) from offset 0.
            this.controller.network.sendRequest(new Long(40L), new Object[]{new Long[]{new Long(Config.getInt("gift-categories.count", 30)), new Long(0L)}}, new CommandTask(new Long(40L), new Object[]{null, null, new Boolean(true)}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
       
        int fellowsCount = Config.getInt("fellow.count", 10);
        this.tasks.addElement(new RequestTask(this, 104, fellowsCount, chunkSize, "fellows"));

        ServerRequests.requestMeetCount();
        // Sends only the head of the queue; the remaining tasks go out one at a time each time
        // advance calls processNext.
        processNext();
        // Advertising is requested only when advertising.count is positive. Its default of 0
        // leaves it off unless configured.
        if (Config.getInt("advertising.count", 0) > 0) {
            try {
                String locale = this.controller.getLocale();

                MainController.getInstance().network.sendRequest(new Long(42L), new Object[]{new Long[]{new Long(Config.getInt("advertising.count", 0)), new Long(0L)}, locale}, new CommandTask());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Set before scheduling, so the repeats (first after 1000 ms, then every 3600000 ms, one
        // hour) take the short path.
        initialized = true;
        MainController.scheduleRepeating(this, 1000L, 3600000L);
        tracer.end(stat, new StringBuffer().append("init@").append(Config.getDeviceModel()).toString());
    }

    /**
     * Removes the head task before sending it, so a send that throws is printed and not retried.
     * The queue is checked again afterwards: once it is empty, whether after sending the last task
     * or on a call with nothing queued, Bluetooth discovery starts if the settings mode is
     * enabled.
     */
    private void processNext() {
        if (!this.tasks.isEmpty()) {
            RequestTask task = (RequestTask) this.tasks.firstElement();
            this.tasks.removeElementAt(0);
            try {
                switch (task.kind) {
                case 12: {
                	Long value = (Long)task.args[0];
                	// Payload is the window, the processed count and the Long held in the task's
                	// first argument.
                	MainController.getInstance().network.sendRequest(new Long(task.kind), new Object[]{new Long[]{new Long(task.window), new Long(task.processed), value}}, task);
                    break;
                }
                case 23: {
                    // The first events page sends a null last id. Later pages, with processed
                    // non-zero, send the id kept in the task's first argument.
                    Long lastId = null;
                    if (task.processed != 0) {
                        lastId = (Long)task.args[0];
                    }
                    MainController.getInstance().network.sendRequest(new Long(task.kind), new Object[]{new Long(task.window), lastId}, task);
                    break;
                }
                default: {
                    Boolean incoming = null;
                    // Only message tasks (kind 10) get a direction flag, true for the incoming
                    // label. Every other kind passes null.
                    if (task.kind == 10) {
                        incoming = new Boolean("incoming".equals(task.label));
                    }
                    MainController.getInstance().network.sendRequest(new Long(task.kind), ServerRequests.buildPayload(task.window, task.processed, incoming), task);
                    break;
                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.tasks.isEmpty()) {
            SettingsStore.getInstance();
            if (SettingsStore.isModeEnabled()) {
                BluetoothDiscovery.start();
            }
        }
    }

    /**
     * Sends request 81 with every stored setting id, parsed from its string form to a Long. A
     * non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    private void requestSettings() throws IOException 
    {
        Long[] ids;
        SettingsStore.getInstance();
        DataList settings = SettingsStore.getIds();
        settings.contains(String.valueOf(15L));
        
        ids = new Long[settings.size()];
        int index = 0;
        
        // index moves in step with the iterator, so ids are filled in iteration order and the
        // array is exactly full at the end.
        for (Enumeration2 i = settings.iterator(); i.hasNext(); index++)
        {
            ids[index] = new Long(Long.parseLong((String)i.next()));
        }

        this.controller.network.sendRequest(new Long(81), new Object[] {ids}, this);
    }
    
    /**
     * Requests stickers, up to stickers.count (default 50) from offset 0, for each queued pack
     * whose sticker list is empty. Each request has its own try, so one failure does not skip the
     * remaining packs.
     */
    public static void refreshStickers() 
    {
    	Vector packs = DataManager.getQueue(16);
    	for (int i = 0; i < packs.size(); i++) {
    	    StickerPack pack;
    	    if ((pack = (StickerPack)packs.elementAt(i)).stickers.isEmpty())
    	        try {
                    Long command = new Long(127L);
    	            MainController.getInstance().network.sendRequest(command, new Object[]{new Long[]{new Long(Config.getInt("stickers.count", 50)), new Long(0L)}, pack.packId}, new CommandTask(command, new Object[]{pack, null}));
    	        }
    	        catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	}
    }

    public final void onMessage(Long cmd, Object[] result) {
        Object[] items;
        String[] item;
        String[] parts;
        switch ((int) cmd.longValue()) {
            case 60:
                // Each row is a string array of at least seven fields. Field 0 is also the
                // registration key, and field 4 must parse as an int or the loop throws.
                items = (Object[])result[0];
                for (int i = 0; i < items.length; i++) {
                    parts = (String[])items[i];
                    item = parts;
                    PaidServiceInfo.register(parts[0], new PaidServiceInfo(item[0], item[1], item[2], item[3], Integer.parseInt(item[4]), item[5], item[6]));
                }
                break;
            case 73:
                ServerRequests.setFlagFromArgs(result);
                break;
            case 81: {
                Object[] data;
                // The settings reply must hold two non-null parallel arrays, keys and values,
                // matched by index. A shorter reply or a null array is ignored.
                if ((data = result).length >= 2) {
                    Long[] keys;
                    String[] values;
                    if (data[0] != null && data[1] != null) {
                        keys = (Long[]) data[0];
                        values = (String[]) data[1];
                        for (int i = 0; i < keys.length; i++) {
                            long key = keys[i];
                            String value = values[i];
                            SettingsStore.getInstance().store(key, value, true);
                            // After storing, key 10 also applies the region list and key 11 sets
                            // the volume. A value that does not parse as an int leaves the volume
                            // unchanged.
                            if (key == 10) {
                                RegionManager.getInstance();
                                RegionManager.applyRegionList(value);
                            } else if (key == 11) {
                                try {
                                    UpdateNotifier.getInstance().setVolume(Integer.parseInt(value));
                                } catch (Throwable th) {}
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 107: {
                // Skips the first element of the first list and reads the second as a Boolean.
                // Only when it is false does setting 15 move on a stage.
                Enumeration2 i = ((DataList[]) result[0])[0].iterator();
                i.next();
                if (!((Boolean) i.next()).booleanValue()) {
                    String s;
                    SettingsStore.getInstance();
                    // Each such reply advances one stage. The string null adds messages 82 and 83
                    // and stores 2. Then 2 adds 84 and stores 3. Then 3 adds 85 and 86, clears the
                    // setting, sends 108 and notifies change 0. Any other value does nothing.
                    if ((s = SettingsStore.getSetting(15L)).equalsIgnoreCase("null")) {
                        addSystemMessage(82);
                        addSystemMessage(83);
                        SettingsStore.getInstance().store(15L, "2", true);
                    } else if (s.equals("2")) {
                        addSystemMessage(84);
                        SettingsStore.getInstance().store(15L, "3", true);
                    } else if (s.equals("3")) {
                    	addSystemMessage(85);
                        addSystemMessage(86);
                        SettingsStore.getInstance().store(15L, "", true);
                        try {
                        // Sent with no receiver, so no reply comes back to this task.
                        MainController.getInstance().network.sendRequest(new Long(108), new Object[]{new Object[]{new Long[]{new Long(0), new Long(4)}}});
                        } catch (IOException e) {}
                        UpdateNotifier.getInstance().notifyChange(0);
                    }
                }
                break;
            }
            case 135:
                PaidServiceInfo.setCurrent((String) result[0]);
                break;
        }
    }

    private void addSystemMessage(int id) {
        // Builds a local message from the current user, stamped with the current time, whose text
        // is the localized string for id.
        MessageEntry item = new MessageEntry(this.dataStore.getUser(User.getCurrentUserId()), System.currentTimeMillis(), true, false, 0, MainController.getInstance().getString(id));
        // The key is the negated string id; for example, string 82 gets key -82.
        item.setKey(new Long(-id));
        this.dataStore.addMessage(item);
    }

    /**
     * Errors and timeouts for requests sent with this as receiver are ignored.
     */
    public final void onError(long code) {
    }

    public final void onTimeout() {
    }

    static Vector getTasks(FeedSyncTask task) {
        return task.tasks;
    }

    /**
     * Sends the next queued task, or starts discovery when the queue is empty.
     */
    static void advance(FeedSyncTask task) {
        task.processNext();
    }

    static Conversation getFeedQueue(FeedSyncTask task) {
        return task.feedQueue;
    }

    static int getFriendsCount() {
        return friendsCount;
    }

    static DataManager getDataStore(FeedSyncTask task) {
        return task.dataStore;
    }
}
