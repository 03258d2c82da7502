package unnamed;

final class InviteRunnable implements Runnable {
	private final ClassicEntry session;
	private final int requestId;
	private final Object payload;
	private final InvitationScreen owner;

	InviteRunnable(InvitationScreen owner, ClassicEntry session, int requestId, Object payload) {
		this.owner = owner;
		this.session = session;
		this.requestId = requestId;
		this.payload = payload;
	}

	public final void run() {
		if (ServerRequests.sendInvite(this.session.info.phone, this.owner.name)) {
			this.session.markDone();
			this.owner.selectionModel.setItemAt(this.requestId, this.payload);
		} else if (Config.getBoolean("invitation.popup.on-error", true)) {
			DialogHelper.showMessage(MainController.getInstance().getFormattedString(561, new String[]{MainController.getInstance().getString(126)}));
		}

	}
}
