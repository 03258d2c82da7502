package unnamed;

import java.util.Vector;

/**
 * History stays ordered by SortComparator kind 2. When it grows past dialog.size, the first entry
 * is dropped.
 */
public class DialogModel extends Sticker {
	private static final int historySize;

	static {
		// Read once, when the class loads.
		historySize = Config.getInt("dialog.size", 5);
	}

	/**
	 * Shared by every dialog. Slot 0 holds the prefix line for sent messages and slot 1 the first
	 * line of the latest sent message.
	 */
	private static final ItemLines[] sentLines;

	static {
		sentLines = new ItemLines[2];
	}

	private Vector history;
	private Vector unreadKeys;

	public DialogModel(final User user) {
		super(user);
		// Each new dialog rebuilds the shared prefix line from string 490 followed by a space.
		DialogModel.sentLines[0] = new ItemLines(Config.toArray(RichText.tokenize(MainController.getInstance().getString(490).concat(" "), (byte) 0)), FontManager.getFont(2));
		history = new Vector();
		unreadKeys = new Vector();
	}

	/**
	 * An incoming last message is returned as is. An outgoing one returns the shared prefix line
	 * plus its first line. An empty history throws.
	 */
	public final ItemLines[] getChildren() {
		final ItemLines[] lines = ((MessageEntry) history.lastElement()).getChildren();
		if (((MessageEntry) history.lastElement()).incoming) {
			return lines;
		}
		DialogModel.sentLines[1] = lines[0];
		return DialogModel.sentLines;
	}

	/**
	 * Items already present, by equals, are ignored. A new item goes before the first entry it
	 * does not compare below, so it lands ahead of entries that compare equal to it.
	 */
	public final void addMessage(final MessageEntry item) {
		if (history.contains(item)) {
			return;
		}
		int index = 0;
		final SortComparator cmp = new SortComparator((byte) 2);
		while ((index < history.size()) && (cmp.compare(item, history.elementAt(index)) < 0)) {
			++index;
		}
		history.insertElementAt(item, index);
		if (history.size() > DialogModel.historySize) {
			history.removeElementAt(0);
		}
		// An unread incoming key is recorded once, even when the size limit has just dropped that
		// message.
		if ((item.incoming) && (!item.isRead()) && (!unreadKeys.contains(item.getKey()))) {
			unreadKeys.addElement(item.getKey());
		}
	}

	public final int getUnreadCount() {
		return unreadKeys.size();
	}

	/**
	 * Only removes the key from the unread list; the message stays in history.
	 */
	public final void markRead(final Long key) {
		unreadKeys.removeElement(key);
	}

	public final Vector getHistory() {
		return history;
	}

	public final int getLimit() {
		return 1;
	}

	/**
	 * When the last entry is an incoming message of kind 3, the result is 4, 5 or 6. Anything else
	 * falls back to the superclass.
	 */
	public final byte getKind() {
		final MessageEntry last = (MessageEntry) history.lastElement();
		if ((last.incoming) && (last.kind == 3)) {
			if (item.isMale()) {
				return 6;
			}
			if (DataManager.getInstance().getCurrentUser().hasMember(item.userId)) {
				return 5;
			}
			return 4;
		} else {
			return super.getKind();
		}
	}

	/**
	 * Kind 3 opens the own profile. Other kinds open a chat unless dialog.action-chat is set to
	 * something other than "true".
	 */
	public final MediaEntry getDefaultAction(final byte kind) {
		switch (kind) {
			case 3:
				return UserActionHandler.viewOwnProfile;
			default:
				if ("true".equals(Config.getString("dialog.action-chat", "true"))) {
					return UserActionHandler.openChat;
				}
				return UserActionHandler.sendMessage;
		}
	}

