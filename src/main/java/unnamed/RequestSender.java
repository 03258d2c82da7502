package unnamed;

public interface RequestSender extends ResponseCallback {
	void sendRequest(Long requestCode, Object[] params);
}
