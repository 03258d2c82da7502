package unnamed;

import java.util.Vector;

/**
 * The list model behind a GridListView: a sequence of items with a selected index.
 * Besides items of its own the list can hold sections that show a data queue of
 * DataManager in place; while views listen to the list it follows the changes of
 * those queues, and user updates (dispatchMessage) repaint the rows.
 */
public final class ItemList implements EventSink2 {
    /** A data queue shown in place. */
    private static final class Section {
        final int queue;

        Section(int queue) {
            this.queue = queue;
        }
    }

    /** Own items and Section markers, in display order. */
    private final Vector slots = new Vector();
    private int selectedIndex = -1;
    private final Vector selectionListeners = new Vector();
    private final Vector changeListeners = new Vector();

    public ItemList() {
    }

    /** A list showing the data queue of that index. */
    public ItemList(int queue) {
        add(queue);
    }

    // ---------------------------------------------------------------- reading

    public final int size() {
        int count = 0;
        for (int i = 0; i < this.slots.size(); i++) {
            count += slotSize(this.slots.elementAt(i));
        }
        return count;
    }

    private static int slotSize(Object slot) {
        return slot instanceof Section ? DataManager.getQueue(((Section) slot).queue).size() : 1;
    }

    public final Object get(int index) {
        if (index < 0) {
            return null;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            Object slot = this.slots.elementAt(i);
            int count = slotSize(slot);
            if (index < count) {
                return slot instanceof Section ? DataManager.getQueue(((Section) slot).queue).elementAt(index) : slot;
            }
            index -= count;
        }
        return null;
    }

    public final int indexOf(Object item) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Object value = get(i);
            if (value == item || (value != null && value.equals(item))) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(Object item) {
        return indexOf(item) >= 0;
    }

    /** Index in the list where the section of the queue starts, or the size if there is none. */
    public final int positionOf(int queue) {
        int position = 0;
        for (int i = 0; i < this.slots.size(); i++) {
            Object slot = this.slots.elementAt(i);
            if (slot instanceof Section && ((Section) slot).queue == queue) {
                return position;
            }
            position += slotSize(slot);
        }
        return position;
    }

    // ---------------------------------------------------------------- sections

    /** Appends a section showing the data queue. */
    public final void add(int queue) {
        insertSection(this.slots.size(), queue);
    }

    /** Puts a section showing the data queue in front of the slot-th own item or section. */
    public final void put(int slot, int queue) {
        insertSection(Math.max(0, Math.min(slot, this.slots.size())), queue);
    }

    private void insertSection(int slot, int queue) {
        Section section = new Section(queue);
        this.slots.insertElementAt(section, slot);
        if (this.changeListeners.size() > 0) {
            DataManager.getInstance().addListener(queue, this);
        }
        Vector data = DataManager.getQueue(queue);
        if (data.size() > 0) {
            Object[] items = new Object[data.size()];
            data.copyInto(items);
            fireChanged(1, startOf(slot), items);
            if (this.selectedIndex >= startOf(slot)) {
                this.selectedIndex += items.length;
            }
        }
    }

    /** List index of the first item of the slot. */
    private int startOf(int slot) {
        int position = 0;
        for (int i = 0; i < slot; i++) {
            position += slotSize(this.slots.elementAt(i));
        }
        return position;
    }

    /** Slot and offset of a list index; an index past the end maps to the end. */
    private int[] locate(int index) {
        for (int i = 0; i < this.slots.size(); i++) {
            int count = slotSize(this.slots.elementAt(i));
            if (index < count) {
                return new int[]{i, index};
            }
            index -= count;
        }
        return new int[]{this.slots.size(), 0};
    }

    // ---------------------------------------------------------------- own items

    public final void add(Object item) {
        this.slots.addElement(item);
        fireChanged(1, size() - 1, item);
    }

    /** Inserts an own item so that it gets the index. */
    public final void addItem(int index, Object item) {
        int slot = slotFor(index);
        this.slots.insertElementAt(item, slot);
        index = startOf(slot);
        fireChanged(1, index, item);
        if (this.selectedIndex >= index) {
            this.selectedIndex++;
        }
    }

    /** Inserts several own items from the index on; select makes the first of them the selection. */
    public final void insert(int index, Object[] items, boolean select) {
        if (items.length == 0) {
            return;
        }
        int slot = slotFor(index);
        for (int i = 0; i < items.length; i++) {
            this.slots.insertElementAt(items[i], slot + i);
        }
        index = startOf(slot);
        fireChanged(1, index, items);
        if (this.selectedIndex >= index) {
            this.selectedIndex += items.length;
        }
        if (select) {
            setSelectedIndex(index);
        }
    }

    /** The slot an own item inserted at the list index goes to; inside a section it goes before it. */
    private int slotFor(int index) {
        int[] place = locate(index);
        return place[0];
    }

    /** Replaces the item at the index; items of a data section are replaced in their queue. */
    public final void setItem(int index, Object item) {
        int[] place = locate(index);
        if (place[0] >= this.slots.size()) {
            return;
        }
        Object slot = this.slots.elementAt(place[0]);
        if (slot instanceof Section) {
            DataManager.getQueue(((Section) slot).queue).setElementAt(item, place[1]);
        } else {
            this.slots.setElementAt(item, place[0]);
        }
        fireChanged(2, index, item);
    }

