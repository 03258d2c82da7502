/*
 * Holds one media choice without change after construction: an icon fetched from IconRegistry by
 * index, numeric title and text ids, a name stored as both label and name, and a kind byte.
 */
package unnamed;

public final class MediaEntry {

    public final Image2 icon;
    public final int titleId;
    public final int textId;
    public final String label;
    public final String name;
    public final byte kind;

    /**
     * The four-argument form sets kind to 0.
     */
    MediaEntry(final int iconIndex, final int title, final int text, final String name) {
        icon = IconRegistry.getIcon(iconIndex);
        titleId = title;
        textId = text;
        label = name;
        this.name = name;
        kind = 0;
    }

    MediaEntry(final int iconIndex, final int title, final int text, final String name, final byte kind) {
        icon = IconRegistry.getIcon(iconIndex);
        titleId = title;
        textId = text;
        label = name;
        this.name = name;
        this.kind = kind;
    }
}
