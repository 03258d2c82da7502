/*
 * Holds the session's shared state as a lazily created singleton: bounded caches of users, devices
 * and images, request queues of ids waiting to be fetched, the list queues that screens show, and
 * listener vectors per list. Lookups such as getUser and getPhoto return what is cached and
 * otherwise put the id on a request queue, returning a placeholder or null. List changes go
 * through enqueue, enqueueAll and removeQueued, and listeners hear of them through tasks passed to
 * Platform.runLater. loadSmiles is where the list queues and listener vectors are created, so it
 * must run before either is used.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
* The session's data: the caches of users, devices and images, the request queues and the list listeners.
*/
public final class DataManager {
	private static DataManager instance;
	/**
	 * Creates the one instance on the first call; every later call returns that same object.
	 */
	public static DataManager getInstance() {
		if (instance == null) instance = new DataManager();
		return instance;
	}

	/**
	 * Users are keyed by Long user id, images by a PairKey of image type and id, devices by the
	 * device name string.
	 */
	private final MemoryCache usersCache, imagesCache, devicesCache;
	/**
	 * Indexed by image type 0..12 and filled by the constructor for the current screen class; type
	 * 12 is always given a null size.
	 */
	public static final Point[] imageSizes = new Point[13];
	private static final String reactionStatKey = "stat.".concat("server.reaction");
	
	/**
	 * List queue i has its maximum length in queueLimits[i]; trimQueue treats a limit of 0 as no
	 * limit. Each Vector here stays null until loadSmiles creates it.
	 */
	private final Vector[] queues = new Vector[18];
	private final int[] queueLimits = new int[18];
	private RatingRow topRow;
	/**
	 * Both bound list 11 in trimQueue, which counts dialogs and other entries separately.
	 */
	private static int dialogsLimit = Config.getInt("dialogs.limit", 30);
	private static int notificationsCount = Config.getInt("notifications.count", 20);

	private Conversation currentUser;

	/**
	 * Ids of the current user's members marked active through setActive; removeActive drops one
	 * when the member is removed.
	 */
	private final Vector activeIds = new Vector();
	// listeners per list index, of EventSink2
	private final Vector[] listeners = new Vector[25];
	/**
	 * Maps a request id to the message sent with it; completeRequest removes the entry once the
	 * server assigns the message its id.
	 */
	private final Hashtable pendingRequests = new Hashtable();
	// each element is { Vector of requested bytes, Integer size limit }
	private final Object[] requestQueues;
	private StringTable smiles;
	private static final String[] imageNames = new String[13];
	
	/**
	 * Read through the static getters at the end of the class; the timeout is also kept as a long
	 * so callers need no cast.
	 */
	private static final int imageMaximalTimeoutMs = Config.getInt("image.maximal.timeout", 30000);
	private static final long imageMaximalTimeoutLong = imageMaximalTimeoutMs;
	private static final long imageRequestsDelay = Config.getInt("image.requests.delay", 100);
	private static final int imageRequestsLimit = Config.getInt("image.requests.limit", 3);

