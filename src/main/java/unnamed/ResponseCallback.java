package unnamed;

/**
 * Called when a request got no answer in time or its connection was lost.
 */
public interface ResponseCallback {
	void onTimeout();
}
