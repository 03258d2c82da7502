package unnamed;

import java.util.Vector;

public final class EditProfileScreen extends AbstractGameObject implements Keyed, ProgressListener, StringResultListener, EventSink2, ResultCallback, TickListener {
	private BaseItem nameEntry;
	private BaseItem emailEntry;
	private BaseItem phoneEntry;
	private WidgetContainer formPanel;
	private BaseItem addressEntry;
	private TextEditorItem birthdayField;
	private TextEditorItem anniversaryField;
	private DatePickerScreen zoneField;
	private ChoiceScreen genderChoice;
	private ChoiceScreen timezoneChoice;
	private boolean isMale;
	private int zoneId;
	private BaseScreen2 loadingDialog;
	private BaseScreen2 saveDialog;
	private CellItem okCommand;
	private CellItem cancelCommand;
	private boolean[] activeFlag;
	private BaseScreen changePasswordLink;
	private BaseScreen deleteLink;

	public EditProfileScreen() {
		super("EditProfile", new WidgetContainer(new BorderLayout()), false);
	}

	public final void initContent() {
		sprite.addChildWithConstraints((Object) "North", (Widget) DialogHelper.createTitledForm(119, (String[]) null));
		formPanel = new WidgetContainer(new BoxLayoutManager(2));
		sprite.addChildWithConstraints((Object) "Center", (Widget) formPanel);
		User user;
		if ((user = DataManager.getInstance().getCurrentUser()).getScore() == -1) {
			cancelCommand = new CellItem(7, 1, this);
			loadingDialog = DialogHelper.showForm(MainController.getInstance().getString(302), new CellItem[]{cancelCommand});
			DialogHelper.showScreen(loadingDialog, false);

			try {
				activeFlag = new boolean[]{true};
				MainController.getInstance().network.sendRequest(new Long(31L), new Object[]{user.userId},
						new CommandTask(new Long(31L), new Object[]{user, activeFlag, loadingDialog}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.populateForm();
		}

	}

	public final void onHide() {
		super.onHide();
		if (this.activeFlag != null) {
			this.activeFlag[0] = false;
		}

	}

	protected final EventSink2 createResource() {
		return this;
	}

	protected final int[] createEventIds() {
		return new int[]{18};
	}

	public final void dispatchEvent(int eventId, int first, int second, Object data) {
	}

	public final void dispatchMessage(int eventId, Object data) {
		switch (eventId) {
			case 18:
				User user;
				if (DataManager.getInstance().getCurrentUser().equals(user = (User) data)) {
					formPanel.removeAllChildren();
					this.populateForm();
					if (user.getScore() != -1) {
						sprite.repaint();
						loadingDialog.dispose();
					}
				}
			default:
		}
	}

	private void populateForm() {
		User user = DataManager.getInstance().getCurrentUser();
		formPanel.setExpandY(true);
		nameEntry = DialogHelper.createEmptyTextBox();
		nameEntry.setTitle(MainController.getInstance().getString(38));
		nameEntry.setText(user.getContent());
		nameEntry.setMaxLength(PhoneValidator.maxLength(2));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(38), nameEntry, false));
		emailEntry = DialogHelper.createEmptyTextBox();
		emailEntry.setTitle(MainController.getInstance().getString(287));
		emailEntry.setText(user.getTag());
		emailEntry.setMaxLength(PhoneValidator.maxLength(5));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(287), emailEntry, true));
		phoneEntry = DialogHelper.createEmptyTextBox();
		phoneEntry.setTitle(MainController.getInstance().getString(288));
		phoneEntry.setText(user.getNickname());
		phoneEntry.setMaxLength(PhoneValidator.maxLength(6));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(288), phoneEntry, false));
		Vector genderLabels;
		(genderLabels = new Vector()).addElement(MainController.getInstance().getString(41));
		genderLabels.addElement(MainController.getInstance().getString(42));
		genderChoice = new ChoiceScreen(MainController.getInstance().getString(34), MainController.getInstance().getString(32), genderLabels);
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(289), genderChoice, true));
		zoneField = new DatePickerScreen(user.getColorRgb());
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(36), zoneField, false));
		Vector labels;
		timezoneChoice = new ChoiceScreen(MainController.getInstance().getString(290), MainController.getInstance().getString(32),
				labels = User.getLabels(user.isActive()));
		if (user.getScore() != -1) {
			timezoneChoice.selectIndex(labels.indexOf(User.getLabelText(user.getScore())));
		}

		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(290), timezoneChoice, true));
		genderChoice.selectIndex(user.isActive() ? 0 : 1);
		genderChoice.addChangeListener((ProgressListener) this);
		addressEntry = DialogHelper.createEmptyTextBox();
		addressEntry.setTitle(MainController.getInstance().getString(35));
		addressEntry.setText(user.getTitle());
		addressEntry.setMaxLength(PhoneValidator.maxLength(3));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(35), addressEntry, false));
		TextEditorBox birthdayEditor;
		(birthdayEditor = new TextEditorBox(MainController.getInstance().getString(291), user.getDescription(), PhoneValidator.maxLength(7))).setCommandLabel(MainController.getInstance().getString(4));
		birthdayEditor.setResultListener(this);
		birthdayEditor.initCommands();
		birthdayEditor.initLayout();
		birthdayField = new TextEditorItem(birthdayEditor);
		birthdayField.setText(user.getDescription());
		birthdayField.setLineCount(1);
		birthdayField.disableInput();
		birthdayField.setMaxLength(PhoneValidator.maxLength(7));
		birthdayField.applySettings();
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(291), birthdayField, true));
		TextEditorBox anniversaryEditor;
		(anniversaryEditor = new TextEditorBox(MainController.getInstance().getString(292), user.getLocation(), PhoneValidator.maxLength(4))).setCommandLabel(MainController.getInstance().getString(4));
		anniversaryEditor.setResultListener(this);
		anniversaryEditor.initCommands();
		anniversaryEditor.initLayout();
		anniversaryField = new TextEditorItem(anniversaryEditor);
		anniversaryField.setText(user.getLocation());
		anniversaryField.disableInput();
		anniversaryField.setMaxLength(PhoneValidator.maxLength(4));
		anniversaryField.applySettings();
		anniversaryField.setLineCount(1);
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(292), anniversaryField, false));
		int passwordChangeable = (int) DataManager.getInstance().getCurrentUser().peerId.longValue() == 5 ? 1 : 0;
		if (Config.getBoolean("password-change.enabled", true) && passwordChangeable != 0) {
			WidgetContainer buttonRow;
			(buttonRow = new WidgetContainer(new FlowLayout())).setStyleClass("MultiLineFormButtonContainer");
			buttonRow.setStyle(new Style(ThemeDefaults.spinnerStyle));
			buttonRow.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));
			buttonRow.setPressedStyle(new Style(ThemeDefaults.spinnerFocusStyle));
			changePasswordLink = new BaseScreen(MainController.getInstance().getString(532));
			changePasswordLink.setStyleClass("Link");
			changePasswordLink.setStyle(new Style(ThemeDefaults.linkStyle));
			changePasswordLink.setFocusStyle(new Style(ThemeDefaults.rowFocusStyle));
			changePasswordLink.setPressedStyle(new Style(ThemeDefaults.rowPressStyle));
			changePasswordLink.setListener(this);
			buttonRow.addChild(changePasswordLink);
			buttonRow.setParent(changePasswordLink);
			formPanel.addChild(buttonRow);
		}

		if (Config.getBoolean("delete-profile.enabled", false)) {
			WidgetContainer buttonRow;
			(buttonRow = new WidgetContainer(new FlowLayout())).setStyleClass("MultiLineFormButtonContainer");
			buttonRow.setStyle(new Style(ThemeDefaults.spinnerStyle));
			buttonRow.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));
			buttonRow.setPressedStyle(new Style(ThemeDefaults.spinnerFocusStyle));
			deleteLink = DialogHelper.createList(MainController.getInstance().getString(593));
			deleteLink.setListener(this);
			buttonRow.addChild(deleteLink);
			buttonRow.setParent(deleteLink);
			formPanel.addChild(buttonRow);
		}

	}

	public final void onStringResult(TextEditorBox editor, String text) {
		if (editor.equals(birthdayField.getEditor())) {
			birthdayField.setText(text);
		}

		if (editor.equals(anniversaryField.getEditor())) {
			anniversaryField.setText(text);
		}

	}

	protected final int getSlot() {
		return 119;
	}

	public final Widget getParent() {
		return nameEntry != null ? nameEntry.getFocusWidget() : null;
	}

	public final CellItem[] getLinks() {
		okCommand = new CellItem(21, 0, 1, this, (byte) 0);
		cancelCommand = new CellItem(7, 1, this);
		CellItem[] commands = new CellItem[]{okCommand, cancelCommand};
		return commands;
	}

	public final void update(ItemHolder event) {
		if (event.getEnd() <= 0 || event.getEnd() >= nameEntry.getY() + nameEntry.getHeight()) {
			if (event.getPayload().equals(changePasswordLink)) {
				new ShowScreenTask(new PasswordChangeScreen("EditProfile"));
				return;
			}

			if (event.getTarget().equals(deleteLink)) {
				ActionHandle handle = MainController.getInstance().network.getTracer().begin(MainController.ACTION_STAT);
				MainController.getInstance().network.getTracer().end(handle, "delete-profile-button");
				DialogHelper.showErrorDialog();
			} else {
				super.update(event);
			}

		} else {
			this.restartAnimation();
		}
	}

	public final void onResult(ItemHolder event, CellItem command) {
		if (command == cancelCommand) {
			if (loadingDialog != null) {
				loadingDialog.dispose();
			}

			this.resetFinished();
			MainController.getInstance().view.popScreens(1);
		} else {
			if (DataManager.getInstance().getCurrentUser().getScore() != -1) {
				if (!PhoneValidator.validate(2, nameEntry) || !PhoneValidator.validate(11, zoneField) || !PhoneValidator.validate(3, addressEntry)) {
					return;
				}

				saveDialog = DialogHelper.showForm(MainController.getInstance().getString(293), null);

				try {
					this.isMale = this.genderChoice.getSelectedIndex() == 0;
					this.zoneId = User.getLabelIndex((String) this.timezoneChoice.getSelectedItem());
					int[] date = this.zoneField.getDate();
					Object[] request = new Object[]{new Long[]{new Long((long) date[0]), new Long((long) date[1]),
							new Long((long) date[2]), new Long((long) this.zoneId)},
							new String[]{this.nameEntry.getText(), this.emailEntry.getText(), this.phoneEntry.getText(), this.addressEntry.getText(),
									this.birthdayField.getText(), this.anniversaryField.getText()}, new Boolean(this.isMale)};
					MainController.getInstance().network.sendRequest(new Long(32L), request, this);
					DialogHelper.showScreen(saveDialog, false);
					return;
				} catch (Throwable e) {
					saveDialog.dispose();
					e.printStackTrace();
					showError();
				}
			}

		}
	}

	public final void onTimeout() {
		saveDialog.dispose();
		showError();
	}

	public final void onMessage(Long requestId, Object[] result) {
		saveDialog.dispose();
		if (((Boolean) result[0]).booleanValue()) {
			MainController.getInstance().view.popScreens(1);
			User user;
			(user = DataManager.getInstance().getCurrentUser()).setContent(this.nameEntry.getText());
			user.setTag(this.emailEntry.getText());
			user.setNickname(this.phoneEntry.getText());
			user.setTitle(this.addressEntry.getText());
			user.setDescription(this.birthdayField.getText());
			user.setLocation(this.anniversaryField.getText());
			user.setActive(this.isMale);
			int[] date;
			user.setColorRgb(date = this.zoneField.getDate());
			user.setRank(Config.rankOf(date));
			user.setScore(this.zoneId);
			DataManager.getInstance().notifyListener(18, user);
		} else {
			saveDialog.dispose();
			showError();
		}
	}

	public final void onError(long time) {
		saveDialog.dispose();
		showError();
	}

	private static void showError() {
		CellItem[] commands = new CellItem[]{MenuListener.getNoopAction()};
		DialogHelper.showDialog(MainController.getInstance().getString(294), commands);
	}

	public final void onProgress(int current, int total) {
		int selected;
		if ((selected = this.timezoneChoice.getSelectedIndex()) == -1) {
			selected = 0;
		}

		boolean male = this.genderChoice.getSelectedIndex() == 0;
		ItemList items = new ItemList();
		Vector labels = User.getLabels(male);

		for (int index = 0; index < labels.size(); ++index) {
			Object label = labels.elementAt(index);
			items.add(label);
		}

		items.setSelectedIndex(selected);
		this.timezoneChoice.setItems(items);
		((Widget) this.timezoneChoice).repaint();
	}
}
