/*
 * Extends RequestSender with callbacks for channel state, server endpoint, version checks, errors,
 * session token and user id.
 */
package unnamed;

public interface MessageView extends RequestSender {
	void onStateChanged(byte channel, int state);

	void setServer(Endpoint server);

	void checkVersion(String version);

	void onError(Throwable error);

	void setSessionToken(String token);

	void setUserId(Long userId);
}
