/*
 * Keeps an image as encoded bytes and decodes it only when a drawing or measuring call needs it;
 * each such call goes to the image that resolve returns. Decoded images live in the platform cache
 * under a key held here, so they can be dropped there and decoded again later. pin keeps a strong
 * reference in resolved until unpin, which puts the image back into the cache if its key was lost.
 * Width and height are remembered after the first query.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncodedImage extends Image2 {

    /**
     * Stored as passed in, and getData hands back this same array.
     */
    private byte[] data;
    /**
     * The value -1 means not measured yet; the first getWidth or getHeight call fills the field,
     * and the decoded size is never read again.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private boolean lastOpaque = false;
    /**
     * The key from Platform.putCached for the most recently decoded image; it stays null until the
     * first decode.
     */
    private Object cacheKey;
    /**
     * Filled only while pinned, so an unpinned image can be dropped by the platform cache.
     */
    private Image2 resolved;
    private boolean keepResolved;

    private EncodedImage(byte[] data) {
        super(null);
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * Rejects null here, so a later decode never reaches data.length on a null array.
     */
    public static EncodedImage of(byte[] data) {
        if (data == null) {
            throw new NullPointerException();
        }
        return new EncodedImage(data);
    }

    /**
     * A pinned image is returned directly. Otherwise load is called, and its result is kept only
     * when keepResolved is set.
     */
    public final Image2 resolve() {
        if (resolved != null) {
            return resolved;
        }
        Image2 result = load();
        if (keepResolved) {
            resolved = result;
        }
        return result;
    }

    /**
     * Tries the cache first. After an eviction the bytes are decoded again, and the new image is
     * cached under a fresh key.
     */
    private Image2 load() {
        if (cacheKey != null) {
            Image2 cached = (Image2) Platform.getInstance().getCached(cacheKey);
            if (cached != null) {
                return cached;
            }
        }
        Image2 image;
        try {
            image = Image2.createImage(data, 0, data.length);
        } catch (Exception ex) {
        	image = Image2.createImage(1, 1, -1);
        }
        cacheKey = Platform.getInstance().putCached(image);
        return image;
    }

    /**
     * Pulls the currently cached image into resolved, if there is one; if not, the next resolve
     * stores the image it loads.
     */
    public final void pin() {
        keepResolved = true;
        if (cacheKey != null) {
            resolved = (Image2) Platform.getInstance()
                    .getCached(cacheKey);
        }
    }

    /**
     * If the held image's key is missing or was evicted, the image is put back into the cache so a
     * later load can find it.
     */
    public final void unpin() {
        if (resolved != null) {
            if (cacheKey == null
                    || Platform.getInstance()
                            .getCached(cacheKey) == null) {
                cacheKey = Platform.getInstance()
                        .putCached(resolved);
            }
        }
        keepResolved = false;
    }

    /**
     * Reads the whole resource in 4096-byte chunks. The input stream is closed in finally even
     * when a read throws.
     */
    public static EncodedImage open(String file) throws IOException {
        byte[] buf = new byte[4096];
        InputStream is = BaseCanvas.openResource(EncodedImage.class,
                file);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int len = is.read(buf);
            while (len > -1) {
                os.write(buf, 0, len);
                len = is.read(buf);
            }
        } finally {
            is.close();
        }
        os.close();
        return new EncodedImage(os.toByteArray());
    }

    public final Image2 rotate(int degrees) {
        return resolve().rotate(degrees);
    }

    public final Image2 mirrored() {
        return resolve().mirrored();
    }

    public final Widget2 getGraphics() {
        return null;
    }

    public final int getWidth() {
        if (cachedWidth > -1) {
            return cachedWidth;
        }
        int width = resolve().getWidth();
        cachedWidth = width;
        return width;
    }

    public final int getHeight() {
        if (cachedHeight > -1) {
            return cachedHeight;
        }
        int height = resolve().getHeight();
        cachedHeight = height;
        return height;
    }

    protected final void paint(Widget2 g, Object nativeGraphics, int x, int y) {
        resolve().paint(g, nativeGraphics, x, y);
    }

    final void copyRows(int[] dest, int offset, int x, int y, int width,
            int height) {
        resolve().copyRows(dest, offset, x, y, width, height);
    }

    public final Image2 scaledWidth(int width) {
        return resolve().scaledWidth(width);
    }

    public final Image2 scaledHeight(int height) {
        return resolve().scaledHeight(height);
    }

    public final Image2 scaled(int width, int height) {
        return resolve().scaled(width, height);
    }

    public final void resize(int width, int height) {
        resolve().resize(width, height);
    }

    public final boolean isAnimated() {
        return false;
    }

    /**
     * Resolves on every call; lastOpaque only records the latest answer.
     */
    public final boolean isOpaque() {
        lastOpaque = resolve().isOpaque();
        return lastOpaque;
    }
}
