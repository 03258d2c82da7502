package unnamed;

import java.io.IOException;

/**
 * Static factories of the common widgets (titles, form rows, buttons, text boxes) and the application's
 * dialogs and prompts (messages, confirmations, paid-service offers).
 */
public final class DialogHelper {

	// strings of the prompts (l10nbase ids)
	private static final int STR_ERROR = 1;
	private static final int STR_NO_CONNECTION = 2;
	private static final int STR_OK = 4;
	private static final int STR_YES = 5;
	private static final int STR_NO = 6;
	private static final int STR_SELECT = 9;
	private static final int STR_WRITE = 11;
	private static final int STR_NOTE = 12;
	private static final int STR_SEND = 14;
	private static final int STR_USER_AGREEMENT = 59;
	private static final int STR_LOGOUT_CONFIRM = 129;
	private static final int STR_LOADING = 141;
	private static final int STR_VOTE_WALLET = 212;
	private static final int STR_PACK_WALLET = 213;
	private static final int STR_REMOVE_FRIEND = 221;
	private static final int STR_CANCEL_REQUEST = 222;
	private static final int STR_REMOVE_FELLOW = 223;
	private static final int STR_USER_DELETED = 224;
	private static final int STR_WAIT = 300;
	private static final int STR_VOTE_SMS = 409;
	private static final int STR_PACK_SMS = 410;
	private static final int STR_UNBLOCK_SMS = 412;
	private static final int STR_UPDATE = 420;
	private static final int STR_DEMO = 465;
	private static final int STR_SERVICE_UNAVAILABLE = 466;
	private static final int STR_PRIVACY_POLICY = 470;
	private static final int STR_LANGUAGE = 548;
	private static final int STR_PACK_FEE = 573;
	private static final int STR_VOTE_FEE = 574;
	private static final int STR_UNBLOCK_FEE = 575;
	private static final int STR_DELETE_PROFILE_CONFIRM = 594;
	private static final int STR_PROFILE_DELETED = 597;

	private DialogHelper() {
	}

	private static String text(int id) {
		return MainController.getInstance().getString(id);
	}

	private static void applyStyles(Widget widget, Style normal, Style focused, Style pressed) {
		if (normal != null) {
			widget.setStyle(new Style(normal));
		}
		if (focused != null) {
			widget.setFocusStyle(new Style(focused));
		}
		if (pressed != null) {
			widget.setPressedStyle(new Style(pressed));
		}
	}

	private static int dialogWidth() {
		return Platform.getInstance().getWidth() * 9 / 10;
	}

	// ---------------------------------------------------------------------------------------------
	// widget factories
	// ---------------------------------------------------------------------------------------------

	/** An editable, empty single-line text field. */
	public static BaseItem createEmptyTextBox() {
		BaseItem field = new BaseItem("");
		field.setStyleClass("TextField");
		applyStyles(field, ThemeDefaults.textInputStyle, ThemeDefaults.textInputFocusStyle, ThemeDefaults.textInputPressStyle);
		field.setEditable(true);
		field.setFocusable(true);
		return field;
	}

	/** A read-only block of wrapped text. */
	public static BaseItem createTextBox(String text) {
		BaseItem box = new BaseItem(text);
		box.setStyleClass("TextArea");
		applyStyles(box, ThemeDefaults.spacedTextStyle, null, null);
		box.setEditable(false);
		box.setWrapping(true);
		box.setFocusable(false);
		return box;
	}

	/** A push button. */
	public static BaseScreen createButton(String label) {
		BaseScreen button = new BaseScreen(label);
		button.setStyleClass("Button");
		applyStyles(button, ThemeDefaults.gradientButtonStyle, ThemeDefaults.gradientButtonFocusStyle,
				ThemeDefaults.gradientButtonPressStyle);
		button.setFocusable(true);
		return button;
	}

