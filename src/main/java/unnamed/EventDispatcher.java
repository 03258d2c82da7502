package unnamed;

import java.util.Vector;

/**
 * Event delegate helper bean.
 */
public final class EventDispatcher {

    private Vector listeners;

    /**
     * Pending event data - filled only while an event is handed to the
     * event thread.
     */
    private Object[] pendingListeners;

    private Object pendingPayload;

    public EventDispatcher() {
    }

    public final synchronized void addListener(Object listener) {

        if (listeners == null) {
            listeners = new Vector();
        }

        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final synchronized void removeListener(Object listener) {
        if (listeners != null) {
            listeners.removeElement(listener);
        }
    }

    public final void dispatch(int key) {
        dispatchEvent(null, key, 2);
    }

    public final void dispatchEvent(Object source, int value, int viewId) {

        if (listeners == null || listeners.size() == 0) {

            return;
        }

        ListChangeListener[] array;

        synchronized (this) {

            array = new ListChangeListener[listeners.size()];
            for (int i = 0; i < array.length; i++) {

                array[i] = (ListChangeListener) listeners.elementAt(i);
            }
        }

        if (Platform.getInstance().isEventThread()) {

            notifyListeners(array, viewId, value, source);

        } else {

            // setup context and push notification task to the event thread:
            synchronized (this) {
                this.pendingListeners = array;
                this.pendingPayload = new Object[]{source, new int[]{viewId, value}};

                Platform.getInstance().runLater(new EventDispatchTask(this));

                this.pendingListeners = null;
                this.pendingPayload = null;
            }
        }
    }

    private static void notifyListeners(ListChangeListener[] listeners, int listId, int key, Object payload) {

        for (int i = 0; i < listeners.length; i++) {

            listeners[i].onChanged(listId, key, payload);
        }
    }

    private static void notifyChanged(ProgressListener[] listeners, int curr, int prev) {

        for (int i = 0; i < listeners.length; i++) {

            listeners[i].selectionChanged(curr, prev);
        }
    }

    public final void dispatchAction(ItemHolder action) {

        if (listeners == null || listeners.size() == 0) {

            return;
        }

        Keyed[] array;

        synchronized (this) {

            array = new Keyed[listeners.size()];
            for (int i = 0; i < array.length; i++) {

                array[i] = (Keyed) listeners.elementAt(i);
            }
        }

        if (Platform.getInstance().isEventThread()) {

            notifyActions(array, action);

        } else {

            // setup context and push notification task to the event thread:
            synchronized (this) {
                this.pendingListeners = array;
                this.pendingPayload = action;

                Platform.getInstance().runLater(new EventDispatchTask(this));

                this.pendingListeners = null;
                this.pendingPayload = null;
            }
        }
    }

    public final void dispatchChange(int curr, int last) {

        if (listeners == null || listeners.size() == 0) {

            return;
        }

        ProgressListener[] array;

        synchronized (this) {

            array = new ProgressListener[listeners.size()];
            for (int i = 0; i < array.length; i++) {

                array[i] = (ProgressListener) listeners.elementAt(i);
            }
        }

        if (Platform.getInstance().isEventThread()) {

            notifyChanged(array, curr, last);

        } else {

            // setup context and push notification task to the event thread:
            synchronized (this) {
                this.pendingListeners = array;
                this.pendingPayload = new int[]{curr, last};

                Platform.getInstance().runLater(new EventDispatchTask(this));

                this.pendingListeners = null;
                this.pendingPayload = null;
            }
        }
    }

    private static void notifyActions(Keyed[] listeners, ItemHolder action) {

        for (int i = 0; i < listeners.length; i++) {
            if (!action.isCancelled()) {
                listeners[i].update(action);
            }
        }
    }

    public final void dispatchItem(Widget item) {

        if (listeners == null || listeners.size() == 0) {

            return;
        }

        ItemListener[] array;

        synchronized (this) {

            array = new ItemListener[listeners.size()];
            for (int i = 0; i < array.length; i++) {

                array[i] = (ItemListener) listeners.elementAt(i);
            }
        }

        if (Platform.getInstance().isEventThread()) {

            notifyItems(array, item);

        } else {

            // setup context and push notification task to the event thread:
            synchronized (this) {
                this.pendingListeners = array;
                this.pendingPayload = item;

                Platform.getInstance().runLater(new EventDispatchTask(this));

                this.pendingListeners = null;
                this.pendingPayload = null;
            }
        }
    }

    private static void notifyItems(ItemListener[] listeners, Widget item) {

        if (item.isFocused()) {
            for (int i = 0; i < listeners.length; i++) {

                listeners[i].onItemSelected(item);
            }

        } else {
            for (int i = 0; i < listeners.length; i++) {

                listeners[i].onItemDeselected(item);
            }
        }
    }

    static Object getPending(EventDispatcher dispatcher) {

        return dispatcher.pendingPayload;
    }

    static Object[] getPendingListeners(EventDispatcher dispatcher) {

        return dispatcher.pendingListeners;
    }

    static void runActions(Keyed[] listeners, ItemHolder action) {

        notifyActions(listeners, action);
    }

    static void runItems(ItemListener[] listeners, Widget item) {

        notifyItems(listeners, item);
    }

    static void runListeners(ListChangeListener[] listeners, int listId, int key, Object payload) {

        notifyListeners(listeners, listId, key, payload);
    }

    static void runChanges(ProgressListener[] listeners, int curr, int prev) {

        notifyChanged(listeners, curr, prev);
    }
}
