package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

final class DownloadCallback implements ResultListener {
    private final String key;
    private final ActionHandle clock;
    private final long startTime;
    private final byte type;
    private final Long id;
    private final Tracer queue;
    private final RequestPump loader;
    private final byte slot;
    private ByteArrayOutputStream buffer;

    DownloadCallback(RequestPump loader, ActionHandle clock, String key, long startTime, byte type, Long id, Tracer queue, byte slot) {
        this.loader = loader;
        this.clock = clock;
        this.key = key;
        this.startTime = startTime;
        this.type = type;
        this.id = id;
        this.queue = queue;
        this.slot = slot;
    }

    public final void onResult(long total, long index, Object data) {
        byte[] chunk = (byte[]) data;
        if (index == 1L) {
            long now = this.clock.getElapsed();
            RequestPump.getTimestamps(this.loader).put(this.key, new Long((this.startTime + now) / 2L));
            this.buffer = new ByteArrayOutputStream((int) (chunk.length * total));
        }

        try {
            this.buffer.write(chunk);
        } catch (Throwable e) {
            e.printStackTrace();
            this.release(false);
            return;
        }

        if (total == index) {
            ir image = ir.of(this.buffer.toByteArray());
            PairKey cacheKey = new PairKey(this.type, this.id);
            DataManager.getImagesCache(RequestPump.getConfig(this.loader)).put(cacheKey, image);
            this.release(false);
            this.queue.end(this.clock, this.key);
            int event;
            if (this.type != 2 && this.type != 3) {
                if (this.type != 0 && this.type != 9 && this.type != 1) {
                    if (this.type != 7 && this.type != 10) {
                        event = 20;
                    } else {
                        event = 24;
                    }
                } else {
                    event = 23;
                }
            } else {
                event = 22;
            }

            RequestPump.getConfig(this.loader).notifyListener(event, this.id);
        }

    }

    public final void onError(long status) {
        this.queue.abort(this.clock, this.key);
        this.release(false);
    }

    public final void onTimeout() {
        long retryTime = Math.min(this.startTime + 5000L, DataManager.getImageMaximalTimeout());
        RequestPump.getTimestamps(this.loader).put(this.key, new Long(retryTime));
        this.queue.abort(this.clock, this.key);
        this.release(true);
    }

    // Removes the id from its request queue, optionally putting it back at the end.
    private void release(boolean requeue) {
        Vector requests = (Vector) ((Object[]) DataManager.getRequestQueues(RequestPump.getConfig(this.loader))[this.slot])[0];
        synchronized (requests) {
            if (requests.contains(this.id)) {
                requests.removeElement(this.id);
                if (requeue) {
                    requests.addElement(this.id);
                }
            }
        }

        synchronized (RequestPump.getPendingIds(this.loader)) {
            RequestPump.getPendingIds(this.loader).removeElement(this.id);
        }
    }
}