	/** The language selector of the registration and settings pages (see {@link Config#languages}). */
	public static ChoiceScreen createChoiceList(ProgressListener listener) {
		ChoiceScreen choice = new ChoiceScreen(text(STR_LANGUAGE), text(STR_SELECT), Config.languages);
		String current = Storage.getInstance().get("user.", "selectedLanguage");
		if (current == null || "_auto".equals(current)) {
			current = MainController.getInstance().getLocale();
		}
		for (int i = 0; i < Config.languages.size(); i++) {
			if (Config.getLanguageCode((String) Config.languages.elementAt(i)).equals(current)) {
				choice.selectIndex(i);
				break;
			}
		}
		choice.addChangeListener(listener);
		applyStyles(choice, ThemeDefaults.comboStyle, ThemeDefaults.comboFocusStyle, null);
		return choice;
	}

	/** The title of a page: string id, formatted with the arguments when there are some. */
	public static ScrollingLabel createPageTitle(int titleId, String[] args) {
		String title = (args == null) ? text(titleId) : MainController.getInstance().getFormattedString(titleId, args);
		ScrollingLabel label = new ScrollingLabel(title);
		label.setStyleClass("PageTitle");
		applyStyles(label, ThemeDefaults.grayHeaderStyle, null, null);
		label.setFocusable(false);
		return label;
	}

	/** The header of a section of a list. */
	public static ScrollingLabel createSectionHeader(String title) {
		ScrollingLabel label = new ScrollingLabel(title);
		label.setStyleClass("SectionHeader");
		applyStyles(label, ThemeDefaults.sectionHeaderStyle, null, null);
		label.setFocusable(false);
		return label;
	}

	/** A section header like createSectionHeader's whose text wraps in its row (a title longer than a small screen). */
	public static RichText createWrappedSectionHeader(String title) {
		RichText text = new RichText();
		text.appendText(title);
		applyStyles(text, ThemeDefaults.sectionHeaderStyle, null, null);
		text.getStyle().setTextAlignment(1);
		text.setFocusable(false);
		return text;
	}

	/** An empty page title, its text is set later. */
	public static ScrollingLabel createHeader() {
		ScrollingLabel label = new ScrollingLabel(" ");
		label.setStyleClass("PageTitle");
		applyStyles(label, ThemeDefaults.headingStyle, null, null);
		label.setFocusable(false);
		return label;
	}

	/** The presence icon next to a user's name (online / offline icon set later). */
	public static ScrollingLabel createPresenceIcon() {
		ScrollingLabel label = new ScrollingLabel(IconRegistry.getIcon(3));
		label.setStyleClass("StatusIcon");
		applyStyles(label, ThemeDefaults.iconStyle, null, null);
		label.setFocusable(false);
		return label;
	}

	/** The own photo button of the status areas (opens the photo prompt). */
	public static BaseScreen createPhotoButton() {
		BaseScreen button = new BaseScreen(IconRegistry.getIcon(47));
		button.setStyleClass("StatusButton");
		applyStyles(button, ThemeDefaults.iconStyle, ThemeDefaults.iconFocusStyle, ThemeDefaults.iconAltStyle);
		button.setFocusable(true);
		return button;
	}

	/** A full-width link row of a list (invite buttons and the like). */
	public static WidgetContainer createLinkRow(String label) {
		FlowLayout layout = new FlowLayout((byte) 0);
		layout.centerHorizontally();
		layout.centerVertically();
		WidgetContainer row = new WidgetContainer(layout);
		row.setStyleClass("LinkRow");
		applyStyles(row, ThemeDefaults.greenBannerStyle, ThemeDefaults.greenBannerFocusStyle, null);
		ScrollingLabel link = new ScrollingLabel(label);
		applyStyles(link, ThemeDefaults.linkStyle, null, null);
		link.setFocusable(false);
		row.addChild(link);
		row.setFocusable(true);
		return row;
	}

	/** A multi-line text of the given width (0: the whole screen). */
	public static Widget createTextBlock(String text, int width) {
		RichText block = new RichText(0, width > 0 ? width : Platform.getInstance().getWidth());
		block.appendText(text);
		applyStyles(block, ThemeDefaults.indentedTextStyle, null, null);
		return block;
	}

