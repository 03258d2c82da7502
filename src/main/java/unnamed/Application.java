package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the theme: the styles of the components by id, the theme images and
 * constants, the look and feel that paints the standard components and the
 * labels of the standard commands.
 *
 * Theme constants are keyed "id.[sel#|press#]c" where c is the attribute:
 * 0 background colour, 1 foreground colour (hex strings), 2 background image,
 * 3 background type (Byte), 5 font, 6 transparency ("0".."255"),
 * 7 margin and 9 padding ("top,bottom,left,right"), 8 border, a z-order (Integer).
 */
public final class Application {
    private static Application instance;

    /** The device is fast enough for fading scroll bars and other effects. */
    public static boolean effectsSupported;

    private final Hashtable styles = new Hashtable();
    private final Hashtable selectedStyles = new Hashtable();
    private final Hashtable images = new Hashtable();
    private Hashtable themeProps = new Hashtable();
    private Hashtable commandLabels = new Hashtable();
    private final ScrollBarPainter painter;

    private Application() {
        Platform platform = Platform.getInstance();
        effectsSupported = platform != null && !platform.isLowSpec();
        painter = new DefaultLookAndFeel();
    }

    public static Application getInstance() {
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

    /** The look and feel painting the standard components. */
    public final ScrollBarPainter getPainter() {
        return painter;
    }

    /** A copy of the style of the component id. */
    public final Style getStyle(String id) {
        Style style = (Style) styles.get(id);
        if (style != null) {
            return new Style(style);
        }
        return createStyle(id, id.endsWith("#") ? id : id + ".", null);
    }

    /** A copy of the style of the component id when it is selected. */
    public final Style getAltStyle(String id) {
        Style style = (Style) selectedStyles.get(id);
        if (style != null) {
            return new Style(style);
        }
        return createStyle(id + ".sel#", id + ".sel#", getStyle(id));
    }

    public final void setStyle(String id, Style style) {
        styles.put(id, style);
    }

    public final void setSelectedStyle(String id, Style style) {
        selectedStyles.put(id, style);
    }

    /** Builds a style from the theme constants starting with the prefix. */
    private Style createStyle(String id, String prefix, Style base) {
        Style style = base != null ? new Style(base) : new Style();
        Object value;
        if ((value = themeProps.get(prefix + '0')) != null) {
            style.setBackgroundColor(parseColor(value));
        }
        if ((value = themeProps.get(prefix + '1')) != null) {
            style.setFgColor(parseColor(value));
        }
        if ((value = themeProps.get(prefix + '2')) instanceof Image2) {
            style.setBgImage((Image2) value);
        }
        if ((value = themeProps.get(prefix + '3')) instanceof Byte) {
            style.setBgType(((Byte) value).byteValue());
        }
        if ((value = themeProps.get(prefix + '5')) instanceof Font2) {
            style.setFont((Font2) value);
        }
        if ((value = themeProps.get(prefix + '6')) != null) {
            style.setTransparency((byte) Integer.parseInt(value.toString().trim()));
        }
        int[] sides;
        if ((sides = parseSides(themeProps.get(prefix + '7'))) != null) {
            style.setMargin(sides[0], sides[1], sides[2], sides[3]);
        }
        if ((value = themeProps.get(prefix + '8')) instanceof BorderBase) {
            style.setBorder((BorderBase) value);
        }
        if ((sides = parseSides(themeProps.get(prefix + '9'))) != null) {
            style.setPadding(sides[0], sides[1], sides[2], sides[3]);
        }
        if ((value = themeProps.get(prefix + 'a')) instanceof Integer) {
            style.setTextAlignment(((Integer) value).intValue());
        }
        return style;
    }

    private static int parseColor(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        return Integer.parseInt(value.toString().trim(), 16);
    }

    private static int[] parseSides(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        int[] sides = new int[4];
        int start = 0;
        for (int i = 0; i < 4; i++) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            sides[i] = Integer.parseInt(text.substring(start, end).trim());
            start = end + 1;
            if (start > text.length() && i < 3) {
                return null;
            }
        }
        return sides;
    }

    /** Replaces the theme constants; the styles set before are dropped. */
    public final void setThemeProps(Hashtable props) {
        themeProps = new Hashtable();
        Enumeration keys = props.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            themeProps.put(key, props.get(key));
        }
        styles.clear();
        selectedStyles.clear();
    }

    /** Sets one theme constant. */
    public final void put(Object key, Object value) {
        themeProps.put(key, value);
    }

    /** A boolean theme constant, or null when the theme does not set it. */
    public final Boolean getBoolean(String key) {
        Object value = themeProps.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return new Boolean("true".equalsIgnoreCase(value.toString().trim()));
    }

    /** A theme image, e.g. "comboImage" or "checkBoxCheckedImage". */
    public final Image2 getImage(String name) {
        Image2 image = (Image2) images.get(name);
        if (image == null) {
            Object value = themeProps.get(name);
            if (value instanceof Image2) {
                image = (Image2) value;
            }
        }
        return image;
    }

    public final void putImage(String name, Image2 image) {
        if (image == null) {
            images.remove(name);
        } else {
            images.put(name, image);
        }
    }

    /**
     * Localised texts of the standard components: "ok", "cancel"...
     * A "@rtl" entry set to "true" switches the look and feel to right-to-left.
     */
    public final void setCommandLabels(Hashtable labels) {
        commandLabels = labels;
        Object rtl = labels.get("@rtl");
        if (rtl != null) {
            boolean value = "true".equalsIgnoreCase(rtl.toString());
            painter.setRightToLeft(value);
            Platform.getInstance().getCanvas().setRtl(value);
        }
    }

    /** The localised label of a standard command, or the default. */
    public final String getCommandLabel(String key, String defaultLabel) {
        Object label = commandLabels.get(key);
        return label != null ? label.toString() : defaultLabel;
    }
}