	/**
	 * Sizes the caches from Config, builds the 15 request queues with their limits, picks image
	 * names and sizes by screen size class and sets the default list limits. The users cache
	 * defaults to 200 entries on high-memory devices and 50 otherwise.
	 */
	private DataManager() {
		int usersCacheSize = Config.isHighMemory() ? 200 : 50;
		usersCache = new MemoryCache(Config.getInt("users-cache.size", usersCacheSize));
		devicesCache = new MemoryCache(Config.getInt("devices-cache.size", 20));
		String freeMemoryLimit = Config.getString("free.memory-limit", MainController.FREE_MEMORY_LIMIT);
		String safeMemoryLimit = Config.getString("safe.memory-limit", MainController.SAFE_MEMORY_LIMIT);
		int imagesLimit = Config.getInt("images.limit", MainController.IMAGES_LIMIT);
		// Both memory thresholds are strings parsed with Long.parseLong, so a non-numeric value
		// makes the constructor throw NumberFormatException.
		imagesCache = new MemoryCache(imagesLimit, Long.parseLong(freeMemoryLimit), Long.parseLong(safeMemoryLimit));

		if (!ResourceCache.isReady()) {
			ResourceCache.init();
		}

		// Slots 0..12 follow the image types, since getPhoto uses the type byte as the slot index.
		// Slot 13 holds user ids for getUser and slot 14 is the device queue. Slot 12 has no case
		// and takes the preview limit, 4 by default.
		requestQueues = new Object[15];
		for (int i = 0; i < requestQueues.length; i++) {
			int limit;
			switch (i) {
			case 0:
			case 1:
				limit = Config.getInt("gift.queue.size", 30);
				break;
			case 2:
				limit = Config.getInt("sticker.queue.size", 30);
				break;
			case 3:
				limit = Config.getInt("sticker-big.queue.size", 10);
				break;
			case 4:
			case 5:
				limit = Config.getInt("sticker-category.queue.size", 30);
				break;
			case 6:
				limit = Config.getInt("link.queue.size", 10);
				break;
			case 7:
				limit = Config.getInt("photo-message.queue.size", 5);
				break;
			case 8:
				limit = Config.getInt("big-photo.queue.size", 1);
				break;
			case 9:
				limit = Config.getInt("big-gift.queue.size", 1);
				break;
			case 10:
				limit = Config.getInt("big-photo-message.queue.size", 1);
				break;
			case 11:
				limit = Config.getInt("photo.queue.size", 14);
				break;
			case 13:
				limit = Config.getInt("users.queue.size", 20);
				break;
			case 14:
				limit = Config.getInt("devices.queue.size", 10);
				break;
			default:
				limit = Config.getInt("preview.queue.size", 4);
				break;
			}
			// Each slot pairs the id Vector with its Integer limit; queueOf unwraps the Vector and
			// getPhoto reads the limit.
			requestQueues[i] = new Object[] { new Vector(), new Integer(limit) };
		}

		// image names and sizes depend on the screen class
		switch (Platform.getInstance().getSizeClass()) {
		// Each branch fills all 13 slots, types 0 to 12, so no image name is left null on any
		// screen class.
		case 0: {
			setImageSlot((byte) 11, "photo9", new Point(28, 28));
			setImageSlot((byte) 0, "gift1", new Point(48, 48));
			setImageSlot((byte) 6, "link1", new Point(40, 40));
			setImageSlot((byte) 8, "photo3", new Point(120, 120));
			setImageSlot((byte) 9, "gift2", new Point(128, 128));
			setImageSlot((byte) 12, "smile1", null);
			setImageSlot((byte) 2, "sticker2", new Point(32, 32));
			setImageSlot((byte) 3, "sticker4", new Point(48, 48));
			setImageSlot((byte) 4, "coverF2", new Point(32, 32));
			setImageSlot((byte) 5, "coverE2", new Point(32, 32));
			setImageSlot((byte) 7, "messageImage1", new Point(60, 0));
			setImageSlot((byte) 10, "messageImage2", new Point(176, 0));
			setImageSlot((byte) 1, "gift1", new Point(48, 48));
			break;
		}
		case 10: {
			setImageSlot((byte) 11, "photo1", new Point(40, 40));
			setImageSlot((byte) 0, "gift1", new Point(48, 48));
			setImageSlot((byte) 6, "link1", new Point(40, 40));
			setImageSlot((byte) 8, "photo4", new Point(160, 0));
			setImageSlot((byte) 9, "gift2", new Point(128, 128));
			setImageSlot((byte) 12, "smile1", null);
			setImageSlot((byte) 2, "sticker4", new Point(48, 48));
			setImageSlot((byte) 3, "sticker7", new Point(72, 72));
			setImageSlot((byte) 4, "coverF3", new Point(48, 48));
			setImageSlot((byte) 5, "coverE3", new Point(48, 48));
			setImageSlot((byte) 7, "messageImage1", new Point(60, 0));
			setImageSlot((byte) 10, "messageImage2", new Point(176, 0));
			setImageSlot((byte) 1, "gift1", new Point(48, 48));
			break;
		}
		case 20: {
			setImageSlot((byte) 11, "photo1", new Point(40, 40));
			setImageSlot((byte) 0, "gift1", new Point(48, 48));
			setImageSlot((byte) 6, "link1", new Point(40, 40));
			// The large avatar's name can be set in config; otherwise it depends on whether the
			// screen is low density.
			setImageSlot((byte) 8, Config.getString("profile.big-avatar-ld-type", Config.isLowDensity() ? "photo5" : "photo6"), new Point(222, 0));
			setImageSlot((byte) 9, "gift2", new Point(128, 128));
			setImageSlot((byte) 12, "smile1", null);
			setImageSlot((byte) 2, "sticker4", new Point(48, 48));
			setImageSlot((byte) 3, "sticker9", new Point(96, 96));
			setImageSlot((byte) 4, "coverF3", new Point(48, 48));
			setImageSlot((byte) 5, "coverE3", new Point(48, 48));
			setImageSlot((byte) 7, "messageImage1", new Point(60, 0));
			setImageSlot((byte) 10, "messageImage3", new Point(240, 0));
			setImageSlot((byte) 1, "gift1", new Point(48, 48));
			break;
		}
		default: {
			setImageSlot((byte) 11, "photo2", new Point(60, 60));
			setImageSlot((byte) 0, "gift2", new Point(128, 128));
			setImageSlot((byte) 6, "link2", new Point(60, 60));
			setImageSlot((byte) 8, "photo7", new Point(296, 0));
			setImageSlot((byte) 9, "gift3", new Point(256, 256));
			setImageSlot((byte) 12, "smile2", null);
			setImageSlot((byte) 2, "sticker6", new Point(64, 64));
			setImageSlot((byte) 3, "sticker11", new Point(192, 192));
			setImageSlot((byte) 4, "coverF5", new Point(72, 72));
			setImageSlot((byte) 5, "coverE5", new Point(72, 72));
			setImageSlot((byte) 7, "messageImage2", new Point(176, 0));
			setImageSlot((byte) 10, "messageImage4", new Point(360, 0));
			setImageSlot((byte) 1, "gift1", new Point(48, 48));
			break;
		}
		}
		// Lists 2 and 17 default to the chunk size and lists 13 and 14 to the friends count;
		// applySettings can later replace any of these limits.
		int listSizeLimit = Config.getInt("chunk.size", 10);
		this.queueLimits[2] = listSizeLimit;
		this.queueLimits[17] = listSizeLimit;
		int friendsCount = Config.getInt("friends.count", 150);
		this.queueLimits[13] = friendsCount;
		this.queueLimits[14] = friendsCount;
	}
	 