	/** The "loading" row of the paged lists and previews. */
	public static Widget createLoadingRow() {
		FlowLayout layout = new FlowLayout((byte) 0);
		layout.centerHorizontally();
		layout.centerVertically();
		WidgetContainer row = new WidgetContainer(layout);
		row.addChild(new ProgressBar(3));
		ScrollingLabel label = new ScrollingLabel(text(STR_LOADING));
		applyStyles(label, ThemeDefaults.hintStyle, null, null);
		row.addChild(label);
		return row;
	}

	/**
	 * A form row: a caption over a field.
	 * @param alternate use the alternate row background (rows alternate)
	 * @param width width of the field (0: as wide as it wants)
	 */
	public static WidgetContainer createLabeledRow(ScrollingLabel caption, Widget field, boolean alternate, int width) {
		WidgetContainer row = new WidgetContainer(new BoxLayoutManager(2));
		row.setStyleClass(alternate ? "FormRowAlt" : "FormRow");
		applyStyles(row, alternate ? ThemeDefaults.separatedRowStyle : ThemeDefaults.rowStyle, null, null);
		if (caption != null) {
			caption.setFocusable(false);
			row.addChild(caption);
		}
		if (width > 0) {
			field.setFixedWidth(width);
		}
		row.addChild(field);
		return row;
	}

	public static WidgetContainer createFormItem(String caption, Widget field, boolean alternate, int width) {
		ScrollingLabel label = null;
		if (!MessageFormatter.isEmpty(caption)) {
			label = new ScrollingLabel(caption);
			applyStyles(label, ThemeDefaults.transparentTextStyle, null, null);
		}
		return createLabeledRow(label, field, alternate, width);
	}

	public static WidgetContainer createFormItem(String caption, Widget field, boolean alternate) {
		return createFormItem(caption, field, alternate, 0);
	}

	/** A form row holding a check box. */
	public static WidgetContainer createRow(CheckBox box, boolean alternate) {
		return createLabeledRow(null, box, alternate, 0);
	}

	/** The secondary ("No") command of the paid-service confirmations: it only closes the dialog. */
	public static CellItem createNoCommand() {
		return new CellItem(STR_NO, 1);
	}

	/** The big image of a gift, when it is loaded. */
	public static Image2 getGiftImage(Long giftId) {
		return DataManager.getInstance().getPhoto((byte) 9, giftId);
	}

	/** The vote buttons of a profile on low-end handsets: shown only, the votes are in the menu. */
	public static void makeShowOnly(BaseScreen button) {
		button.setFocusable(false);
	}

	/** The message composer for a chat with the user. */
	public static TextEditorBox createMessageComposer(User user) {
		TextEditorBox editor = new TextEditorBox(text(STR_WRITE), null, PhoneValidator.maxLength(7));
		editor.setAcceptLabel(text(STR_SEND));
		editor.addSmilesCommand();
		editor.setStickerTarget(user);
		if (Config.getBoolean("photo-message.enabled", true)) {
			editor.setPhotoTarget(user);
		}
		editor.setListener(new MessageComposer(user));
		return editor;
	}

	// ---------------------------------------------------------------------------------------------
	// forms and dialogs
	// ---------------------------------------------------------------------------------------------

	/** A wait form: the text, a progress indicator and the commands (null: none). Not shown yet. */
	public static BaseScreen2 createWaitForm(String message, CellItem[] commands) {
		return new MessageForm(new Widget[] { createTextBox(message), new ProgressBar(2) }, commands);
	}

	/** A progress form made of the given text and progress bar. Not shown yet. */
	public static BaseScreen2 createProgressForm(BaseItem message, CellItem[] commands, ProgressBar progress) {
		return new MessageForm(new Widget[] { message, progress }, commands);
	}

	/** Shows a form over the current screen (on the event thread); disposing it before that cancels the showing. */
	public static void showScreen(BaseScreen2 form, boolean reserved) {
		MainController.addListener(form);
		new ShowScreenTask(form);
	}

	public static BaseScreen2 showDialog(String message, CellItem[] commands) {
		return showDialog(message, null, commands);
	}

