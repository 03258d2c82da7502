package unnamed;

/**
 * Delivers a pending event of an {@link EventDispatcher} to its listeners
 * on the application event thread.
 */
final class EventDispatchTask implements Runnable {

    /**
     * Listeners to notify.
     * One of: Keyed[], ItemListener[], ListChangeListener[], ProgressListener[]
     */
    private Object[] targets;

    /**
     * Event payload which corresponds to the type of the listener array.
     */
    private Object payload;

    public EventDispatchTask(EventDispatcher dispatcher) {
        payload = EventDispatcher.getPending(dispatcher);
        targets = EventDispatcher.getPendingListeners(dispatcher);
    }

    public final void run() {
        if (!Platform.getInstance().isEventThread()) {
            throw new IllegalStateException("This method should not be invoked by external code!");
        }

        if (targets instanceof Keyed[]) {
            EventDispatcher.runActions((Keyed[]) targets, (ItemHolder) payload);
            return;
        }
        if (targets instanceof ItemListener[]) {
            EventDispatcher.runItems((ItemListener[]) targets,
                    (Widget) this.payload);
            return;
        }
        if (targets instanceof ListChangeListener[]) {
            Object[] pair;
            int listId = ((int[]) (pair = (Object[]) payload)[1])[0];
            int key = ((int[]) pair[1])[1];
            EventDispatcher.runListeners((ListChangeListener[]) targets, listId, key, pair[0]);
            return;
        }
        if (targets instanceof ProgressListener[]) {
            EventDispatcher.runChanges((ProgressListener[]) targets,
                ((int[]) payload)[0], ((int[]) payload)[1]);
            return;
        }
    }
}
