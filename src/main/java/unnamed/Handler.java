package unnamed;

/**
 * Single callback that paints into g within bounds.
 */
public interface Handler {

	void paint(Widget2 g, Bounds bounds);

}
