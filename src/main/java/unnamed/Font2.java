package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font of the toolkit. The base class wraps a native lcdui Font; TextPainter
 * draws its characters from a bitmap instead.
 */
public class Font2 {
    private static Font2 defaultFont;
    private final Font font;

    protected Font2(Object font) {
        this.font = (Font) font;
    }

    /** A native font: face, style and size as lcdui Font takes them. */
    public static Font2 create(int face, int style, int size) {
        return new Font2(Font.getFont(face, style, size));
    }

    /** The device's default font. */
    public static Font2 getDefault() {
        if (defaultFont == null) {
            defaultFont = new Font2(Font.getDefaultFont());
        }
        return defaultFont;
    }

    /** The native lcdui font, or null for a bitmap font. */
    public Object getNativeFont() {
        return this.font;
    }

    /** Name of a theme font; native fonts have none. */
    public String getName() {
        return null;
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    public int stringWidth(String text) {
        return this.font.stringWidth(text);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return this.font.charsWidth(chars, offset, length);
    }

    public int charWidth(char ch) {
        return this.font.charWidth(ch);
    }

    /** Draws the characters with their top left corner at x, y. */
    public void drawChars(Widget2 g, char[] chars, int offset, int length, int x, int y) {
        g.drawText(new String(chars, offset, length), x, y);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Font f = ((Font2) other).font;
        return f == this.font || (f != null && this.font != null && f.getFace() == this.font.getFace()
                && f.getStyle() == this.font.getStyle() && f.getSize() == this.font.getSize());
    }

    public int hashCode() {
        return this.font == null ? 0 : (this.font.getFace() << 16) | (this.font.getStyle() << 8) | this.font.getSize();
    }

    /** Same as stringWidth(text). */
    public final int getStringWidth(String text) {
        return stringWidth(text);
    }
}