	/**
	 * Writes the static arrays that getImageNames and imageSizes expose.
	 */
	private static void setImageSlot(byte type, String name, Point size) {
		imageNames[type] = name;
		imageSizes[type] = size;
	}

	/**
	 * Empties only the image request slots 0..12; the user and device queues in slots 13 and 14
	 * keep their ids.
	 */
	public final void clearQueues() {
		for (int i = 0; i <= 12; i++) queueOf(requestQueues[i]).removeAllElements();
	}

	/**
	 * Takes a {Vector, Integer} slot from requestQueues and returns its Vector.
	 */
	public static Vector queueOf(Object queue) {
		return (Vector) ((Object[]) queue)[0];
	}
	/**
	 * Goes through the singleton, so it returns null for any index until loadSmiles has created
	 * the lists.
	 */
	public static Vector getQueue(int queueIndex) {
		return getInstance().queues[queueIndex];
	}
	public static Vector queueAt(int index) {
		return getQueue(index);
	}
	/**
	 * The insertion is carried out by an InsertItemTask handed to Platform.runLater, so the list
	 * is still unchanged when this method returns.
	 */
	public final void enqueue(int queueIndex, int position, Object value) {
		Platform.getInstance().runLater(new InsertItemTask(this, queueIndex, value, position));
	}
	/**
	 * An empty array returns at once and schedules no task.
	 */
	public final void enqueueAll(int queueIndex, Object[] values) {
		if (values.length == 0) return;
		Vector queue = getQueue(queueIndex);
		Platform.getInstance().runLater(new AddItemsTask(this, queue, values, queueIndex));
	}
	/**
	 * Cuts a list down to its limits by removing from the end, one element at a time, so each
	 * removal notifies listeners with its own position.
	 */
	private void trimQueue(int queueIndex) {
		switch (queueIndex) {
		case 11:
			// dialogs and notifications are limited separately
			Vector queue = getQueue(queueIndex);
			int dialogsCount = 0, notificationsSize = 0;
			for (int i = 0; i < queue.size(); i++) {
				if (queue.elementAt(i).getClass() == DialogModel.class)
					dialogsCount++;
				else
					notificationsSize++;
			}
			// Counts the excess of each kind; for example, 25 notifications against a limit of 20
			// means 5 to remove, and a count under the limit gives 0.
			int notificationsMax = Math.max(0, notificationsSize - notificationsCount);
			int dialogsMax = Math.max(0, dialogsCount - dialogsLimit);
			// Walks from the end, where the oldest entries sit because new dialogs go in at
			// position 0. Removing at i leaves the lower, unvisited indices unchanged, and the
			// loop stops once both excesses reach 0.
			for (int i = queue.size() - 1; i >= 0 && (notificationsMax > 0 || dialogsMax > 0); i--)
				if (queue.elementAt(i).getClass() == DialogModel.class) {
					if (dialogsMax > 0) {
						removeQueued(11, i);
						dialogsMax--;
					}
				}
				else {
					if (notificationsMax > 0) {
						removeQueued(11, i);
						notificationsMax--;
					}
				}
			break;
		default:
			queue = getQueue(queueIndex);
			int limit;
			if ((limit = queueLimits[queueIndex]) > 0)
				while (queue.size() > limit) removeQueued(queueIndex, queue.size() - 1);
			break;
		}
	}

