/*
 * Implements Image2 over an int pixel array stored row by row, width times height. scaled returns
 * a new image, or this one when the size already matches, while resize replaces the pixels and
 * size in place; both fill the new array through resample. rotate, mirrored and getGraphics always
 * throw. paint hands the array to drawRgb, asking for alpha processing unless setOpaque(true) was
 * called; opaque starts false.
 */
package unnamed;

public final class RgbImage extends Image2 {
	private int width;
	private int height;
	private int[] pixels;
	private boolean opaque;

	public RgbImage(Image2 img) {
		super(null);
        this.width = img.getWidth();
        this.height = img.getHeight();       
		// The pixels come from img.getPixels.
		this.pixels = img.getPixels();
	}

	public RgbImage(int[] pixelArray, int width, int height) {
		super(null);
		this.width = width;
		this.height = height;
		this.pixels = pixelArray;
	}

	public final Image2 scaled(int newWidth, int newHeight) {
		int srcWidth = this.width;
		int srcHeight = this.height;
		if (srcWidth == newWidth && srcHeight == newHeight) {
			return this;
		}
		int[] srcRow = new int[srcWidth];
		int[] destPixels = new int[newWidth * newHeight];
		// resample takes the new height before the new width.
		resample(srcWidth, srcHeight, newHeight, newWidth, srcRow, destPixels);
		return new RgbImage(destPixels, newWidth, newHeight);
	}

	public final void resize(int newWidth, int newHeight) {
		int srcWidth = this.width;
		int srcHeight = this.height;
		if (srcWidth == newWidth && srcHeight == newHeight) {
			return;
		}
		int[] srcRow = new int[srcWidth];
		int[] destPixels = new int[newWidth * newHeight];
		resample(srcWidth, srcHeight, newHeight, newWidth, srcRow, destPixels);
		this.width = newWidth;
		this.height = newHeight;
		this.pixels = destPixels;
	}

	public final Image2 rotate(int angle) {
		// Rotation not implemented for RGB images
		throw new RuntimeException("The rotate method is not supported by RGB images at the moment");
	}

	public final Image2 mirrored() {
		throw new RuntimeException();
	}

	public final Widget2 getGraphics() {
		throw new RuntimeException("RGBImage objects can't be modified via graphics");
	}
	
    public final int[] getPixels() {
        return this.pixels;
    }

    /**
     * Copies a numCols by numRows block starting at (left, top) into destPixels at destOffset,
     * packed with stride numCols. For example, width 10, left 2 and top 1 start at source index
     * 12, and the next row starts at 22.
     */
    final void copyRows(int[] destPixels, int destOffset, int left, int top, int numCols, int numRows) {
        int rowStart = top * this.width + left;
		for (int row = 0; row < numRows; row++) {
            int destStride = row * numCols;
            for (int col = 0; col < numCols; col++) {
				destPixels[destOffset + destStride + col] = this.pixels[rowStart + col];
			}
            rowStart += this.width;
		}
	}

    protected final void paint(Widget2 dest, Object arg, int x, int y) {
        dest.drawRgb(this.pixels, x, y, this.width, this.height, !this.opaque);
	}

	public final void setOpaque(boolean opaque) {
	    this.opaque = opaque;
	}

	public final boolean isOpaque() {
	    return this.opaque;
	}

	public final int getWidth() {
	    return this.width;
	}


	public final int getHeight() {
	    return this.height;
	}


}
