package unnamed;

/**
 * Hit testing on the shown screen.
 */
final class Engine {

    private Engine() {
    }

    /** The innermost widget of the current form at the screen point, or null. */
    public static Widget findItemAt(int x, int y) {
        Container form = Platform.getInstance().getCurrent();
        if (form == null || !form.containsPoint(x, y)) {
            return null;
        }
        return form.findComponentAt(x, y);
    }
}
