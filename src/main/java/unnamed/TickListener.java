/*
 * Request sender that is also given error codes.
 */
package unnamed;

public interface TickListener extends RequestSender {

    void onError(long code);

}
