package unnamed;

public final class SelectableList extends WidgetContainer {

    private int selected = -1;

    public final Widget getSelected() {
        if (getChildCount() == 0) {
            return null;
        }

        if (selected < 0) {
            return null;
        }
        return getChild(selected);
    }

    public final void setSelected(Widget widget) {

        selected = indexOfChild(widget);
    }
}
