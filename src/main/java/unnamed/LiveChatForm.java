package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class LiveChatForm extends ChunkedLoader implements StringResultListener, ResultCallback {
	private static final String commonChatName;
	private static final String homeChatName;
	private static final String customChatName;
	private final Tracer preferences;
	private final ContactInfo account;
	private final int walletIndex;
	private String walletId;
	private CellItem[] confirmButtons;
	private String pendingMessage;

	public LiveChatForm(ContactInfo account, String title) {
		super(title);
		this.preferences = MainController.getInstance().network.getTracer();
		this.account = account;
		this.walletIndex = RegionManager.getPriority(account.name);
		RegionManager.getInstance();
		this.walletId = RegionManager.resolveWalletId(account, this.walletIndex);
	}

	public static String chatNameFor(ContactInfo contact) {
		switch (RegionManager.getPriority(contact.name)) {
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
		(itemList = new ItemList()).add(0, this.walletIndex);
		this.limit += itemList.size();
		return itemList;
	}

	public final void initLayout() {
		super.initLayout();
		this.menu.load(LayoutItem.class, LayoutItem.getStyleTable());
		if (!RegionManager.getInstance().isRegionListed(this.account.name)) {
			this.reloadMessages();
		}

	}

	protected final int[] createEventIds() {
		return new int[]{18, 20};
	}

	protected final EventSink2 createResource() {
		return this.selectionModel;
	}

	protected final int getSlot() {
		return 347;
	}

	protected final String[] getTags() {
		RegionManager.getInstance();
		PaidServiceInfo paid;
		return (paid = PaidServiceInfo.lookup(RegionManager.resolveWalletId(this.account, this.walletIndex))) != null ? new String[]{MessageFormatter.formatCount(paid.limit)} : new String[]{""};
	}

	protected final boolean canShowMenu(Category category, boolean flag) {
		return ContentPanel.handleLink((Sticker) category, flag, true);
	}

	public final CellItem[] getLinks() {
		CellItem[] links;
		CellItem[] result = new CellItem[(links = super.getLinks()).length + 1];
		int code;
		if (!RegionManager.getInstance().isRegionListed(this.account.name)) {
			code = 9;
		} else {
			code = 12;
		}

		result[0] = new CellItem(code, 0, 1, this, (byte) 0);
		result[1] = links[0];
		return result;
	}

	public final void onStringResult(TextEditorBox editor, String message) {
		if (message != null && message.length() != 0) {
			PaidServiceInfo paid;
			if ((paid = PaidServiceInfo.lookup(this.walletId)) == null) {
				DialogHelper.showPrivacyNotice();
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
				if (this.confirmButtons == null) {
					this.confirmButtons = new CellItem[2];
					this.confirmButtons[0] = new CellItem(5, 0, 1, this, (byte) 0);
					this.confirmButtons[1] = DialogHelper.createNextCommand();
				}

				DialogHelper.showDialog(MainController.getInstance().getFormattedString(408, new String[]{paid.detail, paid.title, paid.extra, String.valueOf(paid.limit)}), null, this.confirmButtons);
				this.restartLoading();
			} else {
				this.preferences.end(this.preferences.begin(MainController.PAYMENT_STAT), "broadcast-wallet");

				try {
					MainController.getInstance().network.sendRequest(new Long(55L), new Object[]{new String[]{this.account.name, message}, null}, new CommandTask());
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
			if (!RegionManager.getInstance().isRegionListed(this.account.name)) {
				return;
			}

			Vector queued;
			Long lastId;
			if ((queued = DataManager.getQueue(this.walletIndex)).size() > 0) {
				lastId = ((LayoutItem) queued.elementAt(queued.size() - 1)).itemId;
			} else {
				lastId = null;
			}

			MainController.getInstance().network.sendRequest(new Long(27L), new Object[]{new Long((long) this.chunkSize), this.account.name, lastId}, this);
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
		LayoutItem[] holders = new LayoutItem[(entries = (DataList[]) params[1]).length];

		for (int i = 0; i < entries.length; i++) {
			holders[i] = Widget2.readComment(entries[i]);
		}

		DataManager.getInstance().enqueueAll(this.walletIndex, holders);
		if (this.enabled) {
			this.enabled = DataManager.getQueue(this.walletIndex).size() < getChunkSize();
		}

	}

	public final void register() {
		super.register();
		this.restartLoading();
	}

	public final int getFrameDelay(int index) {
		if (index == this.walletIndex) {
			return getChunkSize();
		} else {
			return super.getFrameDelay(index);
		}
	}

	private static int getChunkSize() {
		return Config.getInt("chunk.size", 10) * (Config.isLargeDevice() ? 5 : 3);
	}

	public final void onResult(ItemHolder holder, CellItem action) {
		if (this.confirmButtons != null && action == this.confirmButtons[0]) {
			Long now = new Long(System.currentTimeMillis());
			PaidServiceInfo paid;
			String text = (paid = PaidServiceInfo.lookup(this.walletId)).baseKey.concat(paid.kind).concat(DataManager.getInstance().getCurrentUser().userId.toString()).concat(" ").concat(now.toString());
			ServerRequests.queueAction(paid, text);

			try {
				MainController.getInstance().network.sendRequest(new Long(55L), new Object[]{new String[]{this.account.name, this.pendingMessage}, now});
			} catch (IOException e) {
			}

			this.restartLoading();
		} else {
			Config.logEvent("sendLiveChatMessage");
			long remaining;
			if ((remaining = DataManager.getInstance().getCurrentUser().getMutedUntil() - System.currentTimeMillis()) <= 0L) {
				if (!RegionManager.getInstance().isRegionListed(this.account.name)) {
					new ShowScreenTask(new SettingsScreen(true));
				} else {
					LiveChatForm self;
					if (!RegionManager.getInstance().isRegionListed((self = this).account.name)) {
						RegionManager.getInstance().fetchRegion(self.account);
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
					DialogHelper.showCallPrompt(text);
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
