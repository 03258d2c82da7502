/*
 * Edits the signed-in user's profile. initContent builds the form at once from the cached User,
 * unless that user's relationship is still -1. In that case it shows a wait dialog and sends
 * request 31, and dispatchMessage builds the form when event 18 delivers the same user. Saving
 * validates three fields and sends request 32 with this screen as the callback. On a true reply
 * the screen copies the form into the cached User and posts event 18. Changing the gender rebuilds
 * the relationship list, because its labels depend on gender.
 */
package unnamed;

import java.util.Vector;

public final class EditProfileScreen extends AbstractGameObject implements Keyed, ProgressListener, StringResultListener, EventSink2, ResultCallback, TickListener {
	private BaseItem nameEntry;
	private BaseItem firstNameEntry;
	private BaseItem lastNameEntry;
	private WidgetContainer formPanel;
	private BaseItem cityEntry;
	private TextEditorItem aboutField;
	private TextEditorItem interestsField;
	private DatePickerScreen birthDateField;
	private ChoiceScreen genderChoice;
	private ChoiceScreen relationshipChoice;
	/**
	 * Gender captured from the choice when the save request is sent; onMessage applies this
	 * captured value, not the selection at reply time.
	 */
	private boolean isMale;
	/**
	 * Relationship index from User.getLabelIndex, captured together with isMale at send time and
	 * written to the User only on a successful reply.
	 */
	private int relationship;
	/**
	 * Wait dialog used only while request 31 is pending; it is disposed by cancel, or by
	 * dispatchMessage once the relationship is no longer -1.
	 */
	private BaseScreen2 loadingDialog;
	/**
	 * Created anew for each save in onResult; each reply path (onMessage, onTimeout, onError)
	 * disposes it, so those callbacks rely on a save having been started.
	 */
	private BaseScreen2 saveDialog;
	private CellItem okCommand;
	private CellItem cancelCommand;
	/**
	 * One-element array handed by reference to the CommandTask of request 31; onHide sets its
	 * element to false, and this is the only way the screen signals the task after leaving.
	 */
	private boolean[] activeFlag;
	/**
	 * Stays null unless the password-change switch and loginKind allow the link; update then never
	 * matches it.
	 */
	private BaseScreen changePasswordLink;
	/**
	 * Stays null unless the delete-profile switch is on.
	 */
	private BaseScreen deleteLink;

	public EditProfileScreen() {
		super("EditProfile", new WidgetContainer(new BorderLayout()), false);
	}

	public final void initContent() {
		rootPane.addChildWithConstraints("North", DialogHelper.createPageTitle(119, null));
		formPanel = new WidgetContainer(new BoxLayoutManager(2));
		rootPane.addChildWithConstraints("Center", formPanel);
		User user;
		// A relationship of -1 means the form cannot be built yet: it waits for request 31, and
		// otherwise it is built immediately.
		if ((user = DataManager.getInstance().getCurrentUser()).getRelationship() == -1) {
			cancelCommand = new CellItem(7, 1, this);
			// The wait dialog's only command is cancel, which onResult handles by disposing this
			// dialog and popping the screen.
			loadingDialog = DialogHelper.createWaitForm(MainController.getInstance().getString(302), new CellItem[]{cancelCommand});
			DialogHelper.showScreen(loadingDialog, false);

			try {
				// A fresh flag, set to true, for this request; onHide flips it.
				activeFlag = new boolean[]{true};
				// Request 31 carries only the user id. The CommandTask receives the User, the flag
				// and the dialog, and the form is built later, when event 18 arrives.
				MainController.getInstance().network.sendRequest(new Long(31L), new Object[]{user.userId},
						new CommandTask(new Long(31L), new Object[]{user, activeFlag, loadingDialog}));
			} catch (Exception e) {
				// A failed send is only printed; the wait dialog stays up until cancel.
				e.printStackTrace();
			}
		} else {
			this.populateForm();
		}

	}

	public final void onHide() {
		super.onHide();
		// Null unless a profile fetch was started in initContent.
		if (this.activeFlag != null) {
			this.activeFlag[0] = false;
		}

	}

