package unnamed;

public interface EventSink {
	boolean isActive();

	void addListener(Widget2 widget);
}
