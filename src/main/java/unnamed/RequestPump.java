/*
 * Runs a background loop while the main controller is alive, sending image requests for ids from
 * the data manager's priority queues. Each cycle it skips sending when the number of pending ids
 * has reached the request limit. Otherwise it tries queues 10 down to 0, then 11 and 12, and sends
 * at most one id that is not already pending. After that it sleeps for the configured delay.
 * Pending ids and per-image timeouts live in this object and are exposed to the package through
 * static accessors.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class RequestPump implements Runnable {

    private final Vector pendingIds;

    private final Hashtable timeouts;

    private final DataManager dataManager;


    /**
     * Every image name starts with the same timeout from the data manager.
     */
    private RequestPump(DataManager manager, byte dummy) {
        dataManager = manager;
        pendingIds = new Vector();
        timeouts = new Hashtable();
        for(int i=0; i<DataManager.getImageNames().length; i++) {
            timeouts.put(DataManager.getImageNames()[i], new Long(DataManager.getImageTimeout()));
        }
    }

    public final void run() {
        // Any exception in a cycle is swallowed, and the loop goes on after the next check.
        while (MainController.getInstance().isAlive()) {
            try {
                boolean sent = false;

                // at most one pass per cycle
                for (
                    boolean firstPass = true;
                    MainController.getInstance().isAlive() && firstPass
                    && (pendingIds.size() < DataManager.getImageRequestsLimit())
                    ;
                    firstPass = false
                ) {
                    // Queues 10 to 0 are tried first; 11 and 12 are reached only when none of them
                    // sent anything.
                    for (byte i = 10; i >= 0; i--) {
                        if (trySend(i)) {
                            sent = true;
                            break;
                        }
                    }
                    if (sent) {
                        break;
                    }
                    for (byte i = 11; i <= 12; i++) {
                        if (trySend(i)) {
                            sent = true;

                            break;
                        }
                    }
                    if (sent) {
                        break;
                    }

                }
                // The delay applies every cycle, whether or not a request was sent.
                Thread.sleep(DataManager.getImageRequestsDelay());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true after one send attempt, or when interrupted while waiting for the network.
     * Returns false when the queue is empty or all of its ids are already pending.
     */
    private boolean trySend(byte priority) {
        Vector queue;
        if ((queue = DataManager.queueOf(DataManager.getRequestQueues(dataManager)[priority])).isEmpty()) {
            return false;
        }
        final Enumeration ids = queue.elements();
        while (ids.hasMoreElements()) {
            final Object elem = ids.nextElement();
            if (pendingIds.contains(elem)) {
                continue;
            }

            final Long id = (Long) elem;
            NetworkApi network = MainController.getInstance().network;
            // Polls every 500 ms until the network state for channel 1 reaches 2.
            while (network.getState((byte) 1) != 2) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    return true;
                }
            }
            final Tracer tracer;
            final ActionHandle stat = (tracer = network.getTracer())
                                      .begin(DataManager.getReactionStatKey());
            final String imageName = DataManager.getImageNames()[priority];
            try {
                final long timeout = ((Long)
                                      timeouts.get(imageName))
                                      .longValue();
                // The request's own timeout is the image timeout plus 5000 ms; the callback
                // receives the stat, the tracer and the priority.
                network.sendRequest(imageName, String.valueOf(id), new DownloadCallback(this, stat, imageName, timeout, priority, id, tracer, priority), timeout + 5000L);
                // The id becomes pending only after sendRequest returns, under a lock on the
                // vector.
                synchronized (pendingIds) {
                    pendingIds.addElement(id);
                }
            } catch (Throwable t) {
                // On any failure the stat is aborted, and the method still returns true, so the
                // cycle counts as sent.
                tracer.abort(stat, DataManager.getImageNames()[priority]);
            }

            return true;
        }
        return false;
    }

    RequestPump(DataManager dataManager) {
        this(dataManager, (byte) 0);
    }

    static Hashtable getTimeouts( RequestPump pump ) { return pump.timeouts; }
    static DataManager getDataManager( RequestPump pump ) { return pump.dataManager; }
    static Vector getPendingIds( RequestPump pump ) { return pump.pendingIds; }
}
