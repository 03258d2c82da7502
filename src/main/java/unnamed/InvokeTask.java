/*
 * Serves as the runnable for several platform jobs: showing a form, running a task with a
 * completion signal, running a task with its exception kept, flushing the platform queue, or
 * acting as a pool worker. The static part is a small pool. submit appends to a shared queue and
 * starts a worker only when none is waiting and fewer than five have been started. Workers take
 * tasks in arrival order until the platform is destroyed. LOCK guards the queue and both counters.
 */
package unnamed;

import java.util.Vector;

final class InvokeTask implements Runnable {

    private static final Object LOCK = new Object();
    private static Vector queue = new Vector();
    private static int threadCount = 0;
    private static int maxThreads = 5;
    /**
     * Counts the workers waiting on LOCK, so that submit can hand a task to an idle worker instead
     * of starting a thread.
     */
    private static int blockedWorkers = 0;
    private boolean done = false;
    private Runnable task;
    private int mode;
    private RuntimeException error;
    private Container request;
    private boolean sync;

    public InvokeTask(Container container, boolean blocking) {
        request = container;
        sync = blocking;
    }

    public InvokeTask(Runnable runnable, int kind) {
        task = runnable;
        mode = kind;
    }

    public final RuntimeException getError() {
        return error;
    }

    public final boolean isDone() {
        return done;
    }

    public final void run() {
        if (request != null) {
            Platform.getInstance()
                    .showForm(request, sync);
            return;
        }

        switch (mode) {
            // done is set before the notify, so a thread woken on invokeLock that checks isDone
            // sees true. If the task throws, neither step happens.
            case 0: {
                task.run();
                done = true;
                synchronized (Platform.invokeLock) {
                    Platform.invokeLock.notify();
                }
                break;
            }
            // The exception is kept for getError instead of being thrown on this thread.
            case 1:
                try {
                    task.run();
                } catch (RuntimeException re) {
                    error = re;
                }
                break;
            case 3:
                Platform.getInstance()
                        .flushQueue();
                break;
            case 4:
                // worker loop: runs queued tasks until the platform stops
                while (!Platform.getInstance().destroyed) {
                    Runnable r = null;
                    synchronized (LOCK) {
                        // The head of the queue is taken first, so tasks run in the order they
                        // were submitted.
                        if (queue.size() > 0) {
                            r = (Runnable) queue.elementAt(0);
                            queue.removeElementAt(0);
                        } else {
                            try {
                                // The counter is raised before waiting so that submit sees an idle
                                // worker. After waking, the loop checks the queue again because
                                // another worker may have taken the task.
                                blockedWorkers++;
                                LOCK.wait();
                                blockedWorkers--;
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    if (r != null) {
                        // Runs outside the lock, so submit and the other workers are not blocked
                        // while the task runs.
                        r.run();
                    }
                }
                break;
        }
        done = true;
    }

    /**
     * For example, the first submit finds no waiting worker and a count of 0, so it raises the
     * count to 1, starts a thread named invokeAndBlock1 and queues the task; notify then wakes one
     * waiting worker, if any.
     */
    static void submit(Runnable r) {
        synchronized (LOCK) {
            if (blockedWorkers == 0 && threadCount < maxThreads) {
                threadCount++;
                Thread thread = new Thread(new InvokeTask(null, 4),
                        "invokeAndBlock".concat(String.valueOf(threadCount)));
                thread.start();
            }
            queue.addElement(r);
            LOCK.notify();
        }
    }

}
