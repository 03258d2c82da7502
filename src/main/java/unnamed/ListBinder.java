package unnamed;

/**
 * The rows of a SelectionPanel: a label showing the panel's text and icon for the item.
 */
final class ListBinder extends ScrollingLabel implements ComponentFactory {
    private final SelectionPanel owner;

    ListBinder(SelectionPanel owner) {
        this.owner = owner;
        setFocusable(true);
        if (ThemeDefaults.listStyle != null) {
            setStyle(ThemeDefaults.listStyle);
            setFocusStyle(ThemeDefaults.listFocusStyle);
        }
    }

    public final Widget createComponent(Object data, int index, boolean selected) {
        setText(this.owner.getLabel(data));
        setIcon(this.owner.createIcon(data, selected));
        setFocus(selected);
        // the list places its rows by their heights
        setWidth(getPreferredWidth());
        setHeight(getPreferredHeight());
        return this;
    }
}
