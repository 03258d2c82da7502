package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ir extends Image2 {

    private byte[] data;
    private int cachedFirst = -1;
    private int cachedSecond = -1;
    private boolean lastFlag = false;
    private Object cacheKey;
    private Image2 resolved;
    private boolean keepResolved;
    private static Class classRef;

    private ir(byte[] data) {
        super(null);
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public static ir of(byte[] data) {
        if (data == null) {
            throw new NullPointerException();
        }
        return new ir(data);
    }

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

    public final void pin() {
        keepResolved = true;
        if (cacheKey != null) {
            resolved = (Image2) Platform.getInstance()
                    .getCached(cacheKey);
        }
    }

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

    public static ir open(String file) throws IOException {
        byte[] buf = new byte[4096];
        InputStream is = BaseCanvas.openResource(classRef == null
                ? (classRef = loadClass("unnamed.ir")) : classRef,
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
        return new ir(os.toByteArray());
    }

    public final Image2 rotate(int handle) {
        return resolve().rotate(handle);
    }

    public final Image2 mirrored() {
        return resolve().mirrored();
    }

    public final Widget2 getGraphics() {
        return null;
    }

    public final int getWidth() {
        if (cachedFirst > -1) {
            return cachedFirst;
        }
        int width = resolve().getWidth();
        cachedFirst = width;
        return width;
    }

    public final int getHeight() {
        if (cachedSecond > -1) {
            return cachedSecond;
        }
        int height = resolve().getHeight();
        cachedSecond = height;
        return height;
    }

    protected final void paint(Widget2 g, Object clip, int x, int y) {
        resolve().paint(g, clip, x, y);
    }

    final void copyRows(int[] row, int offset, int pixelIndex, int x, int y,
            int count) {
        resolve().copyRows(row, offset, pixelIndex, x, y, count);
    }

    public final Image2 scaledWidth(int width) {
        return resolve().scaledWidth(width);
    }

    public final Image2 scaledHeight(int height) {
        return resolve().scaledHeight(height);
    }

    public final Image2 scaled(int row, int column) {
        return resolve().scaled(row, column);
    }

    public final void resize(int row, int column) {
        resolve().resize(row, column);
    }

    public final boolean isAnimated() {
        return false;
    }

    public final boolean isOpaque() {
        lastFlag = resolve().isOpaque();
        return lastFlag;
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
