/*
 * Shows a live chat room whose messages are kept in a data queue chosen by the room name, loaded
 * in chunks by request 27 and stored through applyParams. Sending is paid. onStringResult checks
 * the room's paid service against the user's balance, then either sends request 55 directly or
 * keeps the message and asks for confirmation. onResult completes that confirmation by queueing
 * the payment and sending with a timestamp. Its other path checks a mute cooldown and opens either
 * the settings screen or the message editor, which calls back into onStringResult.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class LiveChatForm extends ChunkedLoader implements StringResultListener, ResultCallback {
	private static final String commonChatName;
	private static final String homeChatName;
	private static final String customChatName;
	private final Tracer tracer;
	private final ContactInfo room;
	/**
	 * Queue id for this room's messages. It is also the first list entry and part of the paid
	 * service lookup.
	 */
	private final int roomQueue;
	/**
	 * Key used to look up the room's paid service.
	 */
	private String walletId;
	private CellItem[] confirmButtons;
	/**
	 * Message held while the paid confirmation dialog is open; onResult sends it once confirmed.
	 */
	private String pendingMessage;

	public LiveChatForm(ContactInfo room, String title) {
		super(title);
		this.tracer = MainController.getInstance().network.getTracer();
		this.room = room;
		this.roomQueue = RegionManager.getRoomQueue(room.name);
		RegionManager.getInstance();
		this.walletId = RegionManager.resolveWalletId(room, this.roomQueue);
	}

	public static String chatNameFor(ContactInfo contact) {
		// Queue 8 maps to the common chat name, queue 9 to the home chat, and any other queue to
		// custom.
		switch (RegionManager.getRoomQueue(contact.name)) {
			case 8:
				return commonChatName;
			case 9:
				return homeChatName;
			default:
				return customChatName;
		}
	}

	public final ItemList createSelectionModel() {
		ItemList itemList;
		(itemList = new ItemList()).add(0, this.roomQueue);
		this.limit += itemList.size();
		return itemList;
	}

	public final void initLayout() {
		super.initLayout();
		this.menu.load(LayoutItem.class, LayoutItem.getStyleTable());
		// Rooms not yet listed in RegionManager reload their messages at once. Listed rooms are
		// paged in onThreshold.
		if (!RegionManager.getInstance().isRegionListed(this.room.name)) {
			this.reloadMessages();
		}

	}

	protected final int[] createEventIds() {
		return new int[]{18, 20};
	}

	protected final EventSink2 createEventSink() {
		return this.selectionModel;
	}

	protected final int getSlot() {
		return 347;
	}

	protected final String[] getTags() {
		RegionManager.getInstance();
		PaidServiceInfo paid;
		// The tag is the formatted price of the room's paid service, or an empty string when there
		// is none.
		return (paid = PaidServiceInfo.lookup(RegionManager.resolveWalletId(this.room, this.roomQueue))) != null ? new String[]{MessageFormatter.formatCount(paid.limit)} : new String[]{""};
	}

	protected final boolean handleRow(Category category, boolean onIcon) {
		return ContentPanel.handleLink((Sticker) category, onIcon, true);
	}

	public final CellItem[] getLinks() {
		CellItem[] links;
		CellItem[] result = new CellItem[(links = super.getLinks()).length + 1];
		int titleId;
		// The added first link uses title 9 for unlisted rooms and 12 for listed ones. It is
		// followed only by the first inherited link.
		if (!RegionManager.getInstance().isRegionListed(this.room.name)) {
			titleId = 9;
		} else {
			titleId = 12;
		}

		result[0] = new CellItem(titleId, 0, 1, this, (byte) 0);
		result[1] = links[0];
		return result;
	}

	public final void onStringResult(TextEditorBox editor, String message) {
		// Null or empty text is ignored. Without paid service info, the service is reported
		// unavailable.
		if (message != null && message.length() != 0) {
			PaidServiceInfo paid;
			if ((paid = PaidServiceInfo.lookup(this.walletId)) == null) {
				DialogHelper.showServiceUnavailable();
			} else if (DataManager.getInstance().getCurrentUser().getBalance() - paid.limit < 0) {
				if (MainController.isDemo()) {
					DialogHelper.showMessageById(465);
					return;
				}

				if (!paid.isAvailable()) {
					DialogHelper.showFeeWarning(572, paid);
					return;
				}

				// not enough coins: keep the message and ask for a paid confirmation
				this.pendingMessage = message;
				// The two dialog buttons are created once and reused; onResult recognises
				// confirmation by identity with the first one.
				if (this.confirmButtons == null) {
					this.confirmButtons = new CellItem[2];
					this.confirmButtons[0] = new CellItem(5, 0, 1, this, (byte) 0);
					this.confirmButtons[1] = DialogHelper.createNoCommand();
				}

				DialogHelper.showDialog(MainController.getInstance().getFormattedString(408, new String[]{paid.detail, paid.title, paid.extra, String.valueOf(paid.limit)}), null, this.confirmButtons);
				this.restartLoading();
			} else {
				// With enough balance, the payment is traced, the message is sent without a
				// timestamp and the wallet counter is updated.
				this.tracer.end(this.tracer.begin(MainController.PAYMENT_STAT), "broadcast-wallet");

				try {
					MainController.getInstance().network.sendRequest(new Long(55L), new Object[]{new String[]{this.room.name, message}, null}, new CommandTask());
					ServerRequests.updateCounter(this.walletId);
					this.restartLoading();
					return;
				} catch (IOException e) {
				}
			}

		}
	}

	protected final void onThreshold() {
		try {
			// Paging requests are sent only for listed rooms.
			if (!RegionManager.getInstance().isRegionListed(this.room.name)) {
				return;
			}

			Vector queued;
			Long lastId;
			// The id of the last queued message is the paging cursor; null when the queue is
			// empty.
			if ((queued = DataManager.getQueue(this.roomQueue)).size() > 0) {
				lastId = ((LayoutItem) queued.elementAt(queued.size() - 1)).itemId;
			} else {
				lastId = null;
			}

			MainController.getInstance().network.sendRequest(new Long(27L), new Object[]{new Long((long) this.chunkSize), this.room.name, lastId}, this);
			return;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected final boolean hasRoom() {
		return false;
	}

	protected final void applyParams(Object[] params) {
		super.applyParams(params);
		DataList[] entries;
		// params[1] holds the returned entries. Each is converted to a comment item before being
		// queued.
		LayoutItem[] holders = new LayoutItem[(entries = (DataList[]) params[1]).length];

		for (int i = 0; i < entries.length; i++) {
			holders[i] = Widget2.readComment(entries[i]);
		}

		DataManager.getInstance().enqueueAll(this.roomQueue, holders);
		// Once the queue reaches getChunkSize, hasMore turns false and paging stops.
		if (this.hasMore) {
			this.hasMore = DataManager.getQueue(this.roomQueue).size() < getChunkSize();
		}

	}

	public final void register() {
		super.register();
		this.restartLoading();
	}

	public final int getQueueLimit(int index) {
		if (index == this.roomQueue) {
			return getChunkSize();
		} else {
			return super.getQueueLimit(index);
		}
	}

	private static int getChunkSize() {
		// Example: the default chunk.size of 10 gives 50 on a large device and 30 otherwise.
		return Config.getInt("chunk.size", 10) * (Config.isLargeDevice() ? 5 : 3);
	}

	public final void onResult(ItemHolder holder, CellItem action) {
		// On confirmation, the payment text joins the service's base key, its kind, the user id
		// and the timestamp. The same timestamp is sent with the message request.
		if (this.confirmButtons != null && action == this.confirmButtons[0]) {
			Long now = new Long(System.currentTimeMillis());
			PaidServiceInfo paid;
			String text = (paid = PaidServiceInfo.lookup(this.walletId)).baseKey.concat(paid.kind).concat(DataManager.getInstance().getCurrentUser().userId.toString()).concat(" ").concat(now.toString());
			ServerRequests.queueAction(paid, text);

			try {
				MainController.getInstance().network.sendRequest(new Long(55L), new Object[]{new String[]{this.room.name, this.pendingMessage}, now});
			} catch (IOException e) {
			}

			this.restartLoading();
		} else {
			Config.logEvent("sendLiveChatMessage");
			long remaining;
			// remaining is the mute time left; zero or less means the user may post.
			if ((remaining = DataManager.getInstance().getCurrentUser().getMutedUntil() - System.currentTimeMillis()) <= 0L) {
				if (!RegionManager.getInstance().isRegionListed(this.room.name)) {
					new ShowScreenTask(new SettingsScreen(true));
				} else {
					LiveChatForm self;
					if (!RegionManager.getInstance().isRegionListed((self = this).room.name)) {
						RegionManager.getInstance().addRoom(self.room);
					}

					PaidServiceInfo paid = PaidServiceInfo.lookup(self.walletId);
					TextEditorBox editor;
					(editor = new TextEditorBox(MainController.getInstance().getFormattedString(347, new String[]{paid != null ? MessageFormatter.formatCount(paid.limit) : ""}), (String) null, 140)).setAcceptLabel(MainController.getInstance().getString(348));
					editor.setListener(self);
					editor.addSmilesCommand();
					new ShowScreenTask(editor);
				}

			} else {
				// still in cooldown: tell the user how many minutes are left
				int minutes = (int) (remaining / 60000L) + 1;
				String text = MessageFormatter.substituteArgs(MainController.getInstance().getString(413), new String[]{String.valueOf(minutes), MessageFormatter.selectPluralForm(minutes, 413, 1)});
				if (Config.getString("ua.enable", "false").equals("true")) {
					DialogHelper.showAgreementNotice(text);
				} else {
					DialogHelper.showMessage(text);
				}

			}
		}
	}

	static {
		commonChatName = "LiveChat".concat("Common");
		homeChatName = "LiveChat".concat("Home");
		customChatName = "LiveChat".concat("Custom");
	}
}
