/*
 * Adds onMessage, taking a command id and a payload array, to ResponseCallback.
 */
package unnamed;

public interface RequestSender extends ResponseCallback {
	void onMessage(Long command, Object[] payload);
}
