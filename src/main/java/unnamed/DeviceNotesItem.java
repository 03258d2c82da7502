/*
 * Lists the notes for one sync source through the ServiceCall machinery. The request uses code 76,
 * and its arguments are built from the chunk size, the start offset and the source's name. Each
 * returned entry becomes a DeviceNote that holds a cached user and the note text. An extra link is
 * placed first, built with this object, and onResult opens the note editor for the source.
 */
package unnamed;

public final class DeviceNotesItem extends ServiceCall implements ResultCallback {

	private final SyncSource source;

	public DeviceNotesItem(SyncSource source) {
		super("DeviceNotes");
		this.source = source;
	}

	protected final int getSlot() {
		return 386;
	}

	/**
	 * Without a source, no layout or menu is set up; getTags copes with a null source by using one
	 * empty tag.
	 */
	public final void initLayout() {
		if (source == null)
			return;
		super.initLayout();
		menu.load(DeviceNote.class, Sticker
				.actionTable());
	}

	protected final String[] getTags() {
		return new String[] { source == null ? "" : source.title };
	}

	protected final int getRequestCode() {
		return 76;
	}

	/**
	 * Each item must hold the user record first and the note text second, because the fields are
	 * read in that order with unchecked casts.
	 */
	protected final Object convertItem(DataList item) {
		Enumeration2 fields = item.iterator();
		final User user = Widget2.readUser((DataList) fields.next());
		final String content = (String) fields.next();

		// The note keeps the user object that the cache returns, not the one just parsed.
		final User cached = DataManager.getInstance().cacheUser(user);
		return new DeviceNote(cached, content);
	}

	protected final Object[] buildArguments() {
		return ServerRequests.buildPayload(chunkSize, getArgumentStart(),
				source.name);
	}

	public final CellItem[] getLinks() {
		final CellItem[] result;
		final CellItem[] superLinks = super.getLinks();
		(result = new CellItem[superLinks.length + 1])[0] = new CellItem(12,
				0, this);
		System.arraycopy(superLinks, 0, result, 1, superLinks.length);
		return result;
	}

	public final void onResult(ItemHolder holder, CellItem item) {
		DialogHelper.showNoteEditor(source);
	}

	protected final int[] createEventIds() {
		return new int[] { 18, 20 };
	}

	protected final EventSink2 createEventSink() {
		return selectionModel;
	}

}
