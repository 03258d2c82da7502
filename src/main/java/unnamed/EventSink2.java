package unnamed;

public interface EventSink2 {
	void dispatchEvent(int x, int y, int width, Object data);
	void dispatchMessage(int width, Object reference);
}
