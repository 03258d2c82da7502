package unnamed;

public interface EventSink {
	boolean animate();

	void addListener(Widget2 widget);
}