    public final void remove(Object item) {
        int index = indexOf(item);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public final void removeAt(int index) {
        int[] place = locate(index);
        if (place[0] >= this.slots.size()) {
            return;
        }
        Object slot = this.slots.elementAt(place[0]);
        Object removed;
        if (slot instanceof Section) {
            Vector data = DataManager.getQueue(((Section) slot).queue);
            removed = data.elementAt(place[1]);
            data.removeElementAt(place[1]);
        } else {
            removed = slot;
            this.slots.removeElementAt(place[0]);
        }
        int oldSelected = this.selectedIndex;
        if (this.selectedIndex > index || this.selectedIndex >= size()) {
            this.selectedIndex--;
        }
        fireChanged(0, index, removed);
        if (oldSelected != this.selectedIndex) {
            fireSelection(oldSelected, this.selectedIndex);
        }
    }

    /** Removes the own items; the data sections stay. */
    public final void clear() {
        for (int index = size() - 1; index >= 0; index--) {
            int[] place = locate(index);
            if (!(this.slots.elementAt(place[0]) instanceof Section)) {
                removeAt(index);
            }
        }
        clearSelection();
    }

    // ---------------------------------------------------------------- selection

    public final int getSelectedIndex() {
        // rows may have left the queues while the list did not follow them (a chat closed from its own screen)
        return Math.min(this.selectedIndex, size() - 1);
    }

    public final void setSelectedIndex(int index) {
        int old = this.selectedIndex;
        this.selectedIndex = index;
        if (old != index) {
            fireSelection(old, index);
        }
    }

    public final void clearSelection() {
        setSelectedIndex(-1);
    }

    // ---------------------------------------------------------------- listeners

    /** Listens to the selected index. */
    public final void addListener(ProgressListener listener) {
        if (!this.selectionListeners.contains(listener)) {
            this.selectionListeners.addElement(listener);
        }
    }

    public final void removeListener(ProgressListener listener) {
        this.selectionListeners.removeElement(listener);
    }

    /** Listens to the items; the list follows its data queues while it has such listeners. */
    public final void addChangeListener(ListChangeListener listener) {
        if (this.changeListeners.contains(listener)) {
            return;
        }
        this.changeListeners.addElement(listener);
        if (this.changeListeners.size() == 1) {
            for (int i = 0; i < this.slots.size(); i++) {
                Object slot = this.slots.elementAt(i);
                if (slot instanceof Section) {
                    DataManager.getInstance().addListener(((Section) slot).queue, this);
                }
            }
        }
    }

    public final void removeChangeListener(ListChangeListener listener) {
        if (!this.changeListeners.removeElement(listener) || this.changeListeners.size() > 0) {
            return;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            Object slot = this.slots.elementAt(i);
            if (slot instanceof Section) {
                DataManager.getInstance().removeListener(((Section) slot).queue, this);
            }
        }
    }

    private void fireChanged(int type, int index, Object value) {
        for (int i = this.changeListeners.size() - 1; i >= 0; i--) {
            ((ListChangeListener) this.changeListeners.elementAt(i)).onChanged(type, index, value);
        }
    }

    private void fireSelection(int oldIndex, int newIndex) {
        for (int i = this.selectionListeners.size() - 1; i >= 0; i--) {
            ((ProgressListener) this.selectionListeners.elementAt(i)).selectionChanged(oldIndex, newIndex);
        }
    }

    // ---------------------------------------------------------------- data events

    /** A data queue changed: type 0 removed, 1 inserted, 2 replaced the item at position. */
    public final void dispatchEvent(int queue, int type, int position, Object item) {
        int start = 0;
        for (int i = 0; i < this.slots.size(); i++) {
            Object slot = this.slots.elementAt(i);
            if (slot instanceof Section && ((Section) slot).queue == queue) {
                int index = start + position;
                int oldSelected = this.selectedIndex;
                if (type == 0 && (this.selectedIndex > index || this.selectedIndex >= size())) {
                    this.selectedIndex--;
                } else if (type == 1 && this.selectedIndex >= index) {
                    this.selectedIndex += item instanceof Object[] ? ((Object[]) item).length : 1;
                }
                fireChanged(type, index, item);
                if (oldSelected != this.selectedIndex) {
                    fireSelection(oldSelected, this.selectedIndex);
                }
                return;
            }
            start += slotSize(slot);
        }
    }

    /** Something shown in the rows changed (a user, for instance): the rows holding it are repainted, else all. */
    public final void dispatchMessage(int type, Object item) {
        int count = size();
        boolean found = false;
        for (int i = 0; i < count; i++) {
            Object value = get(i);
            if (value == item) {
                found = true;
                fireChanged(2, i, value);
            }
        }
        if (!found) {
            for (int i = 0; i < count; i++) {
                fireChanged(2, i, get(i));
            }
        }
    }

    // ---------------------------------------------------------------- other names callers use

    public final Object getItem(int index) {
        return get(index);
    }

    public final void append(Object item) {
        add(item);
    }

    public final void insert(int index, Object item) {
        addItem(index, item);
    }

    public final void insertAt(int index, Object item) {
        addItem(index, item);
    }

    public final void insertItem(int index, Object item) {
        addItem(index, item);
    }

    public final void addEntries(int index, Object[] items, boolean select) {
        insert(index, items, select);
    }

    public final void replace(int index, Object item) {
        setItem(index, item);
    }

    public final void setItemAt(int index, Object item) {
        setItem(index, item);
    }

    /** Same as put(slot, queue). */
    public final void add(int slot, int queue) {
        put(slot, queue);
    }
}