	/** A message with commands, with the user's picture when a user is given. Returns the dialog, already shown. */
	public static BaseScreen2 showDialog(String message, User user, CellItem[] commands) {
		ScrollingLabel picture = null;
		if (user != null) {
			Image2 photo = DataManager.getInstance().getPhoto((byte) 11, user.getPhotoId());
			if (photo == null) {
				photo = IconRegistry.getIcon(user.isMale() ? 0 : 1);
			}
			picture = new ScrollingLabel(photo);
			picture.setText(user.getName());
			picture.setFocusable(false);
		}
		BaseScreen2 dialog = new MessageForm(new Widget[] { picture, createTextBox(message) }, commands);
		showScreen(dialog, false);
		return dialog;
	}

	public static void showMessage(String message) {
		showDialog(message, null, new CellItem[] { MenuListener.getNoopAction() });
	}

	public static void showMessageById(int id) {
		showMessage(text(id));
	}

	/** A received gift: its picture (updated when it arrives), the sender and the text. */
	public static void showGift(DialogEntry gift) {
		Image2 image = getGiftImage(gift.id);
		ScrollingLabel picture = new ScrollingLabel(image != null ? image : IconRegistry.getIcon(39));
		picture.setFocusable(false);
		StringBuffer sb = new StringBuffer();
		if (gift.user != null) {
			sb.append(gift.user.getName());
		}
		if (!MessageFormatter.isEmpty(gift.text)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(gift.text);
		}
		MessageForm form = new MessageForm(new Widget[] { picture, createTextBox(sb.toString()) },
				new CellItem[] { MenuListener.getNoopAction() });
		if (image == null) {
			form.listen(23, new ChangeListener(gift, picture));
		}
		showScreen(form, false);
	}

	/** Writing a note to a device met nearby. */
	public static void showNoteEditor(SyncSource device) {
		TextEditorBox editor = new TextEditorBox(text(STR_NOTE), null, PhoneValidator.maxLength(4));
		editor.setAcceptLabel(text(STR_SEND));
		editor.addSmilesCommand();
		editor.setListener(new TextEntryListener(device));
		new ShowScreenTask(editor);
	}

	/** The request timed out or the connection failed. */
	public static void showNoConnection() {
		showMessage(text(STR_NO_CONNECTION));
	}

	/** The server answered with an unexpected error. */
	public static void showError() {
		showMessage(text(STR_ERROR));
	}

	/** The other user has deleted the profile. */
	public static void showDeleteNotice() {
		showMessage(text(STR_USER_DELETED));
	}

	/** A paid service is not offered: notice with the privacy policy link. */
	public static void showServiceUnavailable() {
		showDialog(text(STR_SERVICE_UNAVAILABLE), new CellItem[] { MenuListener.getNoopAction(),
				new CellItem(STR_PRIVACY_POLICY, 1, new Prompt(Prompt.LINK, MainController.getPrivacyUrl())) });
	}

	/** The server cannot be reached (or the connection is not allowed): the application closes. */
	public static void showServerUnreachable() {
		showDialog(text(546), new CellItem[] { MenuListener.getHomeAction() });
	}

	/** The profile deletion was confirmed: the application closes. */
	public static void showProfileDeleted() {
		showDialog(text(STR_PROFILE_DELETED), new CellItem[] { MenuListener.getHomeAction() });
	}

	/** Confirmation of the profile deletion (request 140). */
	public static void confirmDeleteProfile() {
		showDialog(text(STR_DELETE_PROFILE_CONFIRM), new CellItem[] {
				new CellItem(STR_YES, 0, new Prompt(Prompt.DELETE_PROFILE, null)), new CellItem(STR_NO, 1) });
	}

	/** A message with a link to the user agreement. */
	public static void showAgreementNotice(String message) {
		showDialog(message, new CellItem[] { MenuListener.getNoopAction(),
				new CellItem(STR_USER_AGREEMENT, 1, new Prompt(Prompt.LINK, MainController.getUaUrl())) });
	}

