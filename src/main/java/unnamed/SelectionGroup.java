package unnamed;

import java.util.Vector;

/**
 * Keeps at most one radio button of a group selected.
 */
public final class SelectionGroup {

    private final Vector items = new Vector();
    private int selectedIndex = -1;

    public SelectionGroup() {
    }

    public final void addItem(RadioButton item) {
        if (item == null || items.contains(item)) {
            return;
        }
        items.addElement(item);
        item.setGroup(this);
        if (item.isSelected()) {
            select(items.size() - 1);
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void select(int index) {
        if (index < 0 || index >= items.size()) {
            throw new IllegalArgumentException("Index out of bounds: ".concat(String.valueOf(index)));
        }
        if (selectedIndex >= 0 && selectedIndex < items.size() && selectedIndex != index) {
            ((RadioButton) items.elementAt(selectedIndex)).setSelectedState(false);
        }
        ((RadioButton) items.elementAt(index)).setSelectedState(true);
        selectedIndex = index;
    }

    public final void setSelectedItem(RadioButton item) {
        if (item == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            addItem(item);
            index = items.indexOf(item);
        }
        select(index);
    }
}
