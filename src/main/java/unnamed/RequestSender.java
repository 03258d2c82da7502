package unnamed;

public interface RequestSender extends ResponseCallback {
	void onMessage(Long requestCode, Object[] params);
}