	/**
	 * A new version: "Yes" opens the download (and closes the application).
	 * @param required "No" closes the application as well
	 */
	public static void showUpdateOffer(String message, boolean required) {
		Prompt prompt = new Prompt(Prompt.UPDATE, null);
		prompt.required = required;
		if (required && MainController.getInstance().view == null) { // the start stops here: the view shows the question
			MainController.getInstance().startMain();
		}
		showDialog(message, new CellItem[] { new CellItem(STR_YES, 0, prompt), new CellItem(STR_NO, 1, prompt) });
	}

	/** Leaving the application from the menu: with an update available the user may get it first. */
	public static void confirmExit() {
		if (MainController.updateAvailable) {
			showUpdateOffer(MainController.getInstance().getFormattedString(STR_UPDATE, new String[] { MainController.latestVersion }), true);
			return;
		}
		Prompt prompt = new Prompt(Prompt.EXIT, null);
		showDialog(text(STR_LOGOUT_CONFIRM), new CellItem[] { new CellItem(STR_YES, 0, prompt), new CellItem(STR_NO, 1) });
	}

	/** A paid service is not available from this operator. */
	public static void showFeeWarning(int messageId, PaidServiceInfo service) {
		showMessage(MainController.getInstance().getFormattedString(messageId,
				new String[] { service.detail, service.title, service.extra, String.valueOf(service.limit) }));
	}

	/** The own photo: choose a new one, or, when photos are blocked, the paid unblock offer (service "b"). */
	public static void changePhoto() {
		Conversation self = DataManager.getInstance().getCurrentUser();
		if (self != null && self.isPhotoAllowed()) {
			new ShowScreenTask(new PhotoChooserScreen("photo-choose", new PhotoUploader()));
			return;
		}
		PaidServiceInfo service = PaidServiceInfo.lookup("b");
		if (service == null) {
			showServiceUnavailable();
			return;
		}
		if (MainController.isDemo()) {
			showMessageById(STR_DEMO);
			return;
		}
		if (!service.isAvailable()) {
			showFeeWarning(STR_UNBLOCK_FEE, service);
			return;
		}
		Prompt prompt = new Prompt(Prompt.UNBLOCK, service);
		showDialog(smsOffer(STR_UNBLOCK_SMS, service), null, new CellItem[] { new CellItem(STR_YES, 0, prompt), createNoCommand() });
	}

	/** A paid vote for (up) or against a user: from the coin balance, or by SMS (service "e"). */
	public static void showPayVotePrompt(User user, boolean up) {
		PaidServiceInfo service = PaidServiceInfo.lookup("e");
		if (service == null) {
			showServiceUnavailable();
			return;
		}
		Prompt prompt = new Prompt(Prompt.VOTE, service);
		prompt.user = user;
		prompt.up = up;
		if (DataManager.getInstance().getCurrentUser().getCoins() - service.limit >= 0) {
			showDialog(MainController.getInstance().getFormattedString(STR_VOTE_WALLET, new String[] { String.valueOf(service.limit) }),
					user, new CellItem[] { new CellItem(STR_YES, 0, prompt), new CellItem(STR_NO, 1) });
			return;
		}
		if (MainController.isDemo()) {
			showMessageById(STR_DEMO);
			return;
		}
		if (!service.isAvailable()) {
			showFeeWarning(STR_VOTE_FEE, service);
			return;
		}
		prompt.sms = true;
		showDialog(smsOffer(STR_VOTE_SMS, service), user, new CellItem[] { new CellItem(STR_YES, 0, prompt), createNoCommand() });
	}

