/*
 * Shows a three-row day, month and year picker, with an up arrow, a value field and a down arrow
 * in each row, and edits a private copy of a {year, month, day} array. Arrow taps, key presses
 * through supports, typed digits through onItemAdded and picks from the month list through
 * selectionChanged all change that array and then call refreshValues, which wraps or clamps it and
 * rewrites the three fields. The row order follows the digits of a localized format string, and
 * the fields are linked in a focus ring. Confirming reads the fields back, stores the date on the
 * owner, updates its text and ends an analytics event.
 */
package unnamed;

import java.util.Vector;

final class DatePicker extends BaseForm implements Keyed, ProgressListener, ItemListener2, ResultCallback {
	/**
	 * Holds {year, month, day}. Month is zero-based (0..11) so it can index monthNames, and day is
	 * 1-based.
	 */
	private int[] values;
	private BaseItem dayField;
	private BaseItem monthField;
	private BaseItem yearField;
	private BaseScreen dayDownButton;
	private BaseScreen monthDownButton;
	private BaseScreen yearDownButton;
	private BaseScreen dayUpButton;
	private BaseScreen monthUpButton;
	private BaseScreen yearUpButton;
	private Widget firstFocus;
	private Vector monthNames;
	/**
	 * Screen that receives the chosen date and its formatted text in onResult.
	 */
	private final DatePickerScreen owner;

	protected DatePicker(DatePickerScreen owner, int[] values) {
		this.owner = owner;
		this.firstFocus = null;
		this.monthNames = new Vector();
		if (values == null) { // no date yet: the picker starts at the latest year it allows
			values = new int[]{Config.currentYear - 14, Config.currentMonth, Config.currentDay};
		}
		this.values = new int[]{values[0], values[1], values[2]}; // the keys change a copy: Back leaves the date as it was

		// Loads the twelve month names from string ids 147 to 158, so a name's list position
		// equals the zero-based month.
		for (int i = 0; i <= 11; i++) {
			this.monthNames.addElement(MainController.getInstance().getString(147 + i));
		}

		FlowLayout flow;
		(flow = new FlowLayout((byte) 0)).centerHorizontally();
		flow.centerVertically();
		WidgetContainer root = new WidgetContainer(flow);
		WidgetContainer panel;
		(panel = new WidgetContainer(new BoxLayoutManager(2))).getStyle().setPadding(15, 15, 0, 0); // the three columns take the width of a small screen
		Widget title;
		(title = new ScrollingLabel(MainController.getInstance().getString(36))).getStyle().setTextAlignment(4);
		title.getStyle().setPadding(0, 15, 0, 0);
		title.getStyle().setFont(FontManager.getFont(2));
		panel.addChild(title);
		WidgetContainer rows = new WidgetContainer(new BoxLayoutManager(1));
		WidgetContainer dayRow = createRow();
		this.dayUpButton = createArrowButton(true);
		dayRow.addChild(this.dayUpButton);
		this.dayField = createInputField();
		this.dayField.setText(String.valueOf(values[2]));
		this.dayField.setMaxLength(2);
		this.dayField.setItemListener(this);
		dayRow.addChild(this.dayField);
		this.dayDownButton = createArrowButton(false);
		dayRow.addChild(this.dayDownButton);
		WidgetContainer monthRow = createRow();
		this.monthUpButton = createArrowButton(true);
		monthRow.addChild(this.monthUpButton);
		this.monthField = createInputField();
		// values[1] must lie in 0..11 here, because it indexes the name list directly.
		this.monthField.setText((String) this.monthNames.elementAt(values[1]));
		// The month is never typed; it changes only through the arrows, the keys or the list
		// opened in pointerPressed.
		this.monthField.setEditable(false);
		monthRow.addChild(this.monthField);
		this.monthDownButton = createArrowButton(false);
		monthRow.addChild(this.monthDownButton);
		WidgetContainer yearRow = createRow();
		this.yearUpButton = createArrowButton(true);
		yearRow.addChild(this.yearUpButton);
		this.yearField = createInputField();
		this.yearField.setText(String.valueOf(values[0]));
		this.yearField.setMaxLength(4);
		this.yearField.setItemListener(this);
		yearRow.addChild(this.yearField);
		this.yearDownButton = createArrowButton(false);
		yearRow.addChild(this.yearDownButton);
		// Default order of day, month, year, kept when reading the format string throws.
		int[] order = new int[]{0, 1, 2};

		// the row order is taken from the digits of the localized date format string
		try {
			int[] parsed = new int[order.length];
			String format = MainController.getInstance().getString(51);
			int count = 0;

			// Each digit found is a row code: 0 is day, 1 is month and 2 is year. For example,
			// digits 1, 0, 2 in that order put month first, then day, then year. A fourth digit
			// runs past the end of parsed, and the exception leaves the default order.
			for (int i = 0; i < format.length(); i++) {
				char digit;
				if (Character.isDigit(digit = format.charAt(i))) {
					parsed[count] = Integer.parseInt(String.valueOf(digit));
					count++;
				}
			}
			order = parsed;
		} catch (Exception e) {
		}

		Widget first = null;
		Widget last = null;
		Widget middle = null;

		for (int i = 0; i < order.length; i++) {
			Widget item = null;
			switch (order[i]) {
				case 0:
					rows.addChild(dayRow);
					item = this.dayField;
					break;
				case 1:
					rows.addChild(monthRow);
					item = this.monthField;
					break;
				case 2:
					rows.addChild(yearRow);
					item = this.yearField;
			}

			if (item != null) {
				// Prev and next focus point back to the field itself, so focus moves between
				// fields only through the up and down links set below.
				item.setPrevFocus(item);
				item.setNextFocus(item);
				if (i == 0) {
					first = item;
				} else if (i == order.length - 1) {
					last = item;
				} else {
					middle = item;
				}
			}
		}

		// Links the three fields into a ring. Going down runs first, middle, last, first; going up
		// runs the reverse way.
		if (first != null) {
			this.firstFocus = first;
			first.setFocusUp(last);
			first.setFocusDown(middle);
		}

		if (last != null) {
			last.setFocusDown(first);
			last.setFocusUp(middle);
		}

		if (middle != null) {
			middle.setFocusUp(first);
			middle.setFocusDown(last);
		}

		panel.addChild(rows);
		root.addChild(panel);
		// The confirm action passes this as its callback; the cancel action is given none.
		CellItem confirmAction = new CellItem(21, 0, this);
		CellItem cancelAction = new CellItem(7, 1);
		CellItem[] actions = new CellItem[]{confirmAction, cancelAction};
		this.menuItems = new ConditionalAction[actions.length];
		this.initMenu(root, actions);
	}

