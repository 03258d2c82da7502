package unnamed;

/*
 * Dispatches an event without payload to the display's dispatcher.
 */

final class MenuActionTask implements Runnable {


public final void run() {
  // The target is the dispatcher current when the task runs, not when it was made.
  Platform.getInstance().getCurrent().
  dispatch(new ItemHolder(null));
}


}
