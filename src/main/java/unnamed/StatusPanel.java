/*
 * List entry for a sync source that can later take a user as its owner. With no owner it shows the
 * source's title, or its name when the title is null, and uses kind 4, the source icon and the
 * deviceMeetings action. Once setOwner supplies a user, the label, kind, icon, action and lines
 * come from the superclass, and the details show the user's bio as rich text.
 */
package unnamed;

public class StatusPanel extends Sticker {
	public Long timestamp;
	public final SyncSource source;
	private ItemLines[] details;
	
	/**
	 * The detail line depends on the case. When justMet, it is formatted string 246 with the
	 * last-modified date. When revision is 0, it is the bare last-modified date. Otherwise it is
	 * string 247 with the revision date filled into both slots.
	 */
	public StatusPanel(final SyncSource source, final boolean justMet) {
		super(null);
		
		this.timestamp = null;
		this.source = source;
		this.refreshLines();
		if (justMet) {
			this.details = new ItemLines[] {
					new ItemLines(new Object[]
							{ MainController.getInstance().getFormattedString(246,
									new String[] { MessageFormatter.formatDate(this.source.lastModified) }) })
			};
		}
		else if (this.source.revision == 0) {
			this.details = new ItemLines[] {
					new ItemLines(new Object[]
							{ MessageFormatter.formatDate(this.source.lastModified) })
			};
		}
		else {
			final String date = MessageFormatter.formatDate(this.source.revision);
			this.details = new ItemLines[] {
					new ItemLines(new Object[]
							{ MainController.getInstance().getFormattedString(247,
									new String[] { date, date }) })
			};
		}
	}

	/**
	 * Resets priority to 0 on every call.
	 */
	public final void refreshLines() {
		this.priority = 0;
		if (this.item == null) {
			if (this.source.title != null) {
				this.lines = new ItemLines[] {
					new ItemLines(new Object[]
							{ this.source.title })
				};
				return;
			}
			this.lines = new ItemLines[] {
				new ItemLines(new Object[]
						{ this.source.name })
			};
		}
		else {
			this.lines = super.getOptions();
			this.details = new ItemLines[] {
				new ItemLines(
						Config.toArray(RichText.tokenize(this.item.getBio(), (byte)1)))
			};
		}
	}

	public final String getLabel() {
		if (this.item != null) {
			return super.getLabel();
		}
		return this.source.title;
	}

	public final byte getKind() {
		if (this.item != null) {
			return super.getKind();
		}
		return 4;
	}

	public final MediaEntry getDefaultAction(final byte kind) {
		if (this.item != null) {
			return super.getDefaultAction(kind);
		}
		return UserActionHandler.deviceMeetings;
	}

	public final Image2 createIcon() {
		if (this.item != null) {
			return super.createIcon();
		}
		return Config.getSourceIcon(this.source);
	}

	public final ItemLines[] getChildren() {
		return this.details;
	}
	
	/**
	 * refreshLines also replaces the details, so the bio overrides the date line set in the
	 * constructor.
	 */
	public final void setOwner(User user) {
		this.item = user;
		this.lines = null;
		this.refreshLines();
	}
}
