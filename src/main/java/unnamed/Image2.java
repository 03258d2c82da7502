package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image of the toolkit. The base class wraps a native lcdui Image; RgbImage,
 * IndexedImage and EncodedImage keep their pixels themselves and pass null as the native
 * image, overriding the members that read it.
 */
public class Image2 {
    private Object image;
    private boolean opaque;
    private boolean opaqueKnown;
    private Hashtable scaledCache;

    protected Image2(Object image) {
        this.image = image;
    }

    /** Decodes an encoded (PNG) image from part of a byte array. */
    public static Image2 createImage(byte[] bytes, int offset, int length) {
        return new Image2(Image.createImage(bytes, offset, length));
    }

    /** A mutable image of the given size filled with the colour. */
    public static Image2 createImage(int width, int height, int fillColor) {
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        g.setColor(fillColor & 0xffffff);
        g.fillRect(0, 0, width, height);
        Image2 result = new Image2(img);
        result.setOpaque(true);
        return result;
    }

    /** An immutable image made of ARGB pixels. */
    public static Image2 createImage(int[] argb, int width, int height) {
        return new Image2(Image.createRGBImage(argb, width, height, true));
    }

    /** The native lcdui image, or null for images that keep their own pixels. */
    public final Object getImage() {
        return this.image;
    }

    public int getWidth() {
        return ((Image) this.image).getWidth();
    }

    public int getHeight() {
        return ((Image) this.image).getHeight();
    }

    /** A graphics drawing onto this image; only mutable images can be drawn on. */
    public Widget2 getGraphics() {
        return new Widget2(((Image) this.image).getGraphics());
    }

    /** Draws the image with its top left corner at x, y. */
    protected void paint(Widget2 g, Object nativeGraphics, int x, int y) {
        g.drawNativeImage(this.image, x, y, 0);
    }

    /** All pixels as ARGB, row by row. */
    public int[] getPixels() {
        return toRgb();
    }

    int[] toRgb() {
        int width = getWidth();
        int height = getHeight();
        int[] argb = new int[width * height];
        copyRows(argb, 0, 0, 0, width, height);
        return argb;
    }

    /** Copies the ARGB pixels of a region into dest starting at offset, rows of width pixels. */
    void copyRows(int[] dest, int offset, int x, int y, int width, int height) {
        ((Image) this.image).getRGB(dest, offset, width, x, y, width, height);
    }

    public boolean isOpaque() {
        if (!this.opaqueKnown) {
            this.opaqueKnown = true;
            this.opaque = this.image != null && (((Image) this.image).isMutable() || BaseCanvas.isOpaque(this));
        }
        return this.opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
        this.opaqueKnown = true;
    }

    /** Native images don't animate. */
    public boolean isAnimated() {
        return false;
    }

    /** Advances an animated image; returns true when the frame changed. */
    public boolean animate() {
        return false;
    }

    /** A copy turned clockwise by the angle in degrees. */
    public Image2 rotate(int degrees) {
        Image source = (Image) this.image;
        int transform;
        switch (((degrees % 360) + 360) % 360) {
            case 0:
                return this;
            case 90:
                transform = Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT270;
                break;
            default:
                return new Image2(Platform.getInstance().getCanvas().rotateImage(source, degrees));
        }
        return new Image2(Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), transform));
    }

    /** A copy flipped left to right, as used for right-to-left layouts. */
    public Image2 mirrored() {
        Image source = (Image) this.image;
        return new Image2(Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_MIRROR));
    }

    /** A copy of the given size. */
    public Image2 scaled(int width, int height) {
        int srcWidth = getWidth();
        int srcHeight = getHeight();
        if (srcWidth == width && srcHeight == height) {
            return this;
        }
        Point size = new Point(width, height);
        Image2 cached = beforeScale(size);
        if (cached != null) {
            return cached;
        }
        int[] row = new int[srcWidth];
        int[] pixels = new int[width * height];
        resample(srcWidth, srcHeight, height, width, row, pixels);
        Image2 result = new Image2(Image.createRGBImage(pixels, width, height, !isOpaque()));
        result.setOpaque(isOpaque());
        afterScale(size, result);
        return result;
    }

    /** A copy of the given width keeping the aspect ratio. */
    public Image2 scaledWidth(int width) {
        return scaled(width, Math.max(1, getHeight() * width / getWidth()));
    }

    /** A copy of the given height keeping the aspect ratio. */
    public Image2 scaledHeight(int height) {
        return scaled(Math.max(1, getWidth() * height / getHeight()), height);
    }

    /** Scales this image itself to the given size. */
    public void resize(int width, int height) {
        if (width != getWidth() || height != getHeight()) {
            this.image = scaled(width, height).image;
        }
    }

    /** The copy scaled to size earlier, or null. */
    final Image2 beforeScale(Point size) {
        if (this.scaledCache == null) {
            return null;
        }
        return (Image2) this.scaledCache.get(size);
    }

    /** Remembers a copy scaled to size. */
    final void afterScale(Point size, Image2 scaled) {
        if (this.scaledCache == null) {
            this.scaledCache = new Hashtable();
        }
        this.scaledCache.put(size, scaled);
    }

    /**
     * Nearest-neighbour scaling: reads the source a row at a time into row (srcWidth long)
     * and writes newWidth x newHeight pixels into dest.
     */
    protected final void resample(int srcWidth, int srcHeight, int newHeight, int newWidth, int[] row, int[] dest) {
        int stepX = (srcWidth << 16) / newWidth;
        int stepY = (srcHeight << 16) / newHeight;
        int lastRow = -1;
        int posY = stepY / 2;
        for (int y = 0; y < newHeight; y++) {
            int srcY = Math.min(srcHeight - 1, posY >> 16);
            if (srcY != lastRow) {
                copyRows(row, 0, 0, srcY, srcWidth, 1);
                lastRow = srcY;
            }
            int posX = stepX / 2;
            int base = y * newWidth;
            for (int x = 0; x < newWidth; x++) {
                dest[base + x] = row[Math.min(srcWidth - 1, posX >> 16)];
                posX += stepX;
            }
            posY += stepY;
        }
    }

    /** Same as createImage(bytes, offset, length). */
    public static Image2 fromBytes(byte[] bytes, int offset, int length) {
        return createImage(bytes, offset, length);
    }

    /** Same as rotate(degrees). */
    public final Image2 rotated(int degrees) {
        return rotate(degrees);
    }

    /** Same as scaled(width, height). */
    public final Image2 scale(int width, int height) {
        return scaled(width, height);
    }

    /** Same as getPixels(). */
    public final int[] getRgb() {
        return getPixels();
    }
}
