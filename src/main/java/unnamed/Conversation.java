package unnamed;

import java.util.TimerTask;
import java.util.Vector;

// a dialog with several members
public final class Conversation extends User implements Runnable {
	public final Long peerId;
	private Vector members;	// of Long
	public final String name;
	private String title2;
	private int unreadCount = 0;
	private int flags;

	private int lockCount;
	private boolean notificationsEnabled = true;
	private long mutedUntil;
	private TimerTask muteTask;
	private int badgeCount;

	static {
		new SortComparator((byte) 3);
	}

	public Conversation(Long userId, Long peerId, String name, String title) {
		super(userId);
		this.peerId = peerId;
		this.members = new Vector();
		this.name = name;
		this.title2 = title;
		this.setOnline(true);
	}

	public final String getTitle2() {
		return title2;
	}

	public final void setTitle2(String value) {
		title2 = value;
	}

	/** Same as setTitle2(value): the session's password. */
	public final void setPassword(String value) {
		setTitle2(value);
	}

	public final int getUnreadCount() {
		return unreadCount;
	}
	public final void setUnreadCount(int value) {
		unreadCount = value;
	}
	/** The coin balance (kept in unreadCount: login counters[0], push 86, ServerRequests.updateCounter). */
	public final int getBalance() {
		return unreadCount;
	}

	public final void addMember(Long key) {
		if (!key.equals(userId) && !members.contains(key)) members.addElement(key);
	}
	public final void removeMember(Long key) {
		members.removeElement(key);
		DataManager.getInstance().removeActive(key);
		if (!ServerRequests.removeFromQueue(13, key)) ServerRequests.removeFromQueue(14, key);
		DataManager.getInstance().notifyListener(18,
				DataManager.getInstance().getUser(key));
	}
	// called by the feed (Widget2.readMessage) when a friend's status or photo update arrives: the author is one
	// of the members (friends); unlike removeMember it sends no notification, the caller does
	public final void removeUser(Long key) {
		addMember(key);
	}
	public final boolean hasMember(Long user) {
		return members.contains(user);
	}
	public final int getMemberCount() {
		return members.size();
	}
	public final void setFlags(int flags) {
		this.flags = flags;
	}
	public final int getFlags() {
		return flags;
	}

	public final void setNotificationsEnabled(boolean value) {
		this.notificationsEnabled = value;
	}
	public final boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}
	public final void muteFor(int minutes) {
		long delay = minutes * 60000L;
		mutedUntil = System.currentTimeMillis() + delay;
		if (muteTask != null) muteTask.cancel();
		muteTask = MainController.schedule2(this, delay);
	}

	// called when the mute period is over
	public final void run() {
		DialogHelper.showMessage(MainController.getInstance().getString(414));
	}
	public final long getMutedUntil() {
		return mutedUntil;
	}

	public final void incrementLock() {
		lockCount ++;
	}
	public final void decrementLock() {
		if (lockCount > 0) lockCount--;
	}
	public final int getLockCount() {
		return lockCount;
	}
	public final void resetLock() {
		lockCount = 0;
	}
	public final void setBadgeCount(int value) {
		badgeCount = value;
	}
	public final int getBadgeCount() {
		return badgeCount;
	}
}
