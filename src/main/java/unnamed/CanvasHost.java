/*
 * Ties the display host to a MainCanvas made with this host: repaints go straight to that canvas,
 * and the buffer returned is its offscreen object.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class CanvasHost extends DisplayHost {

    protected final Canvas createCanvas() {
        return new MainCanvas(this);
    }

    public final void repaintRegion(int sx, int sy, int sw, int sh) {
        getCanvas().repaint(sx, sy, sw, sh);
    }

    public final void onRepaint() {
        getCanvas().repaint();
    }

    public final Object createBuffer() {
        return ((MainCanvas) getCanvas()).getOffscreen();
    }
}
