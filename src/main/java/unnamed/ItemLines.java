/*
 * Holds one line of parts, each a String, an Image2 or null, together with its font, optional
 * colors, pixel widths and text direction. The widths are measured when the line is built. setFont
 * discards them, and getWidths measures them again on the next call. The direction is decided
 * once, in the constructor, from the text parts.
 */
package unnamed;

public final class ItemLines {


    private static final Font2 defaultFont = FontManager.getSystemFont(0);

    public final Object[] args;
    private int[] widths;
    private Font2 font;
    public int[] colors;
    private boolean rtl;

    public ItemLines(Object[] args) {
        this(args, defaultFont, null);
    }

    public ItemLines(Object[] args, Font2 font) {
        this(args, font, null);
    }

    public ItemLines(Object[] args, Font2 font, int[] colors, byte flag) {
        this(args, font, colors);
    }

    private ItemLines(Object[] args, Font2 font, int[] colors) {
        this.args = args;
        // A null font falls back to system font 0, so measuring never runs without a font.
        this.font = (font != null) ? font : defaultFont;
        this.colors = colors;
        widths = measureWidths(args, this.font);
        rtl = detectRtl(args);
    }

    /**
     * A String is measured with the font, and any other non-null part is cast to Image2 and uses
     * its width; null parts keep width 0.
     */
    private static int[] measureWidths(Object[] args, Font2 font) {
        int[] result = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg;
            if ((arg = args[i]) != null) {
                if (arg.getClass() == String.class)
                    result[i] = font.stringWidth((String) arg);
                else result[i] = ((Image2) arg).getWidth();
            }
        }
        return result;
    }

    /**
     * The first non-null String whose trimmed text is non-empty and does not start with a digit
     * decides the direction. Example: {"12", "abc"} skips "12" and asks isRtl about "abc". If no
     * String qualifies, the global mirrored setting is used.
     */
    private static boolean detectRtl(Object[] parts) {
        for (int i = 0; i < parts.length; i++) {
            Object item;
            if ((item = parts[i]) != null) {
                if (item.getClass() == String.class) {
                    String text;
                    if ((text = ((String) item).trim()).length() > 0) {
                        if (!(Character.isDigit(text.charAt(0))))
                            return MessageFormatter.isRtl((String) item);
                    }
                }
            }
        }
        return MainController.mirrored;
    }

    public final void setFont(Font2 font) {
        // Only a different font clears the cache; setting the same font keeps the measured widths.
        if (this.font != font) {
            this.font = font;
            widths = null;
        }
    }

    public final Font2 getFont() {
        return font;
    }

    public final int[] getWidths() {
        if (widths == null) widths = measureWidths(args, font);
        return widths;
    }

    public final boolean isRtl() {
        return rtl;
    }
}
