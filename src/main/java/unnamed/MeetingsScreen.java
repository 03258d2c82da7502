/*
 * Shows one meeting's details in a fixed header block built from its title, end time and
 * modification date. Below it come user rows loaded by request 37 with the meeting name. Each row
 * is parsed from a user record, a bio string and an id, and the user is merged into the shared
 * cache. The first row of the first response is placed inside the header block instead of after
 * it.
 */
package unnamed;

public final class MeetingsScreen extends ServiceCall {
	private boolean headerSent = false;
	private final SyncSource meeting;

	public MeetingsScreen(SyncSource meeting) {
		super("DeviceMeetings");
		this.meeting = meeting;
	}

	public final void initLayout() {
		super.initLayout();
		this.menu.load(MessageText.class, Sticker.actionTable());
	}

	protected final int getSlot() {
		return 378;
	}

	protected final ItemList createSelectionModel() {
		ItemList itemList = new ItemList();
		MainController controller = MainController.getInstance();
		// Every item is inserted at position 0, so the final order is the reverse of these calls:
		// label, wrapped title header, text, header 381, header 380.
		itemList.addItem(0, DialogHelper.createSectionHeader(controller.getString(380)));
		itemList.addItem(0, DialogHelper.createSectionHeader(controller.getString(381)));
		Style style;
		(style = new Style(ThemeDefaults.calendarStyle)).setFont(FontManager.getSystemFont(0));
		style.setTextAlignment(2);
		RichText text = new RichText();
		text.appendText(controller.getFormattedString(382, new String[]{this.meeting.endTime.toString(), MessageFormatter.formatFullDateTime(this.meeting.lastModified)}));
		text.setStyle(style);
		itemList.addItem(0, text);
		itemList.addItem(0, DialogHelper.createWrappedSectionHeader(controller.getFormattedString(379, new String[]{this.meeting.title})));
		ScrollingLabel label = new ScrollingLabel(Config.getSourceIcon(this.meeting));
		Style labelStyle;
		(labelStyle = new Style(ThemeDefaults.calendarStyle)).setFont(FontManager.getSystemFont(0));
		label.setText(this.meeting.title);
		label.setStyle(labelStyle);
		label.setTextPosition(1);
		itemList.addItem(0, label);
		return itemList;
	}

	protected final Object[] buildArguments() {
		return ServerRequests.buildRequestArgs(this.chunkSize, this.getArgumentStart(), this.meeting.name);
	}

	protected final int getRequestCode() {
		return 37;
	}

	protected final Object convertItem(DataList item) {
		Enumeration2 pair;
		User parsed;
		(parsed = Widget2.readUser((DataList) (pair = item.iterator()).next())).setBio((String) pair.next());
		User cached = DataManager.getInstance().cacheUser(parsed);
		Long id = (Long) pair.next();
		return new MessageText(cached, id, cached.getBio());
	}

	protected final void applyParams(Object[] params) {
		// the first entry of the first response is shown as a header item
		if (!this.headerSent && ((DataList[]) params[1]).length > 0) {
			DataList[] entries = (DataList[]) params[1];
			this.selectionModel.addItem(4, this.convertItem(entries[0]));
			DataList[] rest = new DataList[entries.length - 1];
			System.arraycopy(entries, 1, rest, 0, rest.length);
			params[1] = rest;
			this.headerSent = true;
		}

		super.applyParams(params);
	}

	protected final int[] createEventIds() {
		return new int[]{18, 20};
	}

	protected final EventSink2 createEventSink() {
		return this.selectionModel;
	}
}
