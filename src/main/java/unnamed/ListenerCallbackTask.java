package unnamed;

/**
 * A <code>Runnable</code> that passes a response to a
 * <code>RequestSender</code>.
 */

final class ListenerCallbackTask implements Runnable {

private final RequestSender sender;

private final Long key;

private final Object[] args;

/**
 * @param sender
 * 	receiver of the callback
 * @param key
 *   command identifier to pass
 * @param args
 * 	result values to pass
 */
ListenerCallbackTask(RequestSender sender, Long key,
    Object[] args) {
  this.sender = sender;
  this.key = key;
  // The array is kept as given, not copied, so changes made to it before run show in the callback.
  this.args = args;
}


public final void run() {
  sender.onMessage(key, args);
}


}
