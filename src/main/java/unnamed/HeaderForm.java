package unnamed;

/**
 * The header above the screens: the application logo and a mark that shows
 * whether the connection to the server is up.
 */
public final class HeaderForm extends Widget {
    private static final int GAP = 4;

    private boolean online;

    public HeaderForm() {
        setFocusable(false);
        if (ThemeDefaults.menuBarStyle != null) {
            setStyle(ThemeDefaults.menuBarStyle);
        }
    }

    /** Shows the connection as up (true) or down (false). */
    public final void setOnline(boolean online) {
        if (this.online != online) {
            this.online = online;
            repaint();
        }
    }

    private static Image2 logo() {
        return IconRegistry.getIcon(6);
    }

    private Image2 mark() {
        return IconRegistry.getIcon(this.online ? 2 : 3);
    }

    protected final Point calcPreferredSize() {
        Style style = getStyle();
        Image2 logo = logo();
        Image2 mark = mark();
        int width = (logo == null ? 0 : logo.getWidth()) + (mark == null ? 0 : mark.getWidth() + GAP);
        int height = Math.max(logo == null ? 0 : logo.getHeight(), mark == null ? 0 : mark.getHeight());
        return new Point(width + style.getPaddingForScreen(2) + style.getPaddingForScreen(3),
                height + style.getPaddingForScreen(0) + style.getPaddingForScreen(1));
    }

    public final void paint(Widget2 g) {
        Style style = getStyle();
        int top = getY() + style.getPaddingForScreen(0);
        int height = getHeight() - style.getPaddingForScreen(0) - style.getPaddingForScreen(1);
        Image2 logo = logo();
        if (logo != null) {
            g.paintIcon(logo, getX() + (getWidth() - logo.getWidth()) / 2, top + (height - logo.getHeight()) / 2);
        }
        Image2 mark = mark();
        if (mark != null) {
            int markX = isRtl() ? getX() + style.getPaddingForScreen(2)
                    : getX() + getWidth() - style.getPaddingForScreen(3) - mark.getWidth();
            g.paintIcon(mark, markX, top + (height - mark.getHeight()) / 2);
        }
    }
}
