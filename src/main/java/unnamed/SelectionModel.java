/*
 * Keeps a copy of an ItemList's elements and selected index for a GridListView. attachTo copies
 * the current state and subscribes to change and progress events; onChanged and selectionChanged
 * then keep the copy in step and forward each event to the owner. select also pushes the index
 * into the owner's model through GridListView.getModel.
 */
package unnamed;

import java.util.Vector;

final class SelectionModel implements ProgressListener, ListChangeListener {
    private final Vector items;
    private int selected;
    private final GridListView owner;

    public SelectionModel(GridListView owner) {
        this.owner = owner;
        this.items = new Vector();
        this.selected = -1;
    }

    /**
     * Clears first, so attaching to another list replaces the copy instead of appending to it. The
     * old source must be detached separately to stop its events.
     */
    public final void attachTo(ItemList source) {
        this.items.removeAllElements();
        for (int i = 0; i < source.size(); i++) {
            this.items.addElement(source.get(i));
        }
        this.selected = source.getSelectedIndex();
        source.addListener(this);
        source.addChangeListener(this);
    }

    public final void detach(ItemList source) {
        source.removeListener(this);
        source.removeChangeListener(this);
        this.items.removeAllElements();
        this.selected = -1;
    }

    public final int size() {
        return this.items.size();
    }

    public final int getCount() {
        return size();
    }

    /** The number of items, against which a paged list measures how far it is scrolled. */
    public final int getThreshold() {
        return size();
    }

    /**
     * Updates the local index and then the owner's model, in that order.
     */
    public final void select(int index) {
        this.selected = index;
        GridListView.getModel(this.owner).setSelectedIndex(index);
    }

    public final void setSelectedIndex(int index) {
        select(index);
    }

    public final int getSelected() {
        return this.selected;
    }

    public final Object getItem(int index) {
        return this.items.elementAt(index);
    }

    /**
     * Type 0 removes and type 1 inserts at index; any other type is only forwarded. An Object[]
     * stands for that many consecutive elements. For example, a 3-element array at index 2 removes
     * the element at 2 three times, or inserts elements at 2, 3 and 4. The copy is already updated
     * when the owner is notified.
     */
    public final void onChanged(int type, int index, Object value) {
        switch (type) {
            case 0:
                if (value instanceof Object[]) {
                    for (int i = 0; i < ((Object[]) value).length; i++) {
                        this.items.removeElementAt(index);
                    }
                    break;
                }
                this.items.removeElementAt(index);
                break;
            case 1:
                if (value instanceof Object[]) {
                    Object[] items = (Object[]) value;
                    for (int i = 0; i < items.length; i++) {
                        this.items.insertElementAt(items[i], index + i);
                    }
                    break;
                }
                this.items.insertElementAt(value, index);
                break;
        }
        this.owner.onChanged(type, index, value);
    }

    /**
     * The oldSelected argument is not used. The owner receives this model's own previous selection
     * instead.
     */
    public final void selectionChanged(int oldSelected, int index) {
        int wasSelected = this.selected;
        this.selected = index;
        this.owner.selectionChanged(wasSelected, this.selected);
    }
}
