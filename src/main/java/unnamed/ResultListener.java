/*
 * Response callback that adds error codes and indexed results with a total.
 */
package unnamed;

public interface ResultListener extends ResponseCallback {
  void onError(long code);

  void onResult(long total, long index, Object data);
}