	/**
	 * Removes the element and sends listeners a type 0 event carrying its old position and the
	 * removed item. A position outside the list throws from Vector.elementAt.
	 */
	public final void removeQueued(int queueIndex, int position) {
		Vector queue = getQueue(queueIndex);
		Object storedItem;
		storedItem = queue.elementAt(position);
		queue.removeElementAt(position);
		notifyListeners(queueIndex, 0, position, storedItem);
		return;
	}

	/**
	 * Returns the current user when the id matches. Otherwise it returns the cached user, creating
	 * and caching an empty User when there is none. A missing or blank user also causes command 51
	 * to be sent for the id, and the placeholder is returned at once.
	 */
	public final User getUser(Long userId) {
		if (currentUser != null && userId.equals(currentUser.userId)) return currentUser;
		User user = (User) usersCache.get(userId);
		if (user == null || user.isBlank()) {
			if (user == null) {
				user = new User(userId);
				usersCache.put(userId, user);
			}
			Vector users = queueOf(requestQueues[13]);
			// While the id sits in the users queue a request for it is taken as outstanding, so
			// repeated calls send no duplicate request. The queue is passed to the CommandTask
			// with the user.
			if (!users.contains(user.userId)) {
				users.addElement(user.userId);
				try {
					MainController
							.getInstance()
							.network
							.sendRequest(
									new Long(51L), new Object[] { new Long[] { userId } },
									new CommandTask(new Long(51L), new Object[] { user, users }));
				} catch (Throwable t) {
					users.removeElement(user.userId); // not asked: a later call asks again
				}
			}
		}
		return user;
	}

	/**
	 * Keeps whichever instance is already known, the current user or the cached entry, so objects
	 * held elsewhere stay valid. The given info is stored only when nothing is cached for its id;
	 * otherwise the cached object is put again and returned unchanged.
	 */
	public final User cacheUser(User info) {
		User entry = currentUser != null && currentUser.equals(info) ? currentUser : (User) usersCache.get(info.userId);
		if (entry == null) entry = info;
		usersCache.put(info.userId, entry);
		return entry;
	}