	private static BaseItem createInputField() {
		BaseItem field;
		(field = DialogHelper.createEmptyTextBox()).getSelectedStyle().setTextAlignment(4);
		field.getPressedStyle().setTextAlignment(4);
		field.getUnselectedStyle().setTextAlignment(4);
		return field;
	}

	private static WidgetContainer createRow() {
		WidgetContainer row;
		(row = new WidgetContainer(new BoxLayoutManager(2))).setStyle(ThemeDefaults.listStyle);
		row.setFocusStyle(ThemeDefaults.listFocusStyle);
		row.setAltStyle(ThemeDefaults.listAltStyle);
		return row;
	}

	private static BaseScreen createArrowButton(boolean up) {
		BaseScreen button;
		Style style;
		(style = (button = DialogHelper.createButton("")).getStyle()).setPadding(10, 10, 0, 0);
		button.setStyle(style);
		Image2 arrow = null;
		if (up) {
			arrow = IconRegistry.getIcon(43);
		} else {
			// The down arrow is the same icon turned by 180 degrees.
			arrow = IconRegistry.getIcon(43).rotate(180);
		}

		button.setIcon(arrow);
		return button;
	}

	// wraps the month, clamps day and year to valid ranges and updates the fields
	private void refreshValues() {
		int day = this.values[2];
		int month = this.values[1];
		int year = this.values[0];
		// The month wraps instead of clamping: -1 becomes 11 and 12 becomes 0.
		if (month < 0) {
			month = this.monthNames.size() - 1;
		}

		if (month > this.monthNames.size() - 1) {
			month = 0;
		}

		int maxDay;
		// Index 1 gets 29 whatever the year. Indexes 0, 2, 4, 6 and 7, 9, 11 get 31, and the rest
		// get 30. For example, day 31 with month 3 is cut to 30.
		if (month == 1) {
			maxDay = 29;
		} else if (month < 7 && month % 2 == 0 || month > 6 && month % 2 == 1) {
			maxDay = 31;
		} else {
			maxDay = 30;
		}

		if (day < 1) {
			day = 1;
		}

		if (day > maxDay) {
			day = maxDay;
		}

		// Keeps the year between currentYear-100 and currentYear-14. A year above that range falls
		// back to the upper bound, and one below it to the lower bound.
		if (year > Config.currentYear - 14) {
			year = Config.currentYear - 14;
		}

		if (year < Config.currentYear - 100) {
			year = Config.currentYear - 100;
		}

		// Stores the corrected values before rewriting the fields, so the next change starts from
		// a valid date.
		this.values = new int[]{year, month, day};
		this.dayField.setText(String.valueOf(day));
		this.monthField.setText((String) this.monthNames.elementAt(month));
		this.yearField.setText(String.valueOf(year));
		this.layoutAndRepaint(); // a longer month name widens its column
	}

	protected final CellItem[] getItems() {
		return this.menuItems;
	}

