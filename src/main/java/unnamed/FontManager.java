/*
 * Keeps two sets of four fonts, indexed as getFontByName maps them: 0 small, 1 medium, 2
 * small-bold and 3 medium-bold. The system set is built once and never changes, and the theme set
 * is filled from a ResourceLoader. getFont returns a theme font when theme fonts are enabled and
 * that slot is filled, and otherwise returns the system font with the same index. loadThemeFonts
 * fills and enables the theme set, and setThemeEnabled switches it on or off and reapplies the
 * theme when the state actually changes.
 */
package unnamed;

import java.io.IOException;

public final class FontManager {
    private static final Font2[] systemFonts;
    private static final Font2[] themeFonts;
    public static String themeName;
    private static boolean themeFontsEnabled;

    static {
        (systemFonts = new Font2[4])[0] = Font2.create(64, 0, 8);
        FontManager.systemFonts[1] = Font2.create(64, 0, 0);
        FontManager.systemFonts[2] = Font2.create(64, 1, 8);
        FontManager.systemFonts[3] = Font2.create(64, 1, 0);
        themeFonts = new Font2[4];
        FontManager.themeFontsEnabled = false;
    }

    private FontManager() {
    }

    public static Font2 getSystemFont(final int index) {
        return FontManager.systemFonts[index];
    }

    /**
     * The index must be 0 to 3. For example, if theme fonts are enabled but only the small font
     * loaded, getFont(0) returns the theme font and getFont(1) returns the system medium font.
     */
    public static Font2 getFont(final int index) {
        return (FontManager.themeFontsEnabled && FontManager.themeFonts[index] != null) ? FontManager.themeFonts[index] : FontManager.systemFonts[index];
    }

    /**
     * Names starting with "system-" always give a fixed system font, while the bare names go
     * through getFont and so may give a theme font. Matching ignores case, and any other name,
     * null included, returns null.
     */
    public static Font2 getFontByName(final String name) {
        if ("system-small".equalsIgnoreCase(name)) {
            return FontManager.systemFonts[0];
        }
        if ("system-small-bold".equalsIgnoreCase(name)) {
            return FontManager.systemFonts[2];
        }
        if ("system-medium".equalsIgnoreCase(name)) {
            return FontManager.systemFonts[1];
        }
        if ("system-medium-bold".equalsIgnoreCase(name)) {
            return FontManager.systemFonts[3];
        }
        if ("small".equalsIgnoreCase(name)) {
            return getFont(0);
        }
        if ("small-bold".equalsIgnoreCase(name)) {
            return getFont(2);
        }
        if ("medium".equalsIgnoreCase(name)) {
            return getFont(1);
        }
        if ("medium-bold".equalsIgnoreCase(name)) {
            return getFont(3);
        }
        return null;
    }

    public static void loadThemeFonts(final ResourceLoader resourceLoader) {
        // Theme fonts are disabled first, so a theme without a "small" font leaves them off. Slots
        // filled by an earlier load are not cleared on this path.
        FontManager.themeFontsEnabled = false;
        final Font2 smallFont;
        if ((smallFont = resourceLoader.loadFont("small")) == null) {
            return;
        }
        // themeName is taken only from the first named small font while it is still null, so a
        // later load never replaces it here.
        if (FontManager.themeName == null && smallFont.getName() != null) {
            FontManager.themeName = smallFont.getName();
        }
        FontManager.themeFonts[0] = smallFont;
        FontManager.themeFonts[1] = resourceLoader.loadFont("medium");
        FontManager.themeFonts[2] = resourceLoader.loadFont("small-bold");
        FontManager.themeFonts[3] = resourceLoader.loadFont("medium-bold");
        FontManager.themeFontsEnabled = true;
    }

    public static void setThemeEnabled(final boolean enabled) {
        int changed = 0;
        if (enabled != FontManager.themeFontsEnabled) {
            changed = 1;
        }
        FontManager.themeFontsEnabled = enabled;
        // Disabling empties every slot, so turning theme fonts back on without calling
        // loadThemeFonts again still serves the system fonts.
        if (!enabled) {
            for (int i = 0; i < FontManager.themeFonts.length; ++i) {
                FontManager.themeFonts[i] = null;
            }
        }
        // The theme is reapplied from /theme.res only when the enabled state really changed; a
        // failure to read it is printed and otherwise ignored.
        if (changed != 0) {
            try {
                ThemeDefaults.applyTheme(Application.getInstance(), ResourceLoader.open("/theme.res"));
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static boolean isSystemFont(final Font2 font) {
        for (int i = 0; i < FontManager.systemFonts.length; ++i) {
            if (FontManager.systemFonts[i].equals(font)) {
                return true;
            }
        }
        return false;
    }
}
