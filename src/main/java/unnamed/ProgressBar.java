/*
 * A widget that draws one of three indicators chosen by type. Type 0 fills a boxed bar with
 * icon-18 cells in proportion to progress/max. Type 2 scrolls a strip of icon-19 copies one pixel
 * per paint. Type 3 cycles eight spinner frames. Types 2 and 3 register with their container while
 * shown. animate reports when 50 ms have passed since the last paint, which sets the pace of the
 * motion. For any other type, paint draws only the font and color setup, the preferred width and
 * height are 0, and calcPreferredSize falls back to the screen width by the default font height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ProgressBar extends Widget {

    private final int type;
    private final Image2[] frames;
    private int progress = 0;
    private int max = 100;
    private int frame;
    private int offset;
    private long lastPaint;

    public ProgressBar(int type) {
        super();
        setStyleClass("ProgressBar");
        setFocusable(false);
        if (ThemeDefaults.progressStyle != null) setStyle(new Style(ThemeDefaults.progressStyle));
        this.type = type;
        switch (type) {
            case 2:
                // Type 2 starts one icon width to the left so the strip slides in from the left
                // edge.
                offset = -IconRegistry.getIcon(19).getWidth();
                break;
        }
        if (type == 3) {
            Image2 base = IconRegistry.getIcon(41);
            Image2 base2 = IconRegistry.getIcon(42);
            // Eight frames alternate between icons 41 and 42 at 0, 90, 180 and 270 degrees.
            frames = new Image2[]{base, base2, base.rotate(90), base2.rotate(90), base.rotate(180), base2.rotate(180), base.rotate(270), base2.rotate(270)};
        } else frames = null;
    }

    public final void paint(Widget2 g) {
        ScrollBarPainter.applyFontAndColor(g, this);
        Style style = getStyle();
        int insetX = style.getPaddingForScreen(2);
        int insetY = style.getPaddingForScreen(0);
        switch (type) {
            case 0: {
                Image2 cell = IconRegistry.getIcon(18);
                int cellX = getX() + insetX + 2;
                int cellY = getY() + insetY + 2;
                // Example: width 100, progress 50, max 100 gives right = x + 98*50/100 = x + 49.
                int right = getX() + (int) ((float) ((getWidth() - 2) * progress) / max);
                if (progress > max) progress = max;
                // When full, an even right edge is pulled back one pixel, so the last painted cell
                // sits on an even x that is below the edge.
                if ((progress == max) && (right % 2 == 0)) right--;
                while (cellX <= right) {
                    // Cells are painted only at even x coordinates, leaving one-pixel gaps between
                    // them.
                    if (cellX % 2 == 0) g.paintIcon(cell, cellX, cellY);
                    cellX++;
                }
                g.setColor(0x029900);
                int trackW = getWidth() - (insetX << 1);
                // The track width is forced odd. Example: width 100 and inset 3 give 94, which
                // becomes 93.
                if (trackW % 2 == 0) {
                    trackW--;
                }
                Border.drawBox(g, getX() + insetX, getY() + insetY, trackW, cell.getHeight() + 4);
                break;
            }
            case 2: {
                Image2 head = IconRegistry.getIcon(19);
                int segX = getX() + insetX + offset;
                int segY = getY() + insetY;
                int limit = getX() + getWidth();
                int w = head.getWidth();
                int clipY = g.getClipY();
                // The clip starts at the unshifted left inset, so copies shifted left by the
                // negative offset are hidden.
                g.setClip(segX - offset, clipY, getWidth() - insetX - style.getPaddingForScreen(3), getHeight());
                // The offset steps -w, -w+1 … 0, then jumps back to -w. Because the strip repeats
                // every w pixels, the motion looks continuous.
                if (offset >= 0) offset = -w;
                else offset++;
                while (segX <= limit) {
                    g.paintIcon(head, segX, segY);
                    segX += w;
                }
                break;
            }
            case 3: {
                int spinX = getX() + insetX;
                int spinY = getY() + insetY;
                // The frame index wraps to 0 after the eighth frame.
                if (frame >= frames.length) frame = 0;
                g.paintIcon(frames[frame], spinX, spinY);
                frame++;
                break;
            }
        }

        // animate measures the 50 ms interval from this timestamp.
        lastPaint = System.currentTimeMillis();
    }

    protected final Point calcPreferredSize() {
        Point p = null;
        switch (type) {
            case 0: {
                Image2 icon = IconRegistry.getIcon(18);
                p = new Point(Platform.getInstance().getWidth() / 3, icon.getHeight() + 4);
                break;
            }
            case 2: {
                Image2 icon = IconRegistry.getIcon(19);
                p = new Point(icon.getWidth(), icon.getHeight() + 1);
                break;
            }
            case 3: {
                Image2 icon = IconRegistry.getIcon(41);
                p = new Point(icon.getWidth(), icon.getHeight() + 1);
                break;
            }
        }
        if (p == null) p = new Point(Platform.getInstance().getWidth(), Font.getDefaultFont().getHeight());
        return p;
    }

    public final boolean animate() {
        return (System.currentTimeMillis() - lastPaint) >= 50;
    }

    protected final void onShow() {
        super.onShow();
        if (type != 0) getContainer().registerAnimated(this);
    }

    protected final void onHide() {
        super.onHide();
        if (type != 0) getContainer().removeEventSink(this);
    }

    public final int getPreferredWidth() {
        int w = 0;
        switch (type) {
            case 0:
                w = Platform.getInstance().getWidth() / 3;
                break;

            case 2:
                w = IconRegistry.getIcon(19).getWidth();
                break;

            case 3:
                w = IconRegistry.getIcon(41).getWidth();
                break;
        }
        return w;
    }

    public final int getPreferredHeight() {
        int h = 0;
        switch (type) {
            case 0:
                h = IconRegistry.getIcon(18).getHeight() + 4;
                break;

            case 2:
                h = IconRegistry.getIcon(19).getHeight() + 1;
                break;

            case 3:
                h = IconRegistry.getIcon(41).getHeight() + 1;
                break;
        }
        return h;
    }

    /**
     * The value is stored as given; only a type 0 paint clamps it to max.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void reset() {
        // Restores max to 100 and leaves progress unchanged.
        max = 100;
    }
}