	public final void removeActive(Long user) {
		activeIds.removeElement(user);
	}
	public final void setActive(Long user, boolean active) {
		// Only members of the current user are tracked; with no current user the call is ignored.
		// An id is never added twice.
		if (currentUser == null || !currentUser.hasMember(user)) return;
		if (active) {
			if (!activeIds.contains(user)) activeIds.addElement(user);
		} else activeIds.removeElement(user);
	}
	public final boolean isActive(Long user) {
		return activeIds.contains(user);
	}
	public final int activeCount() {
		return activeIds.size();
	}

	/**
	 * A positive limit from the settings replaces the list's limit and trims the list at once;
	 * zero or a negative value keeps the old limit. The image cache's minimum entry count is
	 * updated too.
	 */
	public final void applySettings(AbstractGameObject items) {
		for (int i = 0; i < 18; i++) {
			int newListLimit = items.getQueueLimit(i);
			if (newListLimit > 0) {
				queueLimits[i] = newListLimit;
				trimQueue(i);
			}
		}
		imagesCache.setMinEntries(items.getVisibleImageCount());
	}
	/**
	 * Returns null both when nothing is cached under the name and when the cached object is not a
	 * SyncSource.
	 */
	public final SyncSource getDevice(String address) {
		Object source = devicesCache.get(address);
		if (source == null) return null;
		if (source instanceof SyncSource) return (SyncSource) source;
		return null;
	}
	/**
	 * Merges into the cached device when one exists, so code holding that object sees the new
	 * data.
	 */
	public final void cacheDevice(SyncSource newDevice) {
		SyncSource cachedDevice = getDevice(newDevice.name);
		if (cachedDevice == null) devicesCache.put(newDevice.name, newDevice);
		else cachedDevice.merge(newDevice);
	}
	// handleRecord (CommandTask) stores a device record under this name
	public final void addMessage(SyncSource device) {
		cacheDevice(device);
	}
	/**
	 * Returns the cached image, or null after adding the id to the request queue for this type. A
	 * null or zero id returns null without queuing. When the queue is over its limit the oldest
	 * ids at the front are dropped: with a limit of 4 and ids a, b, c, d queued, adding e removes
	 * a.
	 */
	public final Image2 getPhoto(byte type, Long id) {
		if (id == null || User.ZERO.equals(id)) return null;
		PairKey key = new PairKey(type, id);
		EncodedImage image = (EncodedImage) imagesCache.get(key);
		if (image != null) return image;
		int queueNum = type;
		Vector queue = queueOf(requestQueues[queueNum]);
		int limit = ((Integer) ((Object[]) requestQueues[queueNum])[1]).intValue();
		if (!queue.contains(id)) {
			// The add and the trim happen under the queue's own lock, so other code locking the
			// same Vector never sees the queue over its limit.
			synchronized (queue) {
				queue.addElement(id);
				if (limit > 0) while (queue.size() > limit) queue.removeElementAt(0);
			}
		}
		return null;
	}
	/** The logged-in user's session (login, password): same as getCurrentUser(). */
	public final Conversation getSession() {
		return getCurrentUser();
	}

	public final Conversation getCurrentUser() {
		return currentUser;
	}
	public final void setCurrentUser(Conversation user) {
		this.currentUser = user;
	}
	public final RatingRow getTopRow() {
		return topRow;
	}
	public final void setTopRow(RatingRow topRow) {
		this.topRow = topRow;
	}

