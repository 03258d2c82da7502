package unnamed;

import java.util.TimerTask;

/*
 * A timer task that hands its runnable to the UI thread each time the timer fires.
 */
final class RunnableTask extends TimerTask {
	private final Runnable runnable;

	RunnableTask(final Runnable runnable) {
		this.runnable = runnable;
	}

	public final void run() {
		Platform.getInstance().runLater(this.runnable);
	}
}