	/**
	 * Builds seven action lists. Sticker and photo actions appear only outside demo mode and when
	 * their settings allow. Lists 2, 3 and 6 are fixed.
	 */
	public static MediaEntry[][] getStyleTable() {
		final boolean demo = Platform.getInstance().isDemoMode();
		final boolean sticker = (!demo) && (Config.getBoolean("sticker.actionbar", true));
		final boolean photo = (!demo) && (Config.getBoolean("photo-message.enabled", true));
		Vector actions = new Vector();
		actions.addElement(UserActionHandler.sendGift);
		actions.addElement(UserActionHandler.sendMessage);
		actions.addElement(UserActionHandler.openChat);
		if (sticker) {
			actions.addElement(UserActionHandler.sendSticker);
		}
		if (photo) {
			actions.addElement(UserActionHandler.sendPhoto);
		}
		actions.addElement(UserActionHandler.viewProfile);
		actions.addElement(UserActionHandler.friendshipRequest);
		actions.addElement(UserActionHandler.cleanHistory);
		actions.addElement(UserActionHandler.closeChat);
		actions.addElement(UserActionHandler.ignore);
		actions.addElement(UserActionHandler.voteFor);
		actions.addElement(UserActionHandler.voteAgainst);
		final Vector action0 = actions;
		actions = new Vector();
		actions.addElement(UserActionHandler.sendGift);
		actions.addElement(UserActionHandler.sendMessage);
		actions.addElement(UserActionHandler.openChat);
		if (sticker) {
			actions.addElement(UserActionHandler.sendSticker);
		}
		if (photo) {
			actions.addElement(UserActionHandler.sendPhoto);
		}
		actions.addElement(UserActionHandler.viewProfile);
		actions.addElement(UserActionHandler.removeFriend);
		actions.addElement(UserActionHandler.cleanHistory);
		actions.addElement(UserActionHandler.closeChat);
		actions.addElement(UserActionHandler.ignore);
		actions.addElement(UserActionHandler.voteFor);
		actions.addElement(UserActionHandler.voteAgainst);
		final Vector action1 = actions;
		final Vector action2 = new Vector();
		action2.addElement(UserActionHandler.sendGift);
		action2.addElement(UserActionHandler.sendMessage);
		action2.addElement(UserActionHandler.openGift);
		action2.addElement(UserActionHandler.openChat);
		if (sticker) {
			action2.addElement(UserActionHandler.sendSticker);
		}
		if (photo) {
			action2.addElement(UserActionHandler.sendPhoto);
		}
		action2.addElement(UserActionHandler.viewProfile);
		action2.addElement(UserActionHandler.friendshipRequest);
		action2.addElement(UserActionHandler.closeChat);
		action2.addElement(UserActionHandler.cleanHistory);
		action2.addElement(UserActionHandler.ignore);
		action2.addElement(UserActionHandler.voteFor);
		action2.addElement(UserActionHandler.voteAgainst);
		actions = new Vector();
		actions.addElement(UserActionHandler.sendGift);
		actions.addElement(UserActionHandler.sendMessage);
		actions.addElement(UserActionHandler.openGift);
		actions.addElement(UserActionHandler.openChat);
		if (sticker) {
			actions.addElement(UserActionHandler.sendSticker);
		}
		if (photo) {
			actions.addElement(UserActionHandler.sendPhoto);
		}
		actions.addElement(UserActionHandler.viewProfile);
		actions.addElement(UserActionHandler.removeFriend);
		actions.addElement(UserActionHandler.closeChat);
		actions.addElement(UserActionHandler.cleanHistory);
		actions.addElement(UserActionHandler.ignore);
		actions.addElement(UserActionHandler.voteFor);
		actions.addElement(UserActionHandler.voteAgainst);
		// Lists 0 and 4 offer a friendship request and lists 1 and 5 offer friend removal. Lists 4
		// and 5 add openGift and put closeChat before cleanHistory.
		return new MediaEntry[][]{Category.toArray(action0), Category.toArray(action1), {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.openChat, UserActionHandler.viewProfile, UserActionHandler.cleanHistory, UserActionHandler.closeChat, UserActionHandler.voteFor, UserActionHandler.voteAgainst}, {UserActionHandler.viewOwnProfile}, Category.toArray(action2), Category.toArray(actions), {UserActionHandler.sendGift, UserActionHandler.sendMessage, UserActionHandler.openGift, UserActionHandler.openChat, UserActionHandler.viewProfile, UserActionHandler.closeChat, UserActionHandler.cleanHistory, UserActionHandler.voteFor, UserActionHandler.voteAgainst}};
	}
}
