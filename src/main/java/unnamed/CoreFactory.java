/*
 * Returns a new CanvasHost as the canvas on each call.
 */
package unnamed;

public final class CoreFactory {
    protected CoreFactory() {
    }

    public static BaseCanvas create() {
        return new CanvasHost();
    }
}
