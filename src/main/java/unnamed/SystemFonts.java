package unnamed;

import javax.microedition.lcdui.Font;

/** Native fonts chosen by pixel height. */
public final class SystemFonts {
    private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    private SystemFonts() {
    }

    /** The largest plain proportional font no taller than height, else the smallest one. */
    public static Font2 getFont(int height) {
        Font2 best = Font2.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, SIZES[0]);
        for (int i = 1; i < SIZES.length; i++) {
            Font2 font = Font2.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, SIZES[i]);
            if (font.getHeight() <= height && font.getHeight() > best.getHeight()) {
                best = font;
            }
        }
        return best;
    }
}