	public final void onResult(ItemHolder holder, CellItem action) {
		// Reads the date from the field texts rather than from values. The month index is
		// recovered by finding its name in monthNames.
		DatePickerScreen.storeDate(this.owner, new int[]{Integer.parseInt(this.yearField.getText()), this.monthNames.indexOf(this.monthField.getText()), Integer.parseInt(this.dayField.getText())});
		this.owner.setText(DatePickerScreen.format(DatePickerScreen.dateOf(this.owner)));
		DatePickerScreen.getAnalytics().end(DatePickerScreen.getScreenKey(), "date-picker.success");
	}

	public final void pointerPressed(int x, int y) {
		// Tapping the month opens a list of month names with this as the change listener; the pick
		// arrives in selectionChanged.
		if (this.monthField.containsPoint(x, y)) {
			ChoiceScreen choice;
			(choice = new ChoiceScreen(MainController.getInstance().getString(36), MainController.getInstance().getString(9), this.monthNames)).addChangeListener(this);
			choice.buildList();
		} else {
			// Each arrow steps its part by one, and the result may be out of range until
			// refreshValues corrects it. refreshValues runs even when no arrow was hit.
			super.pointerPressed(x, y);
			if (this.dayDownButton.containsPoint(x, y)) {
				this.values[2]--;
			}

			if (this.dayUpButton.containsPoint(x, y)) {
				this.values[2]++;
			}

			if (this.monthDownButton.containsPoint(x, y)) {
				this.values[1]--;
			}

			if (this.monthUpButton.containsPoint(x, y)) {
				this.values[1]++;
			}

			if (this.yearDownButton.containsPoint(x, y)) {
				this.values[0]--;
			}

			if (this.yearUpButton.containsPoint(x, y)) {
				this.values[0]++;
			}

			this.refreshValues();
		}
	}

	public final void selectionChanged(int index, int value) {
		// value is taken as the zero-based month index.
		this.values[1] = value;
		this.refreshValues();
	}

	public final void onItemAdded(BaseItem field) {
		// Called for the day and year fields, which register this as their item listener. The
		// typed number goes straight into values, and refreshValues clamps it.
		try {
			if (field == this.dayField) {
				this.values[2] = Integer.parseInt(this.dayField.getText());
			}

			if (field == this.yearField) {
				this.values[0] = Integer.parseInt(this.yearField.getText());
			}
		} catch (NumberFormatException e) { // an emptied field gets its value back
		}

		this.refreshValues();
	}

	public final void onItemRemoved(BaseItem field) {
	}

	public final void update(ItemHolder holder) {
	}

	/**
	 * Returns true for keys it handles. Keys 3 and 4 and any unlisted codes go to the superclass.
	 */
	public final boolean supports(int key) {
		Container container;
		if ((container = this.getFocusedContainer()) == null) {
			return super.supports(key);
		}

		Widget focused;
		// Any focused widget other than the three fields counts as no field.
		if ((focused = container.getFocused()) != this.dayField && focused != this.monthField && focused != this.yearField) {
			focused = null;
		}

		// With no field focused, keys 1, 2, 5 and 6 first move focus to the first row.
		if (focused == null) {
			switch (key) {
				case 1:
				case 2:
				case 5:
				case 6:
					if (this.firstFocus != null) {
						container.setFocused(this.firstFocus, true);
						this.firstFocus.setFocus(true);
						this.firstFocus.repaint();
					}

					focused = this.firstFocus; // the key goes on to the first column
				case 3:
				case 4:
				default:
			}
		}

		switch (key) {
			// Key 1 increments the focused field's part and key 6 decrements it, each followed by
			// refreshValues.
			case 1:
				if (focused == this.dayField) {
					this.values[2]++;
				}

				if (focused == this.monthField) {
					this.values[1]++;
				}

				if (focused == this.yearField) {
					this.values[0]++;
				}

				this.refreshValues();
				return true;
			case 2:
				// Key 2 follows the focus-up link and key 5 the focus-down link. Each clears focus
				// on the old field and sets it on the new one.
				Widget next = focused.getFocusUp();
				container.setFocused(next, true);
				focused.setFocus(false);
				focused.repaint();
				next.setFocus(true);
				next.repaint();
				return true;
			case 3:
			case 4:
			default:
				return super.supports(key);
			case 5:
				Widget prev = focused.getFocusDown();
				container.setFocused(prev, true);
				focused.setFocus(false);
				focused.repaint();
				prev.setFocus(true);
				prev.repaint();
				return true;
			case 6:
				if (focused == this.dayField) {
					this.values[2]--;
				}

				if (focused == this.monthField) {
					this.values[1]--;
				}

				if (focused == this.yearField) {
					this.values[0]--;
				}

				this.refreshValues();
				return true;
		}
	}
}
