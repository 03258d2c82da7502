package unnamed;

/**
 * A navigation request, carried out on the event thread as soon as it is created: either a screen to open
 * or a numbered UI command, optionally about a target object.
 * <ul>
 * <li>0 (or no code): open the target: a screen, a popup form over the screen, or a text editor</li>
 * <li>1: after a successful login, the invitation offer when the server enables it</li>
 * <li>2 / 3: content panel target: back to its list / show its overlay pane</li>
 * <li>6: camera form target: take the snapshot</li>
 * <li>8: user target: open the sticker picker for a chat with that user</li>
 * <li>9: close the current screen (the chat that was just removed)</li>
 * <li>10: password change target: show the server's answer</li>
 * <li>11: SMS not available: invite friends from the phone book instead</li>
 * <li>12: the phone book was not analyzed yet: open the phone book analyzer</li>
 * </ul>
 * {@link #cancel()} drops a request that has not run yet; {@link #fire()} posts it again (it runs once).
 */
public final class ShowScreenTask implements Runnable {
	private final Object target;
	private final int code;
	private boolean cancelled;
	private boolean done;

	public ShowScreenTask(Object screen) {
		this(screen, 0);
	}

	public ShowScreenTask(int code) {
		this(null, code);
	}

	public ShowScreenTask(Object target, int code) {
		this.target = target;
		this.code = code;
		fire();
	}

	/** Posts the request to the event thread. */
	public final void fire() {
		if (!cancelled && !done) {
			Platform.getInstance().runLater(this);
		}
	}

	public final void cancel() {
		cancelled = true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void run() {
		synchronized (this) {
			if (cancelled || done) {
				return;
			}
			done = true;
		}
		ScreenManager view = MainController.getInstance().view;
		switch (code) {
			case 0:
				if (target instanceof AbstractGameObject) {
					view.pushScreen((AbstractGameObject) target, false);
				}
				else if (target instanceof BaseScreen2) {
					// before the first screen (the update question at the start) the first screen shows it
					if (view != null && !((BaseScreen2) target).isDisposed()) {
						view.pushDialog((BaseScreen2) target);
					}
				}
				else if (target instanceof TextEditorBox) {
					((TextEditorBox) target).show();
				}
				break;
			case 1:
				if (Config.getBoolean("invitation.on-login", false)) {
					view.pushScreen(new InvitationScreen("invitation.on-login"), false);
				}
				break;
			case 2:
				((ContentPanel) target).restoreList();
				break;
			case 3:
				((ContentPanel) target).showOverlay();
				break;
			case 6:
				((CameraSnapshotForm) target).startCapture();
				break;
			case 8:
				view.pushScreen(new StickerCategories((User) target), false);
				break;
			case 9:
				if (view.getScreenHistory().size() > 1) {
					view.popScreens(1);
				}
				break;
			case 10:
				((PasswordChangeScreen) target).showResult();
				break;
			case 11:
				view.pushScreen(new InvitationScreen("invitation.sms-unavailable"), false);
				break;
			case 12:
				view.pushScreen(new AnalyzerScreen(1), false);
				break;
			default:
				break;
		}
	}
}
