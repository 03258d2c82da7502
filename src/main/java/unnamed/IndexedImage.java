/*
 * Image stored as one palette index byte per pixel plus an ARGB palette. Every rendering path
 * reads each byte as an unsigned index into the palette. Painting, region copies and full
 * conversion expand indices to colours on demand. Scaling builds a new instance that shares the
 * same palette array and resamples the index bytes. Rotation, mirroring and drawing onto the image
 * all throw.
 */
package unnamed;

public final class IndexedImage extends Image2 {
  private byte[] pixels;
  private int[] palette;

  private int width;
  private int height;

  public IndexedImage(int width, int height, int[] palette, byte[] pixels) {
    super(null);
    this.width = width;
    this.height = height;
    this.palette = palette;
    this.pixels = pixels;

    // The image is marked opaque only when every palette entry has alpha 0xFF. A null palette
    // counts as non-opaque, and the first translucent entry ends the scan.
    if (this.palette != null) {
      for (int i = 0; i < this.palette.length; i++) {
        // a palette entry that is not fully opaque makes the image non-opaque
        if ((this.palette[i] & (~ 0x00FFFFFF)) != 0xFF000000) {
          setOpaque(false);
          return;
        }
      }
      setOpaque(true);
    } else {
      setOpaque(false);
    }
  }

  public final Image2 rotate(int degrees) {
    throw new RuntimeException("The rotate method is not supported by indexed images at the moment");
  }

  public final Image2 mirrored() {
    throw new RuntimeException();
  }

  public final Widget2 getGraphics() {
    throw new RuntimeException("Indexed image objects are immutable");
  }

  final void copyRows(int[] outRgb, int offset, int x, int y, int regionWidth,
      int regionHeight) {
    // src walks the source with row stride width, while the output uses regionWidth as its row
    // stride from offset. The region must lie inside the image.
    int src = y * width + x;
    for (int row = 0; row < regionHeight; row++) {
      int rowStart = row * regionWidth;
      for (int col = 0; col < regionWidth; col++) {
        int colorIndex = pixels[src + col] & 0xFF;
        outRgb[offset + rowStart + col] = palette[colorIndex];
      }
      src += width;
    }
  }

  /**
   * Shared by all instances and only ever grown, so it always holds at least three rows of the
   * image being painted.
   */
  private static int[] lineBuffer;

  protected final void paint(Widget2 g, Object nativeGraphics,
      int x, int y) {
    if (lineBuffer == null || lineBuffer.length < width * 3) {
      lineBuffer = new int[width * 3];
    }
    // Only rows inside the vertical clip are converted; start and end are row numbers relative to
    // y.
    int clipTop = g.getClipY();
    int clipBottom = g.getClipHeight() + clipTop;
    int start = 0;
    int end = height;
    if (clipTop > y) {
      start = clipTop - y;
    }
    if (clipBottom < y + height) {
      end = clipBottom - y;
    }
    // rows are converted and drawn in bands of up to three lines
    for (int i = start; i < end; i += 3) {
      int offset = i * width;
      // The last band may be shorter: with height 10, bands start at rows 0, 3, 6 and 9, and the
      // last band holds one row.
      int rows = Math.min(3, height - i);
      int count = width * rows;

      for (int k = 0; k < count; k++) {
        int colorIndex = pixels[k + offset] & 0xFF;
        int rgb = palette[colorIndex];

        lineBuffer[k] = rgb;
      }

      g.drawRgb(lineBuffer, x, y + i, width, rows, true);
    }
  }

  public final int getWidth() {
    return width;
  }
  public final int getHeight() {
    return height;
  }

  public final void resize(int w, int h) {
    // Keeps the palette and replaces only the index bytes with a resampled copy.
    pixels = ((IndexedImage) scaled(w, h)).pixels;
    width = w;
    height = h;
  }

  public final Image2 scaled(int w, int h) {
    int srcW = width;
    int srcH = height;

    // A request for the same size returns this instance itself, not a copy.
    if (srcW == w && srcH == h) {
      return this;
    } else {
      Point point = new Point(w, h);
      beforeScale(point);

      IndexedImage img =
        new IndexedImage(w, h, palette,
            scaleBytes(pixels, w, h));

      afterScale(point, img);

      return img;
    }
  }

  private byte[] scaleBytes(byte[] data, int newWidth, int newHeight)
  {
    int width = this.width;
    int height = this.height;
    if (width == newWidth && height == newHeight) {
      return data;
    }
    byte[] scaled = new byte[newWidth * newHeight];
    // Steps are 16.16 fixed point, and sampling starts half a step in. Scaling width 4 to 2 gives
    // a step of 131072 (2.0), so source columns 1 and 3 are picked.
    int scaleFactorY = (height << 16) / newHeight;
    int scaleFactorX = (width << 16) / newWidth;
    int posX = scaleFactorX / 2;
    int posY = scaleFactorY / 2;
    for (int i = 0; i < newWidth; i++) {
      int srcX = posX >> 16;
      for (int j = 0; j < newHeight; j++) {
        int srcY = posY >> 16;
        int dstPos = i + j * newWidth;
        int srcPos = srcX + srcY * width;
        // Any sample that would fall outside either buffer is skipped, which leaves that output
        // byte 0.
        if (dstPos >= 0 && dstPos < scaled.length && srcPos >= 0
            && srcPos < data.length) {
          scaled[dstPos] = data[srcPos];
        }

        posY += scaleFactorY;
      }
      // Columns are the outer loop, so posY restarts at half a step for each new column.
      posY = scaleFactorY / 2;
      posX += scaleFactorX;
    }
    return scaled;
  }

  final int[] toRgb() {
    // Expands every pixel, in row-major order, to its palette colour.
    int[] rgbData = new int[width * height];
    for (int i = 0; i < rgbData.length; i++) {
      int colorIndex = pixels[i] & 0xFF;
      int rgb = palette[colorIndex];
      rgbData[i] = rgb;
    }
    return rgbData;
  }
}
