/*
 * Sends one invitation to the entry's phone in the owner's name. On success it marks the entry
 * done and puts item back at index in the owner's list. On failure it shows an error message
 * unless the config flag turns that off.
 */
package unnamed;

final class InviteRunnable implements Runnable {
	private final ClassicEntry entry;
	private final int index;
	private final Object item;
	private final InvitationScreen owner;

	InviteRunnable(InvitationScreen owner, ClassicEntry entry, int index, Object item) {
		this.owner = owner;
		this.entry = entry;
		this.index = index;
		this.item = item;
	}

	public final void run() {
		if (ServerRequests.sendInvite(this.entry.info.phone, this.owner.name)) {
			this.entry.markDone();
			this.owner.selectionModel.setItemAt(this.index, this.item);
		} else if (Config.getBoolean("invitation.popup.on-error", true)) {
			DialogHelper.showMessage(MainController.getInstance().getFormattedString(561, new String[]{MainController.getInstance().getString(126)}));
		}

	}
}
