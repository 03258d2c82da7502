/*
 * One paged request in a FeedSyncTask queue. Each response is routed by its request type to a
 * parser that turns the returned DataList entries into users, messages or dialogs and hands them
 * to DataManager or the owner's stores. After a response, processed grows by window; while it
 * stays below limit, the task goes back to the front of the owner's task vector, and then the
 * owner is advanced. A timeout requeues the task without counting progress, so the same page is
 * asked for again. Parsing errors are printed but still count as progress.
 */
package unnamed;

import java.util.Vector;

final class RequestTask implements TickListener {
	final int kind;
	final String label;
	final int window;
	private int limit;
	/**
	 * args holds per-request data: an accumulating Vector for types 0x0A and 0x6F, a user id for
	 * 0x0C, and after 0x17 the newest message timestamp.
	 */
	Object[] args;
	int processed;
	private final FeedSyncTask owner;

	public RequestTask(FeedSyncTask owner, int kind, int limit, int window, String label) {
		this(owner, kind, limit, window, label, null);
	}

	public RequestTask(final FeedSyncTask owner, int kind, int limit, int window, final String label, Object[] args) {
		this.owner = owner;
		processed = 0;
		this.kind = kind;
		this.limit = limit;
		this.window = window;
		this.label = label;
		this.args = args;
	}

