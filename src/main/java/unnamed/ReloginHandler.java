/*
 * Handles the reply to a relogin request: success resets the session's retry counter, failure
 * counts a retry and tries again, and a timeout retries without counting. Once the counter reaches
 * relogin.repeat.limit (10 by default), the server-unreachable dialog appears instead.
 */
package unnamed;

final class ReloginHandler implements TickListener {
	private final MainController session;

	ReloginHandler(MainController session) {
		this.session = session;
	}

	public final void onMessage(Long id, Object[] data) {
		if (((Boolean)data[0]).booleanValue()) {
			MainController.resetRetries(this.session);
		}
		else { 
			MainController.incrementRetries(this.session);
			this.retryRelogin();
		}
	}

	public final void onTimeout() {
		this.retryRelogin();
	}

	public final void onError(long code) {
	}

	private void retryRelogin() {
		int limit = Config.getInt("relogin.repeat.limit", 10);
		if (MainController.getRetries(this.session) >= limit) {
			DialogHelper.showServerUnreachable();
			return;
		}
		int delay;
		// A positive delay (2000 ms by default) schedules the next attempt on the session; zero or
		// less runs it at once on the calling thread.
		if ((delay = Config.getInt("relogin.repeat.delay", 2000)) > 0) {
			MainController.schedule(this.session, delay);
		}
		else {
			this.session.run();
		}
	}
}
