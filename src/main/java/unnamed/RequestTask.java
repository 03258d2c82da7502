package unnamed;

import java.util.Vector;

final class RequestTask implements TickListener {
	final int kind;
	final String label;
	final int window;
	private int limit;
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
						limit = (int)((Long)result[1]).longValue();
						final DataList[] arr2 = (DataList[])result[2];
						final Vector vector3 = new Vector();
						final Vector vector4 = new Vector();
						for (int i = 0; i < arr2.length; i++) {
							final Enumeration2 item5 = arr2[i].getModel();
							final DataList dl6 = (DataList)item5.next();
							final boolean flag = ((Boolean)item5.next()).booleanValue();
							// Once the feed queue is full, only the ids of further users are queued
							if (FeedSyncTask.getFeedQueue(owner).getMemberCount() <= FeedSyncTask.getFriendsCount() || (flag && vector3.size() <= FeedSyncTask.getFriendsCount() && DataManager.getInstance().activeCount() <= FeedSyncTask.getFriendsCount())) {
								final User user7 = Widget2.readItem(dl6);
								FeedSyncTask.getFeedQueue(owner).addMember(user7.userId);
								final User user8 = DataManager.getInstance().cacheUser(user7);
								user8.setEnabled(flag);
								if (user8.isCurrentUser()) {
									continue;
								}
								final ConversationItem item7 = new ConversationItem(user8);
								if (user8.getEnabled() == 1) {
									vector3.addElement(item7);
								}
								else {
									vector4.addElement(item7);
								}
							}
							else {
								final Long long1 = ((Long[])dl6.getModel().next())[0];
								FeedSyncTask.getFeedQueue(owner).addMember(long1);
							}
						}
						if (processed + window >= limit) {
							final Long long2 = User.getCurrentUserId();
							if (long2 != null) {
								final User user9 = DataManager.getInstance().getUser(long2);
								vector3.addElement(new ConversationItem(user9));
							}
						}
						if (!vector3.isEmpty()) {
							DataManager.getInstance().notifyListener(13, Config.toArray(vector3));
						}
						else {
							DataManager.getInstance().notifyListener(13, (Object)null);
						}
						if (!vector4.isEmpty()) {
							DataManager.getInstance().notifyListener(14, Config.toArray(vector4));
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
		if (processed < limit) {
			(FeedSyncTask.getTasks(owner)).insertElementAt(this, 0);
		}
		FeedSyncTask.advance(owner);
	}

	public final void onTimeout() {
		(FeedSyncTask.getTasks(owner)).insertElementAt(this, 0);
		FeedSyncTask.advance(owner);
	}

	public final void onError(long time) {}

	private void recordLast(final Object[] result) {
		final DataList[] arr1 = (DataList[])result[1];
		final Vector vector2 = new Vector();
		for (int i = 0; i < arr1.length; i++) {
			final MessageItem2 message = Widget2.readMessage(arr1[i], false);
			vector2.addElement(message);
			if (i == arr1.length - 1) {
				args = new Object[] { new Long(message.timestamp) };
			}
		}
		DataManager.getInstance().notifyListener(2, Config.toArray(vector2));
	}

	private static void reportEntries(final Object[] result) {
		final DataList[] arr1 = (DataList[])result[1];
		final Vector vector2 = new Vector();
		for (int i = 0; i < arr1.length; i++) {
			final TimeScreen event = Widget2.readTimedEvent(arr1[i]);
			vector2.addElement(event);
		}
		DataManager.getInstance().notifyListener(17, Config.toArray(vector2));
	}

	private void updateStates(final Object[] result) {
		final DataList[] arr1 = (DataList[])result[2];
		final Vector vector2 = new Vector();
		final Vector vector3 = new Vector();
		for (int i = 0; i < arr1.length; i++) {
			final Enumeration2 item4 = arr1[i].getModel();
			final DataList dl5 = (DataList)item4.next();
			final User user6 = Widget2.readItem(dl5);
			final User user7 = DataManager.getInstance().cacheUser(user6);
			final boolean flag = ((Boolean)item4.next()).booleanValue();
			final ConversationItem item5 = new ConversationItem(user7, true, flag);
			if (flag) {
				vector2.addElement(item5);
			}
			else {
				vector3.addElement(item5);
			}
		}
		FeedSyncTask.getDataStore(owner).enqueueAll(0, Config.toArray(vector2));
		FeedSyncTask.getDataStore(owner).enqueueAll(1, Config.toArray(vector3));
	}

	private static void collectItems(final Object[] result, final Vector items) {
		final DataList[] arr2 = (DataList[])result[1];
		for (int i = 0; i < arr2.length; i++) {
			items.addElement(Widget2.readRequest(arr2[i]));
		}
	}

	private void collectAndRecent(final Object[] result, final Vector items) {
		final DataList[] arr2 = (DataList[])result[1];
		for (int i = 0; i < arr2.length; i++) {
			final MessageEntry task = Widget2.readTask(arr2[i]);
			items.addElement(task);
		}
		if (processed + window >= limit) {
			if (!items.isEmpty()) {
				Config.sort(items, new SortComparator((byte)2));
			}
			final Vector vector2 = new Vector();
			final Vector vector3 = new Vector();
			for (int i = 0; i < items.size(); i++) {
				final Object o3 = items.elementAt(i);
				if (o3.getClass() == FriendshipItem.class) {
					vector2.addElement(o3);
				}
				else {
					// Group messages into one dialog per user
					final MessageEntry message = (MessageEntry)o3;
					DialogModel dialog = null;
					for (int j = 0; j < vector2.size(); j++) {
						if (vector2.elementAt(j).getClass() == DialogModel.class) {
							final DialogModel candidate = (DialogModel)vector2.elementAt(j);
							if (message.item.equals(candidate.item)) {
								dialog = candidate;
							}
						}
					}
					if (dialog == null) {
						dialog = new DialogModel(message.item);
						vector2.addElement(dialog);
						vector3.addElement(message.item.userId);
					}
					dialog.addAction(message);
				}
			}
			if (vector2.size() > 0) {
				final Object[] dialogs = Config.toArray(vector2);
				DataManager.getInstance().notifyListener(11, dialogs);
			}
			final int i2 = Config.getInt("dialogs.count", 10);
			final String s3;
			if (vector3.size() < i2 && !MessageFormatter.isEmpty(s3 = Storage.getInstance().get("user.", "dialogs"))) {
				final String[] arr3 = MessageFormatter.splitToArray(s3, " ");
				for (int k = 0; k < arr3.length && vector3.size() < i2; k++) {
					final Long long3 = new Long(Long.parseLong(arr3[k]));
					if (!vector3.contains(long3)) {
						vector3.addElement(long3);
						final int l = Config.getInt("dialog.size", 5);
						FeedSyncTask.getTasks(owner).addElement(new RequestTask(owner, 12, l, l, "last-dialogs", new Object[] { long3 }));
					}
				}
			}
		}
	}

	private static void sendByKey(final Object[] result, final Long userId) {
		final DataList[] arr3 = (DataList[])result[1];
		if (arr3.length == 0) {
			return;
		}
		final DialogModel dialog = new DialogModel(DataManager.getInstance().getUser(userId));
		for (int i = 0; i < arr3.length; i++) {
			dialog.addAction(Widget2.readRequest(arr3[i]));
		}
		DataManager.getInstance().enqueue(11, (DataManager.getQueue(11)).size(), dialog);
	}
}
