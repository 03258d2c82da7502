/*
 * Callback contract for delivering queued events with type, position and item, and plain typed
 * messages.
 */
package unnamed;

public interface EventSink2 {
	void dispatchEvent(int queue, int type, int position, Object item);
	void dispatchMessage(int type, Object item);
}