	/**
	 * Looks in list 11 for the dialog of the message's user, skipping FriendshipItem entries. With
	 * no such dialog, a new one holding the message is inserted at the top. Otherwise the message
	 * is added and, if it is newer than the dialog's last message, the dialog moves to the top or
	 * listeners get an update event.
	 */
	public final void addMessage(MessageEntry message) {
		DialogModel dialog = null;
		Vector messages = getQueue(11);
		int j = 0;
		for (; j < messages.size(); j++) {
			Object element = messages.elementAt(j);
			if (element.getClass() != FriendshipItem.class) {
				dialog = (DialogModel) element;
				if (dialog.item.equals(message.item)) break;
			}
			// Reset on every pass so that, when the loop ends without a match, dialog is null; a
			// break keeps the matched dialog.
			dialog = null;
		}
		if (dialog == null) {
			dialog = new DialogModel(message.item);
			dialog.addMessage(message);
			enqueue(11, 0, dialog);
			return;
		}
		// Read before adding, so the test below compares against the dialog's previous newest
		// message.
		MessageEntry lastItem = (MessageEntry) dialog.getHistory().lastElement();
		dialog.addMessage(message);
		if (message.timestamp > lastItem.timestamp) {
			// a newer message moves the dialog to the top unless it is already there or the list screen is shown
			if (j != 0 && MainController.getInstance().view.getCurrentScreen().getClass() != MessagesScreen.class) {
				// The removal happens now, while the insertion at the top runs later through
				// enqueue.
				removeQueued(11, j);
				enqueue(11, 0, dialog);
			} else notifyListeners(11, 2, j, dialog);
		}
	}

	public final void putPending(Long key, MessageEntry item) {
		pendingRequests.put(key, item);
	}
	/**
	 * An unknown request id is ignored. Otherwise the message gets its assigned id and is added to
	 * its dialog. Kinds 1 and 2 raise the owner's votes for or against, first counting a negative
	 * value as 0, so -1 becomes 1. Kind 3 raises the gift count. These three kinds notify event 18
	 * with the owner; other kinds only add the message.
	 */
	public final void completeRequest(Long requestId, Long assignedId) {
		MessageEntry item = (MessageEntry) pendingRequests.get(requestId);
		if (item != null) {
			pendingRequests.remove(requestId);
			item.setKey(assignedId);
			addMessage(item);
			User owner = item.item;
			if (item.kind == 1) {
				int minLimit = owner.getVotesFor();
				if (minLimit < 0) minLimit = 0;
				owner.setVotesFor(minLimit + 1);
				getInstance().notifyListener(18, owner);
				return;
			}
			if (item.kind == 2) {
				int progress = owner.getVotesAgainst();
				if (progress < 0) progress = 0;
				owner.setVotesAgainst(progress + 1);
				getInstance().notifyListener(18, owner);
				return;
			}
			if (item.kind == 3) {
				owner.setGiftCount(owner.getGiftCount() + 1);
				getInstance().notifyListener(18, owner);
				return;
			}
		}
	}

	/**
	 * The listener vectors exist only after loadSmiles, and eventType must be below 25.
	 */
	public final void addListener(int eventType, EventSink2 listener) {
    	listeners[eventType].addElement(listener);
	}
	public final void removeListener(int eventType, EventSink2 listener) {
    	listeners[eventType].removeElement(listener);
    }
	/**
	 * Each listener gets its own NotifyEvent through Platform.runLater. Type 0 is sent for a
	 * removal by removeQueued and type 2 for a dialog update by addMessage.
	 */
	public final void notifyListeners(int queueIndex, int type, int position, Object item) {
		for (int i = 0; i < listeners[queueIndex].size(); i++) {
			EventSink2 listener = (EventSink2) listeners[queueIndex].elementAt(i);
			Platform.getInstance().runLater(new NotifyEvent(listener, queueIndex, type, position, item));
		}
	}
	/**
	 * Schedules one DispatchTask per listener; event 18 carries a changed user, as from
	 * completeRequest and Conversation.removeMember.
	 */
	public final void notifyListener(int eventType, Object item) {
		Vector listener = listeners[eventType];
		for (int i = 0; i < listener.size(); i++) {
			EventSink2 view = (EventSink2) listener.elementAt(i);
			Platform.getInstance().runLater(new DispatchTask(view, eventType, item));
		}
	}
	/** A batch loaded after login (dialogs 11, friends 13/14, events 2, guests 17): appended to that queue. */
	public final void notifyListener(int queueIndex, Object[] items) {
		enqueueAll(queueIndex, items);
	}
	/**
	 * Removes from the end, so the position in each removal event matches the list at that moment.
	 */
	public final void clearQueue(int queueIndex) {
		Vector queue = getQueue(queueIndex);
		for (int i = queue.size() - 1; i >= 0; i--) removeQueued(queueIndex, i);
	}
	/**
	 * smiles is set only by loadSmiles, so this and getSmile need that call first.
	 */
	public final String[] getSmileNames() {
		return smiles.getKeys();
	}
	public final Image2 getSmile(String number) {
		return smiles.getImage(number);
	}

