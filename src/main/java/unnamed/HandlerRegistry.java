/*
 * Lazily created singleton mapping a fixed set of command codes, each boxed as a Long, to a
 * CommandTask built with that code. dispatch hands a reply's values to the task for its code.
 */
package unnamed;

import java.util.Hashtable;

public final class HandlerRegistry {
    private static HandlerRegistry instance;
    private final Hashtable handlers;

    public static HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    private HandlerRegistry() {
    	handlers = new Hashtable();
        register(9);
        register(35);
        register(34);
        register(18);
        register(22);
        register(77);
        register(29);
        register(21);
        register(43);
        register(110);
        register(73);
        register(72);
        register(53);
        register(86);
        register(57);
        register(56);
        register(55);
        register(54);
        register(129);
        register(137);
    }

    /**
     * Lookup uses Long value equality, so any Long with a registered code finds its task.
     * Unregistered codes are ignored, and anything the callback throws is printed rather than
     * rethrown.
     */
    public final void dispatch(Long key, Object[] values) {
        ArrayCallback callback = (ArrayCallback) this.handlers.get(key);
        if (callback != null) {
            try {
                callback.invoke(values);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-registering a code would replace the earlier task.
     */
    private void register(int code) {
        Long key = new Long((long) code);
        this.handlers.put(key, new CommandTask(key));
    }
}
