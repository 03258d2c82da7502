/*
 * Declares an animation callback pair: a boolean step and a paint call on Widget2.
 */
package unnamed;

public interface EventSink {
	boolean animate();

	void paintAnimation(Widget2 g);
}