	/**
	 * Reads /smiles.xy into a map from smile id to {width, height, x, y}. It then reads /smiles
	 * and cuts each smile out of the "smiles" sheet, with alpha taken from "smilesAlpha", mapping
	 * each following text to that smile's id. Both reads catch every Exception, so the list and
	 * listener vectors at the end are created even when parsing fails.
	 */
	public final void loadSmiles(ResourceLoader resources) {
		smiles = new StringTable();
		Hashtable xys = new Hashtable();
		// each line of /smiles.xy: id width height x y
		try {
			InputStream bundle = getClass().getResourceAsStream("/smiles.xy");
			// Takes available() as the whole size of the resource and reads it with a single read
			// call.
			byte[] bytes = new byte[bundle.available()];
			bundle.read(bytes);
			bundle.close();
			String s = new String(bytes, "UTF-8");
			StringBuffer xyRecord = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch == '\n' || i == s.length()) {
					String line = xyRecord.toString().trim();
					int j = 0;
					// Splits the line at spaces into five fields; for example "7 20 20 40 0" maps
					// key "7" to {20, 20, 40, 0}.
					int nextSpaceIndex = line.indexOf(' ');
					String prefix = line.substring(j, nextSpaceIndex);
					j = nextSpaceIndex + 1;
					nextSpaceIndex = line.indexOf(' ', j);
					String w = line.substring(j, nextSpaceIndex);
					j = nextSpaceIndex + 1;
					nextSpaceIndex = line.indexOf(' ', j);
					String h = line.substring(j, nextSpaceIndex);
					j = nextSpaceIndex + 1;
					nextSpaceIndex = line.indexOf(' ', j);
					String x = line.substring(j, nextSpaceIndex);
					j = nextSpaceIndex + 1;
					String y = line.substring(j);
					xys.put(prefix, new int[] { Integer.parseInt(w), Integer.parseInt(h), Integer.parseInt(x), Integer.parseInt(y) });
					xyRecord = new StringBuffer();
				} else xyRecord.append(ch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// /smiles: a line per smile, its id followed by the texts that stand for it
		try {
			InputStream bundle = getClass().getResourceAsStream("/smiles");
			byte[] bytes = new byte[bundle.available()];
			bundle.read(bytes);
			bundle.close();
			String s = new String(bytes, "UTF-8");
			boolean notWS = true;
			StringBuffer value = new StringBuffer();
			Long id = null;
			char ch;
			int[] pixels;
			RgbImage all = new RgbImage(resources.getImage("smiles"));
			pixels = all.getPixels();

			// The mask's low byte is inverted into the alpha of each sheet pixel: a mask value of
			// 0x000000 gives alpha 255, fully opaque, and 0xFFFFFF gives alpha 0. The mask is
			// indexed over the sheet's pixels, so both images must be the same size.
			int[] pixels2 = resources.getImage("smilesAlpha").getRgb();
			for (int i = 0; i < pixels2.length; i++)
				pixels[i] = ((255 - (pixels2[i] & 0xff)) << 24) + (pixels[i] & 0xFFFFFF);

			for (int i = 0; i < s.length(); i++) {
				ch = s.charAt(i);
				// A token ends at a newline or space, or at the last character. The first token
				// after a newline is a smile id; later tokens on the line are texts mapped to that
				// id.
				if (ch == '\n' || ch == ' ' || i == s.length() - 1) {
					if (notWS) {
						String key = value.toString();
						id = new Long(Integer.valueOf(key).intValue());
						int[] xywh = (int[]) xys.get(key);
						int w = xywh[0], h = xywh[1], x = xywh[2], y = xywh[3];
						// Element j of the crop comes from column x + j % w and row y + j / w of
						// the sheet; with w = 20, j = 45 is row y + 2, column x + 5.
						int[] resPixels = new int[w * h];
						for (int j = 0; j < resPixels.length; j++) {
							int theY = j / w;
							resPixels[j] = pixels[x + j % w + (y + theY) * all.getWidth()];
						}
						RgbImage smile = new RgbImage(resPixels, w, h);
						smiles.putImage(id, smile);
					} else {
						smiles.put(value.toString(), id);
					}
					// True only after a newline, so the next token is read as a new smile id.
					notWS = ch == '\n';
					value = new StringBuffer();
				} else value.append(ch);
			}
		} catch (Exception e) {
		}
		for (int i = 0; i < queues.length; i++) queues[i] = new Vector();
		for (int i = 0; i < listeners.length; i++) listeners[i] = new Vector();
	}

	/**
	 * Schedules a FeedSyncTask on the platform's runLater queue and starts a RequestPump on a
	 * thread named "images".
	 */
	public final void startImageLoading() {
		Platform.getInstance().runLater(new FeedSyncTask());
		Config.startThread(new RequestPump(this), "images");
	}
	
	/**
	 * True only when lists 3, 4, 5 and 6 are all empty.
	 */
	public final boolean isIdle() {
		return queues[4].isEmpty() && queues[3].isEmpty()
				&& queues[6].isEmpty() && queues[5].isEmpty();
	}
	
	// stores the bytes of the latest dialogs, topped up with the previously stored ones
	public static void syncDialogs() {
		// Collects the user ids of up to "dialogs.count" dialogs from list 11 in list order. Any
		// room left is filled from the ids stored before, skipping duplicates and entries that do
		// not parse as numbers. For example, with a count of 10 and 7 dialogs in the list, up to 3
		// stored ids are added. The result is saved space-separated.
		Vector dialogsQueue = getQueue(11);
		Vector bytes = new Vector();
		int count = Config.getInt("dialogs.count", 10);
		for (int i = 0; i < dialogsQueue.size(); i++) {
			if (bytes.size() >= count) break;
			Object element = dialogsQueue.elementAt(i);
			if (element.getClass() == DialogModel.class) {
				bytes.addElement(((DialogModel) element).item.userId);
			}
		}
		if (bytes.size() < count) {
			String s = Storage.getInstance().get("user.", "dialogs");
			if (!MessageFormatter.isEmpty(s)) {
				String[] dialogs = MessageFormatter.splitToArray(s, " ");
				for (int i = 0; i < dialogs.length; i++) {
					if (bytes.size() >= count) break;
					try {
						Long id = new Long(Long.parseLong(dialogs[i]));
						if (!bytes.contains(id)) bytes.addElement(id);
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		Storage.getInstance().put("user.", "dialogs", MessageFormatter.joinWithSpaces(bytes));
	}

	/**
	 * Lets other classes in the package run the private trimQueue on a given instance.
	 */
	static void trimQueueOf(DataManager dataManager, int queueIndex) {
		dataManager.trimQueue(queueIndex);
	}

	static String[] getImageNames() {
		return imageNames;
	}
	static long getImageTimeout() {
		return imageMaximalTimeoutLong;
	}
	static int getImageRequestsLimit() {
		return imageRequestsLimit;
	}
	static long getImageRequestsDelay() {
		return imageRequestsDelay;
	}
	/**
	 * Returns the live array, so changes made through it reach this instance's request queues.
	 */
	static Object[] getRequestQueues(DataManager dataManager) {
		return dataManager.requestQueues;
	}
	static String getReactionStatKey() {
		return reactionStatKey;
	}
	static MemoryCache getImagesCache(DataManager dataManager) {
		return dataManager.imagesCache;
	}
	static int getImageMaximalTimeout() {
		return imageMaximalTimeoutMs;
	}
}
