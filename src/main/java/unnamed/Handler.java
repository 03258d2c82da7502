package unnamed;

public interface Handler {

	void handle(Widget2 g, Bounds bounds);

}
