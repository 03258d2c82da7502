package unnamed;

public interface Handler {

	void handle(Widget2 canvas, Bounds ctx);

}
