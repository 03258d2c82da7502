package unnamed;

public final class MediaEntry {

    public final Image2 resource;
    public final int rowIndex;
    public final int colIndex;
    public final String label;
    public final String name;
    public final byte kind;

    MediaEntry(final int iconIndex, final int position, final int limit, final String title) {
        resource = IconRegistry.getIcon(iconIndex);
        rowIndex = position;
        colIndex = limit;
        label = title;
        name = title;
        kind = 0;
    }

    MediaEntry(final int iconIndex, final int position, final int limit, final String title, final byte kind) {
        resource = IconRegistry.getIcon(iconIndex);
        rowIndex = position;
        colIndex = limit;
        label = title;
        name = title;
        this.kind = kind;
    }
}