	/** Buying an inactive sticker pack: from the coin balance, or by SMS (service "f"). */
	public static void showPaymentPrompt(StickerPack pack) {
		PaidServiceInfo service = PaidServiceInfo.lookup("f");
		if (service == null) {
			showServiceUnavailable();
			return;
		}
		Prompt prompt = new Prompt(Prompt.PACK, service);
		prompt.pack = pack;
		if (DataManager.getInstance().getCurrentUser().getCoins() - service.limit >= 0) {
			showDialog(MainController.getInstance().getFormattedString(STR_PACK_WALLET, new String[] { String.valueOf(service.limit) }),
					new CellItem[] { new CellItem(STR_YES, 0, prompt), new CellItem(STR_NO, 1) });
			return;
		}
		if (MainController.isDemo()) {
			showMessageById(STR_DEMO);
			return;
		}
		if (!service.isAvailable()) {
			showFeeWarning(STR_PACK_FEE, service);
			return;
		}
		prompt.sms = true;
		showDialog(smsOffer(STR_PACK_SMS, service), null, new CellItem[] { new CellItem(STR_YES, 0, prompt), createNoCommand() });
	}

	/**
	 * Removing a friend (friend) or withdrawing one's own friendship request (not friend), after a confirmation.
	 */
	public static void confirmRemoveFriend(User user, boolean friend) {
		Prompt prompt = new Prompt(friend ? Prompt.REMOVE_FRIEND : Prompt.CANCEL_REQUEST, null);
		prompt.user = user;
		showDialog(text(friend ? STR_REMOVE_FRIEND : STR_CANCEL_REQUEST), user,
				new CellItem[] { new CellItem(STR_YES, 0, prompt), new CellItem(STR_NO, 1) });
	}

	/** Removing somebody from the suggested people, after a confirmation. */
	public static void confirmRemoveFellow(ConversationItem row) {
		Prompt prompt = new Prompt(Prompt.REMOVE_FELLOW, null);
		prompt.user = row.item;
		showDialog(text(STR_REMOVE_FELLOW), row.item, new CellItem[] { new CellItem(STR_YES, 0, prompt), new CellItem(STR_NO, 1) });
	}

	private static String smsOffer(int messageId, PaidServiceInfo service) {
		return MainController.getInstance().getFormattedString(messageId,
				new String[] { service.detail, service.title, service.extra, String.valueOf(service.limit) });
	}

	// ---------------------------------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------------------------------

	/** A popup over the screen: a framed column of widgets, centred, with the commands on the soft keys. */
	private static final class MessageForm extends BaseForm {
		private EventSink2 listener;
		private int listenerType;