	public final void onMessage(Long requestType, Object[] result) {
		try {
			switch ((int) requestType.longValue()) {
				case 0x17:
					recordLast(result);
					break;
				case 0x68:
					updateStates(result);
					break;
				case 0x4D:
					reportEntries(result);
					break;
				case 0x0A:
					collectItems(result, (Vector)args[0]);
					break;
				case 0x6F:
					collectAndRecent(result, (Vector)args[0]);
					break;
				case 0x0C:
					sendByKey(result, (Long)args[0]);
					break;
				case 0x11:
					{
						// The server's total replaces the initial limit, so later page checks use
						// it.
						limit = (int)((Long)result[1]).longValue();
						final DataList[] entries = (DataList[])result[2];
						final Vector active = new Vector();
						final Vector inactive = new Vector();
						for (int i = 0; i < entries.length; i++) {
							final Enumeration2 fields = entries[i].iterator();
							final DataList userData = (DataList)fields.next();
							final boolean flag = ((Boolean)fields.next()).booleanValue();
							// Once the feed queue is full, only the ids of further users are queued
							if (FeedSyncTask.getFeedQueue(owner).getMemberCount() <= FeedSyncTask.getFriendsCount() || (flag && active.size() <= FeedSyncTask.getFriendsCount() && DataManager.getInstance().activeCount() <= FeedSyncTask.getFriendsCount())) {
								final User parsed = Widget2.readUser(userData);
								FeedSyncTask.getFeedQueue(owner).addMember(parsed.userId);
								final User user = DataManager.getInstance().cacheUser(parsed);
								user.setOnline(flag);
								// The current user is queued and cached but not listed here; the
								// last page adds it to the active list below.
								if (user.isCurrentUser()) {
									continue;
								}
								final ConversationItem item = new ConversationItem(user);
								if (user.getOnlineState() == 1) {
									active.addElement(item);
								}
								else {
									inactive.addElement(item);
								}
							}
							else {
								final Long userId = ((Long[])userData.iterator().next())[0];
								FeedSyncTask.getFeedQueue(owner).addMember(userId);
							}
						}
						// Checked before processed is increased, so this is true on the final
						// page: with limit 50 and window 20, the page at processed 40 qualifies
						// because 40 + 20 >= 50.
						if (processed + window >= limit) {
							final Long currentId = User.getCurrentUserId();
							if (currentId != null) {
								final User currentUser = DataManager.getInstance().getUser(currentId);
								active.addElement(new ConversationItem(currentUser));
							}
						}
						if (!active.isEmpty()) {
							// Listeners 13 and 14 always get a call, with null when their list is
							// empty.
							DataManager.getInstance().notifyListener(13, Config.toArray(active));
						}
						else {
							DataManager.getInstance().notifyListener(13, (Object)null);
						}
						if (!inactive.isEmpty()) {
							DataManager.getInstance().notifyListener(14, Config.toArray(inactive));
						}
						else {
							DataManager.getInstance().notifyListener(14, (Object)null);
						}
						break;
					}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		processed += window;
		// A task that has reached its limit is dropped from the queue.
		if (processed < limit) {
			(FeedSyncTask.getTasks(owner)).insertElementAt(this, 0);
		}
		FeedSyncTask.advance(owner);
	}

	public final void onTimeout() {
		(FeedSyncTask.getTasks(owner)).insertElementAt(this, 0);
		FeedSyncTask.advance(owner);
	}

	public final void onError(long code) {}

	private void recordLast(final Object[] result) {
		final DataList[] entries = (DataList[])result[1];
		final Vector messages = new Vector();
		for (int i = 0; i < entries.length; i++) {
			final MessageItem2 message = Widget2.readMessage(entries[i], false);
			messages.addElement(message);
			// The last entry's timestamp replaces args, overwriting whatever args held before.
			if (i == entries.length - 1) {
				args = new Object[] { new Long(message.timestamp) };
			}
		}
		DataManager.getInstance().notifyListener(2, Config.toArray(messages));
	}

	private static void reportEntries(final Object[] result) {
		final DataList[] entries = (DataList[])result[1];
		final Vector events = new Vector();
		for (int i = 0; i < entries.length; i++) {
			final TimeScreen event = Widget2.readTimedEvent(entries[i]);
			events.addElement(event);
		}
		DataManager.getInstance().notifyListener(17, Config.toArray(events));
	}

	private void updateStates(final Object[] result) {
		final DataList[] entries = (DataList[])result[2];
		final Vector withFlag = new Vector();
		final Vector withoutFlag = new Vector();
		for (int i = 0; i < entries.length; i++) {
			final Enumeration2 fields = entries[i].iterator();
			final DataList userData = (DataList)fields.next();
			final User parsed = Widget2.readUser(userData);
			final User user = DataManager.getInstance().cacheUser(parsed);
			final boolean flag = ((Boolean)fields.next()).booleanValue();
			final ConversationItem item = new ConversationItem(user, true, flag);
			if (flag) {
				withFlag.addElement(item);
			}
			else {
				withoutFlag.addElement(item);
			}
		}
		// Online-flagged users go to store queue 0 and the others to queue 1.
		FeedSyncTask.getDataStore(owner).enqueueAll(0, Config.toArray(withFlag));
		FeedSyncTask.getDataStore(owner).enqueueAll(1, Config.toArray(withoutFlag));
	}

	private static void collectItems(final Object[] result, final Vector items) {
		final DataList[] entries = (DataList[])result[1];
		for (int i = 0; i < entries.length; i++) {
			// Items accumulate across pages in the same Vector, because the requeued task keeps
			// its args.
			items.addElement(Widget2.readRequest(entries[i]));
		}
	}

	private void collectAndRecent(final Object[] result, final Vector items) {
		final DataList[] entries = (DataList[])result[1];
		for (int i = 0; i < entries.length; i++) {
			final MessageEntry task = Widget2.readFriendship(entries[i]);
			items.addElement(task);
		}
		// Grouping runs once, on the final page, over everything gathered on all pages.
		if (processed + window >= limit) {
			if (!items.isEmpty()) {
				Config.sort(items, new SortComparator((byte)2));
			}
			final Vector dialogItems = new Vector();
			final Vector userIds = new Vector();
			for (int i = 0; i < items.size(); i++) {
				final Object entry = items.elementAt(i);
				// The exact-class check keeps subclasses of FriendshipItem out of this branch.
				if (entry.getClass() == FriendshipItem.class) {
					dialogItems.addElement(entry);
				}
				else {
					// Group messages into one dialog per user
					final MessageEntry message = (MessageEntry)entry;
					DialogModel dialog = null;
					for (int j = 0; j < dialogItems.size(); j++) {
						if (dialogItems.elementAt(j).getClass() == DialogModel.class) {
							final DialogModel candidate = (DialogModel)dialogItems.elementAt(j);
							// Matching uses equals on the message's item, so every message from
							// one user joins the same DialogModel, created on first sight.
							if (message.item.equals(candidate.item)) {
								dialog = candidate;
							}
						}
					}
					if (dialog == null) {
						dialog = new DialogModel(message.item);
						dialogItems.addElement(dialog);
						userIds.addElement(message.item.userId);
					}
					dialog.addMessage(message);
				}
			}
			if (dialogItems.size() > 0) {
				final Object[] dialogs = Config.toArray(dialogItems);
				DataManager.getInstance().notifyListener(11, dialogs);
			}
			final int dialogsCount = Config.getInt("dialogs.count", 10);
			final String stored;
			// If fewer dialogs were found than dialogs.count (default 10), ids are topped up from
			// the space-separated list stored under user.dialogs, skipping ids already present.
			if (userIds.size() < dialogsCount && !MessageFormatter.isEmpty(stored = Storage.getInstance().get("user.", "dialogs"))) {
				final String[] storedIds = MessageFormatter.splitToArray(stored, " ");
				for (int k = 0; k < storedIds.length && userIds.size() < dialogsCount; k++) {
					final Long id = new Long(Long.parseLong(storedIds[k]));
					if (!userIds.contains(id)) {
						userIds.addElement(id);
						final int dialogSize = Config.getInt("dialog.size", 5);
						// Each extra id gets a task of kind 12 whose limit equals its window
						// (dialog.size, default 5), so it fetches one page; it is appended behind
						// the queued tasks.
						FeedSyncTask.getTasks(owner).addElement(new RequestTask(owner, 12, dialogSize, dialogSize, "last-dialogs", new Object[] { id }));
					}
				}
			}
		}
	}

	private static void sendByKey(final Object[] result, final Long userId) {
		final DataList[] entries = (DataList[])result[1];
		// An empty page produces no dialog.
		if (entries.length == 0) {
			return;
		}
		final DialogModel dialog = new DialogModel(DataManager.getInstance().getUser(userId));
		for (int i = 0; i < entries.length; i++) {
			dialog.addMessage(Widget2.readRequest(entries[i]));
		}
		// The dialog is appended at the current end of DataManager queue 11.
		DataManager.getInstance().enqueue(11, (DataManager.getQueue(11)).size(), dialog);
	}
}
