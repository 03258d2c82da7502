package unnamed;

public interface MessageView extends RequestSender {
	void setStatus(byte status, int step);

	void setModel(Endpoint endpoint);

	void setText(String text);

	void showError(Throwable throwable);

	void setTitle(String title);

	void setTimestamp(Long timestamp);
}