		MessageForm(Widget[] parts, CellItem[] commands) {
			WidgetContainer body = new WidgetContainer(new BoxLayoutManager(2));
			body.setStyleClass("Dialog");
			applyStyles(body, ThemeDefaults.popupBodyStyle, null, null);
			body.setFixedWidth(dialogWidth());
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] != null) {
					body.addChild(parts[i]);
				}
			}
			FlowLayout layout = new FlowLayout((byte) 0);
			layout.centerHorizontally();
			layout.centerVertically();
			WidgetContainer content = new WidgetContainer(layout);
			content.addChild(body);
			initMenu(content, commands);
		}

		/** Keeps a data listener registered while the form is open. */
		final void listen(int eventType, EventSink2 sink) {
			listener = sink;
			listenerType = eventType;
			DataManager.getInstance().addListener(eventType, sink);
		}

		public final void dispose() {
			super.dispose();
			if (listener != null) {
				DataManager.getInstance().removeListener(listenerType, listener);
				listener = null;
			}
		}
	}

	/** The "yes" (and, for updates, "no") command handler of the prompts. */
	private static final class Prompt implements ResultCallback {
		static final int LINK = 0;
		static final int UPDATE = 1;
		static final int EXIT = 2;
		static final int DELETE_PROFILE = 3;
		static final int VOTE = 4;
		static final int PACK = 5;
		static final int UNBLOCK = 6;
		static final int REMOVE_FRIEND = 7;
		static final int CANCEL_REQUEST = 8;
		static final int REMOVE_FELLOW = 9;

		private final int kind;
		private final Object data;
		User user;
		StickerPack pack;
		boolean up;
		boolean sms;
		boolean required;

		Prompt(int kind, Object data) {
			this.kind = kind;
			this.data = data;
		}

		public final void onResult(ItemHolder holder, CellItem command) {
			MainController controller = MainController.getInstance();
			try {
				switch (kind) {
					case LINK:
						Config.openLink((String) data, false);
						break;
					case UPDATE:
						if (command.slot == 0) {
							String url = Config.getString("update.url", MainController.getAppProperty("MIDlet-Jar-URL"));
							if (url != null) {
								Config.openLink(url, true);
								break;
							}
						}
						if (required) {
							controller.midlet.exit();
						}
						break;
					case EXIT:
						controller.midlet.exit();
						break;
					case DELETE_PROFILE: {
						BaseScreen2 form = createWaitForm(text(STR_WAIT), null);
						showScreen(form, false);
						try {
							controller.network.sendRequest(new Long(140L), new Object[0], new CommandTask(new Long(140L), new Object[] { form }));
						}
						catch (IOException e) {
							form.dispose(); // no answer will close the wait form
							throw e;
						}
						break;
					}
					case VOTE:
						vote();
						break;
					case PACK: {
						PaidServiceInfo service = (PaidServiceInfo) data;
						if (sms) {
							ServerRequests.sendWithTimestamp(pack, service);
						}
						else {
							BaseScreen2 form = createWaitForm(text(STR_WAIT), null);
							showScreen(form, false);
							ServerRequests.sendAndAdjustCounter(pack, service.limit, form);
						}
						break;
					}
					case UNBLOCK: {
						PaidServiceInfo service = (PaidServiceInfo) data;
						ServerRequests.queueAction(service,
								service.baseKey.concat("b").concat(DataManager.getInstance().getCurrentUser().userId.toString()));
						break;
					}
					case REMOVE_FRIEND:
						controller.network.sendRequest(new Long(16L), new Object[] { user.userId }, new CommandTask(new Long(16L)));
						DataManager.getInstance().getCurrentUser().removeMember(user.userId);
						break;
					case CANCEL_REQUEST:
						controller.network.sendRequest(new Long(16L), new Object[] { user.userId }, new CommandTask(new Long(16L)));
						ServerRequests.removeFromQueue(1, user.userId);
						break;
					case REMOVE_FELLOW:
						ServerRequests.sendPairRequest(user.userId, 0);
						ServerRequests.removeFromQueue(0, user.userId);
						break;
					default:
						break;
				}
			}
			catch (IOException e) {
				showNoConnection();
			}
		}

		/** Request 54: the vote, paid from the balance (no time stamp) or by the SMS sent with it. */
		private void vote() throws IOException {
			PaidServiceInfo service = (PaidServiceInfo) data;
			Long timestamp = null;
			if (sms) {
				timestamp = new Long(System.currentTimeMillis());
				ServerRequests.queueAction(service, service.baseKey.concat("e").concat(DataManager.getInstance().getCurrentUser().userId.toString())
						.concat(" ").concat(timestamp.toString()));
				DataManager.getInstance().putPending(timestamp,
						new MessageEntry(user, timestamp.longValue(), false, true, up ? 1 : 2, null));
			}
			Long requestId = new Long(54L);
			MainController.getInstance().network.sendRequest(requestId,
					new Object[] { new Long[] { user.userId, new Long(up ? 1L : 2L) }, timestamp },
					new CommandTask(requestId, new Object[] { user, new Boolean(up) }));
			if (timestamp == null) {
				ServerRequests.updateCounter("e");
			}
		}
	}

	/** Sends the text of the chat composer (request 8) and puts it into the dialog. */
	private static final class MessageComposer implements StringResultListener {
		private final User user;

		MessageComposer(User user) {
			this.user = user;
		}

		public final void onStringResult(TextEditorBox editor, String value) {
			if (MessageFormatter.isBlank(value)) {
				return;
			}
			MessageEntry message = new MessageEntry(user, System.currentTimeMillis(), false, true, 0, value);
			DataManager.getInstance().addMessage(message);
			try {
				Long requestId = new Long(8L);
				MainController.getInstance().network.sendRequest(requestId, new Object[] { user.userId, value },
						new CommandTask(requestId, new Object[] { message }));
			}
			catch (IOException e) {
				showNoConnection();
			}
		}
	}
}
