/*
 * Receives an image download in numbered chunks and buffers them. On the last chunk it decodes the
 * bytes, caches the image in the data manager under the (type, id) key and raises an event chosen
 * by type. Success, error and timeout all end in release, which takes the id off its slot's
 * request queue and the loader's pending list; a timeout also requeues it and lengthens that
 * image's timeout.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

final class DownloadCallback implements ResultListener {
    private final String imageName;
    private final ActionHandle stat;
    private final long timeout;
    private final byte type;
    private final Long id;
    private final Tracer tracer;
    private final RequestPump loader;
    private final byte slot;
    private ByteArrayOutputStream buffer;

    DownloadCallback(RequestPump loader, ActionHandle stat, String imageName, long timeout, byte type, Long id, Tracer tracer, byte slot) {
        this.loader = loader;
        this.stat = stat;
        this.imageName = imageName;
        this.timeout = timeout;
        this.type = type;
        this.id = id;
        this.tracer = tracer;
        this.slot = slot;
    }

    public final void onResult(long total, long index, Object data) {
        byte[] chunk = (byte[]) data;
        // Chunk 1 must come first: it sets the new timeout to the mean of the old one and the
        // measured elapsed time (8000 and 2000 give 5000), and it creates the buffer sized as if
        // every chunk had the first one's length.
        if (index == 1L) {
            long elapsed = this.stat.getElapsed();
            RequestPump.getTimeouts(this.loader).put(this.imageName, new Long((this.timeout + elapsed) / 2L));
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
            EncodedImage image = EncodedImage.of(this.buffer.toByteArray());
            PairKey cacheKey = new PairKey(this.type, this.id);
            DataManager.getImagesCache(RequestPump.getDataManager(this.loader)).put(cacheKey, image);
            this.release(false);
            this.tracer.end(this.stat, this.imageName);
            int event;
            // Types 2 and 3 raise event 22; types 0, 1 and 9 raise 23; types 7 and 10 raise 24;
            // any other type raises 20.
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

            RequestPump.getDataManager(this.loader).notifyListener(event, this.id);
        }

    }

    public final void onError(long status) {
        this.tracer.abort(this.stat, this.imageName);
        this.release(false);
    }

    public final void onTimeout() {
        // The retry timeout grows by 5000 but is capped at the data manager's maximal image
        // timeout, and release(true) moves the id to the end of its queue.
        long retryTime = Math.min(this.timeout + 5000L, DataManager.getImageMaximalTimeout());
        RequestPump.getTimeouts(this.loader).put(this.imageName, new Long(retryTime));
        this.tracer.abort(this.stat, this.imageName);
        this.release(true);
    }

    // Removes the id from its request queue, optionally putting it back at the end.
    private void release(boolean requeue) {
        // The slot picks an entry of the request-queue table whose element 0 is the Vector of ids;
        // the id is removed or requeued only if it is still there, and the two lists are locked
        // one after the other, never together.
        Vector requests = (Vector) ((Object[]) DataManager.getRequestQueues(RequestPump.getDataManager(this.loader))[this.slot])[0];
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
