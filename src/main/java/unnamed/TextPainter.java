package unnamed;

import java.util.Hashtable;

/**
 * A bitmap font: all characters of the charset side by side in one image strip.
 * cutOffsets[i] is the x of character i in the strip, charWidths[i] its width.
 * The strip is recoloured to the colour of the graphics while drawing.
 */
public final class TextPainter extends Font2 {
    private final String name;
    private final Image2 bitmap;
    private final int[] cutOffsets;
    private final int[] charWidths;
    private final String charset;
    private final Hashtable coloured = new Hashtable();
    private int[] pixels;

    public TextPainter(String name, Image2 bitmap, int[] cutOffsets, int[] charWidths, String charset) {
        super(null);
        this.name = name;
        this.bitmap = bitmap;
        this.cutOffsets = cutOffsets;
        this.charWidths = charWidths;
        this.charset = charset;
    }

    public final String getName() {
        return this.name;
    }

    public final int getHeight() {
        return this.bitmap.getHeight();
    }

    public final int charWidth(char ch) {
        int index = this.charset.indexOf(ch);
        return index < 0 ? 0 : this.charWidths[index];
    }

    public final int charsWidth(char[] chars, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += charWidth(chars[i]);
        }
        return width;
    }

    public final int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    public final void drawChars(Widget2 g, char[] chars, int offset, int length, int x, int y) {
        Image2 strip = stripFor(g.getColor());
        int height = getHeight();
        int[] clip = g.getClip();
        int clipRight = clip[0] + clip[2];
        int clipBottom = clip[1] + clip[3];
        if (y >= clipBottom || y + height <= clip[1]) {
            return;
        }
        for (int i = offset; i < offset + length && x < clipRight; i++) {
            int index = this.charset.indexOf(chars[i]);
            if (index < 0) {
                continue;
            }
            int width = this.charWidths[index];
            if (width > 0 && x + width > clip[0]) {
                // show only this character's column of the strip
                int left = Math.max(x, clip[0]);
                int top = Math.max(y, clip[1]);
                int right = Math.min(x + width, clipRight);
                int bottom = Math.min(y + height, clipBottom);
                g.setClip(left, top, right - left, bottom - top);
                g.paintIcon(strip, x - this.cutOffsets[index], y);
            }
            x += width;
        }
        g.setClip(clip);
    }

    private Image2 stripFor(int color) {
        Integer key = new Integer(color & 0xffffff);
        Image2 strip = (Image2) this.coloured.get(key);
        if (strip == null) {
            if (this.pixels == null) {
                this.pixels = this.bitmap.getPixels();
            }
            int[] argb = new int[this.pixels.length];
            int rgb = color & 0xffffff;
            for (int i = 0; i < argb.length; i++) {
                argb[i] = (this.pixels[i] & 0xff000000) | rgb;
            }
            strip = Image2.createImage(argb, this.bitmap.getWidth(), this.bitmap.getHeight());
            this.coloured.put(key, strip);
        }
        return strip;
    }
}