	protected final EventSink2 createEventSink() {
		return this;
	}

	protected final int[] createEventIds() {
		// Subscribes to event 18 only; onMessage posts the same id after a save, so a save also
		// reaches dispatchMessage here.
		return new int[]{18};
	}

	public final void dispatchEvent(int eventId, int first, int second, Object data) {
	}

	public final void dispatchMessage(int eventId, Object data) {
		switch (eventId) {
			case 18:
				User user;
				// Events carrying any other User are ignored; equality is checked against the
				// cached current user.
				if (DataManager.getInstance().getCurrentUser().equals(user = (User) data)) {
					// Cleared first, so rebuilding does not append a second copy of every field.
					formPanel.removeAllChildren();
					this.populateForm();
					// While the relationship is still -1, the form is rebuilt but the wait dialog
					// stays open.
					if (user.getRelationship() != -1) {
						rootPane.repaint();
						loadingDialog.dispose();
					}
				}
			default:
		}
	}

	/**
	 * Adds the fields in a fixed order, each prefilled from the cached User and capped by
	 * PhoneValidator.maxLength. The codes used for name (2) and city (3) are the same ones
	 * onResult passes to PhoneValidator.validate. It expects an empty formPanel.
	 */
	private void populateForm() {
		User user = DataManager.getInstance().getCurrentUser();
		formPanel.setExpandY(true);
		nameEntry = DialogHelper.createEmptyTextBox();
		nameEntry.setTitle(MainController.getInstance().getString(38));
		nameEntry.setText(user.getName());
		nameEntry.setMaxLength(PhoneValidator.maxLength(2));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(38), nameEntry, false));
		firstNameEntry = DialogHelper.createEmptyTextBox();
		firstNameEntry.setTitle(MainController.getInstance().getString(287));
		firstNameEntry.setText(user.getFirstName());
		firstNameEntry.setMaxLength(PhoneValidator.maxLength(5));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(287), firstNameEntry, true));
		lastNameEntry = DialogHelper.createEmptyTextBox();
		lastNameEntry.setTitle(MainController.getInstance().getString(288));
		lastNameEntry.setText(user.getLastName());
		lastNameEntry.setMaxLength(PhoneValidator.maxLength(6));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(288), lastNameEntry, false));
		Vector genderLabels;
		(genderLabels = new Vector()).addElement(MainController.getInstance().getString(41));
		genderLabels.addElement(MainController.getInstance().getString(42));
		// Labels are added male first, so index 0 means male here, in the selectIndex call below,
		// in onResult and in selectionChanged.
		genderChoice = new ChoiceScreen(MainController.getInstance().getString(34), MainController.getInstance().getString(32), genderLabels);
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(289), genderChoice, true));
		birthDateField = new DatePickerScreen(user.getBirthDate());
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(36), birthDateField, false));
		Vector labels;
		// The stored relationship is matched by label text: getLabelText turns it into text, and
		// indexOf finds that text's position in this gender's list.
		relationshipChoice = new ChoiceScreen(MainController.getInstance().getString(290), MainController.getInstance().getString(32),
				labels = User.getLabels(user.isMale()));
		// -1 means there is no stored relationship, so nothing is preselected.
		if (user.getRelationship() != -1) {
			relationshipChoice.selectIndex(labels.indexOf(User.getLabelText(user.getRelationship())));
		}

		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(290), relationshipChoice, true));
		// The change listener is registered only after this selection, so setting the initial
		// gender cannot reach selectionChanged through it.
		genderChoice.selectIndex(user.isMale() ? 0 : 1);
		genderChoice.addChangeListener(this);
		cityEntry = DialogHelper.createEmptyTextBox();
		cityEntry.setTitle(MainController.getInstance().getString(35));
		cityEntry.setText(user.getCity());
		cityEntry.setMaxLength(PhoneValidator.maxLength(3));
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(35), cityEntry, false));
		// Editing happens in a separate TextEditorBox. The inline TextEditorItem has input
		// disabled and only shows the text that onStringResult copies back, since this screen is
		// the box's result listener.
		TextEditorBox aboutEditor;
		(aboutEditor = new TextEditorBox(MainController.getInstance().getString(291), user.getAbout(), PhoneValidator.maxLength(7))).setCommandLabel(MainController.getInstance().getString(4));
		aboutEditor.setResultListener(this);
		aboutEditor.initCommands();
		aboutEditor.initLayout();
		aboutField = new TextEditorItem(aboutEditor);
		aboutField.setText(user.getAbout());
		aboutField.setLineCount(1);
		aboutField.disableInput();
		aboutField.setMaxLength(PhoneValidator.maxLength(7));
		aboutField.applySettings();
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(291), aboutField, true));
		// Same arrangement as the about field, with its own length code 4.
		TextEditorBox interestsEditor;
		(interestsEditor = new TextEditorBox(MainController.getInstance().getString(292), user.getInterests(), PhoneValidator.maxLength(4))).setCommandLabel(MainController.getInstance().getString(4));
		interestsEditor.setResultListener(this);
		interestsEditor.initCommands();
		interestsEditor.initLayout();
		interestsField = new TextEditorItem(interestsEditor);
		interestsField.setText(user.getInterests());
		interestsField.disableInput();
		interestsField.setMaxLength(PhoneValidator.maxLength(4));
		interestsField.applySettings();
		interestsField.setLineCount(1);
		formPanel.addChild(DialogHelper.createFormItem(MainController.getInstance().getString(292), interestsField, false));
		// Password change is offered only when the user's loginKind is 5 and the config switch, on
		// by default, allows it.
		int passwordChangeable = (int) DataManager.getInstance().getCurrentUser().loginKind.longValue() == 5 ? 1 : 0;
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
			changePasswordLink.addActionListener(this);
			buttonRow.addChild(changePasswordLink);
			buttonRow.setLeadComponent(changePasswordLink);
			formPanel.addChild(buttonRow);
		}

		// The delete link appears only when this switch, off by default, is set.
		if (Config.getBoolean("delete-profile.enabled", false)) {
			WidgetContainer buttonRow;
			(buttonRow = new WidgetContainer(new FlowLayout())).setStyleClass("MultiLineFormButtonContainer");
			buttonRow.setStyle(new Style(ThemeDefaults.spinnerStyle));
			buttonRow.setFocusStyle(new Style(ThemeDefaults.spinnerFocusStyle));
			buttonRow.setPressedStyle(new Style(ThemeDefaults.spinnerFocusStyle));
			deleteLink = DialogHelper.createButton(MainController.getInstance().getString(593));
			deleteLink.addActionListener(this);
			buttonRow.addChild(deleteLink);
			buttonRow.setLeadComponent(deleteLink);
			formPanel.addChild(buttonRow);
		}

	}

	/**
	 * Each returned text goes to whichever inline field owns the editor; an editor matching
	 * neither is ignored.
	 */
	public final void onStringResult(TextEditorBox editor, String text) {
		if (editor.equals(aboutField.getEditor())) {
			aboutField.setText(text);
		}

		if (editor.equals(interestsField.getEditor())) {
			interestsField.setText(text);
		}

	}

	protected final int getSlot() {
		return 119;
	}

	/**
	 * Null until populateForm has run, for example while the profile is still loading.
	 */
	public final Widget getParent() {
		return nameEntry != null ? nameEntry.getFocusWidget() : null;
	}

	/**
	 * New command objects are made on every call. onResult compares by identity against the latest
	 * cancelCommand and treats any other command as save.
	 */
	public final CellItem[] getLinks() {
		okCommand = new CellItem(21, 0, 1, this, (byte) 0);
		cancelCommand = new CellItem(7, 1, this);
		return new CellItem[]{okCommand, cancelCommand};
	}

	public final void update(ItemHolder event) {
		// Events with y in the band above 0 and below the bottom of the name field only scroll to
		// the top. Example: name field at y 10 with height 30 scrolls for y 1 to 39, and y 40 goes
		// on to the link handling.
		if (event.getY() <= 0 || event.getY() >= nameEntry.getY() + nameEntry.getHeight()) {
			if (event.getPayload().equals(changePasswordLink)) {
				// The change-password link opens PasswordChangeScreen with "EditProfile" as its
				// argument and ends handling.
				new ShowScreenTask(new PasswordChangeScreen("EditProfile"));
				return;
			}

			if (event.getTarget().equals(deleteLink)) {
				// A trace span labeled "delete-profile-button" is opened and closed at once,
				// recording the tap before the confirmation dialog appears.
				ActionHandle handle = MainController.getInstance().network.getTracer().begin(MainController.ACTION_STAT);
				MainController.getInstance().network.getTracer().end(handle, "delete-profile-button");
				DialogHelper.confirmDeleteProfile();
			} else {
				super.update(event);
			}

		} else {
			this.scrollToTop();
		}
	}

	public final void onResult(ItemHolder event, CellItem command) {
		// Cancel disposes the wait dialog if one exists, closes the menu and pops this screen.
		if (command == cancelCommand) {
			if (loadingDialog != null) {
				loadingDialog.dispose();
			}

			this.closeMenu();
			MainController.getInstance().view.popScreens(1);
		} else {
			// Save is ignored while the relationship is still -1, that is, while the form still
			// waits for request 31.
			if (DataManager.getInstance().getCurrentUser().getRelationship() != -1) {
				// Validation stops at the first failing field among name, birth date and city;
				// nothing is sent then.
				if (!PhoneValidator.validate(2, nameEntry) || !PhoneValidator.validate(11, birthDateField) || !PhoneValidator.validate(3, cityEntry)) {
					return;
				}

				// The dialog exists before sending so the callbacks can dispose it. It is shown
				// only after sendRequest returns, and on a throw it is disposed without ever being
				// shown.
				saveDialog = DialogHelper.createWaitForm(MainController.getInstance().getString(293), null);

				try {
					this.isMale = this.genderChoice.getSelectedIndex() == 0;
					this.relationship = User.getLabelIndex((String) this.relationshipChoice.getSelectedItem());
					int[] date = this.birthDateField.getDate();
					// Request layout: a Long[4] with the three birth-date parts and the
					// relationship, a String[6] with name, first name, last name, city, about and
					// interests, then the gender as a Boolean.
					Object[] request = new Object[]{new Long[]{new Long(date[0]), new Long(date[1]),
							new Long(date[2]), new Long(this.relationship)},
							new String[]{this.nameEntry.getText(), this.firstNameEntry.getText(), this.lastNameEntry.getText(), this.cityEntry.getText(),
									this.aboutField.getText(), this.interestsField.getText()}, new Boolean(this.isMale)};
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
		// result[0] is the success flag of request 32.
		if (((Boolean) result[0]).booleanValue()) {
			// The screen is popped before the cached User is updated and event 18 is posted.
			MainController.getInstance().view.popScreens(1);
			User user;
			(user = DataManager.getInstance().getCurrentUser()).setName(this.nameEntry.getText());
			user.setFirstName(this.firstNameEntry.getText());
			user.setLastName(this.lastNameEntry.getText());
			user.setCity(this.cityEntry.getText());
			user.setAbout(this.aboutField.getText());
			user.setInterests(this.interestsField.getText());
			user.setMale(this.isMale);
			int[] date;
			user.setBirthDate(date = this.birthDateField.getDate());
			// Age is recomputed from the new birth date with Config.ageOf.
			user.setAge(Config.ageOf(date));
			user.setRelationship(this.relationship);
			// Event 18 tells listeners, including dispatchMessage on this screen, that the current
			// user changed.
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
		// The error dialog offers a single command, taken from MenuListener.getNoopAction.
		CellItem[] commands = new CellItem[]{MenuListener.getNoopAction()};
		DialogHelper.showDialog(MainController.getInstance().getString(294), commands);
	}

	/**
	 * Runs when the gender choice changes and rebuilds the relationship list from that gender's
	 * labels. It keeps the previous position, not the text: index 2 stays index 2 in the new list,
	 * and no selection (-1) becomes 0.
	 */
	public final void selectionChanged(int current, int total) {
		int selected;
		if ((selected = this.relationshipChoice.getSelectedIndex()) == -1) {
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
		this.relationshipChoice.setItems(items);
		this.relationshipChoice.repaint();
	}
}
