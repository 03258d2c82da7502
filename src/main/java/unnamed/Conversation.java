package unnamed;

import java.util.TimerTask;
import java.util.Vector;

// a dialog with several members
public final class Conversation extends User implements Runnable {
	/**
	 * Stays fixed for the session, unlike password, which storePassword can replace.
	 */
	public final Long loginKind;
	/**
	 * Never holds this session's own userId or the same id twice; addMember enforces both.
	 */
	private Vector members;	// of Long
	public final String login;
	private String password;
	private int coins = 0;
	private int ratingPosition;

	private int lockCount;
	private boolean photoAllowed = true;
	private long mutedUntil;
	private TimerTask muteTask;
	private int badgeCount;

	static {
		new SortComparator((byte) 3);
	}

	public Conversation(Long userId, Long loginKind, String login, String password) {
		super(userId);
		this.loginKind = loginKind;
		this.members = new Vector();
		this.login = login;
		this.password = password;
		this.setOnline(true);
	}

	public final String getPassword() {
		return password;
	}

	public final void storePassword(String value) {
		password = value;
	}

	/** Same as storePassword(value): the session's password. */
	public final void setPassword(String value) {
		storePassword(value);
	}

	public final int getCoins() {
		return coins;
	}
	public final void setCoins(int value) {
		coins = value;
	}
	/** The coin balance (kept in coins: login counters[0], push 86, ServerRequests.updateCounter). */
	public final int getBalance() {
		return coins;
	}

	public final void addMember(Long key) {
		// Own id and ids already present are ignored, so repeated calls leave one entry.
		if (!key.equals(userId) && !members.contains(key)) members.addElement(key);
	}
	public final void removeMember(Long key) {
		members.removeElement(key);
		DataManager.getInstance().removeActive(key);
		// Queue 14 is tried only when the key was not found in queue 13.
		if (!ServerRequests.removeFromQueue(13, key)) ServerRequests.removeFromQueue(14, key);
		DataManager.getInstance().notifyListener(18,
				DataManager.getInstance().getUser(key));
	}
	// called by the feed (Widget2.readMessage) when a friend's status or photo update arrives: the author is one
	// of the members (friends); unlike removeMember it sends no notification, the caller does
	public final void ensureMember(Long key) {
		addMember(key);
	}
	public final boolean hasMember(Long user) {
		return members.contains(user);
	}
	public final int getMemberCount() {
		return members.size();
	}
	public final void setRatingPosition(int ratingPosition) {
		this.ratingPosition = ratingPosition;
	}
	public final int getRatingPosition() {
		return ratingPosition;
	}

	public final void setPhotoAllowed(boolean value) {
		this.photoAllowed = value;
	}
	public final boolean isPhotoAllowed() {
		return photoAllowed;
	}
	public final void muteFor(int minutes) {
		// The long literal keeps the multiplication in long; 30 minutes gives 1,800,000 ms.
		long delay = minutes * 60000L;
		mutedUntil = System.currentTimeMillis() + delay;
		// A pending task is cancelled first, so only the latest mute period reaches run().
		if (muteTask != null) muteTask.cancel();
		muteTask = MainController.schedule(this, delay);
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
		// Never drops below zero, so extra decrements are harmless.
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
