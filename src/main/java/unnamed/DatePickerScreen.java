/*
 * Shows a date as text and, when activated, lets the user change it either in the app's own
 * DatePicker screen or in a platform Form with a DateField, as Platform.useCustomPickers decides.
 * The date is an int array whose element 1 is a zero-based month, shown plus one. Opening the
 * picker and confirming a date are recorded under one analytics action handle.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A field holding a date; a press opens the date picker.
 */
public final class DatePickerScreen extends BaseScreen implements Keyed, CommandListener {
	/**
	 * Both are static and created when the class loads, so every instance shares one tracer and
	 * one action handle.
	 */
	private static final Tracer analytics = MainController.getInstance().network.getTracer();
	private static final ActionHandle screenKey = analytics.begin(MainController.ACTION_STAT);

	private int[] date;
	private Command okCommand;
	private DateField dateField;

	public DatePickerScreen(int[] date) {
		this.date = date;
		this.setText(formatDate(date));
		setStyleClass("TextArea");
		addActionListener(this);
	}

	public final int[] getDate() {
		return date;
	}

	private static String formatDate(int[] date) {
		MainController mainController = MainController.getInstance();
		// A null date shows a space followed by string 52.
		if (date == null) return " ".concat(mainController.getString(52));
		// Element 1 holds a zero-based month, so a stored 4 is shown as 5.
		return mainController.getFormattedString(51, new String[] {
				String.valueOf(date[2]), String.valueOf(date[1] + 1), String.valueOf(date[0]) });
	}

	public final void update(ItemHolder event) {
		analytics.end(screenKey, "date-picker.show");

		MainController mainController = MainController.getInstance();
		if (Platform.getInstance().useCustomPickers()) {
			DialogHelper.showScreen(new DatePicker(this, this.date), false);
		} else {
			dateField = new DateField(null, DateField.DATE);
			Form form = new Form(mainController.getString(36));
			okCommand = new Command(mainController.getString(4), Command.OK, 0);
			Command cancelCommand = new Command(mainController.getString(23), Command.CANCEL, 0);
			form.append(dateField);
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			// A null date leaves the field empty.
			dateField.setDate(this.date == null ? null : Config.toDate(this.date));
			form.setCommandListener(this);
			Platform.getInstance().setCurrent(form);
		}
	}

	/**
	 * Cancel, or OK with no date in the field, keeps the old date; the previous display is
	 * restored in every case.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand && dateField.getDate() != null) {
			this.date = Config.toDateArray(dateField.getDate());
			this.setText(formatDate(this.date));
			analytics.end(screenKey, "date-picker.success");
		}
		Platform.getInstance().restoreDisplay();
	}

	public final int getPreferredHeight() {
		return Math.max(20, super.getPreferredHeight());
	}

	/**
	 * Sets the date without refreshing the shown text, unlike the OK path in commandAction.
	 */
	static int[] storeDate(DatePickerScreen screen, int[] date) {
		screen.date = date;
		return date;
	}

	static int[] dateOf(DatePickerScreen screen) {
		return screen.date;
	}

	static String format(int[] date) {
		return formatDate(date);
	}

	static ActionHandle getScreenKey() {
		return screenKey;
	}

	static Tracer getAnalytics() {
		return analytics;
	}
}
