/*
 * Shows a DialogEntry as a list item. The item has one child line only when the entry has a user:
 * resource string 296 filled with the entry's formatted time and a choice for that user. The icon
 * is the entry's photo once it is wider than one pixel, else registry icon 39.
 */
package unnamed;

public class EntryItem extends Sticker {
	public final DialogEntry gift;
	private final ItemLines[] parts;

	public EntryItem(DialogEntry entry) {
		super(entry.user);
		gift = entry;
		if(entry.user != null) {
			parts = new ItemLines[] {new ItemLines(Config.toArray(RichText.tokenize(MessageFormatter.substituteArgs(MainController.getInstance().getString(296), new String[] {MessageFormatter.formatDateTime(Config.toTime(entry.timestamp)), MessageFormatter.selectChoice(entry.user, 296, 1)}), (byte)0)))};
		} else {
			parts = null;
		}
	}

	public final Point getPictureSize() {
		return DataManager.imageSizes[0];
	}

	public final MediaEntry getDefaultAction(byte kind) {
		return UserActionHandler.openGift;
	}

	public final ItemLines[] getChildren() {
		return parts;
	}

	public final Image2 createIcon() {
		Image2 photo;
		if((photo = DataManager.getInstance().getPhoto((byte)0, gift.id)) != null && photo.getWidth() > 1) {
			return photo;
		}
		return IconRegistry.getIcon(39);
	}
	
	public boolean equals(Object o) {
		// The cast relies on super.equals having matched o first; identity is checked only when
		// that fails.
		if(super.equals(o)) {
			return ((EntryItem)o).gift.equals(gift);
		} else if(this == o) {
			return true;
		} else {
			return false;
		}
	}
}
